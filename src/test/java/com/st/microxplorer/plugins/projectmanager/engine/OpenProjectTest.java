/*
 * Opens .ioc files through the manager and checks the settings it loads, the files it refuses and
 * the firmware questions it asks. Most tests start a new manager, queue a dialog answer with
 * TestProject.answer before the open that shows the dialog, and check the result of "config load"
 * and the settings afterwards. An older package is installed once for the class, so opening a file
 * that names it raises the migrate question while the fixture's newer package stays the latest.
 * The last test swaps in a fake Updater plug-in to make the package appear no longer managed.
 */
package com.st.microxplorer.plugins.projectmanager.engine;

import static com.st.microxplorer.plugins.projectmanager.TestProject.FirmwareCte;
import static com.st.microxplorer.plugins.projectmanager.TestProject.answer;
import static com.st.microxplorer.plugins.projectmanager.TestProject.projectFile;
import static com.st.microxplorer.plugins.projectmanager.TestProject.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.TestProject;
import com.st.microxplorer.plugins.projectmanager.gui.TemplateSettingsPanel;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;

public class OpenProjectTest {
    /**
     * Older than the fixture's package and installed for this class, so a project naming it is
     * offered migration to the newer one.
     */
    static final String OlderCte = "STM32Cube FW_F4 V1.24.0";

    @BeforeClass
    public static void installOlderFirmware() throws Exception {
        TestProject.addFirmware(OlderCte);
    }

    /** Opens the file as the host does; true when it was loaded. */
    static boolean open(MainProjectManager manager, File ioc) throws Exception {
        return run(manager, "config load " + ioc);
    }

    @Test
    public void aGoodFileOpensWithItsSettings() throws Exception {
        MainProjectManager manager = TestProject.start();
        File ioc = projectFile("good", "ProjectManager.StackSize=0x800", "ProjectManager.TargetToolchain=EWARM");
        // The project is loaded into the host first; the db version check and loadConfig are then
        // made on the same path.
        MxSystem.loadProject(ioc.getPath());
        assertTrue(manager.getLoadedFileDbVersion(ioc.getPath()));
        manager.loadConfig(ioc.getPath());
        ProjectSettings settings = manager.getProjectSettings();
        assertEquals("good", settings.getProjectName());
        assertEquals(ioc.getParent(), settings.getProjectPath());
        assertEquals("0x800", settings.getStackSize());
        assertTrue(settings.isProjectComplete());
        // A clean load of a good file leaves nothing to save.
        assertFalse(manager.isSaveNeeded());
    }

    @Test
    public void projectSaveWritesTheSettingsAndImportTakesThemBack() throws Exception {
        MainProjectManager manager = TestProject.start();
        File ioc = projectFile("saved", "ProjectManager.HeapSize=0x1000", "board=NUCLEO-F407", "ProjectManager.DefaultFWLocation=false");
        assertTrue(open(manager, ioc));
        File copy = new File(ioc.getParentFile(), "copy.ioc");
        // The copy holds only Mcu.Name, and "project save" then adds the settings next to it
        // rather than replacing it.
        TestProject.write(copy, "Mcu.Name=STM32F407VGTx\n");
        assertTrue(run(manager, "project save " + copy));
        Properties saved = SettingsCommandsTest.load(copy);
        assertEquals("cft", saved.getProperty("ProjectManager.ProjectName"));
        assertEquals("0x1000", saved.getProperty("ProjectManager.HeapSize"));
        assertEquals("STM32F407VGTx", saved.getProperty("Mcu.Name"));

        // Changes the heap after the save, so the import below proves the saved value comes back.
        assertTrue(run(manager, "project set heapsize 0x2000"));
        assertTrue(run(manager, "project import"));
        ProjectSettings settings = manager.getProjectSettings();
        assertEquals("0x1000", settings.getHeapSize());
        assertEquals("cft", settings.getProjectName());
        // Import sets the default firmware location, although the opened file had it false.
        assertTrue(settings.isDefaultFWLocation());
        // After the import the board is named custom and is not loaded, and the main panel is
        // marked modified.
        assertEquals("custom", MxSystem.getMxBoard().getBoardName());
        assertFalse(MxSystem.getMxBoard().isBoardLoaded());
        assertTrue(MicroXplorer.getIMainFrame().getMainPanel().isModified());

        // Cleared before "config new", which sets it again along with the default name and heap
        // size.
        TemplateSettingsPanel.setSourceCheckBoxSelected(false);
        assertTrue(run(manager, "config new"));
        assertEquals("", settings.getProjectName());
        assertEquals("0x200", settings.getHeapSize());
        assertTrue(TemplateSettingsPanel.isSourceCheckBoxSelected());
    }

