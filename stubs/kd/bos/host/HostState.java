// Stand-in for the host platform: the state of its services (attachments, running processes, todos, cache).
package kd.bos.host;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class HostState {
    /** Attachments by form id, then primary key, then attachment field. */
    public static final Map<String, Map<String, Map<String, List<Map<String, Object>>>>> ATTACHMENTS =
            Collections.synchronizedMap(new TreeMap<>());
    /** Business keys of the running workflow processes. */
    public static final Set<String> PROCESSES = Collections.synchronizedSet(new TreeSet<>());
    public static final Map<Long, Map<String, Object>> TODOS = Collections.synchronizedMap(new TreeMap<>());
    public static final Map<String, String> CACHE = Collections.synchronizedMap(new TreeMap<>());

    private HostState() {
    }

    public static void clear() {
        ATTACHMENTS.clear();
        PROCESSES.clear();
        TODOS.clear();
        CACHE.clear();
    }
}
