/*
 * Holds one project's settings in memory, reads them from and writes them to the "ProjectManager"
 * section of a project file, and derives firmware and repository folders from them. load resets
 * the fields and refills each from the file, falling back to the reset value or to a value derived
 * from the file path; save writes the same keys back. Two one-shot flags set before load change
 * its behaviour. setLoadImportProject makes it migrate the firmware to the newest installed
 * version of its series, and setAskForMigrate makes it keep the given answer. load clears both
 * whatever the outcome, and importProject uses them to reload the last loaded file while keeping
 * the current name and locations.
 */
package com.st.microxplorer.plugins.projectmanager.model;

import com.st.components.util.ParameterSetting;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.util.ICodeGenerationStatus;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * The project settings: the single object that the builders and the settings windows share. They
 * are kept in the project file under the "ProjectManager" section.
 */
public class ProjectSettings {
    static final Logger log = Logger.getLogger(ProjectSettings.class.getName());
    private static final String SectionCte = "ProjectManager";
    /**
     * Default optimization level, used by reset, as load's fallback and by
     * getDefaultCompilerOptimization.
     */
    private static final int DefaultCompilerOptimizationCte = 6;

    private String m_sProjectName;
    private String m_sProjectPath;
    private String m_sTargetToolchain;
    private String m_sToolchainVersion;
    private String m_sToolChainLocation;
    private String m_sFirmwarePackage;
    private boolean m_bDefaultFWLocation;
    private String m_sCustomerFirmwarePackage;
    private int m_iLibraryCopyType;
    private boolean m_bCoupleFilesByIp;
    private boolean m_bGeneratingUnderRoot;
    private String m_sHeapSize;
    private String m_sStackSize;
    private boolean m_bHalFullAssert;
    private int m_iCompilerOptimization;
    private boolean m_bAskForMigrate;
    /**
     * Set only by setAskForMigrate and cleared at the end of load, so it covers exactly the next
     * load.
     */
    private boolean m_bAskForMigrateAnswered;
    private String m_sDeviceId;
    private String m_sIcfLoc;
    private String m_sCoreFolder = "";
    private boolean m_bProjectLoaded;
    /**
     * Path of the last successful load, "" after reset; importProject reloads it.
     */
    private String m_sLoadedFile = "";
    private boolean m_bUsedCommandLine;
    private boolean m_bSaveAsAction;
    /**
     * One-shot flag read by load and cleared at its end.
     */
    private boolean m_bLoadImportProject;
    /**
     * Source of the repository folders; reset keeps it, and only a non-null updater replaces it.
     */
    private PluginView m_clUpdater;
    private ICodeGenerationStatus m_clCubeIdeCallback;

    public ProjectSettings() {
        reset();
    }

    /**
     * Reset all data detailed when new project.
     */
    public void reset() {
        // reset leaves m_sCoreFolder, the updater, the callback, the command-line and save-as
        // flags and the one-shot load flags alone, so load can still read the latter after calling
        // it.
        m_sProjectName = "";
        m_sProjectPath = "";
        m_sTargetToolchain = "";
        m_sToolchainVersion = "";
        m_sToolChainLocation = "";
        m_sFirmwarePackage = "";
        m_bDefaultFWLocation = true;
        m_sCustomerFirmwarePackage = "";
        m_iLibraryCopyType = 1;
        m_bCoupleFilesByIp = false;
        m_bGeneratingUnderRoot = false;
        m_sHeapSize = "0x200";
        m_sStackSize = "0x400";
        m_bHalFullAssert = false;
        m_iCompilerOptimization = DefaultCompilerOptimizationCte;
        m_bAskForMigrate = true;
        m_sDeviceId = "";
        m_sIcfLoc = "0";
        m_bProjectLoaded = false;
        m_sLoadedFile = "";
    }

