// Stand-in for the host platform: the in-memory store, rows per entity kept as plain values (references as ids).
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static Map<String, Map<Long, Map<String, Object>>> tables = new TreeMap<>();
    private static long nextId = 100001L;

    private Store() {
    }

    public static synchronized void clear() {
        tables = new TreeMap<>();
        nextId = 100001L;
    }

    /** Puts a row as given, with its id; JSON numbers become Long. */
    @SuppressWarnings("unchecked")
    public static synchronized void put(String entity, Map<String, Object> row) {
        Map<String, Object> plain = (Map<String, Object>) normalize(row);
        bumpIds(plain);
        giveIds(Metadata.type(entity), plain);
        table(entity).put((Long) plain.get("id"), plain);
    }

    /** Gives the row and its entry rows that have no id a new one, as save does. */
    @SuppressWarnings("unchecked")
    private static void giveIds(DynamicObjectType type, Map<String, Object> row) {
        if (!(row.get("id") instanceof Long)) {
            row.put("id", nextId++);
        }
        type.getProperties().forEach(prop -> {
            if (prop.getEntryType() != null && row.get(prop.getName()) instanceof List) {
                ((List<Map<String, Object>>) row.get(prop.getName())).forEach(entry -> giveIds(prop.getEntryType(), entry));
            }
        });
    }

    public static synchronized Map<String, List<Map<String, Object>>> dump() {
        Map<String, List<Map<String, Object>>> dump = new TreeMap<>();
        tables.forEach((entity, rows) -> dump.put(entity, new ArrayList<>(rows.values())));
        return dump;
    }

    public static synchronized DynamicObject load(String entity, Object id) {
        Map<String, Object> row = table(entity).get(normalize(id));
        return row == null ? null : toObject(entity, row, true);
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> row : table(entity).values()) {
            if (filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row))) {
                result.add(toObject(entity, row, true));
            }
        }
        return result;
    }

    /**
     * Stores a row: a new one (or one with a new id) whole, one loaded from the store only with the values
     * changed since it was loaded. Rows and entry rows without an id get a new one.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void save(DynamicObject object) {
        Map<String, Object> plain = toPlain(object);
        Map<String, Object> stored = table(object.getDataEntityType().getName())
                .computeIfAbsent((Long) plain.get("id"), id -> new LinkedHashMap<>());
        Map<String, Object> loaded = object.getDataEntityState().getLoaded();
        plain.forEach((key, value) -> {
            if (loaded == null || !Objects.equals(value, loaded.get(key))) {
                stored.put(key, value);
            }
        });
        object.getDataEntityState().setFromDatabase(true);
        object.getDataEntityState().setLoaded((Map<String, Object>) normalize(plain));
    }

    public static synchronized void delete(String entity, Object id) {
        table(entity).remove(normalize(id));
    }

    /** The rows and the attachments, which the host keeps in its database too. */
    public static synchronized Object snapshot() {
        return Arrays.asList(normalize(tables), nextId, normalize(HostState.ATTACHMENTS));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized void restore(Object snapshot) {
        tables = (Map<String, Map<Long, Map<String, Object>>>) ((List<Object>) snapshot).get(0);
        nextId = (Long) ((List<Object>) snapshot).get(1);
        HostState.ATTACHMENTS.clear();
        HostState.ATTACHMENTS.putAll((Map) ((List<Object>) snapshot).get(2));
    }

    /** A data row of the entity from plain values (entries as lists of rows, references as ids). */
    public static DynamicObject toObject(String entity, Map<String, Object> plain, boolean fromDatabase) {
        return toObject(Metadata.type(entity), plain, fromDatabase);
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject toObject(DynamicObjectType type, Map<String, Object> plain, boolean fromDatabase) {
        DynamicObject object = new DynamicObject(type);
        object.getDataEntityState().setFromDatabase(fromDatabase);
        plain.forEach((key, value) -> {
            DynamicProperty prop = type.getProperties().get(key);
            if (prop != null && prop.getEntryType() != null && value != null) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(key);
                ((List<Map<String, Object>>) value).forEach(row -> rows.add(toObject(prop.getEntryType(), row, fromDatabase)));
            } else if (prop != null && prop.isLocale()) {
                object.set(key, new OrmLocaleValue(value == null ? null : value.toString()));
            } else {
                object.set(key, normalize(value));
            }
        });
        if (fromDatabase) {
            object.getDataEntityState().setLoaded((Map<String, Object>) normalize(plain));
        } else {
            type.getProperties().stream().filter(prop -> prop.getDefaultValue() != null && !plain.containsKey(prop.getName()))
                    .forEach(prop -> object.set(prop.getName(), prop.getDefaultValue()));
        }
        return object;
    }

    private static Map<String, Object> toPlain(DynamicObject object) {
        Object id = object.getPkValue();
        if (id == null || id instanceof Number && ((Number) id).longValue() == 0L) {
            object.set("id", nextId++);
        }
        Map<String, Object> plain = new LinkedHashMap<>();
        plain.put("id", object.getPkValue());
        object.values().forEach((key, value) -> plain.put(key, plainValue(value)));
        return plain;
    }

    private static Object plainValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(toPlain(row)));
            return rows;
        }
        if (value instanceof DynamicObject) {
            return normalize(((DynamicObject) value).getPkValue());
        }
        return value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : normalize(value);
    }

    private static Map<Long, Map<String, Object>> table(String entity) {
        return tables.computeIfAbsent(entity, name -> new TreeMap<>());
    }

    @SuppressWarnings("unchecked")
    private static void bumpIds(Object value) {
        if (value instanceof Map) {
            Object id = ((Map<String, Object>) value).get("id");
            if (id instanceof Long) {
                nextId = Math.max(nextId, (Long) id + 1);
            }
            ((Map<String, Object>) value).values().forEach(Store::bumpIds);
        } else if (value instanceof List) {
            ((List<Object>) value).forEach(Store::bumpIds);
        }
    }

    /** A deep copy in which JSON integers become Long; sorted maps stay sorted. */
    @SuppressWarnings("unchecked")
    public static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof java.math.BigInteger) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            Map<Object, Object> map = value instanceof TreeMap ? new TreeMap<>() : new LinkedHashMap<>();
            ((Map<Object, Object>) value).forEach((key, item) -> map.put(key, normalize(item)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<Object>) value).forEach(item -> list.add(normalize(item)));
            return list;
        }
        return value;
    }
}
