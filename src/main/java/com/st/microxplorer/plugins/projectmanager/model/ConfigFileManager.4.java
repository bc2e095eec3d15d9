package com.st.microxplorer.plugins.projectmanager.model;

import com.st.components.util.FilesUtils;
import com.st.components.util.ParameterSetting;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.Variable;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.engine.ProjectConfig;

import convertor.Convertor;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;

public class ConfigFileManager implements EngineConstants {
	/** Log of the class. */
	static final Logger log = Logger.getLogger(ConfigFileManager.class.getName());
	/**
	 * Joined as CMSISPath + "/Device/ST/" + family + the IAR linker folder to locate .icf files.
	 */
	private static String DeviceSTFolderPathCte = "/Device/ST/";
	private static String IarLinkerSubFolderPathCte = "/Source/Templates/iar/linker/";
	private Convertor projectGenerator;
	private List<String> m_sHalIncludePathList;
	private List<String> m_sHalSourceFilesNameList;
	private List<String> memoriesList;
	private List<String> m_sMxIncludePathNameList;
	private List<String> m_sMxSourceFilesNameList;
	private List<String> SourceFilesToRemove;
	private List<String> IncludePathsToRemove;
	private List<String> cDefineToRemove;
	private Map<String, List<String>> mapSourceFilesToRemove;
	private Map<String, List<String>> mapcDefineToRemove;
	private List<String> m_sCdefinesList;
	private List<String> m_sAdefinesList;
	private List<String> m_sLdefinesList;
	private List<Group> clGroupList;
	private List<String> LinkerFile;
	private ProjectSettings m_clProjectSettings;
	private ToolchainGenerator m_clToolchainGenerator;
	private Group m_clHalGroup;
	private Group m_clUtilitiesGroup;
	private String CMSISPath;
	private String m_sIdeName;
	private String m_sMcuFamily = "";
	private String sTmpPathFileName;
	private String m_sIdeSectionName = "";
	private String m_sSystemFilePath = "";
	private String m_sStartupFilePath = "";
	private Map<String, String> startupFilesForIde = new HashMap<String, String>();
	private int m_iIdeIndex;
	private String bootmode;
	private String Secure = "0";
	private String ExePath;
	private String Project_config = "";

