/*
 * Tests the typed project commands and the load and save of ProjectSettings. Each command test
 * starts a manager through TestProject, loads a project file with "config load" and runs command
 * lines through run. It then checks the true or false result, the text printed to System.out, and
 * the keys of the written .ioc read back as plain properties. output swaps System.out for a buffer
 * during one command, and load reads a saved file with java.util.Properties, so assertions see
 * each key exactly as it was written.
 */
package com.st.microxplorer.plugins.projectmanager.engine;

import static com.st.microxplorer.plugins.projectmanager.TestProject.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.plugins.projectmanager.TestProject;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class SettingsCommandsTest {

    static Properties load(File file) throws Exception {
        Properties properties = new Properties();
        try (Reader in = new FileReader(file)) {
            properties.load(in);
        }
        return properties;
    }

    /** Runs the command and returns what it printed. */
    static String output(MainProjectManager manager, String line) throws Exception {
        // The real stream is kept so the finally block can put it back even when run throws;
        // without that, every later test would print into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try {
            run(manager, line);
        } finally {
            System.setOut(out);
        }
        // Holds everything the command printed, including its final status line.
        return text.toString();
    }

    @Test
    public void typedCommandsChangeTheSettingsAndProjectPathSavesThem() throws Exception {
        MainProjectManager manager = TestProject.start();
        File ioc = TestProject.projectFile("cmd");
        File firmware = new File(TestProject.Root, "customFw");
        File parent = Files.createTempDirectory(TestProject.Root.toPath(), "out").toFile();
        assertTrue(run(manager, "config load " + ioc));
        // The assertion message is the line itself, so a failure names the refused command.
        // "project path" comes last, so the save the test expects from it already carries every
        // value set before it.
        for (String line : new String[] {"project name demo", "project toolchain MDK-ARM V5", "project set heapsize 0x300",
                "project set stacksize 0x600", "project couplefilesbyip 1", "project generateunderroot 0",
                "project setCustomFWPath " + firmware, "project path " + parent}) {
            assertTrue(line, run(manager, line));
        }
        // "project name" with no argument is expected to be refused, leaving the name "demo".
        assertFalse(run(manager, "project name"));
        // A get command is expected to print the value and then the "OK" status line. Removing
        // "OK\n" leaves only the value, e.g. "0x300\n".
        assertEquals("0x300\n", output(manager, "project get heapsize").replace("OK\n", ""));
        assertEquals("0x600\n", output(manager, "project get stacksize").replace("OK\n", ""));
        ProjectSettings settings = manager.getProjectSettings();
        // Setting a custom firmware path is expected to turn off the default firmware location.
        assertFalse(settings.isDefaultFWLocation());
        // The location is expected to be the chosen parent folder with the project name appended,
        // parent/demo.
        assertEquals(new File(parent, "demo").getPath(), settings.getToolChainLocation());

        // The project file is expected under the appended folder and named after the project:
        // parent/demo/demo.ioc.
        Properties saved = load(new File(parent, "demo/demo.ioc"));
        assertEquals("demo", saved.getProperty("ProjectManager.ProjectName"));
        assertEquals("MDK-ARM V5", saved.getProperty("ProjectManager.TargetToolchain"));
        assertEquals("0x300", saved.getProperty("ProjectManager.HeapSize"));
        assertEquals("0x600", saved.getProperty("ProjectManager.StackSize"));
        // The numeric arguments are expected as booleans in the file: couplefilesbyip 1 gives
        // "true", and generateunderroot 0 gives "false".
        assertEquals("true", saved.getProperty("ProjectManager.CoupleFile"));
        assertEquals("false", saved.getProperty("ProjectManager.UnderRoot"));
        assertEquals(firmware.getPath(), saved.getProperty("ProjectManager.CustomerFirmwarePackage"));
        // No command here sets Mcu.Name, so it must carry over from the loaded project through the
        // save.
        assertEquals("STM32F407VGTx", saved.getProperty("Mcu.Name"));
    }

    @Test
    public void projectPathAppendsTheNameOnce() throws Exception {
        MainProjectManager manager = TestProject.start();
        assertTrue(run(manager, "config load " + TestProject.projectFile("once")));
        // The folder already ends with the project name "once". The expected path is therefore
        // .../once, not .../once/once.
        File folder = new File(Files.createTempDirectory(TestProject.Root.toPath(), "p").toFile(), "once");
        assertTrue(run(manager, "project path " + folder));
        assertEquals(folder.getPath(), manager.getProjectSettings().getProjectPath());
        // The project file is expected inside that folder, named after the project.
        assertTrue(new File(folder, "once.ioc").isFile());
    }

    @Test
    public void anUnknownToolchainIsRefusedWithTheAcceptedNames() throws Exception {
        MainProjectManager manager = TestProject.start();
        // The extra line starts the project on Makefile, so the check at the end can tell that the
        // refused value changed nothing.
        assertTrue(run(manager, "config load " + TestProject.projectFile("tool", "ProjectManager.TargetToolchain=Makefile")));
        String printed = output(manager, "project toolchain Foo");
        // The refusal is expected to print a header, then the accepted names one per line,
        // indented by two spaces, beginning with EWARM.
        assertTrue(printed.startsWith("Invalid toolchain, please select one of:\n  EWARM\n"));
        // STM32CubeIDE is expected last in the list, followed by the "KO" status line.
        assertTrue(printed.endsWith("STM32CubeIDE\nKO\n"));
        assertEquals("Makefile", manager.getProjectSettings().getTargetToolchain());
    }

    /**
     * Here ProjectSettings is used without a manager: an empty path must change nothing, and save
     * must rewrite only its own keys in an existing file.
     */
    @Test
    public void loadingAnEmptyPathKeepsTheValuesAndSaveKeepsTheOtherKeys() throws Exception {
        ProjectSettings settings = new ProjectSettings();
        settings.load(TestProject.projectFile("keep", "ProjectManager.HeapSize=0x900").getPath());
        settings.setStackSize("0x700");
        // An empty path is expected to leave both values: 0x900 read from the file and 0x700 set
        // in memory.
        settings.load("");
        assertEquals("0x900", settings.getHeapSize());
        assertEquals("0x700", settings.getStackSize());

        File other = new File(TestProject.Root, "other.ioc");
        // The target file holds an unrelated key and an older heap size, to show which keys save
        // replaces and which it keeps.
        TestProject.write(other, "Mcu.Name=STM32F407VGTx\nRCC.HSE_VALUE=8000000\nProjectManager.HeapSize=0x100\n");
        settings.save(other.getPath());
        Properties saved = load(other);
        // A key the settings don't own is expected to survive the save.
        assertEquals("8000000", saved.getProperty("RCC.HSE_VALUE"));
        // An owned key is overwritten: the stale 0x100 becomes the in-memory 0x900.
        assertEquals("0x900", saved.getProperty("ProjectManager.HeapSize"));
        // The name "keep" passed to projectFile is expected to come back as the project name.
        assertEquals("keep", saved.getProperty("ProjectManager.ProjectName"));
    }
}
