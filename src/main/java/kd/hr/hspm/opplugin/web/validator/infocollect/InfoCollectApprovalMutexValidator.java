/*
 * Blocks starting collection for target employees who are still waiting to be sent but already
 * appear on an approval-info bill in one of the listed bill statuses. validate() passes the first
 * data entity to getApprovalInfoRecords(). It then adds one fatal error per matching bill, naming
 * the employee number and bill number, and gathers the employee IDs. setFailEmployeeIds() passes
 * those IDs on through an option variable, but only for the noticeconfirm operation.
 * preparePropertys() must load the target entry with its employee and status, because the query
 * depends on them.
 */
package kd.hr.hspm.opplugin.web.validator.infocollect;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hspm.business.approval.IApprovalInfoApplicationService;
import kd.hr.hspm.common.enums.CollectStatusEnum;

/**
 * 在职信息采集：在职信息采集任务互斥校验
 *  采集状态为待发起的采集人员，校验该员工是否存在处理中的信息变更单
 */
public final class InfoCollectApprovalMutexValidator extends HRDataBaseValidator {

	/**
	 * Used only when turning the failed employee IDs into JSON throws.
	 */
	private static final Log LOG = LogFactory.getLog(InfoCollectApprovalMutexValidator.class);

	/**
	 * Loads the target entry with its employee and collectstatus fields, so the status filter and
	 * the employee_id reads in getApprovalInfoRecords() have data to work on.
	 */
	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add("collecttargetentryentity");
		fields.add("collecttargetentryentity.employee");
		fields.add("collecttargetentryentity.collectstatus");
		return fields;
	}

	@Override
	public void validate() {
		super.validate();
		// A Set merges repeats: an employee on two matching bills gets two error messages but only
		// one ID.
		Set<Long> failEmployeeIds = Sets.newHashSetWithExpectedSize(16);
		DynamicObject[] approvalInfoRecords = getApprovalInfoRecords(getDataEntities()[0].getDataEntity());
		if (HRArrayUtils.isNotEmpty(approvalInfoRecords)) {
			Arrays.stream(approvalInfoRecords).forEach(approvalInfoRecordDy -> {
				this.addFatalErrorMessage(getDataEntities()[0],
						ResManager.loadKDString(
								"%1$s：已存在信息变更单“%2$s”中，请等待该信息变更处理后再发起。",
								"InfoCollectApprovalMutexValidator_0", "hr-hspm-opplugin",
								approvalInfoRecordDy.getString("employee.empnumber"),
								approvalInfoRecordDy.getString("billno")));
				failEmployeeIds.add(approvalInfoRecordDy.getLong("employee.id"));
			});
			// Reached only when at least one bill matched, so the option variable stays unset when
			// nothing conflicts.
			setFailEmployeeIds(failEmployeeIds);
		}
	}

	private void setFailEmployeeIds(Set<Long> failEmployeeIds) {
		String operateKey = getOperateKey();
		// Other operations still get the fatal errors but no variable; for IDs 101 and 205 the
		// variable holds a JSON array text such as [101,205], in set iteration order.
		if ("noticeconfirm".equals(operateKey) && failEmployeeIds.size() > 0) {
			try {
				getOption().setVariableValue("fail_employee_ids",
						HRJSONUtils.toString(failEmployeeIds));
			} catch (IOException e) {
				LOG.error("failEmployeeIds toString fail", e);
				// If serialization fails, no IDs are passed on; the exception message is stored
				// under validate_exception instead.
				getOption().setVariableValue("validate_exception", e.getMessage());
			}
		}
	}

	/**
	 * 检查是否存在互斥信息变更单
	 * 
	 * @param infoCollectDy 信息采集数据包
	 * @return 互斥的信息变更单
	 */
	private DynamicObject[] getApprovalInfoRecords(DynamicObject infoCollectDy) {
		DynamicObjectCollection targetPersonDys = infoCollectDy
				.getDynamicObjectCollection("collecttargetentryentity");
		// Only rows whose collectstatus equals the WAIT_SEND code are checked; rows already sent
		// are skipped, and the Set removes repeated employees.
		Set<Long> employeeIds = targetPersonDys.stream()
				.filter(targetPersonDy -> CollectStatusEnum.WAIT_SEND.getCode()
						.equals(targetPersonDy.getString("collectstatus")))
				.map(targetPersonDy -> targetPersonDy.getLong("employee_id"))
				.collect(Collectors.toSet());
		// 员工的ID
		QFilter employeeIdFilter = new QFilter("employee", "in", employeeIds);
		// 处理中的单据状态
		List<String> billStatusList = Lists.newArrayList("B", "D", "G");
		QFilter billStatusFilter = new QFilter("billstatus", "in", billStatusList);

		// Both filters are passed together to the approval-info service, which returns the bills
		// as an array that may be empty.
		return IApprovalInfoApplicationService.getInstance()
				.queryApprovalInfo("employee,billno",
						new QFilter[] {
								employeeIdFilter, billStatusFilter });
	}

}
