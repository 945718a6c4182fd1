/*
 * Base for operation tests. Before each test it empties the in-memory store and the host state. It
 * parses rows written as relaxed JSON into maps, either stores them (seed) or turns them into
 * unsaved objects (invoke). It then runs operations through the operation service, by object or by
 * stored id, and waits for background work before returning. load and all read the store back, so
 * assertions check what the operations actually wrote.
 */
package kd.hr.hspm.opplugin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.HostState;
import kd.bos.host.Store;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.threads.ThreadPools;

/** Seeds the in-memory host and runs operations through the operation service and the metadata, as the runner does. */
public abstract class OperationTestSupport {
    /**
     * Accepts single quotes and unquoted field names, so a row can be written as {id:1,name:'x'}.
     */
    private static final JsonMapper JSON = JsonMapper.builder()
            .enable(JsonReadFeature.ALLOW_SINGLE_QUOTES, JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES).build();
    /**
     * One option object per test instance, passed to every operation that test runs.
     */
    protected final OperateOption option = OperateOption.create();

    @BeforeEach
    void resetHost() {
        // Clearing both before each test keeps rows, attachments and other host state from leaking
        // between tests.
        Store.clear();
        HostState.clear();
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> json(String text) {
        try {
            // Each parsed map goes through Store.normalize before use. A parse error surfaces as
            // UncheckedIOException, so callers need no throws clause.
            return (Map<String, Object>) Store.normalize(JSON.readValue(text, Map.class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected static void seed(String entity, String... rows) {
        Arrays.stream(rows).forEach(row -> Store.put(entity, json(row)));
    }

    /** Runs the operation on new rows given as JSON and waits for its background work. */
    protected OperationResult invoke(String entity, String key, String... rows) throws InterruptedException {
        // Each JSON row becomes an object built from the text itself rather than loaded from the
        // store, which is how a form hands over its data.
        DynamicObject[] data = Arrays.stream(rows).map(row -> Store.toObject(entity, json(row), false)).toArray(DynamicObject[]::new);
        OperationResult result = new OperationServiceImpl().localInvokeOperation(key, data, option);
        // Waits for work the operation handed to thread pools, so the assertions see its effects.
        ThreadPools.awaitAll();
        return result;
    }

    /** Runs the operation on stored rows and waits for its background work. */
    protected OperationResult invokeStored(String entity, String key, Object... ids) throws InterruptedException {
        // Runs by entity name and ids, so the service loads the stored rows itself.
        OperationResult result = new OperationServiceImpl().localInvokeOperation(key, entity, ids, option);
        ThreadPools.awaitAll();
        return result;
    }

    /**
     * Gives null for an id that isn't stored, which the delete assertions rely on.
     */
    protected static DynamicObject load(String entity, long id) {
        return Store.load(entity, id);
    }

    protected static List<DynamicObject> all(String entity) {
        return Store.query(entity);
    }
}
