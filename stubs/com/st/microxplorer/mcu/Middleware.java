/* Stand-in for the host application: a middleware of the MCU. */
package com.st.microxplorer.mcu;

import com.st.microxplorer.codegenerator.MwFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Middleware extends IP {
    public Middleware(String name, Map<String, String> parameters) {
        super(name, parameters);
    }

    public String getInstanceName() {
        return getName();
    }

    public String getRootFolder() {
        return "Middlewares/Third_Party/" + getName();
    }

    public List<MwFile> getBspComponentFiles() {
        return new ArrayList<>();
    }

    public List<String> getCodeInputForBspCommonDriver() {
        return null;
    }
}
