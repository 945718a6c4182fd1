// Stand-in for the host platform: the attachments of a form's data row, per attachment field.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.host.HostState;

public final class AttachmentServiceHelper {
    private AttachmentServiceHelper() {
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        Map<String, List<Map<String, Object>>> fields = HostState.ATTACHMENTS
                .getOrDefault(formId, Collections.emptyMap()).get(String.valueOf(pkId));
        return fields == null ? new ArrayList<>() : new ArrayList<>(fields.getOrDefault(attachKey, Collections.emptyList()));
    }

    public static void remove(String formId, Object pkId) {
        Map<String, ?> rows = HostState.ATTACHMENTS.get(formId);
        if (rows != null) {
            rows.remove(String.valueOf(pkId));
        }
    }
}