    /**
     * Load from file the Module settings. An empty path keeps the current values. In import mode
     * the firmware package becomes the newest installed one of its series; an AskForMigrate set
     * just before (the answer to the migration question) replaces the file's. Both last one load.
     */
    public void load(String sPath) {
        // An empty path skips reading but still clears the one-shot flags below.
        if (!sPath.isEmpty()) {
            try {
                ParameterSetting clFile = new ParameterSetting(sPath);
                File clProjectFile = new File(sPath).getAbsoluteFile();
                // Saved before reset, which sets m_bAskForMigrate back to true, so an answer given
                // through setAskForMigrate survives.
                boolean bAskForMigrate = m_bAskForMigrate;
                reset();
                m_sProjectPath = clProjectFile.getParent();
                // Without a ProjectName key, the name is the file name minus a final ".ioc":
                // "/work/Demo.ioc" gives "Demo".
                m_sProjectName = get(clFile, "ProjectName", clProjectFile.getName().replaceFirst("\\.ioc$", ""));
                // The fallback is the "" set by reset, so a file without TargetToolchain leaves
                // the project incomplete for isProjectComplete.
                setTargetToolchain(get(clFile, "TargetToolchain", m_sTargetToolchain));
                // The version is not stored in the file; it is derived from the toolchain name on
                // each load.
                setToolchainVersionFromToolchainName(m_sTargetToolchain);
                m_sToolChainLocation = get(clFile, "ToolChainLocation", m_sProjectPath);
                m_sFirmwarePackage = get(clFile, "FirmwarePackage", m_sFirmwarePackage);
                // Boolean.parseBoolean yields true only for "true" in any case, so any other value
                // reads as false.
                m_bDefaultFWLocation = Boolean.parseBoolean(get(clFile, "DefaultFWLocation", "true"));
                m_sCustomerFirmwarePackage = get(clFile, "CustomerFirmwarePackage", m_sCustomerFirmwarePackage);
                // A non-integer value throws NumberFormatException, caught below. The fields read
                // up to then keep their new values, while m_bProjectLoaded stays false and
                // m_sLoadedFile stays "".
                m_iLibraryCopyType = Integer.parseInt(get(clFile, "LibraryCopy", "1"));
                m_bCoupleFilesByIp = Boolean.parseBoolean(get(clFile, "CoupleFile", "false"));
                m_bGeneratingUnderRoot = Boolean.parseBoolean(get(clFile, "UnderRoot", "false"));
                m_sHeapSize = get(clFile, "HeapSize", m_sHeapSize);
                m_sStackSize = get(clFile, "StackSize", m_sStackSize);
                m_bHalFullAssert = Boolean.parseBoolean(get(clFile, "FullAssert", "false"));
                m_iCompilerOptimization = Integer.parseInt(get(clFile, "CompilerOptimize", String.valueOf(DefaultCompilerOptimizationCte)));
                m_bAskForMigrate = m_bAskForMigrateAnswered ? bAskForMigrate : Boolean.parseBoolean(get(clFile, "AskForMigrate", "true"));
                // Without DeviceId, the MCU name from the file's "Mcu" section is used.
                m_sDeviceId = get(clFile, "DeviceId", clFile.getProperty("Mcu", "Name"));
                if (m_bLoadImportProject) {
                    // Runs after the file's FirmwarePackage is read, so the migration starts from
                    // the saved package.
                    m_sFirmwarePackage = getNewestFirmwarePackage(m_sFirmwarePackage);
                }
                m_bProjectLoaded = true;
                m_sLoadedFile = sPath;
            } catch (IOException | NumberFormatException e) {
                log.error("Project Manager: can't load " + sPath + ": " + e.getMessage());
            }
        }
        // Cleared on every path, empty path and failure included, so a later plain load is not
        // affected.
        m_bLoadImportProject = false;
        m_bAskForMigrateAnswered = false;
    }

    private String get(ParameterSetting clFile, String sKey, String sDefault) {
        return clFile.getProperty(SectionCte, sKey, sDefault);
    }

    /**
     * Save to file the Module settings, keeping the other keys of the file.
     */
    public void save(String sPath) {
        try {
            // The toolchain version, ICF location and core folder are not written; load rebuilds
            // the version from the toolchain name.
            ParameterSetting clFile = new ParameterSetting(sPath);
            clFile.setProperty(SectionCte, "ProjectName", m_sProjectName);
            clFile.setProperty(SectionCte, "TargetToolchain", m_sTargetToolchain);
            clFile.setProperty(SectionCte, "ToolChainLocation", m_sToolChainLocation);
            clFile.setProperty(SectionCte, "FirmwarePackage", m_sFirmwarePackage);
            clFile.setProperty(SectionCte, "DefaultFWLocation", String.valueOf(m_bDefaultFWLocation));
            clFile.setProperty(SectionCte, "CustomerFirmwarePackage", m_sCustomerFirmwarePackage);
            clFile.setProperty(SectionCte, "LibraryCopy", String.valueOf(m_iLibraryCopyType));
            clFile.setProperty(SectionCte, "CoupleFile", String.valueOf(m_bCoupleFilesByIp));
            clFile.setProperty(SectionCte, "UnderRoot", String.valueOf(m_bGeneratingUnderRoot));
            clFile.setProperty(SectionCte, "HeapSize", m_sHeapSize);
            clFile.setProperty(SectionCte, "StackSize", m_sStackSize);
            clFile.setProperty(SectionCte, "FullAssert", String.valueOf(m_bHalFullAssert));
            clFile.setProperty(SectionCte, "CompilerOptimize", String.valueOf(m_iCompilerOptimization));
            clFile.setProperty(SectionCte, "AskForMigrate", String.valueOf(m_bAskForMigrate));
            clFile.setProperty(SectionCte, "DeviceId", m_sDeviceId);
            clFile.save(sPath);
        } catch (IOException e) {
            // A failure is only logged; the caller is not told.
            log.error("Project Manager: can't save " + sPath + ": " + e.getMessage());
        }
    }

