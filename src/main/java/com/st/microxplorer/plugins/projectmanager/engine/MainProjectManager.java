/*
 * Coordinates project settings, command-line commands, project-file version checks, code
 * generation and report generation for the project manager. The constructor creates one
 * ProjectSettings object and shares it with ProjectBuilder and ReportBuilder, so changes made
 * through commands or dialogs are what generation and reports later read. Updater and third-party
 * plugin handles are looked up lazily from the main frame and cached in fields.
 * getLoadedFileDbVersion and startGenerateCode query the updater plugin and the user before
 * continuing, migrating or downloading. verifyFamily has to run before generation or reports,
 * because the m_bFamilyState flag it sets chooses between the new-style and old-style project
 * path.
 */
package com.st.microxplorer.plugins.projectmanager.engine;

import com.lowagie.text.Document;
import com.st.components.pdscmanager.xml.apis.Api;
import com.st.components.util.CommandLineListener;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.db.DbFinder;
import com.st.microxplorer.maingui.About;
import com.st.microxplorer.maingui.IMainframe;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.gui.GuiConstants;
import com.st.microxplorer.plugins.projectmanager.gui.ProjectSettingsDialog;
import com.st.microxplorer.plugins.projectmanager.gui.ProjectSettingsPanel;
import com.st.microxplorer.plugins.projectmanager.gui.TemplateSettingsDialog;
import com.st.microxplorer.plugins.projectmanager.gui.TemplateSettingsPanel;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;
import com.st.microxplorer.plugins.projectmanager.model.ToolchainGenerator;
import com.st.microxplorer.plugins.projectmanager.util.ICodeGenerationStatus;
import com.st.microxplorer.util.ApiManager;
import com.st.microxplorer.util.MXGuiUtils;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Implementing EngineConstants and GuiConstants is what lets names used here without
 * qualification, such as AllSupported_IDEListCte and fileSeparator, resolve, since this class does
 * not declare them and nothing is statically imported.
 */
public class MainProjectManager implements EngineConstants,GuiConstants {
    /**
     * Log4j logger used for the project-load error and the link failure in the graphics notice;
     * the command handlers instead log through java.util.logging, looking a logger up by class
     * name inside each catch block.
     */
    static final Logger log = Logger.getLogger(MainProjectManager.class.getName());
    /**
     * Title shared by the warning and option dialogs shown here, and printed to standard output in
     * one IDE-mode branch; only the graphics-configuration notice uses its own title.
     */
    private static String DialogBoxTitleCte = "Project Manager Settings";

    // Project settings (GUI data and associated methods).
    private ProjectSettings                 m_clProjectSettings; //NOSONAR

    // Project settings dialog box (GUI display and associated methods).
    private ProjectSettingsPanel            m_clProjectSettingsPanel; //NOSONAR

    // Project settings dialog box (GUI display and associated methods).
    private ProjectSettingsDialog           m_clProjectSettingDialog;  //NOSONAR

    // Project builder engine.
    private ProjectBuilder                  m_clProjectBuilder;

    // Report builder engine.
    private ReportBuilder                   m_clReportBuilder;

    /**
     * Static, so one map is shared by every instance: it maps a toolchain name to its library copy
     * type written as a decimal string. The constructor seeds the entry for the starting toolchain
     * and setOldlibPath replaces entries by name.
     */
    public static Map<String, String> oldlibPath = new HashMap<>();

    // STM32CubeMX updater API.
    private PluginView                      m_clUpdater;

    // STM32CubeMX Third party manager API.
    private PluginView                      m_clThirdParty;

    // STM32Cube compliant and supported family state.
    private boolean                         m_bFamilyState = false;

    /**
     * Set to true by getLoadedFileDbVersion when the user keeps an older firmware package, read
     * through isSaveNeeded, and cleared by launchNewSave only when the file manager plugin is
     * found.
     */
    private boolean                         m_bSaveisNeeded = false;

    /**
     * Static, so command handlers and every instance see the same value; the "project generate"
     * command clears it while generating when called without arguments and sets it back to true
     * afterwards. useUI() ignores it in IDE mode.
     */
    private static  boolean                 useUI = true;

    public JPanel settingsPanel;
    
    /**
     * Program Manager Constructor.
     */
    public MainProjectManager() throws Exception  {
        // Create the engine components.
        m_clProjectSettings = new ProjectSettings();
        // ProjectBuilder and ReportBuilder get the same ProjectSettings instance as this class, so
        // later edits through commands, the panel or imports are seen by both without passing the
        // settings again.
        m_clProjectBuilder  = new ProjectBuilder(m_clProjectSettings);
        m_clReportBuilder   = new ReportBuilder(m_clProjectSettings);
        // Records the starting toolchain's library copy type in the static map, keyed by toolchain
        // name; the int is boxed and turned into text, so a copy type of 2 is stored as "2". A
        // second instance overwrites the entry for the same toolchain.
        oldlibPath.put(m_clProjectSettings.getTargetToolchain(), new Integer(m_clProjectSettings.getLibraryCopyType()).toString());

        // Initializing the list of command to be used by CLI
        initCommands();
    }
    
    /**
     * Returns the Engine Project Settings.
     *
     * @return The Engine Project Settings as a ProjectSettings object.
     */
    public ProjectSettings getM_clProjectSettings() {
        // Returns the field itself, the same object getProjectSettings returns, so callers edit
        // the live settings shared with the builders.
        return m_clProjectSettings;
    }

    /**
     * Returns the Engine Project Settings.
     *
     * @return The Engine Project Settings as a ProjectSettings object.
     */
    public  ProjectSettings getProjectSettings() {
        return m_clProjectSettings;
    }
    
    /**
     * Returns the Engine Project Settings Panel.
     *
     * @return The Engine Project Settings Panel as a ProjectSettingsPanel object.
     */
    public  ProjectSettingsPanel getProjectSettingsPanel() {
    	// Stays null until showProjectSettingPanel creates the panel; the command handlers and
    	// saveConfig call methods on this result, so they rely on the panel having been created
    	// first.
    	return m_clProjectSettingsPanel;
    }

    /**
     * get the useUI in order to know if we are in command line mode or not
     * @return false if we are in command line mode or in IDE mode
     */
    public static boolean useUI() {
        // In IDE mode the answer is false whatever the static flag holds; otherwise the static
        // flag is returned, which is false only while a "project generate" command without
        // arguments is running.
        if (MainPanel.isIdeMode()) {
            return false;
        } else {
            return useUI;
        }
    }


