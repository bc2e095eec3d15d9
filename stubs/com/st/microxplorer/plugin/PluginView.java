/* Stand-in for the host application: the interface of a host plug-in. */
package com.st.microxplorer.plugin;

public interface PluginView {
    Object getSpecificTask(int taskId, Object arg);
}
