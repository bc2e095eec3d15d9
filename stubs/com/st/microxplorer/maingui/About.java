/* Stand-in for the host application: its version, the setting mx.version. */
package com.st.microxplorer.maingui;

public class About {
    public static String getVersion() {
        return System.getProperty("mx.version", "6.0.1");
    }
}
