package com.st.microxplorer.plugins.projectmanager.model;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.MwFile;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.engine.ProjectConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Collects project source files into tool chain groups: middleware, HAL driver, BSP, other-vendor
 * drivers, utilities and documentation. Pack keys are split with the getCmsisPack* helpers.
 */
public class ConfigFileManager implements EngineConstants {

	static final Logger log = Logger.getLogger(ConfigFileManager.class.getName());

	private List<String> m_sHalSourceFilesNameList;

	private List<Group> clGroupList;

	private List<Group> applicationGroupList;

	private ProjectSettings m_clProjectSettings;

	private Group m_clHalGroup;
	private Group m_clUtilitiesGroup;
	/**
	 * BSP and device driver groups are created lazily, shared across calls, and held at most once
	 * in their lists.
	 */
	private List<Group> bspComponentGroupList;
	private Group bspComponentGroup;
	private List<Group> deviceDriverGroupList;
	private Group deviceDriverGroup;
	private Group utilitiesGroup;
	
	// The MCU Family (eg. STM32F4)
	private String m_sMcuFamily = "";
	
	//Firmware base path

	private String m_sFWRelativePath = "";

	private List<ProjectConfig> projectConfigs = new ArrayList<>();

	/*
	 * Builds the middleware, BSP, HAL and utilities groups of the tool chain
	 */

	private void prepareToolChainGroups() {

		String mxProjectPath = m_clProjectSettings.getProjectPath();
		List<Middleware> usedMiddelwares = MxSystem.getMxMcu().getMiddlewares();

		// Third party software and middlewares not marked as used get no group.
		if (!usedMiddelwares.isEmpty()) {// User has used any middleware
			for (Middleware clMiddleware : usedMiddelwares) {

				// Third party software is skipped here.
				if ((Object) clMiddleware instanceof ThirdPartySw) {
					continue;
				}
				if (clMiddleware.isUsed() == false) {
					continue;
				}

				CodeGenerator.getIPCoreInitializer(clMiddleware);
				String mwName = clMiddleware.getName();
				String grpName = clMiddleware.getName();
				List<String> mwFiles = new ArrayList<>();

				// Preparing mwFiles: all the files not located under the project path
				for (String filename : m_sHalSourceFilesNameList) {
					String str = filename.replace("/", fileSeparator).replace("\\", "_");
					String projectpathFormated = mxProjectPath.replace("/", fileSeparator)
							.replace("\\", fileSeparator).replace("\\", "_");
					// Both sides went through the same separator formatting, so the match compares
					// like with like. The project path is placed in the regular expression
					// unquoted.
					if (!str.matches(".*" + projectpathFormated + ".*")) {
						mwFiles.add(filename);
					}
				}
				// End extraction

				// Now extract files that we put in Application Group
				List<String> targetFiles = new ArrayList<>();
				for (String filename : m_sHalSourceFilesNameList) {
					String str = filename.replace("/", fileSeparator).replace("\\", "_");
					String projectpathFormated = (mxProjectPath + "/" + mwName)
							.replace("/", fileSeparator).replace("\\", fileSeparator).replace("\\", "_");
					// Files under "<project>/<middleware>/App" are excluded from Target here; the
					// next loop picks them up instead.
					String NotInlist = projectpathFormated + "_App";
					if (str.matches(".*" + projectpathFormated + ".*")
							&& !str.matches(".*" + NotInlist + ".*")) {
						targetFiles.add(filename);
					}
				}
				if (!targetFiles.isEmpty()) {
					grpName = "Target";
					applicationGroupList.add(new Group(mwName + "/" + grpName, targetFiles, true));
				}
				// examine if files belong to generated Main
				List<String> generatedFiles = new ArrayList<>();
				for (String filename : m_sHalSourceFilesNameList) {
					String str = filename.replace("/", fileSeparator).replace("\\", "_");
					String projectpathFormated = (mxProjectPath + "/" + mwName + "/App")
							.replace("/", fileSeparator).replace("\\", fileSeparator).replace("\\", "_");
					if (str.matches(".*" + projectpathFormated + ".*")) {
						generatedFiles.add(filename);
					}
				}
				if (!generatedFiles.isEmpty()) {
					grpName = "App";
				}
				// Ends

				if (clMiddleware.getName().equals("PDM2PCM")) {
					mwName = "PDMFilter";
				}
				if (clMiddleware.getName().equals("OPENAMP")) {
					mwName = "OpenAMP";
				}
				// This group receives the whole m_sHalSourceFilesNameList, not mwFiles or
				// targetFiles.
				clGroupList.add(new Group(mwName, m_sHalSourceFilesNameList, true));
				if (!clMiddleware.getBspComponentFiles().isEmpty()) {
					List<MwFile> bspcomponentFiles = clMiddleware.getBspComponentFiles();

					List<String> files = new ArrayList<> ();
					for (MwFile file : bspcomponentFiles) {
						// Only files of category "source" are listed. Each gets m_sFWRelativePath
						// as a prefix.
						if(file.getCategory().contentEquals("source"))
							files.add(m_sFWRelativePath+file.getFullName());
					}

					// One BSP group is shared by all middlewares. The first one with BSP component
					// files creates it and its "Components" subgroup, and later ones only append
					// to that subgroup.
					if(bspComponentGroup == null) {
						bspComponentGroup = new Group("BSP" , new ArrayList<> (), false);  
						bspComponentGroup.addSubGroups("Components", "/", files); 
					} else {
						bspComponentGroup.getSubGroup("Components").addSourceFilesNameList(files);
					}
					// The contains check keeps the shared group in the list at most once, however
					// many middlewares feed it.
					if( !bspComponentGroupList.contains(bspComponentGroup))
					{
						log.debug("bspComponentGroupList size : " + bspComponentGroupList.size());
						bspComponentGroupList.add(bspComponentGroup);
					}

				}

			}

		}

		// adding allsourcefile (user code + hal + projectConfig) after this loop :
		// All files from HAL driver and user code

		List<String> allsourcesFile = m_sHalSourceFilesNameList;
		// allsourcesFile is the same list object as m_sHalSourceFilesNameList, so these additions
		// also change that field and every group built from it.
		for (ProjectConfig prjConfig : projectConfigs) {
			if (prjConfig.getM_sHalSourceFilesNameList() != null) {
				allsourcesFile.addAll(prjConfig.getM_sHalSourceFilesNameList());
			}
		}
		allsourcesFile.addAll(allsourcesFile);

		m_clHalGroup = new Group(m_sMcuFamily + "_HAL_Driver", allsourcesFile, true);
		m_clUtilitiesGroup = new Group("Utilities", allsourcesFile, true);
	}

