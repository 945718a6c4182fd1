/*
 * Checks two operations on certificates (hrpi_percre) and their recognition log (hspm_aicertlog).
 * A save writes one log holding the cached recognition text only when the option variable
 * airesult_cachekey names a cache entry. A delete removes only the logs of the deleted
 * certificates.
 */
package kd.hr.hspm.opplugin.web.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostState;
import kd.hr.hspm.opplugin.OperationTestSupport;

class CertificateOpTest extends OperationTestSupport {

    @Test
    void saveLogsTheCachedRecognitionResultOnlyWhenAsked() throws InterruptedException {
        HostState.CACHE.put("ai-1", "{\"number\":\"440100199001011234\"}");
        assertTrue(invoke("hrpi_percre", "save", "{employee:1,credentialstype:1010}").isSuccess());
        // The first save runs before this variable is set on the shared option, so it must leave
        // no log even though the cache entry already exists.
        option.setVariableValue("airesult_cachekey", "ai-1");
        assertTrue(invoke("hrpi_percre", "save", "{employee:1,credentialstype:1010}").isSuccess());
        List<DynamicObject> logs = all("hspm_aicertlog");
        assertEquals(1, logs.size());
        // get(1) is the second certificate saved, the one made while the key was set.
        assertEquals(all("hrpi_percre").get(1).getLong("id"), logs.get(0).getLong("certificate_id"));
        assertEquals("{\"number\":\"440100199001011234\"}", logs.get(0).getString("result"));
    }

    @Test
    void deleteRemovesOnlyTheDeletedCertificatesLog() throws InterruptedException {
        seed("hrpi_percre", "{id:41,employee:1}", "{id:42,employee:1}");
        seed("hspm_aicertlog", "{id:51,certificate:41,result:'a'}", "{id:52,certificate:42,result:'b'}");
        assertTrue(invokeStored("hrpi_percre", "delete", 41L).isSuccess());
        assertEquals(1, all("hspm_aicertlog").size());
        assertEquals(42L, all("hspm_aicertlog").get(0).getLong("certificate_id"));
    }
}
