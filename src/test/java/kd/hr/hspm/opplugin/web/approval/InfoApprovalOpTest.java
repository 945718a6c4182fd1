/*
 * Tests the operations of the info-change approval bill (hspm_infoapproval) and what they write to
 * the employee's collect record and personnel data. Every test seeds employee 1 with collect
 * record 201 in '3', submitted, and record 202 in '8', terminated. The operations are auditing,
 * auditnotpass, auditpass, agree, notagree and notagreencs. They run on stored bills by id, or on
 * bills given as JSON the way a user's form holds them, sometimes both for the same bill.
 * Assertions read the store afterwards, so they check only what was saved.
 */
package kd.hr.hspm.opplugin.web.approval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.HostState;
import kd.hr.hspm.opplugin.OperationTestSupport;

class InfoApprovalOpTest extends OperationTestSupport {
    private static final String BILL = "hspm_infoapproval";

    @BeforeEach
    void seedEmployee() {
        seed("hrpi_employee", "{id:1,name:'张三',empnumber:'E001'}");
        seed("hspm_infocollectrecord", "{id:201,employee:1,collectstatus:'3'}", "{id:202,employee:1,collectstatus:'8'}");
    }

    /**
     * Only record 201 is followed. Record 202 shows that a terminated record keeps its status.
     */
    private static String collectStatus() {
        return load("hspm_infocollectrecord", 201).getString("collectstatus");
    }

    @Test
    void auditingMovesTheCollectRecordToAuditing() throws InterruptedException {
        seed(BILL, "{id:300,employee:1,billno:'BG001'}");
        assertTrue(invokeStored(BILL, "auditing", 300L).isSuccess());
        // Record 201, in progress, moves to '5', auditing.
        assertEquals("5", collectStatus());
        // Record 202 is terminated, so auditing leaves it at '8'.
        assertEquals("8", load("hspm_infocollectrecord", 202).getString("collectstatus"));
    }

    @Test
    void auditNotPassClosesTheBillAndFailsTheRecord() throws InterruptedException {
        // The bill starts at billstatus D and auditstatus D.
        seed(BILL, "{id:300,employee:1,billno:'BG001',billstatus:'D',auditstatus:'D'}");
        assertTrue(invokeStored(BILL, "auditnotpass", 300L).isSuccess());
        // auditnotpass sets billstatus E and auditstatus F, and record 201 becomes '7', audit
        // failed.
        assertEquals("E", load(BILL, 300).getString("billstatus"));
        assertEquals("F", load(BILL, 300).getString("auditstatus"));
        assertEquals("7", collectStatus());
    }