	/**
	 * Prepare the group tree to represent a software pack (e.g. STM32F4_DSP_BasicMath)
	 * 
	 * @param path
	 * @param groups
	 * @param folder
	 * @param name
	 * @param componentByGroup
	 * @param isLibraryCopyReference
	 * @param isDefaultFwLocation
	 * @param useFolder
	 */
	private void prepareToolChainGroups(String path , List<Group> groups,String folder,String name,Map<String,List<String>> componentByGroup,
			boolean isLibraryCopyReference, boolean isDefaultFwLocation, boolean useFolder) {

		String cClass = "";
		String cGroup = "";
		String cSubVariant = "";
		String cSub = "";
		String cVariant = "";
		String groupName = "";

		// Normalizes both prefixes so concatenation needs no separator. For example, path "C:\fw"
		// becomes "C:/fw/" and folder "Src" becomes "Src/". An empty path stays empty so results
		// stay relative.
		if(!folder.endsWith("/")) {
			folder += "/";
		}
		path = path.replace("\\", "/");
		if(!path.isEmpty() && !path.endsWith("/")) {
			path += "/";
		}

		// Management of path & folder if this is the reference copy
		
		if(isLibraryCopyReference && isDefaultFwLocation) {
			path = folder;
		}

		if(isLibraryCopyReference && !isDefaultFwLocation) {
			folder = "";
		}
		
		for (String cmpByGroup : componentByGroup.keySet()) {

			List<String> files = componentByGroup.get(cmpByGroup);
			// Keys are colon-separated, "Class:Group[:...]". Two to four parts map to
			// "Class/Group", "Class/Group/SubVariant" or "Class/Group/Sub/Variant". For example,
			// "Device:Startup" becomes "Device/Startup". Any other count leaves group null, and
			// the files are skipped.
			String[] groupList = cmpByGroup.split(":");

			Group group = null;
			groupList = removePatchMicrium(groupList);
			int length = groupList.length;
			switch(length)
			{

			    case 2:
				    // Class:Group
			    	cClass = groupList[0];
			    	cGroup = groupList[1];
			    	groupName = cClass+"/"+cGroup;
			    	group = getGroup(groups, path, folder, name, groupName);
				break;
				
				
			    case 3:
				    // Class:Group:SubVariant
			    	cClass = groupList[0];
			    	cGroup = groupList[1];
			    	cSubVariant = groupList[2];
			    	groupName = cClass+"/"+cGroup+"/"+cSubVariant;
			    	group = getGroup(groups, path, folder, name, groupName);
				break;
				
				
			    case 4:
				   // Class:Group:Sub:Variant
			    	cClass = groupList[0];
			    	cGroup = groupList[1];
			    	cSub =  groupList[2];
			    	cVariant = groupList[3];
			    	groupName = cClass+"/"+cGroup+"/"+cSub+"/"+cVariant;
			    	group = getGroup(groups, path, folder, name, groupName);
				break;
				
			    default:
			    break;

			}

			if(group != null) {

				for(String fileName : files) {
					
					fileName = fileName.replace("\\", "/");

					if(useFolder) {

						String newFileName = updateSuffixFileName(folder, fileName);

						// An empty result from updateSuffixFileName falls back to the unmodified
						// file name under the same path and folder.
						if(!newFileName.isEmpty()) {
							group.addSourceFileName(path+folder+newFileName);
						} else {
							group.addSourceFileName(path+folder+fileName);
						}
					} else {
						group.addSourceFileName(path+fileName);
					}
				}
			}
		}
	}
/**
 * Handling the particular case of the STDriver
 * 
 * @param path
 * @param folder
 * @param componentByGroup
 * @param isLibraryCopyReference
 * @param isDefaultFwLocation
 * @param useFolder
 */
	private void prepareToolChainGroupsForSTDriver(String path ,String folder,Map<String,List<String>> componentByGroup,
				boolean isLibraryCopyReference, boolean isDefaultFwLocation, boolean useFolder) {
   
		List<String> newFiles  = new ArrayList <> ();
		if(!folder.endsWith("/")) {
			folder += "/";
		}
		
		path = path.replace("\\", "/");
		if(!path.isEmpty() && !path.endsWith("/")) {
			path += "/";
		}
		
		// Management of path & folder if this is the reference copy
		if(isLibraryCopyReference && isDefaultFwLocation) {
			path = folder;
		}
		
		if(isLibraryCopyReference && !isDefaultFwLocation) {
			folder = "";
		}
    
		Set<String> componentByGroupKeys = componentByGroup.keySet();
		Iterator<String> iterator = componentByGroupKeys.iterator();
		while (iterator.hasNext()) {
			String cmpByGroup = iterator.next();
			List<String> files = componentByGroup.get(cmpByGroup);

			Iterator<String> iterator1 = files.iterator();
			while (iterator1.hasNext()) {
        
				String fileName = iterator1.next();
				fileName = fileName.replace("\\", "/");

				String tmpFileName = "";

				if (useFolder) {
					tmpFileName = updateSuffixPathName(fileName , folder);
				} else {
					tmpFileName = fileName;
				}
				// Adding path before adding
				String newFileName = path + tmpFileName;

				// Only ".c" files are kept, each once. The check is on the full prefixed name, so
				// the same file under two keys is added a single time.
				if(newFileName.endsWith(".c")) {
					if(!newFiles.contains(newFileName)) {
						newFiles.add(newFileName);
					}
				}
			} // end of while file
		} // end of while componentByGroup

		if(!newFiles.isEmpty()){
			// The HAL group is created on first use and appended to afterwards. This method does
			// not register it in any list.
			if(m_clHalGroup == null) {
				m_clHalGroup = new Group(m_sMcuFamily+"_HAL_Driver" , newFiles , true);
			} else {
				m_clHalGroup.addSourceFilesNameList(newFiles);
			}
		}
	}

