/*
 * Holds the data of one toolchain configuration. The constructor fixes the context and its core
 * name. setDefines builds two define lists from the settings, the device database and the RCC
 * service. The memory and linker queries read the device database by the current MCU name on every
 * call, and the boot mode is read from CodeGenerator each time; none of these are cached. The MX,
 * HAL and include lists are kept as live lists that callers fill through the getters. The external
 * lists are stored by reference and stay null until they are set.
 */
package com.st.microxplorer.plugins.projectmanager.engine;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.Variable;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.projectmanager.model.Group;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;

import convertor.Convertor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stm32Families.Families;

/**
 * One configuration of the toolchain project: a context of the MCU (one for a single-core part)
 * with its files, defines, memories, linker file and boot mode.
 */
public class ProjectConfig {
    private final String m_sContext;
    private final String m_sConfigName;
    /** "1" secure, "0" non-secure, "-1" without TrustZone. */
    private final String m_sSecure = "-1";
    /**
     * Null until setExternalHeaderFolderNameList; the caller's list is kept as is, not copied.
     */
    private List<String> m_sExternalHeaderFolderNameList;
    private List<String> m_sExternalSourceFileNameList;
    /**
     * Replaced whole by each setDefines call, so a list fetched earlier keeps the old defines.
     */
    private List<Variable> m_clDefineNameList = new ArrayList<>();
    private List<String> m_sCdefinesList = new ArrayList<>();
    private final List<String> m_sMxSourceFilesNameList = new ArrayList<>();
    private final List<String> m_sHalSourceFilesNameList = new ArrayList<>();
    private final List<String> m_sHalIncludePathList = new ArrayList<>();
    private final List<String> m_sMxIncludePathNameList = new ArrayList<>();
    /**
     * The setter stores a copy, so later changes to the caller's list do not reach this one.
     */
    private List<String> m_sCmsisSourceFileNameList = new ArrayList<>();
    private List<Group> m_clApplicationGroupList;

    /**
     * @param sContext the context, e.g. "CortexM4"
     * @param sConfigName the core of the context, e.g. "ARM Cortex-M4"
     */
    public ProjectConfig(String sContext, String sConfigName) {
        m_sContext = sContext;
        m_sConfigName = sConfigName;
    }

    public String getContext() {
        return m_sContext;
    }

    public String getConfigName() {
        return m_sConfigName;
    }

    public String getSecure() {
        return m_sSecure;
    }

    public String getProjectCTX() {
        return m_sSecure;
    }

    public String GetBootMode() {
        return CodeGenerator.getBootMode();
    }

    public List<String> getExternalHeaderFolderNameList() {
        return m_sExternalHeaderFolderNameList;
    }

    public void setExternalHeaderFolderNameList(List<String> sList) {
        m_sExternalHeaderFolderNameList = sList;
    }

    public List<String> getExternalSourceFileNameList() {
        return m_sExternalSourceFileNameList;
    }

    public void setExternalSourceFileNameList(List<String> sList) {
        m_sExternalSourceFileNameList = sList;
    }

    /** External tools add no define. */
    public List<String> getExternalDefineNameList() {
        // Callers get null here, not an empty list.
        return null;
    }

    /** The memories of the MCU ("FLASH:0x08000000:1024K"), from the device database. */
    public List<String> GetMemoryList(ProjectSettings clProjectSettings, Convertor clConvertor) throws IOException {
        // The comma-separated property becomes one entry per memory; an entry looks like
        // "FLASH:0x08000000:1024K". The ArrayList copy makes the result growable, which the
        // fixed-size list from Arrays.asList is not.
        return new ArrayList<>(Arrays.asList(Families.getProperty(MxSystem.getMxMcu().getName(), "memories", clConvertor.getDeviceDataBase()).split(",")));
    }

    public List<String> GetLinkerFile(ProjectSettings clProjectSettings, Convertor clConvertor) throws IOException {
        // The whole linker property goes into a single-element list and is not split.
        return new ArrayList<>(Arrays.asList(Families.getProperty(MxSystem.getMxMcu().getName(), "linker", clConvertor.getDeviceDataBase())));
    }

    public List<Variable> getcDefineNameList() {
        return m_clDefineNameList;
    }

    /**
     * Computes the defines of the configuration: the given ones, USE_FULL_ASSERT=1U when full
     * assert is on with HAL, and HSE_VALUE when HAL is used (read back with getM_sCdefinesList);
     * the MCU defines of the device database except USE_HAL_DRIVER (read back with
     * getcDefineNameList).
     */
    public void setDefines(List<String> sDefinesList, ProjectSettings clProjectSettings) throws IOException {
        // The given list is copied so later additions do not change the caller's list; null counts
        // as no defines.
        m_sCdefinesList = (sDefinesList == null) ? new ArrayList<>() : new ArrayList<>(sDefinesList);
        // Reset so that repeated calls do not pile up MCU defines.
        m_clDefineNameList = new ArrayList<>();
        if (clProjectSettings.isHalFullAssert() && CodeGenerator.isHALUsed()) {
            m_sCdefinesList.add("USE_FULL_ASSERT=1U");
        }
        try {
            // Any failure while reading the database, including one inside Families, is reported
            // as the IOException below.
            List<String> sMcuDefines = Families.getDefaultDefines(MxSystem.getMxMcu().getName(), new Convertor().getDeviceDataBase());
            // A null result is treated as no defines.
            for (String sDefine : (sMcuDefines == null) ? new ArrayList<String>() : sMcuDefines) {
                // USE_HAL_DRIVER is left out; every other MCU define becomes a Variable with an
                // empty value.
                if (!sDefine.equals("USE_HAL_DRIVER")) {
                    m_clDefineNameList.add(new Variable(sDefine, ""));
                }
            }
        } catch (Exception e) {
            throw new IOException("Device database not found", e);
        }
        RCCService clRcc = MxSystem.getMxMcu().getRCCService();
        // The define is added only when HAL is used, the MCU has an RCC service and it holds an
        // HSE_VALUE, so a value V yields "HSE_VALUE=V" after any USE_FULL_ASSERT entry.
        if (CodeGenerator.isHALUsed() && (clRcc != null) && (clRcc.getParameterValue("HSE_VALUE", null) != null)) {
            m_sCdefinesList.add("HSE_VALUE=" + clRcc.getParameterValue("HSE_VALUE", null));
        }
    }

    public List<String> getM_sCdefinesList() {
        return m_sCdefinesList;
    }

    public List<String> getM_sAdefinesList() {
        return null;
    }

    public List<String> getM_sLdefinesList() {
        return null;
    }

    /**
     * Returns the same live list as getM_sMxSourceFilesNameList.
     */
    public List<String> getMxSourceFileNameList() {
        return m_sMxSourceFilesNameList;
    }

    public List<String> getM_sMxSourceFilesNameList() {
        return m_sMxSourceFilesNameList;
    }

    public List<String> getM_sHalSourceFilesNameList() {
        return m_sHalSourceFilesNameList;
    }

    public List<String> getM_sHalIncludePathList() {
        return m_sHalIncludePathList;
    }

    public List<String> getM_sMxIncludePathNameList() {
        return m_sMxIncludePathNameList;
    }

    public List<String> getM_sCmsisSourceFileNameList() {
        return m_sCmsisSourceFileNameList;
    }

    public void setM_sCmsisSourceFileNameList(List<String> sList) {
        // The list is copied, so a null argument throws NullPointerException.
        m_sCmsisSourceFileNameList = new ArrayList<>(sList);
    }

    public void setApplicationGroupList(List<Group> clGroupList) {
        m_clApplicationGroupList = clGroupList;
    }
}
