package kd.hr.hspm.opplugin.web.infocollect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.HostState;
import kd.hr.hspm.opplugin.OperationTestSupport;

class InfoCollectOpTest extends OperationTestSupport {
    /**
     * A new task with one info group and two target rows: employee 1 on assignment 31 and employee
     * 2 on assignment 32.
     */
    private static final String TWO_EMPLOYEES = "{name:'新任务',collectcontententryentity:[{infogroup:7}],collecttargetentryentity:"
            + "[{employee:1,assignment:31},{employee:2,assignment:32}]}";

    @BeforeEach
    void seedEmployees() {
        seed("hrpi_employee", "{id:1,name:'张三',empnumber:'E001',user:11}", "{id:2,name:'李四',empnumber:'E002',user:12}",
                "{id:3,name:'王五',empnumber:'E003'}");
        // Save is expected to copy these orgs, 501 and 502, into each target row's entryorg.
        seed("hrpi_empposorgrel", "{id:31,org:501}", "{id:32,org:502}");
        // In task 100 every row is at status '1', so it may be deleted. Task 101 has a row at '2',
        // so delete refuses it.
        seed("hspm_infocollect", "{id:100,name:'旧任务',collecttargetentryentity:[{employee:1,collectstatus:'1'},{employee:2,collectstatus:'1'}]}",
                "{id:101,name:'进行中任务',collectcontententryentity:[{infogroup:7}],collecttargetentryentity:[{employee:1,collectstatus:'1'},{employee:3,collectstatus:'2'}]}");
    }

    @Test
    void newTaskIsStoredWaitingToBeSentWithEntryOrgsOfTheAssignments() throws InterruptedException {
        assertTrue(invoke("hspm_infocollect", "save", TWO_EMPLOYEES).isSuccess());
        // Index 2 is the new task, because two tasks are seeded before it.
        DynamicObject task = all("hspm_infocollect").get(2);
        assertEquals("新任务", task.getString("name"));
        DynamicObject first = task.getDynamicObjectCollection("collecttargetentryentity").get(0);
        DynamicObject second = task.getDynamicObjectCollection("collecttargetentryentity").get(1);
        // Joining the four values lets one assertion check both rows: orgs 501 and 502 taken from
        // the assignments, and status "1" on each.
        assertEquals("[501, 1, 502, 1]", "[" + first.getLong("entryorg_id") + ", " + first.getString("collectstatus") + ", "
                + second.getLong("entryorg_id") + ", " + second.getString("collectstatus") + "]");
        // Deleting the fresh task also shows that a task whose rows are all at '1' can be deleted.
        assertTrue(invokeStored("hspm_infocollect", "delete", task.getPkValue()).isSuccess());
    }

    @Test
    void saveRefusesMissingRowsAndRepeatedEmployees() throws InterruptedException {
        // An empty task gives two errors, the missing target rows first and then the missing info
        // groups.
        assertEquals("[采集人员信息不能为空，发起信息采集任务时至少存在一个采集人员。, 采集信息组不能为空，发起信息采集任务时至少存在一个信息组。]",
                invoke("hspm_infocollect", "save", "{name:'空任务'}").getAllErrorInfo().toString());
        // The same employee twice gives one error naming the employee by name followed by number.
        assertEquals("[无法为员工“张三E001”同时发起多个采集任务，请核对后再发起。]", invoke("hspm_infocollect", "save",
                "{collectcontententryentity:[{}],collecttargetentryentity:[{employee:1,assignment:31},{employee:1,assignment:31}]}")
                .getAllErrorInfo().toString());
        // Neither refused save stores a task; only the two seeded ones remain.
        assertEquals(2, all("hspm_infocollect").size());
    }

    @Test
    void saveRefusesEmployeesBusyInAnotherTaskOrApprovalBill() throws InterruptedException {
        // Employee 1 is at status '4' and employee 2 at '6' in task 101. The expected errors show
        // that only employee 1 is refused for the task.
        seed("hspm_infocollectrecord", "{id:200,employee:1,infocollect:101,collectstatus:'4'}",
                "{id:201,employee:2,infocollect:101,collectstatus:'6'}");
        seed("hspm_infoapproval", "{id:300,billno:'BG001',employee:2,billstatus:'G'}", "{id:301,billno:'BG002',employee:1,billstatus:'C'}");
        OperationResult result = invoke("hspm_infocollect", "save", TWO_EMPLOYEES);
        // One message per employee in order: E001 for task 101, and E002 for bill BG001 (status
        // 'G').
        assertEquals("[E001：已存在采集任务“进行中任务”中，请等待该任务结束后再发起。, E002：已存在信息变更单“BG001”中，请等待该信息变更处理后再发起。]",
                result.getAllErrorInfo().toString());
        // Unlike noticeconfirm, a refused save leaves fail_employee_ids unset.
        assertNull(option.getVariableValue("fail_employee_ids", null));
    }

    @Test
    void resavingATaskIgnoresItsOwnRecords() throws InterruptedException {
        // The record belongs to task 101 itself, so resaving that task must not treat it as a
        // conflict.
        seed("hspm_infocollectrecord", "{id:200,employee:1,infocollect:101,collectstatus:'2'}");
        assertTrue(invokeStored("hspm_infocollect", "save", 101L).isSuccess());
    }