	/**
	 * Handling the particular case of the Other Vendors
	 * 
	 * @param path
	 * @param folder
	 * @param componentByGroup
	 * @param isLibraryCopyReference
	 * @param isDefaultFwLocation
	 * @param useFolder
	 */
	private void prepareToolChainGroupsForDriver(String path ,String folder,Map<String,List<String>> componentByGroup,
			boolean isLibraryCopyReference, boolean isDefaultFwLocation, boolean useFolder) {

		List<String> newFiles  = new ArrayList <> ();
		if(!folder.endsWith("/")) {
			folder += "/";
		}
		
		path = path.replace("\\", "/");
		if(!path.isEmpty() && !path.endsWith("/")) {
			path += "/";
		}
		
		// Management of path & folder if this is the reference copy
		if(isLibraryCopyReference && isDefaultFwLocation) {
			path = folder;
		}
		
		if(isLibraryCopyReference && !isDefaultFwLocation) {
			folder = "";
		}
		
		Set<String> componentByGroupKeys = componentByGroup.keySet();
		Iterator<String> iterator = componentByGroupKeys.iterator();
		while (iterator.hasNext()) {
			String cmpByGroup = iterator.next();
			List<String> files = componentByGroup.get(cmpByGroup);

			Iterator<String> iterator1 = files.iterator();
			while (iterator1.hasNext()) {
				String fileName = iterator1.next();
				fileName = fileName.replace("\\", "/");

				String tmpFileName = "";

				if (useFolder) {
					tmpFileName = updateSuffixPathName(fileName , folder);
				} else {
					tmpFileName = fileName;
				}
				// Adding path before adding
				String newFileName = path + tmpFileName;

				if(newFileName.endsWith(".c")) {
					if(!newFiles.contains(newFileName)) {
						newFiles.add(newFileName);
					}
				}
			} // end of while file
		} // end of while componentByGroup

		if(!newFiles.isEmpty()){
			if(deviceDriverGroup == null) {
				// Third-party device files go to one shared "OtherVendor" group, which is added to
				// deviceDriverGroupList at most once.
				deviceDriverGroup = new Group("OtherVendor" , newFiles , false);
			} else {
				deviceDriverGroup.addSourceFilesNameList(newFiles);
			}
		} 

		if( deviceDriverGroup!= null) {
			if( !deviceDriverGroupList.contains(deviceDriverGroup))
			{
				log.debug("deviceDriverGroupList size : " + deviceDriverGroupList.size());
				deviceDriverGroupList.add(deviceDriverGroup);
			}
		}



	}
	/**
	 * Handling the particular case of bsp components
	 * @param path
	 * @param folder
	 * @param componentByGroup
	 * @param isLibraryCopyReference
	 * @param isDefaultFwLocation
	 * @param useFolder
	 */
	private void prepareToolChainGroupsForBspComponent(String path ,String folder,Map<String,List<String>> componentByGroup,
			boolean isLibraryCopyReference,boolean isDefaultFwLocation, boolean useFolder) {
		
		if(!folder.endsWith("/")) {
			folder += "/";
		}
		
		path = path.replace("\\", "/");
		if(!path.isEmpty() && !path.endsWith("/")) {
			path += "/";
		}
		
		// Management of path & folder if this is the reference copy
		if(isLibraryCopyReference && isDefaultFwLocation) {
			path = folder;
		}
		
		if(isLibraryCopyReference && !isDefaultFwLocation) {
			folder = "";
		}
		
		Set<String> componentByGroupKeys = componentByGroup.keySet();
		Iterator<String> iterator = componentByGroupKeys.iterator();
		
		while (iterator.hasNext()) {
			String cmpByGroup = iterator.next();
			List<String> files = componentByGroup.get(cmpByGroup);
			// newFiles is rebuilt per key, and all files are kept, not only ".c" ones.
			List<String> newFiles  = new ArrayList <> ();
			Iterator<String> iterator1 = files.iterator();
			while (iterator1.hasNext()) {
				String fileName = iterator1.next();
				fileName = fileName.replace("\\", "/");

				String tmpFileName = "";

				if (useFolder) {
					tmpFileName = updateSuffixPathName(fileName , folder);
				} else {
					tmpFileName = fileName;
				}
				// Adding path before adding
				String newFileName = path + tmpFileName;

				newFiles.add(newFileName);
				
			} // end of while file
			
			
			if(bspComponentGroup == null) {
				bspComponentGroup = new Group("BSP" , new ArrayList <> () , true);  
				bspComponentGroup.addSubGroups("Components", "/", newFiles);  
			} else {
				// The BSP group may already exist without a "Components" subgroup, for example
				// when created by the board builder with board files only.
				if(bspComponentGroup.getSubGroup("Components")!=null) {
					bspComponentGroup.getSubGroup("Components").addSourceFilesNameList(newFiles);
				}
				else {
					bspComponentGroup.addSubGroups("Components", "/", newFiles);
				}
			} 
		} // end of while componentByGroup		

		if( bspComponentGroup!= null) {
			if( !bspComponentGroupList.contains(bspComponentGroup))
			{
				log.debug("bspComponentGroupList size : " + bspComponentGroupList.size());
				bspComponentGroupList.add(bspComponentGroup);
			}
		}

	}
	/**
	 * Handling the sub groups Components and board of BSP group
	 * @param path
	 * @param folder
	 * @param myBoardName
	 * @param componentByGroup
	 * @param isLibraryCopyReference
	 * @param isDefaultFwLocation
	 * @param useFolder
	 * @return
	 */
	private boolean prepareToolChainGroupsForBspBoard(String path ,String folder, String myBoardName, Map<String,List<String>> componentByGroup,
			boolean isLibraryCopyReference, boolean  isDefaultFwLocation, boolean useFolder) {
		
		boolean result = true;
		
		List<String> bspComponentFiles  = new ArrayList <> ();
		HashMap<String,List<String>> bspBoardFiles = new HashMap <> ();
		
		if(!folder.endsWith("/")) {
			folder += "/";
		}
	
		path = path.replace("\\", "/");
		if(!path.isEmpty() && !path.endsWith("/")) {
			path += "/";
		}
		
		// Management of path & folder if this is the reference copy
		if(isLibraryCopyReference && isDefaultFwLocation) {
			path = folder;
		}
		
		if(isLibraryCopyReference && !isDefaultFwLocation){
			folder = "";
		}
		
		Set<String> componentByGroupKeys = componentByGroup.keySet();
		Iterator<String> iterator = componentByGroupKeys.iterator();
		while (iterator.hasNext()) {
			String cmpByGroup = iterator.next();
			List<String> files = componentByGroup.get(cmpByGroup);
			List<String> newBoardFiles  = new ArrayList <> ();
			Iterator<String> iterator1 = files.iterator();
			while (iterator1.hasNext()) {
				String fileName = iterator1.next();
				fileName = fileName.replace("\\", "/");

				String tmpFileName = "";

				if (useFolder) {
					tmpFileName = updateSuffixPathName(fileName , folder);
				} else {
					tmpFileName = fileName;
				}

				// Component files are tested first because their paths also contain
				// "Drivers/BSP/"; swapping the two tests would file them under the board. Files
				// matching neither pattern are dropped.
				if(tmpFileName.contains("Drivers/BSP/Components/")) {
					bspComponentFiles.add(path+tmpFileName);
				} else if(tmpFileName.contains("Drivers/BSP/")) {
					
					// The map is keyed by myBoardName alone, so all board files across every key
					// end up in one sub group named after the board, possibly "".
					if(bspBoardFiles.containsKey(myBoardName)) {
						// add to the nodes list
						bspBoardFiles.get(myBoardName).add(path+tmpFileName);
					} else {
						// add myBoardName key and new node 
						if(!myBoardName.isEmpty()) {
							newBoardFiles.add(path+tmpFileName);
							bspBoardFiles.put(myBoardName, newBoardFiles);
						}
						else {
							newBoardFiles.add(path+tmpFileName);
							bspBoardFiles.put(myBoardName, newBoardFiles);
						}
					}
				}
			} // end of while file

			// Components files go to the Components sub group, board files to a sub group named after the board
			if(bspComponentGroup == null ) {
				bspComponentGroup = new Group("BSP" , new ArrayList <> () , true);    
			}
			
			if ( !bspComponentFiles.isEmpty()) {
				bspComponentGroup.addSubGroups("Components", "/", bspComponentFiles); 
			}
			
			if(!bspBoardFiles.isEmpty()) {
				Set<String> keys = bspBoardFiles.keySet();
				Iterator<String> iterator2 = keys.iterator();
				
				while (iterator2.hasNext()) {
					String key = iterator2.next();
					bspComponentGroup.addSubGroups(key, "/", bspBoardFiles.get(key)); 
				}
			}
			
		} // end of while componentByGroup

		if( bspComponentGroup!= null) {
			if( !bspComponentGroupList.contains(bspComponentGroup))
			{
				log.debug("bspComponentGroupList size : " + bspComponentGroupList.size());
				bspComponentGroupList.add(bspComponentGroup);
			}
		}
		// Always true; nothing in this method sets it to false.
		return result;
	}
	/**
	 * Handling the group Utilities for the ST utilities
	 * @param path
	 * @param folder
	 * @param componentByGroup
	 * @param isLibraryCopyReference
	 * @param isDefaultFwLocation
	 * @param useFolder
	 * @return
	 */
	private boolean prepareToolChainGroupsForUtilities(String path ,String folder,Map<String,List<String>> componentByGroup,
			boolean isLibraryCopyReference,boolean isDefaultFwLocation, boolean useFolder) {
		
		boolean result = true;
		
		List<String> utitilitiesFiles  = new ArrayList <> ();
		
		if(!folder.endsWith("/")) {
			folder += "/";
		}
		path = path.replace("\\", "/");
		if(!path.isEmpty() && !path.endsWith("/")) {
			path += "/";
		}
		
		Set<String> componentByGroupKeys = componentByGroup.keySet();
		Iterator<String> iterator = componentByGroupKeys.iterator();
		while (iterator.hasNext()) {
			String cmpByGroup = iterator.next();
			List<String> files = componentByGroup.get(cmpByGroup);

			Iterator<String> iterator1 = files.iterator();
			while (iterator1.hasNext()) {
				String fileName = iterator1.next();
				fileName = fileName.replace("\\", "/");

				String tmpFileName = "";

				if (useFolder) {
					tmpFileName = updateSuffixPathName(fileName , folder);
				} else {
					tmpFileName = fileName;
				}

				// Files not already under "Utilities/" get that prefix. For example,
				// "Fonts/font8.c" becomes path + "Utilities/Fonts/font8.c". No reference-copy
				// handling is applied here.
				if(!tmpFileName.contains("Utilities/")) {
					utitilitiesFiles.add(path+"Utilities/"+tmpFileName);
				} else {
					utitilitiesFiles.add(path+tmpFileName);
				}
				
			} // end of while file

			// The Utilities group is created even when there are no files. This method does not
			// register it in any list.
			if ( utilitiesGroup == null) {
				utilitiesGroup = new Group("Utilities" , new ArrayList <> () , true);    
			}
			
			if ( !utitilitiesFiles.isEmpty()) {
				utilitiesGroup.addSourceFilesNameList(utitilitiesFiles);
			}
		} // end of while componentByGroup

		return result;
	}