    @Test
    public void filesThatCannotBeOpenedAreRefused() throws Exception {
        MainProjectManager manager = TestProject.start();
        // The error dialog is modal and would block the open, so the answer thread must start
        // first.
        AtomicReference<String> message = answer("OK");
        assertFalse(open(manager, new File(TestProject.Root, "none.ioc")));
        assertTrue(message.get().endsWith("none.ioc does not seem to be a valid Project file"));

        // Written as a backslash followed by u00zz, a malformed Unicode escape, so the file cannot
        // be parsed.
        File malformed = projectFile("malformed", "Mcu.UserConstants=\\u00zz");
        message = answer("OK");
        assertFalse(open(manager, malformed));
        assertTrue(message.get().endsWith("does not seem to be a valid Project file"));

        message = answer("OK");
        // The appended 6.1.0 follows the default 6.0.1 line and is the version the open sees as
        // newer than the tool.
        assertFalse(open(manager, projectFile("newer", "MxCube.Version=6.1.0")));
        assertTrue(message.get().endsWith("Please update to a newest CubeMX version to be able to open this IOC."));

        message = answer("OK");
        // An older version file with a STemWin graphics signal is refused with a message about
        // graphics.
        assertFalse(open(manager, projectFile("gfx", "MxCube.Version=5.4.0", "VP_GRAPHICS_VS-STemWin.Signal=GRAPHICS_VS_STemWin")));
        assertTrue(message.get().contains("Graphic firmware configuration"));
    }

    @Test
    public void anOlderInstalledPackageAsksWhetherToMigrate() throws Exception {
        MainProjectManager manager = TestProject.start();
        String older = "ProjectManager.FirmwarePackage=" + OlderCte;
        // Continue keeps the older package, turns the question off for the project and marks it as
        // needing a save.
        AtomicReference<String> question = answer("Continue");
        assertTrue(open(manager, projectFile("continue", older)));
        assertTrue(question.get().contains("is not the latest version available"));
        assertFalse(manager.getProjectSettings().isAskForMigrate());
        assertTrue(manager.isSaveNeeded());
        assertEquals(OlderCte, manager.getProjectSettings().getFirmwarePackage());

        // Migrate moves the project to the newest installed package, the fixture's.
        answer("Migrate");
        assertTrue(open(manager, projectFile("migrate", older)));
        assertEquals(FirmwareCte, manager.getProjectSettings().getFirmwarePackage());

        // Cancel refuses the open and leaves the previously loaded project, "migrate", in place.
        answer("Cancel");
        assertFalse(open(manager, projectFile("cancel", older)));
        assertEquals("migrate", manager.getProjectSettings().getProjectName());

        // With AskForMigrate=false no question is asked, so no answer is queued and the older
        // package is kept.
        assertTrue(open(manager, projectFile("noQuestion", older, "ProjectManager.AskForMigrate=false")));
        assertEquals(OlderCte, manager.getProjectSettings().getFirmwarePackage());
    }

    @Test
    public void aMissingPackageOffersDownloadOrMigration() throws Exception {
        MainProjectManager manager = TestProject.start();
        // V1.20.0 is not installed, so the open asks to download or migrate.
        String missing = "ProjectManager.FirmwarePackage=STM32Cube FW_F4 V1.20.0";
        AtomicReference<String> question = answer("Download");
        // Download ends the open as failed.
        assertFalse(open(manager, projectFile("download", missing)));
        assertTrue(question.get().endsWith("Download now or Migrate Project ?\n\n"));

        answer("Migrate");
        assertTrue(open(manager, projectFile("migrate", missing)));
        assertEquals(FirmwareCte, manager.getProjectSettings().getFirmwarePackage());

        answer("Cancel");
        assertFalse(open(manager, projectFile("cancel", missing)));
    }

    @Test
    public void aPackageNoLongerManagedIsMigrated() throws Exception {
        MainProjectManager manager = TestProject.start();
        MainPanel panel = MicroXplorer.getIMainFrame().getMainPanel();
        PluginView updater = panel.getPlugin("Updater");
        List<Object> newProjectArguments = new ArrayList<>();
        // Task 7 with an argument starting with "[STM32Cube" gets a fixed answer list; every other
        // task 7 call is recorded and passed on, as are all other tasks.
        panel.addPlugin("Updater", (task, arg) -> {
            if ((task == 7) && String.valueOf(arg).startsWith("[STM32Cube")) {
                return Arrays.asList(3, "DB.6.0.10");
            }
            if (task == 7) {
                newProjectArguments.add(arg);
            }
            return updater.getSpecificTask(task, arg);
        });
        manager.getUpdaterPlugin();
        AtomicReference<String> question = answer("Migrate");
        // Opening the fixture's own package gets the fixed answer, which makes it appear no longer
        // managed; Migrate is pressed.
        assertTrue(open(manager, projectFile("unmanaged")));
        assertTrue(question.get().contains("is no longer managed"));
        // Migration makes exactly one other task 7 call, with a list of three empty strings.
        assertEquals(Arrays.asList(Arrays.asList("", "", "")), newProjectArguments);
    }
}
