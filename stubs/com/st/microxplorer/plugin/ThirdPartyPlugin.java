/* Stand-in for the host application: the third-party pack manager plug-in. */
package com.st.microxplorer.plugin;

import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartyPlugin implements PluginView {
    @Override
    public Object getSpecificTask(int taskId, Object arg) {
        if (taskId == 5) {
            // The packs of the MCU whose folder is missing from the repository.
            List<String> missing = new ArrayList<>();
            for (Middleware middleware : MxSystem.getMxMcu().getMiddlewares()) {
                if ((middleware instanceof ThirdPartySw) && !ThirdPartySw.getPackFolder(middleware.getName()).isDirectory()) {
                    missing.add(middleware.getName());
                }
            }
            return missing;
        }
        return null;
    }
}
