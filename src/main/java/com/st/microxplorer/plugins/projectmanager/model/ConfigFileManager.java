package com.st.microxplorer.plugins.projectmanager.model;
import com.st.components.util.ParameterSetting;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.engine.ProjectConfig;
import com.st.microxplorer.plugins.projectmanager.gui.ImportToolchain;

import convertor.Convertor;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

import stm32Families.Families;

/**
 * Management of the configuration files
 *
 */
public class ConfigFileManager implements EngineConstants{
    static final Logger log = Logger.getLogger(ConfigFileManager.class.getName());
    // the data path
    public static String devWorkspaceDir = MicroXplorer.getDataBaseInstallationPath() + "plugins" +
            fileSeparator + "projectmanager";
    private static String CMSISFolderPathCte = "Drivers/CMSIS";
    private static String DeviceSTFolderPathCte = "/Device/ST/";
    private static String IarLinkerSubFolderPathCte = "/Source/Templates/iar/linker/";
    public String startup = "";
    public String UC_cpucore = "";
    //Engine used to create the project
    private Convertor projectGenerator;
    //List for sort and keep HAL files
    private List<String> m_sHalIncludePathList;
    private List<String> m_sHalSourceFilesNameList;
    //List for sort the fWForder
    private List<String> sTargetForderNameList;
    //List for sort and keep CMSIS  files
    private List<String> m_sCmsisSourceFileNameList;
    //List for cmsis already added
    private List<String> memoriesList;
    //List for sort and keep internal libraries
    private List<String> m_sMxIncludePathNameList;
    private List<String> m_sMxSourceFilesNameList;
    //Lists for keep CMSIS package files include paths
    private List<String> m_sCmsisPackHeaderFolderNameList;
    private List<String> m_sCmsisPackSourceFilesNameList;
    private List<String> m_sCmsisPackIncludePathList;
    //List for sort and keep libraries added
    private List<String> m_sExternalIncludePathList;
    private List<String> m_sExternalSourceFileNameList;
    //List for keeping already added files
    private List<String> m_sPreviousSourceFiles;
    private List<String> m_sPreviousIncludePaths;
    //List for keeping already added defines
    private List<String> m_sPreviousCDefines;
    private List<String> m_sPreviousADefines;
    private List<String> m_sPreviousLDefines;
    //Maps for keeping already added files in multi-project context
    private Map<String, List<String>> m_MapPreviousSourceFiles;
    private Map<String, List<String>> m_MapPreviousIncludePaths;
    private Map<String, List<String>> m_MapPreviousCDefines;
    private Map<String, List<String>> m_MapPreviousADefines;
    private Map<String, List<String>> m_MapPreviousLDefines;
    //List for keeping files that needs to be removed
    private List<String> SourceFilesToRemove;
    private List<String> IncludePathsToRemove;
    private List<String> cDefineToRemove;
    private List<String> aDefineToRemove;
    private List<String> lDefineToRemove;
    //Map for keeping files to remove
    private Map<String, List<String>> mapSourceFilesToRemove;
    private Map<String, List<String>> mapIncludePathsToRemove;
    private Map<String, List<String>> mapcDefineToRemove;
    private Map<String, List<String>> mapaDefineToRemove;
    private Map<String, List<String>> maplDefineToRemove;
    private List<String> m_sPreviousTpFiles;
    private List<String> m_sPreviousTpIncludePaths;
    // List for keeping defines
    private List<String> m_sCdefinesList;
    private List<String> m_sAdefinesList;
    private List<String> m_sLdefinesList;
    //The File and Groups single list vision
    private List<Group> clGroupList;
    //The File and Groups single list vision for Applications
    private List<Group> applicationGroupList;
    //Lists for keep third party and API include paths
    private List<String> m_sThirdPartyIncludePathList;
    private List<String> m_sApiIncludePathList;
    private List<String> m_sPreviousApiIncludePathList;
    //Same for external libraries
    private List<Group> clExternalGroupList;
    private List<String> clLinkerExtraLibList;
    //The linker File Path
    private List<String> LinkerFile;
    //reference to mx properties
    private ProjectSettings m_clProjectSettings;
    //reference to the object keep project generation mechanism
    private ToolchainGenerator m_clToolchainGenerator;
    //group to keep hal
    private Group m_clHalGroup;
    //group to keep utilities
    private Group m_clUtilitiesGroup;
    //group to keep BSP component
    private List<Group> bspComponentGroupList;
    private Group bspComponentGroup;
    //group to keep BSP pack driver
    private List<Group> deviceDriverGroupList;
    private Group deviceDriverGroup;
    private Group utilitiesGroup;
    //the project path + project Name
    private String m_sProjectNameAndPath;
    //the CMSIS path
    private String CMSISPath;
    //remember IDE name
    private String m_sIdeName;
    //the Ide version
    private String m_sIdeVersion = "0";
    //the MCU Family
    private String m_sMcuFamily = "";
    //the tmp file name
    private String sTmpPathFileName;
    //the project name and path
    private String m_sProjectName;
    private String m_sProjectPath;
    // the ide name in tmp file
    private String m_sIdeSectionName = "";
    // the relative path to the customer firmWare Package
    private String m_sRelativePathToProjectRoot = ""; 
    private String m_sOldRelativePathToProjectRoot = "";
    // the relative path to ThirdParty Repository
    private String m_sRelativePathToThirdParty = ".."; 
    // the relative path to the project
    private String m_sFWRelativePath = ""; 
    private String m_sFWIncRelativePath = ""; 
    // the system file path
    private String m_sSystemFilePath = "";
    // the startup file path
    private String m_sStartupFilePath = "";    
    // File configuration path
    private String m_sTemplateFile = devWorkspaceDir + "fileConfig.ftl" ;
    private Map<String,String> startupFilesForIde = new HashMap<String,String>();
    private Vector<String> defaultMcuDefines = null;
    // is tmp file exist
    private boolean m_bTmpFileExist;
    // the selected ide  index
    private int m_iIdeIndex;
    //the bootmode
    private String bootmode;
    //the Secure flag
    private String Secure = "0";
    //the Application Path + executable file
    private String ExePath;
    //the WorkSpace type (Trustzone, non secure, secure,...)
    private String WorkspaceType;
    private String TZ = "0";

    
    //the project Configuration on TrustZone, Non Secure or single
    private String Project_config="";
    