    /**
     * Import the settings of the loaded project file into the current project, which keeps its
     * name and location; the firmware package migrates to the newest installed one.
     */
    public void importProject() {
        // load overwrites name, path and toolchain location from the file, so they are kept here
        // and put back afterwards. With no file loaded yet, m_sLoadedFile is "" and load changes
        // nothing.
        String sName = m_sProjectName;
        String sPath = m_sProjectPath;
        String sToolChainLocation = m_sToolChainLocation;
        m_bLoadImportProject = true;
        load(m_sLoadedFile);
        m_sProjectName = sName;
        m_sProjectPath = sPath;
        m_sToolChainLocation = sToolChainLocation;
    }

    /**
     * The newest version of the firmware's series ("STM32Cube FW_F4 V1.27.1") installed in the
     * repository, or the firmware itself.
     */
    private String getNewestFirmwarePackage(String sFirmware) {
        // For "Pack FW V1.2", iIndex is 7 and sSeries is "Pack FW V". A repository folder
        // "Pack_FW_V1.10" matches "Pack_FW_V", its version part "1.10" is appended to the series
        // to give "Pack FW V1.10", and since [1,10] is greater than [1,2] it becomes the newest.
        String sNewest = sFirmware;
        int iIndex = sFirmware.lastIndexOf(" V");
        String[] sFolders = new File(getRepositoryRoot()).list();
        // A name without " V" (index -1) or starting with it (index 0), or a repository that
        // cannot be listed, returns the firmware unchanged.
        if ((iIndex > 0) && (sFolders != null)) {
            String sSeries = sFirmware.substring(0, iIndex + 2);
            for (String sFolder : sFolders) {
                if (sFolder.startsWith(sSeries.replace(" ", "_"))) {
                    String sCandidate = sSeries + sFolder.substring(sSeries.length());
                    if (compareVersions(sCandidate, sNewest) > 0) {
                        sNewest = sCandidate;
                    }
                }
            }
        }
        return sNewest;
    }

    private static int compareVersions(String sFirst, String sSecond) {
        // Arrays.compare goes element by element and treats a shorter prefix as smaller: [1,2] <
        // [1,2,1] < [1,10].
        return Arrays.compare(getVersion(sFirst), getVersion(sSecond));
    }

