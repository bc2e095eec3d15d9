package com.st.microxplorer.plugins.projectmanager.model;

import com.st.components.util.ParameterSetting;
import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.engine.ProjectConfig;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Computes the firmware's relative path to the project root, reads previously used
 * source files, defines and third-party entries from the parameter settings, and
 * builds the HAL include path list.
 */
public class ConfigFileManager implements EngineConstants  {

    /* List of the include paths in order to be added to the toolchain project */
    private List<String> m_sHalIncludePathList;
    /* Previous lists of the files to be used for the source files and includes paths
     * loaded with parameter information */
    private List<String> m_sPreviousSourceFiles;
    private List<String> m_sPreviousIncludePaths;
    private List<String> m_sPreviousCDefines;
    private List<String> m_sPreviousADefines;
    private List<String> m_sPreviousLDefines;
    private Map<String, List<String>> m_MapPreviousSourceFiles;
    private Map<String, List<String>> m_MapPreviousIncludePaths;
    private Map<String, List<String>> m_MapPreviousCDefines;
    private Map<String, List<String>> m_MapPreviousADefines;
    private Map<String, List<String>> m_MapPreviousLDefines;
    /* Object containing all project settings */
    private ProjectSettings m_clProjectSettings;
    /* Name of the IDE parameters section */
    private String m_sIdeSectionName = "";
    /* the relative path from the toolchain's project.*/
    private String m_sFWRelativePath = "";
    /* the relative path from the toolchain's project in case of the caller want to use it 
     * in include path. It is set by the getFWRelativePathToProjectRoot function and reused 
     * in setHalIncludePath function */
    private String m_sFWIncRelativePath = "";
    /* The IDE index */
    private int m_iIdeIndex;
  /* List of previous used files by Third Party application */
    private Map<String, Map<String,List<String>>> m_sListOfPreviousThirdPartyFiles  = new HashMap<String, Map<String,List<String>>>();
    
    /* List of previous used APIs by Third Party application */
    private Map<String,List<String>> m_sListOfPreviousThirdPartyApis  = new HashMap<String, List<String>>();

    /* Previously used doc file by Third Party application */
    private String m_sPreviousThirdPartyDocFile = "";    
    