	/**
	 * Add the documentation files for one software pack (e.g. STM32F4_DSP_BasicMath)
	 * @param path
	 * @param groups
	 * @param projectPath
	 * @param folder
	 * @param name
	 * @param docFiles
	 * @param isLibraryCopyReference
	 * @param isDefaultFwLocation
	 * @param useFolder
	 * @param isAnApplication
	 */
	private void prepareToolChainGroupsForDoc(String path ,List<Group> groups, String projectPath, String folder,
			String name, Map<String, List<String>> docFiles, boolean isLibraryCopyReference, boolean isDefaultFwLocation, boolean useFolder, boolean isAnApplication) {

		String groupName = "";
		// repositoryFolder keeps the folder before the reference-copy handling may blank it, so
		// the Documentation group is looked up the same way in both cases.
		String repositoryFolder = folder;

		if(!folder.endsWith("/")) {
			folder += "\\";
		}

		path = path.replace("\\", "/");
		if(!path.isEmpty() && !path.endsWith("/")) {
			path += "\\";
		}

		if(!repositoryFolder.endsWith("/")) {
			repositoryFolder += "\\";
		}

		// Management of path & folder if this is the reference copy
		
		if(isLibraryCopyReference && isDefaultFwLocation) {
			// Unlike the other builders, a reference copy at the default location drops the path
			// entirely instead of replacing it with the folder.
			path = "";
		}

		if(isLibraryCopyReference && !isDefaultFwLocation) {
			folder = "";
		}

		// This runs after normalization, so null or empty docFiles simply returns without creating
		// a group.
		if(docFiles == null || docFiles.isEmpty()) {
			return;
		}
		Group group = null;
		String docFolder = "";
		String fileName = "";
		groupName = "Documentation";



		Set<String> componentByGroupKeys = docFiles.keySet();
		Iterator<String> iterator = componentByGroupKeys.iterator();
		while (iterator.hasNext()) {

			String cmpByGroup = iterator.next();
			List<String> files = docFiles.get(cmpByGroup);
			Iterator<String> iterator1 = files.iterator();
			while (iterator1.hasNext()) {
				String file = iterator1.next();

				// Only entries whose name contains ".txt" are listed as documentation.
				if(!file.contains(".txt")) {
					continue;
				}

				group = getGroup(groups, path, repositoryFolder, name, groupName);
				fileName = "";

				if(isLibraryCopyReference && !isAnApplication) {

					docFolder = folder;
					fileName= path+docFolder+file;
					group.addSourceFileName(fileName);
				} else {
					fileName = file;
					fileName = fileName.replace("\\", "/");
					if(useFolder && !isAnApplication) {

						String newFileName = updateSuffixFileName(folder, fileName);

						if(!newFileName.isEmpty()) {
							group.addSourceFileName(path+folder+newFileName);
						} else {
							group.addSourceFileName(path+fileName);
						}
					} else {
						// When tooling an Application
						if(isAnApplication) {
							String docFilename = "";
							if(fileName.contains("/")) {
								String[] s = fileName.split("/");
								int length = s.length ;
								docFilename = s[length-1];
							} else {
								docFilename = fileName;
							}
							// Doc path
							group.addSourceFileName(projectPath+"/"+docFilename);

						} else {
							group.addSourceFileName(path+fileName);
						}
					}
				}
			} // end of while file

		} // end of while componentByGroup




	}
	boolean isSTDriver(String key) {

		boolean result = false;

		String vendor = getCmsisPackVendor(key);
		String cClass = getCmsisPackClass(key);
		String cGroup = getCmsisPackGroup(key);

		// True only for vendor exactly "STMicroelectronics", class "Device" and a group not
		// containing "Application". isDriver applies the same test without the vendor.
		if (cClass.contentEquals("Device") && !cGroup.contains("Application") && (vendor.contentEquals("STMicroelectronics"))) {
			result = true;
		}

		return result;
	}

