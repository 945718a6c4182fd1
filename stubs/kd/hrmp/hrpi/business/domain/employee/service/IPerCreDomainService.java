// Stand-in for the hrpi app: queries credential rows (hrpi_percre) in the store.
package kd.hrmp.hrpi.business.domain.employee.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public interface IPerCreDomainService {

    static IPerCreDomainService getInstance() {
        return new IPerCreDomainService() {
        };
    }

    default DynamicObject[] query(String fields, QFilter[] filters) {
        return Store.query("hrpi_percre", filters).toArray(new DynamicObject[0]);
    }
}
