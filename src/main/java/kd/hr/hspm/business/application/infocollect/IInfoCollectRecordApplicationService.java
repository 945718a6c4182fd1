/*
 * Reads employees' info-collection records (hspm_infocollectrecord).
 */
package kd.hr.hspm.business.application.infocollect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hspm.business.ServiceFactory;

/**
 * 信息采集记录服务
 */
public interface IInfoCollectRecordApplicationService {

    /**
     * Every call returns the same shared InfoCollectRecordApplicationServiceImpl held by
     * ServiceFactory.
     */
    static IInfoCollectRecordApplicationService getInstance() {
        return ServiceFactory.getService(IInfoCollectRecordApplicationService.class);
    }

    /**
     * Returns the hspm_infocollectrecord rows that match filters, loaded with the requested
     * fields.
     */
    DynamicObject[] queryInfoCollectRecords(String fields, QFilter[] filters);
}