	boolean isDriver(String key) {
		boolean result = false;

		String cClass = getCmsisPackClass(key);
		String cGroup = getCmsisPackGroup(key);

		if (cClass.contentEquals("Device") && !cGroup.contains("Application")) {
			result = true;
		}

		return result;
	}


	boolean isSTBspComponent(String key) {

		boolean result = false;
		String vendor = getCmsisPackVendor(key);
		String cClass = getCmsisPackClass(key);

		// "Board Component" and "Board Part" are both treated as BSP components; isBspComponent
		// drops the vendor condition.
		if ((cClass.contentEquals("Board Component") || cClass.contentEquals("Board Part")) && ((vendor.contentEquals("STMicroelectronics")))) {
			result = true;
		}

		return result;
	}

	boolean isBspComponent(String key) {

		boolean result = false;
		String cClass = getCmsisPackClass(key);

		if (cClass.contentEquals("Board Component") || cClass.contentEquals("Board Part")) {

			result = true;
		}
		return result;
	}


	boolean isSTBoardDriver(String key) {

		boolean result = false;

		String vendor = getCmsisPackVendor(key);
		String cClass = getCmsisPackClass(key);

		// The four class spellings are accepted as board support. isBoardDriver drops the vendor
		// condition.
		if ((cClass.contentEquals("Board Support") ||cClass.contentEquals("Board") 
				||cClass.contentEquals("Extension Board") ||cClass.contentEquals("Board Extension")) && ((vendor.contentEquals("STMicroelectronics")))) {
			result = true;
		}

		return result;
	}

