// Stand-in for the host platform: the variables passed to an operation.
package kd.bos.dataentity;

import java.util.Map;
import java.util.TreeMap;

public class OperateOption {
    private final Map<String, String> variables = new TreeMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    public OperateOption copy() {
        OperateOption copy = new OperateOption();
        copy.variables.putAll(variables);
        return copy;
    }
}
