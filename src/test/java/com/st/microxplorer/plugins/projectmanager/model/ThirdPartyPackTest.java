/*
 * Tests third-party software packs in generated projects. pack lays out a pack's files in the test
 * repository and returns the .ioc lines that list it, and generate loads such a file and generates
 * it for EWARM. The tests then read mx.scratch, written next to the .ioc, and the ThirdPartyIp
 * keys saved back into the .ioc. They check that pack files are copied under
 * Middlewares/Third_Party and grouped, and that files are listed for removal when they leave the
 * pack or the pack leaves the project.
 */
package com.st.microxplorer.plugins.projectmanager.model;

import static com.st.microxplorer.plugins.projectmanager.TestProject.read;
import static com.st.microxplorer.plugins.projectmanager.TestProject.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.components.util.ParameterSetting;
import com.st.microxplorer.plugins.projectmanager.TestProject;
import com.st.microxplorer.plugins.projectmanager.engine.MainProjectManager;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

public class ThirdPartyPackTest {

    /**
     * Installs the pack Acme.Widget.<version> in the repository and returns the project file lines
     * that name it: a component with a source file, a header folder and file and a doc file, and an ST
     * driver component.
     */
    static String[] pack(String version) throws Exception {
        // The pack id is vendor.name.version, e.g. Acme.Widget.1.0.0, with its files under
        // Packs/Acme/Widget/1.0.0. Each test passes its own version, so every test writes a
        // different folder.
        String name = "Acme.Widget." + version;
        File folder = new File(TestProject.Repository, "Packs/Acme/Widget/" + version);
        TestProject.write(new File(folder, "Src/widget.c"), "/* widget */");
        TestProject.write(new File(folder, "Inc/widget.h"), "");
        TestProject.write(new File(folder, "Doc/readme.txt"), "Widget");
        TestProject.write(new File(folder, "Drivers/STM32F4xx_HAL_Driver/Src/stm32f4xx_hal_widget.c"), "/* driver */");
        // Each key is the pack id, a component id and a file kind (source, include, header, doc).
        // Mcu.ThirdPartyNb must match the number of Mcu.ThirdPartyN entries.
        return new String[] {"Mcu.ThirdPartyNb=1", "Mcu.ThirdParty0=" + name,
                name + ".AcmeCcWidgetJjSensorsJjDriver.source=Src/widget.c", name + ".AcmeCcWidgetJjSensorsJjDriver.include=Inc",
                name + ".AcmeCcWidgetJjSensorsJjDriver.header=Inc/widget.h",
                name + ".AcmeCcWidgetJjSensorsJjDriver.doc=Doc/readme.txt",
                name + ".STMicroelectronicsJjDeviceJjWidgetSsDriver.source=Drivers/STM32F4xx_HAL_Driver/Src/stm32f4xx_hal_widget.c"};
    }

    /** Opens the project file for EWARM and generates it. */
    static MainProjectManager generate(File ioc) throws Exception {
        MainProjectManager manager = TestProject.start();
        assertTrue(run(manager, "config load " + ioc));
        assertTrue(run(manager, "project toolchain EWARM"));
        assertTrue(run(manager, "project generate"));
        return manager;
    }

    @Test
    public void aPackReachesTheScratchFile() throws Exception {
        File ioc = TestProject.projectFile("pack", pack("1.0.0"));
        generate(ioc);
        String text = read(new File(ioc.getParentFile(), "mx.scratch"));
        // Expected: a Widget group and a Sensors/Driver group, and pack files copied under
        // ../Middlewares/Third_Party/Widget. The include folder is expected as a backslash path,
        // and the driver source at its own ../Drivers path, not under Middlewares.
        for (String element : new String[] {"<group name=\"Widget\">", "<group name=\"Sensors/Driver\">",
                "<file>../Middlewares/Third_Party/Widget/Src/widget.c</file>", "<file>../Middlewares/Third_Party/Widget/Doc/readme.txt</file>",
                "<item>..\\Middlewares\\Third_Party\\Widget\\Inc</item>",
                "<file>../Drivers/STM32F4xx_HAL_Driver/Src/stm32f4xx_hal_widget.c</file>"}) {
            assertTrue(element, text.contains(element));
        }
        // The .ioc is read again from disk, so the keys checked are the ones generation saved into
        // it.
        Properties saved = new ParameterSetting(ioc.getPath()).getProperties();
        assertEquals("Acme.Widget.1.0.0", saved.getProperty("ThirdPartyIp.ThirdPartyIpName#0"));
        // The source key is expected to join both components' sources with ';', the Acme component
        // first.
        assertEquals("Src/widget.c;Drivers/STM32F4xx_HAL_Driver/Src/stm32f4xx_hal_widget.c", saved.getProperty("ThirdPartyIp#Acme.Widget.1.0.0.source"));
        assertEquals("Inc", saved.getProperty("ThirdPartyIp#Acme.Widget.1.0.0.include"));
    }

