package com.st.microxplorer.plugins.projectmanager.model;

import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.engine.ProjectConfig;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the group tree, the third-party include paths and files, and the path from the toolchain
 * project to the firmware.
 */
public class ConfigFileManager implements EngineConstants {
	private List<Group> clGroupList;

	private List<String> m_sThirdPartyIncludePathList;
	private ProjectSettings m_clProjectSettings;
	private String m_sRelativePathToProjectRoot = "";
	private String m_sOldRelativePathToProjectRoot = "";
	private String m_sRelativePathToThirdParty = "..";
	private String m_sFWIncRelativePath = "";

	/**
	 * Keyed by third-party name, then by category, to a list of files with no duplicates.
	 */
	private Map<String, Map<String, List<String>>> m_sListOfThirdPartyFiles = new HashMap<String, Map<String, List<String>>>();
	private List<ProjectConfig> projectConfigs = new ArrayList<ProjectConfig>();

	/**
	 * With "Cc", the text between the first and second "Cc" is split on "Jj" and its third field
	 * is taken. Without "Cc", the third "Jj" field of the whole key is taken. For example,
	 * "aJjbJjc" gives "c" before unnormalizing. If no field is found, "" is what gets
	 * unnormalized.
	 */
	public String getCmsisPackGroup(String key) {
		String cClass = "";
		String cGroup = "";
		String[] s;
		if (key.contains("Cc")) {
			s = key.split("Cc");
			if (s.length > 1) {
				cClass = s[1];
				if (cClass.contains("Jj")) {
					s = cClass.split("Jj");
					cGroup = s[2];
				}
			}
		} else {
			s = key.split("Jj");
			if (s.length > 2) {
				cGroup = s[2];
			}
		}
		cGroup = ThirdPartySw.unnormalizePdscString(cGroup);
		return cGroup;
	}

	/**
	 * Returns a new array of the same length; the input array is not modified.
	 */
	private String[] removePatchMicrium(String[] input) {
		String[] output = new String[input.length];
		for (int i = 0; i < input.length; i++) {
			output[i] = ThirdPartySw.unnormalizePdscString(input[i]);
		}
		return output;
	}

	/**
	 * The family is looked up in clGroupList, but a new family is appended to groups. A family is
	 * reused only if it is already in clGroupList. All the getGroup overloads follow this rule.
	 */
	private Group getGroup(List<Group> groups, String path, String folder,
			String name, String groupName) {
		Group grp = null;
		Group grpFamily = null;
		List<String> emptyList = new ArrayList<String>();

		grpFamily = getGroup(name);
		if (grpFamily != null) {
			grp = grpFamily.getSubGroup(groupName);
			if (grp == null) {
				grp = new Group(path, folder, groupName, emptyList);
				grpFamily.addSubGroups(grp);
			}
		} else {
			grpFamily = new Group(path, folder, name, emptyList);
			grp = new Group(path, folder, groupName, emptyList);
			grpFamily.addSubGroups(grp);
			groups.add(grpFamily);
		}
		return grp;
	}

	private Group getGroup(List<Group> groups, String path, String folder,
			String name, String cClass, String cGroup) {
		Group grpByGroup = null;
		Group grpFamily = null;
		List<String> emptyList = new ArrayList<String>();

		grpFamily = getGroup(name);
		// The subgroup key joins the parts with "//", e.g. "A" and "B" give "A//B". The longer
		// overloads append cSub_Variant, or cSub and cVariant, the same way.
		String groupName = cClass + "//" + cGroup;
		if (grpFamily != null) {
			grpByGroup = grpFamily.getSubGroup(groupName);
			if (grpByGroup == null) {
				grpByGroup = new Group(path, folder, groupName, emptyList);
				grpFamily.addSubGroups(grpByGroup);
			}
		} else {
			grpFamily = new Group(path, folder, name, emptyList);
			grpByGroup = new Group(path, folder, groupName, emptyList);
			grpFamily.addSubGroups(grpByGroup);
			groups.add(grpFamily);
		}
		return grpByGroup;
	}

