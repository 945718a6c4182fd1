/*
 * Info-change approval bills read and written through the hspm_infoapproval helper.
 */
package kd.hr.hspm.business.approval;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * ServiceFactory creates one shared instance through the implicit no-argument constructor, so the
 * class holds no per-call state.
 */
public final class ApprovalInfoApplicationServiceImpl implements IApprovalInfoApplicationService {
    /**
     * One helper bound to hspm_infoapproval, used both for reading and for saving.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hspm_infoapproval");

    @Override
    public DynamicObject[] queryApprovalInfo(String fields, QFilter[] filters) {
        // Fields and filters go to the helper query as given.
        return HELPER.query(fields, filters);
    }

    @Override
    public void saveApprovalInfo(DynamicObject[] approvalInfos) {
        // Saves all the given bills in a single helper call.
        HELPER.save(approvalInfos);
    }
}
