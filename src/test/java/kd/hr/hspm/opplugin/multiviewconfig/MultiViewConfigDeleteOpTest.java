/*
 * Tests deleting view configurations (hspm_multiviewconfig) by stored id. Four rows are seeded: 1
 * is plain and enabled, 2 is a system preset, 3 is disabled ('0'), and 4 is enabled but referenced
 * by a related config. Only row 1 is deleted. Rows 2, 3 and 4 are each refused with their own
 * message and stay stored.
 */
package kd.hr.hspm.opplugin.multiviewconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.hspm.opplugin.OperationTestSupport;

class MultiViewConfigDeleteOpTest extends OperationTestSupport {

    @BeforeEach
    void seedConfigs() {
        seed("hspm_multiviewconfig", "{id:1,issyspreset:false,enable:'1'}", "{id:2,issyspreset:true,enable:'1'}",
                "{id:3,issyspreset:false,enable:'0'}", "{id:4,issyspreset:false,enable:'1'}");
        // Related config 9 points at row 4, which is what blocks its delete.
        seed("hspm_relatedconfig", "{id:9,multiviewconfig:4}");
    }

    @Test
    void enabledUnreferencedRowIsDeleted() throws InterruptedException {
        assertTrue(invokeStored("hspm_multiviewconfig", "delete", 1L).isSuccess());
        // After the delete, load finds no row and gives null.
        assertNull(load("hspm_multiviewconfig", 1));
    }

    @Test
    void presetDisabledAndReferencedRowsAreKept() throws InterruptedException {
        // Each id is deleted in its own call, so every refusal carries exactly one message.
        assertEquals("[不能删除系统的预置数据。]", invokeStored("hspm_multiviewconfig", "delete", 2L).getAllErrorInfo().toString());
        assertEquals("[数据已经禁用，不能删除。]", invokeStored("hspm_multiviewconfig", "delete", 3L).getAllErrorInfo().toString());
        assertEquals("[删除失败：人员档案已引用此条数据，被引用数据无法删除。]",
                invokeStored("hspm_multiviewconfig", "delete", 4L).getAllErrorInfo().toString());
        assertNotNull(load("hspm_multiviewconfig", 2));
        assertNotNull(load("hspm_multiviewconfig", 3));
        // The refused rows are still loadable, so a refusal removes nothing.
        assertNotNull(load("hspm_multiviewconfig", 4));
    }
}
