/*
 * Exercises the public calls the host makes on the manager outside the command flow of opening and
 * generating. Extra tool lists are registered with "external" commands and must show up in the
 * next scratch file. A wrapped Updater plug-in watches the busy state during a generation. An
 * interrupt raised from inside the file manager plug-in cancels one. A "patch" command replaces
 * the generation template. Firmware folders are checked for their HAL driver and CMSIS folders.
 */
package com.st.microxplorer.plugins.projectmanager.engine;

import static com.st.microxplorer.plugins.projectmanager.TestProject.read;
import static com.st.microxplorer.plugins.projectmanager.TestProject.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.TestProject;
import com.st.microxplorer.plugins.projectmanager.model.ConfigFileManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Public calls that the host makes: the external tool, the busy state, the patch, the firmware folder. */
public class HostCallsTest {

    @Test
    public void externalToolListsReachTheNextGeneration() throws Exception {
        File ioc = TestProject.projectFile("ext", "ProjectManager.TargetToolchain=Makefile");
        MainProjectManager manager = TestProject.start();
        assertTrue(run(manager, "config load " + ioc));
        // Include paths, sources and a named group are only recorded by these commands; "external
        // start" then has them used.
        assertTrue(run(manager, "external includes Middlewares/Tool/Inc"));
        assertTrue(run(manager, "external sources Middlewares/Tool/Src/tool.c"));
        assertTrue(run(manager, "external group Tool Middlewares/Tool/Src/tool.c"));
        List<String> events = new ArrayList<>();
        // Records the name of every property change event the host fires from here on.
        MxSystem.addPropertyChangeListener(event -> events.add(event.getPropertyName()));
        assertTrue(run(manager, "external start"));
        assertTrue(run(manager, "project generate"));

        String text = read(new File(ioc.getParentFile(), "mx.scratch"));
        // The tool include comes right after the project's own Inc entry.
        assertTrue(text.contains("<item>Inc</item>\n    <item>Middlewares/Tool/Inc</item>"));
        assertTrue(text.contains("<item>Middlewares/Tool/Src/tool.c</item>"));
        assertTrue(text.contains("<externalGroups>\n    <group name=\"Tool\">\n      <file>Middlewares/Tool/Src/tool.c</file>"));

        // Cleared so only events from the next load and the failed start are counted.
        events.clear();
        assertTrue(run(manager, "config load " + TestProject.projectFile("w1", "Mcu.Name=STM32W108CBUx", "Mcu.Family=STM32W1")));
        // An STM32W1 project refuses the external tool start.
        assertFalse(run(manager, "external start"));
        // The load and the failed start together fire just one event, an IP status update.
        assertEquals(Arrays.asList("EventGuiUpdateIPsStatus"), events);
    }

    @Test
    public void theEngineIsBusyDuringAGenerationAndStopsOnCancel() throws Exception {
        File ioc = TestProject.projectFile("busy", "ProjectManager.TargetToolchain=EWARM");
        MainProjectManager manager = TestProject.start();
        assertTrue(run(manager, "config load " + ioc));
        MainPanel panel = MicroXplorer.getIMainFrame().getMainPanel();
        PluginView updater = panel.getPlugin("Updater");
        List<String> busyTexts = new ArrayList<>();
        // Replaces the Updater plug-in with one that records the busy state on each task and then
        // hands the task to the real plug-in, so generation still works.
        panel.addPlugin("Updater", (task, arg) -> {
            busyTexts.add(manager.isBusy() + " " + manager.getBusyText());
            return updater.getSpecificTask(task, arg);
        });
        assertTrue(run(manager, "project generate"));
        // The first Updater task comes while generation runs, when the manager reports busy with
        // the generation text.
        assertTrue(busyTexts.get(0).startsWith("true Code is being generated:"));
        assertFalse(manager.isBusy());
        // After generation the busy text is reset to an empty string.
        assertEquals("", manager.getBusyText());

        // Deleted so its absence after the cancelled run shows nothing was written.
        Files.delete(new File(ioc.getParentFile(), "mx.scratch").toPath());
        PluginView fileManager = panel.getFileManagerPlugin();
        panel.addPlugin("FileManager", (task, arg) -> {
            // Sets the interrupt flag when the file manager is asked for a task; generation sees
            // it as a cancel and returns KO.
            Thread.currentThread().interrupt();
            return fileManager.getSpecificTask(task, arg);
        });
        try {
            assertFalse(run(manager, "project generate"));
        } finally {
            // Clears the flag, which would otherwise stay set on the test thread and break later
            // tests.
            Thread.interrupted();
        }
        assertFalse(new File(ioc.getParentFile(), "mx.scratch").exists());
    }

    @Test
    public void anInstalledPatchIsUsedByTheNextGeneration() throws Exception {
        File template = new File(ConfigFileManager.devWorkspaceDir, "fileConfig.ftl");
        // Kept so the finally block can restore the shared template that the patch overwrites.
        String original = read(template);
        File ioc = TestProject.projectFile("patch", "ProjectManager.TargetToolchain=EWARM");
        MainProjectManager manager = TestProject.start();
        assertTrue(run(manager, "config load " + ioc));
        File patch = new File(ioc.getParentFile(), "fileConfig.ftl");
        TestProject.write(patch, "<Project><patched>${projectName}</patched></Project>");
        try {
            // A patch file that does not exist still returns OK and leaves the template as it was.
            assertTrue(run(manager, "patch " + new File(ioc.getParentFile(), "none.ftl")));
            assertEquals(original, read(template));
            assertTrue(run(manager, "patch " + patch));
            assertTrue(run(manager, "project generate"));
            // The patched template renders ${projectName} with the project's name, "patch".
            assertTrue(read(new File(ioc.getParentFile(), "mx.scratch")).contains("<patched>patch</patched>"));
        } finally {
            TestProject.write(template, original);
        }
    }

    @Test
    public void aFirmwareFolderNeedsTheHalDriverAndCmsisFolders() throws Exception {
        MainProjectManager manager = TestProject.start();
        assertTrue(run(manager, "config load " + TestProject.projectFile("fw")));
        File firmware = new File(TestProject.Repository, "STM32Cube_FW_F4_V1.27.1");
        // The fixture package has both Drivers/STM32F4xx_HAL_Driver and Drivers/CMSIS, so it is
        // accepted.
        assertTrue(manager.isAvailablleFW(firmware.getPath()));
        File halOnly = new File(TestProject.Root, "halOnly");
        new File(halOnly, "Drivers/STM32F4xx_HAL_Driver").mkdirs();
        assertFalse(manager.isAvailablleFW(halOnly.getPath()));
        File cmsisFile = new File(TestProject.Root, "cmsisFile");
        new File(cmsisFile, "Drivers/STM32F4xx_HAL_Driver").mkdirs();
        // Drivers/CMSIS written as a plain file rather than a folder makes the check fail.
        TestProject.write(new File(cmsisFile, "Drivers/CMSIS"), "");
        assertFalse(manager.isAvailablleFW(cmsisFile.getPath()));
        File otherFamily = new File(TestProject.Root, "otherFamily");
        // A HAL driver folder of another family does not count for this F4 project.
        new File(otherFamily, "Drivers/STM32L4xx_HAL_Driver").mkdirs();
        new File(otherFamily, "Drivers/CMSIS").mkdirs();
        assertFalse(manager.isAvailablleFW(otherFamily.getPath()));
    }
}
