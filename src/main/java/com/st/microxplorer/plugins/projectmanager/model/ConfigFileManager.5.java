package com.st.microxplorer.plugins.projectmanager.model;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.engine.MainProjectManager;
import com.st.microxplorer.plugins.projectmanager.engine.ProjectConfig;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.xml.xpath.XPathExpressionException;

import stm32Families.Families;

public class ConfigFileManager implements EngineConstants {

  //---------] Define to remove
  /**
   * list of C define to remove in the new project
   */
  private List<String> cDefineToRemove;
  /**
   * list of Assembly define to remove in the new project
   */
  private List<String> aDefineToRemove;
  
  /**
   * List of linker define to remove in the new project
   */
  private List<String> lDefineToRemove;
  
  /**
   * Map to store define to be removed for project configuration. key is the configuration context.
   */
  private Map <String, List <String>> mapcDefineToRemove;
  
  //---------] Source File to remove
  /**
   * List of old generated files (.c and .h) to remove in the new project
   */
  private List<String> SourceFilesToRemove;
  /**
   * List of old include paths to remove in the new project
   */
  private List<String> IncludePathsToRemove;

  /**
   * Map to store source files to be removed for project configuration. key is the configuration
   * context.
   */
  private Map<String, List<String>> mapSourceFilesToRemove;
  
  //---------] Previous file proposed for new project
  /**
   * List of .c and .h from the previous project
   */
  private List<String> m_sPreviousSourceFiles;
  /**
   * List of include path from the previous project
   */
  private List<String> m_sPreviousIncludePaths;
  /**
   * List of define from the previous project
   */
  private List<String> m_sPreviousCDefines;
  /**
   * List of H AL Asm '-D' Defines from the previous project
   */
  private List<String> m_sPreviousADefines;
  /**
   * List of H AL linker '--preinclude=' Defines from the previous project
   */
  private List<String> m_sPreviousLDefines;
  
  
  //---------] Previous file proposed for project for each workspace context.
  /**
   * Map to store per context List of .c and .h from the previous project configurations
   */
  private Map<String,List<String>> m_MapPreviousSourceFiles;
  /**
   * Map to store per context List of define from the previous project configurations
   */
  private Map<String,List<String>> m_MapPreviousCDefines;
  
 
  //---------] New file proposed
  /**
   * List of .c and .h used in the new project
   */
  private List<String> m_sHalSourceFilesNameList;
  /**
   * List of include path used in the new project
   */
  private List<String> m_sHalIncludePathList;
  /**
   * List of define used in the new project
   */
  private List<String> m_sCdefinesList;
  /**
   * List of define used in the new project. ASM HAL Defines '-D'
   */
  
  private List<String> m_sAdefinesList;
/**
 * List of define used in the new project. Linker HAL Defines --preinclude=
 */
private List<String> m_sLdefinesList;

  /**
   * List of MX .c and .h used in the new project
   */
  private List<String> m_sMxSourceFilesNameList;
  /**
   * List of MX include path used in the new project
   */
  private List<String> m_sMxIncludePathNameList;
  /**
   * List of API include path used in the new project
   */
  private List<String> m_sApiIncludePathList;

  /**
   * List of API include path from the previous project
   */
  private List<String> m_sPreviousApiIncludePathList;

  private ProjectSettings m_clProjectSettings;


  private String CMSISPath;

  private String m_sSystemFilePath="";

  /**
   * current IDE
   */
  private  String m_sIdeName;

  /**
   * list of startup filename by IDE
   */
  private Map<String ,String> startupFilesForIde= new HashMap<>();

  /**
   * list of default define for the MCU
   */
  private Vector<String>defaultMcuDefines=null; 
  
  
  /**
   * toolchain generator
   */
  private ToolchainGenerator m_clToolchainGenerator;
  /**
   * IDE index
   */
  private int m_iIdeIndex;
  private HashMap<String, Map<String, String>> m_sThirdPartyProjectFolders = new HashMap<String, Map<String,String>>();
  private Map<String,Map<String,List<String>>> m_sListOfThirdPartyFiles = new HashMap <String ,Map<String,List<String>>>(); 

  private Map<String,Map<String,List<String>>> m_sListOfPreviousThirdPartyFiles = new HashMap <String ,Map<String,List<String>>>();
  private String m_sPreviousThirdPartyDocFile="";
  /**
   * available project configurations
   */
  private List<ProjectConfig> projectConfigs = new ArrayList<ProjectConfig>();