	private Map<String, Object> prepareConfigData(ProjectConfig config)
			throws XPathExpressionException, IOException {

		Map<String, Object> clRootMap = new HashMap<String, Object>();

		boolean advancedStructure = false;

		Mcu mcu = MxSystem.getMxMcu();

		// The project name plus the config name with "ARM Cortex-" turned into "_", e.g. "Proj"
		// and "ARM Cortex-M7" give "Proj_M7".
		clRootMap.put("Configuration",
				makeInputsXmlCompliant(m_clProjectSettings.getProjectName() + config.getConfigName().replace("ARM Cortex-", "_")));
		clRootMap.put("mxSourceFilesNameList",
				makeInputsXmlCompliant(config.getMxSourceFileNameList()));
		
		String prjRootFolder = "";
		String mainSourceRepo = "Src";
		if (CodeGenerator.isMCUDualCore()) {
			// For "ARM Cortex-M7" this gives "CM7" plus a separator, so each core gets its own
			// tree.
			prjRootFolder = config.getConfigName().replace("ARM Cortex-", "C")  + fileSeparator;
			mainSourceRepo = config.getConfigName().replace("ARM Cortex-", "C") ;
		}		
		//add path for TZ secure only
		if (config.getSecure().equals("1")) {
			if(!prjRootFolder.isEmpty()) {
				prjRootFolder += fileSeparator + "Secure" + fileSeparator;
				mainSourceRepo += fileSeparator + "Secure";
			} else {
				prjRootFolder += fileSeparator + "Secure" + fileSeparator;
				mainSourceRepo = "Secure";
			}				
		}
		//add path for TZ non_secure only 
		if (config.getSecure().equals("0") && !CodeGenerator.isMCUDualCore()) {
			if(!prjRootFolder.isEmpty()) {
				prjRootFolder += "NonSecure" + fileSeparator ;
				mainSourceRepo += "NonSecure"; 
			} else {
				prjRootFolder += "NonSecure" + fileSeparator ;
				mainSourceRepo = "NonSecure";
			}
			
		}
		clRootMap.put("mainSourceRepo", mainSourceRepo);
		
		//MX source files
		if (!m_clProjectSettings.getM_sCoreFolder().isEmpty()) {
			mainSourceRepo = m_clProjectSettings.getM_sCoreFolder() + fileSeparator + "Src";
			clRootMap.put("mxSourceDir", prjRootFolder + m_clProjectSettings.getM_sCoreFolder()  + fileSeparator + "Src"); // For advanced structure
			clRootMap.put("mxIncDir", prjRootFolder + m_clProjectSettings.getM_sCoreFolder()  + fileSeparator + "Inc"); // For advanced structure
			clRootMap.put("sourceStructure", "Advanced");
			advancedStructure = true;
		} else {
			clRootMap.put("mxSourceDir", prjRootFolder + "Src"); // For basic
																// structure
			clRootMap.put("mxIncDir", prjRootFolder + "Inc"); // For basic
																// structure
			clRootMap.put("sourceStructure", "Basic");
		}
		
		
		// Defaults to "<core>/Src", e.g. "ARM Cortex-M4" gives "CM4/Src". On single-core parts the
		// Secure/NonSecure branches below replace it entirely.
		String prjRootFolder1 = config.getConfigName().replace("ARM Cortex-", "C")  + fileSeparator + "Src";	
		if (advancedStructure) {
			 prjRootFolder1 = config.getConfigName().replace("ARM Cortex-", "C")   + fileSeparator  + m_clProjectSettings.getM_sCoreFolder() + fileSeparator + "Src";
		} 
		// Secure only
		if (config.getSecure().equals("1") && !CodeGenerator.isMCUDualCore()) {
			 prjRootFolder1 =  "Secure"   + fileSeparator   + "Src";	
			if (advancedStructure) {
				 prjRootFolder1 =  "Secure" + fileSeparator + m_clProjectSettings.getM_sCoreFolder() + fileSeparator + "Src";
			}
		} 
		if (config.getSecure().equals("0") && !CodeGenerator.isMCUDualCore()) {
			 prjRootFolder1 =  "NonSecure"   + fileSeparator   + "Src";	
			if (advancedStructure) {
				 prjRootFolder1 =  "NonSecure"  + fileSeparator + m_clProjectSettings.getM_sCoreFolder() + fileSeparator + "Src";
			}
		} 
		if (!m_clProjectSettings.getM_sCoreFolder().isEmpty()) {
			clRootMap.put("AdvancedStructure", true);
			clRootMap.put("inc",  prjRootFolder1);
			clRootMap.put("src", prjRootFolder1);
			clRootMap.put("common", "Common");
		} else {
			clRootMap.put("AdvancedStructure", false);
			clRootMap.put("inc", prjRootFolder1 );
			clRootMap.put("src", prjRootFolder1 );			
			clRootMap.put("common", "Common");
		}

		clRootMap.put("cmsisSourceFileNameList",
				makeInputsXmlCompliant(config.getM_sCmsisSourceFileNameList()));

		HashSet<String> includes = new HashSet<String>();
		includes.addAll(m_sHalIncludePathList);

		clRootMap.put("mxIncludePaths",
				makeInputsXmlCompliant(config.getM_sMxIncludePathNameList()));
		// CMSISPath must be non-null here, because the String overload reads its length.
		clRootMap.put("CMSISPath", makeInputsXmlCompliant(CMSISPath));
		clRootMap.put("halIncludePaths",
				makeInputsXmlCompliant(config.getM_sHalIncludePathList()));
		if (MxSystem.getMxMcu().getTrustZoneEnable()) {
			// With TrustZone enabled, the files to remove are chosen per context. A missing
			// context gives an empty list, not null.
			clRootMap.put("SourceFilesToRemove", makeInputsXmlCompliant(mapSourceFilesToRemove.get(config.getContext())));
		} else {
			clRootMap.put("SourceFilesToRemove", makeInputsXmlCompliant(SourceFilesToRemove));
		}
		clRootMap.put("IncludePathsToRemove", makeInputsXmlCompliant(IncludePathsToRemove));
		
		List<Group> groupMerged = new ArrayList<Group>();
	
		
			groupMerged = prepareApplicationGroup(config.getM_sMxSourceFilesNameList());
		
		
		
		// The merged groups are stored on the config as well as in the map, so both see the same
		// list.
		config.setApplicationGroupList(groupMerged);
		clRootMap.put("ApplicationGroups", groupMerged);
		memoriesList = config.GetMemoryList(m_clProjectSettings, projectGenerator);
		clRootMap.put("memoriesList", memoriesList);
		Project_config = config.getProjectCTX();
		clRootMap.put("prj_ctx", Project_config);

		LinkerFile = config.GetLinkerFile(m_clProjectSettings, projectGenerator);
		clRootMap.put("LinkerFile", LinkerFile);
		bootmode = config.GetBootMode();
		clRootMap.put("bootmode", bootmode);
		Secure = config.getSecure();
		clRootMap.put("Secure", Secure);
		Project_config = config.getProjectCTX();
		clRootMap.put("prj_ctx", Project_config);

		// --------------- User TrustZone Input --------
		if (Project_config == "1") {
			if(m_clProjectSettings.isGeneratingUnderRoot()){
				ExePath = CodeGenerator.getProjectSettings().getWorkSpace() + fileSeparator + "Secure_nsclib";
			} else {
				ExePath = getRelativePath() + "Secure_nsclib";
			}
		} else {
			ExePath = "";
		}
		clRootMap.put("ExePath", ExePath);
		
		Project_config = config.getProjectCTX();
		// attach the secure_nsclib.o to the Non Secure Project
		clRootMap.put("prj_ctx", Project_config);
		String LinkAdditionalLibs = "";
		if (Project_config == "0") {
			LinkAdditionalLibs = ".." + fileSeparator + "Secure_nsclib" + fileSeparator + "secure_nsclib.o" ;
		} else {
			LinkAdditionalLibs= "";
		}
		clRootMap.put("LinkAdditionalLibs", LinkAdditionalLibs);
		String TrustZoneLibName = "";		
		if (Project_config == "1") {
			 TrustZoneLibName =  "secure_nsclib.o" ;
		} else {
			 TrustZoneLibName =  "";
		}
		clRootMap.put("TrustZoneLibName", TrustZoneLibName);
		//----------------END TZ STUFF ---------------------
		
		//build proper defines list
		List<String> defines = new ArrayList<String>();
		// A define with a non-empty value becomes "NAME=VALUE", otherwise just "NAME".
		for (Variable var : config.getcDefineNameList()) {
			if (var.getValue() != null && var.getValue().isEmpty() == false) {
				defines.add(var.getName()+"="+var.getValue());
			} else {
				defines.add(var.getName());
			}
		}
		config.setDefines(null,m_clProjectSettings);	

		defines.addAll(config.getM_sCdefinesList());
		// Iterate over a copy because the loop removes entries from cDefineToRemove, which would
		// throw ConcurrentModificationException on the live list. Removals go to the field itself,
		// so they carry over into later calls.
		List<String> newDefineToremove = new ArrayList<String>();
		newDefineToremove.addAll(cDefineToRemove);
		for (String def : newDefineToremove) {
			if (defines.contains(def)) {
				cDefineToRemove.remove(def);
			}
		}
		
		// When this context does not use mbedTLS, the config-file define is no longer removed. IDE
		// index 2 spells it with angle brackets and the others with quotes. remove(indexOf) drops
		// only the first occurrence.
		if (!isMbedTLSUsed(config.getContext())) {
			if (m_iIdeIndex == 2) {
				if (cDefineToRemove.contains("MBEDTLS_CONFIG_FILE=<mbedtls_config.h>")) {
					cDefineToRemove.remove(cDefineToRemove.indexOf("MBEDTLS_CONFIG_FILE=<mbedtls_config.h>"));
				}
			}else {
				if (cDefineToRemove.contains("MBEDTLS_CONFIG_FILE=\"mbedtls_config.h\"")) {
					cDefineToRemove.remove(cDefineToRemove.indexOf("MBEDTLS_CONFIG_FILE=\"mbedtls_config.h\""));
				}
			}				
		}
		
		// A context with no entry in the map yields null, which the list overload turns into an
		// empty list.
		clRootMap.put("cDefineToRemove", makeInputsXmlCompliant(mapcDefineToRemove.get(config.getContext())));
		clRootMap.put("CdefinesList", makeInputsXmlCompliant(defines));
		clRootMap.put("cpucore", config.getConfigName());
		
		List<Middleware> usedMiddelwares = MxSystem.getMxMcu().getMiddlewares();
		List<String> MiddlewareList = new ArrayList<String>();
		// The "MiddlewareList" key is absent, not empty, when the MCU has no middlewares at all.
		// Only used middlewares initialized by this config's context are listed.
		if (!usedMiddelwares.isEmpty()){
			for (Middleware clMiddleware : usedMiddelwares ) {				
				if (clMiddleware.isUsed() && CodeGenerator.getIPCoreInitializer(clMiddleware).equals(config.getContext())) {
					String mwName = clMiddleware.getName();
					if (CodeGenerator.isMCUDualCore() || mcu.getFamily().equals("STM32MP1")) {
						// The core prefix goes on first and the Secure/NonSecure prefix wraps it,
						// giving "Secure/<core>/<name>".
						mwName = CodeGenerator.getIPCoreInitializer(clMiddleware).replace("Cortex", "C") + "/" + mwName;
					}
					if(mcu.getTrustZoneEnable() && (config.getSecure().equals("1"))) {
						mwName = "Secure/" + mwName;
					}
					if(mcu.getTrustZoneEnable() && (config.getSecure().equals("0"))) {
						mwName = "NonSecure/" + mwName;
					}
					MiddlewareList.add(mwName);
				}
			}
			clRootMap.put("MiddlewareList", makeInputsXmlCompliant(MiddlewareList));
		}
			
		return clRootMap;
	}

