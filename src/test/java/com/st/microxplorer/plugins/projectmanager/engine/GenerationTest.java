/*
 * Drives code generation through command lines and checks the mx.scratch file it writes beside the
 * .ioc, plus the lists it saves back into the .ioc. Each test builds a fresh project with
 * TestProject.projectFile, opens it with a toolchain through open, runs "project generate", and
 * reads elements of the scratch file with items. The cases cover the defines chosen by HAL or LL
 * drivers, the files to remove on regeneration, copy type and under-root paths, and the cases
 * where only code is generated or generation fails.
 */
package com.st.microxplorer.plugins.projectmanager.engine;

import static com.st.microxplorer.plugins.projectmanager.TestProject.read;
import static com.st.microxplorer.plugins.projectmanager.TestProject.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.plugins.projectmanager.TestProject;
import com.st.microxplorer.plugins.projectmanager.model.ConfigFileManager;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class GenerationTest {

    /** Opens the project file with the toolchain set, so that the project is complete. */
    static MainProjectManager open(File ioc, String toolchain) throws Exception {
        // Each call starts a new manager, so two calls on the same file act as two sessions with
        // one .ioc between them.
        MainProjectManager manager = TestProject.start();
        assertTrue(run(manager, "config load " + ioc));
        // Setting the toolchain is what makes the project complete, so generation is not refused
        // for lack of it.
        assertTrue(run(manager, "project toolchain " + toolchain));
        return manager;
    }

    static File scratch(File ioc) {
        // The scratch file is always read from the .ioc's own folder.
        return new File(ioc.getParentFile(), "mx.scratch");
    }

    /** The items of a list element of the scratch file, joined by spaces. */
    static String items(File ioc, String element) throws Exception {
        // Non-greedy and DOTALL, so it takes the first element of that name even when its items
        // span several lines.
        Matcher matcher = Pattern.compile("<" + element + ">(.*?)</" + element + ">", Pattern.DOTALL).matcher(read(scratch(ioc)));
        // Example: "<L>\n<item>A</item>\n<item>B</item></L>" gives "\n A \n B ", then trim and the
        // whitespace collapse give "A B"; an absent element gives "".
        return matcher.find() ? matcher.group(1).replaceAll("</?item>", " ").trim().replaceAll("\\s+", " ") : "";
    }

    @Test
    public void projectGenerateWritesTheScratchFileAndKeepsTheUsedFiles() throws Exception {
        // Sets the heap to 0x300 and leaves the stack unset, so the 0x400 checked below is the
        // default.
        File ioc = TestProject.projectFile("gen", "ProjectManager.HeapSize=0x300");
        MainProjectManager manager = open(ioc, "EWARM");
        assertTrue(run(manager, "project generate"));

        String text = read(scratch(ioc));
        // The two-space indent pins projectName as a direct child of the root element.
        assertTrue(text.contains("\n  <projectName>gen</projectName>"));
        for (String element : new String[] {"<ide>EWARM</ide>", "<family>STM32F4xx</family>", "<cpuCore>ARM Cortex-M4</cpuCore>",
                "<fpu>FPv4-SP-D16</fpu>", "<HeapSize>0x300</HeapSize>", "<StackSize>0x400</StackSize>",
                "<file>../Drivers/STM32F4xx_HAL_Driver/Src/stm32f4xx_hal_gpio.c</file>",
                "<file>../Drivers/STM32F4xx_HAL_Driver/Src/stm32f4xx_hal_rcc_ex.c</file>",
                "<file>../Drivers/STM32F4xx_HAL_Driver/Src/stm32f4xx_hal_usart.c</file>"}) {
            assertTrue(element, text.contains(element));
        }
        // Order counts here: the family define, then HSE_VALUE, then the driver define.
        assertEquals("STM32F407xx HSE_VALUE=8000000 USE_HAL_DRIVER", items(ioc, "CdefinesList"));
        assertEquals("../Src/main.c", items(ioc, "mxSourceFilesNameList"));
        assertTrue(items(ioc, "halIncludePaths").contains("../Drivers/CMSIS/Include"));
        // The device system source is copied from the package into the project's Src folder.
        assertTrue(new File(ioc.getParentFile(), "Src/system_stm32f4xx.c").isFile());

        Properties saved = SettingsCommandsTest.load(ioc);
        // The used files are stored back in the .ioc as semicolon-separated lists, with main.c
        // first and the driver sources after it.
        assertTrue(saved.getProperty("PreviousUsedIarFiles.SourceFiles").startsWith("../Src/main.c;../Drivers/"));
        assertTrue(saved.getProperty("PreviousUsedIarFiles.HeaderPath").endsWith("../Inc;"));
        // In the stored form, = becomes : and every entry, the last one too, ends with a
        // semicolon.
        assertEquals("STM32F407xx;HSE_VALUE:8000000;USE_HAL_DRIVER;", saved.getProperty("PreviousUsedIarFiles.CDefines"));
    }

    @Test
    public void regenerationRemovesOnlyWhatIsNoLongerUsed() throws Exception {
        File ioc = TestProject.projectFile("again");
        assertTrue(run(open(ioc, "EWARM"), "project generate"));
        // Drops USART2 and lowers the IP count to match, then the next session regenerates from
        // the edited file.
        TestProject.write(ioc, read(ioc).replace("Mcu.IPNb=4", "Mcu.IPNb=3").replace("Mcu.IP3=USART2\n", ""));
        assertTrue(run(open(ioc, "EWARM"), "project generate"));
        // Only the USART HAL source is no longer used, so it is the only file marked for removal.
        assertEquals("../Drivers/STM32F4xx_HAL_Driver/Src/stm32f4xx_hal_usart.c", items(ioc, "SourceFilesToRemove"));
        // Defines still used after USART2 is gone must not be marked for removal.
        assertFalse(items(ioc, "cDefineToRemove").matches(".*(STM32F407xx|USE_HAL_DRIVER|HSE_VALUE).*"));
    }

    @Test
    public void driversDecideTheDefines() throws Exception {
        File ioc = TestProject.projectFile("ll");
        MainProjectManager manager = open(ioc, "EWARM");
        // One IP on LL adds USE_FULL_LL_DRIVER in front and the LL USART source, while
        // USE_HAL_DRIVER stays for the IPs still on HAL.
        assertTrue(run(manager, "setDriver USART2 LL"));
        assertTrue(run(manager, "project generate"));
        assertEquals("USE_FULL_LL_DRIVER STM32F407xx HSE_VALUE=8000000 USE_HAL_DRIVER", items(ioc, "CdefinesList"));
        assertTrue(read(scratch(ioc)).contains("<isLLUsed>true</isLLUsed>"));
        assertTrue(read(scratch(ioc)).contains("Src/stm32f4xx_ll_usart.c</file>"));

        // Once every IP is on LL, USE_HAL_DRIVER leaves the list and is marked for removal, and
        // the other defines come in a new order.
        for (String ip : new String[] {"GPIO", "RCC", "SYS"}) {
            assertTrue(run(manager, "setDriver " + ip + " LL"));
        }
        assertTrue(run(manager, "project generate"));
        assertEquals("USE_FULL_LL_DRIVER HSE_VALUE=8000000 STM32F407xx", items(ioc, "CdefinesList"));
        assertTrue(items(ioc, "cDefineToRemove").contains("USE_HAL_DRIVER"));
    }

    @Test
    public void copyTypeAndUnderRootChooseThePaths() throws Exception {
        File ioc = TestProject.projectFile("ref");
        MainProjectManager manager = open(ioc, "STM32CubeIDE");
        // With copy type 2 and under-root on, the scratch file is checked below for
        // copyAsReference and underRoot set to true.
        manager.getProjectSettings().setLibraryCopyType(2);
        assertTrue(run(manager, "project generateunderroot 1"));
        assertTrue(run(manager, "project generate"));
        String text = read(scratch(ioc));
        assertTrue(text.contains("<copyAsReference>true</copyAsReference>"));
        assertTrue(text.contains("<underRoot>true</underRoot>"));
        assertTrue(text.contains("<HALDriver>Drivers</HALDriver>"));
        // Include paths point into the repository's package folder rather than into a copy inside
        // the project.
        assertTrue(items(ioc, "halIncludePaths").startsWith(new File(TestProject.Repository, "STM32Cube_FW_F4_V1.27.1").getPath()));
        // The CubeIDE toolchain stores its used files under its own key prefix.
        assertTrue(SettingsCommandsTest.load(ioc).containsKey("PreviousUsedCubeIDEFiles.SourceFiles"));
    }

    @Test
    public void withoutFirmwareOrHalSupportOnlyTheCodeIsGenerated() throws Exception {
        // An empty package name with a custom firmware path to a missing folder: generation still
        // returns OK but writes no scratch file.
        File custom = TestProject.projectFile("custom", "ProjectManager.FirmwarePackage=");
        MainProjectManager manager = open(custom, "Makefile");
        assertTrue(run(manager, "project setCustomFWPath " + new File(TestProject.Root, "emptyFw")));
        assertTrue(run(manager, "project generate"));
        assertFalse(scratch(custom).exists());

        File firmware = TestProject.addFirmware("STM32Cube FW_F4 V1.25.0");
        File removed = TestProject.projectFile("removed", "ProjectManager.FirmwarePackage=STM32Cube FW_F4 V1.25.0");
        // Answers the question asked at open, where 1.25.0 is older than the fixture's 1.27.1
        // package.
        TestProject.answer("Continue");
        manager = open(removed, "Makefile");
        // The package is deleted after the open, so only the generation finds it missing.
        TestProject.deleteTree(firmware);
        // Continue makes generation go on without the package; it reports OK but writes no scratch
        // file.
        AtomicReference<String> question = TestProject.answer("Continue");
        assertTrue(run(manager, "project generate"));
        assertTrue(question.get().endsWith("Download now or Continue ?\n\n"));
        assertFalse(scratch(removed).exists());

        // An STM32W1 part fails verifyFamily, and generation then skips the scratch file while
        // still returning OK.
        File old = TestProject.projectFile("old", "Mcu.Name=STM32W108CBUx", "Mcu.Family=STM32W1");
        manager = open(old, "Makefile");
        assertFalse(manager.verifyFamily());
        assertTrue(run(manager, "project generate"));
        assertFalse(scratch(old).exists());
    }

    @Test
    public void theTcmFlashInterfaceOfACortexM7SetsTheLinkerLocation() throws Exception {
        // An empty F7 package folder is enough here, since only the linker location is checked.
        new File(TestProject.Repository, "STM32Cube_FW_F7_V1.17.0").mkdirs();
        // Mcu.IPNb=5 makes the added CORTEX_M7 entry count as the fifth IP.
        File ioc = TestProject.projectFile("tcm", "Mcu.Name=STM32F746ZGTx", "Mcu.Family=STM32F7", "Mcu.IPNb=5", "Mcu.IP4=CORTEX_M7",
                "CORTEX_M7.TCM_FlashInterfaceUsed=true", "ProjectManager.FirmwarePackage=STM32Cube FW_F7 V1.17.0");
        assertTrue(run(open(ioc, "EWARM"), "project generate"));
        // With the TCM flash interface used, the scratch file gets an icfloc of 2.
        assertTrue(read(scratch(ioc)).contains("<icfloc>2</icfloc>"));
    }

    @Test
    public void aMissingTemplateFailsTheGeneration() throws Exception {
        File ioc = TestProject.projectFile("notemplate");
        MainProjectManager manager = open(ioc, "EWARM");
        // The shared template is moved aside just for this test; the finally block puts it back so
        // the tests after it still have it.
        File template = new File(ConfigFileManager.devWorkspaceDir, "fileConfig.ftl");
        File aside = new File(template.getPath() + ".aside");
        assertTrue(template.renameTo(aside));
        try {
            assertFalse(run(manager, "project generate"));
        } finally {
            assertTrue(aside.renameTo(template));
        }
        // A failed generation leaves no scratch file behind.
        assertFalse(scratch(ioc).exists());
    }
}