	boolean isBoardDriver(String key) {
		boolean result = false;

		String cClass = getCmsisPackClass(key);
		if (cClass.contentEquals("Board Support") || cClass.contentEquals("Board")
				|| cClass.contentEquals("Extension Board")
				|| cClass.contentEquals("Board Extension")) {
			result = true;
		}
		return result;
	}

	boolean isUtilitiesComponent(String key) {

		boolean result = false;
		String vendor = getCmsisPackVendor(key);
		String cClass = getCmsisPackClass(key);

		// Class "Utilities" counts only for the ST vendor, while class "Utility" counts for any
		// vendor.
		if (cClass.contentEquals("Utilities") && ((vendor.contentEquals("STMicroelectronics")))) {
			result = true;
		} else if (cClass.contentEquals("Utility")) {
			result = true;
		}

		return result;
	}
	/**
	 * Return the name of the pack Vendor {@code STMicroElectronics}...
	 * @param key
	 * @return
	 */
	public String getCmsisPackVendor(String key) {

		String vendor = "";

		// Extraction of the vendor from the key
		if (key.contains("Cc")) {
			String[] s = key.split("Cc");
			if (s.length > 1) {
				vendor = s[0];
			}
		} else {
			String[] s = key.split("Jj");
			if (s.length > 1) {
				vendor = s[0];
			}
		}
		return vendor;
	}