    ImportToolchain TC_info;
    
    
    //the third party projects relative pathes*
    private HashMap <String,Map <String, String>> m_sThirdPartyProjectFolders = new HashMap <String,Map <String, String>>();
    //ST files associated to the third party projects*
    private Map <String, Map<String, Map<String, List<String>>>> m_sListOfThirdPartyFiles = new HashMap <String , Map<String, Map<String, List<String>>>>();
    //ST files associated to the third party projects*
    private Map <String, Map<String, Map<String, List<String>>>> m_sListOfPreviousThirdPartyFiles = new HashMap <String , Map<String,  Map<String, List<String>>>>();
    //API files associated to the third party projects*
    private Map <String, List<String>> m_sListOfPreviousThirdPartyApis = new HashMap <String , List<String>>();
    
    // the previous used third party document file*
    private String m_sPreviousThirdPartyDocFile = ""; 

    private Families F= new Families();
    
    //the list of found configuration files
    private List<ProjectConfig> projectConfigs = new ArrayList<ProjectConfig>();
    
    //The list of config files
    private HashMap<String, List<String>> m_sConfigFiles = new HashMap<String, List<String>>();
    

    /**
     * base Constructor
     * 
     * @param clProjectSettings is the main setting manager
     * @throws IOException
     * @throws Exception
     */
    public ConfigFileManager (ProjectSettings clProjectSettings, ToolchainGenerator clToolchainGenerator) throws IOException, Exception
    {
        m_clProjectSettings = clProjectSettings;
        m_clToolchainGenerator = clToolchainGenerator;
        
        m_sMxIncludePathNameList = new ArrayList<String>();
        m_sMxSourceFilesNameList = new ArrayList<String>();
    
        m_sCmsisSourceFileNameList = new ArrayList<String>();
        sTargetForderNameList = new ArrayList<String>();
        m_sCmsisPackSourceFilesNameList = new ArrayList<String>();
        m_sCmsisPackHeaderFolderNameList = new ArrayList<String>();
        m_sCmsisPackIncludePathList = new ArrayList<String>();     

        m_sHalIncludePathList = new ArrayList<String>();
        m_sHalSourceFilesNameList = new ArrayList<String>();

        m_sExternalSourceFileNameList = new ArrayList<String>();
        m_sExternalIncludePathList = new ArrayList<String>();
    
        memoriesList = new ArrayList<String>();
        
        m_sCdefinesList = new ArrayList<String>();
        m_sAdefinesList = new ArrayList<String>();
        m_sLdefinesList = new ArrayList<String>();     
        
        clGroupList = new ArrayList<Group>(); 
        applicationGroupList = new ArrayList<Group>();
        clExternalGroupList = new ArrayList<Group>(); 
        bspComponentGroupList = new ArrayList<Group>();
        deviceDriverGroupList = new ArrayList<Group>();
        //Initialize
        m_sPreviousSourceFiles = new ArrayList<String>();
        m_sPreviousIncludePaths = new ArrayList<String>();
        m_sPreviousCDefines= new ArrayList<String>();
        IncludePathsToRemove = new ArrayList<String>();
        m_sPreviousADefines= new ArrayList<String>();   
        m_sPreviousLDefines= new ArrayList<String>();
        SourceFilesToRemove= new ArrayList<String>();
        IncludePathsToRemove= new ArrayList<String>();
        cDefineToRemove= new ArrayList<String>();
        aDefineToRemove= new ArrayList<String>();
        lDefineToRemove= new ArrayList<String>();
        
        m_sThirdPartyIncludePathList = new ArrayList<String>();
        m_sApiIncludePathList = new ArrayList<String>();
        m_sPreviousApiIncludePathList = new ArrayList<String>();
        m_clToolchainGenerator = new ToolchainGenerator(clProjectSettings);
        projectGenerator = new Convertor(); 
    }
    
