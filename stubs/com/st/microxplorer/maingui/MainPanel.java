/* Stand-in for the host application: the main panel and its plug-ins. */
package com.st.microxplorer.maingui;

import com.st.microxplorer.plugin.PluginView;

import java.util.HashMap;
import java.util.Map;

public class MainPanel {
    private static boolean ideMode = false;
    private final Map<String, PluginView> plugins = new HashMap<>();
    private boolean modified = false;

    public static boolean isIdeMode() {
        return ideMode;
    }

    public static void setIdeMode(boolean mode) {
        ideMode = mode;
    }

    public boolean isIdeAgnosticMode() {
        return false;
    }

    public void setModified() {
        modified = true;
    }

    public boolean isModified() {
        return modified;
    }

    public void goBackDashboard() {
        System.out.println("Back to the dashboard");
    }

    public void addPlugin(String name, PluginView plugin) {
        plugins.put(name, plugin);
    }

    public PluginView getPlugin(String name) {
        return plugins.get(name);
    }

    public PluginView getFileManagerPlugin() {
        return plugins.get("FileManager");
    }
}
