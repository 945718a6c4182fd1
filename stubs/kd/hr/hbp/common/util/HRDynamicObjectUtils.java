// Stand-in for the host platform: copies a data row's values, entries as new rows.
package kd.hr.hbp.common.util;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    /** Copies every value but the primary key and the ignored ones. */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreFields) {
        source.values().forEach((key, value) -> {
            if ("id".equals(key) || ignoreFields.contains(key)) {
                return;
            }
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(key);
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject newRow = new DynamicObject(row.getDataEntityType());
                    copy(row, newRow, ignoreFields);
                    rows.add(newRow);
                }
            } else {
                target.set(key, value);
            }
        });
    }
}
