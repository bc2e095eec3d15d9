package com.st.microxplorer.plugins.projectmanager.model;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.engine.ProjectConfig;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.log4j.Logger;

public class ConfigFileManager implements EngineConstants {
	final static Logger log = Logger.getLogger(ConfigFileManager.class.getName());

	private static String CMSISFolderPathCte = "Drivers/CMSIS";
	private static String DeviceSTFolderPathCte = "/" + "Device/ST/";

	// List buffer
	private List<String> m_sHalSourceFilesNameList;
	private List<String> m_sCmsisSourceFileNameList;
	private List<String> m_sMxIncludePathNameList;
	private List<String> m_sMxSourceFilesNameList;
	private List<String> m_sExternalIncludePathList;
	private List<String> m_sExternalSourceFileNameList;

	// Objects
	private ProjectSettings m_clProjectSettings;
	private ToolchainGenerator m_clToolchainGenerator;

	// Local variables
	private String m_sFWRelativePath = "";
	private String m_sSystemFilePath = "";
	private String m_sStartupFilePath = "";
	private int m_iIdeIndex;


	/**
	 * Fills the HAL and CMSIS source lists and resolves the system file. Only the CMSIS list is
	 * reset here; HAL entries accumulate across calls and are de-duplicated by path, but the
	 * system file is appended on every call. A null prjConfig is treated as secure "-1".
	 */
	private void setHalSourceFilesNameList(List<String> neededFileNameList, ProjectConfig prjConfig) {
		m_sCmsisSourceFileNameList.clear();

		String coreFolder_path = getRelativePath() + m_clProjectSettings.getM_sCoreFolder();
		String systemSrcFolder = "Src/";
		List<String> coreList = MxSystem.getMxMcu().getCores();
		// Src Common folder case
		if ((coreList.size()>1) && !(MxSystem.getMxMcu().getFamily().startsWith("STM32MP"))) {
			coreFolder_path = getRelativePath();
			systemSrcFolder = "Common/Src/";
		}else if (MxSystem.getMxMcu().getFamily().startsWith("STM32MP")) {
			coreFolder_path = getRelativePath();
			systemSrcFolder = "Common/System/";
		}else {
			systemSrcFolder = "Src/";
		}
		// TrustZone case
		if (MxSystem.getMxMcu().getTrustZoneEnable()&& (prjConfig!=null)){
			if(prjConfig.getSecure().equals("1")){
				systemSrcFolder = "Secure/Src/";
				if (!coreFolder_path.isEmpty() && !coreFolder_path.equals("")  && !CodeGenerator.isMCUDualCore()) {
					systemSrcFolder = "Secure/" + m_clProjectSettings.getM_sCoreFolder() + fileSeparator + "Src/" ;
				}
			}
			if(prjConfig.getSecure().equals("0")){
				systemSrcFolder = "NonSecure/Src/";
				if (!coreFolder_path.isEmpty() && !coreFolder_path.equals("")  && !CodeGenerator.isMCUDualCore()) {
					systemSrcFolder = "NonSecure" + fileSeparator  + m_clProjectSettings.getM_sCoreFolder() + fileSeparator+ "Src/" ;
				}
			}
		}

		String sSystemFile;
		// Single core project inside a core folder
		if (!coreFolder_path.isEmpty() && !coreFolder_path.equals("")  && !CodeGenerator.isMCUDualCore() && !MxSystem.getMxMcu().getFamily().startsWith("STM32MP")) {
			// This first call already copies the file when it is missing, so the calls below find
			// the target in place and only resolve its name.
			sSystemFile = getRelativePath() + m_clProjectSettings.getM_sCoreFolder() + fileSeparator  + systemSrcFolder + copySystemFile("-1").getName();
			if(prjConfig !=null){
				if(!MxSystem.getMxMcu().getTrustZoneEnable()){
					sSystemFile = getRelativePath() +  m_clProjectSettings.getM_sCoreFolder() + fileSeparator + systemSrcFolder +copySystemFile(prjConfig.getSecure()).getName();
				}else{
					// With TrustZone, systemSrcFolder already holds the core folder, so it is not
					// added again.
					sSystemFile = getRelativePath() + systemSrcFolder + copySystemFile(prjConfig.getSecure()) .getName();
				}

			}else{
				sSystemFile = getRelativePath() + m_clProjectSettings.getM_sCoreFolder() + fileSeparator  + systemSrcFolder + copySystemFile("-1").getName();
			}
		} else {
			if(prjConfig !=null){
				sSystemFile = getRelativePath() + systemSrcFolder + copySystemFile(prjConfig.getSecure()).getName();
			}else{
				sSystemFile = getRelativePath() + systemSrcFolder + copySystemFile("-1").getName();
			}
		}
		String path = "";
		// The existence check below only looks in the managed repository or the user's package.
		// Either way the stored entry is built from m_sFWRelativePath.
		if (m_clProjectSettings.isDefaultFWLocation()) {
			// Default position (managed)

			path = m_clProjectSettings.getRepositoryFolder() + "/";
		} else {
			// Location given by the user
			path = m_clProjectSettings.getM_sCustomerFirmwarePackage() + "/";
		}

		if (neededFileNameList != null) {
			for (String sSourceFileName : neededFileNameList) {
				// Files named "system_" are not listed here. Their path is kept in
				// m_sSystemFilePath, and the copied system file is listed at the end instead.
				if (!sSourceFileName.contains("system_")) {
					File srcFile = new File(path + sSourceFileName);
					if (!srcFile.exists()) {
						srcFile = new File(m_sFWRelativePath + sSourceFileName);
						if (!m_sHalSourceFilesNameList.contains(srcFile.getPath())) {
							m_sHalSourceFilesNameList.add(srcFile.getPath());
						}
					} else {
						if (!m_sHalSourceFilesNameList
								.contains(m_sFWRelativePath + sSourceFileName)) {
							m_sHalSourceFilesNameList.add(m_sFWRelativePath + sSourceFileName);
						}
					}

				} else {
					m_sSystemFilePath = m_sFWRelativePath + sSourceFileName;
				}

			}
			// The startup path is refreshed only when a needed-file list was given.
			m_sStartupFilePath = m_clToolchainGenerator.getStartUp();
		}

		m_sHalSourceFilesNameList.add(sSystemFile);
		// The CMSIS entry is stored with the platform separator.
		m_sCmsisSourceFileNameList.add(sSystemFile.replace("\\\\", fileSeparator)
				.replace("/", fileSeparator).replace("//", fileSeparator).replace("\\\\", fileSeparator));
		if (prjConfig != null)
			prjConfig.setM_sCmsisSourceFileNameList(m_sCmsisSourceFileNameList);
	}
	/**
	 * Rebuilds the external include list, making each path relative to the project folder where
	 * possible.
	 */
	private void setExternalIncludePathList(List<String> includePathsList) {
		m_sExternalIncludePathList.clear();

		boolean bSpaceFilter = false;

		if (includePathsList != null) {

			// check if filter needed
			if ((m_iIdeIndex == 2) || (m_iIdeIndex == 3) || (m_iIdeIndex == 6)
					|| (m_iIdeIndex == 5) || (m_iIdeIndex == 7)) {
				bSpaceFilter = true;
			}

			String sProjectPath = getToolChainProjectPath().replace("/", fileSeparator);
			// For STM32CubeIDE, paths are relative to the project root rather than the toolchain
			// project folder.
			if(m_clProjectSettings.getTargetToolchain().equals("STM32CubeIDE")) {
				sProjectPath = m_clProjectSettings.getProjectPath().replace("/", fileSeparator);
			}
			Path clPathBase = Paths.get(sProjectPath);

			for (String sHeadersPath : includePathsList) {

				Path clPathAbsolute = Paths.get(sHeadersPath);
				Path clPathRelative;

				// Path.relativize throws IllegalArgumentException when the roots differ, for
				// example on separate Windows drives, so such paths stay absolute. With base
				// C:\p\MDK-ARM, C:\libs\inc becomes ..\..\libs\inc.
				if (clPathBase.getRoot().equals(clPathAbsolute.getRoot())) {
					clPathRelative = clPathBase.relativize(clPathAbsolute);
				} else {
					clPathRelative = clPathAbsolute;
				}

				sHeadersPath = clPathRelative.toString().replace("/", fileSeparator);

				// Need to filter all path containing a space
				if (bSpaceFilter && sHeadersPath.contains(" ")) {
					sHeadersPath = "\"" + sHeadersPath + "\"";
				}

				m_sExternalIncludePathList.add(sHeadersPath);
			}
		}

	}
	/**
	 * Same as the include list, but for source files.
	 */
	private void setExternalSourceFilesNameList(List<String> neededFileNameList) {
		boolean bSpaceFilter = false;

		m_sExternalSourceFileNameList.clear();

		if (neededFileNameList != null) {

			// check if filter needed
			if ((m_iIdeIndex == 2) || (m_iIdeIndex == 3) || (m_iIdeIndex == 6)
					|| (m_iIdeIndex == 5) || (m_iIdeIndex == 7)) {
				bSpaceFilter = true;
			}

			String sProjectPath = getToolChainProjectPath().replace("/", fileSeparator);
			if(m_clProjectSettings.getTargetToolchain().equals("STM32CubeIDE")) {
				sProjectPath = m_clProjectSettings.getProjectPath().replace("/", fileSeparator);
			}
			Path clPathBase = Paths.get(sProjectPath);

			for (String sSourceFileName : neededFileNameList) {

				Path clPathAbsolute = Paths.get(sSourceFileName);
				Path clPathRelative;

				if (clPathBase.getRoot().equals(clPathAbsolute.getRoot())) {
					clPathRelative = clPathBase.relativize(clPathAbsolute);
				} else {
					clPathRelative = clPathAbsolute;
				}

				// Unlike include paths, separators are left as Path.toString produces them.
				sSourceFileName = clPathRelative.toString();

				// Need to filter all files containing a space
				if (bSpaceFilter && sSourceFileName.contains(" ")) {
					sSourceFileName = "\"" + sSourceFileName + "\"";
				}

				m_sExternalSourceFileNameList.add(sSourceFileName);
			}
		}
	}

