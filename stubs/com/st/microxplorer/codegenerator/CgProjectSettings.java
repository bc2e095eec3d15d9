/* Stand-in for the host application: the code generator's project settings. */
package com.st.microxplorer.codegenerator;

import com.st.microxplorer.mxsystem.MxSystem;

import java.io.File;

public class CgProjectSettings {
    /** Folder of the current project file. */
    public String getWorkSpace() {
        String file = MxSystem.getProjectFile();
        return (file == null) ? "" : new File(file).getAbsoluteFile().getParent();
    }
}
