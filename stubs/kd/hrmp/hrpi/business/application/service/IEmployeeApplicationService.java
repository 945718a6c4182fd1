// Stand-in for the hrpi app: the system users of employees, read from hrpi_employee rows in the store.
package kd.hrmp.hrpi.business.application.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public interface IEmployeeApplicationService {

    static IEmployeeApplicationService getInstance() {
        return new IEmployeeApplicationService() {
        };
    }

    /** Employee id to the user of its hrpi_employee row; employees without one are left out. */
    default Map<Long, Long> getSysUserIdMapByEmployeeIds(Set<Long> employeeIds) {
        Map<Long, Long> userIds = new HashMap<>();
        for (DynamicObject employee : Store.query("hrpi_employee", new QFilter("id", "in", employeeIds))) {
            if (employee.getLong("user_id") != 0L) {
                userIds.put(employee.getLong("id"), employee.getLong("user_id"));
            }
        }
        return userIds;
    }
}
