/* Stand-in for the host application: a preprocessor define of the generated code. */
package com.st.microxplorer.codegenerator;

public class Variable {
    private final String name;
    private final String value;

    public Variable(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
