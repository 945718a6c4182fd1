/*
 * Rejects attachment type names that contain any separator sign. It reads the splitsign combo of
 * hspm_attachnamerule once, then scans every record's name character by character against the
 * combo values and adds one fatal error per offending record.
 */
package kd.hr.hspm.opplugin.attachment.validator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 人员附件名称校验
 */

public final class AttachmentTypeSaveValidator extends AbstractValidator {
    public void validate() {
        //分割符
        Map<String, String> comboMap = getComboMap("hspm_attachnamerule", "splitsign");
        Set<String> comboKeySet = comboMap.keySet();
        // 遍历数据包
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // 表单值
            String name = dataEntity.getString("name");
            // Blank or null names are skipped without error.
            if(StringUtils.isNotBlank(name)){
                char[] nameCharArray = name.toCharArray();
                for (char nameChar : nameCharArray) {
                    // Only single-character combo values can match; the first matching character
                    // is named in the message and the scan stops for this record.
                    if(comboKeySet.contains(String.valueOf(nameChar))){
                        String content = String.format(ResManager.loadKDString("名称不能包含特殊字符【%s】", "AttachmentTypeSaveValidator_0", "hr-hspm-opplugin", new Object[0]), nameChar);
                        this.addMessage(extendedDataEntity, content, ErrorLevel.FatalError);
                        break;
                    }
                }
            }
        }
    }

    private Map<String, String> getComboMap(String entityName, String propertyName) {
        Map<String, String> resultMap = new HashMap<>(16);
        // The object is created only to read entity metadata; a later item with the same value
        // overwrites an earlier one in the map.
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(entityName);
        ComboProp comboProp = (ComboProp) dataEntity.getDynamicObjectType().getProperties().get(propertyName);
        for (ValueMapItem comboItem : comboProp.getComboItems()) {
            String key = comboItem.getValue();
            String value = comboItem.getName().getLocaleValue_zh_CN();
            resultMap.put(key, value);
        }
        return resultMap;
    }
}
