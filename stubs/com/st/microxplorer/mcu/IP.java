/* Stand-in for the host application: an IP of the MCU, with its parameters from the project file. */
package com.st.microxplorer.mcu;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class IP {
    private final String name;
    private final Map<String, String> parameters;
    public ConditionParser parser;

    public IP(String name, Map<String, String> parameters) {
        this.name = name;
        this.parameters = parameters;
        this.parser = new ConditionParser(parameters);
    }

    public String getName() {
        return name;
    }

    /** An IP listed in the project file is used. */
    public boolean isUsed() {
        return true;
    }

    public String getParameterValue(String parameter, String context) {
        return parameters.get(parameter);
    }

    /** Values of the parameters whose name ends with "Mode". */
    public Set<String> getModesSet() {
        Set<String> modes = new TreeSet<>();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (entry.getKey().endsWith("Mode")) {
                modes.add(entry.getValue());
            }
        }
        return modes;
    }
}