	private Group getGroup(List<Group> groups, String path, String folder,
			String name, String cClass, String cGroup, String cSub_Variant) {
		Group grpBySubVariant = null;
		List<String> emptyList = new ArrayList<String>();

		Group grpFamily = null;
		grpFamily = getGroup(name);
		String groupName = cClass + "//" + cGroup + "//" + cSub_Variant;
		if (grpFamily != null) {
			grpBySubVariant = grpFamily.getSubGroup(groupName);
			if (grpBySubVariant == null) {
				grpBySubVariant = new Group(path, folder, groupName, emptyList);
				grpFamily.addSubGroups(grpBySubVariant);
			}
		} else {
			grpFamily = new Group(path, folder, name, emptyList);
			grpBySubVariant = new Group(path, folder, groupName, emptyList);
			grpFamily.addSubGroups(grpBySubVariant);
			groups.add(grpFamily);
		}
		return grpBySubVariant;
	}

	private Group getGroup(List<Group> groups, String path, String folder,
			String name, String cClass, String cGroup, String cSub,
			String cVariant) {
		Group grpBySubVariant = null;
		List<String> emptyList = new ArrayList<String>();

		Group grpFamily = null;
		grpFamily = getGroup(name);
		String groupName = cClass + "//" + cGroup + "//" + cSub + "//"
				+ cVariant;
		if (grpFamily != null) {
			grpBySubVariant = grpFamily.getSubGroup(groupName);
			if (grpBySubVariant == null) {
				grpBySubVariant = new Group(path, folder, groupName, emptyList);
				grpFamily.addSubGroups(grpBySubVariant);
			}
		} else {
			grpFamily = new Group(path, folder, name, emptyList);
			grpBySubVariant = new Group(path, folder, groupName, emptyList);
			grpFamily.addSubGroups(grpBySubVariant);
			groups.add(grpFamily);
		}
		return grpBySubVariant;
	}

	/**
	 * Returns the first family whose name equals groupName exactly, or null when the list is null,
	 * empty or has no match.
	 */
	private Group getGroup(String groupName) {

		if ((clGroupList == null) || (clGroupList.isEmpty())) {
			return null;
		} else {
			for (Group grp : clGroupList) {
				if (grp.getM_sName().equals(groupName)) {
					return grp;
				}
			}
			return null;
		}
	}

	private void prepareToolChainInclude(String path, String folder,
			List<String> includePathList, boolean isLibraryCopyReference,
			boolean isDefaultFwLocation, boolean useFolder) {
		String s = "";
		String s1 = null;
		String includePathToBeAdded = null;

		if (!folder.isEmpty() && !folder.endsWith("/")) {
			folder += "/";
		}

		path = path.replace("\\", "/");
		if (!path.isEmpty() && !path.endsWith("/")) {
			path += "/";
		}

		// Without a library copy the base is path+folder or path alone, depending on useFolder.
		// With a copy it is folder for the default firmware location and path otherwise.
		if (!isLibraryCopyReference && useFolder) {
			s = path + folder;
		} else if (!isLibraryCopyReference && !useFolder) {
			s = path;
		} else if (isLibraryCopyReference && isDefaultFwLocation) {
			s = folder;
		} else if (isLibraryCopyReference && !isDefaultFwLocation) {
			s = path;
		}

		if (!s.isEmpty() && !s.endsWith("/")) {
			s += "/";
		}

		// When useFolder is set, the base s is not used. The known prefix of each include path is
		// replaced by folder and path is put in front. For example, path "C:\x", folder "F" and
		// "Drivers/CMSIS/Include" give "C:\x\F\CMSIS\Include".
		for (String includePath : includePathList) {
			if (useFolder) {
				String tmp = updateSuffixPathName(includePath, folder);
				s1 = path + tmp;
			} else {
				s1 = new String(s);
				s1 += includePath;
			}
			includePathToBeAdded = s1.replace("/", "\\");
			// m_sThirdPartyIncludePathList must be set before this is called; it is not
			// initialised in this class.
			m_sThirdPartyIncludePathList.add(includePathToBeAdded);
		}
	}