	public String getCmsisPackBundle(String key) {
		String cBundle = "";

		// Extraction of the bundle from the key
		if (key.contains("Cc")) {
			String[] s = key.split("Cc");
			if (s.length > 1) {
				String tmp = s[1];
				s = tmp.split("Jj");
				cBundle = s[0];
			}
		}
		return cBundle;
	}

	/*
	 * Get Board Name
	 */
	public String getBoardName(String key) {

		return getCmsisPackGroup(key);
	}

	/**
	 * Return the Pack Class  : {@code CMSIS-Core}, etc..
	 * @param key
	 * @return
	 */
	public String getCmsisPackClass(String key) {
		String cClass = "";

		// Extraction of the class from the key
		if (key.contains("Cc")) {
			String[] s = key.split("Cc");
			if (s.length > 1) {
				cClass = s[1];
			}
			if (cClass.contains("Jj")) {
				s = cClass.split("Jj");
				cClass = s[1];
			}
		} else {
			// Precondition: the key must contain "Cc" or "Jj", with text after "Jj"; otherwise
			// s[1] throws ArrayIndexOutOfBoundsException.
			String[] s = key.split("Jj");
			cClass = s[1];
		}
		// The isX tests compare against the class after this conversion.
		cClass = ThirdPartySw.unnormalizePdscString(cClass);

		return cClass;

	}

}
