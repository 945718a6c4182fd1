/*
 * Validates a saved attachment naming rule: it caps the rule entries at ten and, when scene is
 * "1", checks each entry by its attribute type and counts the employee name, employee number and
 * attachment type entries. Separator characters come from the splitsign combo of
 * hspm_attachnamerule and may not appear in custom text. All errors are fatal and are added to the
 * data entity they were found on; every data entity of the batch is checked.
 */
package kd.hr.hspm.opplugin.attachment.validator;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public final class AttachmentRuleNameValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject ruleNameObj = dataEntity.getDataEntity();
            String scene = ruleNameObj.getString("scene");
            DynamicObjectCollection ruleEntries = (DynamicObjectCollection) dataEntity.getDataEntity().get("ruleentity");
            int size = ruleEntries.size();
            // More than ten entries, e.g. eleven, produce one error and stop, so no per-row checks or
            // counts run for that record.
            if (size > 10) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("分录数量不能大于10！", "AttachmentRuleNameValidator_9", "hr-hspm-opplugin", new Object[0]));
                continue;
            }

            // With no entries nothing below runs, so even scene "1" passes without the name, number
            // and attachment type counts.
            if (!CollectionUtils.isEmpty(ruleEntries)) {
                int number=0;
                int name=0;
                int attType=0;

                // The new object is built only to reach the entity metadata; its splitsign combo item
                // values form the set of forbidden characters.
                DynamicObject newData = BusinessDataServiceHelper.newDynamicObject("hspm_attachnamerule");
                ComboProp splitsignProp = (ComboProp) newData.getDataEntityType().getProperties().get("splitsign");
                Set<String> splitsignSet = splitsignProp.getComboItems().stream().map(obj -> obj.getValue()).collect(Collectors.toSet());
                for(DynamicObject object:ruleEntries){
                    String type = object.getString("attributetype");
                    // Rows are checked only when scene is "1"; any other scene skips every per-row
                    // rule, and attribute type values outside 1 to 5 match no case and pass unchecked.
                    if("1".equals(scene)){
                        // 1:自定义字段
                        // 2:人员字段
                        // 3:附件类型
                        // 4:系统日期
                        //5:人员附件类型
                        switch (type){
                            case "1":
                                String fixVal = object.getString("fixval");
                                if(StringUtils.isBlank(fixVal)){
                                    this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("自定义字段不能为空","AttachmentRuleNameValidator_0", "hr-hspm-opplugin", new Object[0]));
                                }else {
                                    // 自定义字段中不能包含分隔符
                                    for (char c : fixVal.toCharArray()) {
                                        // Each character is compared as a one-character string, so
                                        // only single-character combo values can match; the first
                                        // match reports that character and stops, giving at most one
                                        // message per row.
                                        if(splitsignSet.contains(String.valueOf(c))){
                                            this.addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("自定义字段不能包含特殊字符【%s】", "AttachmentRuleNameValidator_8", "hr-hspm-opplugin", new Object[0]), c));
                                            break;
                                        }
                                    }
                                }
                                break;
                            case "2":
                                DynamicObject personField = object.getDynamicObject("personfield");
                                // A row without a person field gets an error and adds nothing to the
                                // counts.
                                if(personField==null){
                                    this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("人员字段不能为空","AttachmentRuleNameValidator_1", "hr-hspm-opplugin", new Object[0]));
                                }else {
                                    if("1".equals(scene)){
                                        String fieldNumber = personField.getString("fieldnumber");
                                        String billNumber = personField.getString("entityobject.number");
                                        // Only the name and empnumber fields of hrpi_employee are
                                        // counted; other person fields pass without being counted.
                                        if("name".equals(fieldNumber) && "hrpi_employee".equals(billNumber)){
                                            name++;
                                        }
                                        if("empnumber".equals(fieldNumber) && "hrpi_employee".equals(billNumber)){
                                            number++;
                                        }
                                    }
                                }
                                break;
                            case "3":
                                if("1".equals(scene)){
                                    // Every type 3 row is counted, whatever attachment type it holds.
                                    attType++;
                                }
                                break;
                            case "4":
                                String format = object.getString("format");
                                if(StringUtils.isBlank(format)){
                                    this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("日期格式不能为空","AttachmentRuleNameValidator_2", "hr-hspm-opplugin", new Object[0]));
                                }
                                break;
                            case "5":
                                // Type 5 needs both an entity object and a field name; the field name
                                // is checked only when the entity object is present, so at most one of
                                // these two errors is raised per row.
                                DynamicObject entityobject = object.getDynamicObject("entityobject");
                                if(ObjectUtils.isEmpty(entityobject)){
                                    this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("人员附件类型不能为空","AttachmentRuleNameValidator_3", "hr-hspm-opplugin", new Object[0]));
                                }else {
                                    String fieldname = object.getString("fieldname");
                                    if(StringUtils.isBlank(fieldname)){
                                        this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("字段名称不能为空","AttachmentRuleNameValidator_4", "hr-hspm-opplugin", new Object[0]));
                                    }
                                }
                                break;
                        }
                    }

                }

                if("1".equals(scene)){
                    // Each count must be exactly one: zero rows and two rows both fail, e.g. two
                    // employee number rows give number 2 and this error. The three checks are
                    // independent, so one record can get all three messages.
                    if(number!=1){
                        this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("工号仅支持配置一条","AttachmentRuleNameValidator_5", "hr-hspm-opplugin", new Object[0]));

                    }
                    if(name!=1){
                        this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("姓名仅支持配置一条","AttachmentRuleNameValidator_6", "hr-hspm-opplugin", new Object[0]));
                    }

                    if(attType !=1){
                        this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("附件分类仅支持配置一条","AttachmentRuleNameValidator_7", "hr-hspm-opplugin", new Object[0]));
                    }
                }
            }
        }
    }
}
