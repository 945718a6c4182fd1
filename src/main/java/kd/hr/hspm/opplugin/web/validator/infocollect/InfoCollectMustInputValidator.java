/*
 * Checks each data entity for an empty target-person entry and an empty collection-content entry.
 * Each empty entry adds its own fatal error, so a task with both empty gets two messages.
 * preparePropertys() loads both entry collections so validate() can read them.
 */
package kd.hr.hspm.opplugin.web.validator.infocollect;

import java.util.Arrays;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 在职信息采集：必录项校验
 *  1、采集人员信息不能为空，发起信息采集任务时至少存在一个采集人员
 *  2、采集信息组不能为空，发起信息采集任务时至少存在一个信息组
 */
public final class InfoCollectMustInputValidator extends HRDataBaseValidator {
	/**
	 * Both entry collections are added to the loaded properties because validate() reads nothing
	 * else.
	 */
	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add("collecttargetentryentity");
		fields.add("collectcontententryentity");
		return fields;
	}

	@Override
	public void validate() {
		// Entities are checked one by one, and an error on one entity does not stop the checks on
		// the others.
		Arrays.stream(getDataEntities()).forEach(extendedDataEntity -> {
			DynamicObjectCollection collectPersonDys = extendedDataEntity.getDataEntity()
					.getDynamicObjectCollection("collecttargetentryentity");
			DynamicObjectCollection collectGroupDys = extendedDataEntity.getDataEntity()
					.getDynamicObjectCollection("collectcontententryentity");
			// 采集人员信息不能为空，发起信息采集任务时至少存在一个采集人员
			if (HRCollUtil.isEmpty(collectPersonDys)) {
				this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString(
						"采集人员信息不能为空，发起信息采集任务时至少存在一个采集人员。",
						"InfoCollectMustInputValidator_0", "hr-hspm-opplugin", new Object[0]));
			}
			// 采集信息组不能为空，发起信息采集任务时至少存在一个信息组
			if (HRCollUtil.isEmpty(collectGroupDys)) {
				this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString(
						"采集信息组不能为空，发起信息采集任务时至少存在一个信息组。",
						"InfoCollectMustInputValidator_1", "hr-hspm-opplugin", new Object[0]));
			}
		});
	}

}
