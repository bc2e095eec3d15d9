/*
 * Generates a project's toolchain description and records in the project file which files were
 * used. generate creates a ConfigFileManager and gives it one ProjectConfig per MCU context. It
 * then starts the manager's temporary file from the project file and adds, in order, the project's
 * own sources, the firmware library files, the external groups and the third-party pack files.
 * After that it writes the result and saves the project file. The pack files handed over are also
 * written back under "ThirdPartyIp" keys, which the next generation reads to find packs no longer
 * used.
 */
package com.st.microxplorer.plugins.projectmanager.model;

import com.st.components.util.ParameterSetting;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.projectmanager.engine.ProjectConfig;

import convertor.Convertor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import stm32Families.Families;

/**
 * Builds the toolchain project description (mx.scratch) of the project through a
 * ConfigFileManager, one for each generation.
 */
public class ToolchainGenerator {
    static final Logger log = Logger.getLogger(ToolchainGenerator.class.getName());

    private final ProjectSettings m_clProjectSettings;
    private final Convertor m_clProjectGenerator;

    public ToolchainGenerator(ProjectSettings clProjectSettings) throws Exception {
        m_clProjectSettings = clProjectSettings;
        // A new Convertor per generator; getStartUp reads its device database.
        m_clProjectGenerator = new Convertor();
    }

    public Convertor getProjectGenerator() {
        return m_clProjectGenerator;
    }

    /** No ICF list of its own: the per-device table applies. */
    public List<String> getIcfFiles() {
        return null;
    }

