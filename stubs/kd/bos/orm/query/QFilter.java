// Stand-in for the host platform: a query condition, evaluated in memory on stored rows.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public boolean test(Map<String, Object> row) {
        Object actual = row.get(property);
        if (actual == null && !row.containsKey(property) && property.endsWith("_id")) {
            actual = row.get(property.substring(0, property.length() - 3));
        }
        boolean matched;
        switch (cp) {
            case "=":
                matched = Objects.equals(normalize(actual), normalize(value));
                break;
            case "!=":
                matched = !Objects.equals(normalize(actual), normalize(value));
                break;
            case "in":
                matched = values().contains(normalize(actual));
                break;
            case "not in":
                matched = !values().contains(normalize(actual));
                break;
            // Only these four compare types are handled in this stub, and any other type, such as
            // ">" or "like", throws, unlike the platform's QFilter, which accepts them and turns
            // the filter into a database condition rather than testing stored rows in memory.
            default:
                throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
        return matched && ands.stream().allMatch(filter -> filter.test(row));
    }

    private List<Object> values() {
        Collection<?> items = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
        return items.stream().map(QFilter::normalize).collect(Collectors.toList());
    }

    private static Object normalize(Object value) {
        return value instanceof Number ? (Object) ((Number) value).longValue() : value;
    }
}