  /**
   * Maps each third-party name to its middleware name, or to an empty string when the MCU has no
   * IP of that name. The result is a HashMap, so no order is kept.
   */
  public Map<String,String> sortedByOutPutName(Set<String> thirdPartyNames, String concat){
    Map<String,String> group= new HashMap<>();
    for(String thirdPartyName: thirdPartyNames) {
      // The IP found under this name is cast to ThirdPartySw, so an IP of another type throws
      // ClassCastException here.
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

    boolean bRes = false;

    // The copy type is compared as text because MainProjectManager.oldlibPath stores the previous
    // value per IDE name as a string.
    String copyType = new Integer(m_clProjectSettings.getLibraryCopyType()).toString();

    String oldCopyType = MainProjectManager.oldlibPath.get(m_sIdeName);

    // If no copy type was recorded for this IDE, the startup file is never removed.
    if (oldCopyType != null) {

      if (!copyType.equals(oldCopyType)) {
        // A change counts only if it is to or from type 2. For example, 0 to 2 or 2 to 1 returns
        // true, but 0 to 1 returns false.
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
    SourceFilesToRemove.clear();

    mapSourceFilesToRemove = new HashMap<String, List<String>>();

    int configSize = projectConfigs.size();
    boolean multiConfig = (configSize > 1);

    // Per-configuration lists are built only when there is more than one configuration. Otherwise
    // mapSourceFilesToRemove stays empty.
    switch (multiConfig == true ? 1 : 0) {
      case 1:

        // Search inside each project configuration
        for (ProjectConfig prjConfig : projectConfigs) {
          // Create a new list to store new configuration
          List<String> sourceToRemove = new ArrayList<String>();

          // Old MDK-ARM startup file from the CMSIS templates
          try {
            if(m_clProjectSettings.getTargetToolchain().contains("MDK-ARM")) {
              Vector<String> defaultMcuDefines = Families.getDefaultDefines(MxSystem.getMxMcu().getName(), m_clToolchainGenerator.getProjectGenerator().getDeviceDataBase());
              // The startup name is taken only when exactly two default defines are returned. The
              // second one, lower-cased, names the file. For example, a define "ABC" gives
              // ".../Templates/arm/startup_abc.s".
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

          // Every configuration context must have an entry in m_MapPreviousSourceFiles, or get()
          // returns null and forEach throws NullPointerException.
          m_MapPreviousSourceFiles.get(prjConfig.getContext()).forEach(file -> {
    
            String previous_startupFile=startupFilesForIde.get(m_sIdeName);


            // For a loaded project, or when no startup file is recorded for this IDE, startup
            // files are kept unless removestartup() says the copy type changed. In the other case,
            // only the recorded startup file is protected.
            if(m_clProjectSettings.isProjectLoaded() ||   previous_startupFile==null ||  previous_startupFile.isEmpty()) {
              if (prjConfig.getM_sHalSourceFilesNameList().contains(file) == false
                  && prjConfig.getM_sMxSourceFilesNameList().contains(file) == false
                  && m_sSystemFilePath.equals(file) == false) {
                if(file.contains("startup")==false  || removestartup())  {
                  // Separators are converted so entries match the platform form used by the other
                  // paths in the list.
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




    // The same rules as in the per-configuration pass are applied to the project-wide previous
    // file list.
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

    // This must run after SourceFilesToRemove is filled, because it appends to that list and
    // checks its existing entries to avoid duplicates.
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

    IncludePathsToRemove.clear();
    for (String IncPath : m_sPreviousIncludePaths) {
      // The contains check on IncludePathsToRemove keeps each path only once, even if the previous
      // list has duplicates.
      if (!(IncludePathsToRemove.contains(IncPath)) && !(m_sHalIncludePathList.contains(IncPath))
          && !(m_sMxIncludePathNameList.contains(IncPath)))
        IncludePathsToRemove.add(IncPath);
    }

    // Specific management of API Include Path
    List<String> apiToRemove = new ArrayList<String>();
    // The loop iterates over a copy because it removes entries from m_sPreviousApiIncludePathList.
    // Removing from the list being iterated would throw ConcurrentModificationException.
    apiToRemove.addAll(m_sPreviousApiIncludePathList);
    for (String ApiIncPath : apiToRemove) {
      if (!(m_sApiIncludePathList.contains(ApiIncPath)) && !(IncludePathsToRemove.contains(ApiIncPath))) {
        IncludePathsToRemove.add(ApiIncPath);
        // A removed API path is also dropped from the previous list, so a later pass does not
        // report it again.
        m_sPreviousApiIncludePathList.remove(ApiIncPath);
      }
    }
  }

  /**
   * calculate the list of define to remove in the new project
   */
  private void CalculateDefineToRemove() {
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
    allCdefine.addAll(m_sCdefinesList);
    for (ProjectConfig prjConfig : projectConfigs) {
      if (prjConfig.getExternalDefineNameList() != null) {
        allCdefine.addAll(prjConfig.getExternalDefineNameList());
      }
      allCdefine.addAll(prjConfig.getM_sCdefinesList());
    }

    for (String cDef : m_sPreviousCDefines) {
      // The contains check keeps cDefineToRemove free of duplicates, so the single remove() below
      // clears a define completely.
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

    // Default MCU defines are never removed, even when no configuration lists them. This step is
    // skipped when the field is null.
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

        // IDE index 2 stores the define with angle brackets, while the other IDEs use quotes. The
        // exact text must match for removal to work.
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

    String fFamilyName= MxSystem.getMxMcu().getFamily();

    //
    // USE_FULL_ASSERT is removed when full assert is off and only HAL is used.
    //

    if ((m_clProjectSettings.isHalFullAssert() == false ) && (CodeGenerator.isLLUsed() == false) && (CodeGenerator.isHALUsed() == true)){
        // This applies only when full assert is off, HAL is used and LL is not.
        cDefineToRemove.add("USE_FULL_ASSERT=1U");
    }




  }
  
  
  private void calculateThirdPartyFileToRemove(){

    // Only third-party names that have previous files and a known project folder are processed.
    for( String name : m_sListOfPreviousThirdPartyFiles.keySet()) {
      Map<String, String> folderByBundle = m_sThirdPartyProjectFolders.get(name);
      if(folderByBundle!=null){
        Set<String> keys = folderByBundle.keySet();
        for(String key :keys) {
          String folder = folderByBundle.get(key);
          Map<String, List<String>>sPreviousFilesByCategory= m_sListOfPreviousThirdPartyFiles.get(name);
          // When the folder is empty and absolute paths are used, the folder comes from the
          // Updater plugin. Backslashes are normalised to '/' so the later '/' handling works.
          if(folder.isEmpty() && !this.isRelativePathShouldBeUsed()){
            PluginView m_clUpdater= STM32CubeMX.getIMainFrame().getMainPanel().getPlugin("Updater");
            String repositoryFolder= ((String) m_clUpdater.getSpecificTask(24,name)).replace("\\", "/");
            folder=repositoryFolder;
          }
          // A per-category difference is computed only in relative mode when current files exist.
          // Otherwise every previous file of the name is removed.
          if(m_sListOfThirdPartyFiles.get(name)!=null && isRelativePathShouldBeUsed()) {
            Map<String, List<String>> sFilesByCategory= m_sListOfThirdPartyFiles.get(name);
            removePreviousFiles(sPreviousFilesByCategory,sFilesByCategory,folder);
          }else {
            removeAllPreviousFiles(sPreviousFilesByCategory,folder);
            // removeAllPreviousFiles already covers all categories of this name, so the remaining
            // bundle keys are skipped.
            break;
          }
        }

      }
    }

    // A recorded previous documentation file is always removed.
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
              String tmp=file;
              if(!isRelativePath) {
                // In absolute mode, "../" is stripped and the folder is prefixed. For example,
                // folder "C:/pack" and "../Src/a.c" give "C:/pack/Src/a.c", after which the
                // separators are converted.
                file=file.replace("../", "");
                // The trailing '/' is added once, and the updated folder is kept for the following
                // files and categories.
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
                // This first check uses the raw path. The converted path is checked again before
                // it is added.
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

          // Inside the switch, continue moves straight to the next category.
          if(previousFilesByCategory.get(category)==null )continue;
          // If the category no longer exists in the current files, all its previous files are
          // removed. In relative mode the folder is prefixed; otherwise the stored path is used as
          // is.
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
            List<String>previousTpFiles= previousFilesByCategory.get(category);
            List<String>currentTpFiles=filesByCategory.get(category);
            for(String file : previousTpFiles ) {
              String tmp = file;
              // The comparison key has "../" stripped, but the entry added is the original path
              // with only its separators converted.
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

          // Include paths are compared only when both the previous and the current lists exist. If
          // the category is absent now, its previous paths are left in place.
          if(previousFilesByCategory.get(category)!=null && filesByCategory.get(category)!=null ) {
            List<String>previousIncludePath= previousFilesByCategory.get(category);
            List<String>includePath=filesByCategory.get(category);

            for(String file : previousIncludePath ) {
              if(!includePath.contains(file)) {
                // The whole stored string is matched first. Only an unmatched string is split on
                // ';' into single paths.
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

}