	public String updateSuffixPathName(String oldPath, String newPath) {
		String path = "";
		// Only one leading dot is removed, so "./Drivers/x" becomes "/Drivers/x", matches no
		// prefix and takes the fallback.
		if (oldPath.startsWith(".")) {
			oldPath = oldPath.replaceFirst("\\.", "");
		}
		// The more specific prefixes are tested first; "Drivers/BSP/Components/" must stay ahead
		// of "Drivers/BSP/", and that ahead of "Drivers/".
		if (oldPath.startsWith("Middlewares/ST/")) {
			String[] s = oldPath.split("Middlewares/ST/");
			path = newPath + s[1];

		} else if (oldPath.startsWith("Middlewares/Third_Party/")) {
			String[] s = oldPath.split("Middlewares/Third_Party/");
			path = newPath + s[1];
		} else if (oldPath.startsWith("Utilities/")) {
			String[] s = oldPath.split("Utilities/");
			path = newPath + s[1]; // utilities
		} else if (oldPath.startsWith("Drivers/BSP/Components/")) {
			String[] s = oldPath.split("Drivers/BSP/Components/");
			path = newPath + s[1]; // components
		} else if (oldPath.startsWith("Drivers/BSP/")) {
			String[] s = oldPath.split("Drivers/BSP/");
			path = newPath + s[1]; // BSP
		} else if (oldPath.startsWith("Drivers/")) {
			String[] s = oldPath.split("Drivers/");
			path = newPath + s[1]; // HAL + CMSIS
		} else {
			if (newPath.endsWith("/")) {
				path = newPath + oldPath;
			} else {
				path = newPath + "/" + oldPath;
			}
		}
		return path;
	}

	/**
	 * "Utilities/" is not accepted here, although updateSuffixPathName handles it.
	 */
	public boolean checkFileSuffix(String filePath) {
		boolean result = false;

		if (filePath.startsWith("Middlewares/ST/")
				|| filePath.startsWith("Middlewares/Third_Party/")
				|| filePath.startsWith("Drivers/BSP/")
				|| filePath.startsWith("Drivers/")) {
			result = true;
		}

		return result;
	}

	public boolean checkBspSuffix(String filePath) {
		boolean result = false;

		if (filePath.startsWith("Drivers/BSP/")) {
			result = true;
		}

		return result;
	}

	/**
	 * Returns "" for a name without one of the four known prefixes.
	 */
	public String removeSuffix(String fileName) {
		String name = "";
		String tab[];
		if (fileName.startsWith("Middlewares/ST/")) {
			tab = fileName.split("Middlewares/ST/");
			name = tab[1];

		} else if (fileName.startsWith("Middlewares/Third_Party/")) {
			tab = fileName.split("Middlewares/Third_Party/");
			name = tab[1];
		} else if (fileName.startsWith("Drivers/BSP/")) {
			tab = fileName.split("Drivers/BSP/");
			name = tab[1];
		} else if (fileName.startsWith("Drivers/")) {
			tab = fileName.split("Drivers/");
			name = tab[1];
		}
		return name;
	}

	public String updateSuffixFileName(String folder, String fileName) {
		String currentFileName = "";
		if (checkFileSuffix(fileName)) {
			currentFileName = removeSuffix(fileName);
		}
		return currentFileName;
	}

	public List<ProjectConfig> getProjectConfigs() {
		return projectConfigs;
	}

	public void setProjectConfigs(List<ProjectConfig> projectConfigs) {
		this.projectConfigs = projectConfigs;
	}

	public void addProjectConfig(ProjectConfig projectConfig) {
		projectConfigs.add(projectConfig);
	}