    /**
     * Start a tmp file with the needed variable
     * @param clParameterSetting
     */
    public void startTmpFile (ParameterSetting clParameterSetting)
    { 
        //Update the IDE name
        updateIDE();
        //Update the Project name and path
        updateProjectNameAndPath();
        // Make the path relative            
        setRelativePathToProjectRoot();
        //Get FWrelative path to Project Root
        getFWRelativePathToProjectRoot();

        //Read all previous user configuration files and create a list to remove
        readPreviousUsedFiles(clParameterSetting, projectConfigs);
        //Read all previous user configuration files and create a list of defines to remove
        readPreviousUsedDefines(clParameterSetting, projectConfigs);
      //Read all previous used Third Party files
        readPreviousThirdPartyFiles(clParameterSetting,projectConfigs);
    	//need to reset as the variables are still filled by the previous tests done previously
        m_sApiIncludePathList.clear();

        //before building toolchain links remove wildcard .x from Mcu family
        m_sMcuFamily = MxSystem.getMxMcu().getFamily();
        // MP1 parts build the family from the first eight characters of the device id, so that id
        // must have at least eight characters or substring throws. Every other family just gets
        // "xx" appended, for example "STM32F4" becomes "STM32F4xx".
        if(m_sMcuFamily.contains("MP1")) {
            m_sMcuFamily = m_clProjectSettings.getDeviceId().substring(0,8) + "xx";
        }
        else {
            m_sMcuFamily = m_sMcuFamily + "xx";
        }

        //reset the groups list
        clGroupList.clear();
        applicationGroupList.clear();
        bspComponentGroupList.clear();
        deviceDriverGroupList.clear();
        clExternalGroupList.clear();     
        m_sConfigFiles.clear();        
        bspComponentGroup = null;
        utilitiesGroup = null;        
    }

