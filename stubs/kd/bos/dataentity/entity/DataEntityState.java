// Stand-in for the host platform: whether a data row was loaded from the store, and its values as loaded.
package kd.bos.dataentity.entity;

import java.util.Map;

public class DataEntityState {
    private boolean fromDatabase;
    private Map<String, Object> loaded;

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public Map<String, Object> getLoaded() {
        return loaded;
    }

    public void setLoaded(Map<String, Object> loaded) {
        this.loaded = loaded;
    }
}