	/**
	 * Names are read as vendor.pack.version. A pack name found in no other name maps to the pack
	 * alone. If vendor.pack occurs more than once, the full name is kept. Otherwise vendor.pack is
	 * used. Matching is by substring and counts the name itself. For example, {"A.P.1", "B.P.2"}
	 * maps each to "A.P" and "B.P".
	 */
	private Map<String, String> sortedByGroupName(Set<String> thirdPartyNames) {
		Map<String, String> group = new HashMap<String, String>();
		for (String thirdPartyName : thirdPartyNames) {
			String packName = getPackName(thirdPartyName);
			String vendor = getVendor(thirdPartyName);
			int nbOfPackName = 0;
			int nbOfVersion = 0;
			for (String key : thirdPartyNames) {
				if (key.contains(packName)) {
					nbOfPackName++;
				}
			}
			if (nbOfPackName > 1) {
				for (String key : thirdPartyNames) {
					if (key.contains(vendor + "." + packName)) {
						nbOfVersion++;
					}
				}
				if (nbOfVersion > 1) {
					group.put(thirdPartyName, thirdPartyName);
				} else {
					group.put(thirdPartyName, vendor + "." + packName);
				}

			} else {
				group.put(thirdPartyName, packName);
			}
		}
		return group;
	}

	/**
	 * Returns "" for names with fewer than three dot-separated fields. An empty pack name is
	 * contained in every name.
	 */
	private String getPackName(String thirdPartyName) {
		String packName = "";
		String[] s = thirdPartyName.split("\\.");
		if (s.length >= 3) {
			packName = s[1];
		}
		return packName;
	}

	private String getVendor(String thirdPartyName) {
		String vendor = "";
		String[] s = thirdPartyName.split("\\.");
		if (s.length >= 3) {
			vendor = s[0];
		}
		return vendor;
	}

	/**
	 * Joins every field after the second, e.g. "A.P.1.2.3" gives "1.2.3".
	 */
	private String getVersion(String thirdPartyName) {
		String version = "";
		String[] s = thirdPartyName.split("\\.");
		if (s.length >= 3) {
			for (int i = 2; i < s.length; i++) {
				version = version + s[i];
				if (i != s.length - 1) {
					version = version + ".";
				}
			}
		}
		return version;
	}

	public String getM_sFWIncRelativePath() {
		return m_sFWIncRelativePath;
	}

	public void setM_sFWIncRelativePath(String m_sFWIncRelativePath) {
		this.m_sFWIncRelativePath = m_sFWIncRelativePath;
	}

	/**
	 * Only applicative categories are merged. Groups with the same name across categories are
	 * concatenated, duplicates included, with slashes turned into backslashes.
	 */
	private Map<String, List<String>> sortedFilesByGroup(
			Map<String, Map<String, List<String>>> listOfFiles) {
		Map<String, List<String>> filesByGroup = new HashMap<String, List<String>>();
		Map<String, List<String>> filesByCategory = new HashMap<String, List<String>>();
		Set<String> groups;
		Set<String> categorys;
		List<String> listOfiles;

		categorys = listOfFiles.keySet();
		String s = null;
		String s1 = null;
		for (String category : categorys) {
			if (isAnApplicativeCategory(category)) {
				filesByCategory = listOfFiles.get(category);
				groups = filesByCategory.keySet();
				for (String group : groups) {
					if (filesByGroup.containsKey(group)) {
						for (String sSourceFileName : filesByCategory
								.get(group)) {
							s = new String(sSourceFileName);
							s1 = s.replace("/", "\\");
							filesByGroup.get(group).add(s1);
						}
					} else {
						listOfiles = new ArrayList<String>();
						for (String sSourceFileName : filesByCategory
								.get(group)) {
							s = new String(sSourceFileName);
							s1 = s.replace("/", "\\");
							listOfiles.add(s1);
						}
						filesByGroup.put(group, listOfiles);
					}
				}
			}
		}
		return filesByGroup;
	}

	/**
	 * Results accumulate across calls per third-party name and category. Groups are flattened and
	 * each file is stored once. Lists from earlier calls are extended in place.
	 */
	private void keepThirdPartyFile(String thirdPartyName,
			Map<String, Map<String, List<String>>> listOfFiles) {
		Map<String, List<String>> keepFilesByCategory = new HashMap<String, List<String>>();
		if (m_sListOfThirdPartyFiles.containsKey(thirdPartyName)) {
			keepFilesByCategory = m_sListOfThirdPartyFiles.get(thirdPartyName);
		}
		Map<String, List<String>> filesByCategoryAndGroup = null;
		Set<String> categorys = listOfFiles.keySet();
		Set<String> groups;
		List<String> keepFiles;
		for (String category : categorys) {
			keepFiles = new ArrayList<String>();
			if (keepFilesByCategory.containsKey(category)) {
				keepFiles = keepFilesByCategory.get(category);
			}
			filesByCategoryAndGroup = listOfFiles.get(category);
			groups = filesByCategoryAndGroup.keySet();

			for (String group : groups) {
				for (String sSourceFileName : filesByCategoryAndGroup
						.get(group)) {
					if (!keepFiles.contains(sSourceFileName)) {
						keepFiles.add(sSourceFileName);
					}
				}
			}
			keepFilesByCategory.put(category, keepFiles);
		}
		m_sListOfThirdPartyFiles.put(thirdPartyName, keepFilesByCategory);
	}

