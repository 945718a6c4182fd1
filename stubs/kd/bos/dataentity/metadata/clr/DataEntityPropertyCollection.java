// Stand-in for the host platform: an entity type's properties, in order and by name.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends ArrayList<DynamicProperty> {
    public DynamicProperty get(String name) {
        return stream().filter(prop -> prop.getName().equals(name)).findFirst().orElse(null);
    }
}