	/**
	 * Prefixes each header path with getRelativePath after removing the project root. On Windows,
	 * "../" with project C:\p and C:\p\Core\Inc gives ..\Core\Inc. Paths outside the root are
	 * appended unchanged.
	 */
	private void setMxIncludePath(List<String> neededHeaderPathNameList) {

		m_sMxIncludePathNameList.clear();

		if (neededHeaderPathNameList != null) {

			for (String sHeaderPathName : neededHeaderPathNameList) {
				m_sMxIncludePathNameList.add(getRelativePath().replace("/", fileSeparator)
						.replace("\\", fileSeparator)
						+ sHeaderPathName.replace("/", fileSeparator).replace("\\", fileSeparator)
						.replace((m_clProjectSettings.getProjectPath() + fileSeparator), ""));
			}
		}
	}

	private void setMxSourceFilesNameList(List<String> neededFileNameList) {
		m_sMxSourceFilesNameList.clear();

		if (neededFileNameList != null)
		{
			for (String sSourceFileName : neededFileNameList) {
				String[] sSourceTab;

				sSourceTab = sSourceFileName.split("/");
				m_clProjectSettings.getProjectPath();

				// Paths are made relative to the project location
				String sSourceLocation = (getRelativePath().replace("/", fileSeparator)
						+ sSourceFileName.replace("/", fileSeparator).replace((m_clProjectSettings.getProjectPath() + fileSeparator), "")
						).replace((fileSeparator + fileSeparator), fileSeparator);

				// Main file goes first in the list
				if (sSourceTab[sSourceTab.length - 1].contains("main")) {
					// Any file name containing "main" matches. With several, the last one seen
					// ends up first.
					m_sMxSourceFilesNameList.add(0, sSourceLocation);
				} else {
					m_sMxSourceFilesNameList.add(sSourceLocation);
				}
			}
		}

	}

