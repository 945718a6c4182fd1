/*
 * Tests saving attachment naming rules (hspm_attachnamerule) and attachment types through real
 * operations. Each test first seeds an employee entity object, two person fields on it (11 name,
 * 12 empnumber) and attachment type 21, which the rule rows reference by id. A scene '1' rule
 * needs exactly one name row, one empnumber row and one attachment-type row, at most ten rows, and
 * the value that each row's attribute type calls for. Other scenes skip these row checks.
 * Attachment type names refuse separator characters, and a refused save stores nothing.
 */
package kd.hr.hspm.opplugin.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Runner;
import kd.hr.hspm.opplugin.OperationTestSupport;

class AttachmentSaveOpTest extends OperationTestSupport {
    /**
     * Attribute type '2' row pointing at person field 11, the name field.
     */
    private static final String NAME = "{attributetype:'2',personfield:11}";
    private static final String NUMBER = "{attributetype:'2',personfield:12}";
    /**
     * Attribute type '3' row pointing at attachment type 21.
     */
    private static final String TYPE = "{attributetype:'3',attachmenttype:21}";

    @BeforeEach
    void seedFields() {
        // Person fields 11 and 12 both belong to entity object 1, hrpi_employee.
        seed("bos_entityobject", "{id:1,number:'hrpi_employee'}");
        seed("hspm_personfield", "{id:11,fieldnumber:'name',entityobject:1}", "{id:12,fieldnumber:'empnumber',entityobject:1}");
        seed("hspm_attachmenttype", "{id:21,name:'身份证'}");
    }

    private OperationResult saveRule(String... rows) throws InterruptedException {
        // Wraps the given rows as the entries of one new scene '1' rule and saves it.
        return invoke("hspm_attachnamerule", "save", "{scene:'1',ruleentity:[" + String.join(",", rows) + "]}");
    }

    @Test
    void ruleWithOneNameNumberAndTypeRowIsStored() throws InterruptedException {
        assertTrue(saveRule(NAME, NUMBER, TYPE).isSuccess());
        // All three rows are kept as entries of the single stored rule.
        assertEquals(3, all("hspm_attachnamerule").get(0).getDynamicObjectCollection("ruleentity").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    void readmeExampleRunsThroughTheRunner() throws IOException, InterruptedException {
        // Runs the example JSON through Runner, which reports success and the resulting store, and
        // expects exactly one stored rule.
        Map<String, Object> output = Runner.run(new ObjectMapper().readValue(new File("examples/attachnamerule-save.json"), Map.class));
        assertEquals(true, output.get("success"));
        assertEquals(1, ((Map<String, List<?>>) output.get("store")).get("hspm_attachnamerule").size());
    }

    @Test
    void invalidRulesAreRefusedAndNotStored() throws InterruptedException {
        // Eleven copies of the type row: only the count error comes back, even though these rows
        // also lack the name and empnumber rows.
        String[] eleven = Collections.nCopies(11, TYPE).toArray(new String[0]);
        assertEquals("[分录数量不能大于10！]", saveRule(eleven).getAllErrorInfo().toString());
        // Custom text (type '1') with an underscore is refused.
        assertEquals("[自定义字段不能包含特殊字符【_】]",
                saveRule(NAME, NUMBER, TYPE, "{attributetype:'1',fixval:'ab_c'}").getAllErrorInfo().toString());
        // For a date row (type '4'), a format of one space counts as empty.
        assertEquals("[日期格式不能为空]",
                saveRule(NAME, NUMBER, TYPE, "{attributetype:'4',format:' '}").getAllErrorInfo().toString());
        // A second empnumber row is refused.
        assertEquals("[工号仅支持配置一条]", saveRule(NAME, NUMBER, NUMBER, TYPE).getAllErrorInfo().toString());
        // A lone empnumber row reports both missing single rows in one result, name first, then
        // attachment type.
        assertEquals("[姓名仅支持配置一条, 附件分类仅支持配置一条]", saveRule(NUMBER).getAllErrorInfo().toString());
        // Two rules in one save: the second lacks a name row and is refused. The final check shows
        // nothing at all was stored, the valid first rule included.
        assertEquals("[姓名仅支持配置一条]", invoke("hspm_attachnamerule", "save", "{scene:'1',ruleentity:[" + NAME + "," + NUMBER + ","
                + TYPE + "]}", "{scene:'1',ruleentity:[" + NUMBER + "," + TYPE + "]}").getAllErrorInfo().toString());
        assertTrue(all("hspm_attachnamerule").isEmpty());
    }

    @Test
    void rowsOfEachAttributeTypeNeedTheirValues() throws InterruptedException {
        // Types '1', '2' and '5' each need their own value. A type '5' row that has an entity
        // object but no field name still fails on the field name. The errors come in row order.
        assertEquals("[自定义字段不能为空, 人员字段不能为空, 人员附件类型不能为空, 字段名称不能为空]", saveRule(NAME, NUMBER, TYPE,
                "{attributetype:'1'}", "{attributetype:'2'}", "{attributetype:'5'}", "{attributetype:'5',entityobject:1}").getAllErrorInfo().toString());
    }

    @Test
    void otherScenesSkipTheRowChecks() throws InterruptedException {
        // In scene '2', a custom row without its value is accepted, though it would fail in scene
        // '1'.
        assertTrue(invoke("hspm_attachnamerule", "save", "{scene:'2',ruleentity:[{attributetype:'1'}]}").isSuccess());
    }

    @Test
    void attachmentTypeNameWithoutSeparatorIsStored() throws InterruptedException {
        assertTrue(invoke("hspm_attachmenttype", "save", "{name:'学历证书'}").isSuccess());
        // Two rows: the seeded type 21 plus the new one.
        assertEquals(2, all("hspm_attachmenttype").size());
    }

    @Test
    void attachmentTypeNameWithSeparatorIsRefused() throws InterruptedException {
        // Both names are refused. 'a-b_c' is reported for '-' only, not also for '_'.
        OperationResult result = invoke("hspm_attachmenttype", "save", "{name:'学历#证书'}", "{name:'a-b_c'}");
        assertFalse(result.isSuccess());
        assertEquals("[名称不能包含特殊字符【#】, 名称不能包含特殊字符【-】]", result.getAllErrorInfo().toString());
        // Only the seeded type remains, so neither refused name was stored.
        assertEquals(1, all("hspm_attachmenttype").size());
    }
}