    @Test
    public void aFileRemovedFromThePackIsRemovedOnRegeneration() throws Exception {
        File ioc = TestProject.projectFile("packagain", pack("1.1.0"));
        MainProjectManager manager = generate(ioc);
        // A second generation with nothing changed must list no file to remove.
        assertTrue(run(manager, "project generate"));
        assertTrue(read(new File(ioc.getParentFile(), "mx.scratch")).contains("<SourceFilesToRemove/>"));
        // The source is deleted from the pack in the repository, not from the project.
        assertTrue(new File(TestProject.Repository, "Packs/Acme/Widget/1.1.0/Src/widget.c").delete());
        assertTrue(run(manager, "project generate"));
        String text = read(new File(ioc.getParentFile(), "mx.scratch"));
        // The deleted source is expected in the removal list by its pack-relative path and no
        // longer as a project file. The saved source key should keep only the driver file.
        assertTrue(text.contains("<item>Src/widget.c</item>"));
        assertFalse(text.contains("<file>../Middlewares/Third_Party/Widget/Src/widget.c</file>"));
        assertEquals("Drivers/STM32F4xx_HAL_Driver/Src/stm32f4xx_hal_widget.c", new ParameterSetting(ioc.getPath()).getProperty("ThirdPartyIp#Acme.Widget.1.1.0", "source"));
    }

    @Test
    public void theFilesOfARemovedPackAreRemovedOnRegeneration() throws Exception {
        File ioc = TestProject.projectFile("packgone", pack("1.2.0"));
        MainProjectManager manager = TestProject.start();
        assertTrue(run(manager, "config load " + ioc));
        assertTrue(run(manager, "project toolchain STM32CubeIDE"));
        assertTrue(run(manager, "project generate"));
        // The pack is removed by editing the .ioc text. (?m) makes ^ match at each line start, so
        // the Mcu.ThirdParty0 line and every line beginning "Acme." are dropped, and the count
        // becomes 0.
        TestProject.write(ioc, read(ioc).replaceAll("(?m)^(Mcu\\.ThirdParty0|Acme\\.).*\n", "").replace("ThirdPartyNb=1", "ThirdPartyNb=0"));
        // The edited file is loaded again so the manager generates from the project without the
        // pack.
        assertTrue(run(manager, "config load " + ioc));
        assertTrue(run(manager, "project generate"));
        String text = read(new File(ioc.getParentFile(), "mx.scratch"));
        // Only the text inside the removal list is searched. If the scratch file lacks the opening
        // tag, or has only the empty form <SourceFilesToRemove/>, indexOf gives -1 and substring
        // throws.
        String removed = text.substring(text.indexOf("<SourceFilesToRemove>"), text.indexOf("</SourceFilesToRemove>"));
        for (String file : new String[] {"Src/widget.c", "Inc/widget.h", "Doc/readme.txt"}) {
            // Removal entries are expected relative to the project root, with no "../", unlike the
            // file entries of the groups.
            assertTrue(file, removed.contains("<item>Middlewares/Third_Party/Widget/" + file + "</item>"));
        }
    }

    @Test
    public void aComponentWithoutGroupAndAHeaderWithoutFolderAreRead() throws Exception {
        String name = "Acme.Gadget.1.0.0";
        // The header sits at the pack root, with no folder.
        TestProject.write(new File(TestProject.Repository, "Packs/Acme/Gadget/1.0.0/gadget.h"), "");
        File ioc = TestProject.projectFile("nogroup", "Mcu.ThirdPartyNb=1", "Mcu.ThirdParty0=" + name, name + ".AcmeCcGadgetJjSensors.header=gadget.h");
        generate(ioc);
        // A header with no folder is expected to give the pack's own folder as the include path,
        // ending in a backslash.
        assertTrue(read(new File(ioc.getParentFile(), "mx.scratch")).contains("<item>..\\Middlewares\\Third_Party\\Gadget\\</item>"));
    }
}