	/**
	 * Copies the system template into the project only when the target is missing, so an existing
	 * file is never overwritten. A static library copies the HAL configuration template instead
	 * and returns the repository source. Otherwise "1" or "-1" returns the secure or only target,
	 * and any other value returns the non-secure target. That target has an empty path unless
	 * TrustZone is on and the part is single-core and not STM32MP.
	 */
	private File copySystemFile(String secure){
		File sSourceFile;
		File sSourceFileNS;
		String mxFamily = MxSystem.getMxMcu().getFamily();
		String systemFile = m_clProjectSettings.getRepositoryFolder() +  "/"+
				CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_"+mxFamily.toLowerCase()+"xx.c";
		String systemFile_NS ="";
		// On dual-core STM32H7 the boot mode selects the template: "boot0", then "boot2" or
		// "boot4", then everything else.
		if(CodeGenerator.isMCUDualCore() && mxFamily.startsWith("STM32H7")){
			if(CodeGenerator.getBootMode().equals("boot0")){
				systemFile = m_clProjectSettings.getRepositoryFolder() +  "/"+CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_stm32h7xx_dualcore_boot_cm4_cm7.c";
			}else if(CodeGenerator.getBootMode().equals("boot2") || CodeGenerator.getBootMode().equals("boot4")){
				systemFile = m_clProjectSettings.getRepositoryFolder() +  "/"+CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_stm32h7xx_dualcore_bootcm4_cm7gated.c";
			}else{
				systemFile = m_clProjectSettings.getRepositoryFolder() +  "/"+CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_stm32h7xx_dualcore_bootcm7_cm4gated.c";
			}
		}
		// TrustZone replaces any template chosen above with the _s and _ns variants.
		if(MxSystem.getMxMcu().getTrustZoneEnable()){
			systemFile = m_clProjectSettings.getRepositoryFolder() +  "/" +CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_"+mxFamily.toLowerCase()+"xx_s.c";
			systemFile_NS = m_clProjectSettings.getRepositoryFolder() +  "/"+CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_"+mxFamily.toLowerCase()+ "xx_ns.c";
		}

		sSourceFile = new File (systemFile);
		sSourceFileNS = new File (systemFile);

		// Static library: the HAL configuration template is copied instead
		String halconfTemplate = "";
		if(CodeGenerator.isStaticLibrary()){
			halconfTemplate = m_clProjectSettings.getRepositoryFolder() +    "/Drivers/"+mxFamily + "xx_HAL_Driver" + fileSeparator+"Inc"+fileSeparator + mxFamily.toLowerCase()+"xx_hal_conf_template.h";
			sSourceFile = new File (halconfTemplate);
		}

		String TargetFile ="";
		String TargetFileNS="";
		List<String> coreList = MxSystem.getMxMcu().getCores();
		// The multi-core and STM32MP checks come before TrustZone, so those layouts get a single
		// target and no non-secure copy.
		if((coreList.size()>1) && !(MxSystem.getMxMcu().getFamily().startsWith("STM32MP")) ){
			TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + "Common/Src/"+sSourceFile.getName();
		}else if(MxSystem.getMxMcu().getFamily().startsWith("STM32MP")){
			TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + "Common/System/"+sSourceFile.getName();
		}else if(MxSystem.getMxMcu().getTrustZoneEnable()){
			sSourceFileNS = new File (systemFile_NS);
			if(m_clProjectSettings.getM_sCoreFolder().isEmpty()) {
				TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + "Secure/Src/"+sSourceFile.getName();
				TargetFileNS = m_clProjectSettings.getProjectPath() + fileSeparator + "NonSecure/Src/"+sSourceFileNS.getName();
			}else{
				TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + "Secure"+fileSeparator+m_clProjectSettings.getM_sCoreFolder()+ fileSeparator+"Src/"+sSourceFile.getName();
				TargetFileNS = m_clProjectSettings.getProjectPath() + fileSeparator + "NonSecure"+fileSeparator+m_clProjectSettings.getM_sCoreFolder()+ fileSeparator+ "Src/"+sSourceFileNS.getName();
			}
		} else if(m_clProjectSettings.getM_sCoreFolder().isEmpty()){
			TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + "Src/"+sSourceFile.getName();
		} else {
			TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + m_clProjectSettings.getM_sCoreFolder()+ fileSeparator+"Src/"+sSourceFile.getName();
		}


		// Static library: the target is the HAL configuration header with "_template" removed,
		// e.g. stm32l4xx_hal_conf_template.h becomes stm32l4xx_hal_conf.h in Inc or Common/Inc.
		if(CodeGenerator.isStaticLibrary()){
			if((coreList.size()>1)){
				TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + "Common/Inc/"+sSourceFile.getName().replace("_template", "");
			}else {
				TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + "Inc/"+sSourceFile.getName().replace("_template", "");
			}
		}

		File sTargetFile = new File (TargetFile);
		File sTargetFileNS = new File (TargetFileNS);
		// The non-secure copy is nested here, so it is attempted only when the secure target was
		// also missing.
		if(sTargetFile.exists() == false){
			Path input = FileSystems.getDefault().getPath(sSourceFile.getPath());
			Path output = FileSystems.getDefault().getPath(TargetFile);

			try {
				// Check if path exist, if not create it
				File systemDir = new File(output.getParent().toString());
				if (!systemDir.exists()) {
					systemDir.mkdirs();
				}
				Files.copy(input, output);
			} catch (NoSuchFileException e) {
				// A missing template is only logged, and the target File is still returned.
				log.warn(sSourceFile.getPath() +" Not found.");
			}  catch (IOException e) {
				e.printStackTrace();
			}

			// Copy system_x_ns.c file when TrustZone enabled
			if (!TargetFileNS.isEmpty() && ( sTargetFileNS.exists() == false)){
				Path inputNS = FileSystems.getDefault().getPath(sSourceFileNS.getPath());
				Path outputNS = FileSystems.getDefault().getPath(TargetFileNS);
				try {
					// Check if path exist, if not create it
					File systemDir = new File(outputNS.getParent().toString());
					if (!systemDir.exists()) {
						systemDir.mkdirs();
					}
					Files.copy(inputNS, outputNS);
				} catch (NoSuchFileException e) {
					log.warn(sSourceFileNS.getPath() +" Not found.");
				}  catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// return file to includes
		if (CodeGenerator.isStaticLibrary())
			return sSourceFile;
		if (secure.equals("1") || secure.equals("-1"))
			return (sTargetFile);
		else
			return sTargetFileNS;
	}

	/**
	 * Boolean variant: the secure flag picks the _s or _ns template directly, but dual-core
	 * STM32H7 takes precedence over it. Both TrustZone targets are named after the same source
	 * file.
	 */
	private File copySystemFile(boolean secure){
		File sSourceFile;
		String mxFamily = MxSystem.getMxMcu().getFamily();
		String systemFile = m_clProjectSettings.getRepositoryFolder() +  "/"+
				CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_"+mxFamily.toLowerCase()+"xx.c";
		if(CodeGenerator.isMCUDualCore() && mxFamily.startsWith("STM32H7")){
			if(CodeGenerator.getBootMode().equals("boot0")){
				systemFile = m_clProjectSettings.getRepositoryFolder() +  "/"+CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_stm32h7xx_dualcore_boot_cm4_cm7.c";
			}else if(CodeGenerator.getBootMode().equals("boot2") || CodeGenerator.getBootMode().equals("boot4")){
				systemFile = m_clProjectSettings.getRepositoryFolder() +  "/"+CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_stm32h7xx_dualcore_bootcm4_cm7gated.c";
			}else{
				systemFile = m_clProjectSettings.getRepositoryFolder() +  "/"+CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_stm32h7xx_dualcore_bootcm7_cm4gated.c";
			}
		}else if(secure){
			systemFile = m_clProjectSettings.getRepositoryFolder() +  "/"+CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_"+mxFamily.toLowerCase()+ "xx_s.c";
		}else if(secure==false){
			systemFile = m_clProjectSettings.getRepositoryFolder() +  "/"+CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_"+mxFamily.toLowerCase()+ "xx_ns.c";
		}

		sSourceFile = new File (systemFile);

		// Static library: the HAL configuration template is copied instead
		String halconfTemplate = "";
		if(CodeGenerator.isStaticLibrary()){
			halconfTemplate = m_clProjectSettings.getRepositoryFolder() +    "/Drivers/"+mxFamily + "xx_HAL_Driver" + fileSeparator+"Inc"+fileSeparator + mxFamily.toLowerCase()+"xx_hal_conf_template.h";
			sSourceFile = new File (halconfTemplate);
		}

		String TargetFile ="";
		String TargetFileNS="";
		List<String> coreList = MxSystem.getMxMcu().getCores();
		if((coreList.size()>1) && !(MxSystem.getMxMcu().getFamily().startsWith("STM32MP")) ){
			TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + "Common/Src/"+sSourceFile.getName();
		}else if(MxSystem.getMxMcu().getFamily().startsWith("STM32MP")){
			TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + "Common/System/"+sSourceFile.getName();
		}else if(MxSystem.getMxMcu().getTrustZoneEnable()){

			if(m_clProjectSettings.getM_sCoreFolder().isEmpty()) {
				TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + "Secure/Src/"+sSourceFile.getName();
				TargetFileNS = m_clProjectSettings.getProjectPath() + fileSeparator + "NonSecure/Src/"+sSourceFile.getName();
			}else{
				TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + "Secure"+fileSeparator+m_clProjectSettings.getM_sCoreFolder()+ fileSeparator+"Src/"+sSourceFile.getName();
				TargetFileNS = m_clProjectSettings.getProjectPath() + fileSeparator + "NonSecure"+fileSeparator+m_clProjectSettings.getM_sCoreFolder()+ fileSeparator+ "Src/"+sSourceFile.getName();
			}
		} else if(m_clProjectSettings.getM_sCoreFolder().isEmpty()){
			TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + "Src/"+sSourceFile.getName();
		} else {
			TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + m_clProjectSettings.getM_sCoreFolder()+ fileSeparator+"Src/"+sSourceFile.getName();
		}



		if(CodeGenerator.isStaticLibrary()){
			if((coreList.size()>1)){
				TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + "Common/Inc/"+sSourceFile.getName().replace("_template", "");
			}else {
				TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + "Inc/"+sSourceFile.getName().replace("_template", "");
			}
		}
		File sTargetFile = new File (TargetFile);
		File sTargetFileNS = new File (TargetFileNS);
		if(sTargetFile.exists() == false){
			Path input = FileSystems.getDefault().getPath(sSourceFile.getPath());
			Path output = FileSystems.getDefault().getPath(TargetFile);

			try {
				// Check if path exist, if not create it
				File systemDir = new File(output.getParent().toString());
				if (!systemDir.exists()) {
					systemDir.mkdirs();
				}
				// The source is checked before copying, so a missing template is logged rather
				// than thrown.
				if(sSourceFile.exists())
					Files.copy(input, output);
				else
					log.warn(sSourceFile.getPath()+" doesn't exist.");
			} catch (IOException e) {
				e.printStackTrace();

			}

			if (!TargetFileNS.isEmpty() && ( sTargetFileNS.exists() == false)){
				Path inputNS = FileSystems.getDefault().getPath(sSourceFile.getPath());
				Path outputNS = FileSystems.getDefault().getPath(TargetFileNS);
				try {
					// Check if path exist, if not create it
					File systemDir = new File(outputNS.getParent().toString());
					if (!systemDir.exists()) {
						systemDir.mkdirs();
					}
					Files.copy(inputNS, outputNS);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}


		// return file to includes
		if (CodeGenerator.isStaticLibrary())
			return sSourceFile;
		else
			return (sTargetFile);
	}


}