    /**
     * Set the Hal and library files to be added
     * @param sLibSourceFileNameList the files list
     * @param sLibHeaderFolderNameList the include path list
     */
    public void setLibrariesFiles(List<String> sLibSourceFileNameList, List<String> sLibHeaderFolderNameList, boolean prepareGroup, ProjectConfig prjConfig)
    {
        // The source list is always updated. Include paths and groups are only built when
        // prepareGroup is true.
        setHalSourceFilesNameList(sLibSourceFileNameList, prjConfig);

        if(prepareGroup)
        {
            setHalIncludePath(sLibHeaderFolderNameList);
            prepareToolChainGroups();
        }
    }


    /**
     * Set the API include paths to be added for third party.
     * @param apiIncludePath
     */
    public void setApiIncludePath(List<String> apiIncludePath) 
    {
    	// The current list takes the paths as given, duplicates included. The previous list only
    	// gains paths it doesn't already hold and is not cleared here, so it keeps growing across
    	// calls.
    	m_sApiIncludePathList.addAll(apiIncludePath);
    	//add the current list to the previous one if needed
    	if(!apiIncludePath.isEmpty()) {
    		for(String apiInc:apiIncludePath) {
    			if(!m_sPreviousApiIncludePathList.contains(apiInc)) {
    				m_sPreviousApiIncludePathList.add(apiInc);
    			}
    		}
    	}
    }
    
	public void clearAndSetApplicationSourcePathList(List<String> sourcePathList)
	{
		// Clears and copies the elements, so later changes to the caller's list aren't seen here.
		m_sCmsisPackSourceFilesNameList.clear();
		m_sCmsisPackSourceFilesNameList.addAll(sourcePathList);	

	}

	public void clearAndSetApplicationHeaderPathList(List<String> headerPathList)
	{
		// Same replace-by-copy rule as for the source list.
		m_sCmsisPackHeaderFolderNameList.clear();
		m_sCmsisPackHeaderFolderNameList.addAll(headerPathList);	
	}
	
    public void clearApplicationSourcePathList()  {
        m_sCmsisPackSourceFilesNameList.clear();
    }

    public void clearApplicationHeaderPathList() {
        m_sCmsisPackHeaderFolderNameList.clear();
    }
	
    /**
     * Set The ThirdParty source files, sorted by groups
     * @param sThirdPartyFiles the third party files by name, component, category and group
     */

