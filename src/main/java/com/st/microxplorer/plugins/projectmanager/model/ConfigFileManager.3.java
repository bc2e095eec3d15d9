package com.st.microxplorer.plugins.projectmanager.model;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.Variable;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.engine.ProjectConfig;

import convertor.Convertor;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;

import stm32Families.Families;

/**
 * The class used to manage the creation of the project file. This project file
 * contains all necessary data need in the project (include folders, source
 * folder, definitions,...).
 *
 */
public class ConfigFileManager implements EngineConstants {

	/** The logger. */
	static final Logger log = Logger.getLogger(ConfigFileManager.class.getName());

	/** The dev workspace dir. */
	public static String devWorkspaceDir = MicroXplorer.getDataBaseInstallationPath() + "plugins" + fileSeparator
			+ "projectmanager";

	/** The tmp path file name. */
	private String sTmpPathFileName;

	/** The m s hal include path name list. */
	private List<String> m_sHalIncludePathList;

	/** The m s cmsis source file name list. */
	private List<String> m_sCmsisSourceFileNameList;

	/** The m s mx include path name list. */
	private List<String> m_sMxIncludePathNameList;

	/** The m s mx source files name list. */
	private List<String> m_sMxSourceFilesNameList;

	/** The m s cmsis pack source files name list. */
	private List<String> m_sCmsisPackSourceFilesNameList;

	/** The m s cdefines list. */
	private List<String> m_sCdefinesList;

	/** The m s adefines list. */
	private List<String> m_sAdefinesList;

	/** The m s ldefines list. */
	private List<String> m_sLdefinesList;


	private List<Group> clGroupList;
	/**
	 * Cleared and refilled from the source list on each createTmpFile call.
	 */
	private List<Group> applicationGroupList;
	/** The m clFamilies. */
	private Families F = new Families();
	/**
	 * Absolute path of the startup file after createTmpFile; keeps its previous value when the
	 * lookup fails.
	 */
	public String startup = "";
	public String UC_cpucore = "";

	private List<String> memoriesList;
	private List<String> LinkerFile;
	/** The cl linker extra lib list. */
	private List<String> clLinkerExtraLibList;

	private List<String> SourceFilesToRemove;
	private List<String> IncludePathsToRemove;
	private List<String> cDefineToRemove;
	private List<String> aDefineToRemove;
	private List<String> lDefineToRemove;
	private List<Group> clExternalGroupList;
	private ProjectSettings m_clProjectSettings;


	private Group m_clHalGroup;
	private Group m_clUtilitiesGroup;
	private List<Group> bspComponentGroupList;
	private Group bspComponentGroup;

	private List<Group> deviceDriverGroupList;
	private Group utilitiesGroup;


	private String m_sProjectNameAndPath;
	private String CMSISPath;
	private String m_sIdeName;
	private String m_sIdeVersion = "0";
	private String m_sMcuFamily = "";
	private String bootmode;
	private String Secure = "0";
	private String WorkspaceType;

	private String m_sProjectName;
	private String m_sProjectPath;

	/** The default mcu defines. */
	private Vector<String> defaultMcuDefines = null;

	// Only for trustzone
	/** The tz. */
	private String TZ = "0";


	private ToolchainGenerator m_clToolchainGenerator;
	private String Project_config = "";


	private Convertor projectGenerator;

	/**
	 * Only its emptiness is read here, to set atLeastOneCmsisPackIsUsed.
	 */
	private Map<String, Map<String, List<String>>> m_sListOfThirdPartyFiles = new HashMap<String, Map<String, List<String>>>();


	/**
	 * More than one entry gives each context its own configuration in the template. Exactly one
	 * has its external headers, defines and sources merged into the member lists.
	 */
	private List<ProjectConfig> projectConfigs = new ArrayList<>();

	/** The config files. */
	private HashMap<String, List<String>> m_sConfigFiles = new HashMap<>();

	/**
	 * Creates the tmp file.
	 *
	 * @param update true when the project is being updated
	 * @throws XPathExpressionException                               the x
	 *                                                                path
	 *                                                                expression
	 *                                                                exception
	 * @throws ClassNotFoundException                                 the class
	 *                                                                not found
	 *                                                                exception
	 * @throws InstantiationException                                 the
	 *                                                                instantiation
	 *                                                                exception
	 * @throws IllegalAccessException                                 the illegal
	 *                                                                access
	 *                                                                exception
	 * @throws InvocationTargetException                              the
	 *                                                                invocation
	 *                                                                target
	 *                                                                exception
	 * @throws NoSuchMethodException                                  the no such
	 *                                                                method
	 *                                                                exception
	 * @throws Exception                                              the
	 *                                                                exception
	 */

