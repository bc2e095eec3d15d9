/*
 * Stand-in for the host application: condition parser. A condition holds when a parameter of
 * that name is "true" or "1", or when a parameter has the condition as value (SYS.Debug=SWD).
 */
package com.st.microxplorer.mcu;

import java.util.Map;

public class ConditionParser {
    private final Map<String, String> parameters;

    public ConditionParser(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public boolean checkCondition(String condition) {
        String value = parameters.get(condition);
        return "true".equals(value) || "1".equals(value) || parameters.containsValue(condition);
    }
}
