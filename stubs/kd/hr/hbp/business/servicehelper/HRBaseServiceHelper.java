// Stand-in for the host platform: reads and writes one entity's rows in the store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        List<DynamicObject> rows = Store.query(entityName, filter);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOne(Object pk) {
        return Store.load(entityName, pk);
    }

    /**
     * This ignores fields and returns whole rows, unlike the platform's helper, which loads only
     * the named fields.
     */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            Store.save(row);
        }
    }

    public void saveOne(DynamicObject row) {
        Store.save(row);
    }

    public void updateOne(DynamicObject row) {
        Store.save(row);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(kd.bos.host.Metadata.type(entityName));
    }
}
