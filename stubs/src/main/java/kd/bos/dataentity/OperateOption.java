// Stand-in for the host platform: see the class comment below.
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform: the variables of an operation, as strings.
 */
public class OperateOption {

    private final Map<String, String> variables = new LinkedHashMap<>();

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.containsKey(name) ? variables.get(name) : defaultValue;
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
