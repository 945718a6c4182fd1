// Stand-in for the host platform: empty checks, handed on to commons-lang3.
package kd.bos.dataentity.utils;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }
}
