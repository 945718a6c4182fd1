/*
 * Allows terminating a collection only when the entity's collectstatus is outside a fixed list of
 * blocking codes. Each blocked entity gets an ordinary (not fatal) error message.
 */
package kd.hr.hspm.opplugin.web.validator.infocollect;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hspm.common.enums.CollectStatusEnum;

/**
 * 在职信息采集，终止采集时状态校验
 *  1、只能对信息采集状态为“待提交/已提交/驳回待提交/审批中”的任务操作“终止采集”。
 */
public final class InfoCollectTerminateValidator extends HRDataBaseValidator {
	/**
	 * Blocking codes are WAIT_SEND, AUDIT_FAILED, TERMINATED and AUDIT_PASSED; any other code
	 * passes the check.
	 */
	private static final List<String> COLLECT_STATUS_VALIDATE_LIST = Lists.newArrayList(CollectStatusEnum.WAIT_SEND.getCode(), CollectStatusEnum.AUDIT_FAILED.getCode(), CollectStatusEnum.TERMINATED.getCode(), CollectStatusEnum.AUDIT_PASSED.getCode() );

	@Override
	public void validate() {
		// Set before super.validate() runs, so the base checks already have the employee number
		// field as their prefix.
		this.getValidateContext().setValidatePrefix("employee.empnumber");
		super.validate();
		for (ExtendedDataEntity dataEntity : getDataEntities()) {
			if (COLLECT_STATUS_VALIDATE_LIST.contains(dataEntity.getDataEntity().getString("collectstatus"))) {
				this.addErrorMessage(dataEntity, ResManager.loadKDString(
						"只能对信息采集状态为“待提交/已提交/驳回待提交/审批中”的任务操作“终止采集”。",
						"InfoCollectTerminateValidator_0", "hr-hspm-opplugin", new Object[0]));
			}
		}
	}

}