	private List<String> getIncludePath(
			Map<String, Map<String, List<String>>> listOfFiles) {
		Map<String, List<String>> filesByCategory = new HashMap<String, List<String>>();
		List<String> listOfIncludes = new ArrayList<String>();
		Set<String> groups;
		Set<String> categorys;

		categorys = listOfFiles.keySet();
		for (String category : categorys) {
			// "include" entries are added as given, without de-duplication or separator change.
			if (category.contentEquals("include")) {
				filesByCategory = listOfFiles.get(category);
				groups = filesByCategory.keySet();
				for (String group : groups) {
					listOfIncludes.addAll(filesByCategory.get(group));
				}
			} else if (category.contentEquals("header")) {
				filesByCategory = listOfFiles.get(category);
				groups = filesByCategory.keySet();
				for (String group : groups) {
					List<String> files = filesByCategory.get(group);
					for (String s : files) {
						// A header keeps only its directory with forward slashes, e.g. "dir\a.h"
						// gives "dir". Each directory is added once.
						int index = s.length();
						s = s.replaceAll("\\\\", "/");
						int lastIndex = s.lastIndexOf("/");
						if (lastIndex < index) {
							index = lastIndex;
						}
						String includePath = s.substring(0, index);
						if (!listOfIncludes.contains(includePath)) {
							listOfIncludes.add(includePath);
						}
					}
				}
			}

		}

		return listOfIncludes;
	}

	@Deprecated
	void updateTmpFile() {

	}

	public String getRelativePath() {
		String toolChainLocation;
		String[] dir;

		int i = 1;

		String relativePath = "";

		toolChainLocation = getToolChainProjectPath();

		if (m_clProjectSettings.getTargetToolchain().equals("STM32CubeIDE")) {
			toolChainLocation = m_clProjectSettings.getProjectPath();
		}

		if (fileSeparator.equals("/")) {
			toolChainLocation = toolChainLocation.replaceAll("//*", "/")
					.replace(m_clProjectSettings.getProjectPath(), "");
		} else {
			toolChainLocation = toolChainLocation.replaceAll("//*", "\\\\")
					.replace(
							m_clProjectSettings.getProjectPath().replaceAll(
									"//*", "\\\\"), "");
		}

		if (fileSeparator.contains("\\")) {
			dir = toolChainLocation.split("\\\\");
		} else {
			dir = toolChainLocation.split(fileSeparator);
		}


		// One ".." is emitted per remaining directory level, skipping the empty element that the
		// leading separator leaves at index 0. For example, project "/p" and toolchain
		// "/p/MDK-ARM" give "/MDK-ARM", which splits into ["", "MDK-ARM"] and yields "../".
		// STM32CubeIDE always yields "".
		if (!m_clProjectSettings.getTargetToolchain().startsWith("STM32CubeIDE")) {
			for (; i < dir.length; i++) {
				relativePath = relativePath + ".." + fileSeparator;
			}
		}
		return relativePath;
	}

