// Stand-in for the host platform: JSON text, through the serialization utilities.
package kd.hr.hbp.common.util;

import java.io.IOException;

import kd.bos.dataentity.serialization.SerializationUtils;

public final class HRJSONUtils {
    private HRJSONUtils() {
    }

    public static String toString(Object value) throws IOException {
        return SerializationUtils.toJsonString(value);
    }
}