    @Test
    void auditPassAppliesTheEntriesToThePersonnelData() throws InterruptedException {
        // hspm_percregroup stands for hrpi_percre, so the bill's entries for hspm_percregroup land
        // in hrpi_percre rows.
        seed("hspm_infogroupconfig", "{id:1,number:'hspm_percregroup',originnumber:'hrpi_percre'}");
        // 41 is an existing 1010-type credential, 42 will be updated and 43 deleted.
        seed("hrpi_percre", "{id:41,employee:1,credentialstype:1010,number:'OLD'}", "{id:42,employee:1,credentialstype:1011,number:'P1',boid:42}",
                "{id:43,employee:1,credentialstype:1012,number:'DEL'}");
        seed("hrpi_pereduexp", "{id:61,employee:1,school:'A',boid:61}", "{id:63,employee:1,school:'X',boid:63}");
        // Credentials 42 and 43 each start with an attachment panel entry.
        HostState.ATTACHMENTS.putAll(json("{hrpi_percre:{'42':{attachmentpanel:[{name:'a.jpg',url:'/f/a.jpg'}]},'43':{attachmentpanel:[{name:'b.jpg'}]}}}")
                .entrySet().stream().collect(java.util.stream.Collectors.toMap(Map.Entry::getKey, e -> (Map) e.getValue())));
        // Eight entries in total. Three with isnew build row 44, a type 1010 credential of
        // employee 1. One updates 42 to P2 while carrying status true and a reason. One deletes
        // 43. Two update education rows 61 and 63. The last, marked isfirstsubmit, is for row 62,
        // which doesn't exist.
        seed(BILL, "{id:300,employee:1,billno:'BG001',billstatus:'D',entryentity:["
                + "{entityname:'hspm_percregroup',fieldname:'number',newvalue:'NEW',isnew:true,dataid:44},"
                + "{entityname:'hspm_percregroup',fieldname:'credentialstype',fieldtype:'basedata',newvalue:'1010',isnew:true,dataid:44},"
                + "{entityname:'hspm_percregroup',fieldname:'employee',fieldtype:'basedata',newvalue:'1',isnew:true,dataid:44},"
                + "{entityname:'hspm_percregroup',fieldname:'number',newvalue:'P2',dataid:42,status:true,reason:'不对'},"
                + "{entityname:'hspm_percregroup',isdel:true,dataid:43},"
                + "{entityname:'hrpi_pereduexp',fieldname:'school',newvalue:'B',dataid:61},"
                + "{entityname:'hrpi_pereduexp',fieldname:'school',newvalue:'Y',dataid:63},"
                + "{entityname:'hrpi_pereduexp',fieldname:'school',newvalue:'C',dataid:62,isfirstsubmit:true}]}");
        assertTrue(invokeStored(BILL, "auditpass", 300L).isSuccess());

        // New row 44 is stored with the number from its entry.
        assertEquals("NEW", load("hrpi_percre", 44).getString("number"));
        // Row 41, of the same type 1010 as the new 44, no longer exists after the pass.
        assertNull(load("hrpi_percre", 41));
        assertNull(load("hrpi_percre", 43));
        // 42 takes P2 even though its entry was marked with status true and a reason.
        assertEquals("P2", load("hrpi_percre", 42).getString("number"));
        // Only 42 still has attachments; 43's went with its deleted row.
        assertEquals(Collections.singleton("42"), HostState.ATTACHMENTS.get("hrpi_percre").keySet());
        // Both education rows take their new school.
        assertEquals("B Y", load("hrpi_pereduexp", 61).getString("school") + " " + load("hrpi_pereduexp", 63).getString("school"));
        // The isfirstsubmit entry for 62 is not applied, so no row 62 is created.
        assertNull(load("hrpi_pereduexp", 62));
        // Entry index 3 is the 42 update. After the pass its status is false and its reason is
        // null.
        DynamicObject entry = load(BILL, 300).getDynamicObjectCollection("entryentity").get(3);
        assertFalse(entry.getBoolean("status"));
        assertNull(entry.getString("reason"));
        // Record 201 moves to '6', audit passed.
        assertEquals("6", collectStatus());
        // The second stored bill is a new copy, in billstatus A and auditstatus A, that holds only
        // the C entry for 62.
        DynamicObject copy = all(BILL).get(1);
        assertEquals("A", copy.getString("billstatus"));
        assertEquals("A", copy.getString("auditstatus"));
        DynamicObjectCollection copyEntries = copy.getDynamicObjectCollection("entryentity");
        assertEquals(1, copyEntries.size());
        assertEquals("C", copyEntries.get(0).getString("newvalue"));
    }

    @Test
    void auditPassOfABillWithoutEntriesChangesNothing() throws InterruptedException {
        seed(BILL, "{id:300,employee:1,billno:'BG001'}");
        // A bill without entries still passes.
        assertTrue(invokeStored(BILL, "auditpass", 300L).isSuccess());
        // Record 201 stays at '3', and no copy bill is created.
        assertEquals("3", collectStatus());
        assertEquals(1, all(BILL).size());
    }

