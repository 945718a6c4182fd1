/*
 * Rejects an info-collection bill when its target entry lists the same employee more than once.
 * preparePropertys makes the entry rows and their employee load, then validate groups each bill's
 * rows by employee id and flags every group with more than one row.
 */
package kd.hr.hspm.opplugin.web.validator.infocollect.layering;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

/**
 * 信息采集任务同一人重复校验
 */
public final class InfoCollectRepeatValidator extends AbstractHRBizRuleBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		// Adds to the parent's field set rather than replacing it, so fields the base rule needs
		// stay loaded.
		Set<String> fields = super.preparePropertys();
		fields.add("collecttargetentryentity");
		fields.add("collecttargetentryentity.employee");
		
		return fields;
	}
	
	@Override
    public void validate() {
		
		ExtendedDataEntity[] dataEntities = getDataEntities();
		
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
        	
        	DynamicObject billObject = extendedDataEntity.getDataEntity();
        	DynamicObjectCollection collecttargetentryentityList = billObject.getDynamicObjectCollection("collecttargetentryentity");
        	
        	// Rows with employee ids 5, 5 and 7 give groups {5: two rows, 7: one row}.
        	Map<Long, List<DynamicObject>> employeeGroup = collecttargetentryentityList.stream().collect(Collectors.groupingBy(personDy -> personDy.getLong("employee_id")));
        	
            for (List<DynamicObject> personDyList : employeeGroup.values()) {
            	if(personDyList.size() > 1) {
            		// Gives one message per repeated employee, not per extra row, naming and
            		// numbering it from the group's first row.
            		addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("无法为员工“%1$s%2$s”同时发起多个采集任务，请核对后再发起。", "InfoCollectRepeatValidator_0", "hr-hspm-opplugin", new Object[]{personDyList.get(0).getString("employee.name"), personDyList.get(0).getString("employee.empnumber")}));
            	}
            }
        	
        }
       
		
    }
}
