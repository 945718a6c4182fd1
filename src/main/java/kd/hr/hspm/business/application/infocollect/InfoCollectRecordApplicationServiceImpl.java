/*
 * Info-collection records read through the hspm_infocollectrecord helper.
 */
package kd.hr.hspm.business.application.infocollect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * ServiceFactory builds this through its implicit no-argument constructor and shares it, so it
 * keeps no per-call state.
 */
public final class InfoCollectRecordApplicationServiceImpl implements IInfoCollectRecordApplicationService {
    /**
     * One helper bound to hspm_infocollectrecord, shared by every call.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hspm_infocollectrecord");

    @Override
    public DynamicObject[] queryInfoCollectRecords(String fields, QFilter[] filters) {
        // Passes fields and filters to the helper query as given.
        return HELPER.query(fields, filters);
    }
}