	private void setRelativePathToProjectRoot() {
		String sRepositoryFolder;
		String sProjectPath = "";

		// The previous value is kept in m_sOldRelativePathToProjectRoot before it is recomputed.
		m_sOldRelativePathToProjectRoot = m_sRelativePathToProjectRoot;

		if (isRelativePathShouldBeUsed()) {
			m_sRelativePathToProjectRoot = getRelativePath();
			// Only this branch changes the third-party path; otherwise it keeps its last value,
			// which starts as "..".
			m_sRelativePathToThirdParty = m_sRelativePathToProjectRoot;
		} else {
			sRepositoryFolder = m_clProjectSettings.getRepositoryFolder() + "/";
			sRepositoryFolder = sRepositoryFolder.replace("/", fileSeparator)
					.replace("\\\\", fileSeparator).replace("//", fileSeparator);
			// On Windows a UNC repository path such as //server/share loses one of its two leading
			// backslashes in the replace above, so one separator is put back in front to restore
			// it.
			if (m_clProjectSettings.getPackRepositoryFolder().startsWith("//") &&
					System.getProperty("os.name").toLowerCase().indexOf("win") != -1) {
				sRepositoryFolder = fileSeparator + sRepositoryFolder;
			}

			if (!m_clProjectSettings.isDefaultFWLocation()) {
				sProjectPath = getToolChainProjectPath().replace("/", fileSeparator);
				if (m_clProjectSettings.getTargetToolchain().equals("STM32CubeIDE")) {
					sProjectPath = m_clProjectSettings.getProjectPath().replace("/", fileSeparator);
				}
				Path clPathAbsolute = Paths.get(m_clProjectSettings.getM_sCustomerFirmwarePackage());
				Path clPathBase = Paths.get(sProjectPath);
				/* Check if the two absolute paths can be related to each other. */
				if (clPathBase.getRoot().equals(clPathAbsolute.getRoot()))
				{
					/* Can't construct a relative path between two different drives and/or file systems */
					Path clPathRelative = clPathBase.relativize(clPathAbsolute);
					/* Return absolute path if the relative has a longer length */
					if (clPathRelative.toString().length() > clPathAbsolute.toString().length())
					{
						clPathRelative = clPathAbsolute;
					}
					// The result always ends with a separator so file names can be appended
					// directly.
					m_sRelativePathToProjectRoot = clPathRelative.toString();
					if(!m_sRelativePathToProjectRoot
							.endsWith(fileSeparator)) {
						m_sRelativePathToProjectRoot += fileSeparator;
					}
				}
				else
				{
					m_sRelativePathToProjectRoot = m_clProjectSettings.getM_sCustomerFirmwarePackage();
					if(!m_sRelativePathToProjectRoot
							.endsWith(fileSeparator)) {
						m_sRelativePathToProjectRoot += fileSeparator;
					}
				}
			} else { // Default location
				sProjectPath = getToolChainProjectPath().replace("/", fileSeparator);
				if (m_clProjectSettings.getTargetToolchain().equals("STM32CubeIDE")) {
					sProjectPath = m_clProjectSettings.getProjectPath().replace("/", fileSeparator);
				}
				sRepositoryFolder = m_clProjectSettings.getRepositoryFolder() + "/";
				sRepositoryFolder = sRepositoryFolder.replace("/", fileSeparator)
						.replace("\\\\", fileSeparator);
				if (m_clProjectSettings.getRepositoryFolder().startsWith("//") &&
						System.getProperty("os.name").toLowerCase().indexOf("win") != -1) {
					sRepositoryFolder = fileSeparator + sRepositoryFolder;
				}
				Path clPathRelative;
				Path clPathAbsolute = Paths.get(sRepositoryFolder);
				Path clPathBase = Paths.get(sProjectPath);
				/* Check if the two absolute paths can be related to each other. */
				if (clPathBase.getRoot().equals(clPathAbsolute.getRoot()))
				{
					/* Can't construct a relative path between two different drives and/or file systems */
					clPathRelative = clPathBase.relativize(clPathAbsolute);
					/* Return absolute path if the relative has a longer length */
					if (clPathRelative.toString().length() > clPathAbsolute.toString().length())
					{
						clPathRelative = clPathAbsolute;
					}
				}
				else
				{
					clPathRelative = clPathAbsolute;
				}
				/* The default repository is always referenced by its absolute path */
				clPathRelative = clPathAbsolute;
				// A trailing separator is always appended here too.
				m_sRelativePathToProjectRoot = clPathRelative.toString() + fileSeparator;
			}
		}
	}
}