    @Test
    void auditPassOfTheBillAsTheUserHoldsItKeepsTheEntriesCleared() throws InterruptedException {
        seed("hspm_attachmenttype", "{id:21,name:'证书'}");
        String bill = "{id:300,employee:1,entryentity:[{id:401,entityname:'hspm_attachmenttype',fieldname:'name',newvalue:'证件',"
                + "dataid:21,status:true,reason:'不对'}]}";
        seed(BILL, bill);
        // The same bill is seeded and also passed in as JSON; the stored entry still ends with
        // status false and a null reason.
        assertTrue(invoke(BILL, "auditpass", bill).isSuccess());
        DynamicObject entry = load(BILL, 300).getDynamicObjectCollection("entryentity").get(0);
        assertFalse(entry.getBoolean("status"));
        assertNull(entry.getString("reason"));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void auditPassFailsAndWritesNothingWhenAnAddOrUpdateFails() throws InterruptedException {
        seed("hspm_attachmenttype", "{id:21,name:'证书'}");
        seed("hrpi_percre", "{id:43,employee:1}");
        HostState.ATTACHMENTS.put("hrpi_percre", (Map) json("{'43':{attachmentpanel:[{name:'b.jpg'}]}}"));
        seed(BILL, "{id:300,employee:1,entryentity:[{id:401,entityname:'hspm_attachmenttype',fieldname:'name',newvalue:'证#书',"
                + "dataid:21,status:true},{entityname:'hrpi_percre',isdel:true,dataid:43}]}");
        OperationResult result = invokeStored(BILL, "auditpass", 300L);
        assertFalse(result.isSuccess());
        // The update failure makes the whole pass fail, with a message starting 'update fail
        // traceId'.
        assertTrue(result.getMessage().startsWith("update fail traceId"));
        // Nothing is written: the type name, row 43 and its attachments, entry 401's status and
        // record 201 all stay as seeded.
        assertEquals("证书", load("hspm_attachmenttype", 21).getString("name"));
        assertEquals(1, all("hrpi_percre").size());
        assertEquals(Collections.singleton("43"), HostState.ATTACHMENTS.get("hrpi_percre").keySet());
        assertTrue(load(BILL, 300).getDynamicObjectCollection("entryentity").get(0).getBoolean("status"));
        assertEquals("3", collectStatus());

        // An add entry with the same refused name; this time the message starts 'add fail traceId'
        // and no type 22 is stored.
        seed(BILL, "{id:301,employee:1,entryentity:[{entityname:'hspm_attachmenttype',fieldname:'name',newvalue:'证#书',isnew:true,dataid:22}]}");
        result = invokeStored(BILL, "auditpass", 301L);
        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().startsWith("add fail traceId"));
        assertEquals(1, all("hspm_attachmenttype").size());
        assertEquals("3", collectStatus());
    }

    @Test
    void agreeStoresTheBillOnlyWhenNoEntryFailed() throws InterruptedException {
        seed(BILL, "{id:300,employee:1,billno:'BG001',entryentity:[{id:401,status:true}]}");
        // A bill whose only entry has status true, a failed field, is refused.
        assertEquals("[存在审核不通过的字段，不允许操作“同意”。]",
                invoke(BILL, "agree", "{id:300,entryentity:[{id:401,status:true}]}").getAllErrorInfo().toString());
        // Two bills in one call: the second has a failed entry, and the whole call is refused with
        // one message.
        assertEquals("[存在审核不通过的字段，不允许操作“同意”。]", invoke(BILL, "agree", "{id:300,entryentity:[{id:401,status:false}]}",
                "{id:301,entryentity:[{id:402,status:true}]}").getAllErrorInfo().toString());
        // With every entry at status false, agree passes and stores the bill.
        assertTrue(invoke(BILL, "agree", "{id:300,entryentity:[{id:401,status:false}]}").isSuccess());
        assertFalse(load(BILL, 300).getDynamicObjectCollection("entryentity").get(0).getBoolean("status"));
    }

