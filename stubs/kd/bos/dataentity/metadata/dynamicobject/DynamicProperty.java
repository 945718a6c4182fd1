// Stand-in for the host platform: a property of an entity type (plain, reference, entry or locale text).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IMetadata;

public class DynamicProperty implements IMetadata {
    private final String name;
    private final String refEntity;
    private final DynamicObjectType entryType;
    private final boolean locale;
    private Object defaultValue;

    public DynamicProperty(String name, String refEntity, DynamicObjectType entryType, boolean locale) {
        this.name = name;
        this.refEntity = refEntity;
        this.entryType = entryType;
        this.locale = locale;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getEntryType() {
        return entryType;
    }

    public boolean isLocale() {
        return locale;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