    private static int[] getVersion(String sFirmware) {
        // Parses the part after the last " V" as dot-separated integers. A non-numeric part throws
        // NumberFormatException, which load catches.
        return Arrays.stream(sFirmware.substring(sFirmware.lastIndexOf(" V") + 2).split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    /** The firmware repository folder of the updater, "" without updater. */
    private String getRepositoryRoot() {
        // Returns whatever the updater gives for this request; callers append folder names to it
        // without adding a separator.
        return (m_clUpdater == null) ? "" : (String) m_clUpdater.getSpecificTask(3, null);
    }

    public void setLoadImportProject(boolean bLoadImportProject, PluginView clUpdater) {
        m_bLoadImportProject = bLoadImportProject;
        // A null updater keeps the one set before.
        if (clUpdater != null) {
            m_clUpdater = clUpdater;
        }
    }

    /**
     * Verify that the FW configuration process has been executed successfully.
     */
    public boolean isProjectComplete() {
        // For example, a project with a name and path but no TargetToolchain is not complete.
        return !m_sProjectName.isEmpty() && !m_sProjectPath.isEmpty() && !m_sTargetToolchain.isEmpty();
    }

    public boolean isProjectLoaded() {
        return m_bProjectLoaded;
    }

    public String getProjectName() {
        return m_sProjectName;
    }

    public void setProjectName(String sProjectName) {
        m_sProjectName = sProjectName;
    }

    public String getProjectPath() {
        return m_sProjectPath;
    }

    public void setProjectPath(String sProjectPath) {
        m_sProjectPath = sProjectPath;
    }

    public String getProjectFileName() {
        return m_sProjectName + ".ioc";
    }

    public String getProjectFullFileName() {
        // With path "/work" and name "Demo", this gives "/work/Demo.ioc" where the separator is
        // "/".
        return m_sProjectPath + File.separator + getProjectFileName();
    }

    public String getDeviceId() {
        return m_sDeviceId;
    }

    public void setDeviceId(String sDeviceId) {
        m_sDeviceId = sDeviceId;
    }

    public String getTargetToolchain() {
        return m_sTargetToolchain;
    }

    public void setTargetToolchain(String sTargetToolchain) {
        m_sTargetToolchain = sTargetToolchain;
    }

    public String getToolchainVersion() {
        return m_sToolchainVersion;
    }

    /** The version is what follows the first space of the name: "EWARM V8" gives "V8". */
    public void setToolchainVersionFromToolchainName(String sToolchainName) {
        int iIndex = sToolchainName.indexOf(' ');
        // Everything after the first space is kept, further spaces included: "A B C" gives "B C",
        // and no space gives "".
        m_sToolchainVersion = (iIndex < 0) ? "" : sToolchainName.substring(iIndex + 1);
    }

    public String getToolChainLocation() {
        return m_sToolChainLocation;
    }

    public void setToolChainLocation(String sToolChainLocation) {
        m_sToolChainLocation = sToolChainLocation;
    }

    public String getM_sProjectIDEPath() {
        // The project folder joined with the project name, e.g. "/work/Demo".
        return m_sProjectPath + File.separator + m_sProjectName;
    }

    public boolean isGeneratingUnderRoot() {
        return m_bGeneratingUnderRoot;
    }

    public void setGeneratingUnderRoot(boolean bGeneratingUnderRoot) {
        m_bGeneratingUnderRoot = bGeneratingUnderRoot;
    }

    public boolean isCoupleFilesByIp() {
        return m_bCoupleFilesByIp;
    }

    public void setCoupleFilesByIp(boolean bCoupleFilesByIp) {
        m_bCoupleFilesByIp = bCoupleFilesByIp;
    }

    public String getM_sCoreFolder() {
        return m_sCoreFolder;
    }

    public boolean isDefaultFWLocation() {
        return m_bDefaultFWLocation;
    }

    public void setDefaultFWLocation(boolean bDefaultFWLocation) {
        m_bDefaultFWLocation = bDefaultFWLocation;
    }

    public String getM_sCustomerFirmwarePackage() {
        return m_sCustomerFirmwarePackage;
    }

    public void setM_sCustomerFirmwarePackage(String sCustomerFirmwarePackage) {
        m_sCustomerFirmwarePackage = sCustomerFirmwarePackage;
    }

    public String getFirmwarePackage() {
        return m_sFirmwarePackage;
    }

    /** Folder of the firmware package in the updater's repository. */
    public String getRepositoryFolder() {
        // Without an updater the result is "", not a root joined with a folder.
        return (m_clUpdater == null) ? "" : getRepositoryRoot() + m_clUpdater.getSpecificTask(13, m_sFirmwarePackage);
    }

    public String getPackRepositoryFolder() {
        // Without an updater the root is "", so the result is the relative "Packs".
        return getRepositoryRoot() + "Packs";
    }

    /** The firmware folder the project uses. */
    public String getHalDriversAbsolutePath() {
        // With the default location the repository folder of the package is used, else the
        // customer package path as stored.
        return m_bDefaultFWLocation ? getRepositoryFolder() : m_sCustomerFirmwarePackage;
    }

    public int getLibraryCopyType() {
        return m_iLibraryCopyType;
    }

    public void setLibraryCopyType(int iLibraryCopyType) {
        m_iLibraryCopyType = iLibraryCopyType;
    }

    public boolean isHalFullAssert() {
        return m_bHalFullAssert;
    }

    public int getCompilerOptimization() {
        return m_iCompilerOptimization;
    }

    public int getDefaultCompilerOptimization() {
        return DefaultCompilerOptimizationCte;
    }

    public String getHeapSize() {
        return m_sHeapSize;
    }

    public void setHeapSize(String sHeapSize) {
        m_sHeapSize = sHeapSize;
    }

    public String getStackSize() {
        return m_sStackSize;
    }

    public void setStackSize(String sStackSize) {
        m_sStackSize = sStackSize;
    }

    public String getIcfLoc() {
        return m_sIcfLoc;
    }

    public void setIcfLoc(String sIcfLoc) {
        m_sIcfLoc = sIcfLoc;
    }

    public boolean isAskForMigrate() {
        return m_bAskForMigrate;
    }

    public void setAskForMigrate(boolean bAskForMigrate) {
        m_bAskForMigrate = bAskForMigrate;
        // Marks the value as an answer, so the next load keeps it instead of the file's
        // AskForMigrate.
        m_bAskForMigrateAnswered = true;
    }

    public boolean isUsedCommandLine() {
        return m_bUsedCommandLine;
    }

    public void setUsedCommandLine(boolean bUsedCommandLine) {
        m_bUsedCommandLine = bUsedCommandLine;
    }

    public boolean isSaveAsAction() {
        return m_bSaveAsAction;
    }

    public void setSaveAsAction(boolean bSaveAsAction) {
        m_bSaveAsAction = bSaveAsAction;
    }

    public ICodeGenerationStatus getCubeIdeCallack() {
        return m_clCubeIdeCallback;
    }

    public void setCubeIdeCallack(ICodeGenerationStatus clCubeIdeCallback) {
        m_clCubeIdeCallback = clCubeIdeCallback;
    }
}