    public void setThirdPartyFiles(Map <String, Map<String, Map<String, Map<String, List<String>>>>> sThirdPartyFiles)
    {
        Map <String, Map<String, Map<String, List<String>>>> componentByVendorBundle= null;
        Map<String, Map<String, List<String>>> componentByCategory = null;
        Map<String, List<String>> componentByGroup = null;
        Map<String, String> groupNames = null;
        List<String> includePath = new ArrayList<String>();
        String folder = "";
        String sRepositoryFolder = "";

        boolean isLibraryCopyReference = false;
        boolean isDefaultFwLocation = true;
        boolean useFolder = true;
        
    	//first reset the current values
    	m_sThirdPartyIncludePathList.clear();
    	m_sListOfThirdPartyFiles.clear();
   
        // Absolute mode references the pack repository, or the customer package relative to the
        // project. Relative mode reuses the path to the project root. Either way
        // m_sRelativePathToThirdParty is overwritten, so its ".." default is never used after this
        // call.
        if(!isRelativePathShouldBeUsed()) {
            isLibraryCopyReference = true;
            useFolder = false;
            if(!m_clProjectSettings.isDefaultFWLocation())   {
                isDefaultFwLocation = false;
                // May be empty when the customer package can't be expressed relative to the
                // project.
                sRepositoryFolder = computeRelativePath();
            }
            else {
                sRepositoryFolder = m_clProjectSettings.getPackRepositoryFolder() + '/';
            }
            
            // Collapses doubled separators after the slash swap. When fileSeparator is a
            // backslash, "//srv/share" becomes "\\srv\share" after the first replace and then
            // "\srv\share" after the second.
            sRepositoryFolder = sRepositoryFolder.replace("/", fileSeparator).replace("\\\\", fileSeparator).replace("//", fileSeparator);
            // The collapse above also shrinks a leading UNC "//" to a single separator, so on
            // Windows one separator is put back in front to restore the double prefix.
            if((m_clProjectSettings.getPackRepositoryFolder().startsWith("//")) && (System.getProperty("os.name").toLowerCase().indexOf("win") != -1)) {
                sRepositoryFolder = fileSeparator + sRepositoryFolder;
            }
            m_sRelativePathToThirdParty = sRepositoryFolder;
        }
        else {
            m_sRelativePathToProjectRoot = getRelativePath();
            m_sRelativePathToThirdParty =  m_sRelativePathToProjectRoot;
        }
        //Set of CMSIS package names
        Set<String> sThirdPartyNames = sThirdPartyFiles.keySet();
        //map of sort Group names
        groupNames = sortedByOutPutName(sThirdPartyNames, ".");
        // iterate on third party names
        for(final String name: sThirdPartyNames) {
            //Third Party Repositiory names           
            Map<String, String> folderByBundle = m_sThirdPartyProjectFolders.get(name);
            // Family, category 
            componentByVendorBundle = sThirdPartyFiles.get(name);
            // get keys for g families/categories
            Set<String> keys = componentByVendorBundle.keySet();
            // iterate on each family/category
            for(final String key: keys) {
                boolean isAnApplication = false;
                boolean useBspFolder = useFolder;

                String bundle = getCmsisPackBundle(key);
                String cClass = getCmsisPackClass(key); 
                cClass = ThirdPartySw.normalizePdscString(cClass);
                String cmsisClass = getCmsisPackClass(key); 
                String cGroup = getCmsisPackGroup(key);
                String folderKey = "";
                
                // && binds tighter than ||, so this is two alternatives. Either bundle and group
                // are both "Application", or the raw (not normalized) class contains "Device" and
                // the group is "Application".
                if(bundle.contentEquals("Application") && cGroup.contentEquals("Application") || 
                    cmsisClass.contains("Device") && cGroup.contentEquals("Application") ) {
                    isAnApplication = true;                      
                } 

                // Without a bundle the folder key is class plus group, otherwise bundle plus
                // class. It must match the keys stored in m_sThirdPartyProjectFolders for this
                // name.
                if(bundle.isEmpty()) {
                    folderKey = cClass + cGroup;
                }
                else { 
                    folderKey = bundle + cClass;
                }
                //folder
                folder = folderByBundle.get(folderKey);
                componentByCategory  = componentByVendorBundle.get(key);
                includePath = getIncludePath(componentByCategory);

                // ST drivers, ST BSP components, ST board drivers and utilities never use the BSP
                // folder for their include paths. Their ST group preparers below are also passed
                // false.
                if(isSTDriver(key) || isSTBspComponent(key) || isSTBoardDriver(key) || 
                    isUtilitiesComponent(key)) {
                    useBspFolder = false;
                }

                // Application components get no include paths here, even when the category lists
                // some.
                if(!includePath.isEmpty() && !isAnApplication) {
                    prepareToolChainInclude(m_sRelativePathToThirdParty, folder, includePath, isLibraryCopyReference, isDefaultFwLocation, useBspFolder);
                }
                
                String groupName = groupNames.get(name);
                groupName = groupName.replace("/", fileSeparator).replace("\\\\", fileSeparator).replace("//", fileSeparator);
                
                // sort componentGroup by groups
                componentByGroup = sortedFilesByGroup(componentByCategory);
                // add ST Driver Group
                if(isSTDriver(key)) {
                    prepareToolChainGroupsForSTDriver(m_sRelativePathToThirdParty, folder, componentByGroup, isLibraryCopyReference,isDefaultFwLocation, false);
                }
                else if(isSTBspComponent(key)) {                    
                    prepareToolChainGroupsForBspComponent(m_sRelativePathToThirdParty, folder, componentByGroup, isLibraryCopyReference,isDefaultFwLocation, false); 
                }
                else if (isBspComponent(key)) {
                    prepareToolChainGroupsForBspComponent(m_sRelativePathToThirdParty, folder, componentByGroup, isLibraryCopyReference,isDefaultFwLocation, useFolder);
                }
                else if (isSTBoardDriver(key)) {
                    String boardName = getBoardName(key);
                    prepareToolChainGroupsForBspBoard(m_sRelativePathToThirdParty, folder, boardName, componentByGroup, isLibraryCopyReference,isDefaultFwLocation, false);
                }
                else if (isBoardDriver(key)) {
                    String boardName = getBoardName(key);
                    prepareToolChainGroupsForBspBoard(m_sRelativePathToThirdParty, folder, boardName, componentByGroup, isLibraryCopyReference,isDefaultFwLocation, useFolder);
                }
                else if (isDriver(key)) {
                    prepareToolChainGroupsForDriver(m_sRelativePathToThirdParty, folder, componentByGroup, isLibraryCopyReference,isDefaultFwLocation, useFolder);
                }
                else if(isUtilitiesComponent(key)) {
                    prepareToolChainGroupsForUtilities(m_sRelativePathToThirdParty, folder, componentByGroup, isLibraryCopyReference,isDefaultFwLocation, useFolder);
                }
                else if(!isAnApplication) {
                    prepareToolChainGroups(m_sRelativePathToThirdParty, clGroupList, folder, groupName, componentByGroup,isLibraryCopyReference,isDefaultFwLocation, useFolder);
                }
                
                // Doc files are added for every key, applications included, and only when the
                // "doc" entry exists and is non-empty.
                if (componentByCategory.containsKey("doc") && !componentByCategory.get("doc").isEmpty()) {
                    String projectPath = m_clProjectSettings.getProjectPath();

                    prepareToolChainGroupsForDoc(m_sRelativePathToThirdParty, clGroupList, projectPath, folder, groupName, componentByCategory.get("doc"), isLibraryCopyReference,isDefaultFwLocation, useFolder, isAnApplication);
                }

                
                // keep associated ThirdParty files
                keepThirdPartyFile(name, componentByCategory);
            }
        }
        //Add the includes Path for Application compilation
        for (String thirdPartyIncludePath: m_sThirdPartyIncludePathList) {
            if (!m_sHalIncludePathList.contains(thirdPartyIncludePath)) {
                m_sHalIncludePathList.add(thirdPartyIncludePath);
            }
        }

        //Add existing API 3PS Path for compilation
        for(String apiIncludePath: m_sApiIncludePathList) {
        	if(!m_sHalIncludePathList.contains(apiIncludePath)) {
        		 m_sHalIncludePathList.add(apiIncludePath);
             }
        }

    }

