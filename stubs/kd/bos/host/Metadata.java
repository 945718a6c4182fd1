// Stand-in for the host platform: reads the entity metadata (fields that need a type, operations) from metadata.json.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.ComboProp;

public final class Metadata {
    private static final JsonNode ROOT = read();
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    private Metadata() {
    }

    private static JsonNode read() {
        try (InputStream in = Metadata.class.getResourceAsStream("/metadata.json")) {
            return new ObjectMapper().readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static DynamicObjectType type(String entity) {
        return TYPES.computeIfAbsent(entity, name -> build(name, ROOT.path(name).path("fields")));
    }

    /** The operation's declaration: type, plugins and validators; a missing node when the metadata has none. */
    public static JsonNode operation(String entity, String key) {
        return ROOT.path(entity).path("operations").path(key);
    }

    private static DynamicObjectType build(String name, JsonNode fields) {
        DynamicObjectType type = new DynamicObjectType(name);
        fields.fields().forEachRemaining(field -> type.getProperties().add(property(field.getKey(), field.getValue())));
        return type;
    }

    private static DynamicProperty property(String name, JsonNode spec) {
        if (spec.has("entry")) {
            return new DynamicProperty(name, null, build(name, spec.get("entry")), false);
        }
        if (spec.has("combo")) {
            List<ValueMapItem> items = new ArrayList<>();
            spec.get("combo").fields().forEachRemaining(item ->
                    items.add(new ValueMapItem(item.getKey(), new LocaleString(item.getValue().asText()))));
            return new ComboProp(name, items);
        }
        if (spec.has("default")) {
            DynamicProperty prop = new DynamicProperty(name, null, null, false);
            prop.setDefaultValue(spec.get("default").asText());
            return prop;
        }
        String text = spec.asText();
        if (text.startsWith("ref:")) {
            return new DynamicProperty(name, text.substring(4), null, false);
        }
        return "attachment".equals(text) ? new AttachmentProp(name) : new DynamicProperty(name, null, null, "locale".equals(text));
    }
}
