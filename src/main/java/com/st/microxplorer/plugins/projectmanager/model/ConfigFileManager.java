/*
 * Collects the source files, include paths and preprocessor defines of a generated firmware
 * project and renders them into an XML file named mx.scratch, using the FreeMarker template
 * fileConfig.ftl. startTmpFile must run first: it resolves the IDE, the project and firmware
 * paths, and reads what the last run stored in a ParameterSetting. The set* methods then fill
 * shared instance lists and build Group trees for HAL, middleware, BSP, drivers, utilities and
 * third-party packs. createTmpFile compares the stored lists with the current ones to find what to
 * remove, then writes the file. writeUsedFiles stores the new lists for the next run.
 */
package com.st.microxplorer.plugins.projectmanager.model;
import com.st.components.util.FilesUtils;
import com.st.components.util.ParameterSetting;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.MwFile;
import com.st.microxplorer.codegenerator.Variable;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.engine.MainProjectManager;
import com.st.microxplorer.plugins.projectmanager.engine.ProjectConfig;
import com.st.microxplorer.plugins.projectmanager.gui.ImportToolchain;

import convertor.Convertor;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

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
    /**
     * Path pieces joined into firmware locations. getIcfFiles builds CMSISPath + "/Device/ST/" +
     * family + "/Source/Templates/iar/linker/". With CMSISPath "Drivers\CMSIS" and family
     * "STM32F4xx" that gives "Drivers\CMSIS/Device/ST/STM32F4xx/Source/Templates/iar/linker/".
     */
    private static String CMSISFolderPathCte = "Drivers/CMSIS";
    private static String DeviceSTFolderPathCte = "/Device/ST/";
    private static String IarLinkerSubFolderPathCte = "/Source/Templates/iar/linker/";
    /**
     * Absolute startup file path computed in createTmpFile. It keeps its earlier value when the
     * device database gives no startup file.
     */
    public String startup = "";
    /**
     * Name of the last project configuration handled by the loop in createTmpFile; passed to the
     * template as cpucore.
     */
    public String UC_cpucore = "";
    //Engine used to create the project
    private Convertor projectGenerator;
    //List for sort and keep HAL files
    private List<String> m_sHalIncludePathList;
    /**
     * HAL, CMSIS system and external source paths. getNeededFileNameList hands out this list.
     * prepareToolChainGroups appends every configuration's HAL files to it in place, then passes
     * this same list object to the HAL group.
     */
    private List<String> m_sHalSourceFilesNameList;
    //List for sort the fWForder
    private List<String> sTargetForderNameList;
    //List for sort and keep CMSIS  files
    private List<String> m_sCmsisSourceFileNameList;
    //List for cmsis already added
    private List<String> memoriesList;
    //List for sort and keep internal libraries
    private List<String> m_sMxIncludePathNameList;
    /**
     * MX-generated source paths, made relative to the toolchain project, with a main file first.
     * createTmpFile also appends the CMSIS pack sources and, for a single configuration, its
     * external sources.
     */
    private List<String> m_sMxSourceFilesNameList;
    //Lists for keep CMSIS package files include paths
    private List<String> m_sCmsisPackHeaderFolderNameList;
    /**
     * Application sources of CMSIS packs. The clearAndSet methods replace the contents without
     * replacing the list object.
     */
    private List<String> m_sCmsisPackSourceFilesNameList;
    private List<String> m_sCmsisPackIncludePathList;
    //List for sort and keep libraries added
    private List<String> m_sExternalIncludePathList;
    /**
     * External library files and include paths after conversion by setExternalSourceFilesNameList
     * and setExternalIncludePathList. They are relative to the toolchain project when both share a
     * root, absolute otherwise, and quoted for some IDE indexes when they contain a space.
     */
    private List<String> m_sExternalSourceFileNameList;
    //List for keeping already added files
    private List<String> m_sPreviousSourceFiles;
    /**
     * Source files and include paths stored by the last generation, read back by
     * readPreviousUsedFiles from the IDE section of the parameter file. The remove calculations
     * compare them with the current lists.
     */
    private List<String> m_sPreviousIncludePaths;
    //List for keeping already added defines
    private List<String> m_sPreviousCDefines;
    /**
     * Assembler and linker defines of the last generation, with the stored ":" turned back into
     * "=".
     */
    private List<String> m_sPreviousADefines;
    private List<String> m_sPreviousLDefines;
    //Maps for keeping already added files in multi-project context
    private Map<String, List<String>> m_MapPreviousSourceFiles;
    /**
     * Per-configuration copies of the stored lists, keyed by ProjectConfig context. They are
     * filled only when there is more than one configuration.
     */
    private Map<String, List<String>> m_MapPreviousIncludePaths;
    private Map<String, List<String>> m_MapPreviousCDefines;
    private Map<String, List<String>> m_MapPreviousADefines;
    private Map<String, List<String>> m_MapPreviousLDefines;
    //List for keeping files that needs to be removed
    private List<String> SourceFilesToRemove;
    /**
     * Results of the remove calculations, rebuilt by each createTmpFile call and passed to the
     * template after filtering.
     */
    private List<String> IncludePathsToRemove;
    private List<String> cDefineToRemove;
    private List<String> aDefineToRemove;
    private List<String> lDefineToRemove;
    //Map for keeping files to remove
    private Map<String, List<String>> mapSourceFilesToRemove;
    /**
     * Per-context remove lists read by prepareConfigData for multi-configuration projects; the
     * keys are ProjectConfig contexts.
     */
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
    /**
     * API include paths of third-party packs for the current run; startTmpFile clears the list
     * before the set calls fill it.
     */
    private List<String> m_sApiIncludePathList;
    /**
     * API include paths seen in this or earlier runs, without duplicates. CalculateIncludeToRemove
     * moves any entry missing from the current list to the include remove list and drops it from
     * here.
     */
    private List<String> m_sPreviousApiIncludePathList;
    //Same for external libraries
    private List<Group> clExternalGroupList;
    /**
     * Extra linker libraries set through setExternalLinerExtraLib and passed to the template
     * unchanged as linkerExtraLibList; null until set.
     */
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
    /**
     * Single BSP group shared by every prepare method and by createTmpFile. Its sub-groups are
     * Components and one per board. startTmpFile sets it to null so each run builds it again.
     */
    private Group bspComponentGroup;
    //group to keep BSP pack driver
    private List<Group> deviceDriverGroupList;
    /**
     * Single OtherVendor group built by prepareToolChainGroupsForDriver and registered once in
     * deviceDriverGroupList.
     */
    private Group deviceDriverGroup;
    /**
     * Files collected by prepareToolChainGroupsForUtilities. createTmpFile merges them into
     * m_clUtilitiesGroup.
     */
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
    /**
     * Toolchain location set by updateProjectNameAndPath and passed to the template as both
     * ProjectPath and WorkspacePath.
     */
    private String m_sProjectPath;
    // the ide name in tmp file
    private String m_sIdeSectionName = "";
    // the relative path to the customer firmWare Package
    private String m_sRelativePathToProjectRoot = ""; 
    /**
     * Value of m_sRelativePathToProjectRoot before setRelativePathToProjectRoot recomputed it.
     */
    private String m_sOldRelativePathToProjectRoot = "";
    // the relative path to ThirdParty Repository
    private String m_sRelativePathToThirdParty = ".."; 
    // the relative path to the project
    private String m_sFWRelativePath = ""; 
    /**
     * Firmware prefix for include paths. It equals m_sFWRelativePath except under the
     * generate-under-root option, where it keeps the full relative path.
     */
    private String m_sFWIncRelativePath = ""; 
    // the system file path
    private String m_sSystemFilePath = "";
    // the startup file path
    private String m_sStartupFilePath = "";    
    // File configuration path
    private String m_sTemplateFile = devWorkspaceDir + "fileConfig.ftl" ;
    /**
     * Startup file path stored by writeUsedFiles for each IDE name. CalculateFileToRemove reads
     * the current IDE's entry to keep that startup file out of the remove list.
     */
    private Map<String,String> startupFilesForIde = new HashMap<String,String>();
    /**
     * Default MCU defines from the device database, read by CalculateDefineToRemove and again by
     * createTmpFile.
     */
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
    /**
     * "1" only when TrustZone is enabled and the family computed in startTmpFile is STM32L5xx;
     * sent to the template as TrustZone.
     */
    private String TZ = "0";

    
    //the project Configuration on TrustZone, Non Secure or single
    private String Project_config="";
    
    ImportToolchain TC_info;
    
    
    //the third party projects relative pathes*
    private HashMap <String,Map <String, String>> m_sThirdPartyProjectFolders = new HashMap <String,Map <String, String>>();
    //ST files associated to the third party projects*
    private Map <String, Map<String, List<String>>> m_sListOfThirdPartyFiles = new HashMap <String , Map<String, List<String>>>();
    //ST files associated to the third party projects*
    private Map <String, Map<String, List<String>>> m_sListOfPreviousThirdPartyFiles = new HashMap <String , Map<String, List<String>>>();
    //API files associated to the third party projects*
    private Map <String, List<String>> m_sListOfPreviousThirdPartyApis = new HashMap <String , List<String>>();
    
    // the previous used third party document file*
    private String m_sPreviousThirdPartyDocFile = ""; 

    /**
     * Device database helper used for the FPU lookup in createTmpFile.
     */
    private Families families= new Families();
    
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
        // Only stores the two collaborators and creates the lists. The per-context maps stay null
        // until startTmpFile and createTmpFile build them, so the remove calculations depend on
        // startTmpFile running first.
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
        // The converter supplies the device database path used for the FPU, memory list and linker
        // file lookups.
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
        // The family gets an "xx" suffix for HAL, CMSIS and linker folder names: "STM32F4" gives
        // "STM32F4xx". MP1 families take the first eight characters of the device id instead, so
        // "STM32MP157CAAx" gives "STM32MP1xx". The device id must then have at least eight
        // characters.
        if(m_sMcuFamily.contains("MP1")) {
            m_sMcuFamily = m_clProjectSettings.getDeviceId().substring(0,8) + "xx";
        }
        else {
            m_sMcuFamily = m_sMcuFamily + "xx";
        }

        //reset the groups list
        clGroupList.clear();
        // Groups and config files are rebuilt on each run. The shared BSP and utilities groups are
        // set to null so the prepare methods create fresh ones.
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
        // Source files are always recorded. The include list and the middleware and HAL groups are
        // rebuilt only when prepareGroup is set, because setHalIncludePath clears the include list
        // and prepareToolChainGroups adds groups.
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
    	// The current list keeps every path passed in, duplicates included. The previous list only
    	// gains paths it lacks, so it grows across runs until CalculateIncludeToRemove prunes it.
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
		// Clears and refills the existing list object, so references held elsewhere see the new
		// contents.
		m_sCmsisPackSourceFilesNameList.clear();
		m_sCmsisPackSourceFilesNameList.addAll(sourcePathList);	

	}

	public void clearAndSetApplicationHeaderPathList(List<String> headerPathList)
	{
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
        // The argument maps third-party name to component key, then category (such as source,
        // header, include or doc), then group, then file list. The getCmsisPack helpers decode
        // each component key into vendor, bundle, class and group, and these decide the target
        // group.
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
    	// Include paths and kept files are rebuilt from scratch on every call.
    	// calculateThirdPartyFileToRemove compares the files kept here with the stored ones.
    	m_sListOfThirdPartyFiles.clear();
   
        // With library copy type 2, pack files are referenced where they lie rather than through a
        // path relative to the project. The folder segment is then not inserted, and the base path
        // becomes the pack repository or, for a custom firmware location, the path from
        // computeRelativePath.
        if(!isRelativePathShouldBeUsed()) {
            isLibraryCopyReference = true;
            useFolder = false;
            if(!m_clProjectSettings.isDefaultFWLocation())   {
                isDefaultFwLocation = false;
                // computeRelativePath returns an empty string when the firmware package can't be
                // reached by a short relative path, which leaves the base path empty.
                sRepositoryFolder = computeRelativePath();
            }
            else {
                sRepositoryFolder = m_clProjectSettings.getPackRepositoryFolder() + '/';
            }
            
            // Every slash becomes the file separator, and doubled separators collapse to one.
            sRepositoryFolder = sRepositoryFolder.replace("/", fileSeparator).replace("\\\\", fileSeparator).replace("//", fileSeparator);
            // A Windows repository starting with "//" lost one of its leading separators in the
            // collapse above, so one is put back in front.
            if((m_clProjectSettings.getPackRepositoryFolder().startsWith("//")) && (System.getProperty("os.name").toLowerCase().indexOf("win") != -1)) {
                sRepositoryFolder = fileSeparator + sRepositoryFolder;
            }
            m_sRelativePathToThirdParty = sRepositoryFolder;
        }
        else {
            // Relative mode: third-party files are reached through the same ../ prefix as the
            // project root.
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
                // Per-component flags. Applications get no include paths and no generic group, and
                // components matched by the vendor-specific tests never take the folder segment.
                boolean isAnApplication = false;
                boolean useBspFolder = useFolder;

                // The class is read twice. cClass is normalised for use in folderKey, while
                // cmsisClass keeps the decoded form for the Device test below.
                String bundle = getCmsisPackBundle(key);
                String cClass = getCmsisPackClass(key); 
                cClass = ThirdPartySw.normalizePdscString(cClass);
                String cmsisClass = getCmsisPackClass(key); 
                String cGroup = getCmsisPackGroup(key);
                String folderKey = "";
                
                // A component counts as an application when both bundle and group are
                // "Application", or when its class contains "Device" and its group is
                // "Application". && binds tighter than ||, so the two pairs are tested separately.
                if(bundle.contentEquals("Application") && cGroup.contentEquals("Application") || 
                    cmsisClass.contains("Device") && cGroup.contentEquals("Application") ) {
                    isAnApplication = true;                      
                } 

                // folderKey picks the pack folder from the map given to setThirdPartyFolder. It is
                // class plus group when the key has no bundle, and bundle plus normalised class
                // otherwise.
                if(bundle.isEmpty()) {
                    folderKey = cClass + cGroup;
                }
                else { 
                    folderKey = bundle + cClass;
                }
                //folder
                folder = folderByBundle.get(folderKey);
                // componentByCategory maps category to group to files for this one component.
                componentByCategory  = componentByVendorBundle.get(key);
                // Include paths come from the include category as given and from the folders of
                // header files.
                includePath = getIncludePath(componentByCategory);

                // Vendor-specific drivers, BSP components, board drivers and utilities keep the
                // pack's own layout. Their paths are built without the folder segment even when
                // useFolder is set.
                if(isSTDriver(key) || isSTBspComponent(key) || isSTBoardDriver(key) || 
                    isUtilitiesComponent(key)) {
                    useBspFolder = false;
                }

                // Applications add no include paths. Other components add theirs to
                // m_sThirdPartyIncludePathList, which is merged into the HAL include list at the
                // end.
                if(!includePath.isEmpty() && !isAnApplication) {
                    prepareToolChainInclude(m_sRelativePathToThirdParty, folder, includePath, isLibraryCopyReference, isDefaultFwLocation, useBspFolder);
                }
                
                // The group name is the middleware name of the third-party IP, or "" when the MCU
                // has no IP of that name (see sortedByOutPutName).
                String groupName = groupNames.get(name);
                groupName = groupName.replace("/", fileSeparator).replace("\\\\", fileSeparator).replace("//", fileSeparator);
                
                // sort componentGroup by groups
                componentByGroup = sortedFilesByGroup(componentByCategory);
                // add ST Driver Group
                if(isSTDriver(key)) {
                    // The vendor-specific tests come before the generic ones because each is a
                    // stricter form of the test after it: isSTDriver implies isDriver,
                    // isSTBspComponent implies isBspComponent, and isSTBoardDriver implies
                    // isBoardDriver. Only the first match builds a group. Components matching none
                    // go into the generic pack tree unless they are applications.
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
                
                // Documentation is added for any component with a non-empty doc category,
                // applications included.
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
            // Third-party and API include paths join the HAL include list without duplicates, so
            // the template's halIncludePaths carries them.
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
        // Relativizes the firmware package against the toolchain project folder. The result is
        // kept only when the project lies inside the package, and the relative form is shorter and
        // has more than two names. Package "C:\repo\firmware\pack" and project
        // "C:\repo\firmware\pack\a\b\ide" give "..\..\.." (8 characters, 3 names).
        String relativePathToProjectRoot = "";
        String sProjectPath = "";
        sProjectPath = getToolChainProjectPath().replace("/", fileSeparator);
        // For this toolchain the base folder is the project path itself rather than a toolchain
        // sub-folder.
        if(m_clProjectSettings.getTargetToolchain().equals("STM32CubeIDE")) {
            sProjectPath = m_clProjectSettings.getProjectPath().replace("/", fileSeparator);
        }
        Path clPathAbsolute = Paths.get(m_clProjectSettings.getM_sCustomerFirmwarePackage());
        Path clPathBase = Paths.get(sProjectPath);
        // Paths on different roots, such as two Windows drives, can't be relativized, so the empty
        // result stands.
        if(clPathBase.getRoot().equals(clPathAbsolute.getRoot())) {
            Path clPathRelative = clPathBase.relativize(clPathAbsolute);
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
        // Stored by reference. The keys are the third-party name, then the folderKey built in
        // setThirdPartyFiles, then the pack folder.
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
        // Both helpers clear their list first, so the converted lists hold only the files of this
        // call.
        setExternalSourceFilesNameList(sExternalSourceFileNameList);
        setExternalIncludePathList(sExternalHeaderFolderNameList);

        // A group is built only for a named library with at least one source. The name is split on
        // "/": the first part names the parent group and the rest forms a sub-group path, so
        // "Lib/Core/Src" gives parent "Lib" with sub-group path "Core/Src".
        if((!sGroupName.isEmpty()) && (sExternalSourceFileNameList !=null) && (!sExternalSourceFileNameList.isEmpty())) {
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
            // With a single part, the files go straight on the parent. With more parts, the
            // remaining path and "/" are passed to addSubGroups.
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
            // Include paths are added even when no group is made, with no duplicate check.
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
        // Adds the given groups, then re-appends the external include paths and sources left by
        // the last setExternalLibFiles call that took lists. These appends have no duplicate
        // check.
        if(!groups.isEmpty()) {
            clExternalGroupList.addAll(groups);
        }
        m_sHalIncludePathList.addAll(m_sExternalIncludePathList);
        m_sHalSourceFilesNameList.addAll(m_sExternalSourceFileNameList);

    }


	/**
	 * Set the C defines list, adding the defines derived from the MCU configuration
	 */
	public void setDefines( List<String> sDefinesList)
	{
		// Appends to the C define list and never clears it. The derived defines below are added
		// again on each call.
		if (sDefinesList != null)
		{
			for (String sDefine : sDefinesList)
			{
				m_sCdefinesList.add(sDefine);
			}
		}
		// USE_FULL_LL_DRIVER is added whenever LL drivers are used. The full-assert define is
		// added here only for LL without HAL.
		if (CodeGenerator.isLLUsed())
			m_sCdefinesList.add("USE_FULL_LL_DRIVER");

		if ((m_clProjectSettings.isHalFullAssert()) && CodeGenerator.isLLUsed() && ! CodeGenerator.isHALUsed())
			m_sCdefinesList.add("USE_FULL_ASSERT=1U");

		// MP1 projects always get CORE_CM4.
		if (MxSystem.getMxMcu().getFamily().equals("STM32MP1"))
		{
			m_sCdefinesList.add("CORE_CM4");
		}

		// Without HAL, clock and cache settings reach the code through defines taken from the RCC
		// service. Each parameter the service lacks is skipped.
		if (CodeGenerator.isLLUsed() && ! CodeGenerator.isHALUsed())
		{
			Mcu mcu = MxSystem.getMxMcu();
			RCCService rccService = mcu.getRCCService();
			if (rccService != null)
			{
				String hseCurrentValue ="";
				String hse_TimeoutCurrentValue ="";
				String lseCurrentValue ="";
				String lse_TimeoutCurrentValue ="";
				String lsiCurrentValue ="";
				String hsiCurrentValue ="";
				String msiCurrentValue ="";
				String sai1CurrentValue ="";
				String sai2CurrentValue ="";
				String externalClockValue ="";

				// Frequencies are parsed as double and truncated to int through BigDecimal.
				// "8000000.0" gives HSE_VALUE=8000000, and "32768.5" would give 32768.
				String hseval = rccService.getParameterValue("HSE_VALUE", null);
				if (hseval != null)
				{
					double currentVDoubleValue = Double.parseDouble(hseval);
					hseCurrentValue = new Integer(BigDecimal.valueOf(currentVDoubleValue).intValue()).toString();
					m_sCdefinesList.add("HSE_VALUE=" + hseCurrentValue);
				}
				// Timeouts are truncated to long. A value that is not a number is written
				// unchanged; "100" gives HSE_STARTUP_TIMEOUT=100.
				String hse_TimeoutVal = rccService.getParameterValue("HSE_Timout", null);
				if ( hse_TimeoutVal != null)
				{
					try
					{
						double currentVDoubleValue = Double.parseDouble(hse_TimeoutVal);
						hse_TimeoutCurrentValue = new Long(BigDecimal.valueOf(currentVDoubleValue).longValue()).toString();
					}catch (NumberFormatException e)
					{
						hse_TimeoutCurrentValue = hse_TimeoutVal;
					}
					m_sCdefinesList.add("HSE_STARTUP_TIMEOUT=" + hse_TimeoutCurrentValue);
				} 
				String lse_TimeoutVal = rccService.getParameterValue("LSE_Timout", null);
				if (lse_TimeoutVal != null)
				{
					try
					{
						double currentVDoubleValue = Double.parseDouble(lse_TimeoutVal);
						lse_TimeoutCurrentValue = new Long(BigDecimal.valueOf(currentVDoubleValue).longValue()).toString();
					}catch (NumberFormatException e)
					{
						lse_TimeoutCurrentValue = lse_TimeoutVal;
					}

					m_sCdefinesList.add("LSE_STARTUP_TIMEOUT=" + lse_TimeoutCurrentValue);
				}
				String lseval = rccService.getParameterValue("LSE_VALUE", null);
				if (lseval != null)
				{
					double currentVDoubleValueLSE = Double.parseDouble(lseval);
					lseCurrentValue =new Integer(BigDecimal.valueOf(currentVDoubleValueLSE).intValue()).toString();
					m_sCdefinesList.add("LSE_VALUE=" + lseCurrentValue);
				}
				// The remaining clock values use the same double-to-int truncation. Only the
				// timeouts fall back to the raw text.
				String externalClockVal = rccService.getParameterValue("EXTERNAL_CLOCK_VALUE", null);
				if (externalClockVal != null)
				{
					double currentexternalClockValue = Double.parseDouble(externalClockVal);
					externalClockValue = new Integer(BigDecimal.valueOf(currentexternalClockValue).intValue()).toString();
					m_sCdefinesList.add("EXTERNAL_CLOCK_VALUE=" + externalClockValue);
				}
				String msiValue = rccService.getParameterValue("MSI_VALUE", null);
				if (msiValue != null)
				{
					double currentMsiDoubleValue = Double.parseDouble(msiValue);
					msiCurrentValue =new Integer(BigDecimal.valueOf(currentMsiDoubleValue).intValue()).toString();
					m_sCdefinesList.add("MSI_VALUE=" + msiCurrentValue);
				}
				String sai1Value = rccService.getParameterValue("EXTERNALSAI1_CLOCK_VALUE", null);
				if (sai1Value != null)
				{
					double currentSai1DoubleValue = Double.parseDouble(sai1Value);
					sai1CurrentValue =new Integer(BigDecimal.valueOf(currentSai1DoubleValue).intValue()).toString();
					m_sCdefinesList.add("EXTERNALSAI1_CLOCK_VALUE=" + sai1CurrentValue);
				}
				String sai2Value = rccService.getParameterValue("EXTERNALSAI2_CLOCK_VALUE", null);
				if (sai2Value != null)
				{
					double currentSai2DoubleValue = Double.parseDouble(sai2Value);
					sai2CurrentValue =new Integer(BigDecimal.valueOf(currentSai2DoubleValue).intValue()).toString();
					m_sCdefinesList.add("EXTERNALSAI2_CLOCK_VALUE=" + sai2CurrentValue);
				}

				// HSI and LSI use the same truncation, written as a single expression.
				String hsival = rccService.getParameterValue("HSI_VALUE", null);
				if (hsival != null)
				m_sCdefinesList.add("HSI_VALUE=" + (new Integer(BigDecimal.valueOf(Double.parseDouble(hsival)).intValue()).toString()));

				String lsival = rccService.getParameterValue("LSI_VALUE", null);
				if (lsival != null)
				m_sCdefinesList.add("LSI_VALUE=" + (new Integer(BigDecimal.valueOf(Double.parseDouble(lsival)).intValue()).toString()));

				String vddval = rccService.getParameterValue("VDD_VALUE", null);
				if (vddval != null)
				{
					try
					{
						// VDD is read in volts and defined in millivolts: "3.3" gives 3300.0 and
						// VDD_VALUE=3300. A value that is not a number adds no define.
						double currentVDDValue = Double.parseDouble(vddval) * 1000;
						m_sCdefinesList.add("VDD_VALUE="+(new Integer(BigDecimal.valueOf(currentVDDValue).intValue()).toString()));
					}
					catch (NumberFormatException e) {
					}
				}

				//When the RCC service does not provide PREFETCH_ENABLE, fall back to the Cortex M7 / M4 IPs
				String prefetchVal = rccService.getParameterValue("PREFETCH_ENABLE", null);
				// Values from the core IPs are added as text, without the integer conversion. When
				// both core IPs exist and carry the parameter, both entries are added.
				String prefetchValM7 = rccService.getParameterValue("PREFETCH_ENABLE", null);
				if (prefetchVal != null)
				{
					m_sCdefinesList.add("PREFETCH_ENABLE=" + (new Integer(BigDecimal.valueOf(Double.parseDouble(prefetchVal)).intValue()).toString()));
				}
				else
				{
					IP cortexM7 = mcu.getIP("CORTEX_M7");
					if (cortexM7 != null)
					{
						prefetchValM7 = cortexM7.getParameterValue("PREFETCH_ENABLE", null);
						if (prefetchValM7 != null)
						{
							m_sCdefinesList.add("PREFETCH_ENABLE=" + prefetchValM7);
						}
					}
					IP cortexM4 = mcu.getIP("CORTEX_M4");
					if (cortexM4 != null)
					{
						prefetchVal = cortexM4.getParameterValue("PREFETCH_ENABLE", null);
						if (prefetchVal != null)
						{
							m_sCdefinesList.add("PREFETCH_ENABLE=" + prefetchVal);
						}
					}
				}

				// Cache enables come only from the RCC service, with the same integer conversion.
				String instCahceVal = rccService.getParameterValue("INSTRUCTION_CACHE_ENABLE", null);
				if (instCahceVal != null)
				{
					m_sCdefinesList.add("INSTRUCTION_CACHE_ENABLE="+(new Integer(BigDecimal.valueOf(Double.parseDouble(instCahceVal)).intValue()).toString()));
				}

				String dataCahceVal = rccService.getParameterValue("DATA_CACHE_ENABLE", null);
				if (dataCahceVal != null)
				{
					m_sCdefinesList.add("DATA_CACHE_ENABLE=" +(new Integer(BigDecimal.valueOf(Double.parseDouble(dataCahceVal)).intValue()).toString()));
				}

				//When the RCC service does not provide ART_ACCLERATOR_ENABLE, fall back to the Cortex M7 / M4 IPs
				String artVal = rccService.getParameterValue("ART_ACCLERATOR_ENABLE", null);
				if (artVal != null)
				{
					m_sCdefinesList.add("ART_ACCLERATOR_ENABLE=" + (new Integer(BigDecimal.valueOf(Double.parseDouble(artVal)).intValue()).toString()));
				}
				else
				{
					IP cortexM7 = mcu.getIP("CORTEX_M7");
					if (cortexM7 != null)
					{
						artVal = cortexM7.getParameterValue("ART_ACCLERATOR_ENABLE", null);
						if (artVal != null)
						{
							m_sCdefinesList.add("ART_ACCLERATOR_ENABLE=" + artVal);
						}
					}
					IP cortexM4= mcu.getIP("CORTEX_M4");
					if (cortexM4 != null)
					{
						artVal = cortexM4.getParameterValue("ART_ACCLERATOR_ENABLE", null);
						if (artVal != null)
						{
							m_sCdefinesList.add("ART_ACCLERATOR_ENABLE=" + artVal);
						}
					}
				}
			}

		}

		// The quoting of the mbedTLS config define depends on the IDE index set by updateIDE.
		// Index 2 uses angle brackets, 6 single quotes around a quoted name, 7 backslash-escaped
		// quotes, and any other index plain quotes.
		if (isMbedTLSUsed() )
		{
			if (m_iIdeIndex == 2)
			{
				m_sCdefinesList.add("MBEDTLS_CONFIG_FILE=<mbedtls_config.h>");
			}
			else if(m_iIdeIndex == 6)
			{
				m_sCdefinesList.add("MBEDTLS_CONFIG_FILE='\"mbedtls_config.h\"'");
			}
			else if(m_iIdeIndex == 7)
			{
				m_sCdefinesList.add("MBEDTLS_CONFIG_FILE=\\\"mbedtls_config.h\\\"");
			}
			else
			{
				m_sCdefinesList.add("MBEDTLS_CONFIG_FILE=\"mbedtls_config.h\"");
			}
		}

	}


	/**
	 * Appends the assembler defines; null adds nothing. The linker variant below works the same
	 * way.
	 */
	public void setADefines( List<String> sDefinesList)
	{
		if (sDefinesList != null)
		{
			for (String sDefine : sDefinesList)
			{
				m_sAdefinesList.add(sDefine);
			}
		}
	}

	public void setLDefines( List<String> sDefinesList)
	{
		if (sDefinesList != null)
		{
			for (String sDefine : sDefinesList)
			{
				m_sLdefinesList.add(sDefine);
			}
		}
	}


	public void clearM_sHalSourceFilesNameList()
	{
		m_sHalSourceFilesNameList.clear();
	}

	public void clearCDefines()
	{
		m_sCdefinesList.clear();
	}

	public void clearADefines()
	{
		m_sAdefinesList.clear();
	}

	public void clearLDefines()
	{
		m_sLdefinesList.clear();
	}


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
		// Builds the data model and renders the scratch file. The remove lists must be computed
		// before the model is filled, and startTmpFile must have run so the stored lists and
		// per-context maps exist.
		CodeGenerator.getConfigs();
		String sDeviceDataBase = projectGenerator.getDeviceDataBase();
		Mcu mcu = MxSystem.getMxMcu();
		String sMcu = mcu.getName();
		// In IDE mode (not agnostic) the file goes next to the IDE project: the path up to its
		// last separator, plus mx.scratch. Otherwise it goes into the project path.
		if (STM32CubeMX.getIMainFrame().getMainPanel().isIdeMode()
				&& !STM32CubeMX.getIMainFrame().getMainPanel().isIdeAgnosticMode()) {
			String pathIDE = m_clProjectSettings.getM_sProjectIDEPath().replace("\\", fileSeparator);
			int index = pathIDE.lastIndexOf(fileSeparator);
			String IDEworkspace = pathIDE.substring(0, index);
			sTmpPathFileName = IDEworkspace + fileSeparator + "mx.scratch";
		} 
		else {
			sTmpPathFileName = m_clProjectSettings.getProjectPath() + fileSeparator + "mx.scratch";
		}
		// updateCMSIS runs first because CalculateFileToRemove builds the old startup path from
		// CMSISPath.
		updateCMSIS();
		CalculateFileToRemove();

		CalculateIncludeToRemove();

		CalculateDefineToRemove();

		// The template is loaded by name from the plugin data folder.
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
			// The workspace is multi-project only for an M33 core with TrustZone enabled.
			if (MxSystem.getMxMcu().getCore().contains("M33") && MxSystem.getMxMcu().getTrustZoneEnable() == true) {
				WorkspaceType = "Multi-project";
			} else {
				WorkspaceType = "Single-project";
			}
			clRootMap.put("WorkspaceType", WorkspaceType);
			Vector<String> startups = new Vector<>();
			try {
				// The startup file is looked up for a fixed toolchain name. An unsupported device
				// is only logged and leaves the list empty, so startup keeps its earlier value.
				startups = Families.getStartupFile(MxSystem.getMxMcu().getName(), "SW4STM32",
						m_clToolchainGenerator.getProjectGenerator().getDeviceDataBase());
			} catch (Exception excp) {
				log.warn("The " + MxSystem.getMxMcu().getName() + " device is not yet supported");
			}
			if (startups.size() > 0) {
				startup = startups.get(0);
				if (startup != null) {
					// The first startup entry is made absolute: the repository folder and firmware
					// name returned by the Updater plugin, then Drivers/CMSIS, then the entry,
					// with separators normalised.
					PluginView clUpdater = STM32CubeMX.getIMainFrame().getMainPanel().getPlugin("Updater");
					String sRepositoryFolder = ((String) clUpdater.getSpecificTask(3, null)).replace("\\",
							fileSeparator);
					String firmware = (String) clUpdater.getSpecificTask(13, m_clProjectSettings.getFirmwarePackage());
					startup = sRepositoryFolder + fileSeparator + firmware + fileSeparator + "Drivers/CMSIS"
							+ fileSeparator + startup.replace("/", fileSeparator);
					startup = startup.replace("/", fileSeparator).replace("\\\\",fileSeparator);
				}
			}
			clRootMap.put("startup", startup);
			String fpu = "";
			try {
				fpu = families.getFPU(sMcu, sDeviceDataBase);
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
			// With TrustZone the loop overwrites sysName for each context, so the last context
			// decides between SYS_S and SYS_NS. A DEBUG IP, when present, replaces the SYS IP for
			// the debug keys.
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

			if (ipSYS != null) {
				  // JTAG is tested before SWD. When neither condition holds, DebugMode is empty.
				  if (ipSYS.parser.checkCondition("JTAG")) {
					clRootMap.put("DebugMode", "jtag");
				} else if (ipSYS.parser.checkCondition("SWD")) {
					clRootMap.put("DebugMode", "swd");
				} else clRootMap.put("DebugMode", "");

			}
			String prjRootFolder = "";
			String mainSourceRepo = "Src";
			// A core folder selects the advanced structure, and MP1 projects get a CM4 prefix.
			// mxSourceDir is put again further down, and that later value replaces the one put
			// here.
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
			// On a dual-core H7 each core's RTOS flag is set separately. ipFreeRTOS ends up
			// holding the M7 IP, so usedfreeRTOS below follows the M7 core.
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

			if ((ipFreeRTOS != null) && (ipFreeRTOS.isUsed())) {
				clRootMap.put("usedfreeRTOS", "true");
			} else {
				clRootMap.put("usedfreeRTOS", "");
			}

			// These keys are put only when the IP is used; otherwise the template finds them
			// missing.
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
			// Toolversion is set in steps, and later steps win. The first toolchain test gives
			// "8.32" for L5 or "8"; failing that, the listed dies give "7" and everything else
			// "0". The two later toolchain tests then overwrite it with "4", or with "5.27" for L5
			// and "5" otherwise.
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
			// Per-core middleware lists are built only when the MCU has more than one context, and
			// only for contexts generated as CUBE. A middleware belongs to a context when its
			// instance name is among that context's used instances.
			Map<String, List<String>> usedMiddlewarePerCore = new HashMap<>();
			Map<String, String> usedMiddlewareRootFolder = new HashMap<>();
			List<String> mwUsed = new ArrayList<>();
			List<Middleware> usedMiddelwares = MxSystem.getMxMcu().getMiddlewares();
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

			// A loaded board sends its name. A board name without a loaded board is sent as
			// custom.
			String sBoardName = MxSystem.getMxBoard().getBoardName();
			if (sBoardName != null && !sBoardName.isEmpty()) {
				if(MxSystem.getMxBoard().isBoardLoaded())
					clRootMap.put("boardName", sBoardName);
				else
					clRootMap.put("boardName", "custom");
			}

			String icfLoc = "";
			IP cortexM7 = MxSystem.getMxMcu().getIP("CORTEX_M7");
			if (cortexM7 != null && cortexM7.parser.checkCondition("TCM_FlashInterfaceUsed")) {

				icfLoc = "2";

			} else if (cortexM7 == null && update) {

				icfLoc = "0";
			} else {

				icfLoc = "1";

			}
			// Without a CORTEX_M7, the CORTEX_M4 check decides. The value is "2" when the TCM flash
			// interface is used, "0" when the core IP is absent during an update, and "1" otherwise.
			IP cortexM4 = MxSystem.getMxMcu().getIP("CORTEX_M4");
			if (cortexM7 != null) {
				// the CORTEX_M7 result stands
			} else if (cortexM4 != null && cortexM4.parser.checkCondition("TCM_FlashInterfaceUsed")) {

				icfLoc = "2";

			} else if (cortexM4 == null && update) {

				icfLoc = "0";
			} else {

				icfLoc = "1";

			}
			// During an update an unchanged value is sent as "", so the template writes nothing; a
			// changed value is stored in the settings and sent. A new generation always stores it.
			if (update) {
				if (m_clProjectSettings.getIcfLoc().equals(icfLoc)) {

					icfLoc = "";

				} else {
					m_clProjectSettings.setIcfLoc(icfLoc);
				}
			} else {
				m_clProjectSettings.setIcfLoc(icfLoc);
			}

			clRootMap.put("icfloc", icfLoc);

			if ((sToolchain.contains("MDK-ARM") == true) || (sToolchain.contains("EWARM") == true)) {
				// Only the two toolchain kinds tested here get cpuclock. The clock is sent in MHz,
				// so an AHB frequency of 168000000 gives 168.0. H7 parts read the AHB12 bus
				// instead.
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

			// Multi-core parts other than MP1 are flagged as multi-configuration and get a
			// bootmode key. Multi-context MCUs are flagged as well.
			if (MxSystem.getMxMcu().getCores().size() > 1 && !MxSystem.getMxMcu().getFamily().equals("STM32MP1")) {
				clRootMap.put("multiConfigurationProject", "true");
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
			// With several configurations, each gets its own data map from prepareConfigData,
			// keyed by context. A single configuration sends the MCU core instead.
			if(projectConfigs!= null && projectConfigs.size()>1) {
				for(ProjectConfig prjConfig : projectConfigs) {
					configsMap.put(prjConfig.getContext(), prepareConfigData(prjConfig));
				}
			}
			else {
				 clRootMap.put("cpuCore", MxSystem.getMxMcu().getCore());
			}

			// A single configuration's external includes, defines and sources are appended to the
			// shared lists here. This happens after the remove lists were computed, so these
			// entries reach the template lists and are filtered out of the source and include
			// remove lists below.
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
			// The settings object itself is exposed to the template, along with the config files
			// and the per-configuration maps.
			clRootMap.put("ConfigsAndFiles", this.m_sConfigFiles);
			clRootMap.put("ProjectConfigs", configsMap);
			clRootMap.put("project", m_clProjectSettings);
			if (CodeGenerator.isMCUDualCore())
				clRootMap.put("RelativePath", getRelativePath().replace("/", fileSeparator));
			else
				clRootMap.put("RelativePath", getRelativePath().replace("/", fileSeparator));
			clRootMap.put("Configuration", makeInputsXmlCompliant(m_clProjectSettings.getProjectName()));
			// CMSIS pack application sources join the MX sources without duplicates before the
			// list is escaped for XML.
			if(!m_sCmsisPackSourceFilesNameList.isEmpty()) {
				for(String cmsisPackSourceFile : m_sCmsisPackSourceFilesNameList) {
					if(!m_sMxSourceFilesNameList.contains(cmsisPackSourceFile)) {
						m_sMxSourceFilesNameList.add(cmsisPackSourceFile);
					}
				}
			}
			
			clRootMap.put("mxSourceFilesNameList", makeInputsXmlCompliant(m_sMxSourceFilesNameList));

			// Replaces the mxSourceDir put earlier with "<core folder>/Src" or "Src".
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
				// With copy type 2, the HAL include folders point into the firmware inside the
				// repository, for example "<repo><firmware>\Drivers\STM32F4xx_HAL_Driver\Inc" and
				// its Legacy sub-folder. Otherwise they start with the relative path to the
				// project.
				if (m_clProjectSettings.getLibraryCopyType() == 2) {
					PluginView clUpdater = STM32CubeMX.getIMainFrame().getMainPanel().getPlugin("Updater");
					String sRepositoryFolder = ((String) clUpdater.getSpecificTask(3, null)).replace("\\",
							fileSeparator);
					String firmware = (String) clUpdater.getSpecificTask(13, m_clProjectSettings.getFirmwarePackage());
					m_sHalIncludePathList
					.add(sRepositoryFolder.replace("/", fileSeparator) + firmware + fileSeparator + "Drivers"
							+ fileSeparator + MxSystem.getMxMcu().getFamily() + "xx_HAL_Driver"
							+ fileSeparator + "Inc");
					m_sHalIncludePathList
					.add(sRepositoryFolder.replace("/", fileSeparator) + firmware + fileSeparator + "Drivers"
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
				IncludePathsToRemove = new ArrayList<>();
			}

			if ((MxSystem.getMxMcu().getTrustZoneEnable() == true) && (m_sMcuFamily.equals("STM32L5xx") == true)) {
				TZ = "1";
			} else {
				TZ = "0";
			}
			clRootMap.put("ProjectPath", m_sProjectPath.replace("\\", fileSeparator).replace("/", fileSeparator));
			clRootMap.put("WorkspacePath", m_sProjectPath.replace("\\", fileSeparator).replace("/", fileSeparator));

			clRootMap.put("TrustZone", TZ);

			clRootMap.put("halIncludePaths", makeInputsXmlCompliant(m_sHalIncludePathList));

			// A stored source is removed only when it is no longer an MX source. The next loop
			// applies the same filter to keep current MX include paths out of the include remove
			// list.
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

			// The default optimization is sent as an empty value, so only a changed level is
			// written.
			if (m_clProjectSettings.getCompilerOptimization() == m_clProjectSettings.getDefaultCompilerOptimization()) {
				clRootMap.put("optimization", "");
			} else {
				clRootMap.put("optimization", m_clProjectSettings.getCompilerOptimization());
			}

			// C++ nature takes precedence. Otherwise IDE mode asks the code generator, and the
			// other modes use C.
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

			// Copy type 2 is sent as copyAsReference.
			if (m_clProjectSettings.getLibraryCopyType() == 2) {
				clRootMap.put("copyAsReference", "true");
			} else {
				clRootMap.put("copyAsReference", "false");

			}


			// Under-root generation adds the folder layout keys. inc and src name the core folder
			// or Inc and Src, with Common added for dual-core and MP1 parts.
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
				// Only used middlewares that are not third-party and not FreeRTOS are listed, and
				// only when there is a core folder. For dual-core and MP1 parts the name is
				// prefixed with the core context, Cortex shortened to C (context CortexM4 gives
				// "CM4/LWIP"). TrustZone contexts ending in 33S or 33NS add Secure/ or NonSecure/.
				List<String> MiddlewareList = new ArrayList<>();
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

				// Each used third-party pack adds its middleware name, or its module name when
				// that is empty. It also adds the board name when it carries BSP common driver
				// input.
				List<String> thirdPartySourceEntries = new ArrayList<>();
				if(!m_clProjectSettings.getM_sCoreFolder().isEmpty() && !usedMiddelwares.isEmpty()) {
					for (Middleware clMiddleware : usedMiddelwares) {						
						if (clMiddleware instanceof ThirdPartySw) {
							String thirdPartyName = ((ThirdPartySw)clMiddleware).getMwName();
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

			// Empty heap and stack sizes fall back to 0x200 and 0x400.
			if (!m_clProjectSettings.getHeapSize().isEmpty())
				clRootMap.put("HeapSize", makeInputsXmlCompliant(m_clProjectSettings.getHeapSize()));
			else
				clRootMap.put("HeapSize", makeInputsXmlCompliant("0x200"));

			if (!m_clProjectSettings.getStackSize().isEmpty())
				clRootMap.put("StackSize", makeInputsXmlCompliant(m_clProjectSettings.getStackSize()));
			else
				clRootMap.put("StackSize", makeInputsXmlCompliant("0x400"));

			// In IDE mode the HAL driver root is the firmware inside the repository. Otherwise it
			// is the absolute HAL driver path from the settings.
			if (STM32CubeMX.getIMainFrame().getMainPanel().isIdeMode()
					&& !STM32CubeMX.getIMainFrame().getMainPanel().isIdeAgnosticMode()) {
				PluginView clUpdater = STM32CubeMX.getIMainFrame().getMainPanel().getPlugin("Updater");
				String sRepositoryFolder = ((String) clUpdater.getSpecificTask(3, null)).replace("\\",
						fileSeparator);
				String firmware = (String) clUpdater.getSpecificTask(13, m_clProjectSettings.getFirmwarePackage());
				String driverHal = sRepositoryFolder + fileSeparator + firmware;
				driverHal = driverHal.replace("/", fileSeparator).replace("\\\\",fileSeparator);
				clRootMap.put("HAL_Driver",
						makeInputsXmlCompliant(driverHal));
			} else {
				clRootMap.put("HAL_Driver", makeInputsXmlCompliant(m_clProjectSettings.getHalDriversAbsolutePath()));
			}
			// Application groups are rebuilt from the MX sources on each call.
			applicationGroupList.clear();
			List<Group> groupMerged = prepareApplicationGroup(m_sMxSourceFilesNameList);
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
			// Every MX source whose path contains BSP joins a board sub-group of the shared BSP
			// group, named after the board's BSP folder. An existing sub-group of that name has
			// the files appended.
			String boardName = MxSystem.getMxBoard().getBspBoardFolderName();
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

			// Utilities files gathered from third-party packs are merged into the utilities group,
			// which is created if needed. The template gets the group only when it has files.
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

			// Replaces the raw family put at the start with the xx-suffixed form from
			// startTmpFile.
			clRootMap.put("family", m_sMcuFamily);
			// Each configuration sets the memory list, linker file, context and core name in turn,
			// so the top-level keys below get the last configuration's values. Each
			// configuration's variable defines (name=value, or just the name when the value is
			// empty) and its own defines are appended to the shared C define list.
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
				// Of the default MCU defines, only USE_HAL_DRIVER is taken, and only when HAL is
				// used. A failure to read the device database leaves the list unchanged.
				defaultMcuDefines = Families.getDefaultDefines(sMcuName, new Convertor().getDeviceDataBase());
				for (int i = 0; i < defaultMcuDefines.size(); i++)
					if ("USE_HAL_DRIVER".equals(defaultMcuDefines.get(i)) == true && CodeGenerator.isHALUsed()) {
						m_sCdefinesList.add( defaultMcuDefines.get(i));

					}
			} catch (ParserConfigurationException | URISyntaxException excp) {

			} catch (Exception e) {

			}

			clRootMap.put("cpucore", UC_cpucore);
			clRootMap.put("memoriesList", this.memoriesList);
			clRootMap.put("LinkerFile", this.LinkerFile);
			clRootMap.put("CdefinesList", makeInputsXmlCompliant(m_sCdefinesList));
			clRootMap.put("AdefinesList", makeInputsXmlCompliant(m_sAdefinesList));
			clRootMap.put("LdefinesList", makeInputsXmlCompliant(m_sLdefinesList));

			// The template is rendered to the file, then post-processed in order. deleteEmptyLine
			// collapses blank runs, cleanCode joins all lines into one, and formatScratchFile
			// parses the XML and writes it back indented.
			File clOutputFile = new File(sTmpPathFileName);
			try (FileWriter clFileWriter = new FileWriter(clOutputFile)) {
				clTemplate.process(clRootMap, clFileWriter);
			}
			// remove the empty lines of the generated file
			if (clOutputFile.isFile()) {
				deleteEmptyLine(clOutputFile);
			}

			cleanCode(clOutputFile);
			formatScratchFile(sTmpPathFileName);

		} catch (IOException e) {
			// The stack trace is printed and the exception rethrown, so callers see the failure.
			e.printStackTrace();
			throw e;
		} catch (TemplateException e) {
			e.printStackTrace();
			throw e;
		}

	}


	private Map<String, Object> prepareConfigData(ProjectConfig config)
			throws XPathExpressionException, IOException {

		// Builds the template model for one project configuration; createTmpFile stores it under
		// the configuration's context. It reads the remove lists and per-context maps computed
		// earlier in createTmpFile, and it also prunes cDefineToRemove.
		Map<String, Object> clRootMap = new HashMap<String, Object>();

		boolean advancedStructure = false;

		Mcu mcu = MxSystem.getMxMcu();

		// The configuration name is the project name plus the configuration name with "ARM
		// Cortex-" turned into "_": project "Demo" and "ARM Cortex-M7" give "Demo_M7".
		clRootMap.put("Configuration",
				makeInputsXmlCompliant(m_clProjectSettings.getProjectName() + config.getConfigName().replace("ARM Cortex-", "_")));
		clRootMap.put("mxSourceFilesNameList",
				makeInputsXmlCompliant(config.getMxSourceFileNameList()));
		
		String prjRootFolder = "";
		String mainSourceRepo = "Src";
		// Dual-core parts prefix paths with the short core name, so "ARM Cortex-M4" becomes "CM4".
		if (CodeGenerator.isMCUDualCore()) {
			prjRootFolder = config.getConfigName().replace("ARM Cortex-", "C")  + fileSeparator;
			mainSourceRepo = config.getConfigName().replace("ARM Cortex-", "C") ;
		}		
		//add path for TZ secure only
		if (config.getSecure().equals("1")) {
			// Secure configurations add a Secure level. For a dual-core part the repository "CM4"
			// becomes "CM4" plus separator plus "Secure"; on a single core the repository is just
			// "Secure".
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
			// Non-secure configurations of single-core parts use a NonSecure level.
			if(!prjRootFolder.isEmpty()) {
				prjRootFolder += "NonSecure" + fileSeparator ;
				mainSourceRepo += "NonSecure"; 
			} else {
				prjRootFolder += "NonSecure" + fileSeparator ;
				mainSourceRepo = "NonSecure";
			}
			
		}
		// The map keeps this value; the reassignment in the advanced branch below is not put
		// again.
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
		
		
		// srcFolder feeds both inc and src. It defaults to the short core name plus Src.
		// Single-core secure and non-secure configurations use Secure or NonSecure instead, so a
		// secure M33 configuration without a core folder gives "Secure" plus separator plus "Src".
		String srcFolder = config.getConfigName().replace("ARM Cortex-", "C")  + fileSeparator + "Src";	
		if (advancedStructure) {
			 srcFolder = config.getConfigName().replace("ARM Cortex-", "C")   + fileSeparator  + m_clProjectSettings.getM_sCoreFolder() + fileSeparator + "Src";
		} 
		// Secure only
		if (config.getSecure().equals("1") && !CodeGenerator.isMCUDualCore()) {
			 srcFolder =  "Secure"   + fileSeparator   + "Src";	
			if (advancedStructure) {
				 srcFolder =  "Secure" + fileSeparator + m_clProjectSettings.getM_sCoreFolder() + fileSeparator + "Src";
			}
		} 
		if (config.getSecure().equals("0") && !CodeGenerator.isMCUDualCore()) {
			 srcFolder =  "NonSecure"   + fileSeparator   + "Src";	
			if (advancedStructure) {
				 srcFolder =  "NonSecure"  + fileSeparator + m_clProjectSettings.getM_sCoreFolder() + fileSeparator + "Src";
			}
		} 
		if (!m_clProjectSettings.getM_sCoreFolder().isEmpty()) {
			clRootMap.put("AdvancedStructure", true);
			clRootMap.put("inc",  srcFolder);
			clRootMap.put("src", srcFolder);
			clRootMap.put("common", "Common");
		} else {
			clRootMap.put("AdvancedStructure", false);
			clRootMap.put("inc", srcFolder );
			clRootMap.put("src", srcFolder );			
			clRootMap.put("common", "Common");
		}

		clRootMap.put("cmsisSourceFileNameList",
				makeInputsXmlCompliant(config.getM_sCmsisSourceFileNameList()));

		HashSet<String> includes = new HashSet<String>();
		includes.addAll(m_sHalIncludePathList);

		clRootMap.put("mxIncludePaths",
				makeInputsXmlCompliant(config.getM_sMxIncludePathNameList()));
		clRootMap.put("CMSISPath", makeInputsXmlCompliant(CMSISPath));
		clRootMap.put("halIncludePaths",
				makeInputsXmlCompliant(config.getM_sHalIncludePathList()));
		// With TrustZone, the source remove list comes from the per-context map; otherwise the
		// shared list is used.
		if (MxSystem.getMxMcu().getTrustZoneEnable()) {
			clRootMap.put("SourceFilesToRemove", makeInputsXmlCompliant(mapSourceFilesToRemove.get(config.getContext())));
		} else {
			clRootMap.put("SourceFilesToRemove", makeInputsXmlCompliant(SourceFilesToRemove));
		}
		clRootMap.put("IncludePathsToRemove", makeInputsXmlCompliant(IncludePathsToRemove));
		
		// The merged application groups are also stored on the configuration.
		List<Group> groupMerged = prepareApplicationGroup(config.getM_sMxSourceFilesNameList());
		
		
		
		config.setApplicationGroupList(groupMerged);
		clRootMap.put("ApplicationGroups", groupMerged);
		// These fields are overwritten for each configuration, so after the loop in createTmpFile
		// they hold the last configuration's values.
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
		if ("1".equals(Project_config)) {
			// Context "1" points ExePath at the Secure_nsclib folder: under the workspace for
			// under-root generation, after the relative path otherwise. Context "0" links
			// ../Secure_nsclib/secure_nsclib.o, and context "1" sends that object name as
			// TrustZoneLibName.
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
		if ("0".equals(Project_config)) {
			LinkAdditionalLibs = ".." + fileSeparator + "Secure_nsclib" + fileSeparator + "secure_nsclib.o" ;
		} else {
			LinkAdditionalLibs= "";
		}
		clRootMap.put("LinkAdditionalLibs", LinkAdditionalLibs);
		String TrustZoneLibName = "";		
		if ("1".equals(Project_config)) {
			 TrustZoneLibName =  "secure_nsclib.o" ;
		} else {
			 TrustZoneLibName =  "";
		}
		clRootMap.put("TrustZoneLibName", TrustZoneLibName);
		//----------------END TZ STUFF ---------------------
		
		//build proper defines list
		List<String> defines = new ArrayList<String>();
		// Variables become name=value, or the bare name when the value is null or empty. HSE_VALUE
		// with 8000000 gives "HSE_VALUE=8000000".
		for (Variable var : config.getcDefineNameList()) {
			if (var.getValue() != null && var.getValue().isEmpty() == false) {
				defines.add(var.getName()+"="+var.getValue());
			} else {
				defines.add(var.getName());
			}
		}
		// Runs before the configuration's own C defines are read and appended.
		config.setDefines(null,m_clProjectSettings);	

		defines.addAll(config.getM_sCdefinesList());
		// Any define this configuration still uses is taken out of the shared remove list. The
		// loop runs over a copy because removing from the list being iterated would throw
		// ConcurrentModificationException.
		List<String> newDefineToremove = new ArrayList<String>();
		newDefineToremove.addAll(cDefineToRemove);
		for (String def : newDefineToremove) {
			if (defines.contains(def)) {
				cDefineToRemove.remove(def);
			}
		}
		
		// When this context does not run mbedTLS, the mbedTLS config define is taken out of the
		// shared remove list. Index 2 uses the angle-bracket form; the others use the quoted form.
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
		
		// The per-context define remove list. A missing entry gives an empty list through
		// makeInputsXmlCompliant.
		clRootMap.put("cDefineToRemove", makeInputsXmlCompliant(mapcDefineToRemove.get(config.getContext())));
		clRootMap.put("CdefinesList", makeInputsXmlCompliant(defines));
		clRootMap.put("cpucore", config.getConfigName());
		
		List<Middleware> usedMiddelwares = MxSystem.getMxMcu().getMiddlewares();
		List<String> MiddlewareList = new ArrayList<String>();
		if (!usedMiddelwares.isEmpty()){
			for (Middleware clMiddleware : usedMiddelwares ) {				
				// Lists only middlewares initialised by this configuration's core. The core prefix
				// works as in createTmpFile, but Secure/ or NonSecure/ is chosen from the
				// configuration's secure flag.
				if (clMiddleware.isUsed() && CodeGenerator.getIPCoreInitializer(clMiddleware).equals(config.getContext())) {
					String mwName = clMiddleware.getName();
					if (CodeGenerator.isMCUDualCore() || mcu.getFamily().equals("STM32MP1")) {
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
	 * A null list gives an empty list, so these template keys never receive null.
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
				// Escaping works per UTF-16 char. DEL and anything above it become decimal
				// references, a character outside the BMP becomes two references (one per
				// surrogate), and control characters below space pass through.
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
			// Deletes the scratch file written by the last createTmpFile. A failed delete is
			// logged, not thrown.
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

		// A list from the toolchain generator takes precedence over the built-in table below.
		List<String> icfList = m_clToolchainGenerator.getIcfFiles();

		if (icfList != null) {
			return icfList;
		}

		// Without a family from startTmpFile the folder path is empty, and the file names stand
		// alone.
		if (!m_sMcuFamily.isEmpty()) {
			sLinkerFilesPath = CMSISPath + DeviceSTFolderPathCte + m_sMcuFamily + IarLinkerSubFolderPathCte;
		}

		String sDeviceID = m_clProjectSettings.getDeviceId();
		// The first nine characters of the device id select the linker files. The id must be at
		// least nine characters long, and eleven for the F401, F3 and F0 cases.
		String sMcuReference = sDeviceID.substring(0, 9);

		// Listed parts get one flash file named after the lowercased reference, so "STM32F407VGTx"
		// gives "stm32f407xx_flash.icf".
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
				// The character at index 10 picks the variant. "STM32F401CCUx" gives "C", hence
				// "STM32F401xC_flash.icf" and "STM32F401xC_sram.icf"; letters other than C and E
				// give null.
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
				// Same variant character, lowercased: "STM32F303VCTx" gives
				// "stm32f303xc_flash.icf".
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
		// Null when the part is not listed or its variant character is not accepted.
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

		// Stores this run's lists in the parameter file for the next readPreviousUsedFiles and
		// readPreviousUsedDefines. By default the shared lists go to the IDE section; with a
		// configuration, its lists go to a section named "<context>:<IDE section>". The middleware
		// group files always come from the shared group list.
		List<String> _m_sMxSourceFilesNameList = m_sMxSourceFilesNameList;
		List<String> _m_sHalSourceFilesNameList = m_sHalSourceFilesNameList;
		List<String> _m_sHalIncludePathList = m_sHalIncludePathList;
		List<String> _m_sMxIncludePathNameList = m_sMxIncludePathNameList;
		List<String> _m_sCdefinesList = m_sCdefinesList;
		List<String> _m_sAdefinesList = m_sAdefinesList;
		List<String> _m_sLdefinesList = m_sLdefinesList;

		List<Group> _clGroupList = clGroupList;
		String sIdeSectionName = m_sIdeSectionName;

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

		// Each entry is followed by ";", so a.c and b.c give "a.c;b.c;". The reader's split drops
		// the trailing empty part.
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

		// Recording the startup file here lets CalculateFileToRemove keep it out of the remove
		// list on the next run.
		startupFilesForIde.put(m_sIdeName, m_sStartupFilePath);

		// The system and startup files are appended even when they are empty strings.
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
				// "=" is stored as ":", so "HSE_VALUE=8000000" is written as "HSE_VALUE:8000000;".
				// readPreviousUsedDefines turns ":" back into "=".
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

		// These five keys are the ones the readers look up in the same section.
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

		// Turns a dotted pack name into a folder path: the first two parts become folders and the
		// rest stays dotted. "Vendor.Pack.1.2.0" gives "Vendor/Pack/1.2.0"; fewer than three parts
		// give an empty string.
		String thirdPartyPath = "";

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


  public Map<String,String> sortedByOutPutName(Set<String> thirdPartyNames, String concat){
    // Maps each third-party name to the middleware name of the IP with that name, or to "" when
    // the MCU has none.
    Map<String,String> group= new HashMap<>();
    for(String thirdPartyName: thirdPartyNames) {
      ThirdPartySw sw = (ThirdPartySw) MxSystem.getMxMcu().getIP(thirdPartyName);
      if(sw!=null) group.put(thirdPartyName, sw.getMwName());
      else group.put(thirdPartyName, "");
    }
    return group;
  }


  /**
   * Check if previous start up file shall be removed.
   * 
   * @return true if the library copy type changed to or from type 2
   */
  private boolean removestartup() {

    // True only when a copy type was recorded for this IDE, it differs from the current one, and
    // one of the two is 2. Recorded "1" with current 2 gives true; recorded "0" with current 1
    // gives false.
    boolean bRes = false;

    String copyType = new Integer(m_clProjectSettings.getLibraryCopyType()).toString();

    String oldCopyType = MainProjectManager.oldlibPath.get(m_sIdeName);

    if (oldCopyType != null) {

      if (!copyType.equals(oldCopyType)) {
        if (m_clProjectSettings.getLibraryCopyType() == 2 || oldCopyType.equals("2")) {
          bRes = true;
        }
      }
    }
    return bRes;
  }


  //-----------------------------------------------------
  //           File to remove algorithm
  //-----------------------------------------------------

  /**
   * calculate the list of old generated files to remove for project and each project configurations.
   */
  private void CalculateFileToRemove() {
    // Computes the source files to remove: per configuration when there are several, always for
    // the shared list, and then the third-party files.
    SourceFilesToRemove.clear();

    // A new map on every call, with entries only for multi-configuration projects.
    mapSourceFilesToRemove = new HashMap<String, List<String>>();

    int configSize = projectConfigs.size();
    boolean multiConfig = (configSize > 1);

    switch (multiConfig == true ? 1 : 0) {
      case 1:

        // Search inside each project configuration
        for (ProjectConfig prjConfig : projectConfigs) {
          // Create a new list to store new configuration
          List<String> sourceToRemove = new ArrayList<String>();

          // Old MDK-ARM startup file from the CMSIS templates
          try {
            // For this toolchain the CMSIS template startup file is queued when exactly two
            // default defines exist. Its name uses the second define lowercased under CMSISPath,
            // so "STM32F407xx" gives ".../Source/Templates/arm/startup_stm32f407xx.s".
            if(m_clProjectSettings.getTargetToolchain().contains("MDK-ARM")) {
              Vector<String> defaultMcuDefines = Families.getDefaultDefines(MxSystem.getMxMcu().getName(), m_clToolchainGenerator.getProjectGenerator().getDeviceDataBase());
              if(defaultMcuDefines!=null && defaultMcuDefines.size()==2){
                String cDefine= defaultMcuDefines.get(1);
                String oldStartupFilePath= CMSISPath+"/Device/ST/"+MxSystem.getMxMcu().getFamily()+"xx/Source/Templates/arm/startup_"+cDefine.toLowerCase()+".s";
                if(oldStartupFilePath!=null && oldStartupFilePath.contains("startup_")) 
                  sourceToRemove.add(oldStartupFilePath.replace("/", fileSeparator));


              }
            }
          } catch (IOException | XPathExpressionException e) {
            // the old startup file is simply not added
          }

          // Relies on readPreviousUsedFiles having put a list for each configuration context,
          // which it does for the same projectConfigs when there are several.
          m_MapPreviousSourceFiles.get(prjConfig.getContext()).forEach(file -> {
    
            String previous_startupFile=startupFilesForIde.get(m_sIdeName);


            // A stored file is removed when it is not a current HAL source, not an MX source and
            // not the system file. If the project was loaded or no startup file was recorded,
            // startup files are removed only when removestartup allows it. Otherwise the recorded
            // startup file itself is kept.
            if(m_clProjectSettings.isProjectLoaded() ||   previous_startupFile==null ||  previous_startupFile.isEmpty()) {
              if (prjConfig.getM_sHalSourceFilesNameList().contains(file) == false
                  && prjConfig.getM_sMxSourceFilesNameList().contains(file) == false
                  && m_sSystemFilePath.equals(file) == false) {
                if(file.contains("startup")==false  || removestartup())  {
                  sourceToRemove.add(file.replace("/", fileSeparator));
                }
              }
            }else {


              if (prjConfig.getM_sHalSourceFilesNameList().contains(file) == false
                  && prjConfig.getM_sMxSourceFilesNameList().contains(file) == false
                  && m_sSystemFilePath.equals(file) == false
                  && previous_startupFile.equals(file)==false
                  ) {
                sourceToRemove.add(file.replace("/", fileSeparator));
              }
            }

          });

          mapSourceFilesToRemove.put(prjConfig.getContext(), sourceToRemove);

        }// For
        break;
      

      default: 
        break;

    } //Switch


    //
    // Previous source files that are no longer used in the new project are removed
    //
    
    try {

      //Get then startup filename.
      if(m_clProjectSettings.getTargetToolchain().contains("MDK-ARM")) {
        Vector<String> defaultMcuDefines = Families.getDefaultDefines(MxSystem.getMxMcu().getName(), m_clToolchainGenerator.getProjectGenerator().getDeviceDataBase());
        if(defaultMcuDefines!=null && defaultMcuDefines.size()==2){
          String cDefine= defaultMcuDefines.get(1);
          String oldStartupFilePath= CMSISPath+"/Device/ST/"+MxSystem.getMxMcu().getFamily()+"xx/Source/Templates/arm/startup_"+cDefine.toLowerCase()+".s";
          if(oldStartupFilePath!=null && oldStartupFilePath.contains("startup_")) 
            SourceFilesToRemove.add(oldStartupFilePath.replace("/", fileSeparator));
        }
      }
    } catch (IOException | XPathExpressionException e) {
      // the old startup file is simply not added
    }




    // The same rule applies to the shared list, checked against the shared HAL and MX lists.
    for (String file : m_sPreviousSourceFiles) {
      String previous_startupFile=startupFilesForIde.get(m_sIdeName);


      if(m_clProjectSettings.isProjectLoaded() ||   previous_startupFile==null ||  previous_startupFile.isEmpty()) {

        if (m_sHalSourceFilesNameList.contains(file) == false
            && m_sMxSourceFilesNameList.contains(file) == false
            && m_sSystemFilePath.equals(file) == false) {
          if(file.contains("startup")==false  || removestartup())  {
            SourceFilesToRemove.add(file.replace("/", fileSeparator));
          }
        }
      }else {


        if (m_sHalSourceFilesNameList.contains(file) == false
            && m_sMxSourceFilesNameList.contains(file) == false
            && m_sSystemFilePath.equals(file) == false
            && previous_startupFile.equals(file)==false
            ) {
          SourceFilesToRemove.add(file.replace("/", fileSeparator));
        }
      }


    }

    // Third-party files are appended last, to the shared list only.
    calculateThirdPartyFileToRemove();
  }


  /**
   * calculate the list of include path to remove in each project configurations
   */
  private void CalculateIncludeToRemove() {

    //
    // Check whether the project has several configurations.
    //
    int configSize = projectConfigs.size();
    boolean multiConfig = (configSize > 1);

    switch (multiConfig == true ? 1 : 0) {
      case 1:

        for (ProjectConfig prjConfig : projectConfigs) {
          List<String> sourceToRemove = new ArrayList<String>();

        }// For
        
        break;

      default:
      break;
    } // switch

    // A stored include path is removed, once, when neither the HAL nor the MX include list has it.
    IncludePathsToRemove.clear();
    for (String IncPath : m_sPreviousIncludePaths) {
      if (!(IncludePathsToRemove.contains(IncPath)) && !(m_sHalIncludePathList.contains(IncPath))
          && !(m_sMxIncludePathNameList.contains(IncPath)))
        IncludePathsToRemove.add(IncPath);
    }

    // Specific management of API Include Path
    List<String> apiToRemove = new ArrayList<String>();
    // Iterates over a copy because entries are removed from m_sPreviousApiIncludePathList inside
    // the loop. A path dropped here is queued once and then forgotten.
    apiToRemove.addAll(m_sPreviousApiIncludePathList);
    for (String ApiIncPath : apiToRemove) {
      if (!(m_sApiIncludePathList.contains(ApiIncPath)) && !(IncludePathsToRemove.contains(ApiIncPath))) {
        IncludePathsToRemove.add(ApiIncPath);
        m_sPreviousApiIncludePathList.remove(ApiIncPath);
      }
    }
  }

  /**
   * calculate the list of define to remove in the new project
   */
  private void CalculateDefineToRemove() {
    // Builds the define remove lists from the defines stored by the last run.
    cDefineToRemove.clear();
    aDefineToRemove.clear();
    lDefineToRemove.clear();
    mapcDefineToRemove = new HashMap<String, List<String>>();

    int configSize = projectConfigs.size();
    boolean multiConfig = (configSize > 1);

    switch (multiConfig == true ? 1 : 0) {
      case 1:

        // Search inside each project configuration
        for (ProjectConfig prjConfig : projectConfigs) {
          // Create a new list to store new configuration
          List<String> defToRemove = new ArrayList<String>();
          // Only contexts with stored defines are compared; the others get an empty list.
          if(m_MapPreviousCDefines.get(prjConfig.getContext())!=null) {
            m_MapPreviousCDefines.get(prjConfig.getContext()).forEach(def1 -> {
              if (prjConfig.getM_sCdefinesList().contains(def1) == false ) {
                defToRemove.add(def1);
              }
            });
          }

          mapcDefineToRemove.put(prjConfig.getContext(), defToRemove);
        }

        break;

      default:
        break;
    }

    //
    // Previous defines that are no longer used by the project or any configuration are removed
    //

    List<String> allCdefine = new ArrayList<String>();
    // A stored C define is kept when the shared list or any configuration (through its external or
    // own defines) still has it.
    allCdefine.addAll(m_sCdefinesList);
    for (ProjectConfig prjConfig : projectConfigs) {
      if (prjConfig.getExternalDefineNameList() != null) {
        allCdefine.addAll(prjConfig.getExternalDefineNameList());
      }
      allCdefine.addAll(prjConfig.getM_sCdefinesList());
    }

    for (String cDef : m_sPreviousCDefines) {
      if (!(cDefineToRemove.contains(cDef)) && !(allCdefine.contains(cDef))) {
        cDefineToRemove.add(cDef);
      }
    }

    for (String def : m_sPreviousADefines) {
      if (!(aDefineToRemove.contains(def)) && !(m_sAdefinesList.contains(def))) {
        aDefineToRemove.add(def);
      }
    }

    for (String def : m_sPreviousLDefines) {
      if (!(lDefineToRemove.contains(def)) && !(m_sLdefinesList.contains(def))) {
        lDefineToRemove.add(def);
      }
    }

    // Default MCU defines are never removed, even when no configuration lists them. They are read
    // here, as createTmpFile only reads them after this step.
    try {
      defaultMcuDefines = Families.getDefaultDefines(MxSystem.getMxMcu().getName(), m_clToolchainGenerator.getProjectGenerator().getDeviceDataBase());
    } catch (IOException | XPathExpressionException e) {
      // without the device database no default define is kept
    }
    if(defaultMcuDefines!=null){
      for(int i=0;i<defaultMcuDefines.size();i++){
        if(cDefineToRemove.contains(defaultMcuDefines.get(i))){
          cDefineToRemove.remove(defaultMcuDefines.get(i));
        }
      }
    }


    //
    // Remove the HAL and LL driver defines when those drivers aren't used.
    //
    if (CodeGenerator.isHALUsed() ==false && cDefineToRemove.contains("USE_HAL_DRIVER")==false) {
      // Driver defines are queued whenever the matching driver is off, even if they were never
      // stored.
      cDefineToRemove.add("USE_HAL_DRIVER");
    }

    if (CodeGenerator.isLLUsed() ==false && cDefineToRemove.contains("USE_FULL_LL_DRIVER")==false) {
      cDefineToRemove.add("USE_FULL_LL_DRIVER");
    }

    //
    // Remove the 'MBEDTLS_CONFIG_FILE=\"mbedtls_config.h\"' from preprocessor list
    // if mbedTLS isn't used inside the project
    //

    if(isMbedTLSUsed() == false) {

        // When mbedTLS is unused, its config define is queued: the angle-bracket form for index 2,
        // the quoted form otherwise.
        if( m_iIdeIndex == 2) {
            if(cDefineToRemove.contains("MBEDTLS_CONFIG_FILE=<mbedtls_config.h>")==false) {
                cDefineToRemove.add("MBEDTLS_CONFIG_FILE=<mbedtls_config.h>");
            }
        } else {
            if(cDefineToRemove.contains("MBEDTLS_CONFIG_FILE=\"mbedtls_config.h\"")==false) {
                cDefineToRemove.add("MBEDTLS_CONFIG_FILE=\"mbedtls_config.h\"");
            }
        }
    }

    //
    // USE_FULL_ASSERT is removed when full assert is off and only HAL is used.
    //

    if ((m_clProjectSettings.isHalFullAssert() == false ) && (CodeGenerator.isLLUsed() == false) && (CodeGenerator.isHALUsed() == true)){
        // USE_FULL_ASSERT=1U is queued when full assert is off on a HAL-only project; setDefines
        // adds it only for LL without HAL.
        cDefineToRemove.add("USE_FULL_ASSERT=1U");
    }




  }
  
  
  private void calculateThirdPartyFileToRemove(){

    // For each third-party pack stored by the last run and still known in the folder map, compares
    // stored and current files folder by folder.
    for( String name : m_sListOfPreviousThirdPartyFiles.keySet()) {
      Map<String, String> folderByBundle = m_sThirdPartyProjectFolders.get(name);
      if(folderByBundle!=null){
        Set<String> keys = folderByBundle.keySet();
        for(String key :keys) {
          String folder = folderByBundle.get(key);
          Map<String, List<String>>sPreviousFilesByCategory= m_sListOfPreviousThirdPartyFiles.get(name);
          // With copy type 2, an empty folder is replaced by the pack location returned by the
          // Updater plugin, with backslashes turned into slashes.
          if(folder.isEmpty() && !this.isRelativePathShouldBeUsed()){
            PluginView clUpdater= STM32CubeMX.getIMainFrame().getMainPanel().getPlugin("Updater");
            String repositoryFolder= ((String) clUpdater.getSpecificTask(24,name)).replace("\\", "/");
            folder=repositoryFolder;
          }
          // A pack still in use in relative mode queues only what disappeared. Otherwise every
          // stored file is queued, and the break stops after the first folder because the full
          // list is already queued.
          if(m_sListOfThirdPartyFiles.get(name)!=null && isRelativePathShouldBeUsed()) {
            Map<String, List<String>> sFilesByCategory= m_sListOfThirdPartyFiles.get(name);
            removePreviousFiles(sPreviousFilesByCategory,sFilesByCategory,folder);
          }else {
            removeAllPreviousFiles(sPreviousFilesByCategory,folder);
            break;
          }
        }

      }
    }

    // The application doc file recorded earlier is queued for removal whenever one was set.
    if(!m_sPreviousThirdPartyDocFile.isEmpty()) {
      SourceFilesToRemove.add(m_sPreviousThirdPartyDocFile);
    }
  }


  /**
   *go by category and add every previous file and include path to the lists to remove
   * @param previousFilesByCategory previous files by category associated to a third-party name
   * @param folder folder of the third-party files
   */
  private void removeAllPreviousFiles(Map<String,List<String>> previousFilesByCategory,String folder) {

    // Queues every stored file and include path of one pack. In relative mode a stored name is
    // prefixed with the folder as it is. Otherwise "../" is stripped and the folder joined with a
    // slash, so folder "C:/packs/X" and "../Middlewares/a.c" give "C:/packs/X/Middlewares/a.c".
    boolean isRelativePath = isRelativePathShouldBeUsed();
    for (String category:KeyCategoryFilesCte) {

      switch (category) {
        case "source":
        case "doc":
        case "library":
        case "object":
        case "sourceC":
        case "sourceCpp":
        case "sourceAsm":
        case "linkerScript":
        case "utility":
        case "image":
        case "other":
        case "header":{

          if(previousFilesByCategory.containsKey(category)) {
            List<String>tpFiles= previousFilesByCategory.get(category);

            for (String file:tpFiles ) {
              // In relative mode the file lies in the pack's project folder.
              String tmp=folder+file;
              if(!isRelativePath) {
                file=file.replace("../", "");
                if(!folder.endsWith("/")) {
                  folder=folder+"/";
                }
                tmp=folder+file;
              }
              tmp=tmp.replace("/", fileSeparator);
              if(!SourceFilesToRemove.contains(tmp)) {
                SourceFilesToRemove.add(tmp);
              } 
            }
          }
        }break;

        case "include": {

          if(previousFilesByCategory.get(category)!=null ) {
            List<String> includePaths= previousFilesByCategory.get(category);
            for( String includePath : includePaths) {
              // Several include paths may be grouped in the same string separated by ;
              String paths[]=includePath.split(";");
              for(String path : paths) {
                // Each split path is checked raw first and then in its prefixed form, so no entry
                // is queued twice.
                if (!(IncludePathsToRemove.contains(path))) {
                  String tmp=path;
                  if(!isRelativePath) {
                    path=path.replace("../", "");
                    if(!folder.endsWith("/")) {
                      folder=folder+"/";
                    }
                    tmp=folder+path;
                  }
                  tmp=tmp.replace("/", fileSeparator);

                  if(!IncludePathsToRemove.contains(tmp)) {
                    IncludePathsToRemove.add(tmp);
                  }
                }
              }
            }
          }


        }break;
      }
    }
  }

  private void removePreviousFiles(Map<String,List<String>> previousFilesByCategory,Map<String,List<String>> filesByCategory,String folder) {

    // Queues the stored files of one pack that the current run no longer has.
    boolean isRelativePath = isRelativePathShouldBeUsed();
    
    for (String category:KeyCategoryFilesCte) {

      switch (category) {
        case "source":
        case "doc":
        case "library":
        case "object":
        case "sourceC":
        case "sourceCpp":
        case "sourceAsm":
        case "linkerScript":
        case "utility":
        case "image":
        case "other":
        case "header":{

          if(previousFilesByCategory.get(category)==null )continue;
          // A category absent from the current run queues all its stored files, prefixed with the
          // folder in relative mode.
          if(previousFilesByCategory.get(category)!=null && filesByCategory.get(category)==null ) {
            List<String>previousTpFiles= previousFilesByCategory.get(category);  
            for(String file : previousTpFiles ) {
              String tmp = file;
              if(isRelativePath) {
         
                tmp=folder+file;
              }
              tmp=tmp.replace("/", fileSeparator);
              if(!SourceFilesToRemove.contains(tmp)) {
                SourceFilesToRemove.add(tmp);
              }

            }
          } else if(filesByCategory.get(category)!=null && previousFilesByCategory.get(category)!=null) {
            // When both runs have the category, a stored file is compared after stripping "../"
            // (relative mode) or as folder plus file (otherwise). The queued entry is the stored
            // name with separators converted, without the folder.
            List<String>previousTpFiles= previousFilesByCategory.get(category);
            List<String>currentTpFiles=filesByCategory.get(category);
            for(String file : previousTpFiles ) {
              String tmp = file;
              tmp = tmp.replace("../", "");
              if(!isRelativePath) {
                tmp=folder+file;
              }
              if(!currentTpFiles.contains(tmp)) {
                file=file.replace("/", fileSeparator);
                if(SourceFilesToRemove.contains(file)==false) {
                  SourceFilesToRemove.add(file);
                }
              } 

            }

          }
        }break;

        case "include": {

          // Include paths are compared only when both runs have the category. A stored entry that
          // is gone is split on ";", and each part is queued with the folder prefix in relative
          // mode.
          if(previousFilesByCategory.get(category)!=null && filesByCategory.get(category)!=null ) {
            List<String>previousIncludePath= previousFilesByCategory.get(category);
            List<String>includePath=filesByCategory.get(category);

            for(String file : previousIncludePath ) {
              if(!includePath.contains(file)) {
                String paths[]=file.split(";");
                for(String path : paths) {           
                  if (!(IncludePathsToRemove.contains(path))) {
                    String tmp=path;
                    path=path.replace("../", "");
                    if(isRelativePath) {
                      tmp=folder+path;
                    }
                    tmp=tmp.replace("/", fileSeparator);

                    if(!IncludePathsToRemove.contains(tmp)) {
                      IncludePathsToRemove.add(tmp);
                    }
                  }                        
                }
              }
            }
          }

        }break;
      }
    }

  }


	/*
	 * Builds the middleware, BSP, HAL and utilities groups of the tool chain
	 */

	private void prepareToolChainGroups() {

		// Builds one group per used middleware from the HAL source list, plus application Target
		// groups and BSP components, and finally the HAL group.
		String mxProjectPath = m_clProjectSettings.getProjectPath();
		List<Middleware> usedMiddelwares = MxSystem.getMxMcu().getMiddlewares();

		if (!usedMiddelwares.isEmpty()) {// User has used any middleware
			for (Middleware clMiddleware : usedMiddelwares) {

				// Third party software is skipped here.
				if (clMiddleware instanceof ThirdPartySw) {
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
					// On a backslash system both strings turn every separator into "_".
					// "C:\p\Middlewares\a.c" becomes "C:_p_Middlewares_a.c", which contains the
					// project "C:\p" written as "C:_p".
					String str = filename.replace("/", fileSeparator).replace("\\", "_");
					String projectpathFormated = mxProjectPath.replace("/", fileSeparator)
							.replace("\\", fileSeparator).replace("\\", "_");
					// Both sides went through the same separator formatting, so the match compares
					// like with like. The project path is quoted in the regular expression.
					if (!str.matches(".*" + Pattern.quote(projectpathFormated) + ".*")) {
						mwFiles.add(filename);
					}
				}
				// End extraction

				// Now extract files that we put in Application Group
				List<String> targetFiles = new ArrayList<>();
				// Target files lie under <project>/<middleware> but not under the same path
				// followed by _App. With project "C:\p" and LWIP, "C:\p\LWIP\Target\x.c" matches
				// and "C:\p\LWIP\App\y.c" does not.
				for (String filename : m_sHalSourceFilesNameList) {
					String str = filename.replace("/", fileSeparator).replace("\\", "_");
					String projectpathFormated = (mxProjectPath + "/" + mwName)
							.replace("/", fileSeparator).replace("\\", fileSeparator).replace("\\", "_");
					String notInlist = projectpathFormated + "_App";
					if (str.matches(".*" + Pattern.quote(projectpathFormated) + ".*")
							&& !str.matches(".*" + Pattern.quote(notInlist) + ".*")) {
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
					if (str.matches(".*" + Pattern.quote(projectpathFormated) + ".*")) {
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
				clGroupList.add(new Group(mwName, mwFiles, true));
				// Source-category BSP component files, prefixed with the firmware relative path,
				// go into the Components sub-group of the shared BSP group.
				if (!clMiddleware.getBspComponentFiles().isEmpty()) {
					List<MwFile> bspcomponentFiles = clMiddleware.getBspComponentFiles();

					List<String> files = new ArrayList<> ();
					for (MwFile file : bspcomponentFiles) {
						if(file.getCategory().contentEquals("source"))
							files.add(m_sFWRelativePath+file.getFullName());
					}

					if(bspComponentGroup == null) {
						bspComponentGroup = new Group("BSP" , new ArrayList<> (), false);  
						bspComponentGroup.addSubGroups("Components", "/", files); 
					} else {
						bspComponentGroup.getSubGroup("Components").addSourceFilesNameList(files);
					}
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
		// allsourcesFile is the HAL list object itself, so each configuration's HAL files are
		// appended to m_sHalSourceFilesNameList in place.
		for (ProjectConfig prjConfig : projectConfigs) {
			if (prjConfig.getM_sHalSourceFilesNameList() != null) {
				allsourcesFile.addAll(prjConfig.getM_sHalSourceFilesNameList());
			}
		}

		// The group is named after the xx family, e.g. "STM32F4xx_HAL_Driver".
		m_clHalGroup = new Group(m_sMcuFamily + "_HAL_Driver", allsourcesFile, true);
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

		// Places a pack's files in a family group named after the pack, with one sub-group per
		// component group key.
		String cClass = "";
		String cGroup = "";
		String cSubVariant = "";
		String cSub = "";
		String cVariant = "";
		String groupName = "";

		// From here on, folder and path end in "/"; an empty path stays empty.
		if(!folder.endsWith("/")) {
			folder += "/";
		}
		path = path.replace("\\", "/");
		if(!path.isEmpty() && !path.endsWith("/")) {
			path += "/";
		}

		// Management of path & folder if this is the reference copy
		
		if(isLibraryCopyReference && isDefaultFwLocation) {
			// A reference copy at the default location puts the folder in place of the base path.
			// At a custom location the folder is dropped and the base path alone is used.
			path = folder;
		}

		if(isLibraryCopyReference && !isDefaultFwLocation) {
			folder = "";
		}
		
		for (String cmpByGroup : componentByGroup.keySet()) {

			List<String> files = componentByGroup.get(cmpByGroup);
			// Keys are colon-separated Class:Group with optional further parts, so "CMSIS:DSP"
			// gives sub-group "CMSIS/DSP". Keys with one part or more than four are skipped.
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

						// useFolder swaps a known prefix for the folder:
						// "Middlewares/Third_Party/X/a.c" becomes path + folder + "X/a.c". An
						// unknown prefix, Utilities/ included, keeps the whole name after the
						// folder.
						String newFileName = updateSuffixFileName(folder, fileName);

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
   
		// Collects the .c files of a vendor driver component, once each, into the HAL group,
		// creating the group if prepareToolChainGroups has not.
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

			Iterator<String> fileIterator = files.iterator();
			while (fileIterator.hasNext()) {
        
				String fileName = fileIterator.next();
				fileName = fileName.replace("\\", "/");

				String tmpFileName = "";

				if (useFolder) {
					// updateSuffixPathName replaces the known leading folder with the pack folder.
					tmpFileName = updateSuffixPathName(fileName , folder);
				} else {
					tmpFileName = fileName;
				}
				// Adding path before adding
				String newFileName = path + tmpFileName;

				// Only C sources are kept; headers and other files are dropped.
				if(newFileName.endsWith(".c")) {
					if(!newFiles.contains(newFileName)) {
						newFiles.add(newFileName);
					}
				}
			} // end of while file
		} // end of while componentByGroup

		if(!newFiles.isEmpty()){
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

		// Same collection as the vendor driver case, but into an OtherVendor group that is
		// registered once in the device driver list.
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

			Iterator<String> fileIterator = files.iterator();
			while (fileIterator.hasNext()) {
				String fileName = fileIterator.next();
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
		
		// Every file of a BSP component, headers included, joins the Components sub-group of the
		// shared BSP group.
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
			List<String> newFiles  = new ArrayList <> ();
			Iterator<String> fileIterator = files.iterator();
			while (fileIterator.hasNext()) {
				String fileName = fileIterator.next();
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
			
			
			// The sub-group is created on first use and extended afterwards.
			if(bspComponentGroup == null) {
				bspComponentGroup = new Group("BSP" , new ArrayList <> () , true);  
				bspComponentGroup.addSubGroups("Components", "/", newFiles);  
			} else {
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
		
		// Splits a board package's files. Paths containing Drivers/BSP/Components/ join
		// Components, other Drivers/BSP/ paths join a sub-group named after the board, and
		// anything else is ignored. The result is always true.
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
			Iterator<String> fileIterator = files.iterator();
			while (fileIterator.hasNext()) {
				String fileName = fileIterator.next();
				fileName = fileName.replace("\\", "/");

				String tmpFileName = "";

				if (useFolder) {
					tmpFileName = updateSuffixPathName(fileName , folder);
				} else {
					tmpFileName = fileName;
				}

				if(tmpFileName.contains("Drivers/BSP/Components/")) {
					bspComponentFiles.add(path+tmpFileName);
				} else if(tmpFileName.contains("Drivers/BSP/")) {
					
					// Both branches add the same way; an empty board name gives a sub-group keyed
					// by "".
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
			
			// addSubGroups runs for each component group key, with the lists gathered so far.
			if ( !bspComponentFiles.isEmpty()) {
				bspComponentGroup.addSubGroups("Components", "/", bspComponentFiles); 
			}
			
			if(!bspBoardFiles.isEmpty()) {
				Set<String> keys = bspBoardFiles.keySet();
				Iterator<String> boardIterator = keys.iterator();
				
				while (boardIterator.hasNext()) {
					String key = boardIterator.next();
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
		
		// Gathers utilities files into the shared utilities group, adding "Utilities/" in front of
		// names that lack it: "lcd/a.c" becomes path + "Utilities/lcd/a.c". The reference copy
		// flags do not change the path here, and the result is always true.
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

			Iterator<String> fileIterator = files.iterator();
			while (fileIterator.hasNext()) {
				String fileName = fileIterator.next();
				fileName = fileName.replace("\\", "/");

				String tmpFileName = "";

				if (useFolder) {
					tmpFileName = updateSuffixPathName(fileName , folder);
				} else {
					tmpFileName = fileName;
				}

				if(!tmpFileName.contains("Utilities/")) {
					utitilitiesFiles.add(path+"Utilities/"+tmpFileName);
				} else {
					utitilitiesFiles.add(path+tmpFileName);
				}
				
			} // end of while file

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

		// Adds a pack's .txt files to a Documentation sub-group of the pack's family group.
		String groupName = "";
		String repositoryFolder = folder;

		if(!folder.endsWith("/")) {
			folder += "/";
		}

		path = path.replace("\\", "/");
		if(!path.isEmpty() && !path.endsWith("/")) {
			path += "/";
		}

		if(!repositoryFolder.endsWith("/")) {
			repositoryFolder += "/";
		}

		// Management of path & folder if this is the reference copy
		
		if(isLibraryCopyReference && isDefaultFwLocation) {
			// A reference copy at the default location clears the base path here, while the other
			// prepare methods replace it with the folder.
			path = "";
		}

		if(isLibraryCopyReference && !isDefaultFwLocation) {
			folder = "";
		}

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
			Iterator<String> fileIterator = files.iterator();
			while (fileIterator.hasNext()) {
				String file = fileIterator.next();

				// Only .txt files are listed.
				if(!file.contains(".txt")) {
					continue;
				}

				group = getGroup(groups, path, repositoryFolder, name, groupName);
				fileName = "";

				// For reference copies outside applications, path, folder and file are joined.
				// Applications list the bare file name under the project path, so "doc/readme.txt"
				// gives "<project>/readme.txt".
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
							group.addSourceFileName(path+folder+fileName);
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
	/**
	 * Component keys have the form VendorCcBundleJjClassJjGroup, or VendorJjClassJjGroup without a
	 * bundle. "ACMEJjDeviceJjStartup" has vendor ACME, class Device and group Startup. A vendor
	 * driver has class Device, a group without Application, and the vendor string tested here.
	 */
	boolean isSTDriver(String key) {

		boolean result = false;

		String vendor = getCmsisPackVendor(key);
		String cClass = getCmsisPackClass(key);
		String cGroup = getCmsisPackGroup(key);

		if (cClass.contentEquals("Device") && !cGroup.contains("Application") && (vendor.contentEquals("STMicroelectronics"))) {
			result = true;
		}

		return result;
	}

	/**
	 * Any vendor's Device component outside an Application group.
	 */
	boolean isDriver(String key) {
		boolean result = false;

		String cClass = getCmsisPackClass(key);
		String cGroup = getCmsisPackGroup(key);

		if (cClass.contentEquals("Device") && !cGroup.contains("Application")) {
			result = true;
		}

		return result;
	}


	/**
	 * Board Component or Board Part classes from the vendor tested here; isBspComponent drops the
	 * vendor test.
	 */
	boolean isSTBspComponent(String key) {

		boolean result = false;
		String vendor = getCmsisPackVendor(key);
		String cClass = getCmsisPackClass(key);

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


	/**
	 * The four board class names from the vendor tested here; isBoardDriver accepts them from any
	 * vendor.
	 */
	boolean isSTBoardDriver(String key) {

		boolean result = false;

		String vendor = getCmsisPackVendor(key);
		String cClass = getCmsisPackClass(key);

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

	/**
	 * Utilities from the vendor tested here, or class Utility from any vendor.
	 */
	boolean isUtilitiesComponent(String key) {

		boolean result = false;
		String vendor = getCmsisPackVendor(key);
		String cClass = getCmsisPackClass(key);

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

		// The vendor is the text before the first Cc, or before the first Jj in keys without a
		// bundle. A key with neither separator gives "".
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

	/**
	 * The bundle is the text between Cc and the next Jj; keys without Cc have no bundle.
	 */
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

		// The board name is the component group of the key.
		return getCmsisPackGroup(key);
	}

	/**
	 * Return the Pack Class  : {@code CMSIS-Core}, etc..
	 * @param key
	 * @return
	 */
	public String getCmsisPackClass(String key) {
		// The class is the second Jj field; keys without Cc must contain Jj.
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
			String[] s = key.split("Jj");
			cClass = s[1];
		}
		cClass = ThirdPartySw.unnormalizePdscString(cClass);

		return cClass;

	}


	/**
	 * The group is the third Jj field, or "" when absent.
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
					if (s.length > 2) {
						cGroup = s[2];
					}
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
	 * Un-normalises each key part the same way the class and group getters do.
	 */
	private String[] removePatchMicrium(String[] input) {
		String[] output = new String[input.length];
		for (int i = 0; i < input.length; i++) {
			output[i] = ThirdPartySw.unnormalizePdscString(input[i]);
		}
		return output;
	}

	private Group getGroup(List<Group> groups, String path, String folder,
			String name, String groupName) {
		// Finds or creates the sub-group groupName under the family group called name. The family
		// is looked up in clGroupList, while a new family is appended to groups; the callers pass
		// clGroupList, so both refer to the same list.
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
		// Variant whose sub-group name joins class and group with "//", e.g. "CMSIS//DSP".
		Group grpByGroup = null;
		Group grpFamily = null;
		List<String> emptyList = new ArrayList<String>();

		grpFamily = getGroup(name);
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
	 * Returns the first family in clGroupList with this name, or null.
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
		// Builds include paths for a pack and adds them to m_sThirdPartyIncludePathList with
		// backslashes.
		String basePath = "";
		String fullIncludePath = null;
		String includePathToBeAdded = null;

		if (!folder.isEmpty() && !folder.endsWith("/")) {
			folder += "/";
		}

		path = path.replace("\\", "/");
		if (!path.isEmpty() && !path.endsWith("/")) {
			path += "/";
		}

		// Base path by mode: not a reference copy with folder gives path + folder; not a reference
		// copy without folder gives path; a reference copy at the default location gives the
		// folder alone; a reference copy elsewhere gives path.
		if (!isLibraryCopyReference && useFolder) {
			basePath = path + folder;
		} else if (!isLibraryCopyReference && !useFolder) {
			basePath = path;
		} else if (isLibraryCopyReference && isDefaultFwLocation) {
			basePath = folder;
		} else if (isLibraryCopyReference && !isDefaultFwLocation) {
			basePath = path;
		}

		if (!basePath.isEmpty() && !basePath.endsWith("/")) {
			basePath += "/";
		}

		// When useFolder is set, the base path is not used. The known prefix of each include path is
		// replaced by folder and path is put in front. For example, path "C:\x", folder "F" and
		// "Drivers/CMSIS/Include" give "C:\x\F\CMSIS\Include".
		for (String includePath : includePathList) {
			if (useFolder) {
				String tmp = updateSuffixPathName(includePath, folder);
				fullIncludePath = path + tmp;
			} else {
				fullIncludePath = basePath + includePath;
			}
			// Always converted to backslashes, whatever the platform separator.
			includePathToBeAdded = fullIncludePath.replace("/", "\\");
			m_sThirdPartyIncludePathList.add(includePathToBeAdded);
		}
	}

	public String updateSuffixPathName(String oldPath, String newPath) {
		// Replaces a known leading folder with newPath: "Drivers/BSP/Components/comp/x.c" with
		// "F/" gives "F/comp/x.c". The more specific prefixes are tested first, so
		// Drivers/BSP/Components/ is never taken as Drivers/. Other paths are appended to newPath
		// with one slash between.
		String path = "";
		// Only the first "." is removed: ".Drivers/x" becomes "Drivers/x", and "../a" becomes
		// "./a".
		if (oldPath.startsWith(".")) {
			oldPath = oldPath.replaceFirst("\\.", "");
		}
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

	public boolean checkFileSuffix(String filePath) {
		// True for Middlewares/ST/, Middlewares/Third_Party/ and Drivers/ paths; Utilities/ paths
		// are not included.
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

	public String removeSuffix(String fileName) {
		// Strips the same prefixes; any other path gives "".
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
		// The folder argument is not used. Returns the stripped name, or "" so the caller keeps
		// the full name.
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

	private Map<String, String> sortedByGroupName(Set<String> thirdPartyNames) {
		// Chooses a display name for each pack. It is the pack part alone when no other name
		// contains it, vendor.pack when several names share the pack part but only one contains
		// vendor.pack, and the full name when several versions exist. "A.Pack.1.0" alone gives
		// "Pack"; alongside "B.Pack.1.0" it gives "A.Pack"; alongside "A.Pack.2.0" it stays
		// "A.Pack.1.0".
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
	 * The second of three or more dot-separated parts; "" otherwise.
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
	 * Everything after the second dot, so "A.Pack.1.2.0" gives "1.2.0".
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

	private Map<String, List<String>> sortedFilesByGroup(
			Map<String, Map<String, List<String>>> listOfFiles) {
		// Flattens the applicative categories (source, object, sourceC, sourceCpp, sourceAsm,
		// library, header) into group → files with backslashes. The same file in two categories
		// appears twice.
		Map<String, List<String>> filesByGroup = new HashMap<String, List<String>>();
		Map<String, List<String>> filesByCategory = new HashMap<String, List<String>>();
		Set<String> groups;
		Set<String> categorys;
		List<String> listOfiles;

		categorys = listOfFiles.keySet();
		for (String category : categorys) {
			if (isAnApplicativeCategory(category)) {
				filesByCategory = listOfFiles.get(category);
				groups = filesByCategory.keySet();
				for (String group : groups) {
					if (filesByGroup.containsKey(group)) {
						for (String sSourceFileName : filesByCategory
								.get(group)) {
							filesByGroup.get(group).add(sSourceFileName.replace("/", "\\"));
						}
					} else {
						listOfiles = new ArrayList<String>();
						for (String sSourceFileName : filesByCategory
								.get(group)) {
							listOfiles.add(sSourceFileName.replace("/", "\\"));
						}
						filesByGroup.put(group, listOfiles);
					}
				}
			}
		}
		return filesByGroup;
	}

	private void keepThirdPartyFile(String thirdPartyName,
			Map<String, Map<String, List<String>>> listOfFiles) {
		// Merges every category of a component into the pack's entry of m_sListOfThirdPartyFiles,
		// keeping each file once with its separators as given. calculateThirdPartyFileToRemove
		// compares this entry with the stored lists.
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
			// Include entries are added as given, with no duplicate check. Header entries are
			// reduced to their folder and added once.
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
						// gives "dir", and "a.h" gives "". Each directory is added once.
						int index = s.length();
						s = s.replaceAll("\\\\", "/");
						int lastIndex = s.lastIndexOf("/");
						if (lastIndex < index) {
							index = Math.max(lastIndex, 0);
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

	/**
	 * Returns one ".." plus separator for each folder level between the project path and the
	 * toolchain project folder. With a backslash separator, project "C:\p" and toolchain folder
	 * "C:\p/ide/": slashes become backslashes, removing the project prefix leaves "\ide\", the
	 * split gives ["", "ide"], and the loop from index 1 yields "..\".
	 */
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


		// Toolchains whose name starts with the IDE name tested here get an empty prefix.
		if (!m_clProjectSettings.getTargetToolchain().startsWith("STM32CubeIDE")) {
			for (; i < dir.length; i++) {
				relativePath = relativePath + ".." + fileSeparator;
			}
		}
		return relativePath;
	}

	/**
	 * Sets the firmware root prefix used for third-party files. In relative mode it is relative to
	 * the toolchain project. Otherwise it is the customer package relativized (absolute when
	 * longer or on another root) or, for the default location, the absolute repository path.
	 */
	private void setRelativePathToProjectRoot() {
		String sRepositoryFolder;
		String sProjectPath = "";

		m_sOldRelativePathToProjectRoot = m_sRelativePathToProjectRoot;

		if (isRelativePathShouldBeUsed()) {
			m_sRelativePathToProjectRoot = getRelativePath();
			m_sRelativePathToThirdParty = m_sRelativePathToProjectRoot;
		} else {
			sRepositoryFolder = m_clProjectSettings.getRepositoryFolder() + "/";
			sRepositoryFolder = sRepositoryFolder.replace("/", fileSeparator)
					.replace("\\\\", fileSeparator).replace("//", fileSeparator);
			if (m_clProjectSettings.getPackRepositoryFolder().startsWith("//") &&
					System.getProperty("os.name").toLowerCase().indexOf("win") != -1) {
				sRepositoryFolder = fileSeparator + sRepositoryFolder;
			}

			// For a custom firmware location the relative form is used unless it is longer than
			// the absolute one.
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
				m_sRelativePathToProjectRoot = clPathRelative.toString() + fileSeparator;
			}
		}
	}
    
    
    /*****************************************************************************/
    /**
     * Returns the relative path from the toolchain's project to the firmware.
     * 
     * @return the computed relative path, or the absolute firmware path when no
     * relative path can be used
     */
    public String getFWRelativePathToProjectRoot() {

      // Stores the prefix in m_sFWRelativePath and the include prefix in m_sFWIncRelativePath, and
      // returns the former.
      String relativePathToProjectRoot = "";
      String sProjectPath = "";
      
      if (isRelativePathShouldBeUsed()) {
        relativePathToProjectRoot = getRelativePath();
        m_sFWIncRelativePath = relativePathToProjectRoot;
      }
      else {
        String sRepositoryFolder = "";

        sRepositoryFolder = m_clProjectSettings.getRepositoryFolder() + "/";
        /* 
         * convert the given folder into filesystem specific format and remove duplicated
         * file separators if any
         */
        sRepositoryFolder = sRepositoryFolder.replace("/", fileSeparator).replace("\\\\", fileSeparator).replace("//", fileSeparator);
        /*
         * add back the extra file separator of a repository folder starting with // on Windows
         */
        if (m_clProjectSettings.getRepositoryFolder().startsWith("//") && System.getProperty("os.name").toLowerCase().indexOf("win") != -1)
          sRepositoryFolder = fileSeparator + sRepositoryFolder;

        /* 
         * path of the toolchain's project; STM32CubeIDE uses the project path itself
         */
        sProjectPath =  getToolChainProjectPath().replace("/", fileSeparator);
        if (m_clProjectSettings.getTargetToolchain().equals("STM32CubeIDE")) {
            sProjectPath = m_clProjectSettings.getProjectPath().replace("/", fileSeparator);
        }
        /*
         * the firmware location is either the customer firmware package or the repository folder
         */
        Path clPathAbsolute;
        if(!m_clProjectSettings.isDefaultFWLocation())
          clPathAbsolute = Paths.get(m_clProjectSettings.getM_sCustomerFirmwarePackage());
        else
          clPathAbsolute = Paths.get(sRepositoryFolder);

        Path clPathBase = Paths.get(sProjectPath);

        /*
         * we need to check if the proposed destination path (firmware root folder) and the 
         * path to the toolchains project are on same root that can happen under windows OS. 
         * e.g. d:\FW and e:\myGPIO on windows is not allowed so we need to use absolute path
         * 
         */
        if (!clPathBase.getRoot().equals(clPathAbsolute.getRoot())) {
          if(!m_clProjectSettings.isDefaultFWLocation())
            relativePathToProjectRoot = m_clProjectSettings.getM_sCustomerFirmwarePackage();
          else
            relativePathToProjectRoot = sRepositoryFolder;
          m_sFWIncRelativePath = relativePathToProjectRoot;
          if (relativePathToProjectRoot.endsWith(fileSeparator)!= true) {
            relativePathToProjectRoot += fileSeparator;
            m_sFWIncRelativePath+=fileSeparator;
          }
        } else {
          // Firmware "C:\fw\pack" with project "C:\fw\pack\proj\ide" gives "..\..", only two
          // names, so the absolute path is used. Firmware "C:\repo\firmware\pack" with project
          // "C:\repo\firmware\pack\a\b\ide" gives "..\..\.." (three names, 8 characters), which is
          // used.
          Path clPathRelative = clPathBase.relativize(clPathAbsolute);
          /*
           * the absolute path is used unless the project lies inside the firmware location,
           * the relative path is shorter than the absolute one and has more than two names
           */
          if ((!clPathBase.startsWith(clPathAbsolute)) || (clPathRelative.getNameCount() <=2) ||
              (clPathRelative.toString().length() >= clPathAbsolute.toString().length())) {
            if(!m_clProjectSettings.isDefaultFWLocation())
              relativePathToProjectRoot = m_clProjectSettings.getM_sCustomerFirmwarePackage();
            else
              relativePathToProjectRoot = sRepositoryFolder;
            m_sFWIncRelativePath = relativePathToProjectRoot;
            if (relativePathToProjectRoot.endsWith(fileSeparator)!= true) {
              relativePathToProjectRoot += fileSeparator;
              m_sFWIncRelativePath+=fileSeparator;
            }
          } else  if ((clPathRelative.toString().length() > clPathAbsolute.toString().length() ) && (!m_clProjectSettings.isGeneratingUnderRoot())) {
            clPathRelative = clPathAbsolute;
            relativePathToProjectRoot = clPathRelative.toString();
            m_sFWIncRelativePath = clPathRelative.toString();
            if (relativePathToProjectRoot.endsWith(fileSeparator)!= true) {
              relativePathToProjectRoot += fileSeparator;
              m_sFWIncRelativePath+=fileSeparator;
            }
          } else {
            // in case the user has checked the generate under Root Directory options
            // the first two names of the relative path are dropped (except for STM32CubeIDE)
            if (m_clProjectSettings.isGeneratingUnderRoot()) {
              // Under root, the first two names are dropped except for the IDE tested here:
              // "..\..\.." becomes "..\", while the include prefix stays "..\..\..\".
              if (clPathRelative.getNameCount() >2) {
                Path clPathRelativeUnderRoot = clPathRelative;
                
                if (!m_clProjectSettings.getTargetToolchain().equals("STM32CubeIDE"))
                  clPathRelativeUnderRoot = clPathRelative.subpath(2, clPathRelative.getNameCount());
                relativePathToProjectRoot = clPathRelativeUnderRoot.toString();
              }
              /* the include path keeps the full relative path */
              m_sFWIncRelativePath = clPathRelative.toString();
            } else {
              relativePathToProjectRoot = clPathRelative.toString();
              m_sFWIncRelativePath = clPathRelative.toString();
            }
            if (relativePathToProjectRoot.endsWith(fileSeparator)!= true) {
              relativePathToProjectRoot += fileSeparator;
              m_sFWIncRelativePath+=fileSeparator;
            }
          }
        }
    }
        // In relative mode this stores the result of getRelativePath.
        m_sFWRelativePath =  relativePathToProjectRoot;
        return m_sFWRelativePath;
    }

    /**
     * Reads the previously used files in the project from the parameter file
     * @param clParameterSetting to be used
     * @param prjConfigs the project configurations
     */
    @SuppressWarnings("fallthrough")
    private void readPreviousUsedFiles( ParameterSetting clParameterSetting, List<ProjectConfig> prjConfigs) {

      // With several configurations, each context's section "<context>:<IDE section>" is read into
      // the maps, and then the IDE section itself is read into the shared lists. Stored strings
      // are split on ";", and split drops the trailing empty part.
      String sectionName = m_sIdeSectionName;

      m_MapPreviousSourceFiles = new HashMap<>();
      m_MapPreviousIncludePaths = new HashMap<>();
      int configSize = prjConfigs.size();
      switch (configSize > 1 ? 1 : 0) {
        case 1:
          for (ProjectConfig prjConfig : prjConfigs) {
          sectionName = prjConfig.getContext() + ":" + m_sIdeSectionName;
          /* start by Sources Files */
          List<String> previousSourceFilesForConfig = new ArrayList<>();
          String sSectionKeyContents = clParameterSetting.getProperty(sectionName, "SourceFiles", "");
          if (!sSectionKeyContents.isEmpty()) {
            final String[] sFilesList = sSectionKeyContents.split(";");
            for (String sFilePathName : sFilesList) {
              previousSourceFilesForConfig.add(sFilePathName);
            }
          }
          m_MapPreviousSourceFiles.put(prjConfig.getContext(), previousSourceFilesForConfig);
          /* then Include Paths */
          List<String> previousIncludeForConfig = new ArrayList<>();
          sSectionKeyContents = clParameterSetting.getProperty(sectionName, "HeaderPath", "");
          if (!sSectionKeyContents.isEmpty()) {
            final String[] sFilesList = sSectionKeyContents.split(";");
            for (String sIncludePathName : sFilesList) {
              previousIncludeForConfig.add(sIncludePathName);
            }
          }
          m_MapPreviousIncludePaths.put(prjConfig.getContext(), previousIncludeForConfig);
        }
          // fall through: the IDE section itself is read in every case
      case 0:
        /* start by Sources Files */
        m_sPreviousSourceFiles.clear();
        String sSectionKeyContents = clParameterSetting.getProperty(m_sIdeSectionName, "SourceFiles", "");
        if (!sSectionKeyContents.isEmpty()) {
          final String[] sFilesList = sSectionKeyContents.split(";");
          for (String sFilePathName : sFilesList) {
            m_sPreviousSourceFiles.add(sFilePathName);
          }
        }
        /* then Include Paths */
        m_sPreviousIncludePaths.clear();
        sSectionKeyContents = clParameterSetting.getProperty(m_sIdeSectionName, "HeaderPath", "");
        if (!sSectionKeyContents.isEmpty()) {
          final String[] sFilesList = sSectionKeyContents.split(";");
          for (String sIncludePathName : sFilesList) {
            m_sPreviousIncludePaths.add(sIncludePathName);
          }
        }
        break;
      default:
        break;
      }

    }

    /*****************************************************************************/
    /**
     * Reads the previously used C, assembler and linker defines used within the previous
     * generated project from the parameter file
     * @param clParameterSetting to be used
     * @param prjConfigs the project configurations
     */
    @SuppressWarnings("fallthrough")
    private void readPreviousUsedDefines( ParameterSetting clParameterSetting, List<ProjectConfig> prjConfigs) {

      // Same layout for defines. Each stored ":" becomes "=", so "HSE_VALUE:8000000" reads back as
      // "HSE_VALUE=8000000". Per-context maps get an entry only when the stored string is not
      // empty.
      m_sPreviousCDefines.clear();
      m_MapPreviousCDefines = new HashMap<>();
      m_MapPreviousADefines = new HashMap<>();
      m_MapPreviousLDefines = new HashMap<>();

      String sectionName = m_sIdeSectionName;
      int configSize = prjConfigs.size();
      switch (configSize > 1 ? 1 : 0) {
        case 1:
        for (ProjectConfig prjConfig : prjConfigs) {
          List<String> previousCDefines = new ArrayList<>();
          List<String> previousADefines = new ArrayList<>();
          List<String> previousLDefines = new ArrayList<>();
          sectionName = prjConfig.getContext() + ":" + m_sIdeSectionName;
          /* start by CDefines */
          String sSectionKeyContents = clParameterSetting.getProperty(sectionName, "CDefines", "");
          if (!sSectionKeyContents.isEmpty()) {
            final String[] sFilesList = sSectionKeyContents.split(";");
            for (String sFilePathName : sFilesList) {
              previousCDefines.add(sFilePathName.replace(":", "="));
            }
            m_MapPreviousCDefines.put(prjConfig.getContext(), previousCDefines);
          }
            /* then ADefines */
            sSectionKeyContents = clParameterSetting.getProperty(sectionName, "ADefines", "");
            if (!sSectionKeyContents.isEmpty()) {
              final String[] sFilesList = sSectionKeyContents.split(";");
              for (String sFilePathName : sFilesList) {
                previousADefines.add(sFilePathName.replace(":", "="));
              }
              m_MapPreviousADefines.put(prjConfig.getContext(), previousADefines);
            }
            /* then LDefines */
          sSectionKeyContents = clParameterSetting.getProperty(sectionName, "LDefines", "");
            if (!sSectionKeyContents.isEmpty()) {
              final String[] sFilesList = sSectionKeyContents.split(";");
              for (String sFilePathName : sFilesList) {
                previousLDefines.add(sFilePathName.replace(":", "="));
              }
              m_MapPreviousLDefines.put(prjConfig.getContext(), previousLDefines);
            }
          }
          // fall through: the IDE section itself is read in every case
        case 0:

            /* start by CDefines */
            String sSectionKeyContents = clParameterSetting.getProperty(m_sIdeSectionName, "CDefines", "");
            if (!sSectionKeyContents.isEmpty()) {
              final String[] sFilesList = sSectionKeyContents.split(";");
              for (String sFilePathName : sFilesList) {
                m_sPreviousCDefines.add(sFilePathName.replace(":", "="));
              }
            }
            /* then ADefines */
            m_sPreviousADefines.clear();
            sSectionKeyContents = clParameterSetting.getProperty(m_sIdeSectionName, "ADefines", "");
            if (!sSectionKeyContents.isEmpty()) {
              final String[] sFilesList = sSectionKeyContents.split(";");
              for (String sFilePathName : sFilesList) {
                m_sPreviousADefines.add(sFilePathName.replace(":", "="));
              }
            }
            /* and finally Linker Defines */
            m_sPreviousLDefines.clear();
            sSectionKeyContents = clParameterSetting.getProperty(m_sIdeSectionName, "LDefines", "");
            if (!sSectionKeyContents.isEmpty()) {
              final String[] sFilesList = sSectionKeyContents.split(";");
              for (String sFilePathName : sFilesList) {
                m_sPreviousLDefines.add(sFilePathName.replace(":", "="));
              }
            }
            break;
          default:
            break;
          }
        }


   /**
    * Set the application document file of the Third Party application
    * @param file the document file, or null to clear it
    */
    public void setThirdPartyApplicationDoc(File file){
      // A null file clears the recorded doc file, so nothing is queued for its removal.
      if (file == null)
        m_sPreviousThirdPartyDocFile = "";
      else
        m_sPreviousThirdPartyDocFile = file.toString();
    }

    /*****************************************************************************/
    /**
     * Reads the previously used files (sources) used within the previous generated
     * project for Third Party case and from the parameter file
     * @param clParameterSetting to be used
     * @param prjConfigs the project configurations
     */
    private void readPreviousThirdPartyFiles( ParameterSetting clParameterSetting, List<ProjectConfig> prjConfigs) {
      // Reads the third-party packs stored by the last run: the count under ThirdPartyIpNumber,
      // the names under ThirdPartyIpName#0 to n-1, and each pack's files per category plus its API
      // list from section "ThirdPartyIp#<name>". Each of these is prefixed with "<context>:" per
      // configuration.
      int n;
      int i;
      String modifiedSectionName = "";
      List<String>ipNames = new ArrayList<String>();
      List<String>sPreviousFiles;
      m_sPreviousThirdPartyDocFile = "";

      String sectionName = "ThirdPartyIp";
      int configSize = prjConfigs.size();
      switch (configSize > 1 ? 1 : 0) {
        case 1:
          // Entries are keyed by pack name only, so a pack used in two configurations keeps the
          // lists of the later one.
          for (ProjectConfig prjConfig : prjConfigs) {
            List<String>ips = new ArrayList<String>();
            sectionName = prjConfig.getContext() +":"+ "ThirdPartyIp";
              String numberOfIp = clParameterSetting.getProperty(sectionName, "ThirdPartyIpNumber");
              if (!numberOfIp.isEmpty()) {
                n = Integer.valueOf(numberOfIp);

                if (n > 0) {
                  /* try to retrieve the list of the previous ip used */
                  for (i = 0; i < n; i++) {
                    String name = clParameterSetting.getProperty(sectionName, "ThirdPartyIpName#" + Integer.toString(i));
                    if (name !=null &&  !name.isEmpty())
                      ips.add(name);
                  }

                  for (String ip : ips) {
                    /* first the files of each category */
                    Map <String,List<String>> sPreviousCategory = new HashMap<>();
                    for (String category:KeyCategoryFilesCte) {
                      String sSectionKeyContents = clParameterSetting.getProperty(prjConfig.getContext() +":"+"ThirdPartyIp" + "#" + ip, category, "");
                      if (!sSectionKeyContents.isEmpty()) {
                        sPreviousFiles = new ArrayList<>();
                        final String[]sFilesList = sSectionKeyContents.split(";");
                        for (String sFilePathName : sFilesList) {
                          sPreviousFiles.add(sFilePathName);
                        }
                        sPreviousCategory.put(category, sPreviousFiles);
                      }
                    }
                    // then api
                    String sSectionKeyContents = clParameterSetting.getProperty(prjConfig.getContext() +":"+"ThirdPartyIp" + "#" + ip, "api", "");
                    if (!sSectionKeyContents.isEmpty()) {
                      sPreviousFiles = new ArrayList<>();
                      final String[]sFilesList = sSectionKeyContents.split(";");
                      for (String sFilePathName: sFilesList)
                        sPreviousFiles.add(sFilePathName);
                      m_sListOfPreviousThirdPartyApis.put(ip, sPreviousFiles);
                    }
                    m_sListOfPreviousThirdPartyFiles.put(ip, sPreviousCategory);
                  }
                }
              }
          }
          break;
        case 0:

          // With a single configuration, the stored lists are cleared before parsing, and both
          // maps are cleared when nothing was stored.
          String numberOfIp = clParameterSetting.getProperty("ThirdPartyIp", "ThirdPartyIpNumber");

          if (!numberOfIp.isEmpty()) {
            n = Integer.valueOf(numberOfIp);
            if (n > 0) {
              /* try to retrieve the list of the previous ip used */
              for (i = 0; i < n; i++) {
                String name =clParameterSetting.getProperty("ThirdPartyIp", "ThirdPartyIpName#" + Integer.toString(i));
                if (name !=null &&  !name.isEmpty())
                  ipNames.add(name);
              }
              /* empty the list before starting parsing to avoid mismatch between ip names and information */
              m_sListOfPreviousThirdPartyFiles.clear();

              for (String ip:ipNames) {
                /* each IP has its own section */
                modifiedSectionName = "ThirdPartyIp" + "#" + ip;

                /* first the files of each category */
                Map <String,List<String>> sPreviousCategory = new HashMap<>();
                for (String category:KeyCategoryFilesCte) {
                  List<String>sPrevious = new ArrayList<>();

                  String sSectionKeyContents = clParameterSetting.getProperty(modifiedSectionName, category, "");
                  if (!sSectionKeyContents.isEmpty()) {
                    final String[]sFilesList = sSectionKeyContents.split(";");

                    for (String sFilePathName: sFilesList)
                      sPrevious.add(sFilePathName);
                  }
                  if (!sPrevious.isEmpty())
                    sPreviousCategory.put(category, sPrevious);
                }
                // then api
                String sSectionKeyContents = clParameterSetting.getProperty(modifiedSectionName, "api", "");
                if (!sSectionKeyContents.isEmpty()) {
                  List<String>sPrevious= new ArrayList<>();
                  final String[]sFilesList = sSectionKeyContents.split(";");
                  for (String sFilePathName: sFilesList)
                    sPrevious.add(sFilePathName);
                  m_sListOfPreviousThirdPartyApis.put(ip, sPrevious);
                }
                m_sListOfPreviousThirdPartyFiles.put(ip, sPreviousCategory);
              }
            }
          }
          else {
            /* no previous ip: empty the lists */
            m_sListOfPreviousThirdPartyFiles.clear();
            m_sListOfPreviousThirdPartyApis.clear();
          }
          break;
      }
        
  }
    
    /*****************************************************************************/
    /**
     * Builds the HAL include path list
     * @param includePathsList the list of the HAL Driver path to be added to the include
     * path of the toolchain project 
     */
    private void setHalIncludePath(List<String> includePathsList) {
      // Rebuilds the HAL include list from folder names relative to the firmware root.
      // startTmpFile must have run so that m_sFWIncRelativePath is set.
      String sPath = "";
      String path = "";
      String repoPath = "";
      if (m_clProjectSettings.isDefaultFWLocation())
        path = m_clProjectSettings.getRepositoryFolder() +"/";
      else 
        path = m_clProjectSettings.getM_sCustomerFirmwarePackage() +"/";
      
      /*
       * paths found in the firmware location are made relative to it, the others are
       * taken relative to the parent folder; paths with spaces are quoted for some IDEs
       */
      m_sHalIncludePathList.clear();
      if (includePathsList !=null) {
        for (String sHeadersPath : includePathsList) {
          File headerPath = new File(path+sHeadersPath);
          if(!headerPath.exists()) {
            repoPath = "../";
            /*
             * we suppose that it is a third party driver whose path goes out of the repository 
             */
             headerPath = new File(repoPath,sHeadersPath);
             sPath = headerPath.getPath().replace("/", fileSeparator);
             if (sPath.contains(" ") && (m_iIdeIndex == 2 || m_iIdeIndex == 3 || m_iIdeIndex == 6))
               sPath ="\""+sPath+"\"";
          } else {
            // A folder found in the firmware gets the include prefix, so "Drivers/CMSIS/Include"
            // with "..\..\" gives "..\..\Drivers\CMSIS\Include". A folder not found becomes "../"
            // plus the name. Either is quoted when it contains a space and the IDE index is 2, 3
            // or 6.
            sPath =  (m_sFWIncRelativePath+sHeadersPath).replace("/", fileSeparator);
            if (sPath.contains(" ") && (m_iIdeIndex == 2 || m_iIdeIndex == 3 || m_iIdeIndex == 6))
              sPath =  "\""+sPath+"\"";
          }
            m_sHalIncludePathList.add(sPath);
        }
      }
    }



	private void setHalSourceFilesNameList(List<String> neededFileNameList, ProjectConfig prjConfig) {
		// The CMSIS list is cleared and ends with just the system file. The HAL source list is
		// only appended to, so clearM_sHalSourceFilesNameList resets it between runs.
		m_sCmsisSourceFileNameList.clear();

		String coreFolder_path = getRelativePath() + m_clProjectSettings.getM_sCoreFolder();
		String systemSrcFolder = "Src/";
		List<String> coreList = MxSystem.getMxMcu().getCores();
		// Src Common folder case
		if ((coreList.size()>1) && !(MxSystem.getMxMcu().getFamily().startsWith("STM32MP"))) {
			// Multi-core parts other than MP put the system file under Common/Src/, MP parts under
			// Common/System/, and the others under Src/.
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
			// TrustZone configurations use Secure or NonSecure, adding the core folder on
			// single-core parts.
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
			// copySystemFile copies the template into the project when missing and returns the
			// copy; its name is joined to the relative path and the chosen folder.
			sSystemFile = getRelativePath() + m_clProjectSettings.getM_sCoreFolder() + fileSeparator  + systemSrcFolder + copySystemFile("-1").getName();
			if(prjConfig !=null){
				if(!MxSystem.getMxMcu().getTrustZoneEnable()){
					sSystemFile = getRelativePath() +  m_clProjectSettings.getM_sCoreFolder() + fileSeparator + systemSrcFolder +copySystemFile(prjConfig.getSecure()).getName();
				}else{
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
		if (m_clProjectSettings.isDefaultFWLocation()) {
			// Default position (managed)

			path = m_clProjectSettings.getRepositoryFolder() + "/";
		} else {
			// Location given by the user
			path = m_clProjectSettings.getM_sCustomerFirmwarePackage() + "/";
		}

		if (neededFileNameList != null) {
			for (String sSourceFileName : neededFileNameList) {
				// Files named system_* are not listed. The last one becomes m_sSystemFilePath,
				// which the remove calculation keeps.
				if (!sSourceFileName.contains("system_")) {
					// Files present in the firmware are listed as prefix plus name. Missing ones
					// go through File.getPath, which normalises separators. Each entry is listed
					// once.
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
			// The startup path is refreshed only when a file list is given.
			m_sStartupFilePath = m_clToolchainGenerator.getStartUp();
		}

		// The system file is appended to the HAL list on every call, and becomes the only entry of
		// the CMSIS list with its separators normalised.
		m_sHalSourceFilesNameList.add(sSystemFile);
		m_sCmsisSourceFileNameList.add(sSystemFile.replace("\\\\", fileSeparator)
				.replace("/", fileSeparator).replace("//", fileSeparator).replace("\\\\", fileSeparator));
		if (prjConfig != null)
			prjConfig.setM_sCmsisSourceFileNameList(m_sCmsisSourceFileNameList);
	}
	private void setExternalIncludePathList(List<String> includePathsList) {
		// Converts absolute include folders to paths relative to the toolchain project when both
		// share a root, so "C:\lib\inc" against "C:\p\ide" gives "..\..\lib\inc". Other roots keep
		// the absolute path. Paths with a space are quoted for IDE indexes 2, 3, 5, 6 and 7.
		m_sExternalIncludePathList.clear();

		boolean bSpaceFilter = false;

		if (includePathsList != null) {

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

			for (String sHeadersPath : includePathsList) {

				Path clPathAbsolute = Paths.get(sHeadersPath);
				Path clPathRelative;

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
	private void setExternalSourceFilesNameList(List<String> neededFileNameList) {
		// Same conversion for source files; separators are kept as Path.toString gives them.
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

				sSourceFileName = clPathRelative.toString();

				// Need to filter all files containing a space
				if (bSpaceFilter && sSourceFileName.contains(" ")) {
					sSourceFileName = "\"" + sSourceFileName + "\"";
				}

				m_sExternalSourceFileNameList.add(sSourceFileName);
			}
		}
	}

	private void setMxIncludePath(List<String> neededHeaderPathNameList) {

		// Header folders get the relative prefix and lose the project path, so "C:\p\Inc" with
		// project "C:\p" and prefix "..\" gives "..\Inc". The project path is stripped only when
		// it is written with the same separators as the converted folder.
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
		// Same conversion for sources, collapsing doubled separators once. A file whose last
		// segment contains "main" is inserted at index 0, so when several match, the last one ends
		// up first.
		m_sMxSourceFilesNameList.clear();

		if (neededFileNameList != null)
		{
			for (String sSourceFileName : neededFileNameList) {
				String[] sSourceTab;

				sSourceTab = sSourceFileName.split("/");

				// Paths are made relative to the project location
				String sSourceLocation = (getRelativePath().replace("/", fileSeparator)
						+ sSourceFileName.replace("/", fileSeparator).replace((m_clProjectSettings.getProjectPath() + fileSeparator), "")
						).replace((fileSeparator + fileSeparator), fileSeparator);

				// Main file goes first in the list
				if (sSourceTab[sSourceTab.length - 1].contains("main")) {
					m_sMxSourceFilesNameList.add(0, sSourceLocation);
				} else {
					m_sMxSourceFilesNameList.add(sSourceLocation);
				}
			}
		}

	}

	private File copySystemFile(String secure){
		File sSourceFile;
		File sSourceFileNS;
		// The default template is system_<family>xx.c under the CMSIS device templates. Dual-core
		// H7 parts pick a boot-mode variant, and TrustZone parts use the _s and _ns templates.
		String mxFamily = MxSystem.getMxMcu().getFamily();
		String systemFile = m_clProjectSettings.getRepositoryFolder() +  "/"+
				CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_"+mxFamily.toLowerCase()+"xx.c";
		String systemFile_NS ="";
		if(CodeGenerator.isMCUDualCore() && mxFamily.startsWith("STM32H7")){
			if(CodeGenerator.getBootMode().equals("boot0")){
				systemFile = m_clProjectSettings.getRepositoryFolder() +  "/"+CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_stm32h7xx_dualcore_boot_cm4_cm7.c";
			}else if(CodeGenerator.getBootMode().equals("boot2") || CodeGenerator.getBootMode().equals("boot4")){
				systemFile = m_clProjectSettings.getRepositoryFolder() +  "/"+CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_stm32h7xx_dualcore_bootcm4_cm7gated.c";
			}else{
				systemFile = m_clProjectSettings.getRepositoryFolder() +  "/"+CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_stm32h7xx_dualcore_bootcm7_cm4gated.c";
			}
		}
		if(MxSystem.getMxMcu().getTrustZoneEnable()){
			systemFile = m_clProjectSettings.getRepositoryFolder() +  "/" +CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_"+mxFamily.toLowerCase()+"xx_s.c";
			systemFile_NS = m_clProjectSettings.getRepositoryFolder() +  "/"+CMSISFolderPathCte + DeviceSTFolderPathCte + mxFamily + "xx/Source/Templates/system_"+mxFamily.toLowerCase()+ "xx_ns.c";
		}

		sSourceFile = new File (systemFile);
		// The non-secure source starts as the main template and is switched to the _ns file only
		// in the TrustZone branch below.
		sSourceFileNS = new File (systemFile);

		// Static library: the HAL configuration template is copied instead
		String halconfTemplate = "";
		// Static libraries copy the HAL config template instead, and the target drops "_template":
		// "stm32f4xx_hal_conf_template.h" is copied as "stm32f4xx_hal_conf.h" into Inc or
		// Common/Inc.
		if(CodeGenerator.isStaticLibrary()){
			halconfTemplate = m_clProjectSettings.getRepositoryFolder() +    "/Drivers/"+mxFamily + "xx_HAL_Driver" + fileSeparator+"Inc"+fileSeparator + mxFamily.toLowerCase()+"xx_hal_conf_template.h";
			sSourceFile = new File (halconfTemplate);
		}

		String TargetFile ="";
		String TargetFileNS="";
		// Target folder: Common/Src for multi-core parts other than MP, Common/System for MP,
		// Secure and NonSecure Src for TrustZone (with the core folder when set), otherwise Src or
		// <core folder>/Src.
		List<String> coreList = MxSystem.getMxMcu().getCores();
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


		if(CodeGenerator.isStaticLibrary()){
			if((coreList.size()>1)){
				TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + "Common/Inc/"+sSourceFile.getName().replace("_template", "");
			}else {
				TargetFile = m_clProjectSettings.getProjectPath() + fileSeparator + "Inc/"+sSourceFile.getName().replace("_template", "");
			}
		}

		File sTargetFile = new File (TargetFile);
		File sTargetFileNS = new File (TargetFileNS);
		// Each target is copied when it is missing.
		if(sTargetFile.exists() == false){
			// An existing target is never overwritten. Missing folders are created, and a missing
			// template is only logged.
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
				log.warn(sSourceFile.getPath() +" Not found.");
			}  catch (IOException e) {
				e.printStackTrace();
			}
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

		// return file to includes
		if (CodeGenerator.isStaticLibrary())
			return sSourceFile;
		// "1" and "-1" return the main target, and any other value returns the non-secure one;
		// static libraries return the template source.
		if (secure.equals("1") || secure.equals("-1"))
			return (sTargetFile);
		else
			return sTargetFileNS;
	}

	private File copySystemFile(boolean secure){
		File sSourceFile;
		String mxFamily = MxSystem.getMxMcu().getFamily();
		// Variant that picks the _s or _ns template from the flag rather than the TrustZone
		// setting. Both the secure and the non-secure targets receive copies of that one template.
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
		// The non-secure copy is attempted only when the main target was missing.
		if(sTargetFile.exists() == false){
			Path input = FileSystems.getDefault().getPath(sSourceFile.getPath());
			Path output = FileSystems.getDefault().getPath(TargetFile);

			try {
				// Check if path exist, if not create it
				File systemDir = new File(output.getParent().toString());
				if (!systemDir.exists()) {
					systemDir.mkdirs();
				}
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


    /**
	 * Copy the system file used for the GPDSC generation
	 * @return false if file not copied
	 */
    public boolean copySystemFileForGPDSC()
    {
        // Passing "0" selects the non-secure target, and whether it exists is the result.
        File system = copySystemFile("0");
        return system.exists();
    }

    private boolean isAnApplicativeCategory(String _category)
    {
        boolean bRes = false;
        // Categories whose files go into build groups; doc, include and the others do not.
        switch (_category)
        {
            case "source":
            case "object":
            case "sourceC":
            case "sourceCpp":
            case "sourceAsm":
            case "library":
            case "header": bRes = true;break;
        }
        return bRes;
    }
    private boolean isADocCategory(String _category)
    {
        boolean bRes = false;
        switch (_category)
        {	case "doc": bRes = true;break;}
        return bRes;
    }




    //####################################################################################
    //##########################    Utilities Function       ###########################
    //####################################################################################

    //Update CMSIS Folder path based on Relative path checkBox choice
    private void updateCMSIS()
    {
        // The CMSIS path is the firmware prefix plus Drivers/CMSIS, so "..\..\" gives
        // "..\..\Drivers\CMSIS". IDE mode with copy type 2, under-root generation and the IDE
        // toolchain tested below all use plain Drivers\CMSIS.
        CMSISPath = m_sFWRelativePath + CMSISFolderPathCte;
        String tmp = CMSISPath;
        CMSISPath = CMSISPath.replace("/", fileSeparator).replace("\\\\", fileSeparator);
        if(MainPanel.isIdeMode())
        {
            if (m_clProjectSettings.getLibraryCopyType() ==2)
            {
                CMSISPath = CMSISFolderPathCte;
                CMSISPath = CMSISPath.replace("/", fileSeparator).replace("\\\\", fileSeparator);
            }
        }
        //if this option is checked, Drivers directory is generated in the toolchain project Path, not in STM32CubeMx project path
        if ( m_clProjectSettings.isGeneratingUnderRoot()

                || (m_clProjectSettings.getTargetToolchain().startsWith("STM32CubeIDE")) )
        {
            CMSISPath = CMSISFolderPathCte;
            CMSISPath = CMSISPath.replace("/", fileSeparator).replace("\\\\", fileSeparator);
        }
        // A UNC prefix lost in the separator collapse is restored.
        if (tmp.startsWith("//") && System.getProperty("os.name").toLowerCase().indexOf("win")!= -1)
        {
            CMSISPath = fileSeparator + CMSISPath;
        }
    }

    //update Ide Name in class indexed by a predefined constant
    private void updateIDE()
    {
        // Keeps only the first word of the toolchain name, so a name with a version suffix gets
        // the index and section set for its first word. A name not listed keeps the index and
        // section name from the previous call. The section name decides where writeUsedFiles
        // stores the lists.
        m_sIdeName = m_clProjectSettings.getTargetToolchain().split(" ")[0];
        //Update m_sIdeIndex
        switch (m_sIdeName)
        {
            case "EWARM":         m_iIdeIndex = 0; m_sIdeSectionName = "PreviousUsedIarFiles";          break;
            case "EWARM V8":      m_iIdeIndex = 0; m_sIdeSectionName = "PreviousUsedIarFiles";          break;
            case "EWARM V8.32":   m_iIdeIndex = 0; m_sIdeSectionName = "PreviousUsedIarFiles";          break;
            case "EWARM V7":      m_iIdeIndex = 0; m_sIdeSectionName = "PreviousUsedIarFiles";          break;
            case "MDK-ARM":       m_iIdeIndex = 2; m_sIdeSectionName = "PreviousUsedKeilFiles";         break;
            case "TrueSTUDIO":    m_iIdeIndex = 6; m_sIdeSectionName = "PreviousUsedTStudioFiles";      break;
            case "SW4STM32":      m_iIdeIndex = 5; m_sIdeSectionName = "PreviousUsedSW4STM32Files";     break;
            case "Makefile":      m_iIdeIndex = 7; m_sIdeSectionName = "PreviousUsedMakefileFiles";     break;
            case "RIDE":          m_iIdeIndex = 5; m_sIdeSectionName = "PreviousUsedRideFiles";         break;
            case "STM32CubeIDE":  m_iIdeIndex = 4; m_sIdeSectionName = "PreviousUsedCubeIDEFiles";      break;
        }


        //extract first word only
        m_sIdeName = m_sIdeName.split(" ")[0];
    }


    private void updateProjectNameAndPath()
    {
        // Location and name are joined with a backslash, then slashes become the separator.
        // m_sProjectPath keeps the bare location.
        String stoolChainLocation = m_clProjectSettings.getToolChainLocation();
        m_sProjectNameAndPath = stoolChainLocation + "\\" + m_clProjectSettings.getProjectName();
        m_sProjectNameAndPath = m_sProjectNameAndPath.replace("/", fileSeparator);
        m_sProjectName = m_clProjectSettings.getProjectName();
        m_sProjectPath = stoolChainLocation;
    }

    private String getToolChainProjectPath()
    {
        // Strips one trailing backslash and appends the toolchain's sub-folder, so location
        // "C:\p\" with a listed target gives "C:\p/<sub-folder>/". Callers convert the slashes.
        String stoolChainLocation = m_clProjectSettings.getToolChainLocation();
        if(stoolChainLocation.endsWith("\\")){
            int index = stoolChainLocation.lastIndexOf("\\");
            stoolChainLocation = stoolChainLocation.substring(0, index);

        }
        String sProjectPath = stoolChainLocation;
        String targetToolChain = m_clProjectSettings.getTargetToolchain();
        switch (targetToolChain)
        {
            case "MDK-ARM V4":    sProjectPath = stoolChainLocation+"/MDK-ARM/";    break;
            case "MDK-ARM V5":    sProjectPath = stoolChainLocation+"/MDK-ARM/";    break;
            case "MDK-ARM V5.27": sProjectPath = stoolChainLocation+"/MDK-ARM/";    break;
            case "EWARM":         sProjectPath = stoolChainLocation+"/EWARM/";      break;
            case "EWARM V8":      sProjectPath = stoolChainLocation+"/EWARM/";      break;
            case "EWARM V8.32":   sProjectPath = stoolChainLocation+"/EWARM/";      break;
            case "EWARM V7":      sProjectPath = stoolChainLocation+"/EWARM/";      break;
            case "TrueSTUDIO":    sProjectPath = stoolChainLocation+"/TrueSTUDIO/"; break;
            case "SW4STM32":      sProjectPath = stoolChainLocation+"/SW4STM32/";   break;
            // The IDE target uses the location itself under root, or a sub-folder named after it
            // otherwise.
            case "STM32CubeIDE":  if(m_clProjectSettings.isGeneratingUnderRoot()) sProjectPath = stoolChainLocation; else sProjectPath = stoolChainLocation+"/STM32CubeIDE/";break;
            default:              sProjectPath = stoolChainLocation;                break;
        }
        return sProjectPath;
    }

    public int getM_iIdeIndex()
    {
        return m_iIdeIndex;
    }

    public void setM_iIdeIndex(int m_iIdeIndex)
    {
        this.m_iIdeIndex = m_iIdeIndex;
    }

    private boolean isRelativePathShouldBeUsed()
    {
        // Relative paths are used unless the library copy type is 2.
        boolean result = true;

        if (m_clProjectSettings.getLibraryCopyType() ==2)
        {
            result = false;
        }

        return result;
    }

    private static boolean isMbedTLSUsed()
    {
        boolean bRet = false;
        // True when the MBEDTLS IP exists and is used; the overload also requires it to be
        // initialised by the given core context.
        IP mbedTLS = MxSystem.getMxMcu().getIP("MBEDTLS");
        if (mbedTLS != null && mbedTLS.isUsed())
        {
            bRet = true;
        }
        return bRet;
    }
      private boolean isMbedTLSUsed(String core)
    {
        boolean bRet = false;
        IP mbedTLS = MxSystem.getMxMcu().getIP("MBEDTLS");
        if (mbedTLS != null && mbedTLS.isUsed()&& CodeGenerator.getIPCoreInitializer(mbedTLS).equals(core))
        {
            bRet = true;
        }
        return bRet;
    }

    private boolean isLwipFreeRtosUsed()
    {
        boolean bRet = false;
        IP freeRTOS = MxSystem.getMxMcu().getIP("FREERTOS");
        IP lwip = MxSystem.getMxMcu().getIP("LWIP");
        String socketValue ="0";
        if(lwip != null){
            socketValue = lwip.getParameterValue("LWIP_SOCKET",null);
        }
        // True only when FreeRTOS and LwIP are both used, LwIP sockets are enabled, and the
        // compiler folder name for the current IDE index contains GCC.
        if (freeRTOS != null && freeRTOS.isUsed() && lwip != null && lwip.isUsed() && CompilerFolderNames[m_iIdeIndex].contains("GCC") &&socketValue.equals("1"))
        {
            bRet = true;
        }
        return bRet;
    }


    public void prepareToolChainGroups(ProjectConfig prjConfig)
    {
        // Per-configuration form of prepareToolChainGroups. Only middlewares initialised by this
        // configuration's core are taken, files come from the configuration's HAL list, and groups
        // carry the configuration name. Unlike the shared form, it neither skips third-party
        // software nor builds the HAL group.
        String mxProjectPath = (m_clProjectSettings.getProjectPath());
        List<Middleware> usedMiddelwares= MxSystem.getMxMcu().getMiddlewares();

        if(!usedMiddelwares.isEmpty()){

            for(Middleware clMiddleware:usedMiddelwares) {

                if (clMiddleware.isUsed() && CodeGenerator.getIPCoreInitializer(clMiddleware).equals(prjConfig.getContext())) {

                    String mwName = clMiddleware.getName();
                    String grpName = clMiddleware.getName();

                    List<String> mwFiles = new ArrayList<>();
                    for (String filename : prjConfig.getM_sHalSourceFilesNameList()) {
                        // Backslashes become "_" in both the file name and the project path. The
                        // project path is quoted in the regular expression.
                        String str = filename.replace("/", fileSeparator).replace("\\", "_");
                        String projectpathFormated = mxProjectPath.replace("/", fileSeparator).replace("\\", fileSeparator).replace("\\", "_");
                        if ((!str.matches(".*" + Pattern.quote(projectpathFormated) + ".*")))
                            mwFiles.add(filename);
                    }
                    List<String> targetFiles = new ArrayList<>();
                    for (String filename : prjConfig.getM_sHalSourceFilesNameList()) {
                        String str = filename.replace("/", fileSeparator).replace("\\", "_");
                        String projectpathFormated = (mxProjectPath + "/" + mwName).replace("/", fileSeparator).replace("\\", fileSeparator).replace("\\", "_");
                        String notInlist = projectpathFormated + "_App";
                        if ((str.matches(".*" + Pattern.quote(projectpathFormated) + ".*")) && !str.matches(".*" + Pattern.quote(notInlist) + ".*"))
                            targetFiles.add(filename);
                    }
                    if (!targetFiles.isEmpty())
                    {
                        grpName = "Target";
                        applicationGroupList.add(new Group(mwName + "/" + grpName, targetFiles, true, prjConfig.getConfigName()));
                    }
                    List<String> generatedFiles = new ArrayList<>();
                    for (String filename : prjConfig.getM_sHalSourceFilesNameList()) {
                        String str = filename.replace("/", fileSeparator).replace("\\", "_");
                        String projectpathFormated = (mxProjectPath + "/" + mwName + "/App").replace("/", fileSeparator).replace("\\", fileSeparator).replace("\\", "_");
                        if (str.matches(".*" + Pattern.quote(projectpathFormated) + ".*"))
                            generatedFiles.add(filename);
                    }
                    if (!generatedFiles.isEmpty())
                        grpName = "App";

                    if (clMiddleware.getName().equals("PDM2PCM")) {
                        mwName = "PDMFilter";
                    }

                    if (clMiddleware.getName().equals("OPENAMP")) {
                        mwName = "OpenAMP";
                    }
                    // The group gets the middleware files, under the display name (PDM2PCM
                    // becomes PDMFilter, OPENAMP becomes OpenAMP).
                    clGroupList.add(new Group(mwName, mwFiles, true, prjConfig.getConfigName()));

                    // BSP component sources go to the Components sub-group, as in the shared form.
                    if (!(clMiddleware.getBspComponentFiles()).isEmpty()) {
                        List<MwFile> bspcomponentFiles = clMiddleware.getBspComponentFiles();
                        List<String> files = new ArrayList<>();
                        for(MwFile mwFile : bspcomponentFiles){
                            if(mwFile.getCategory().contentEquals("source")){
                                files.add( m_sFWRelativePath +mwFile.getFullName());
                            }
                        }
                        if (bspComponentGroup == null) {
                            bspComponentGroup = new Group("BSP", new ArrayList<String>(), false, prjConfig.getConfigName());
                            bspComponentGroup.setConfigName(prjConfig.getConfigName());
                            bspComponentGroup.addSubGroups("Components", "/", files);
                        }
                        else
                        {
                            bspComponentGroup.getSubGroup("Components").addSourceFilesNameList(files);
                        }

                        if (!bspComponentGroupList.contains(bspComponentGroup))
                        {
                            log.debug("bspComponentGroupList size : "+bspComponentGroupList.size());

                            bspComponentGroupList.add(bspComponentGroup);
                        }
                    }
                }
            }
        }
    }



    private void deleteEmptyLine(File code) throws IOException
    {
        // Rewrites the file without blank runs. A non-empty line is written with CRLF. An empty
        // line writes one blank line and then skips lines that are empty or hold only spaces and
        // tabs, up to the next line with content. "a", "", "  ", "b" gives "a\r\n\r\nb\r\n". The
        // output goes to a file named tmp in the same folder, which then replaces the original.
        File tmpFile = new File(code.getParent() + "/" + "tmp");
        BufferedWriter writer = new BufferedWriter(new FileWriter(
                tmpFile));
        FileInputStream fisFtl = new FileInputStream(code);
        BufferedReader inFtl = new BufferedReader(new InputStreamReader(fisFtl));
        String line = null;
        while ((line = inFtl.readLine()) != null)
        {
            if (line.length() > 0)
            {
                writer.write(line + "\r\n");
            }
            else
            {
                writer.write("\r\n");
                String nextLine ;
                while ((nextLine = inFtl.readLine()) !=null)
                {
                    if (nextLine.trim().replaceAll("\t", "").length() != 0)
                    {
                        writer.write(nextLine + "\r\n");
                        break;
                    }
                }

            }
        }
        inFtl.close();
        writer.close();
        fisFtl.close();
        FilesUtils.delete(code);
        FilesUtils.renameTo(tmpFile,code);
    }
    //####################################################################################
    //#################### Getter and Setter Function     ################################
    //####################################################################################

    public void setExternalLinerExtraLib (List<String> _linkerExtraLibList)
    {
        clLinkerExtraLibList = _linkerExtraLibList;
    }

    public HashMap<String, List<String>> getM_sConfigFiles() {
        return m_sConfigFiles;
    }

    public void setM_sConfigFiles(HashMap<String, List<String>> m_sConfigFiles) {
        this.m_sConfigFiles = m_sConfigFiles;
    }
    public void addM_sConfigFiles(String config, List<String> _m_sConfigFiles) {

        // Prefixes each file with the firmware relative path, converts to backslashes and replaces
        // the configuration's list.
        List<String> sConfigFiles = new ArrayList<>();

        for (String fileN : _m_sConfigFiles) {
            sConfigFiles.add((m_sFWRelativePath + fileN).replace("/", "\\"));
        }
        m_sConfigFiles.put(config, sConfigFiles);
    }
    public void addM_sConfigFiles(String config, String _m_sConfigFiles) {

        // Appends one file as given, creating the configuration's list on first use.
        List<String> filesList = new ArrayList<>();
        filesList.add(_m_sConfigFiles);
        if (m_sConfigFiles.get(config) == null)
            m_sConfigFiles.put(config, filesList);
        else
            m_sConfigFiles.get(config).add(_m_sConfigFiles);
    }

    private List<Group> prepareApplicationGroup(List<String> m_sMxSourceFilesNameList)
    {
        /////////////////////
        //// Application ////
        /////////////////////
        List<Group> appGroupList = new ArrayList<>();
        // Groups MX sources by folder. With several configurations or MP1, the first loop groups
        // files whose second segment is Core or Src under their path without the file name; the
        // second loop handles the other layouts. Paths need at least two segments once "../" is
        // removed.
        Map<String, List<String>> appGroups = new HashMap<>();

        for (String srcFile : m_sMxSourceFilesNameList)
        {

            srcFile = srcFile.replaceAll("\\\\", "/");
            // "../CM7/Core/Src/main.c" gives the segments CM7, Core, Src, main.c. The second
            // segment is Core, so the group is "CM7\Core\Src".
            String[] fileNames = srcFile.replace("../", "").split("/"); //Drivers/STM32..../Src/main.c ->Drivers,STM32..,Src,main.c
            boolean advancedModeCase1 = (!"Core".equals(fileNames[0]) && !"Src".equals(fileNames[0]));
            boolean advancedModeCase2 = (!"Core".equals(fileNames[1]) && !"Src".equals(fileNames[1]));
            if (
                    (((projectConfigs.size() > 1)|| (MxSystem.getMxMcu().getFamily().equals("STM32MP1")))
                            &&( ("Core".equals(fileNames[1]) || "Src".equals(fileNames[1])))))
            {
                String grp = fileNames[0];/*for example Drivers*/;
                int index = 1;
                if (advancedModeCase2)
                {
                    grp = fileNames[1]; /*for example Project name*/;
                    index = 2;
                }

                for (int i = index; i < fileNames.length - 1; i++)
                    grp = grp + fileSeparator + fileNames[i];

                if (!appGroups.containsKey(grp))
                {
                    List<String> filelist = new ArrayList<>();
                    filelist.add(srcFile);
                    appGroups.put(grp, filelist);
                }
                else {
                    appGroups.get(grp).add(srcFile);
                }

            }
        }

        for (String srcFile : m_sMxSourceFilesNameList)
        {
            srcFile = srcFile.replaceAll("\\\\", "/");
            String[] fileNames = srcFile.replace("../", "").split("/");
            // Single configuration: a file whose first segment is not Core or Src and that is not
            // under a BSP folder is grouped by its folder, so "../Middlewares/ST/X/a.c" gives
            // "Middlewares\ST\X". Several configurations: a second segment other than Core or Src
            // gives "CM7\LWIP\App" for "CM7/LWIP/App/x.c".
            boolean advancedModeCase1 = (((projectConfigs.size() == 1) && !(MxSystem.getMxMcu().getFamily().equals("STM32MP1"))) && (!"Core".equals(fileNames[0]) && !"Src".equals(fileNames[0])) && (!srcFile.matches(".*/BSP/.*") && !srcFile.endsWith("*.cpp")));
            boolean advancedModeCase2 = ((projectConfigs.size() > 1)|| (MxSystem.getMxMcu().getFamily().equals("STM32MP1"))) && (!"Core".equals(fileNames[1])
                    && !"Src".equals(fileNames[1])) && (!srcFile.matches(".*/BSP/.*") && !srcFile.endsWith("*.cpp"));
            if (advancedModeCase1 || advancedModeCase2)
            {

                String grp = fileNames[0];/*for example Drivers*/;
                int index = 1;
                if (advancedModeCase2)
                {
                    grp = fileNames[0] + fileSeparator + fileNames[1]; /*for example Project name* */;
                    index = 2;
                }


                for (int i = index; i < fileNames.length - 1; i++)
                {
                    grp = grp + fileSeparator + fileNames[i];

                }
                {
                    if (!appGroups.containsKey(grp))
                    {
                        List<String> filelist = new ArrayList<>();
                        filelist.add(srcFile);
                        appGroups.put(grp, filelist);
                    }
                    else {
                        appGroups.get(grp).add(srcFile);
                    }

                }
            }

        }

        if (!appGroups.isEmpty())
            for (String grpName : appGroups.keySet())
                appGroupList.add(new Group(grpName, appGroups.get(grpName), true));

        // Groups with the same name are merged: the sub-groups of later ones are added to the
        // first, and only the first is kept.
        List<Group> groupMerged = new ArrayList<>();
        if (!appGroupList.isEmpty())
        {
            List<String> primaryKeyGroup = new ArrayList<>();
            for (int i = 0; i<appGroupList.size(); i++)
            {
                Group currentGroup = appGroupList.get(i);
                String currentGroupName = currentGroup.getName();

                if (!(primaryKeyGroup.contains(currentGroupName)))
                {
                    primaryKeyGroup.add(currentGroupName);
                    for (int j = i+1; j<appGroupList.size(); j++)
                    {
                        if(appGroupList.get(j).getName().contentEquals(currentGroupName))
                        {
                            List<Group> subGroups = appGroupList.get(j).getSubGroups();
                            for (Group group : subGroups)
                            {
                                currentGroup.addSubGroups(group);
                            }
                        }
                    }
                    groupMerged.add(currentGroup);
                }
            }
        }

        return groupMerged;
    }



    static void cleanCode(File code) throws IOException
    {
        // readLine drops the line terminators, so the file is rewritten as a single line with all
        // lines joined; formatScratchFile indents it again.
        File tmpFile = new File(code.getParent() + "/" + "tmp");
        BufferedWriter writer = new BufferedWriter(new FileWriter(
                tmpFile));
        FileInputStream fisFtl = new FileInputStream(code);
        BufferedReader inFtl = new BufferedReader(new InputStreamReader(fisFtl));
        String line = null;
        while ((line = inFtl.readLine()) != null)
        {
            String result = line.replace("\r\n", "");
            writer.write(result);
        }
        inFtl.close();
        writer.close();
        // delete the original file
        code.delete();
        renameTo(tmpFile, code);
    }

    /**
     * Deletes the target, then retries the rename up to 1000 times; an IOException reports the
     * failure.
     */
    static boolean renameTo(File tmpFile, File code) throws IOException
    {
        if (code.exists())
        {
            code.delete();
        }
        int i;
        for (i = 0; !tmpFile.renameTo(code) && i<1000; i++)
            ;
        if (i>=1000)
        {
            throw new IOException("Can't rename " + tmpFile.getAbsolutePath() + " into " + code.getAbsolutePath());
        }
        else
        {
            return true;
        }
    }

    static void formatScratchFile(String file) throws Exception
    {

        // Parses the scratch file with external entities and DTD loading turned off, then writes
        // it back to the same path. Indentation is on, with an indent of 2 set through the
        // processor-specific indent-amount property.
        DocumentBuilderFactory ffactory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities or DTDs
        ffactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        ffactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        ffactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        ffactory.setExpandEntityReferences(false);
        DocumentBuilder builder = ffactory.newDocumentBuilder();
        Document document = builder.parse(new InputSource(new InputStreamReader(new FileInputStream(file))));

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        transformerFactory.setAttribute("indent-number", "4");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        Source source = new DOMSource(document);
        Result result = new StreamResult(new File(file));
        transformer.transform(source, result);


    }

    //#################################################################################################################
    //########################################## Getters and Setters ##################################################
    //#################################################################################################################
    public List<String> getM_sCmsisSourceFileNameList() {
        return m_sCmsisSourceFileNameList;
    }
    public void clearM_sCmsisSourceFileNameList() {
       m_sCmsisSourceFileNameList.clear();
    }
}
