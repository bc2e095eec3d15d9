package com.st.microxplorer.plugins.projectmanager.model;

import com.st.components.util.FilesUtils;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.MwFile;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.engine.ProjectConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ConfigFileManager implements EngineConstants
{
    static final Logger 		log = Logger.getLogger(ConfigFileManager.class.getName());
    private static String CMSISFolderPathCte = "Drivers/CMSIS";
    private List<String>      m_sCmsisSourceFileNameList;  // name of the source library files
    private List<String>      m_sMxSourceFilesNameList;
    private List<Group>       clGroupList;                 // list of application/Middleware/driver files
    private List<Group>       applicationGroupList;        // list of application/Middleware/driver files
    private List<String>      clLinkerExtraLibList;        // list of library files (.a)
    private ProjectSettings   m_clProjectSettings;
    private List<Group>       bspComponentGroupList;
    private Group             bspComponentGroup;
    private String            m_sProjectNameAndPath;
    private String            CMSISPath;
    private String            m_sIdeName;
    private String            m_sProjectName;
    private String            m_sProjectPath;
    private String            m_sIdeSectionName = "";
    private String            m_sFWRelativePath = "";
    private int               m_iIdeIndex;
    private List<ProjectConfig> projectConfigs = new ArrayList<>();
    private HashMap<String, List<String>> m_sConfigFiles = new HashMap<>();

    /**
	 * Copy the system file used for the GPDSC generation
	 * @return false if file not copied
	 */
    public boolean copySystemFileForGPDSC()
    {
        // Reports success from whether the returned file exists after the copy.
        File system = copySystemFile("0");
        return system.exists();
    }

    private boolean isAnApplicativeCategory(String _category)
    {
        boolean bRes = false;
        // A switch on a null category throws NullPointerException.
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
        // Default is the firmware relative path plus "Drivers/CMSIS". tmp keeps this form before
        // separator replacement for the UNC check below.
        CMSISPath = m_sFWRelativePath + CMSISFolderPathCte;
        String tmp = CMSISPath;
        CMSISPath = CMSISPath.replace("/", fileSeparator).replace("\\\\", fileSeparator);
        if(MainPanel.isIdeMode())
        {
            // Copy type 2 in IDE mode, generating under the root, or a STM32CubeIDE target all
            // drop the relative prefix.
            if (m_clProjectSettings.getLibraryCopyType() ==2)
            {
                CMSISPath = CMSISFolderPathCte;
                CMSISPath.replace("/", fileSeparator).replace("\\\\", fileSeparator);
            }
        }
        //if this option is checked, Drivers directory is generated in the toolchain project Path, not in STM32CubeMx project path
        if ( m_clProjectSettings.isGeneratingUnderRoot()

                || (m_clProjectSettings.getTargetToolchain().startsWith("STM32CubeIDE")) )
        {
            CMSISPath = CMSISFolderPathCte;
            CMSISPath.replace("/", fileSeparator).replace("\\\\", fileSeparator);
        }
        // On Windows, a path that began with "//" gets one more separator in front.
        if (tmp.startsWith("//") && System.getProperty("os.name").toLowerCase().indexOf("win")!= -1)
        {
            CMSISPath = fileSeparator + CMSISPath;
        }
    }

    //update Ide Name in class indexed by a predefined constant
    private void updateIDE()
    {
        // Only the first word of the toolchain is kept. For example, "MDK-ARM V5" selects index 2.
        // A name not listed leaves index and section name unchanged.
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
        String stoolChainLocation = m_clProjectSettings.getToolChainLocation();
        m_sProjectNameAndPath = stoolChainLocation + "\\" + m_clProjectSettings.getProjectName();
        m_sProjectNameAndPath = m_sProjectNameAndPath.replace("/", fileSeparator);
        m_sProjectName = m_clProjectSettings.getProjectName();
        m_sProjectPath = stoolChainLocation;
    }

    /**
     * One trailing backslash is removed. The full target name must match exactly; unknown targets
     * use the location itself.
     */
    private String getToolChainProjectPath()
    {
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
            // When generating under root, the project sits directly in the toolchain location.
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

    /**
     * Copy type 2 turns relative paths off; any other value keeps them on.
     */
    private boolean isRelativePathShouldBeUsed()
    {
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
        // Besides being used, MBEDTLS must be initialized on the given core.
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
        // CompilerFolderNames is indexed by m_iIdeIndex, so updateIDE must run first. Without LWIP
        // the socket value defaults to "0".
        if (freeRTOS != null && freeRTOS.isUsed() && lwip != null && lwip.isUsed() && CompilerFolderNames[m_iIdeIndex].contains("GCC") &&socketValue.equals("1"))
        {
            bRet = true;
        }
        return bRet;
    }


    /**
     * Handles only middlewares whose core initializer equals this config's context. Each call
     * appends to clGroupList and applicationGroupList, so repeated calls add more groups.
     */
    public void prepareToolChainGroups(ProjectConfig prjConfig)
    {
        String mxProjectPath = (m_clProjectSettings.getProjectPath());
        List<Middleware> usedMiddelwares= MxSystem.getMxMcu().getMiddlewares();

        if(!usedMiddelwares.isEmpty()){

            for(Middleware clMiddleware:usedMiddelwares) {

                if (clMiddleware.isUsed() && CodeGenerator.getIPCoreInitializer(clMiddleware).equals(prjConfig.getContext())) {

                    String mwName = clMiddleware.getName();
                    String grpName = clMiddleware.getName();

                    List<String> mwFiles = new ArrayList<>();
                    for (String filename : prjConfig.getM_sHalSourceFilesNameList()) {
                        // Backslashes become "_" in both the file name and the project path, so
                        // the regex never sees a backslash. The project path is used as a regex
                        // pattern, so a "." in it matches any character.
                        String str = filename.replace("/", fileSeparator).replace("\\", "_");
                        String projectpathFormated = mxProjectPath.replace("/", fileSeparator).replace("\\", fileSeparator).replace("\\", "_");
                        if ((!str.matches(".*" + projectpathFormated + ".*")))
                            mwFiles.add(filename);
                    }
                    List<String> targetFiles = new ArrayList<>();
                    for (String filename : prjConfig.getM_sHalSourceFilesNameList()) {
                        String str = filename.replace("/", fileSeparator).replace("\\", "_");
                        // Target files lie under "<project>/<middleware>" but not under
                        // "<middleware>_App", which is the underscored form of "<middleware>/App".
                        String projectpathFormated = (mxProjectPath + "/" + mwName).replace("/", fileSeparator).replace("\\", fileSeparator).replace("\\", "_");
                        String notInlist = projectpathFormated + "_App";
                        if ((str.matches(".*" + projectpathFormated + ".*")) && !str.matches(".*" + notInlist + ".*"))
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
                        if (str.matches(".*" + projectpathFormated + ".*"))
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
                    // The group gets the whole HAL source list, under the display name (PDM2PCM
                    // becomes PDMFilter, OPENAMP becomes OpenAMP).
                    clGroupList.add(new Group(mwName, prjConfig.getM_sHalSourceFilesNameList(), true, prjConfig.getConfigName()));

                    if (!(clMiddleware.getBspComponentFiles()).isEmpty()) {
                        List<MwFile> bspcomponentFiles = clMiddleware.getBspComponentFiles();
                        List<String> files = new ArrayList<>();
                        for(MwFile mwFile : bspcomponentFiles){
                            if(mwFile.getCategory().contentEquals("source")){
                                files.add( m_sFWRelativePath +mwFile.getFullName());
                            }
                        }
                        // One BSP group is shared by every config. It keeps the config name of the
                        // call that created it, and later calls append source files to its
                        // "Components" subgroup.
                        if (bspComponentGroup == null) {
                            bspComponentGroup = new Group("BSP", new ArrayList<String>(), false, prjConfig.getConfigName());
                            bspComponentGroup.setConfigName(prjConfig.getConfigName());
                            bspComponentGroup.addSubGroups("Components", "/", files);
                        }
                        else
                        {
                            bspComponentGroup.getSubGroup("Components").addSourceFilesNameList(files);
                        }

                        // The contains check keeps the shared BSP group from being added to the
                        // list twice.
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



    /**
     * Collapses each run of blank lines into one. An empty line writes a single CRLF, then
     * following lines that are empty after trimming and tab removal are skipped up to the next
     * non-blank one. Lines of spaces only, outside such a run, are kept. Example: "a", "", "  ",
     * "b" gives "a\r\n\r\nb\r\n".
     */
    private void deleteEmptyLine(File code) throws IOException
    {
        // The temporary "tmp" file sits beside the target and is overwritten if it exists. Output
        // always uses CRLF, whatever the input used.
        File tmpFile = new File(code.getParent() + "/" + "tmp");
        BufferedWriter writer = new BufferedWriter(new FileWriter(
                tmpFile));
        FileInputStream fisFtl = new FileInputStream(code);
        BufferedReader inFtl = new BufferedReader(new InputStreamReader(fisFtl));
        String line = null;
        String index = null;
        while ((line = inFtl.readLine()) != null)
        {
            if (line.length() > 0)
            {
                writer.write(line + "\r\n");
            }
            else
            {
                writer.write("\r\n");
                String l1 ;
                while ((l1 = inFtl.readLine()) !=null)
                {
                    if (l1.trim().replaceAll("\t", "").length() != 0)
                    {
                        writer.write(l1 + "\r\n");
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
    /**
     * Replaces any earlier list for this config. Each name gets the firmware relative path as a
     * prefix and backslash separators. Example: with prefix "../" the name "a/b.h" becomes
     * "..\a\b.h".
     */
    public void addM_sConfigFiles(String config, List<String> _m_sConfigFiles) {

        List<String> sConfigFiles = new ArrayList<>();

        for (String fileN : _m_sConfigFiles) {
            sConfigFiles.add((m_sFWRelativePath + fileN).replace("/", "\\"));
        }
        m_sConfigFiles.put(config, sConfigFiles);
    }
    /**
     * Appends the name as given, with no prefix or separator change, and creates the list on first
     * use.
     */
    public void addM_sConfigFiles(String config, String _m_sConfigFiles) {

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
        List<Group> applicationGroupList1 = new ArrayList<>();
        Map<String, List<String>> appGroups = new HashMap<>();
        final List<String> primaryKeyGroup = new ArrayList<>();
        final List<Group> groupMerged = new ArrayList<>();

        // First pass, only for multi-config projects or STM32MP1, and only for paths whose second
        // segment is Core or Src. Example: "../CM4/Core/Src/main.c" becomes [CM4, Core, Src,
        // main.c] and is grouped under "CM4", "Core" and "Src" joined by fileSeparator.
        for (String srcFile : m_sMxSourceFilesNameList)
        {

            srcFile = srcFile.replaceAll("\\\\", "/");
            // replace removes every "../", not just a leading one. Each entry needs at least two
            // segments afterwards, or fileNames[1] throws.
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

                final  String groupName = grp;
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

        // Second pass. A single-config, non-MP1 project groups files whose first segment is not
        // Core or Src by their full directory. Example: "Drivers/X/Src/a.c" goes to "Drivers", "X"
        // and "Src" joined by fileSeparator. Multi-config projects do the same when the second
        // segment is not Core or Src. Paths containing "/BSP/" are excluded in both cases.
        for (String srcFile : m_sMxSourceFilesNameList)
        {
            srcFile = srcFile.replaceAll("\\\\", "/");
            String[] fileNames = srcFile.replace("../", "").split("/");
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

                final  String groupName = grp;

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

        // Groups come from HashMap keys, so their order is unspecified.
        if (!appGroups.isEmpty())
            for (String grpName : appGroups.keySet())
                applicationGroupList1.add(new Group(grpName, appGroups.get(grpName), true));

        List<Group> groupMerged1 = new ArrayList<>();
        if (!applicationGroupList1.isEmpty())
        {
            List<String> primaryKeyGroup1 = new ArrayList<>();
            // Keeps the first group with each name and folds the subgroups of any later group with
            // the same name into it.
            for (int i = 0; i<applicationGroupList1.size(); i++)
            {
                Group currentGroup = applicationGroupList1.get(i);
                String currentGroupName = currentGroup.getName();

                if (!(primaryKeyGroup1.contains(currentGroupName)))
                {
                    primaryKeyGroup1.add(currentGroupName);
                    for (int j = i+1; j<applicationGroupList1.size(); j++)
                    {
                        if(applicationGroupList1.get(j).getName().contentEquals(currentGroupName))
                        {
                            List<Group> subGroups = applicationGroupList1.get(j).getSubGroups();
                            for (Group group : subGroups)
                            {
                                currentGroup.addSubGroups(group);
                            }
                        }
                    }
                    groupMerged1.add(currentGroup);
                }
            }
        }

        return groupMerged1;
    }



    static void cleanCode(File code) throws IOException
    {
        File tmpFile = new File(code.getParent() + "/" + "tmp");
        BufferedWriter writer = new BufferedWriter(new FileWriter(
                tmpFile));
        FileInputStream fisFtl = new FileInputStream(code);
        BufferedReader inFtl = new BufferedReader(new InputStreamReader(fisFtl));
        String line = null;
        String index = null;
        // readLine strips the line terminators and nothing is written between lines, so the whole
        // file ends up on one line. Example: "a\nb" gives "ab".
        while ((line = inFtl.readLine()) != null)
        {
            String result = line.toString().replace("\r\n", "");
            writer.write(result);
        }
        inFtl.close();
        writer.close();
        // delete the original file
        code.delete();
        renameTo(tmpFile, code);
    }

    /**
     * Deletes the target first, then retries the rename up to 1000 times with no delay. Returns
     * true on success; if every attempt fails it throws IOException.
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

        // External entities and external DTDs are switched off before any parsing.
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
        // Writes back to the same path the document was read from, so the original file is
        // replaced by the indented form.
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
