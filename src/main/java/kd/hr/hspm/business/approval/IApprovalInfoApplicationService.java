/*
 * Reads and writes info-change approval bills (hspm_infoapproval).
 */
package kd.hr.hspm.business.approval;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hspm.business.ServiceFactory;

/**
 * 信息变更审批单服务
 */
public interface IApprovalInfoApplicationService {

    /**
     * Returns the shared ApprovalInfoApplicationServiceImpl from ServiceFactory, the same object
     * on every call.
     */
    static IApprovalInfoApplicationService getInstance() {
        return ServiceFactory.getService(IApprovalInfoApplicationService.class);
    }

    /**
     * Reads the hspm_infoapproval bills that match filters, with the requested fields.
     */
    DynamicObject[] queryApprovalInfo(String fields, QFilter[] filters);

    /**
     * Writes the given bills through the hspm_infoapproval helper.
     */
    void saveApprovalInfo(DynamicObject[] approvalInfos);
}
