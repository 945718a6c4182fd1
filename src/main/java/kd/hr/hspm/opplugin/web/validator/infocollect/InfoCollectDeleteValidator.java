/*
 * Rejects deletion of a collection task when any of its target rows has a status other than the
 * WAIT_SEND code. Every data entity is checked on its own and gets at most one fatal error, named
 * by the task's name field.
 */
package kd.hr.hspm.opplugin.web.validator.infocollect;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hspm.common.enums.CollectStatusEnum;

public final class InfoCollectDeleteValidator extends HRDataBaseValidator {

	@Override
	public void validate() {
		// 所有采集人员的采集状态都是待发起时，才允许删除
		Arrays.stream(getDataEntities()).forEach(extendedDataEntity -> {
			DynamicObjectCollection collectPersonDys = extendedDataEntity.getDataEntity()
					.getDynamicObjectCollection("collecttargetentryentity");
			for (DynamicObject collectPersonDy : collectPersonDys) {
				// 存在非待发起的人员，验证不通过
				if (!CollectStatusEnum.WAIT_SEND.getCode().equals(collectPersonDy.getString("collectstatus"))) {
					this.addFatalErrorMessage(extendedDataEntity,
							ResManager.loadKDString(
									"“%1$s”中存在人员已有进行中的采集任务。",
									"InfoCollectDeleteValidator_0", "hr-hspm-opplugin",
									extendedDataEntity.getDataEntity().getString("name")));
					// One offending row is enough, so the loop stops here to keep the same message
					// from repeating for the task.
					break;
				}
			}
		});

	}

}
