// Stand-in for the host platform: JSON text through Jackson.
package kd.hr.hbp.common.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

public final class HRJSONUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private HRJSONUtils() {
    }

    public static String toString(Object value) throws IOException {
        return MAPPER.writeValueAsString(value);
    }
}
