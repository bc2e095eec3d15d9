/* Stand-in for the host application: the third-party pack manager plug-in. */
package com.st.microxplorer.plugin;

import java.util.ArrayList;

public class ThirdPartyPlugin implements PluginView {
    @Override
    public Object getSpecificTask(int taskId, Object arg) {
        if (taskId == 5) {
            return new ArrayList<String>();
        }
        return null;
    }
}