    @Test
    void notAgreeIsRefusedOnlyWhenEveryEntryPassed() throws InterruptedException {
        seed(BILL, "{id:300,employee:1,entryentity:[{id:401,status:false}]}");
        // A bill whose only entry has status false, already passed, cannot be rejected, and record
        // 201 stays at '3'.
        assertEquals("[全部字段已校验通过，无法驳回。]",
                invoke(BILL, "notagree", "{id:300,employee:1,entryentity:[{id:401,status:false}]}").getAllErrorInfo().toString());
        assertEquals("3", collectStatus());
        seed(BILL, "{id:301,employee:1,entryentity:[{dataid:42,isauditfiled:'1',status:true},{dataid:61,status:false}]}");
        // A stored bill with a failed audit-field entry is rejected, and record 201 becomes '4',
        // rejected and waiting to be resubmitted.
        assertTrue(invokeStored(BILL, "notagree", 301L).isSuccess());
        assertEquals("4", collectStatus());
    }

    /**
     * Stored state: three entries with status false and change '1'. Only 402 has isauditfiled '0',
     * and 403 has an earlier reason.
     */
    private static final String STORED_ENTRIES = "{id:300,employee:1,entryentity:["
            + "{id:401,dataid:42,isauditfiled:'1',status:false,change:'1'},"
            + "{id:402,dataid:61,isauditfiled:'0',status:false,change:'1'},"
            + "{id:403,dataid:63,isauditfiled:'1',status:false,reason:'旧原因',change:'1'}]}";
    /**
     * The rejection as the form sends it. The third entry has id 63 instead of 403 but the same
     * dataid 63, and its reason is empty.
     */
    private static final String REJECTED_ENTRIES = "{id:300,employee:1,entryentity:["
            + "{id:401,dataid:42,status:true,reason:'证件号错误'},{id:402,dataid:61,status:true,reason:'学校错误'},"
            + "{id:63,dataid:63,status:true,reason:''}]}";

    @Test
    void notAgreeRejectsTheAuditFieldEntries() throws InterruptedException {
        seed(BILL, STORED_ENTRIES);
        // notagree flags the isauditfiled '1' entries with status true and sets change to '0'.
        assertTrue(invoke(BILL, "notagree", REJECTED_ENTRIES).isSuccess());
        List<DynamicObject> entries = load(BILL, 300).getDynamicObjectCollection("entryentity");
        // 401 takes its new reason.
        assertEquals("[true, 证件号错误, 0]", values(entries.get(0)));
        // 402, with isauditfiled '0', keeps its stored values.
        assertEquals("[false, null, 1]", values(entries.get(1)));
        // 403 is flagged, but the empty reason leaves its earlier reason in place.
        assertEquals("[true, 旧原因, 0]", values(entries.get(2)));
        // The bill is marked with rejectrecord, and record 201 moves to '4'.
        assertTrue(load(BILL, 300).getBoolean("rejectrecord"));
        assertEquals("4", collectStatus());
    }

    @Test
    void notAgreeNcsRejectsEveryMatchedEntry() throws InterruptedException {
        seed(BILL, STORED_ENTRIES);
        // notagreencs flags all three entries whatever isauditfiled says.
        assertTrue(invoke(BILL, "notagreencs", REJECTED_ENTRIES).isSuccess());
        List<DynamicObject> entries = load(BILL, 300).getDynamicObjectCollection("entryentity");
        // Here each entry takes the sent reason, empty included as shown for 403, and change stays
        // '1'.
        assertEquals("[true, 证件号错误, 1]", values(entries.get(0)));
        assertEquals("[true, 学校错误, 1]", values(entries.get(1)));
        assertEquals("[true, , 1]", values(entries.get(2)));
        assertTrue(load(BILL, 300).getBoolean("rejectrecord"));
        assertEquals("4", collectStatus());
    }

    /**
     * Formats status, reason and change as one bracketed text, so each entry is checked in one
     * assertion.
     */
    private static String values(DynamicObject entry) {
        return "[" + entry.getBoolean("status") + ", " + entry.getString("reason") + ", " + entry.getString("change") + "]";
    }
}
