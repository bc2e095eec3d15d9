/*
 * Stand-in for the host application: the file manager plug-in. It saves the project file: the
 * host's keys of the current file, then the project manager's settings.
 */
package com.st.microxplorer.plugin;

import com.st.components.util.ParameterSetting;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.projectmanager.engine.MainProjectManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileManagerPlugin implements PluginView {
    private final MainProjectManager projectManager;

    public FileManagerPlugin(MainProjectManager projectManager) {
        this.projectManager = projectManager;
    }

    private void save(String fileName) {
        try {
            String current = MxSystem.getProjectFile();
            ParameterSetting project = new ParameterSetting((current == null) ? fileName : current);
            new File(fileName).getAbsoluteFile().getParentFile().mkdirs();
            project.save(fileName);
            projectManager.saveConfig(fileName);
            MxSystem.setProjectFile(fileName);
        } catch (IOException e) {
            System.out.println("Can't save " + fileName + ": " + e.getMessage());
        }
    }

    @Override
    public Object getSpecificTask(int taskId, Object arg) {
        if ((taskId == 5) && (arg instanceof List)) {
            save(((List<?>) arg).get(1).toString());
        } else if ((taskId == 4) && (MxSystem.getProjectFile() != null)) {
            save(MxSystem.getProjectFile());
        }
        return null;
    }
}