	// creation of mx.scratch file
	public void createTmpFile(boolean update) throws XPathExpressionException, ClassNotFoundException,
			InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException,
			Exception {
		CodeGenerator.getConfigs();
		String s = projectGenerator.getDeviceDataBase();
		Mcu mcu = MxSystem.getMxMcu();
		String sMcu = mcu.getName();
		if (STM32CubeMX.getIMainFrame().getMainPanel().isIdeMode()
				&& !STM32CubeMX.getIMainFrame().getMainPanel().isIdeAgnosticMode()) {
			// The scratch file goes into the directory above the IDE project path. Backslashes are
			// normalized first so that lastIndexOf finds the last separator. The path must contain
			// one, since an index of -1 makes substring throw.
			String pathIDE = m_clProjectSettings.getM_sProjectIDEPath().replace("\\", fileSeparator);
			int index = pathIDE.lastIndexOf(fileSeparator);
			String IDEworkspace = pathIDE.substring(0, index);
			sTmpPathFileName = IDEworkspace + fileSeparator + "mx.scratch";
		} 
		else {
			sTmpPathFileName = m_clProjectSettings.getProjectPath() + fileSeparator + "mx.scratch";
		}
		updateCMSIS();
		CalculateFileToRemove();

		CalculateIncludeToRemove();

		CalculateDefineToRemove();

		Configuration clConfiguration = new Configuration();
		try {
			clConfiguration.setDirectoryForTemplateLoading(new File(devWorkspaceDir));
			clConfiguration.setObjectWrapper(new DefaultObjectWrapper());
			Template clTemplate = clConfiguration.getTemplate("fileConfig.ftl");

			Map<String, Object> clRootMap = new HashMap<>();
			Map<String, Object> configsMap = new HashMap<>();
			clRootMap.put("family", MxSystem.getMxMcu().getFamily());
			clRootMap.put("FileVersion", "3.0");
			WorkspaceType = "Single-project";
			// Multi-project only when the core name contains M33 and TrustZone is enabled.
			if (MxSystem.getMxMcu().getCore().contains("M33") && MxSystem.getMxMcu().getTrustZoneEnable() == true) {
				WorkspaceType = "Multi-project";
			} else {
				WorkspaceType = "Single-project";
			}
			clRootMap.put("WorkspaceType", WorkspaceType);
			Vector<String> startups = new Vector<>();
			// If the lookup throws, startups stays empty and the public startup field keeps
			// whatever it held from an earlier call, initially an empty string.
			try {
				startups = Families.getStartupFile(MxSystem.getMxMcu().getName(), "SW4STM32",
						m_clToolchainGenerator.getProjectGenerator().getDeviceDataBase());
			} catch (Exception excp) {
				log.warn("The " + MxSystem.getMxMcu().getName() + " device is not yet supported");
			}
			if (startups.size() > 0) {
				startup = startups.get(0);
				if (startup != null) {
					PluginView m_clUpdater = STM32CubeMX.getIMainFrame().getMainPanel().getPlugin("Updater");
					String m_sRepositoryFolder = ((String) m_clUpdater.getSpecificTask(3, null)).replace("\\",
							fileSeparator);
					String firmware = (String) m_clUpdater.getSpecificTask(13, m_clProjectSettings.getFirmwarePackage());
					// The startup path is the repository folder, firmware, Drivers/CMSIS and the
					// database entry. The final replace turns remaining forward slashes into the
					// separator and collapses a doubled backslash into one.
					startup = m_sRepositoryFolder + fileSeparator + firmware + fileSeparator + "Drivers/CMSIS"
							+ fileSeparator + startup.replace("/", fileSeparator);
					startup = startup.replace("/", fileSeparator).replace("\\\\",fileSeparator);
				}
			}
			clRootMap.put("startup", startup);
			String fpu = "";
			try {
				fpu = F.getFPU(sMcu, s);
			} catch (Exception excp) {
				log.warn("The " + MxSystem.getMxMcu().getName() + " device is not yet supported");
			}
			clRootMap.put("fpu", fpu);
			if (CodeGenerator.isHALUsed())
				clRootMap.put("isHALUsed", "true");
			else
				clRootMap.put("isHALUsed", "false");
			if (CodeGenerator.isLLUsed())
				clRootMap.put("isLLUsed", "true");
			else
				clRootMap.put("isLLUsed", "false");
			// Get debugger info

			String sysName = "SYS";
			// With TrustZone on, only the last context in the list decides between SYS_S and
			// SYS_NS. A DEBUG IP, when present, replaces either choice below.
			if (MxSystem.getMxMcu().getTrustZoneEnable()) {
				List<Context> contextList = MxSystem.getMxMcu().getContexts();
				for (Context context : contextList) {
					if (context.isSecure()) {
						sysName = "SYS_S";
					} else {
						sysName = "SYS_NS";
					}
				}
			}
			IP ipSYS = MxSystem.getMxMcu().getIP(sysName);
			if (MxSystem.getMxMcu().getIP("DEBUG") != null) {
				ipSYS = MxSystem.getMxMcu().getIP("DEBUG");
			}
			if ((ipSYS != null) && (ipSYS.isUsed())) {
				clRootMap.put("usedDebug", "true");
			} else {
				clRootMap.put("usedDebug", "false");
			}

			// DebugMode is absent from the map when neither SYS nor DEBUG exists. JTAG is checked
			// first, so it wins when both conditions hold.
			if (ipSYS != null) {
				  if (ipSYS.parser.checkCondition("JTAG")) {
					clRootMap.put("DebugMode", "jtag");
				} else if (ipSYS.parser.checkCondition("SWD")) {
					clRootMap.put("DebugMode", "swd");
				} else clRootMap.put("DebugMode", "");

			}
			// prjRootFolder stays empty, so the prefixes below add nothing to the paths.
			String prjRootFolder = "";
			String mainSourceRepo = "Src";
			if (!m_clProjectSettings.getM_sCoreFolder().isEmpty()) {
				mainSourceRepo = m_clProjectSettings.getM_sCoreFolder();
				clRootMap.put("sourceStructure", "Advanced");
				if (!mcu.getFamily().equals("STM32MP1")) {
					clRootMap.put("mxSourceDir",
							prjRootFolder + m_clProjectSettings.getM_sCoreFolder() + fileSeparator + "Src");
					clRootMap.put("mxIncDir",
							prjRootFolder + m_clProjectSettings.getM_sCoreFolder() + fileSeparator + "Inc");
				} else {

					mainSourceRepo = "CM4";
					clRootMap.put("mxSourceDir",
							"CM4" + prjRootFolder + m_clProjectSettings.getM_sCoreFolder() + fileSeparator + "Src");
					clRootMap.put("mxIncDir",
							"CM4" + prjRootFolder + m_clProjectSettings.getM_sCoreFolder() + fileSeparator + "Inc");
				}

			} else {
				if (!mcu.getFamily().equals("STM32MP1")) {
					clRootMap.put("mxSourceDir", prjRootFolder + "Src");
					clRootMap.put("mxIncDir", prjRootFolder + "Inc");
				} else {

					mainSourceRepo = "CM4";
					clRootMap.put("mxSourceDir", "CM4" + fileSeparator + "Src");
					clRootMap.put("mxIncDir", "CM4" + fileSeparator + prjRootFolder + "Inc");
				}
				clRootMap.put("sourceStructure", "Basic");
			}
			clRootMap.put("mainSourceRepo", mainSourceRepo);
			// FreeRTOS usage, per core on dual-core STM32H7
			IP ipFreeRTOS = MxSystem.getMxMcu().getIP("FREERTOS");
			if (CodeGenerator.isMCUDualCore() && MxSystem.getMxMcu().getFamily().equals("STM32H7")) {

				ipFreeRTOS = MxSystem.getMxMcu().getIP("FREERTOS_M4");
				if ((ipFreeRTOS != null) && (ipFreeRTOS.isUsed())) {
					clRootMap.put("usedfreeRTOS_M4", "true");
				}

				ipFreeRTOS = MxSystem.getMxMcu().getIP("FREERTOS_M7");
				if ((ipFreeRTOS != null) && (ipFreeRTOS.isUsed())) {
					clRootMap.put("usedfreeRTOS_M7", "true");
				}
				clRootMap.put("sourceFolder", m_clProjectSettings.getM_sCoreFolder());

			}

			// On dual-core STM32H7 ipFreeRTOS now holds FREERTOS_M7, so usedfreeRTOS follows the
			// M7 instance only; elsewhere it follows FREERTOS. An empty string, not "false", marks
			// it unused.
			if ((ipFreeRTOS != null) && (ipFreeRTOS.isUsed())) {
				clRootMap.put("usedfreeRTOS", "true");
			} else {
				clRootMap.put("usedfreeRTOS", "");
			}

			IP ipResMng = MxSystem.getMxMcu().getIP("RESMGR_UTILITY");
			if ((ipResMng != null) && (ipResMng.isUsed())) {
				clRootMap.put("ResMgr_Utility", "true");
			}

			IP ipOpenAmp = MxSystem.getMxMcu().getIP("OPENAMP");
			if ((ipOpenAmp != null) && (ipOpenAmp.isUsed())) {
				clRootMap.put("Open_Amp", "true");
			}

			String sToolchain = m_clProjectSettings.getTargetToolchain();
			String sMcuDie = MxSystem.getMxMcu().getDie();
			log.info("The Die is : " + sMcuDie);
			if (sToolchain.contains("EWARM V8")) {
				if (MxSystem.getMxMcu().getFamily().startsWith("STM32L5")) {
					clRootMap.put("Toolversion", "8.32");
				} else {
					clRootMap.put("Toolversion", "8");
				}
			} else if ((sMcuDie.contains("DIE450") == true) || (sMcuDie.contains("DIE451") == true)
					|| (sMcuDie.contains("DIE452") == true)) {
				clRootMap.put("Toolversion", "7");
			} else {
				clRootMap.put("Toolversion", "0");
			}

			// These checks run after the EWARM and die choice and overwrite it. For example, a
			// DIE450 part with "MDK-ARM V5" ends up with "5", and an STM32L5 with "MDK-ARM V5"
			// ends up with "5.27".
			if ((sToolchain.contains("MDK-ARM V4") == true) || (sToolchain.contains("MDK-ARM 4.73") == true)) {
				clRootMap.put("Toolversion", "4");
			}

			if (sToolchain.contains("MDK-ARM V5")) {
				if (MxSystem.getMxMcu().getFamily().startsWith("STM32L5")) {
					clRootMap.put("Toolversion", "5.27");
				} else {
					clRootMap.put("Toolversion", "5");
				}

			}
			Map<String, List<String>> usedMiddlewarePerCore = new HashMap<>();
			Map<String, String> usedMiddlewareRootFolder = new HashMap<>();
			List<String> mwUsed = new ArrayList<>();
			List<Middleware> usedMiddelwares = MxSystem.getMxMcu().getMiddlewares();
			// Per-core middleware maps are built only when the MCU has more than one context, and
			// only for contexts whose generation type is "CUBE". The root-folder map is keyed by
			// middleware name, so a name used in several contexts keeps the last folder seen.
			if( MxSystem.getMxMcu().getContexts().size()>1) {
				for (Context context : MxSystem.getMxMcu().getContexts()) {
					if(context.getGenType().equals("CUBE")) {
						mwUsed = new ArrayList<>();
						for (Middleware clMiddleware : usedMiddelwares) {
							if( CodeGenerator.getListOfUsedInstances(context).contains(clMiddleware.getInstanceName())) {
								mwUsed.add(clMiddleware.getName());
								usedMiddlewareRootFolder.put(clMiddleware.getName(), clMiddleware.getRootFolder());
							}
						}	
						usedMiddlewarePerCore.put(context.getName(),mwUsed);

					}
				}
				clRootMap.put("usedMWPerCore", usedMiddlewarePerCore);
				clRootMap.put("usedMWandRootFolder", usedMiddlewareRootFolder);
			}

			String sBoardName = MxSystem.getMxBoard().getBoardName();
			// No boardName entry without a board name; a name whose board is not loaded is
			// reported as "custom".
			if (sBoardName != null && !sBoardName.isEmpty()) {
				if(MxSystem.getMxBoard().isBoardLoaded())
					clRootMap.put("boardName", sBoardName);
				else
					clRootMap.put("boardName", "custom");
			}

			String icfLoc_ = "";
			IP cortexM7 = MxSystem.getMxMcu().getIP("CORTEX_M7");
			if (cortexM7 != null && cortexM7.parser.checkCondition("TCM_FlashInterfaceUsed")) {

				icfLoc_ = "2";

			} else if (cortexM7 == null && update) {

				icfLoc_ = "0";
			} else {

				icfLoc_ = "1";

			}
			// This CORTEX_M4 check always reassigns icfLoc_, so the CORTEX_M7 result above never
			// reaches the map. The value is "2" when the TCM flash interface is used, "0" when the
			// core IP is absent during an update, and "1" otherwise.
			IP cortexM4 = MxSystem.getMxMcu().getIP("CORTEX_M4");
			if (cortexM4 != null && cortexM4.parser.checkCondition("TCM_FlashInterfaceUsed")) {

				icfLoc_ = "2";

			} else if (cortexM4 == null && update) {

				icfLoc_ = "0";
			} else {

				icfLoc_ = "1";

			}
			// On update, an unchanged location is passed as an empty string, so the template sees
			// a value only when it differs from the stored one. A new value is also stored in the
			// project settings.
			if (update) {
				if (m_clProjectSettings.getIcfLoc().equals(icfLoc_)) {

					icfLoc_ = "";

				} else {
					m_clProjectSettings.setIcfLoc(icfLoc_);
				}
			} else {
				m_clProjectSettings.setIcfLoc(icfLoc_);
			}

			clRootMap.put("icfloc", icfLoc_);

			if ((sToolchain.contains("MDK-ARM") == true) || (sToolchain.contains("EWARM") == true)) {
				// The bus frequency is divided by 1,000,000; for example, 168000000 becomes 168.0.
				// On STM32H7 the AHB12 bus replaces AHB. cpuclock is set only for MDK-ARM and
				// EWARM toolchains.
				double d = MxSystem.getMxMcu().getRCCService().getBusFrequency("AHB");
				d = d / 1000000;
				double cpuClock = d;
				if (MxSystem.getMxMcu().getFamily().equals("STM32H7")) {

					d = MxSystem.getMxMcu().getRCCService().getBusFrequency("AHB12");
					d = d / 1000000;
					cpuClock = d;
				} 

				clRootMap.put("cpuclock", cpuClock);
			}

			if (MxSystem.getMxMcu().getCores().size() > 1 && !MxSystem.getMxMcu().getFamily().equals("STM32MP1")) {
				clRootMap.put("multiConfigurationProject", "true");
				// bootmode is "FALSH" whichever boot mode is returned; the string goes to the
				// template as written.
				bootmode = "FALSH";

				if ((CodeGenerator.getBootMode().equals("boot0"))) {

					bootmode = "FALSH";
				}
				clRootMap.put("bootmode", bootmode);
			}
			if( CodeGenerator.isMCUMultiContext()) {
				clRootMap.put("multiConfigurationProject", "true");
			}
			clRootMap.put("Secure", Secure);
			// With more than one ProjectConfig, each context gets its own data under
			// ProjectConfigs and cpuCore is left unset. With one or none, cpuCore carries the MCU
			// core name.
			if(projectConfigs!= null && projectConfigs.size()>1) {
				for(ProjectConfig prjConfig : projectConfigs) {
					configsMap.put(prjConfig.getContext(), prepareConfigData(prjConfig));
				}
			}
			else {
				 clRootMap.put("cpuCore", MxSystem.getMxMcu().getCore());
			}

			// These lists are not cleared here, so calling createTmpFile twice on the same
			// instance appends the external headers, defines and sources a second time.
			if(projectConfigs!= null && projectConfigs.size() == 1) {
				ProjectConfig config = projectConfigs.get(0);
				List<String> external = config.getExternalHeaderFolderNameList();
				if(external != null) {
					m_sMxIncludePathNameList.addAll(external);
				}
				external = config.getExternalDefineNameList();
				if(external != null) {
					m_sCdefinesList.addAll(external);
				}
				external = config.getExternalSourceFileNameList();
				if(external != null) {
					m_sMxSourceFilesNameList.addAll(external);
				}

			}
			if(MainPanel.isIdeMode()) {
				clRootMap.put("IdeMode", 1);
			}
			clRootMap.put("ConfigsAndFiles", this.m_sConfigFiles);
			clRootMap.put("ProjectConfigs", configsMap);
			clRootMap.put("project", m_clProjectSettings);
			if (CodeGenerator.isMCUDualCore())
				clRootMap.put("RelativePath", getRelativePath().replace("/", fileSeparator));
			else
				clRootMap.put("RelativePath", getRelativePath().replace("/", fileSeparator));
			clRootMap.put("Configuration", makeInputsXmlCompliant(m_clProjectSettings.getProjectName()));
			// CMSIS pack sources are merged without duplicates before the list is serialized,
			// grouped into application groups and scanned for BSP files below.
			if(!m_sCmsisPackSourceFilesNameList.isEmpty()) {
				for(String cmsisPackSourceFile : m_sCmsisPackSourceFilesNameList) {
					if(!m_sMxSourceFilesNameList.contains(cmsisPackSourceFile)) {
						m_sMxSourceFilesNameList.add(cmsisPackSourceFile);
					}
				}
			}
			
			clRootMap.put("mxSourceFilesNameList", makeInputsXmlCompliant(m_sMxSourceFilesNameList));

			// This overwrites the mxSourceDir chosen above, so for STM32MP1 the template gets
			// "Src" or the core folder plus "Src", without the "CM4" prefix.
			if (!m_clProjectSettings.getM_sCoreFolder().isEmpty())
				clRootMap.put("mxSourceDir", m_clProjectSettings.getM_sCoreFolder() + fileSeparator + "Src");
			else
				clRootMap.put("mxSourceDir", "Src");

			clRootMap.put("cmsisSourceFileNameList", makeInputsXmlCompliant(m_sCmsisSourceFileNameList));
			clRootMap.put("mxIncludePaths", makeInputsXmlCompliant(m_sMxIncludePathNameList));
			clRootMap.put("CMSISPath", makeInputsXmlCompliant(CMSISPath));

			clRootMap.put("ide", m_sIdeName);

			clRootMap.put("version", m_sIdeVersion);

			clRootMap.put("projectNameAndPath", makeInputsXmlCompliant(m_sProjectNameAndPath));
			clRootMap.put("projectName", m_sProjectName);

			// static library: add "Inc" and the HAL driver include paths, keep every include path
			if (CodeGenerator.isStaticLibrary()) {
				clRootMap.put("staticLibraryProject", "true");
				m_sHalIncludePathList.add("Inc");
				// Copy type 2 puts absolute repository paths for the HAL driver includes; any
				// other type uses paths relative to the project. The same value 2 drives
				// copyAsReference below.
				if (m_clProjectSettings.getLibraryCopyType() == 2) {
					PluginView m_clUpdater = STM32CubeMX.getIMainFrame().getMainPanel().getPlugin("Updater");
					String m_sRepositoryFolder = ((String) m_clUpdater.getSpecificTask(3, null)).replace("\\",
							fileSeparator);
					String firmware = (String) m_clUpdater.getSpecificTask(13, m_clProjectSettings.getFirmwarePackage());
					m_sHalIncludePathList
					.add(m_sRepositoryFolder.replace("/", fileSeparator) + firmware + fileSeparator + "Drivers"
							+ fileSeparator + MxSystem.getMxMcu().getFamily() + "xx_HAL_Driver"
							+ fileSeparator + "Inc");
					m_sHalIncludePathList
					.add(m_sRepositoryFolder.replace("/", fileSeparator) + firmware + fileSeparator + "Drivers"
							+ fileSeparator + MxSystem.getMxMcu().getFamily() + "xx_HAL_Driver"
							+ fileSeparator + "Inc" + fileSeparator + "Legacy");
				} else {
					m_sHalIncludePathList
					.add(getRelativePath().replace("/", fileSeparator) + "Drivers" + fileSeparator
							+ MxSystem.getMxMcu().getFamily() + "xx_HAL_Driver" + fileSeparator + "Inc");
					m_sHalIncludePathList
					.add(getRelativePath().replace("/", fileSeparator) + "Drivers" + fileSeparator
							+ MxSystem.getMxMcu().getFamily() + "xx_HAL_Driver" + fileSeparator + "Inc"
							+ fileSeparator + "Legacy");
				}
				// A static library keeps every include path: the removal list is replaced with an
				// empty one, so the filter below yields nothing.
				IncludePathsToRemove = new ArrayList<>();
			}

			// TZ is "1" only when TrustZone is on and m_sMcuFamily is exactly "STM32L5xx"; other
			// TrustZone families get "0".
			if ((MxSystem.getMxMcu().getTrustZoneEnable() == true) && (m_sMcuFamily.equals("STM32L5xx") == true)) {
				TZ = "1";
			} else {
				TZ = "0";
			}
			clRootMap.put("ProjectPath", m_sProjectPath.replace("\\", fileSeparator).replace("/", fileSeparator));
			clRootMap.put("WorkspacePath", m_sProjectPath.replace("\\", fileSeparator).replace("/", fileSeparator));

			clRootMap.put("TrustZone", TZ);

			clRootMap.put("halIncludePaths", makeInputsXmlCompliant(m_sHalIncludePathList));

			// A file still present in the current source list is dropped from removal. For
			// example, removal list [a.c, b.c] with sources [b.c] passes only a.c. This runs after
			// the CMSIS pack files were merged into the source list, so they are never removed.
			List<String> sourceToRemove = new ArrayList<>();
			for(String source : SourceFilesToRemove) {
				if(!m_sMxSourceFilesNameList.contains(source)) {
					sourceToRemove.add(source);
				}
			}
			clRootMap.put("SourceFilesToRemove", makeInputsXmlCompliant(sourceToRemove));
			List<String> incToRemove = new ArrayList<>();
			for(String inc : IncludePathsToRemove) {
				if(!m_sMxIncludePathNameList.contains(inc)) {
					incToRemove.add(inc);
				}
			}
			clRootMap.put("IncludePathsToRemove", makeInputsXmlCompliant(incToRemove));
			clRootMap.put("cDefineToRemove", makeInputsXmlCompliant(cDefineToRemove));
			clRootMap.put("aDefineToRemove", makeInputsXmlCompliant(aDefineToRemove));
			clRootMap.put("lDefineToRemove", makeInputsXmlCompliant(lDefineToRemove));
			if(MainPanel.isIdeMode()) {
				clRootMap.put("memoriesList",memoriesList);
			}

			// The optimization is passed only when it differs from the default; otherwise an empty
			// string goes to the template.
			if (m_clProjectSettings.getCompilerOptimization() == m_clProjectSettings.getDefaultCompilerOptimization()) {
				clRootMap.put("optimization", "");
			} else {
				clRootMap.put("optimization", m_clProjectSettings.getCompilerOptimization());
			}

			// C++ when USE_CPP_LANGUAGE holds; otherwise the code generator's source nature in
			// non-agnostic IDE mode, and "C" in every other case.
			if (MxSystem.getMxMcu().getParser().checkCondition("USE_CPP_LANGUAGE"))
				clRootMap.put("ProjectNature", "Cpp");
			else {
				if (STM32CubeMX.getIMainFrame().getMainPanel().isIdeMode()
						&& !STM32CubeMX.getIMainFrame().getMainPanel().isIdeAgnosticMode()) {
					clRootMap.put("ProjectNature", CodeGenerator.getSourceNature());
				}else {
					clRootMap.put("ProjectNature", "C");
				}
			}

			if (m_clProjectSettings.getLibraryCopyType() == 2) {
				clRootMap.put("copyAsReference", "true");
			} else {
				clRootMap.put("copyAsReference", "false");

			}


			if(m_clProjectSettings.isGeneratingUnderRoot()) {

				clRootMap.put("underRoot", "true");

				if (m_clProjectSettings.getLibraryCopyType() == 2) {
					clRootMap.put("copyAsReference", "true");
				} else {
					clRootMap.put("copyAsReference", "false");

				}
				if (!m_clProjectSettings.getM_sCoreFolder().isEmpty()) {
					clRootMap.put("AdvancedStructure", true);
					clRootMap.put("inc", m_clProjectSettings.getM_sCoreFolder());
					clRootMap.put("src", m_clProjectSettings.getM_sCoreFolder());
					if (CodeGenerator.isMCUDualCore()) {

						clRootMap.put("common", "Common");
						clRootMap.put("src", "Common");
					} else {
						if (mcu.getFamily().equals("STM32MP1")) {
							clRootMap.put("common", "Common");
							clRootMap.put("src", "CM4" + fileSeparator + m_clProjectSettings.getM_sCoreFolder()
							+ fileSeparator + "Src");
						}

					}

				} else {
					clRootMap.put("AdvancedStructure", false);
					clRootMap.put("inc", "Inc");
					clRootMap.put("src", "Src");
					if (CodeGenerator.isMCUDualCore()) {

						clRootMap.put("common", "Common");
					} else {

						if (mcu.getFamily().equals("STM32MP1")) {
							clRootMap.put("common", "Common");
							clRootMap.put("src", "CM4" + fileSeparator + "Src");
						}
					}
				}
				List<String> MiddlewareList = new ArrayList<>();
				// Built only with a core folder and at least one middleware. FreeRTOS, in any
				// letter case, and third-party packs are left out. On dual-core or STM32MP1 the
				// name is prefixed by its context with "Cortex" shortened to "C"; for example,
				// "CortexM4" and FatFs give "CM4/FatFs". TrustZone contexts ending in "33S" or
				// "33NS" add "Secure/" or "NonSecure/" in front.
				if(!m_clProjectSettings.getM_sCoreFolder().isEmpty() && !usedMiddelwares.isEmpty()) {
					for (Middleware clMiddleware : usedMiddelwares) {	
						String mwCotext = CodeGenerator.getIPCoreInitializer(clMiddleware);
						if (!(clMiddleware instanceof ThirdPartySw)
								&& clMiddleware.isUsed()) {
							if(!clMiddleware.getName().toUpperCase().equals("FREERTOS")) {
								String mwName = clMiddleware.getName();

								if( CodeGenerator.isMCUDualCore() || mcu.getFamily().equals("STM32MP1")) {

									mwName = mwCotext.replace("Cortex", "C")+"/"+mwName;
								}
								if( mcu.getTrustZoneEnable() && mwCotext.endsWith("33S")) {

									mwName = "Secure/"+mwName;
								}

								if( mcu.getTrustZoneEnable() && mwCotext.endsWith("33NS")) {

									mwName = "NonSecure/"+mwName;
								}
								MiddlewareList.add(mwName);

							}
						}
					}
				}
				clRootMap.put("MiddlewareList", makeInputsXmlCompliant(MiddlewareList));

				List<String> thirdPartySourceEntries = new ArrayList<>();
				if(!m_clProjectSettings.getM_sCoreFolder().isEmpty() && !usedMiddelwares.isEmpty()) {
					for (Middleware clMiddleware : usedMiddelwares) {						
						if (clMiddleware instanceof ThirdPartySw) {
							String thirdPartyName = ((ThirdPartySw)clMiddleware).getMwName();
							// An empty middleware name falls back to the module name. The board
							// name is added as a further entry when the pack has BSP common driver
							// input.
							if(thirdPartyName.isEmpty()) thirdPartyName = ((ThirdPartySw)clMiddleware).getModuleName();
							thirdPartySourceEntries.add(thirdPartyName);
							if(clMiddleware.getCodeInputForBspCommonDriver() != null && !clMiddleware.getCodeInputForBspCommonDriver().isEmpty()) {
								thirdPartySourceEntries.add(MxSystem.getMxBoard().getBoardName());
							}

						}

					}
				}

				clRootMap.put("ThirdPartyPackList",  makeInputsXmlCompliant(thirdPartySourceEntries));

				clRootMap.put("HALDriver", "Drivers");

			} else {
				clRootMap.put("underRoot", "false");

			}

			// Empty settings fall back to 0x200 for the heap and 0x400 for the stack.
			if (!m_clProjectSettings.getHeapSize().isEmpty())
				clRootMap.put("HeapSize", makeInputsXmlCompliant(m_clProjectSettings.getHeapSize()));
			else
				clRootMap.put("HeapSize", makeInputsXmlCompliant("0x200"));

			if (!m_clProjectSettings.getStackSize().isEmpty())
				clRootMap.put("StackSize", makeInputsXmlCompliant(m_clProjectSettings.getStackSize()));
			else
				clRootMap.put("StackSize", makeInputsXmlCompliant("0x400"));

			if (STM32CubeMX.getIMainFrame().getMainPanel().isIdeMode()
					&& !STM32CubeMX.getIMainFrame().getMainPanel().isIdeAgnosticMode()) {
				PluginView m_clUpdater = STM32CubeMX.getIMainFrame().getMainPanel().getPlugin("Updater");
				String m_sRepositoryFolder = ((String) m_clUpdater.getSpecificTask(3, null)).replace("\\",
						fileSeparator);
				String firmware = (String) m_clUpdater.getSpecificTask(13, m_clProjectSettings.getFirmwarePackage());
				String driverHal = m_sRepositoryFolder + fileSeparator + firmware;
				driverHal = driverHal.replace("/", fileSeparator).replace("\\\\",fileSeparator);
				clRootMap.put("HAL_Driver",
						makeInputsXmlCompliant(driverHal));
			} else {
				clRootMap.put("HAL_Driver", makeInputsXmlCompliant(m_clProjectSettings.getHalDriversAbsolutePath()));
			}
			// The application groups are cleared and rebuilt on each call, so they do not
			// accumulate like the other lists.
			applicationGroupList.clear();
			List<Group> groupMerged = new ArrayList<>();
			groupMerged = prepareApplicationGroup(m_sMxSourceFilesNameList);
			applicationGroupList.addAll(groupMerged);
			clRootMap.put("ApplicationGroups", applicationGroupList );
			if(this.clGroupList!=null && !this.clGroupList.isEmpty()) {
				clRootMap.put("atLeastOneMiddlewareIsUsed", true);
			}
			else {
				clRootMap.put("atLeastOneMiddlewareIsUsed", false);
			}
			clRootMap.put("groups", this.clGroupList);

			// collect the BSP source files into the board sub-group
			List<String> boardFiles = new ArrayList<>();
			String boardName = MxSystem.getMxBoard().getBspBoardFolderName();
			// A source counts as a board file when its path contains "BSP", case-sensitive. The
			// BSP group is a field that outlives this call, so a second call adds the same files
			// again to an existing board sub-group. The contains check only stops the group itself
			// from being listed twice.
			for(String srcFile : m_sMxSourceFilesNameList) {
				if(srcFile.contains("BSP")) {
					boardFiles.add(srcFile);
				}
			}
			if(!boardFiles.isEmpty()) {
				if (bspComponentGroup == null) {
					bspComponentGroup = new Group("BSP",  new ArrayList<>(), false);
					bspComponentGroup.addSubGroups(boardName, "/",boardFiles );
				}
				else {
					if(bspComponentGroup.getSubGroup(boardName) == null)
						bspComponentGroup.addSubGroups(boardName, "/",boardFiles );
					else 
						bspComponentGroup.getSubGroup(boardName).addSourceFilesNameList(boardFiles);
				}
				if (!bspComponentGroupList.contains(bspComponentGroup)) {
					log.debug("bspComponentGroupList size : " + bspComponentGroupList.size());
					bspComponentGroupList.add(bspComponentGroup);
				}
			}

			log.debug("bspComponentGroupList size : " + bspComponentGroupList.size());
			if(bspComponentGroupList != null && !bspComponentGroupList.isEmpty()) {
				clRootMap.put("atLeastOneBspComponentIsUsed", true);
				clRootMap.put("bspComponentGroups", bspComponentGroupList);
			}else {
				clRootMap.put("atLeastOneBspComponentIsUsed", false);
			}

			// add device driver	
			log.debug("deviceDriverGroupList size : " + deviceDriverGroupList.size());
			if(deviceDriverGroupList != null && !deviceDriverGroupList.isEmpty()) {
				clRootMap.put("atLeastDeviceDriverIsUsed", true);
				clRootMap.put("deviceDriverGroups", deviceDriverGroupList);
			}else {
				clRootMap.put("atLeastDeviceDriverIsUsed", false);
			}
			if(!this.m_sListOfThirdPartyFiles.isEmpty()) {
				clRootMap.put("atLeastOneCmsisPackIsUsed", true);
			}else {
				clRootMap.put("atLeastOneCmsisPackIsUsed", false);
			}
			clRootMap.put("externalGroups", this.clExternalGroupList);
			clRootMap.put("linkerExtraLibList", this.clLinkerExtraLibList);
			clRootMap.put("HALGroup", this.m_clHalGroup);

			// Utilities sources are merged into the persistent utilities group, which is created
			// on first use. The group reaches the map only when it holds at least one file.
			if (this.utilitiesGroup != null && !this.utilitiesGroup.getSourceFilesNameList().isEmpty()) {
				if (this.m_clUtilitiesGroup == null) {
					this.m_clUtilitiesGroup = new Group("Utilities", this.utilitiesGroup.getSourceFilesNameList(),
							true);
				} else {
					this.m_clUtilitiesGroup.addSourceFilesNameList(this.utilitiesGroup.getSourceFilesNameList());
				}
			}
			if (m_clUtilitiesGroup != null && !m_clUtilitiesGroup.getSourceFilesNameList().isEmpty()) {
				clRootMap.put("UtilitiesGroup", this.m_clUtilitiesGroup);
			}

			// Overwrites the "family" entry set from the MCU at the top, so the template sees
			// m_sMcuFamily. This is also the value compared with "STM32L5xx" for TrustZone.
			clRootMap.put("family", m_sMcuFamily);
			HashSet<String> ALldefine = new HashSet<>();
			// Each define becomes "NAME=VALUE", or just "NAME" when the value is null or empty;
			// for example, HSE_VALUE with 8000000 gives "HSE_VALUE=8000000". memoriesList,
			// LinkerFile, Project_config and UC_cpucore keep the values of the last config.
			// Defines are appended to the member list on every call.
			for(ProjectConfig prjConfig : projectConfigs) {
				memoriesList = prjConfig.GetMemoryList(m_clProjectSettings, this.projectGenerator);
				LinkerFile = prjConfig.GetLinkerFile(m_clProjectSettings, this.projectGenerator);
				Project_config = prjConfig.getProjectCTX();
				UC_cpucore = prjConfig.getConfigName();
				List<String> defines = new ArrayList<>();
				for(Variable var : prjConfig.getcDefineNameList()) {
					if (var.getValue() != null && !var.getValue().isEmpty())
						defines.add(var.getName() + "=" + var.getValue());
					else
						defines.add(var.getName());
				}
				defines.addAll(prjConfig.getM_sCdefinesList());
				this.m_sCdefinesList.addAll(defines);
			}

			String sMcuName = MxSystem.getMxMcu().getName();
			try {
				// Of the default MCU defines, only USE_HAL_DRIVER is added, and only when HAL is
				// used. Any failure of the lookup is ignored and leaves the define list as it was.
				defaultMcuDefines = Families.getDefaultDefines(sMcuName, new Convertor().getDeviceDataBase());
				for (int i = 0; i < defaultMcuDefines.size(); i++)
					if ("USE_HAL_DRIVER".equals(defaultMcuDefines.get(i)) == true && CodeGenerator.isHALUsed()) {
						m_sCdefinesList.add( defaultMcuDefines.get(i));

					}
			} catch (ParserConfigurationException | URISyntaxException excp) {

			} catch (Exception e) {

			}

			clRootMap.put("cpucore", UC_cpucore);
			// Replaces the memoriesList stored earlier in IDE mode. The template always gets the
			// list from the last ProjectConfig in the loop above, or the field's previous value
			// when there is none.
			clRootMap.put("memoriesList", this.memoriesList);
			clRootMap.put("LinkerFile", this.LinkerFile);
			clRootMap.put("CdefinesList", makeInputsXmlCompliant(m_sCdefinesList));
			clRootMap.put("AdefinesList", makeInputsXmlCompliant(m_sAdefinesList));
			clRootMap.put("LdefinesList", makeInputsXmlCompliant(m_sLdefinesList));

			File clOutputFile = new File(sTmpPathFileName);
			FileWriter clFileWriter = new FileWriter(clOutputFile);
			clTemplate.process(clRootMap, clFileWriter);
			clFileWriter.close();
			// remove the empty lines of the generated file
			if (clOutputFile.isFile()) {
				deleteEmptyLine(clOutputFile);
			}

			cleanCode(clOutputFile);
			formatScratchFile(sTmpPathFileName);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (TemplateException e) {
			e.printStackTrace();
		}

	}
}
