/* Stand-in for the host application: a core context of the MCU. */
package com.st.microxplorer.mcu;

public class Context {
    private final String name;

    public Context(String name) {
        this.name = name;
    }

    public boolean isSecure() {
        return false;
    }

    public String getGenType() {
        return "CUBE";
    }

    public String getName() {
        return name;
    }
}
