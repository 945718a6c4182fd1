// Stand-in for the host platform: the start; reads one JSON input, runs the operation, prints the outcome as JSON.
package kd.bos.host;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.threads.ThreadPools;

public final class Runner {
    private Runner() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length != 1) {
            System.err.println("usage: Runner <input.json>");
            System.exit(2);
        }
        ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
        @SuppressWarnings("unchecked")
        Map<String, Object> input = mapper.readValue(new File(args[0]), Map.class);
        Map<String, Object> output = run(input);
        System.out.println(mapper.writeValueAsString(output));
        System.exit(Boolean.TRUE.equals(output.get("success")) ? 0 : 1);
    }

    /** Seeds the store and the host services, runs the operation, waits for background work, returns the outcome. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> run(Map<String, Object> input) throws InterruptedException {
        Store.clear();
        HostState.clear();
        ((Map<String, List<Map<String, Object>>>) input.getOrDefault("store", Collections.emptyMap()))
                .forEach((entity, rows) -> rows.forEach(row -> Store.put(entity, row)));
        HostState.ATTACHMENTS.putAll((Map<String, Map<String, Map<String, List<Map<String, Object>>>>>)
                Store.normalize(input.getOrDefault("attachments", Collections.emptyMap())));
        HostState.PROCESSES.addAll((List<String>) input.getOrDefault("processes", Collections.emptyList()));
        ((Map<String, Map<String, Object>>) input.getOrDefault("todos", Collections.emptyMap()))
                .forEach((id, todo) -> HostState.TODOS.put(Long.valueOf(id), todo));
        HostState.CACHE.putAll((Map<String, String>) input.getOrDefault("cache", Collections.emptyMap()));

        Map<String, Object> operation = (Map<String, Object>) input.get("operation");
        String entity = (String) operation.get("entity");
        String key = (String) operation.get("key");
        OperateOption option = OperateOption.create();
        ((Map<String, Object>) operation.getOrDefault("option", Collections.emptyMap()))
                .forEach((name, value) -> option.setVariableValue(name, String.valueOf(value)));
        OperationServiceImpl service = new OperationServiceImpl();
        OperationResult result;
        if (operation.containsKey("ids")) {
            result = service.localInvokeOperation(key, entity, ((List<Object>) Store.normalize(operation.get("ids"))).toArray(), option);
        } else {
            result = service.localInvokeOperation(key, ((List<Map<String, Object>>) operation.get("data")).stream()
                    .map(row -> Store.toObject(entity, (Map<String, Object>) Store.normalize(row), false))
                    .toArray(DynamicObject[]::new), option);
        }
        ThreadPools.awaitAll();

        Map<String, Object> output = new LinkedHashMap<>();
        output.put("success", result.isSuccess());
        output.put("messages", result.getAllErrorInfo());
        output.put("message", result.getMessage());
        output.put("option", option.getVariables());
        output.put("store", Store.dump());
        output.put("attachments", HostState.ATTACHMENTS);
        output.put("processes", HostState.PROCESSES);
        output.put("todos", HostState.TODOS);
        output.put("cache", HostState.CACHE);
        return output;
    }
}
