/*
 * Reads a personnel-file form's metadata for the approval bill.
 */
package kd.sdk.hr.hspm.business.internal.approval;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Holds static metadata lookups only.
 */
public final class ManFileFormMobSupport {

    private ManFileFormMobSupport() {
    }

    /**
     * 表单上的附件字段
     */
    public static List<String> getAttachmentKeyByFormId(String formId) {
        // An empty object of the form is created only to reach its entity type. Each property is
        // kept by name only if it is an AttachmentProp, so a form without attachment fields gives
        // an empty list.
        return BusinessDataServiceHelper.newDynamicObject(formId).getDataEntityType().getProperties().stream()
                .filter(prop -> prop instanceof AttachmentProp).map(IMetadata::getName).collect(Collectors.toList());
    }
}
