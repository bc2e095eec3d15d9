/*
 * Stand-in for the host application: a third-party software pack used by the project. Class and
 * group strings of a pack are normalized into folder keys: a space becomes "Ss", a dot "Dd".
 */
package com.st.microxplorer.mcu;

import java.util.Map;

public class ThirdPartySw extends Middleware {
    private final String mwName;

    public ThirdPartySw(String name, String mwName, Map<String, String> parameters) {
        super(name, parameters);
        this.mwName = mwName;
    }

    public String getMwName() {
        return mwName;
    }

    public String getModuleName() {
        return getName();
    }

    public static String normalizePdscString(String text) {
        return text.replace(" ", "Ss").replace(".", "Dd");
    }

    public static String unnormalizePdscString(String text) {
        return text.replace("Ss", " ").replace("Dd", ".");
    }
}
