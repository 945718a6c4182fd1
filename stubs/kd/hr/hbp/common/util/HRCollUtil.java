// Stand-in for the host platform: collection checks.
package kd.hr.hbp.common.util;

import java.util.Collection;

import kd.bos.orm.util.CollectionUtils;

public final class HRCollUtil {
    private HRCollUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return CollectionUtils.isEmpty(collection);
    }
}
