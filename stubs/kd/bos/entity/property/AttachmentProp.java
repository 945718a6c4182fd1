// Stand-in for the host platform: an attachment field; its files are kept by the attachment service.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AttachmentProp extends DynamicProperty {
    public AttachmentProp(String name) {
        super(name, null, null, false);
    }
}