    @Test
    void noticeConfirmPassesWithoutConflictingBill() throws InterruptedException {
        assertTrue(invokeStored("hspm_infocollect", "noticeconfirm", 100L).isSuccess());
    }

    @Test
    void noticeConfirmNamesEveryConflictingBillAndItsEmployees() throws InterruptedException {
        // Employee 2 has one bill (status 'B') and employee 1 has two ('D' and 'G'); each bill is
        // expected to give its own error.
        seed("hspm_infoapproval", "{id:300,billno:'BG001',employee:2,billstatus:'B'}", "{id:301,billno:'BG002',employee:1,billstatus:'D'}",
                "{id:302,billno:'BG003',employee:1,billstatus:'G'}");
        OperationResult result = invokeStored("hspm_infocollect", "noticeconfirm", 100L);
        assertFalse(result.isSuccess());
        assertEquals(3, result.getAllErrorInfo().size());
        // Each failing employee appears once, comma-joined without spaces, even though employee 1
        // has two bills.
        assertEquals("[1,2]", option.getVariableValue("fail_employee_ids", null));
    }

    @Test
    void deleteOnlyTasksWhoseRowsAllWaitToBeSent() throws InterruptedException {
        assertTrue(invokeStored("hspm_infocollect", "delete", 100L).isSuccess());
        assertEquals("[“进行中任务”中存在人员已有进行中的采集任务。]",
                invokeStored("hspm_infocollect", "delete", 101L).getAllErrorInfo().toString());
        // The refused delete of 101 leaves it stored, while 100 is gone.
        assertNull(load("hspm_infocollect", 100));
        assertNotNull(load("hspm_infocollect", 101));
    }

    @Test
    void terminateClosesRecordsTodosBillsAndProcesses() throws InterruptedException {
        seed("hspm_infocollectrecord", "{id:201,employee:1,collectstatus:'2',taskid:5,infoapprovalid:301}",
                "{id:202,employee:2,collectstatus:'5',taskid:6,infoapprovalid:302}");
        seed("hspm_infoapproval", "{id:301,employee:1,billstatus:'B',isexistsworkflow:true}",
                "{id:302,employee:2,billstatus:'D',isexistsworkflow:false}");
        HostState.TODOS.put(5L, Collections.emptyMap());
        HostState.TODOS.put(6L, Collections.emptyMap());
        HostState.PROCESSES.add("301");
        HostState.PROCESSES.add("302");
        // Both records are terminated in one call and both end at status '8'.
        assertTrue(invokeStored("hspm_infocollectrecord", "terminate", 201L, 202L).isSuccess());
        assertEquals("8", load("hspm_infocollectrecord", 201).getString("collectstatus"));
        assertEquals("8", load("hspm_infocollectrecord", 202).getString("collectstatus"));
        assertEquals(Collections.singleton(6L), HostState.TODOS.keySet());
        assertEquals("F", load("hspm_infoapproval", 301).getString("billstatus"));
        // Bill 302 has no workflow and is checked through auditstatus rather than billstatus; its
        // process "302" is also left in PROCESSES.
        assertEquals("F", load("hspm_infoapproval", 302).getString("auditstatus"));
        assertEquals(Collections.singleton("302"), HostState.PROCESSES);
    }

    @Test
    void terminateRefusesRecordsNotInProgress() throws InterruptedException {
        seed("hspm_infocollectrecord", "{id:203,employee:1,collectstatus:'6'}");
        // Status '6' is outside the allowed set, and the message is prefixed with the employee
        // number.
        assertEquals("[E001：只能对信息采集状态为“待提交/已提交/驳回待提交/审批中”的任务操作“终止采集”。]",
                invokeStored("hspm_infocollectrecord", "terminate", 203L).getAllErrorInfo().toString());
        assertEquals("6", load("hspm_infocollectrecord", 203).getString("collectstatus"));
    }

    @Test
    void taskBillSaveSendsTodosToEmployeesWithUsers() throws InterruptedException {
        seed("hspm_infocollectrecord", "{id:201,employee:1,collectstatus:'1'}", "{id:202,employee:3,collectstatus:'1'}");
        assertTrue(invoke("hspm_infocollecttskbill", "save", "{infocollectrecord:202}", "{infocollectrecord:201}").isSuccess());
        DynamicObject sent = load("hspm_infocollectrecord", 201);
        assertEquals("2", sent.getString("collectstatus"));
        Map<String, Object> todo = HostState.TODOS.get(sent.getLong("taskid"));
        assertEquals("信息采集任务", todo.get("title"));
        assertEquals(Collections.singleton(11L), todo.get("receivers"));
        assertEquals(1, HostState.TODOS.size());
        assertEquals("1", load("hspm_infocollectrecord", 202).getString("collectstatus"));
        // The record left unsent keeps no task id, which reads as 0.
        assertEquals(0L, load("hspm_infocollectrecord", 202).getLong("taskid"));
    }
}
