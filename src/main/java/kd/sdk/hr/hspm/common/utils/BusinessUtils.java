/*
 * Turns a stored attachment into the entries the attachment panel takes: the attachment's values
 * with its url as a temporary download url of the form.
 */
package kd.sdk.hr.hspm.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BusinessUtils {

    private BusinessUtils() {
    }

    public static List<Map<String, Object>> getTempUrl(String formId, Map<String, Object> attachment) {
        Map<String, Object> entry = new HashMap<>(attachment);
        try {
            entry.put("url", "tempfile/download.do?formId=" + formId + "&url="
                    + URLEncoder.encode(String.valueOf(attachment.get("url")), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return Collections.singletonList(entry);
    }
}