	/**
	 * A null list gives an empty list, never null, so templates always get a list.
	 */
	private List<String> makeInputsXmlCompliant(List<String> InputsList) {
		ArrayList<String> XmlCompliantInputs = new ArrayList<String>();
		if (InputsList != null) {
			for (String input : InputsList) {
				XmlCompliantInputs.add(makeInputsXmlCompliant(input));
			}
		}
		return XmlCompliantInputs;
	}
	
	/**
	 * Unlike the list overload, a null name throws NullPointerException.
	 */
	private String makeInputsXmlCompliant(String name) {
		return xmlEscapeText(name);
	}
	
	/**
	 * Chars above 0x7e become decimal references, e.g. 'é' (233) becomes "&#233;". The five XML
	 * special chars become named entities.
	 */
	private String xmlEscapeText(String t) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '\"':
				sb.append("&quot;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				if (c > 0x7e) {
					sb.append("&#" + ((int) c) + ";");
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
	public void removeTmpFile() {
		try {
			// A null sTmpPathFileName makes File throw NullPointerException, which the outer catch
			// handles. A failed delete is only logged and never rethrown.
			File clOutputFile = new File(sTmpPathFileName);
			try {
				if (FilesUtils.delete(clOutputFile)) {
					log.info(clOutputFile.getName() + " is deleted!");
				}
			} catch (IOException e) {
				log.error("ToolchainGeneration: TmpFile deletion operation is failed.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List<String> getNeededFileNameList() {
		return m_sHalSourceFilesNameList;
	}

	public List<String> getIcfFiles() throws IOException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {

		List<String> sIcfFilesList = null;

		String sLinkerFilesPath = "";

		// A list from the toolchain generator takes precedence over the per-device table below.
		List<String> icfList = m_clToolchainGenerator.getIcfFiles();

		if (icfList != null) {
			return icfList;
		}

		// With an empty family the path prefix stays empty, so only bare file names are returned.
		if (!m_sMcuFamily.isEmpty()) {
			sLinkerFilesPath = CMSISPath + DeviceSTFolderPathCte + m_sMcuFamily + IarLinkerSubFolderPathCte;
		}

		String sDeviceID = m_clProjectSettings.getDeviceId();
		// The device id must have at least 9 chars, and at least 11 for the cases that read index
		// 10. The first 9 chars give the reference, e.g. "STM32F407VGTx" becomes "STM32F407" and
		// then "stm32f407xx_flash.icf".
		String sMcuReference = sDeviceID.substring(0, 9);

		switch (sMcuReference) {
			case "STM32F405":
			case "STM32F415":
			case "STM32F407":
			case "STM32F417":
			case "STM32F427":
			case "STM32F437":
			case "STM32F429":
			case "STM32F439":
			case "STM32F205":
			case "STM32F215":
			case "STM32F207":
			case "STM32F217":
			case "STM32L051":
			case "STM32L052":
			case "STM32L053":
			case "STM32L061":
			case "STM32L062":
			case "STM32L063":
			case "STM32F078":
			case "STM32F058":
			case "STM32F048":
			case "STM32F038":
			case "STM32F318":
			case "STM32F328":
			case "STM32F378":
			case "STM32F358":
			sIcfFilesList = new ArrayList<String>();
			sIcfFilesList.add(sLinkerFilesPath + sMcuReference.toLowerCase() + "xx_flash.icf");
				break;

			case "STM32F401":
				// Index 10 holds the flash-size letter, e.g. "STM32F401RETx" gives "E". Only C and
				// E have linker files, and this case keeps upper case, e.g.
				// "STM32F401xE_flash.icf", plus an SRAM variant.
				String sExtendedRef = sDeviceID.substring(10, 11);
				if (sExtendedRef.equals("C") || sExtendedRef.equals("E")) {
					sIcfFilesList = new ArrayList<String>();
					sIcfFilesList.add(sLinkerFilesPath + sMcuReference + "x" + sExtendedRef + "_flash.icf");
					sIcfFilesList.add(sLinkerFilesPath + sMcuReference + "x" + sExtendedRef + "_sram.icf");
				}
				break;

			case "STM32F301":
			case "STM32F302":
			case "STM32F303":
			case "STM32F334":
			case "STM32F373":
				// "STM32F303VCTx" gives "stm32f303xc_flash.icf". Other sizes leave the result
				// null.
				sExtendedRef = sDeviceID.substring(10, 11);
				if (sExtendedRef.equals("C") || sExtendedRef.equals("8")) {
					sIcfFilesList = new ArrayList<String>();
					sIcfFilesList.add(sLinkerFilesPath + sMcuReference.toLowerCase() + "x" + sExtendedRef.toLowerCase() + "_flash.icf");
				}
				break;

			case "STM32F030":
			case "STM32F031":
			case "STM32F042":
			case "STM32F051":
			case "STM32F072":
			case "STM32F071":
				sExtendedRef = sDeviceID.substring(10, 11);
				if (sExtendedRef.equals("B") || sExtendedRef.equals("8") || sExtendedRef.equals("6")) {
					sIcfFilesList = new ArrayList<String>();
					sIcfFilesList.add(sLinkerFilesPath + sMcuReference.toLowerCase() + "x" + sExtendedRef.toLowerCase() + "_flash.icf");
				}
				break;

			default:
				break;
		}
		// Null when the reference matches no case or the size letter is not listed.
		return sIcfFilesList;
	}

	public List<Group> getGroups() {
		return clGroupList;
	}

	public Group getHALGroup() {
		return m_clHalGroup;
	}
	
	/**
	 * 
	 * @return m_clUtilitiesGroup
	 */
	public Group getM_clUtilitiesGroup() {
		return m_clUtilitiesGroup;
	}

	/**
	 * 
	 * @param m_clUtilitiesGroup
	 */
	public void setM_clUtilitiesGroup(Group m_clUtilitiesGroup) {
		this.m_clUtilitiesGroup = m_clUtilitiesGroup;
	}

	/**
	 * Get CMSIS folder.
	 * 
	 * @return CMSIS folder
	 */
	public String getCMSISPath() {
		return CMSISPath;
	}

	/**
	 * Set CMSIS folder.
	 * 
	 * @param cMSISPath
	 *            cMSIS folder
	 */
	public void setCMSISPath(String cMSISPath) {
		// The new path is assigned only when a path is already set. updateCMSIS runs in both
		// cases.
		if (CMSISPath != null) {
			CMSISPath = cMSISPath;
		}
		updateCMSIS();

	}

	public void writeUsedFiles(ParameterSetting clParameterSetting, ProjectConfig prjConfig) {

		String sPathNameFiles = "";
		String sIncludePaths = "";
		String sCDefines = "";
		String sADefines = "";
		String sLDefines = "";

		List<String> _m_sMxSourceFilesNameList = m_sMxSourceFilesNameList;
		List<String> _m_sHalSourceFilesNameList = m_sHalSourceFilesNameList;
		List<String> _m_sHalIncludePathList = m_sHalIncludePathList;
		List<String> _m_sMxIncludePathNameList = m_sMxIncludePathNameList;
		List<String> _m_sCdefinesList = m_sCdefinesList;
		List<String> _m_sAdefinesList = m_sAdefinesList;
		List<String> _m_sLdefinesList = m_sLdefinesList;

		List<Group> _clGroupList = clGroupList;
		String sIdeSectionName = m_sIdeSectionName;

		// With a config, its own lists are written, and its section name gets the context as a
		// prefix, "ctx:section". Without one, the manager's fields are used.
		if (prjConfig != null) {
			_m_sMxSourceFilesNameList = prjConfig.getM_sMxSourceFilesNameList();
			_m_sHalSourceFilesNameList = prjConfig.getM_sHalSourceFilesNameList();
			_m_sHalIncludePathList = prjConfig.getM_sHalIncludePathList();
			_m_sMxIncludePathNameList = prjConfig.getM_sMxIncludePathNameList();
			_m_sCdefinesList = prjConfig.getM_sCdefinesList();
			_m_sAdefinesList = prjConfig.getM_sAdefinesList();
			_m_sLdefinesList = prjConfig.getM_sLdefinesList();
			sIdeSectionName = prjConfig.getContext() + ":" + sIdeSectionName;
		}

		// The Mx and HAL source lists must be non-null; the include and define lists below may be
		// null.
		if (!_m_sMxSourceFilesNameList.isEmpty()) {
			for (String sFileName : _m_sMxSourceFilesNameList) {
				sPathNameFiles += sFileName + ";";
			}
		}
		if (!_m_sHalSourceFilesNameList.isEmpty()) {
			for (String sFileName : _m_sHalSourceFilesNameList) {
				sPathNameFiles += sFileName + ";";
			}
		}

		// One startup file is kept per IDE name; a later call for the same IDE overwrites it.
		startupFilesForIde.put(m_sIdeName, m_sStartupFilePath);

		// System and startup paths are always appended, even when empty, which gives a lone ";".
		sPathNameFiles += m_sSystemFilePath + ";"
				+ m_sStartupFilePath + ";";
		if (!_clGroupList.isEmpty()) {
			for (Group clGroup : _clGroupList) {
				if (!clGroup.getSourceFilesNameList().isEmpty()) {
					for (String sFileName : clGroup.getSourceFilesNameList()) {
						sPathNameFiles += sFileName + ";";
					}
				}
			}
		}

		if (_m_sHalIncludePathList != null && !_m_sHalIncludePathList.isEmpty()) {
			for (String sFileName : _m_sHalIncludePathList) {
				sIncludePaths += sFileName + ";";
			}
		}
		if (_m_sMxIncludePathNameList != null && !_m_sMxIncludePathNameList.isEmpty()) {
			for (String sFileName : _m_sMxIncludePathNameList) {
				sIncludePaths += sFileName + ";";
			}
		}
		if (_m_sCdefinesList != null && !_m_sCdefinesList.isEmpty()) {
			for (String sFileName : _m_sCdefinesList) {
				// '=' becomes ':' and each entry ends with ';', e.g. "USE_HAL=1" gives
				// "USE_HAL:1;".
				sCDefines += (sFileName.replace("=", ":")) + ";";
			}
		}
		if (_m_sAdefinesList != null && !_m_sAdefinesList.isEmpty()) {
			for (String sFileName : _m_sAdefinesList) {
				sADefines += (sFileName.replace("=", ":")) + ";";
			}
		}
		if (_m_sLdefinesList != null && !_m_sLdefinesList.isEmpty()) {
			for (String sFileName : _m_sLdefinesList) {
				sLDefines += (sFileName.replace("=", ":")) + ";";
			}
		}

		clParameterSetting.setProperty(sIdeSectionName, "SourceFiles", sPathNameFiles);
		clParameterSetting.setProperty(sIdeSectionName, "HeaderPath", sIncludePaths);
		clParameterSetting.setProperty(sIdeSectionName, "CDefines", sCDefines);
		clParameterSetting.setProperty(sIdeSectionName, "ADefines", sADefines);
		clParameterSetting.setProperty(sIdeSectionName, "LDefines", sLDefines);

	}

	/**
	 * Get the path that contains third party middleware.
	 * 
	 * @param ipName
	 * @return path of third party
	 */
	public static String getThirdPartyPath(String ipName) {

		String thirdPartyPath = "";

		// Needs at least three dot-separated parts. The first two become folders and the rest stay
		// dotted, e.g. "a.b.c.d" gives "a/b/c.d". Fewer parts give "".
		String[] dir = ipName.split("\\.");

		if (dir.length >= 3) {
			thirdPartyPath = dir[0] + "/";
			thirdPartyPath += dir[1] + "/";
			for (int i = 2; i < dir.length; i++) {
				if (i == dir.length - 1) {
					thirdPartyPath += dir[i];
				}
				else {
					thirdPartyPath += dir[i] + ".";
				}
			}
		}
		return thirdPartyPath;
	}
}
