/*
 * Runs one generation under a busy flag. createProject visits every used IP of the current MCU and
 * asks setGenerationProgress whether to go on; that method turns an interrupt of the running
 * thread into a cancel flag. When a project is wanted, createProject then hands the three
 * external-tool lists to the ToolchainGenerator. The status turns true only when both steps
 * finish. The add methods only append to those lists and nothing in this class removes entries, so
 * every later generation receives what earlier calls added.
 */
package com.st.microxplorer.plugins.projectmanager.engine;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.model.Group;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;
import com.st.microxplorer.plugins.projectmanager.model.ToolchainGenerator;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs a generation: the code of each used IP, then the toolchain project. The lists that external
 * tools give go into the next generations.
 */
public class ProjectBuilder {
    static final Logger log = Logger.getLogger(ProjectBuilder.class.getName());

    private final ToolchainGenerator m_clToolchainGenerator;
    private boolean m_bStatus = false;
    private boolean m_bGeneratingCode = false;
    private boolean m_bCancelled = false;
    private final List<Group> m_clExternalToolGroupList = new ArrayList<>();
    private final List<String> m_sExternalToolHeaderFolderNameList = new ArrayList<>();
    private final List<String> m_sExternalToolSourceFileNameList = new ArrayList<>();

    public ProjectBuilder(ProjectSettings clProjectSettings) throws Exception {
        m_clToolchainGenerator = new ToolchainGenerator(clProjectSettings);
    }

    /**
     * Generates the code of each used IP then, when bGenProject, the toolchain project; false
     * means source code only. A cancel stops the generation with a failed status.
     */
    public void createProject(PluginView clUpdater, boolean bGenProject) throws Exception {
        // The three flags are reset on each call, so a cancel or a success from an earlier run
        // never carries over.
        m_bGeneratingCode = true;
        m_bCancelled = false;
        m_bStatus = false;
        try {
            for (IP clIp : MxSystem.getMxMcu().getIPs()) {
                // Unused IPs are skipped without a progress check, so an interrupt is seen only at
                // the next used IP.
                if (clIp.isUsed() && !setGenerationProgress(clIp.getName())) {
                    // An early return leaves the status false; the finally block still clears the
                    // busy flag.
                    return;
                }
            }
            if (bGenProject) {
                m_clToolchainGenerator.generate(m_clExternalToolGroupList, m_sExternalToolHeaderFolderNameList, m_sExternalToolSourceFileNameList);
            }
            m_bStatus = true;
        } finally {
            // Runs on return, cancel and exception alike, so isGeneratingCode is true only while
            // createProject is running.
            m_bGeneratingCode = false;
        }
    }

    /**
     * Family without HAL support: the code only, no toolchain project.
     */
    public void createOldProject() throws Exception {
        // No updater is needed and no toolchain project is made, so the external-tool lists go
        // unused here.
        createProject(null, false);
    }

    /**
     * @return code generation cancel status (false if cancelled). The host cancels a generation by
     * interrupting the thread that runs it.
     */
    public Boolean setGenerationProgress(String sIpName) {
        // isInterrupted does not clear the interrupt, so every later check in the same run also
        // reports a cancel.
        if (Thread.currentThread().isInterrupted()) {
            // Only createProject clears this flag, so once it is set it holds until the next
            // generation starts.
            m_bCancelled = true;
        }
        log.info("Code generation of " + sIpName + (m_bCancelled ? " cancelled" : ""));
        return !m_bCancelled;
    }

    public boolean getStatus() {
        return m_bStatus;
    }

    public boolean isGeneratingCode() {
        return m_bGeneratingCode;
    }

    public ToolchainGenerator getToolchainGenerator() {
        return m_clToolchainGenerator;
    }

    @SuppressWarnings("unchecked")
    public void addM_sExternalToolGroupList(List clGroupList) {
        // addAll appends and keeps duplicates, so the same group passed twice appears twice.
        m_clExternalToolGroupList.addAll(clGroupList);
    }

    @SuppressWarnings("unchecked")
    public void addtM_sExternalToolHeaderFolderNameList(List sHeaderFolderList) {
        m_sExternalToolHeaderFolderNameList.addAll(sHeaderFolderList);
    }

    @SuppressWarnings("unchecked")
    public void addM_sExternalToolSourceFileNameList(List sSourceFileList) {
        m_sExternalToolSourceFileNameList.addAll(sSourceFileList);
    }
}