    /** Name of the startup file of the MCU, "" for an unknown one. */
    public String getStartUp() {
        try {
            // Only the first startup file listed for the MCU is used, and only its file name is
            // returned. An empty list or a failed lookup ends in the catch.
            String sStartup = Families.getStartupFile(MxSystem.getMxMcu().getName(), "SW4STM32", m_clProjectGenerator.getDeviceDataBase()).get(0);
            return new File(sStartup).getName();
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    /**
     * Install the input patch: the file is copied into the plug-in's data folder, where it
     * replaces the file of the same name. A missing file changes nothing.
     */
    public void installPatch(String path) {
        File clPatch = new File(path);
        // A path that is not a file, such as a missing one or a folder, is ignored; a copy failure
        // is only logged.
        if (clPatch.isFile()) {
            try {
                Files.copy(clPatch.toPath(), new File(ConfigFileManager.devWorkspaceDir, clPatch.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                log.error("Project Manager: patch " + path + " not installed: " + e.getMessage());
            }
        }
    }

    /**
     * Writes mx.scratch in the project folder and keeps the used files in the project file.
     *
     * @param clExternalGroups groups of the external tools
     * @param sExternalHeaders include folders of the external tools
     * @param sExternalSources source files of the external tools
     */
    public void generate(List<Group> clExternalGroups, List<String> sExternalHeaders, List<String> sExternalSources) throws Exception {
        ConfigFileManager clConfigFileManager = new ConfigFileManager(m_clProjectSettings, this);
        Mcu clMcu = MxSystem.getMxMcu();
        for (Context clContext : clMcu.getContexts()) {
            ProjectConfig clConfig = new ProjectConfig(clContext.getName(), clMcu.getCore());
            // Each context gets its own copies of the external lists, so a change to one config
            // reaches neither the others nor the caller's lists.
            clConfig.setExternalHeaderFolderNameList(new ArrayList<>(sExternalHeaders));
            clConfig.setExternalSourceFileNameList(new ArrayList<>(sExternalSources));
            clConfig.setDefines(null, m_clProjectSettings);
            clConfigFileManager.addProjectConfig(clConfig);
        }
        String sProjectFile = m_clProjectSettings.getProjectFullFileName();
        ParameterSetting clProjectFile = new ParameterSetting(sProjectFile);
        // Started after all configs are added and before any file set is handed over.
        clConfigFileManager.startTmpFile(clProjectFile);
        // Sources come from the project's Src folder; the header folder is its Inc folder.
        clConfigFileManager.setMxSourceFiles(listFiles("Src", ".c", ".cpp", ".s"), Arrays.asList(m_clProjectSettings.getProjectPath() + File.separator + "Inc"));
        // The libraries go first because setThirdPartyFiles needs the HAL group they create.
        setLibrariesFiles(clConfigFileManager, clMcu);
        clConfigFileManager.setExternalLibFiles(clExternalGroups);
        // Reads the former pack names from the project file, so it must run before
        // writeThirdPartyFiles replaces them.
        Map<String, Map<String, Map<String, Map<String, List<String>>>>> sThirdPartyFiles = setThirdPartyFiles(clConfigFileManager, clMcu, clProjectFile);
        clConfigFileManager.setDefines(null);
        clConfigFileManager.createTmpFile(false);
        clConfigFileManager.writeUsedFiles(clProjectFile, null);
        writeThirdPartyFiles(clProjectFile, sThirdPartyFiles);
        // Reached only when every step above returned without exception; otherwise the exception
        // leaves generate before this save.
        clProjectFile.save(sProjectFile);
    }

    /**
     * Hands the files of the MCU's third-party packs to the ConfigFileManager, once the HAL group
     * exists (their ST drivers join it): by pack name, component key, category and group (the
     * component's "Class:Group"), with the folder of each component by pack name and folder key
     * (bundle and class, or class and group without bundle). The folder is the pack's repository
     * folder when the libraries are referenced (copy type 2), else its project folder. A pack of
     * the previous generation that is no longer used gets its folder too, so that its files are
     * removed.
     *
     * @return the files handed, by pack name
     */
    private Map<String, Map<String, Map<String, Map<String, List<String>>>>> setThirdPartyFiles(ConfigFileManager clConfigFileManager, Mcu clMcu, ParameterSetting clProjectFile) {
        // TreeMap keeps packs sorted by name, which also fixes the index order that
        // writeThirdPartyFiles writes.
        Map<String, Map<String, Map<String, Map<String, List<String>>>>> sThirdPartyFiles = new TreeMap<>();
        HashMap<String, Map<String, String>> sThirdPartyFolders = new HashMap<>();
        for (Middleware clMiddleware : clMcu.getMiddlewares()) {
            if (clMiddleware instanceof ThirdPartySw) {
                String sName = clMiddleware.getName();
                String sFolder = getPackFolder(clMiddleware);
                Map<String, Map<String, Map<String, List<String>>>> sComponents = new TreeMap<>();
                Map<String, String> sFolders = new HashMap<>();
                for (Map.Entry<String, Map<String, List<String>>> clComponent : ((ThirdPartySw) clMiddleware).getComponentFiles().entrySet()) {
                    String sKey = clComponent.getKey();
                    String sBundle = clConfigFileManager.getCmsisPackBundle(sKey);
                    String sClass = ThirdPartySw.normalizePdscString(clConfigFileManager.getCmsisPackClass(sKey));
                    String sGroup = clConfigFileManager.getCmsisPackGroup(sKey);
                    // Folder key example: bundle "", class "Data" and group "X" give "DataX",
                    // while bundle "B" and class "Data" give "BData". Components with the same key
                    // share one entry.
                    sFolders.put(sBundle.isEmpty() ? sClass + sGroup : sBundle + sClass, sFolder);
                    Map<String, Map<String, List<String>>> sCategories = new TreeMap<>();
                    for (Map.Entry<String, List<String>> clCategory : clComponent.getValue().entrySet()) {
                        // Each category holds a single-entry map keyed by class and normalized
                        // group, e.g. "Data:X".
                        sCategories.put(clCategory.getKey(), Collections.singletonMap(sClass + ":" + ThirdPartySw.normalizePdscString(sGroup), clCategory.getValue()));
                    }
                    sComponents.put(sKey, sCategories);
                }
                sThirdPartyFiles.put(sName, sComponents);
                sThirdPartyFolders.put(sName, sFolders);
            }
        }
        // The components of a former pack are not known any more: one folder, under no key.
        int iPreviousNb = Integer.parseInt(clProjectFile.getProperty("ThirdPartyIp", "ThirdPartyIpNumber", "0"));
        // A missing count reads as "0"; a non-numeric one throws NumberFormatException out of
        // generate.
        for (int i = 0; i < iPreviousNb; i++) {
            String sName = clProjectFile.getProperty("ThirdPartyIp", "ThirdPartyIpName#" + i);
            // putIfAbsent leaves packs still in use with their component folders. A former pack
            // gets a ThirdPartySw built only to compute its folder.
            sThirdPartyFolders.putIfAbsent(sName, Collections.singletonMap("", getPackFolder(new ThirdPartySw(sName, Collections.emptyMap()))));
        }
        // The folders are always handed over, even when no pack is used now, so former packs are
        // still found; the files are handed over only when there are some.
        clConfigFileManager.setThirdPartyFolder(sThirdPartyFolders);
        if (!sThirdPartyFiles.isEmpty()) {
            clConfigFileManager.setThirdPartyFiles(sThirdPartyFiles);
        }
        return sThirdPartyFiles;
    }

    /** The folder of a pack's files: in the repository for copy type 2, else in the project. */
    private String getPackFolder(Middleware clPack) {
        // Both forms end with "/"; copy type 2 gives the pack repository folder, "/", the pack's
        // third-party path and "/".
        return (m_clProjectSettings.getLibraryCopyType() == 2)
                ? m_clProjectSettings.getPackRepositoryFolder() + "/" + ConfigFileManager.getThirdPartyPath(clPack.getName()) + "/"
                : clPack.getRootFolder() + "/";
    }

    /**
     * Keeps the packs' files in the project file for the next generation, in place of the former
     * ones, as ConfigFileManager reads them back: "ThirdPartyIp.ThirdPartyIpNumber",
     * "ThirdPartyIp.ThirdPartyIpName#<i>" and "ThirdPartyIp#<name>.<category>", the files of all
     * components and groups of that category joined by ";", each once.
     */
    private void writeThirdPartyFiles(ParameterSetting clProjectFile, Map<String, Map<String, Map<String, Map<String, List<String>>>>> sThirdPartyFiles) {
        // Removes every key starting with "ThirdPartyIp" (count, names and file lists alike), so a
        // pack dropped since the last generation leaves nothing. With no packs, the method stops
        // after this.
        clProjectFile.getProperties().keySet().removeIf(clKey -> clKey.toString().startsWith("ThirdPartyIp"));
        if (sThirdPartyFiles.isEmpty()) {
            return;
        }
        clProjectFile.setProperty("ThirdPartyIp", "ThirdPartyIpNumber", Integer.toString(sThirdPartyFiles.size()));
        int i = 0;
        for (Map.Entry<String, Map<String, Map<String, Map<String, List<String>>>>> clPack : sThirdPartyFiles.entrySet()) {
            // Indexes run from 0 in pack-name order.
            clProjectFile.setProperty("ThirdPartyIp", "ThirdPartyIpName#" + i++, clPack.getKey());
            Map<String, Set<String>> sFilesByCategory = new TreeMap<>();
            for (Map<String, Map<String, List<String>>> sCategories : clPack.getValue().values()) {
                for (Map.Entry<String, Map<String, List<String>>> clCategory : sCategories.entrySet()) {
                    for (List<String> sFiles : clCategory.getValue().values()) {
                        // LinkedHashSet drops repeats and keeps first-seen order: one component
                        // listing a.c and another listing a.c and b.c give "a.c;b.c".
                        sFilesByCategory.computeIfAbsent(clCategory.getKey(), sCategory -> new LinkedHashSet<>()).addAll(sFiles);
                    }
                }
            }
            for (Map.Entry<String, Set<String>> clCategory : sFilesByCategory.entrySet()) {
                clProjectFile.setProperty("ThirdPartyIp#" + clPack.getKey(), clCategory.getKey(), String.join(";", clCategory.getValue()));
            }
        }
    }

    /** Files of a project folder with one of the endings, the system file left to the CMSIS. */
    private List<String> listFiles(String sFolder, String... sEndings) {
        List<String> sFiles = new ArrayList<>();
        File[] clFiles = new File(m_clProjectSettings.getProjectPath(), sFolder).listFiles();
        // A missing Src folder lists as null and gives an empty list.
        for (File clFile : (clFiles == null) ? new File[0] : clFiles) {
            for (String sEnding : sEndings) {
                // system_ files are left out because setLibrariesFiles adds the CMSIS system file
                // itself.
                if (clFile.getName().endsWith(sEnding) && !clFile.getName().startsWith("system_")) {
                    sFiles.add(clFile.getPath());
                }
            }
        }
        // Sorted by path, so the order does not depend on the folder listing.
        sFiles.sort(null);
        return sFiles;
    }

    /**
     * The firmware files that the used IPs need, relative to the firmware folder: the HAL core,
     * each IP's HAL (and extension) or LL driver source, and the CMSIS system file.
     */
    private void setLibrariesFiles(ConfigFileManager clConfigFileManager, Mcu clMcu) {
        // For family "XY1", the family folder is "XY1xx" and the drivers are under
        // "Drivers/XY1xx_HAL_Driver/".
        String sFamily = clMcu.getFamily() + "xx";
        String sDriver = "Drivers/" + sFamily + "_HAL_Driver/";
        String sCmsisDevice = "Drivers/CMSIS/Device/ST/" + sFamily + "/";
        String sFirmware = m_clProjectSettings.getHalDriversAbsolutePath() + "/";
        List<String> sNames = new ArrayList<>();
        if (CodeGenerator.isHALUsed()) {
            sNames.add("hal");
        }
        for (IP clIp : clMcu.getIPs()) {
            // Only trailing digits are removed: "I2C1" gives "i2c" and "TIM12" gives "tim".
            String sIp = clIp.getName().toLowerCase().replaceAll("\\d+$", "");
            // An IP using the LL driver gets one name, any other used IP gets the HAL and HAL
            // extension names, and an unused IP gets none.
            if (clIp.isUsed() && CodeGenerator.getIPDriver(clIp.getName()).equals("LL")) {
                sNames.add("ll_" + sIp);
            } else if (clIp.isUsed()) {
                sNames.add("hal_" + sIp);
                sNames.add("hal_" + sIp + "_ex");
            }
        }
        List<String> sSources = new ArrayList<>();
        for (String sName : sNames) {
            String sSource = sDriver + "Src/" + sFamily.toLowerCase() + "_" + sName + ".c";
            // Only files present under the firmware folder are kept, and each only once. Two TIM
            // instances give "xy1xx_hal_tim.c" a single time, and an IP without an extension file
            // gets no _ex entry.
            if (new File(sFirmware + sSource).isFile() && !sSources.contains(sSource)) {
                sSources.add(sSource);
            }
        }
        // Added without an existence check, after the driver sources.
        sSources.add(sCmsisDevice + "Source/Templates/system_" + sFamily.toLowerCase() + ".c");
        List<String> sIncludes = Arrays.asList(sDriver + "Inc", sDriver + "Inc/Legacy", sCmsisDevice + "Include", "Drivers/CMSIS/Include");
        clConfigFileManager.setLibrariesFiles(sSources, sIncludes, true, null);
    }
}
