/*
 * Stand-in for the host application: its start. It builds the host state, creates the project
 * manager plug-in and its panel, then runs typed commands, one a line, from the script file named
 * in the arguments or from standard input. Host commands: config load <file>, config new,
 * settings, config saveas, report, external includes|sources <item>..., external group <name>
 * <file>..., external start, patch <file>, exit. Any other line goes to the plug-in's registered
 * commands.
 */
package com.st.microxplorer.maingui;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.FileManagerPlugin;
import com.st.microxplorer.plugin.ThirdPartyPlugin;
import com.st.microxplorer.plugin.UpdaterPlugin;
import com.st.microxplorer.plugins.projectmanager.engine.MainProjectManager;
import com.st.microxplorer.plugins.projectmanager.model.Group;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class STM32CubeMX {
    public static IMainframe getIMainFrame() {
        return MicroXplorer.getIMainFrame();
    }

    /** Builds the host state and the plug-in, as the host does at its start. */
    public static MainProjectManager start() throws Exception {
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
            Logger.getRootLogger().setLevel(Level.WARN);
        }
        MainPanel mainPanel = new MainPanel();
        if (GraphicsEnvironment.isHeadless()) {
            MicroXplorer.setMainFrame(null, () -> mainPanel);
        } else {
            MainFrame frame = new MainFrame(mainPanel);
            MicroXplorer.setMainFrame(frame, frame);
        }
        MainProjectManager manager = new MainProjectManager();
        mainPanel.addPlugin("Updater", new UpdaterPlugin());
        mainPanel.addPlugin("ThirdParty", new ThirdPartyPlugin());
        mainPanel.addPlugin("FileManager", new FileManagerPlugin(manager));
        manager.showProjectSettingPanel();
        return manager;
    }

    /** Runs one host command or plug-in command and prints its result; false for KO. */
    public static boolean run(MainProjectManager manager, String line) throws Exception {
        Boolean result = true;
        if (line.startsWith("config load ")) {
            String file = line.substring("config load ".length()).trim();
            result = false;
            try {
                MxSystem.loadProject(file);
            } catch (Exception e) {
                System.out.println(file + ": " + e.getMessage());
            }
            if (manager.getLoadedFileDbVersion(file)) {
                manager.loadConfig(file);
                manager.verifyFamily();
                result = true;
            }
        } else if (line.equals("config new")) {
            manager.resetConfig();
            // The host shows the new project's settings panel.
            manager.showProjectSettingPanel();
        } else if (line.equals("settings")) {
            manager.showProjectSetting();
        } else if (line.equals("config saveas")) {
            result = manager.saveAsConfig();
            if (result) {
                manager.launchNewSave();
            }
        } else if (line.equals("report")) {
            manager.startGenerateReport();
        } else if (line.equals("external start")) {
            result = manager.startSettingForExternalTool();
        } else if (line.matches("external (includes|sources|group) .+")) {
            // The external tool's lists: one key a line, a group being its name and its files.
            List<String> items = new ArrayList<>(Arrays.asList(line.split("\\s+")));
            String kind = items.remove(1);
            items.remove(0);
            Map<String, List> settings = new HashMap<>();
            if (kind.equals("group")) {
                settings.put("Groups", Arrays.asList(new Group(items.remove(0), items, false)));
            } else {
                settings.put(kind.equals("includes") ? "Includes" : "Sources", items);
            }
            result = manager.setMXProjectSettings(settings);
        } else if (line.startsWith("patch ")) {
            manager.installPatch(line.substring("patch ".length()).trim());
        } else {
            result = CommandLineManager.execute(line);
            if (result == null) {
                System.out.println("Unknown command: " + line);
                CommandLineManager.getHelps().values().forEach(help -> System.out.println("  " + help));
                return false;
            }
        }
        System.out.println(result ? "OK" : "KO");
        return result;
    }

    public static void main(String[] args) throws Exception {
        MainProjectManager manager = start();
        if (MicroXplorer.getMainFrame() != null) {
            SwingUtilities.invokeAndWait(() -> MicroXplorer.getMainFrame().setVisible(true));
        }
        BufferedReader in = new BufferedReader((args.length > 0) ? new FileReader(args[0]) : new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            try {
                if (line.equals("exit")) {
                    System.out.print(manager.getBusyText());
                    if (!manager.isBusy()) {
                        break;
                    }
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    run(manager, line);
                }
            } catch (Exception e) {
                System.out.println("KO: " + e);
            }
        }
        System.exit(0);
    }
}