    public String getFwRelativePath()
    {
        return m_sFWRelativePath;
    }

    public String getFwIncRelativePath()
    {
        return m_sFWIncRelativePath;
    }

    /**
     * Compute the path of the customer firmware package relative to the project path.
     * @return the relative path, or an empty string when it can not be used
     */
    private String computeRelativePath()
    {
        String relativePathToProjectRoot = "";
        String sProjectPath = "";
        sProjectPath = getToolChainProjectPath().replace("/", fileSeparator);
        // For STM32CubeIDE the base is the project path itself rather than the toolchain project
        // path.
        if(m_clProjectSettings.getTargetToolchain().equals("STM32CubeIDE")) {
            sProjectPath = m_clProjectSettings.getProjectPath().replace("/", fileSeparator);
        }
        Path clPathAbsolute = Paths.get(m_clProjectSettings.getM_sCustomerFirmwarePackage());
        Path clPathBase = Paths.get(sProjectPath);
        // A relative path is only possible when both paths share a root. A different drive, for
        // instance, leaves the result empty.
        if(clPathBase.getRoot().equals(clPathAbsolute.getRoot())) {
            Path clPathRelative = clPathBase.relativize(clPathAbsolute);
            // The project must lie inside the customer package and be at least three levels deep.
            // For example, package /a/fw with project /a/fw/p/q/r gives "../../..", but project
            // /a/fw/p/q gives "../.." and the method returns "".
            if(clPathBase.startsWith(clPathAbsolute)
                    && clPathRelative.toString().length() < clPathAbsolute.toString().length()
                    && clPathRelative.getNameCount() > 2) {
                relativePathToProjectRoot = clPathRelative.toString();
            }
        }
        return relativePathToProjectRoot;
    }