    /*****************************************************************************/
    /**
     * Returns the relative path from the toolchain's project to the firmware.
     * 
     * @return the computed relative path, or the absolute firmware path when no
     * relative path can be used
     */
    public String getFWRelativePathToProjectRoot() {

      String relativePathToProjectRoot = "";
      String sProjectPath = "";
      
      // When the relative path comes from getRelativePath, the include prefix is the same string,
      // with no separator added here.
      if (isRelativePathShouldBeUsed()) {
        relativePathToProjectRoot = getRelativePath();
        m_sFWIncRelativePath = relativePathToProjectRoot;
      }
      else {
        String sRepositoryFolder = "";

        // For example, on Windows "C:/Repo" becomes "C:\Repo\" after the trailing "/" is added and
        // separators are converted below. Doubled separators are collapsed.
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
        // The project path from the settings replaces the toolchain project path for this
        // toolchain, so the relative path is computed from it.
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
          // Paths on different roots cannot be relativized, so the absolute firmware path is used
          // for both the project path and the include path.
          if(!m_clProjectSettings.isDefaultFWLocation())
            relativePathToProjectRoot = m_clProjectSettings.getM_sCustomerFirmwarePackage();
          else
            relativePathToProjectRoot = sRepositoryFolder;
          m_sFWIncRelativePath = relativePathToProjectRoot;
          // Both results always end with a separator, so callers can append file or folder names
          // directly.
          if (relativePathToProjectRoot.endsWith(fileSeparator)!= true) {
            relativePathToProjectRoot += fileSeparator;
            m_sFWIncRelativePath+=fileSeparator;
          }
        } else {
          // The base is the project folder, so relativizing it against the firmware folder that
          // contains it yields only ".." names. For example, firmware C:\Repo\FW and project
          // C:\Repo\FW\Projects\Board\App give "..\..\.." (three names, 8 chars, against 10 chars
          // for the absolute path), so the relative form is kept.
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
              // Always true here, since the branch above already returned the absolute path for
              // two names or fewer. For example, "..\..\..\.." becomes "..\.." once the first two
              // names are dropped.
              if (clPathRelative.getNameCount() >2) {
                Path clPathRelative1 = clPathRelative;
                
                // For STM32CubeIDE the full relative path is kept even when generating under root.
                if (!m_clProjectSettings.getTargetToolchain().equals("STM32CubeIDE"))
                  clPathRelative1 = clPathRelative.subpath(2, clPathRelative.getNameCount());
                relativePathToProjectRoot = clPathRelative1.toString();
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
        // Stored so later steps can reuse the prefix without recomputing it.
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

      String sectionName = m_sIdeSectionName;

      m_MapPreviousSourceFiles = new HashMap<>();
      m_MapPreviousIncludePaths = new HashMap<>();
      int configSize = prjConfigs.size();
      // More than one configuration selects case 1, which reads each "context:IdeSection" section
      // and then falls through to case 0, so the plain IDE section is always read as well; the
      // default branch is never taken.
      switch (configSize > 1 ? 1 : 0) {
        case 1:
          for (ProjectConfig prjConfig : prjConfigs) {
          sectionName = prjConfig.getContext() + ":" + m_sIdeSectionName;
          /* start by Sources Files */
          List<String> previousSourceFilesForConfig = new ArrayList<>();
          // The "" default makes a missing key behave like an empty one, giving an empty list.
          String sSectionKeyContents = clParameterSetting.getProperty(sectionName, "SourceFiles", "");
          if (!sSectionKeyContents.isEmpty()) {
            // String.split drops trailing empty strings but keeps inner ones, so "a.c;;b.c;" gives
            // "a.c", "" and "b.c".
            final String[] sFilesList = sSectionKeyContents.split(";");
            for (String sFilePathName : sFilesList) {
              previousSourceFilesForConfig.add(sFilePathName);
            }
          }
          // Every context gets an entry, even an empty list. The maps are rebuilt on each call, so
          // contexts from an earlier read do not remain.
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
        // The single lists are cleared before being filled, so repeated reads replace the entries
        // instead of adding to them.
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

      // Only the C list is cleared here. The A and L lists are cleared in case 0, which every call
      // reaches.
      m_sPreviousCDefines.clear();
      m_MapPreviousCDefines = new HashMap<>();
      m_MapPreviousADefines = new HashMap<>();
      m_MapPreviousLDefines = new HashMap<>();

      String sectionName = m_sIdeSectionName;
      int configSize = prjConfigs.size();
      // Same selection as for the files: several configurations read the per-context sections
      // first and then fall through to the plain IDE section.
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
              // Defines are stored as NAME:VALUE and turned into NAME=VALUE, so "USE_HAL:1"
              // becomes "USE_HAL=1". Every colon is replaced, including any inside the value.
              previousCDefines.add(sFilePathName.replace(":", "="));
            }
            // A per-context define entry exists only when its key is non-empty, so callers may
            // find no entry for a context, whereas the file maps always hold a list, possibly
            // empty.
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
      int n;
      int i;
      String modifiedSectionName = new String();
      List<String>ipNames = new ArrayList<String>();
      List<String>sPreviousFiles;
      // The doc file is reset on every read.
      m_sPreviousThirdPartyDocFile = "";

      String sectionName = "ThirdPartyIp";
      int configSize = prjConfigs.size();
      switch (configSize > 1 ? 1 : 0) {
        case 1:
          for (ProjectConfig prjConfig : prjConfigs) {
            List<String>ips = new ArrayList<String>();
            // Per-context counts and names live in "context:ThirdPartyIp", and each IP's files
            // live in "context:ThirdPartyIp#ip".
            sectionName = prjConfig.getContext() +":"+ "ThirdPartyIp";
              String numberOfIp = clParameterSetting.getProperty(sectionName, "ThirdPartyIpNumber");
              if (!numberOfIp.isEmpty()) {
                // A count that is not a number makes Integer.valueOf throw NumberFormatException.
                // A count of zero or below reads no IP names.
                n = Integer.valueOf(numberOfIp);

                if (n > 0) {
                  /* try to retrieve the list of the previous ip used */
                  for (i = 0; i < n; i++) {
                    String name = clParameterSetting.getProperty(sectionName, "ThirdPartyIpName#" + Integer.toString(i));
                    if (name !=null &&  !name.isEmpty())
                      ipNames.add(name);
                  }

                  for (String ip : ipNames) {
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
                      // APIs are keyed by IP name alone, so with several configurations the list
                      // read last for an IP replaces the earlier ones.
                      m_sListOfPreviousThirdPartyApis.put(ip, sPreviousFiles);
                    }
                  }
                }
              }
          }
          // Unlike the files and defines readers, this case breaks instead of falling through, so
          // with several configurations the unprefixed "ThirdPartyIp" section is not read.
          break;
        case 0:

          String numberOfIp = clParameterSetting.getProperty("ThirdPartyIp", "ThirdPartyIpNumber");

          if (!numberOfIp.isEmpty()) {
            // Same parsing rule as for the configurations: a non-numeric count throws, and zero or
            // below reads nothing.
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
                  // Categories without files are left out, so a missing category key means no
                  // files. An IP with no files at all still gets an empty map below.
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
            // Both maps are emptied only when the count key is empty. With IPs present, API
            // entries are only overwritten per IP name.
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
      String sPath = "";
      String path = "";
      String repoPath = "";
      // Header folders are first looked up under this firmware base. The result depends on what
      // exists on disk when this runs.
      if (m_clProjectSettings.isDefaultFWLocation())
        path = m_clProjectSettings.getRepositoryFolder() +"/";
      else 
        path = m_clProjectSettings.getM_sCustomerFirmwarePackage() +"/";
      
      /*
       * paths found in the firmware location are made relative to it, the others are
       * taken relative to the parent folder; paths with spaces are quoted for some IDEs
       */
      m_sHalIncludePathList.clear();
      // A null list leaves the include list empty, because it was cleared just before.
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
             // Quoting applies only for IDE indexes 2, 3 and 6, and only when the path contains a
             // space.
             if (sPath.contains(" ") && (m_iIdeIndex == 2 || m_iIdeIndex == 3 || m_iIdeIndex == 6))
               sPath ="\""+sPath+"\"";
          } else {
            // Relies on m_sFWIncRelativePath, so getFWRelativePathToProjectRoot must run before
            // this method or the prefix is empty. For example, "..\..\..\" +
            // "Drivers/CMSIS/Include" gives "..\..\..\Drivers\CMSIS\Include" on Windows.
            sPath =  (m_sFWIncRelativePath+sHeadersPath).replace("/", fileSeparator);
            if (sPath.contains(" ") && (m_iIdeIndex == 2 || m_iIdeIndex == 3 || m_iIdeIndex == 6))
              sPath =  "\""+sPath+"\"";
          }
            m_sHalIncludePathList.add(sPath);
        }
      }
    }
  
}
