/*
 * Prevents starting a collection task when any of its target employees already has a collection
 * record in another task with one of the four in-progress statuses. validate() passes the first
 * data entity to getInfoCollectRecords(). That method builds three filters (other task, employee,
 * status) and queries the collection records. validate() then adds one fatal error per returned
 * record, naming the employee number and the other task's name. Unlike the approval check, every
 * target row is included whatever its own status.
 */
package kd.hr.hspm.opplugin.web.validator.infocollect;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hspm.business.application.infocollect.IInfoCollectRecordApplicationService;
import kd.hr.hspm.common.enums.CollectStatusEnum;

/**
 * 在职信息采集，发起时进行中的采集任务重复校验
 *  采集人员已存在其他进行中的采集任务时，不允许发起
 */
public final class InfoCollectProcessingRepeatValidator extends HRDataBaseValidator {

	/**
	 * The target entry is needed for its employee_id values.
	 */
	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add("collecttargetentryentity");
		return fields;
	}

	@Override
	public void validate() {
		super.validate();
		DynamicObject[] infoCollectRecords = getInfoCollectRecords(getDataEntities()[0].getDataEntity());
		// An employee who is in two other in-progress tasks gets two separate errors, one per
		// record.
		if (HRArrayUtils.isNotEmpty(infoCollectRecords)) {
			Arrays.stream(infoCollectRecords).forEach(infoCollectRecordDy -> {
				this.addFatalErrorMessage(getDataEntities()[0],
						ResManager.loadKDString(
								"%1$s：已存在采集任务“%2$s”中，请等待该任务结束后再发起。",
								"InfoCollectProcessingRepeatValidator_0", "hr-hspm-opplugin",
								infoCollectRecordDy.getString("employee.empnumber"),
								infoCollectRecordDy.getString("infocollect.name")));
			});
		}
	}

	/**
	 * 获取信息采集重复的采集记录
	 *
	 * 其他采集任务中，采集状态为待提交、驳回、已提交、审批中的记录视为进行中
	 * @param infoCollectDy 信息采集数据包
	 * @return 重复的采集记录
	 */
	private DynamicObject[] getInfoCollectRecords(DynamicObject infoCollectDy) {
		DynamicObjectCollection targetPersonDys = infoCollectDy
				.getDynamicObjectCollection("collecttargetentryentity");
		Set<Long> employeeIds = targetPersonDys.stream()
				.map(targetPersonDy -> targetPersonDy.getLong("employee_id"))
				.collect(Collectors.toSet());
		// 信息采集任务不能是本身
		QFilter infoCollectIdFilter = new QFilter("infocollect_id", "!=", getDataEntities()[0].getBillPkId());
		QFilter employeeIdFilter = new QFilter("employee", "in", employeeIds);
		// 进行中的采集状态
		List<String> collectStatusList = Lists.newArrayList(CollectStatusEnum.WAIT_SUBMIT.getCode(),
				CollectStatusEnum.REJECTED.getCode(), CollectStatusEnum.SUBMITTED.getCode(),
				CollectStatusEnum.AUDITING.getCode());
		QFilter collectStatusFilter = new QFilter("collectstatus", "in",
				collectStatusList);
		// The three filters go to the record service together; only employee and infocollect are
		// requested.
		return IInfoCollectRecordApplicationService.getInstance()
				.queryInfoCollectRecords("employee,infocollect", new QFilter[] {
								infoCollectIdFilter, employeeIdFilter, collectStatusFilter });
	}
}