    /**
     * Registers the command-line commands with CommandLineManager, each with its command words,
     * help text, an integer equal to the number of arguments its handler reads (1 for "project
     * toolchain", 2 for "setDriver") and a listener. Handlers run later, when a command is
     * dispatched, so they read the fields at that time, not at registration.
     */
    private void initCommands() {
        CommandLineManager.addCommand("project couplefilesbyip", "project couplefilesbyip <1/0>: Peripheral initialization done in main or in separate IPs files.", 1,
                new CommandLineListener() {
                    @Override
                    public boolean onCommandEntered(String[] args) {
                        boolean coupleFiles = false;
                        // initAll makes sure the updater and third-party plugins are looked up
                        // and, if the project is still incomplete, loads settings with an empty
                        // path and sets the device from the current MCU, before this handler
                        // changes anything.
                        initAll();
                        // Only the exact text "1" turns the option on; a missing argument, "0" or
                        // any other text such as "true" or "yes" leaves it off.
                        if ((args == null) || (args.length == 0)) {
                            coupleFiles = false;
                        } else if (args[0].equals("1") == true) {
                            coupleFiles = true;
                        }
                        m_clProjectSettings.setCoupleFilesByIp(coupleFiles);
                        // UpdateDialog(true, true) refreshes the settings panel from the changed
                        // settings; each checked exception it can throw is logged at SEVERE, and
                        // the setting itself stays changed.
                        try {
                            getProjectSettingsPanel().UpdateDialog(true, true);
                        } catch (InstantiationException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (SecurityException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (InvocationTargetException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IllegalArgumentException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IllegalAccessException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IOException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (ClassNotFoundException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (NoSuchMethodException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (SAXException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // Returns true even when refreshing the panel failed, because the
                        // exceptions are only logged above.
                        return true;
                    }
                });
        CommandLineManager.addCommand("project generateunderroot", "project generateunderroot <1/0>: Project files generated under project root directory instead of specific subdir .", 1,
                new CommandLineListener() {
                    @Override
                    public boolean onCommandEntered(String[] args) {
                        boolean underRoot = false;
                        initAll();
                        if ((args == null) || (args.length == 0)) {
                            underRoot = false;
                        } else if (args[0].equals("1") == true) {
                            underRoot = true;
                        }
                        m_clProjectSettings.setGeneratingUnderRoot(underRoot);
                        try {
                            getProjectSettingsPanel().UpdateDialog(true, true);
                        } catch (InstantiationException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (SecurityException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (InvocationTargetException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IllegalArgumentException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IllegalAccessException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IOException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (ClassNotFoundException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (NoSuchMethodException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (SAXException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        return true;
                    }
                });
        CommandLineManager.addCommand("project generate", "project generate: generates full project", 0,
                new CommandLineListener() {
            @Override
            public boolean onCommandEntered(String[] args) {
                initAll();
                // With no arguments the static useUI flag is cleared so useUI() reports
                // command-line mode while generation runs; any argument leaves the flag as it is.
                if ((args == null) || (args.length ==0)) {
                    useUI = false;
                }
                try {
                    // startGenerateCode declares many checked exceptions; each is caught here and
                    // printed or logged, so control always reaches the lines that restore useUI
                    // and read the builder status.
                    startGenerateCode();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XPathExpressionException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InvocationTargetException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (NoSuchMethodException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (SecurityException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ClassNotFoundException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Restored unconditionally, because none of the catch blocks above rethrows; later
                // GUI actions therefore see the flag set again even after a failed generation.
                useUI = true;
                // Unlike most other handlers, the result is not a fixed true but whatever
                // ProjectBuilder.getStatus reports after the attempt.
                return m_clProjectBuilder.getStatus();
            }
        });
        CommandLineManager.addCommand("project toolchain", "project toolchain <toolchain>: set toolchain", 1,
                new CommandLineListener() {
            @Override
            public boolean onCommandEntered(String[] args) {
                initAll();
                for (int i=0; i< AllSupported_IDEListCte.length; i++) {
                    // Matching is by substring: the argument is accepted if it contains any
                    // supported IDE name, and the whole argument, not the matched name, is stored.
                    // An argument made of a supported name plus extra text therefore passes and
                    // keeps the extra text.
                    if (args[0].contains(AllSupported_IDEListCte[i])) {
                        m_clProjectSettings.setTargetToolchain(args[0]);
                        // The toolchain version is derived from the same argument text, so name
                        // and version are set together from one input.
                        m_clProjectSettings.setToolchainVersionFromToolchainName(args[0]);
                        try {
                            getProjectSettingsPanel().UpdateDialog(true, true);
                        } catch (InstantiationException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (SecurityException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (InvocationTargetException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IllegalArgumentException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IllegalAccessException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IOException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (ClassNotFoundException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (NoSuchMethodException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (SAXException ex) {
                            java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // Returns on the first supported name found in the argument, so the panel
                        // is refreshed once and the rest of the list is not scanned.
                        return true;
                    }
                }
                // Reached only when no supported name is contained in the argument; the valid
                // names are printed one per line and the command reports failure with false.
                System.out.println("Invalid toolchain, please select one of:");
                for (int i=0; i< AllSupported_IDEListCte.length;i++) {
                    System.out.println("  "+AllSupported_IDEListCte[i]);
                }
                return false;
            }
        });
        CommandLineManager.addCommand("project toolchainlocation", "project toolchainlocation <toolchain location>: set toolchainlocation", 1,
                new CommandLineListener() {
            @Override
            public boolean onCommandEntered(String[] args) {
                initAll();
                File f = new File(args[0]);
                // The path is used when it is already a directory or mkdirs can create it; a path
                // naming an existing plain file fails both tests, since mkdirs returns false when
                // the path exists, and is ignored. The command returns true in either case.
                if ((f.exists() && f.isDirectory()) || f.mkdirs()) {
                    m_clProjectSettings.setToolChainLocation(args[0]);
                    try {
                        getProjectSettingsPanel().UpdateDialog(true, true);
                    } catch (InstantiationException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (SecurityException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InvocationTargetException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalArgumentException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalAccessException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IOException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (ClassNotFoundException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (NoSuchMethodException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (SAXException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                return true;
            }
        });
        CommandLineManager.addCommand("project set heapsize", "project set heapsize <heapsize>: set minimum heap size", 1,
                new CommandLineListener() {
            @Override
            public boolean onCommandEntered(String[] args) {
                // Stores the argument text unchanged, with no parsing or range check in this
                // handler, and, unlike most handlers, without calling initAll first.
                m_clProjectSettings.setHeapSize(args[0]);
                try {
                    getProjectSettingsPanel().UpdateDialog(true, true);
                } catch (InstantiationException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (SecurityException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InvocationTargetException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalArgumentException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalAccessException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ClassNotFoundException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (NoSuchMethodException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (SAXException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                }
                return true;
            }
        });
        CommandLineManager.addCommand("project set stacksize", "project set stacksize <stacksize>: set minimum stack size", 1,
                new CommandLineListener() {
            @Override
            public boolean onCommandEntered(String[] args) {
                // As with the heap size, the stack size argument is stored as raw text and initAll
                // is not called first.
                m_clProjectSettings.setStackSize(args[0]);
                try {
                    getProjectSettingsPanel().UpdateDialog(true, true);
                } catch (InstantiationException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (SecurityException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InvocationTargetException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalArgumentException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalAccessException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ClassNotFoundException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (NoSuchMethodException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (SAXException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                }
                return true;
            }
        });
        CommandLineManager.addCommand("project get heapsize", "project get heapsize: get minimum heap size", 0,
                new CommandLineListener() {
            @Override
            public boolean onCommandEntered(String[] args) {
                // Prints the stored value to standard output, which is how a command-line caller
                // reads the setting back.
                System.out.println(m_clProjectSettings.getHeapSize());
                return true;
            }
        });
        CommandLineManager.addCommand("project get stacksize", "project get stacksize: get minimum stack size", 0,
                new CommandLineListener() {
            @Override
            public boolean onCommandEntered(String[] args) {
                System.out.println(m_clProjectSettings.getStackSize());
                return true;
            }
        });
        CommandLineManager.addCommand("project path", "project path <path>: set project path", 1,
                new CommandLineListener() {
            @Override
            public boolean onCommandEntered(String[] args) {
                initAll();
                // When a project name is set, it is appended as the last directory unless the path
                // already ends with it, adding a separator only if missing. With name "demo" and
                // separator "/", "/work" and "/work/" both become "/work/demo", while "/work/demo"
                // and even "/work/mydemo" are kept as they are.
                String prjName = m_clProjectSettings.getProjectName();
                if ((prjName != null) && !prjName.isEmpty()) {
                    if (!args[0].endsWith(prjName)) {
                        // args[0] is overwritten in place, so the array held by the caller also
                        // sees the extended path.
                        args[0] = args[0] + (args[0].endsWith(File.separator)? "": File.separator) + prjName;
                    }
                }
                File f = new File(args[0]);
                if ((f.exists() && f.isDirectory()) || f.mkdirs()) {
                    // Project path and toolchain location are set to the same directory, so this
                    // command also moves where toolchain files go.
                    m_clProjectSettings.setProjectPath(args[0]);
                    m_clProjectSettings.setToolChainLocation(args[0]);
                    try {
                        getProjectSettingsPanel().UpdateDialog(true, true);
                    } catch (InstantiationException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (SecurityException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InvocationTargetException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalArgumentException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalAccessException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IOException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (ClassNotFoundException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (NoSuchMethodException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (SAXException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // The save-as flow through the file manager plugin is launched only when a
                    // project name exists; without a name the path is still stored but nothing is
                    // saved.
                    if ((prjName != null) && !prjName.isEmpty()) {
                        launchNewSave();
                    }
                    return true;
                }
                // Returned when the directory neither exists nor can be created; the settings are
                // then left unchanged.
                return false;
            }
        });
        CommandLineManager.addCommand("project name", "project name <name>: set project name", 1,
                new CommandLineListener() {
            @Override
            public boolean onCommandEntered(String[] args) {
                initAll();
                // Marks the settings as driven from the command line before the name is stored, so
                // the settings object knows the name came from a command.
                m_clProjectSettings.setUsedCommandLine(true);
                m_clProjectSettings.setProjectName(args[0]);
                try {
                    getProjectSettingsPanel().UpdateDialog(true, true);
                } catch (InstantiationException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (SecurityException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InvocationTargetException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalArgumentException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalAccessException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ClassNotFoundException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (NoSuchMethodException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (SAXException ex) {
                    java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                }
                return true;
            }
        });
        CommandLineManager.addCommand("project import", "import project setting parameters", 0,
                new CommandLineListener() {
            @Override
            public boolean onCommandEntered(String[] args) {
                // importConfig runs initAll itself, imports the project, switches the board to a
                // custom unloaded state and reverts to the default firmware location; the command
                // then always returns true.
                importConfig();
                return true;
            }
        });
        CommandLineManager.addCommand("project save", "save project setting", 1,
                new CommandLineListener() {
            @Override
            public boolean onCommandEntered(String[] args) {
                // The project name is forced to the fixed text "cft" before saving; saveConfig
                // then copies the panel's displays into the settings and writes them to the given
                // path, so the panel must already exist.
                m_clProjectSettings.setProjectName("cft");
                saveConfig(args[0]);
                return true;
            }
        });
        CommandLineManager.addCommand("project setCustomFWPath", "project setCustomFWPath <CustomFwLocation>: Set the custome FW Location.", 1,
        		   new CommandLineListener() {
                    @Override
                    public boolean onCommandEntered(String[] args) {
                        initAll();
                        File f = new File(args[0]);
                        // When the directory exists or can be created, the default firmware
                        // location is switched off and this path becomes the custom firmware
                        // package; otherwise nothing changes. The panel is not refreshed here, and
                        // the command returns true either way.
                        if ((f.exists() && f.isDirectory()) || f.mkdirs()) {
                            m_clProjectSettings.setDefaultFWLocation(false);
                            m_clProjectSettings.setM_sCustomerFirmwarePackage(args[0]);
                        }
                        return true;
                    }
                });
        CommandLineManager.addCommand("setDriver", "set Ip driver", 2,
 		   new CommandLineListener() {
            @Override
            public boolean onCommandEntered(String[] args) {
                // Only the exact, case-sensitive driver names "LL" and "HAL" are accepted; any
                // other value is ignored without a message and the command still returns true.
                // args[0] is the IP name passed to CodeGenerator.addIPDriver.
                if (args[1].equals("LL") || args[1].equals("HAL")) {
                    CodeGenerator.addIPDriver(args[0], args[1]);
                    try {
                        getProjectSettingsPanel().UpdateDialog(true, true);
                    } catch (InstantiationException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (SecurityException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InvocationTargetException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalArgumentException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IllegalAccessException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IOException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (ClassNotFoundException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (NoSuchMethodException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (SAXException ex) {
                        java.util.logging.Logger.getLogger(MainProjectManager.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                return true;
            }
        });
    }


    /**
     * The plugin lookups run only while their fields are null, so repeated calls cost nothing once
     * both are found. The settings load, however, repeats on every call while the project stays
     * incomplete, each time reloading with an empty path.
     */
    private void initAll() {
        if (m_clUpdater==null) {
            getUpdaterPlugin();
        }

        if (m_clThirdParty==null) {
            getThirdPartyPlugin();
        }

        if (m_clProjectSettings.isProjectComplete()==false) {
            // setLoadImportProject receives the updater handle, which is still null if the main
            // frame or its panel was missing. The device id is then taken from the current MCU's
            // name, so an MCU must already be selected.
            m_clProjectSettings.setLoadImportProject(true, m_clUpdater);
            m_clProjectSettings.load("");
            m_clProjectSettings.setDeviceId(MxSystem.getMxMcu().getName());
        }
    }



    /**
     * Creates the settings dialog on first use and reuses it afterwards, so the updater handle it
     * receives is whatever was cached at that first creation; later lookups do not reach an
     * existing dialog.
     */
    public void showProjectSetting() throws IOException, Exception {

        // Check STM32CubeMX updater API.
        if (m_clUpdater==null) {
            getUpdaterPlugin();
        }

        // Check STM32CubeMX Third Party pack manager API.
        if (m_clThirdParty==null) {
            getThirdPartyPlugin();
        }

        // Display Project settings dialog box.
        if(m_clProjectSettingDialog == null) {
            m_clProjectSettingDialog = new ProjectSettingsDialog(MicroXplorer.getMainFrame(),m_clProjectSettings,m_clUpdater);
        }
        // showDialog(false) opens the dialog in its normal mode; saveAsConfig is the caller that
        // passes true, wrapped in the save-as flag.
        m_clProjectSettingDialog.showDialog(false);
    }

    /**
     * Same lazy creation as showProjectSetting, but for the panel and without the third-party
     * lookup; the panel created here is the one getProjectSettingsPanel returns and the command
     * handlers refresh.
     */
    public void showProjectSettingPanel() throws IOException, Exception {

        // Check STM32CubeMX updater API.
        if (m_clUpdater==null) {
            getUpdaterPlugin();
        }

        // Display Project settings dialog box.
        if(m_clProjectSettingsPanel == null) {
            m_clProjectSettingsPanel = new ProjectSettingsPanel(MicroXplorer.getMainFrame(),m_clProjectSettings,m_clUpdater);
        }
        m_clProjectSettingsPanel.showDialog(false);
    }

    /**
     * Call load of Program Manager data.
     *
     * @param sPath - Name of the file from where module settings have to be loaded.
     * @throws SAXException 
     * @throws NoSuchMethodException 
     * @throws ClassNotFoundException 
     * @throws SecurityException 
     * @throws IOException 
     * @throws IllegalAccessException 
     * @throws IllegalArgumentException 
     * @throws InvocationTargetException 
     * @throws InstantiationException 
     */
    public void loadConfig(String sPath) throws InstantiationException, InvocationTargetException, IllegalArgumentException, IllegalAccessException, IOException, SecurityException, ClassNotFoundException, NoSuchMethodException, SAXException {

        // Load from file the Module settings.
        m_clProjectSettings.load(sPath);

        // Store the Module settings in the file component.
        m_clProjectSettingsPanel.UpdateDialog(false, true);
    }


    /**
     * Runs initAll so plugins and a base project are in place, imports the project into the
     * settings, resets the board to a custom unloaded state and returns to the default firmware
     * location. Marking the main panel modified last makes the imported state show as changed.
     */
    public void importConfig() {

        initAll();

        // Load from file the Module settings.
        m_clProjectSettings.importProject();
        MxSystem.getMxBoard().setBoardName("custom");
        MxSystem.getMxBoard().setBoardLoaded(false);
        m_clProjectSettings.setDefaultFWLocation(true);
        MicroXplorer.getIMainFrame().getMainPanel().setModified();
    }
    
    /**
     * Check if the save as is needd due the update of project file
     * @return true if save as needed
     */
    public boolean isSaveNeeded() {
        return m_bSaveisNeeded;
    }
    
    /**
     * Launch the save as dialog
     */
    public void launchNewSave() {
        // Hands the file manager plugin, as the argument to its task 5, a two-element list: short
        // project file name first, full file name second. When the plugin is absent nothing
        // happens and the save-needed flag keeps its value.
        PluginView clFileManager = MicroXplorer.getIMainFrame().getMainPanel().getFileManagerPlugin();
        if (clFileManager != null) {
            List<String> sParamList = new ArrayList<>();
            sParamList.add(m_clProjectSettings.getProjectFileName());
            sParamList.add(m_clProjectSettings.getProjectFullFileName());
            clFileManager.getSpecificTask(5, sParamList);
            m_bSaveisNeeded = false;
        }
    }

    /**
     * Call save of Program Manager data.
     *
     * @param path - Name of the file where module settings have to be saved.
     */
    public void saveConfig(String path) { // Save data change.
        // The three panel displays write their current values into the settings before saving, so
        // edits still on screen are included; this needs the panel to have been created by
        // showProjectSettingPanel.
        getProjectSettingsPanel().getProjectChoiceDisplay().save(false,false);
        getProjectSettingsPanel().getCodeGenChoiceDisplay().save();
        getProjectSettingsPanel().getCodeGenSortingDisplay().save();

        // Save to file the Module settings.
        m_clProjectSettings.save(path);
    }

    
    /**
     * Returns false without showing anything when the project is incomplete. Otherwise the save-as
     * flag is set before showDialog(true) and cleared as soon as that call returns.
     */
    public boolean saveAsConfig() throws IOException, Exception {
    	boolean bRet = m_clProjectSettings.isProjectComplete();
        // Check STM32CubeMX updater API.
    	if (bRet) {
	        if (m_clUpdater==null) {
	            getUpdaterPlugin();
	        }
	        
	        m_clProjectSettings.setSaveAsAction(true);
	        
	        if(m_clProjectSettingDialog==null) {
	            m_clProjectSettingDialog = new ProjectSettingsDialog(MicroXplorer.getMainFrame(),m_clProjectSettings,m_clUpdater);
	        }
	        m_clProjectSettingDialog.showDialog(true);
	        m_clProjectSettings.setSaveAsAction(false);
    	}
    	return bRet;
    }

    /**
     * Reset all data detailed when new project.
     */
    public void resetConfig() { // Restore default values.
        // Settings are reset first; then template state is cleared for whichever of the dialog and
        // panel exist. The CodeGenerator folders and template list are static, so when both exist
        // they are simply cleared a second time.
        m_clProjectSettings.reset();

        // Require templates reset
        if (m_clProjectSettingDialog != null) {
            m_clProjectSettingDialog.getCodeGenChoiceDisplay().setTemplateSettingDialog(null);
            CodeGenerator.setsExternalDestinationFolder(null);
            CodeGenerator.setsExternalTemplateFolder(null);
            CodeGenerator.setCustomerTemplatesList(null);
            TemplateSettingsDialog.setSourceCheckBoxSelected(true);
            TemplateSettingsDialog.setDestinationCheckBoxSelected(true);
        }
        if (m_clProjectSettingsPanel != null) {
            m_clProjectSettingsPanel.getCodeGenChoiceDisplay().setTemplateSettingPanel(null);
            CodeGenerator.setsExternalDestinationFolder(null);
            CodeGenerator.setsExternalTemplateFolder(null);
            CodeGenerator.setCustomerTemplatesList(null);
            TemplateSettingsPanel.setSourceCheckBoxSelected(true);
            TemplateSettingsPanel.setDestinationCheckBoxSelected(true);
        }

        //Send to the updater the information that a new project is opened
        if (m_clUpdater==null) {
            getUpdaterPlugin();
        }
        // Sends updater task 7 three empty strings, the same call getLoadedFileDbVersion makes
        // before migrating a project, so the updater sees a new project the same way as a migrated
        // one.
        if (m_clUpdater!=null) {
            List<String> versionInfoList = new ArrayList<>();
            versionInfoList.add("");
            versionInfoList.add("");
            versionInfoList.add("");
            m_clUpdater.getSpecificTask(7,versionInfoList);
        }
    }

    /**
     * Check if the generated code is STM32CubeMX compliant or not.
     *
     * @return boolean - true if STM32CubeMX compliant and supported family or false otherwise.
     */
    public boolean verifyFamily() {

        // Get the Target Device ID.
        m_bFamilyState = false;

        // With no current MCU the state stays false, which sends startGenerateCode down the
        // createOldProject path and makes generatePdfReport add nothing.
        if (MxSystem.getMxMcu()!=null) {
            m_bFamilyState = MxSystem.getMxMcu().isHALSupported();
        }

        // Return STM32CubeMX compliant and supported family state information.
        return m_bFamilyState;
    }


    /**
     * Returns true to go on loading the project and false to stop. The file is read as Java
     * properties; files written by a newer application are rejected, old files with graphics
     * settings are stopped, and the updater plugin is asked about the recorded firmware package
     * and database so the user can download, continue or migrate. An empty path skips the read,
     * and with no firmware name recorded it returns true without any updater call.
     */
    public boolean getLoadedFileDbVersion(String sFilePathName) {
        // Get file loaded DB version.

        List<String> versionInfoList = new ArrayList<>();
        String expectedDatabase = "";
        int    iFileVersion       = 0;
        int    iSoftVersion       = 0;

        // Management of Firmware parameters.
        Properties clProperties = null;
        // Button labels for the option dialogs; JOptionPane.showOptionDialog returns the index of
        // the chosen label, so YES_OPTION (0) is the first label, NO_OPTION (1) the second and
        // CANCEL_OPTION (2) the third.
        Object[] clFwMigOptions = {"Migrate", "Cancel"};
        Object[] clFwVerOptions = {"Continue", "Migrate", "Cancel"};
        Object[] clFwLibOptions = {"Download", "Migrate", "Cancel"};
        Object[] clProxyOptions = {"Set Connection", "Migrate", "Cancel"};
        String sLoadedFileDbVersion = "";
        int    iRetUpdater          = 0;
        int    iRetUser             = JOptionPane.CANCEL_OPTION;
        String sWarningMessage      = "";
        String sFirmwareName        = "";
        String sFileVersion         = "";
        String graphicsModeNameTouchGFX = "";
        String graphicsModeNameSTemWin = "";

        // Management of Data Base parameters.
        boolean bContinue = true;
        // Defaults to true and is replaced by the file's ProjectManager.AskForMigrate property
        // once the file is read.
        boolean bAskForImport = true;
        boolean bMigrate = false;
        int     iStatus = 0;




        // Read file properties
        //---------------------
        if (sFilePathName.isEmpty() == false) {
            // Open and read the file that contains the Database version loaded with.
            try (FileInputStream clFileLoadedStream = new FileInputStream(sFilePathName)) {

                clProperties = new Properties();
                clProperties.load(clFileLoadedStream);
                // The version comes from MxCube.Version, falling back to PCC.MXVersion when the
                // first is missing; if both are missing the text stays "0.0.0", which converts to
                // 0 and turns off the version checks below.
                sFileVersion = clProperties.getProperty("MxCube.Version", "0.0.0");
                if (sFileVersion.equals("0.0.0")) {
                    sFileVersion = clProperties.getProperty("PCC.MXVersion", "0.0.0");
                }
                // versionToInt turns the text into one int so versions compare with plain
                // less-than; 0 means missing or unparsable.
                iFileVersion = versionToInt(sFileVersion);

                sFirmwareName = clProperties.getProperty("ProjectManager.FirmwarePackage", "");
                // new Boolean(String) is true only for "true" in any letter case, so any other
                // stored value switches the migration question off for update code 4.
                bAskForImport = new Boolean(clProperties.getProperty("ProjectManager.AskForMigrate", String.valueOf(true)));
                // These two properties are read only to detect graphics middleware settings in
                // files older than the 5.5.0 threshold checked below.
                graphicsModeNameTouchGFX = clProperties.getProperty("VP_GRAPHICS_VS-Touch-GFX.Signal","");
                graphicsModeNameSTemWin = clProperties.getProperty("VP_GRAPHICS_VS-STemWin.Signal","");
            }
            catch (Exception clException) {
                // Display the Database version loaded with warning message.
                sWarningMessage = sFilePathName + " does not seem to be a valid Project file";
                // Any failure opening or parsing the file shows an error and stops the load by
                // clearing bContinue; every later block requires bContinue.
                JOptionPane.showMessageDialog(MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.ERROR_MESSAGE);

                //Act like a cancel is done
                log.error("Program Manager : Load Project File Fail " + clException.getMessage());
                bContinue = false;
            }
        }
        
        //Check version compatibility between the application and IOC file
        if (bContinue && (sFirmwareName.isEmpty() == false) && (iFileVersion != 0)) {
            iSoftVersion = versionToInt(About.getVersion());
            if (iSoftVersion != 0) {
                // For example a file at "5.5.0" (50500) opened by an application whose version
                // converts to 50400 is rejected, and the load stops.
                if (iSoftVersion < iFileVersion) {
                    // Only the message wording changes in IDE mode; in both modes the result is
                    // the same error dialog and a stopped load.
                    if (MainPanel.isIdeMode()) {
                        sWarningMessage  = "This IOC file has been generated with CubeMX plugin version " + sFileVersion + "\n\n";
                        sWarningMessage += "You current plugin version is " + About.getVersion() + "\n\n";
                        sWarningMessage += "Please update to a newest CubeMX plugin version to be able to open this IOC (Check for Update menu).";
                    } else {
                        sWarningMessage  = "This IOC file has been generated with CubeMX version " + sFileVersion + "\n\n";
                        sWarningMessage += "Your current CubeMX version is " + About.getVersion() + "\n\n";
                        sWarningMessage += "Please update to a newest CubeMX version to be able to open this IOC.";
                    }
                    JOptionPane.showMessageDialog(MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.ERROR_MESSAGE);
                    log.error("Program Manager : The version of the current IOC is too high.\n");
                    bContinue = false;
                }
            }
        }

        if (bContinue && (sFirmwareName.isEmpty() == false) && (iFileVersion != 0)) {
            // versionToInt("5.5.0") gives 50500, so only files whose version converts below that
            // are checked; if either graphics property is non-empty the load stops and the HTML
            // notice is shown instead.
            int iCubeMX55version = versionToInt("5.5.0");
            if (iFileVersion < iCubeMX55version) {
                if(graphicsModeNameTouchGFX.isEmpty() == false || graphicsModeNameSTemWin.isEmpty() == false){
                    bContinue = false;
                    displayGFXUserHelps();
                }
               
            }
        }
        
        // The updater handle is fetched if still missing. versionInfoList is built as firmware
        // name, database version and file version, in that order, for updater task 7.
        if (bContinue && (sFirmwareName.isEmpty() == false)) {
        	if (m_clUpdater==null) {
        		getUpdaterPlugin();
        	}
            versionInfoList.add(sFirmwareName);
            
            // clProperties is non-null here, because a non-empty firmware name can only have come
            // from a successful file read.
            sLoadedFileDbVersion = clProperties.getProperty("MxDb.Version", "");
            String mcuFamily = clProperties.getProperty("Mcu.Family", "");
            String manifestVersion = "";
            String shortFamily = "";
            String warningManifest = "";
            // For families with this prefix, substring(5) keeps everything after the first five
            // characters, and that shorter name is sent to updater task 33 to look up a manifest
            // version.
            if (mcuFamily.startsWith("STM32MP")) {
                    shortFamily = mcuFamily.substring(5);
                    @SuppressWarnings("unchecked")
            		List<Object> retList = (List<Object>)m_clUpdater.getSpecificTask(33, shortFamily);
            		
					// A reply is used only when its first element is the Integer 1 and its second
					// a String; any other shape leaves manifestVersion empty, and no manifest text
					// is added to later warnings.
					if ((retList.size() > 0) && (retList.get(0) instanceof Integer)) {
						
							int retCode = (Integer)retList.get(0);
							if ((retCode == 1) && (retList.size() > 1) && (retList.get(1) instanceof String)) {
                                manifestVersion = (String)retList.get(1);
                                
							}
						
					}
            	
            	// With a manifest version found, the warning text starts with it, and updater task
            	// 35 is asked for a map of firmware names to versions, each appended as its own
            	// indented line.
            	if (!manifestVersion.equals("")) {
            		warningManifest = "\nWarning: If you migrate you will have to switch to the following OpenSTLinux environment to be compatible:\n                                  Manifest version "+manifestVersion+"\n";
            		
					retList = (List<Object>)m_clUpdater.getSpecificTask(35, manifestVersion);
					
					if ((retList.size() > 0) && (retList.get(0) instanceof Integer)) {
						
						int retCode = (Integer)retList.get(0);
						if ((retCode == 1) && (retList.size() > 1) && (retList.get(1) instanceof Map)) {
							
									for (Map.Entry<String, String> entry : ((Map<String, String>)retList.get(1)).entrySet()) {
										warningManifest += "                                  Firmware "+entry.getKey() + "   version " + entry.getValue() + "\n";
									}
						}
					}
            	}
            }
            versionInfoList.add(sLoadedFileDbVersion);
            versionInfoList.add(sFileVersion);

            @SuppressWarnings("unchecked")
			List<Object> retList = (List<Object>)m_clUpdater.getSpecificTask(7, versionInfoList);
           
			// The reply must hold an Integer code and a String expected database name; any other
			// shape is treated as code 9, which matches no case below and leaves bContinue true,
			// so loading continues.
			if ((retList.size() > 1) && (retList.get(0) instanceof Integer) && (retList.get(1) instanceof String)) {
				iRetUpdater = (Integer)retList.get(0);
				expectedDatabase = (String)retList.get(1);
			}
			else {
				iRetUpdater = 9;
			}

            // Codes handled: 0 leads to the download-or-migrate choice on the default firmware
            // location, 3 offers only migration, 7 refuses the file, 8 and 4 offer continue or
            // migrate; any other code continues loading without a prompt.
            switch (iRetUpdater) {
                case 0:
                    // With a custom firmware location, code 0 skips the installed-package check
                    // and goes straight to the database and package checks below with bMigrate
                    // false.
                    if (m_clProjectSettings.isDefaultFWLocation()) {
                        // Check that Firmware & dependencies are all installed (any version).
                    	boolean bFoundAllFw = (Boolean)m_clUpdater.getSpecificTask(8, null);
                    	
                        if (bFoundAllFw == false) {
                            sWarningMessage = "The Firmware Package (" + sFirmwareName + ") or one of its dependencies required by the Project is not available in your STM32CubeMX Repository.\n";
                            sWarningMessage += "\n";
                            sWarningMessage += "You can download the missing Firmware Package, but connection to Vendor Server is not setted.\n";
                            sWarningMessage += "Or you can migrate the project and work with the latest version of the Firmware Package.\n";
                            sWarningMessage += warningManifest+"\n";
                            sWarningMessage += "Set this connection (and download) now or Migrate Project ?\n\n";
                            // MXGuiUtils.showOptionDialog takes an extra leading integer before
                            // the usual JOptionPane arguments; its answer is compared with the
                            // same JOptionPane constants, so "Migrate", the second label, maps to
                            // NO_OPTION.
                            iRetUser = MXGuiUtils.showOptionDialog(1006,MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, clProxyOptions, clProxyOptions[0]);
                            switch (iRetUser) {
                                case JOptionPane.NO_OPTION:
                                    bMigrate = true;
                                    break;
                                case JOptionPane.YES_OPTION:
                                    // Download required through connection settings.
                                	m_clUpdater.getSpecificTask(6, null);
                                    // After updater task 6, task 8 is asked again, so the load
                                    // continues only if the packages are found now.
                                    bContinue = (Boolean)m_clUpdater.getSpecificTask(8, null);
                                    break;
                                default:
                                    // Cancel.
                                    bContinue = false;
                                    break;
                           }
                        }
                        else {
                            sWarningMessage = "The Firmware Package (" + sFirmwareName + ") or one of its dependencies required by the Project is not available in your STM32CubeMX Repository.\n";
                            sWarningMessage += "\n";
                            sWarningMessage += "You can download the missing Firmware Package,\n";
                            sWarningMessage += "or you can migrate the project and work with the latest version of the Firmware Package.\n";
                            sWarningMessage += "Warning: some parameters may be modified during migration to be compliant with latest Firmware version.\n";
                            
                            sWarningMessage += warningManifest+"\n";
                            
                            sWarningMessage += "Download now or Migrate Project ?\n\n";
                            iRetUser = MXGuiUtils.showOptionDialog(10004,MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, clFwLibOptions, clFwLibOptions[0]);
                            switch (iRetUser) {
                                case JOptionPane.NO_OPTION:
                                    bMigrate = true;
                                     break;
                                // Choosing Download leaves bMigrate false, so the database and
                                // package checks below run, with task 5 given the firmware name.
                                case JOptionPane.YES_OPTION:
                                    // Download required.
                                    break;
                                default:
                                    // Cancel.
                                    bContinue = false;
                                    break;
                            }
                        }
                    }

                    if (bContinue) {
                        if (bMigrate) {
                            // Migration sends three empty strings through task 7 and then reloads
                            // the settings in import mode with the updater handle, the same
                            // sequence used for codes 3 and 4.
                            versionInfoList.clear();
                            versionInfoList.add("");
                            versionInfoList.add("");
                            versionInfoList.add("");
                            m_clUpdater.getSpecificTask(7, versionInfoList);
                            m_clProjectSettings.setLoadImportProject(true, m_clUpdater);
                        } else {
                            // Check that expected database is available.
                            bContinue = (Boolean)m_clUpdater.getSpecificTask(10, expectedDatabase);
                            if (bContinue == true) {
                                bContinue = (Boolean)m_clUpdater.getSpecificTask(5, sFirmwareName);

                                if (bContinue == true) {
                                    // Double check that Data Base version is compatible with selected Firmware.
                                    versionInfoList.clear();
                                    versionInfoList.add(sFirmwareName);
                                    versionInfoList.add(expectedDatabase);
                                    versionInfoList.add(sFileVersion);
                                    
                        			@SuppressWarnings("unchecked")
									List<Object> versionList = (List<Object>)m_clUpdater.getSpecificTask(7, versionInfoList);
                                    
                                    int iRet;
                        			// A reply with fewer than two elements or a non-Integer first
                        			// element counts as 9; only the codes 1 and 4 let the load go
                        			// on.
                        			if ((versionList.size() > 1) && (versionList.get(0) instanceof Integer))
                        				iRet = (Integer)versionList.get(0);
                        			else
                        				iRet = 9;
                                    
                                    if ((iRet == 1) || (iRet == 4)) {
                                        // This is OK.
                                    } else {
                                        // Something gone wrong.
                                        log.error("Error after a good Download of DB/Firmware Package");
                                        bContinue = false;
                                    }
                                }
                            } else {
                                // Early exit on error.
                                bContinue = false;
                            }
                        }
                    }
                    break;
                case 3:
                	
                	// A patched MCU, named by the file's Mcu.Name property, returns true at once,
                	// skipping the migration prompt and the rest of the method.
                	if (DbFinder.isPatchedMcu(clProperties.getProperty("Mcu.Name"))) {
                		return true;
                	}

                    sWarningMessage = "The Firmware Package (" + sFirmwareName + ") required by the Project is no longer managed by STM32Cube.\n" ;
                    sWarningMessage += "\n";
                    sWarningMessage += "You need to migrate the project and work with the latest version of the Firmware Package.\n";
                    sWarningMessage += "Warning: some parameters may be modified during migration to be compliant with latest Firmware version.\n";
                    sWarningMessage += "\n";
                    sWarningMessage += warningManifest;
                    // Cancel is the initial button here, as clFwMigOptions[1].
                    iStatus = JOptionPane.showOptionDialog(MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, clFwMigOptions, clFwMigOptions[1]);
                    // JOptionPane.OK_OPTION equals YES_OPTION (0), so only choosing Migrate
                    // migrates; choosing Cancel or closing the dialog (-1) stops the load.
                    if (iStatus == JOptionPane.OK_OPTION) {
                        versionInfoList.clear();
                        versionInfoList.add("");
                        versionInfoList.add("");
                        versionInfoList.add("");
                        m_clUpdater.getSpecificTask(7, versionInfoList);
                        m_clProjectSettings.setLoadImportProject(true, m_clUpdater);
                    } else {
                        // Return to the caller.
                        bContinue = false;
                    }
                    break;
                case 7:

                	// Same patched-MCU shortcut as code 3; otherwise the file cannot be opened by
                	// this version and the load stops after the message.
                	if (DbFinder.isPatchedMcu(clProperties.getProperty("Mcu.Name"))) {
                		return true;
                	}

                    sWarningMessage = "The Firmware Package (" + sFirmwareName + ") required by the Project is not supported by this STM32CubeMX version.\n";
                    sWarningMessage += "To use this Project, update your STM32CubeMX installation to the latest version.\n";
                    sWarningMessage += "\n";
                    JOptionPane.showMessageDialog(MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.ERROR_MESSAGE);
                    // Return to the caller.
                    bContinue = false;
                    break;
                // Code 8 forces the question even when the file asked not to be prompted, then
                // falls through into code 4; the later iRetUpdater == 8 test is what tells the two
                // apart.
                case 8:
                	bAskForImport = true;
                	// fall through to the migration question
                case 4:
                    // For code 4 with AskForMigrate false in the file, no prompt appears and
                    // loading continues with the recorded package.
                    if (bAskForImport) {
                        sWarningMessage = "This project has been created with CubeMX version " + sFileVersion + "\n\n";
                        sWarningMessage += "The Firmware Package (" + sFirmwareName + ") required by the Project is not the latest version available in your STM32CubeMX Repository.\n";
                        sWarningMessage += "\n";
                        sWarningMessage += "You can continue with this Firmware Package,\n";
                        sWarningMessage += "or you can migrate the project and work with the latest version of the Firmware Package.\n";
                        sWarningMessage += "Warning: some parameters may be modified during migration to be compliant with latest Firmware version.\n";
                        sWarningMessage += warningManifest+"\n";
                        sWarningMessage += "Continue now or Migrate Project ?\n\n";
                        // This exact pair of expected database name and running version migrates
                        // without asking, setting the answer to NO_OPTION as if Migrate had been
                        // chosen.
                        if ("DB.5.0.0".equals(expectedDatabase) && 
                        	(iSoftVersion == 50001)) {
							iRetUser = JOptionPane.NO_OPTION;
							bMigrate = true;
                        	
                        } else if (MainPanel.isIdeMode()) {
                        	System.out.println("*****"+DialogBoxTitleCte);
                        	// In IDE mode the prompt goes through MXGuiUtils with YES_NO_OPTION,
                        	// otherwise through JOptionPane with YES_NO_CANCEL_OPTION; both use
                        	// the same three labels and handle the answer the same way.
                        	iRetUser = MXGuiUtils.showOptionDialog(1004,MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, clFwVerOptions, clFwVerOptions[0]);
                        	switch (iRetUser) {
                        	case JOptionPane.NO_OPTION:
                        		bMigrate = true;
                        		break;
                        	case JOptionPane.YES_OPTION:
                        		break;
                        	default:
                        		// Cancel.
                        		bContinue = false;
                        		break;
                        	}
                        	
                        } else {
                        	iRetUser = JOptionPane.showOptionDialog(MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, clFwVerOptions, clFwVerOptions[0]);
                        	switch (iRetUser) {
                        	case JOptionPane.NO_OPTION:
                        		bMigrate = true;
                        		break;
                        	case JOptionPane.YES_OPTION:
                        		break;
                        	default:
                        		// Cancel.
                        		bContinue = false;
                        		break;
                        	}
                        }
                        
                        if (bContinue) {
                            if (bMigrate) {
                                versionInfoList.clear();
                                versionInfoList.add("");
                                versionInfoList.add("");
                                versionInfoList.add("");                                
                                m_clUpdater.getSpecificTask(7, versionInfoList);
                                m_clProjectSettings.setLoadImportProject(true, m_clUpdater);
                            } else {
                                // Only code 8 re-checks the expected database and the combination
                                // of firmware, database and file version; code 4 goes on without
                                // further updater calls.
                                if (iRetUpdater == 8) {
                                    // Check that expected database is available.
                                    bContinue = (Boolean)m_clUpdater.getSpecificTask(10, expectedDatabase);

                                    int iRet = 9;
                                    if (bContinue == true) {
                                        versionInfoList.clear();
                                        versionInfoList.add(sFirmwareName);
                                        versionInfoList.add(expectedDatabase);
                                        versionInfoList.add(sFileVersion);
                                        
                            			@SuppressWarnings("unchecked")
										List<Object> versionList = (List<Object>)m_clUpdater.getSpecificTask(7, versionInfoList);
                                        
                            			if ((versionList.size() > 1) && (versionList.get(0) instanceof Integer))
                            				iRet = (Integer)versionList.get(0);
                            			else
                            				iRet = 9;
                                    }
                                    // Stops when the database check failed or the re-check code is
                                    // anything other than 1 or 4; iRet starts at 9, so a failed
                                    // database check also fails this test.
                                    if (!bContinue || ((iRet != 1) && (iRet != 4))) {
                                        // Something gone wrong.
                                        log.error("Error after a good Download of DB/Firmware Package");
                                        bContinue = false;
                                    }
                                }
                                // Keeping the older package clears AskForMigrate and sets the
                                // save-needed flag, so the settings change can be written back
                                // through launchNewSave.
                                if (bContinue) {
                                    m_clProjectSettings.setAskForMigrate(false);
                                    m_bSaveisNeeded = true;
                                }
                             }
                        } else {
                            // A cancelled prompt outside IDE mode sends the main panel back to the
                            // dashboard; in IDE mode only false is returned.
                            if (MainPanel.isIdeMode() == false) {
                                IMainframe clMainframe = (IMainframe)MicroXplorer.getMainFrame();
                                clMainframe.getMainPanel().goBackDashboard();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // bContinue is the final answer for every path except the patched-MCU cases, which return
        // true earlier.
        return bContinue;
    }



    /**
     * Return engine status.
     *
     * @return true if engine busy or false otherwise.
     */
    public boolean isBusy() {
        // Busy means ProjectBuilder is still generating code; nothing else is considered.
        return m_clProjectBuilder.isGeneratingCode();
    }


    /**
     * Return engine status text description.
     *
     * @return text description if engine busy or empty string otherwise.
     */
    public String getBusyText() {
        String text = "";

        // The text is non-empty only while generation is in progress, so a caller can test isEmpty
        // instead of calling isBusy separately.
        if (m_clProjectBuilder.isGeneratingCode()) {
            text = "Code is being generated:\nYou need to finish (or cancel) it before to exit from MicroXplorer.\n";
        }
        return text;
    }

    public Map<String, String> getOldlibPath() {
        // Returns the static map itself, shared by all instances, so changes through it reach
        // every user of the map.
        return oldlibPath;
    }
    public void setOldlibPath(String ideName, String oldlibPath) {
        // Writes into the static map; an existing entry for the same IDE name is replaced.
        MainProjectManager.oldlibPath.put(ideName, oldlibPath);
    }

    /**
     * Start of code generation.
     *
     * @throws ParserConfigurationException 
     * @throws URISyntaxException 
     * @throws SAXException 
     * @throws XPathExpressionException 
     * @throws IOException 
     * @throws Exception 
     * @throws NoSuchMethodException 
     * @throws ClassNotFoundException 
     * @throws SecurityException 
     * @throws InvocationTargetException 
     * @throws IllegalArgumentException 
     * @throws IllegalAccessException 
     */
    public void startGenerateCode() throws IOException, XPathExpressionException, SAXException, ParserConfigurationException, URISyntaxException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException, ClassNotFoundException, Exception {

        int iStatus = 0;
    	// Everything runs inside one try so that any exception first tells the IDE callback, if
    	// set, that generation failed and is then rethrown unchanged.
    	try {
        boolean bContinue = false;
        boolean bGenProject = true;
        boolean bFoundAllFw = false;
        int iRetUser = 0;
        boolean bDisplayWarning = false;
        String sWarningMessage = "";

        // Management of Firmware parameters.
        Object[] clFwLibOptions = {"Download", "Continue", "Cancel"};
        Object[] clProxyOptions = {"Set Connection", "Continue", "Cancel"};

            // Start of project generation.
            //----------------------------
            if (m_bFamilyState) {

                // Check STM32CubeMX updater API.

                    if (m_clUpdater==null) {
                        // Plugin handles are looked up only when missing; the third-party handle
                        // is needed for the pack check further down.
                        getUpdaterPlugin();
                    }

                // Check STM32CubeMX Third Party pack manager API.

                    if (m_clThirdParty==null) {
                        getThirdPartyPlugin();
                    }

                  
                // Firmware configuration settings already done.
                //----------------------------------------------
                // Except via Command Line Interface: Execute Firmware configuration settings.
                if (m_clProjectSettings.isProjectComplete()==false) {
                	// An incomplete project opens the settings panel; completeness is read again
                	// afterwards, so generation continues only if the panel left the project
                	// complete.
                	showProjectSettingPanel();
                }

                // Verify that the FW configuration process has been executed successfully.
                bContinue = m_clProjectSettings.isProjectComplete();

                // Verify if required Firmware version is available (found) or not.
                //-----------------------------------------------------------------
                if (bContinue) {
                    String sFwName = m_clProjectSettings.getFirmwarePackage();
                    // Updater task 4 returns an Integer for the selected firmware package: 0 goes
                    // on to the installed check, 5 and 2 show a message and stop, and any other
                    // value continues without a prompt.
                    iStatus = (Integer)m_clUpdater.getSpecificTask(4, sFwName);
                    switch (iStatus) {
                        case 0:
                            // With a custom firmware location the updater check is replaced by a
                            // folder check of that location; if the HAL driver or CMSIS folder is
                            // missing, only source code is generated.
                            if (m_clProjectSettings.isDefaultFWLocation()) {
                                // Look if selected Firmware version plus its dependencies installed.
                                bFoundAllFw = (Boolean)m_clUpdater.getSpecificTask(8, null);
                                if (bFoundAllFw == false) {
                                    // 1st: launch dialog box.
                                    sWarningMessage = "The Firmware Package (" + sFwName + ") or one of its dependencies required by the Project is not available in your STM32CubeMX Repository.\n";
                                    sWarningMessage += "\n";
                                    sWarningMessage += "You can download the missing Firmware Package, but connection to Vendor Server is not setted.\n";
                                    sWarningMessage += "Or you can continue and generate only source code, without Project settings.\n";
                                    sWarningMessage += "\n";
                                    sWarningMessage += "Set this connection (and download) now or Continue ?\n\n";
                                    iRetUser = MXGuiUtils.showOptionDialog(1018,MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, clProxyOptions, clProxyOptions[0]);

                                    // Any answer other than Continue or Set Connection cancels
                                    // here, unlike the Download prompt below where a closed dialog
                                    // proceeds.
                                    if (iRetUser == JOptionPane.NO_OPTION) {
                                        // Continue without generating Project setting files.
                                        bGenProject = false;
                                    } else {
                                        if (iRetUser == JOptionPane.YES_OPTION) { // Set Connection Settings
                                            // In IDE mode choosing Set Connection does nothing
                                            // here, so bContinue stays true and generation goes on
                                            // with project files, leading to task 5 below.
                                            if (MainPanel.isIdeMode() == false) {
                                                m_clUpdater.getSpecificTask(6, null);
                                                bContinue = (Boolean)m_clUpdater.getSpecificTask(8, null);
                                            }
                                        } else { // Cancel.
                                            bContinue = false;
                                        }
                                    }
                                } else {
                                    sWarningMessage = "The Firmware Package (" + sFwName + ") or one of its dependencies required by the Project is not available in your STM32CubeMX Repository.\n";
                                    sWarningMessage += "\n";
                                    sWarningMessage += "You can download the missing Firmware Package,\n";
                                    sWarningMessage += "or you can continue and generate only source code, without Project settings.\n";
                                    sWarningMessage += "\n";
                                    sWarningMessage += "Download now or Continue ?\n\n";
                                    if (MainPanel.isIdeMode()) {
                                        // IDE mode always takes the Download branch without a
                                        // dialog.
                                        iRetUser = JOptionPane.YES_OPTION; // force download.
                                    } else {
                                        iRetUser = JOptionPane.showOptionDialog(MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, clFwLibOptions, clFwLibOptions[0]);
                                    }
                                    switch (iRetUser) {
                                        case JOptionPane.NO_OPTION:
                                            // Continue without generating Project setting files.
                                            bGenProject = false;
                                            break;
                                        // Cancel clears bContinue and falls through to the break
                                        // shared with Download; JOptionPane returns -1 for a
                                        // closed dialog, which lands in default, so closing
                                        // proceeds as Download.
                                        case JOptionPane.CANCEL_OPTION:
                                            // Cancel.
                                            bContinue = false;
                                        case JOptionPane.YES_OPTION:
                                            // Download requested through...
                                        default:
                                            break;
                                        }
                                }

                                // Task 5 with the package name runs only when continuing with
                                // project files on the default location; its Boolean result
                                // decides whether generation goes on.
                                if (bContinue && bGenProject && m_clProjectSettings.isDefaultFWLocation()) {
                                    bContinue = (Boolean)m_clUpdater.getSpecificTask(5,sFwName);
                                }
                            } else {
                                bFoundAllFw = isAvailablleFW(m_clProjectSettings.getM_sCustomerFirmwarePackage()) ;

                                if(bFoundAllFw==false){
                                    bGenProject = false;
                                } else {
                                    bGenProject = true;
                                }
                            }
                        break;
                        case 5:
                            // Error: FW downloading in background.
                            sWarningMessage = "The Firmware Package (" + sFwName + ") or one of its dependencies required by the Project is not available in your STM32CubeMX Repository.\n";
                            sWarningMessage += "\nBut 'STM32Cube Updater' software is already downloading to Repository folder.\n";
                            sWarningMessage += "Please wait for the download to complete and reselect 'Generate Code'.\n\n";
                            JOptionPane.showMessageDialog(MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.INFORMATION_MESSAGE);
                            // Return to the caller.
                            bContinue = false;
                            break;
                        case 2:
                            // Error: updater window already open.
                            sWarningMessage = "The Firmware Package (" + sFwName + ") or one of its dependencies required by the Project is not available in your STM32CubeMX Repository.\n";
                            sWarningMessage += "\nThe 'Check for Update' or 'Install New Libraries' window is already open and prevents this Firmware Package download.";
                            sWarningMessage += "Please close it and reselect 'Generate Code'.\n\n";
                            JOptionPane.showMessageDialog(MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.INFORMATION_MESSAGE);
                            // Return to the caller.
                            bContinue = false;
                            break;
                        default:
                            break;
                    }
                }

                // Verify if required STM32 third parties pack(s) is/are available (found) or not.
                if (bContinue) {
                    ApiManager apiManager = ApiManager.getInstance();
                    Map<String, List<Api>>apis = apiManager.getListOfApiUsed();
                    @SuppressWarnings("unchecked")
                    List<String> missedPack = (List<String>)m_clThirdParty.getSpecificTask(5, null);
                    if (missedPack.isEmpty() == false) {
                        for(String s : missedPack) {
                            bDisplayWarning = false;
                            IP ip = MxSystem.getMxMcu().getIP(s);
                            if (ip != null) {
                                if ((ip.getModesSet().isEmpty() == false)) {
                                    bDisplayWarning = true;
                                }
                            } else {
                                if (apis.containsKey(s)){
                                    if (missedPack.contains(s)){
                                        bDisplayWarning = true;
                                    }
                                }
                            }

                            if (bDisplayWarning == true) {
                                // 1st: launch dialog box.
                                if (MainPanel.isIdeMode()) {
                                    iRetUser = JOptionPane.YES_OPTION;
                                } else {
                                    sWarningMessage = "Warning the ThirdParty Pack : " + s + " is not present on the repository or user disk";
                                    Object[] options = {"Download now ", "Continue without downloading ", "Cancel "};
                                    iRetUser = JOptionPane.showOptionDialog(MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.YES_NO_CANCEL_OPTION,
                                                    JOptionPane.WARNING_MESSAGE, null, options, options[0]);

                                }
                                // Download requested...
                                switch (iRetUser) {
                                    // Continue without downloading only drops project files; the
                                    // loop still goes on to check the remaining packs.
                                    case JOptionPane.NO_OPTION:
                                        // Continue without generating Project setting files.
                                        bGenProject = false;
                                    	break;
                                    case JOptionPane.CANCEL_OPTION:
                                        // Return to the caller.
                                        bContinue = false;
                                        break;
                                    case JOptionPane.YES_OPTION:
                                    default:
                                        break;
                                }
                                if (bContinue && bGenProject) {
                                    int status = (Integer)m_clUpdater.getSpecificTask(25, s);
                                    switch (status) {
                                        case 0:
                                        case 2:
                                            bContinue = false;
                                            break;
                                        case 5:
                                        default:
                                            bContinue = false;
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }

                // The IP status event fires whether or not the checks passed, before the early
                // return below.
                MxSystem.MxFirePropertyChange("EventGuiUpdateIPsStatus", "old", "new");

                if (bContinue) {
                    // NOP
                } else {
                    // On any refusal the IDE callback, if one is registered, is told generation
                    // ended without success, and the method returns normally without throwing.
                    if(m_clProjectSettings != null) {
                        ICodeGenerationStatus callBackCubeIdeCheckCG = m_clProjectSettings.getCubeIdeCallack();
                        if (callBackCubeIdeCheckCG!=null) {
                            callBackCubeIdeCheckCG.doCallBackCheckEndCG(false);
                        }
                    }
                    return;
                }

                // File manager task 4 runs before ProjectBuilder.createProject; a false
                // bGenProject asks the builder for source code without project files, as the
                // dialog texts describe.
                PluginView clFileManager = MicroXplorer.getIMainFrame().getMainPanel().getFileManagerPlugin();
                clFileManager.getSpecificTask(4, null);
                m_clProjectBuilder.createProject(m_clUpdater, bGenProject);

                // Fired only after createProject returns; if it throws, the catch below reports
                // failure to the callback instead.
                MxSystem.MxFirePropertyChange("End_Generate_Project", "old", "new");


            } else {
                // A family without the HAL support flag from verifyFamily skips every firmware and
                // pack check and goes straight to createOldProject.
                MxSystem.MxFirePropertyChange("EventGuiUpdateIPsStatus", "old", "new");

                m_clProjectBuilder.createOldProject();

                MxSystem.MxFirePropertyChange("End_Generate_Project", "old", "new");
            }

            } catch (Exception e) {
                // Same callback notice as the refusal path, then throw e rethrows the caught
                // exception unchanged; the method declares Exception, so any caught type can be
                // rethrown.
                if(m_clProjectSettings != null) {
                    ICodeGenerationStatus callBackCubeIdeCheckCG = m_clProjectSettings.getCubeIdeCallack();
                    if (callBackCubeIdeCheckCG!=null) {
                        callBackCubeIdeCheckCG.doCallBackCheckEndCG(false);
                    }
                }
                throw e;
            }
    }




    /**
     * Start of report generation.
     */
    public void startGenerateReport() {

        // Check STM32CubeMX updater API.
        if (m_bFamilyState) {
            // Only the new-style path needs the updater handle; the family state is passed on to
            // ReportBuilder together with this manager.
            if (m_clUpdater==null) {
                getUpdaterPlugin();
            }
        }

        // Start report generation.
        m_clReportBuilder.startGenerateReport(this, m_bFamilyState);
    }



    /**
     * Generate text summary in report.
     *
     * @param clDocument - Document structure to be filled with Project Manager information.
     * @param iChapterNb - Value of next chapter number to be used.
     *
     * @return iChapterNb - Return the next chapter number to be used.
     */
    public int generatePdfReport(Document clDocument, int iChapterNb) {

        // A chapter is added only for the new-style path and a named project; otherwise the number
        // comes back unchanged so the caller's numbering continues. getProjectName must not return
        // null here.
        if (m_bFamilyState) {
            if (m_clProjectSettings.getProjectName().isEmpty() == false) {
                // Generate Project Manager report.
                iChapterNb = m_clReportBuilder.generatePdfReport(clDocument, iChapterNb);
            }
        }
        return iChapterNb;
    }



    /**
     * Generate text summary in report.
     *
     * @param clOut - Writer structure to be filled with Project Manager information.
     *
     * @return true if report done
     */
    public boolean generateTextReport(PrintWriter clOut) {

        boolean bRet = true;
        // Unlike the PDF report, the text report ignores the family state; with no project name it
        // returns true without writing anything.
        if (m_clProjectSettings.getProjectName().isEmpty() == false) {
            // Generate system report.
            bRet = m_clReportBuilder.generateTextReport(clOut);
        }
        return bRet;
    }



    /**
     * Call getUpdaterPlugin method.
     */
    public void getUpdaterPlugin() {

        // When the main frame or its panel is absent the lookup is skipped and the field stays
        // null, so the next caller that checks for null tries again.
        if ((MicroXplorer.getIMainFrame()!=null) && (MicroXplorer.getIMainFrame().getMainPanel()!=null)) {
            m_clUpdater = MicroXplorer.getIMainFrame().getMainPanel().getPlugin("Updater");
        }
    }



    /**
     * Call getThirdPartyPlugin method.
     */
    private void getThirdPartyPlugin() {

        if ((MicroXplorer.getIMainFrame()!=null) && (MicroXplorer.getIMainFrame().getMainPanel()!=null)) {
            // Same guarded lookup as the updater, for the plugin named "ThirdParty".
            m_clThirdParty = MicroXplorer.getIMainFrame().getMainPanel().getPlugin("ThirdParty");
        }
    }



    /**
     * Received name of IP which code generation is on going.
     *
     * @param IpName - Name of the IP as string.
     * @return code generation cancel status (false if cancelled).
     */
    public Boolean setGenerationProgress(String IpName) {
        return m_clProjectBuilder.setGenerationProgress(IpName);
    }

    /**
     * Convert version string (X.Y.Z format) to integer value.
     *
     * @param sVersion    - String of Version to convert.
     *
     * @return iVersion    - Integer value of version
     */
    private int versionToInt(String sVersion) {
        int iVersion = 0;
        // Dots become underscores so one split handles both "5.5.0" and "5_5_0"; the third part is
        // cut at its first hyphen, so "5.5.0-RC1" still gives 50500.
        String sVersionTab[] = sVersion.replace(".", "_").split("_");

        // A two-part string passes this test but fails on index 2; that exception is caught, so
        // "5.5" gives 0, as does any non-numeric part. Ordering holds only while minor and patch
        // stay below 100.
        if (sVersionTab.length >= 2) {
            try {
                // Worked example: "5.5.0" gives 5*10000 + 5*100 + 0 = 50500.
                iVersion = Integer.valueOf(sVersionTab[0]) * 10000;
                iVersion += Integer.valueOf(sVersionTab[1]) * 100;
                iVersion += Integer.valueOf(sVersionTab[2].split("-")[0]);
            } catch (Exception clException) {
                iVersion = 0;
            }
        }
        return iVersion;
    }

    /**
     * Specific task : installPatch.
     * Install the input patch through the toolchain generator.
     * @param path the patch to attempt.
     */
    public void installPatch(String path) {
        ToolchainGenerator tool = m_clProjectBuilder.getToolchainGenerator();
        // Does nothing when ProjectBuilder has no toolchain generator.
        if (tool != null) {
            tool.installPatch(path);
        }
    }
    
    /**
     * Attempt to find FW package dependencies into the FW repo.
     * @param path the FW repo path
     * @return true if the HAL driver and CMSIS folders are found into the FW Repo.
     */
    public boolean isAvailablleFW(String path) {
        //Customer FW path On File
        // For family "STM32F4" the folders checked are <path>/Drivers/STM32F4xx_HAL_Driver and
        // <path>/Drivers/CMSIS, and both must be directories. Needs a current MCU.
        File drivers    = new File(path + fileSeparator + "Drivers" + fileSeparator + MxSystem.getMxMcu().getFamily() + "xx_HAL_Driver");
        File cmsisDir   = new File(path + fileSeparator + "Drivers" + fileSeparator + "CMSIS");
        // Both folders must exist as directories; a plain file with either name counts as missing.
        // MxSystem.getMxMcu() must not be null, since the family is read when building the first
        // path.
        if (drivers.exists() && drivers.isDirectory() && cmsisDir.exists() && cmsisDir.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Specific task : setMXProjectSettings.
     * Set project settings by filling external tool settings
     * @return true if MX project settings are filled.
     * @param externalToolSettings external tool lists by key ("Includes", "Groups", "Sources").
     */
    public boolean setMXProjectSettings(Map<String, List> externalToolSettings) {
        // Returns true for every input, including null and an empty map.
        boolean result = true;
        if ((externalToolSettings != null) && (!externalToolSettings.isEmpty())) {
            // Keys are matched case-sensitively, and any other key is ignored. The lists are raw,
            // so element types are not checked here and reach ProjectBuilder as given.
            for (String key : externalToolSettings.keySet() ) {
                switch (key) {
                    case "Groups" :
                            m_clProjectBuilder.addM_sExternalToolGroupList(externalToolSettings.get(key));
                            result = true;
                        break;
                    case "Includes" :
                            m_clProjectBuilder.addtM_sExternalToolHeaderFolderNameList(externalToolSettings.get(key));
                            result = true;
                        break;
                    case "Sources" :
                            m_clProjectBuilder.addM_sExternalToolSourceFileNameList(externalToolSettings.get(key));
                            result = true;
                        break;
                    default :
                }
            }
        }
        return result;
    }


    /**
     * Start of setting for external tool.
     *
     * @throws ParserConfigurationException
     * @throws URISyntaxException
     * @throws SAXException
     * @throws XPathExpressionException
     * @throws IOException
     * @throws Exception
     */
    public boolean startSettingForExternalTool() throws IOException, XPathExpressionException, SAXException, ParserConfigurationException, URISyntaxException, Exception {
        // Runs the same firmware checks as startGenerateCode but without the third-party pack
        // check or the IDE callback; instead of building the project it only runs file manager
        // task 4 and returns whether the checks passed.
        int iStatus;
        boolean bContinue = false;
        boolean bGenProject = true;
        boolean bFoundAllFw = false;
        int iRetUser = 0;
        String sWarningMessage = "";

        // Management of Firmware parameters.
        Object[] clFwLibOptions = {"Download", "Continue", "Cancel"};
        Object[] clProxyOptions = {"Set Connection", "Continue", "Cancel"};

        // Start of project generation.
        //----------------------------
        if (m_bFamilyState) {

            // Check STM32CubeMX updater API.

                if (m_clUpdater==null) {
                    getUpdaterPlugin();
                }


            // Firmware configuration settings already done.
            //----------------------------------------------
            // Except via Command Line Interface: Execute Firmware configuration settings.
            if (m_clProjectSettings.isProjectComplete()==false) {
                // Opens the settings panel for an incomplete project, as generation does, and then
                // reads completeness again.
                showProjectSettingPanel();
            }

            // Verify that the FW configuration process has been executed successfully.
            bContinue = m_clProjectSettings.isProjectComplete();

            // Verify if required Firmware version is available (found) or not.
            //-----------------------------------------------------------------
            if (bContinue) {
                String sFwName = m_clProjectSettings.getFirmwarePackage();
                // Same status handling as in startGenerateCode: 0 checks installation, 5 and 2
                // stop with a message, others continue.
                iStatus = (Integer)m_clUpdater.getSpecificTask(4, sFwName);
                switch (iStatus) {
                    case 0:
                        if (m_clProjectSettings.isDefaultFWLocation()) {
                            // Look if selected Firmware version plus its dependencies installed.
                            bFoundAllFw = (Boolean)m_clUpdater.getSpecificTask(8, null);
                            if (bFoundAllFw == false) {
                                // 1st: launch dialog box.
                                sWarningMessage = "The Firmware Package (" + sFwName + ") or one of its dependencies required by the Project is not available in your STM32CubeMX Repository.\n";
                                sWarningMessage += "\n";
                                sWarningMessage += "You can download the missing Firmware Package, but connection to Vendor Server is not setted.\n";
                                sWarningMessage += "Or you can continue and generate only source code, without Project settings.\n";
                                sWarningMessage += "\n";
                                sWarningMessage += "Set this connection (and download) now or Continue ?\n\n";
                                iRetUser = MXGuiUtils.showOptionDialog(1018,MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, clProxyOptions, clProxyOptions[0]);

                                if (iRetUser == JOptionPane.NO_OPTION) {
                                    // Continue without generating Project setting files.
                                    bGenProject = false;
                                } else {
                                    if (iRetUser == JOptionPane.YES_OPTION) { // Set Connection Settings
                                        if (MainPanel.isIdeMode() == false) {
                                            m_clUpdater.getSpecificTask(6, null);
                                            bContinue = (Boolean)m_clUpdater.getSpecificTask(8, null);
                                        }
                                    } else { // Cancel.
                                        bContinue = false;
                                    }
                                }
                            } else {
                                sWarningMessage = "The Firmware Package (" + sFwName + ") or one of its dependencies required by the Project is not available in your STM32CubeMX Repository.\n";
                                sWarningMessage += "\n";
                                sWarningMessage += "You can download the missing Firmware Package,\n";
                                sWarningMessage += "or you can continue and generate only source code, without Project settings.\n";
                                sWarningMessage += "\n";
                                sWarningMessage += "Download now or Continue ?\n\n";
                                if (MainPanel.isIdeMode()) {
                                    iRetUser = JOptionPane.YES_OPTION; // force download.
                                } else {
                                    iRetUser = JOptionPane.showOptionDialog(MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, clFwLibOptions, clFwLibOptions[0]);
                                }
                                switch (iRetUser) {
                                    case JOptionPane.NO_OPTION:
                                        // Continue without generating Project setting files.
                                        bGenProject = false;
                                        break;
                                    case JOptionPane.CANCEL_OPTION:
                                        // Cancel.
                                        bContinue = false;
                                    // As in generation, Cancel falls through to break after
                                    // clearing bContinue, and a closed dialog lands in default and
                                    // counts as Download.
                                    case JOptionPane.YES_OPTION:
                                        // Download requested through...
                                    default:
                                        break;
                                    }
                            }

                            if (bContinue && bGenProject && m_clProjectSettings.isDefaultFWLocation()) {
                                bContinue = (Boolean)m_clUpdater.getSpecificTask(5,sFwName);
                            }
                        } else {
                            bFoundAllFw = isAvailablleFW(m_clProjectSettings.getM_sCustomerFirmwarePackage()) ;

                            if(bFoundAllFw == false){
                                bGenProject = false;
                            } else {
                                bGenProject = true;
                            }
                        }
                    break;
                    case 5:
                        // Error: FW downloading in background.
                        sWarningMessage = "The Firmware Package (" + sFwName + ") or one of its dependencies required by the Project is not available in your STM32CubeMX Repository.\n";
                        sWarningMessage += "\nBut 'STM32Cube Updater' software is already downloading to Repository folder.\n";
                        sWarningMessage += "Please wait for the download to complete and reselect 'Generate Code'.\n\n";
                        JOptionPane.showMessageDialog(MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.INFORMATION_MESSAGE);
                        // Return to the caller.
                        bContinue = false;
                        break;
                    case 2:
                        // Error: updater window already open.
                        sWarningMessage = "The Firmware Package (" + sFwName + ") or one of its dependencies required by the Project is not available in your STM32CubeMX Repository.\n";
                        sWarningMessage += "\nThe 'Check for Update' or 'Install New Libraries' window is already open and prevents this Firmware Package download.";
                        sWarningMessage += "Please close it and reselect 'Generate Code'.\n\n";
                        JOptionPane.showMessageDialog(MicroXplorer.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.INFORMATION_MESSAGE);
                        // Return to the caller.
                        bContinue = false;
                        break;
                    default:
                        break;
                }
            }

            // The status event fires on both branches, so the GUI refresh happens even when a
            // check stops the flow.
            MxSystem.MxFirePropertyChange("EventGuiUpdateIPsStatus", "old", "new");

            // File manager task 4 runs only when the checks passed; on the old-style family path
            // bContinue stays false, so the method returns false.
            if (bContinue) {
                PluginView clFileManager = MicroXplorer.getIMainFrame().getMainPanel().getFileManagerPlugin();
                clFileManager.getSpecificTask(4, null);
            }
        } else {
            MxSystem.MxFirePropertyChange("EventGuiUpdateIPsStatus", "old", "new");
        }
        return bContinue;
    }

    /**
     * Display information to user when the project file is from an older CubeMX version (<5.5.0) 
     * contains Graphics firmware configuration 
     */
    @SuppressWarnings("serial")
    private void displayGFXUserHelps(){
        
        // The text is HTML for a JEditorPane, because a plain message string in JOptionPane does
        // not give clickable links.
        StringBuffer warnMsg = new StringBuffer();
        warnMsg.append("<p>The project you are opening contains Graphic firmware configuration.");
        warnMsg.append("<br>Starting from STM32CubeMX 5.5.0, Graphic firmware configuration management logic has changed.");
        warnMsg.append("<br>Please refer to Graphic firmware migration application note available at this link ");
        warnMsg.append("<a href=\"https://www.vendor.example/stm32cubemx_gfx_mw_migration\">www.vendor.example/stm32cubemx_gfx_mw_migration</a>");
        warnMsg.append("</p><p>");
        warnMsg.append("If you want to benefit from your previous configurations except the Graphic firmware one, you can start a new project and use ");
        warnMsg.append("<br>the 'import' feature.");
        warnMsg.append("<br>If you want to continue using your project in the former way you can dowload STM32CubeMX 5.4.0 or earlier versions at ");
        warnMsg.append("<br><a href=\"https://www.vendor.example/en/development-tools/stm32cubemx.html\">www.vendor.example/en/development-tools/stm32cubemx.html</a>");
        warnMsg.append("</p>");
        // Setting the content type to text/html makes the anchors render as links inside the pane.
        JEditorPane gfxMsg = new JEditorPane("text/html", "<html><body> " + warnMsg 
                      + " </body></html>");
        // handle link events
        gfxMsg.addHyperlinkListener(new HyperlinkListener()
        {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent he) 
            {
                // Only ACTIVATED events, i.e. clicks, open a link; hover enter and exit events are
                // ignored.
                if (he.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) //NOSONAR
                {
                    try 
                    {
                        // getDescription returns the href text as written, which is turned into a
                        // URI and opened in the system browser; a malformed URI or browser I/O
                        // error is only logged.
                        String myLink =  he.getDescription();
                        Desktop.getDesktop().browse(new URI(myLink));
                    } 
                    catch (URISyntaxException | IOException ex) 
                    {
                        MainProjectManager.log.error(ex);
                     }
                } 
            }
        });
        // A JEditorPane fires hyperlink events only when it is not editable, so this line is what
        // makes the click handler above work.
        gfxMsg.setEditable(false);
        // The pane is passed as the message object, so the dialog shows it as a component under
        // its own title rather than the shared one.
        JOptionPane.showMessageDialog(MicroXplorer.getMainFrame(), gfxMsg, "Loading a project containing graphic firmware configuration", JOptionPane.WARNING_MESSAGE);

    }
}