    public void setThirdPartyFolder(HashMap<String, Map<String, String>> thirdPartyProjectFolders)
    {
        m_sThirdPartyProjectFolders = thirdPartyProjectFolders;
    }

    /**
     * set the MX library files to be added
     * @param sMxSourceFileNameList the file list
     * @param sMxHeaderFolderNameList the include pathes list
     */
    public void setMxSourceFiles (List<String> sMxSourceFileNameList, List<String> sMxHeaderFolderNameList)
    {
        setMxSourceFilesNameList(sMxSourceFileNameList);
        setMxIncludePath(sMxHeaderFolderNameList);
    }

    
    /**
     * Set the External third Party libraries files to be added
     * 
     * @param sGroupName is the library Name (ie STM32-MotionFx
     * @param sExternalSourceFileNameList are the fileNames with absolute path
     * @param sExternalHeaderFolderNameList are the HeaderPathes with absolute path
     */
    public void setExternalLibFiles(String sGroupName, List<String> sExternalSourceFileNameList, List<String> sExternalHeaderFolderNameList)
    {
        setExternalSourceFilesNameList(sExternalSourceFileNameList);
        setExternalIncludePathList(sExternalHeaderFolderNameList);

        // A group is built only for a non-empty name with a non-null, non-empty file list. The
        // include paths below are merged in every case.
        if((!sGroupName.isEmpty()) && (sExternalSourceFileNameList !=null) && (!sExternalSourceFileNameList.isEmpty())) {
            // The first segment becomes the parent group and the rest is rejoined as a sub-group
            // path. For example "A/B/C" gives parent "A" and sub-group "B/C".
            String[] externalGroups = sGroupName.split("/");

            String subGrpName = "";
            for(int i=1;i<externalGroups.length;i++)
            {
                if(!subGrpName.isEmpty()) {
                    subGrpName += "/" + externalGroups[i];
                }
                else {
                    subGrpName = externalGroups[i];
                }
            }
            //create the external Group first iteration contains only one sub-Group
            Group parentGroup = new Group(externalGroups[0], new ArrayList<String>(), false);
            // With a single segment the files sit directly in the parent group.
            if(externalGroups.length > 1) {
                parentGroup.addSubGroups(subGrpName, "/", sExternalSourceFileNameList);
            } else {
                parentGroup.setM_sSourceFilesNameList(sExternalSourceFileNameList);            
            }
            //Add the External group to the global one
            clExternalGroupList.add(parentGroup);
            //Add the External Files to the HAL one.
            m_sHalSourceFilesNameList.addAll(m_sExternalSourceFileNameList);
        }
        // update Hal Files
        if(m_sExternalIncludePathList != null) {
            // Appended without a duplicate check, unlike the third-party merge in
            // setThirdPartyFiles.
            m_sHalIncludePathList.addAll(m_sExternalIncludePathList);
        }
    }

    public void setExternalGroups(Group sGroup)
    {
        sGroup.getName();
        clExternalGroupList.add(sGroup);
    }
    
    public void setExternalLibFiles(List<Group> groups)
    {
        // The group list is appended, and the external include and source lists are merged into
        // the HAL lists even when no group is given.
        if(!groups.isEmpty()) {
            clExternalGroupList.addAll(groups);
        }
        // Whatever is currently held in the external lists is added again on every call, with no
        // duplicate check.
        m_sHalIncludePathList.addAll(m_sExternalIncludePathList);
        m_sHalSourceFilesNameList.addAll(m_sExternalSourceFileNameList);

    }
    


}
