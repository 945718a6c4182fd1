// Stand-in for the host platform: tells whether a row of an entity holds a reference to a primary key.
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class BaseDataRefrenceHelper {
    private BaseDataRefrenceHelper() {
    }

    public static boolean isRefrenced(String entityName, Object pk) {
        for (DynamicProperty prop : Metadata.type(entityName).getProperties()) {
            if (prop.getRefEntity() != null && !Store.query(entityName, new QFilter(prop.getName(), "=", pk)).isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
