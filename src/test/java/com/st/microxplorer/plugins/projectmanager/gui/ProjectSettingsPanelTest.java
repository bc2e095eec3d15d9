/*
 * Tests the project settings panel by typing into its ProjectChoiceDisplay as a user would. field
 * finds each input by the label shown just before it. The first test checks that save stores the
 * edited heap, stack and toolchain but keeps the name and location held in the settings. The
 * second answers the dialog opened by "config saveas" and checks the file written under the typed
 * name and folder.
 */
package com.st.microxplorer.plugins.projectmanager.gui;

import static com.st.microxplorer.plugins.projectmanager.TestProject.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.plugins.projectmanager.TestProject;
import com.st.microxplorer.plugins.projectmanager.engine.MainProjectManager;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;

import java.awt.Component;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

public class ProjectSettingsPanelTest {

    /** The field that follows the label in the display. */
    static Component field(ProjectChoiceDisplay display, String label) {
        // The code assumes each input is the component right after its label. A label that is
        // absent, or one that is the last component, ends in an ArrayIndexOutOfBoundsException
        // rather than null.
        Component[] components = display.getComponents();
        int i = 0;
        while (!((components[i] instanceof JLabel) && label.equals(((JLabel) components[i]).getText()))) {
            i++;
        }
        return components[i + 1];
    }

    @Test
    public void saveConfigKeepsTheNameAndLocationOfCommandsAndStoresEditedFields() throws Exception {
        ProjectSettings settings = new ProjectSettings();
        settings.setProjectName("demo");
        settings.setProjectPath("/work/demo");
        settings.setTargetToolchain("EWARM");
        ProjectSettingsPanel panel = new ProjectSettingsPanel(null, settings, null);
        panel.UpdateDialog(true, true);
        // A command changes the name after the panel was filled, as "project save" does.
        settings.setProjectName("cft");

        ProjectChoiceDisplay display = panel.getProjectChoiceDisplay();
        ((JTextField) field(display, "Project Name")).setText("typed");
        ((JTextField) field(display, "Project Location")).setText("/elsewhere");
        ((JComboBox<?>) field(display, "Toolchain / IDE")).getEditor().setItem("Makefile");
        ((JTextField) field(display, "Minimum Heap Size")).setText("0x300");
        ((JTextField) field(display, "Minimum Stack Size")).setText("0x600");
        // The two boolean arguments are passed as false here; what they select is not checked by
        // this test.
        display.save(false, false);

        // The name and location come from the settings, not from the typed text. "cft", set after
        // the panel was filled, survives, and "/work/demo" is not replaced by "/elsewhere".
        assertEquals("cft", settings.getProjectName());
        assertEquals("/work/demo", settings.getProjectPath());
        // The other three fields take the typed values.
        assertEquals("Makefile", settings.getTargetToolchain());
        assertEquals("0x300", settings.getHeapSize());
        assertEquals("0x600", settings.getStackSize());
    }

    @Test
    public void saveAsWritesTheProjectFileUnderTheNameAndLocationOfTheDialog() throws Exception {
        File ioc = TestProject.projectFile("saveas", "ProjectManager.TargetToolchain=Makefile");
        MainProjectManager manager = TestProject.start();
        assertTrue(run(manager, "config load " + ioc));
        File location = new File(ioc.getParentFile(), "copy");
        // The reaction is registered before the command that opens the dialog. It fills the name
        // and the location and answers "OK".
        TestProject.answer("OK", dialog -> {
            ProjectChoiceDisplay display = TestProject.find(dialog, ProjectChoiceDisplay.class);
            ((JTextField) field(display, "Project Name")).setText("copyproj");
            ((JTextField) field(display, "Project Location")).setText(location.getPath());
        });
        assertTrue(run(manager, "config saveas"));

        // The file is expected at location/copyproj.ioc, named and placed as typed in the dialog,
        // and still carrying the loaded MCU.
        String saved = TestProject.read(new File(location, "copyproj.ioc"));
        assertTrue(saved.contains("Mcu.Name=STM32F407VGTx\n"));
        assertTrue(saved.contains("ProjectManager.ProjectName=copyproj\n"));
    }
}
