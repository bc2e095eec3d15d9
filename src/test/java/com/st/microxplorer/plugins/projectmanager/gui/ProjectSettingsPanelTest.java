package com.st.microxplorer.plugins.projectmanager.gui;

import static org.junit.Assert.assertEquals;

import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

public class ProjectSettingsPanelTest {

    /** The field that follows the label in the display. */
    static Component field(ProjectChoiceDisplay display, String label) {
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
        display.save(false, false);

        assertEquals("cft", settings.getProjectName());
        assertEquals("/work/demo", settings.getProjectPath());
        assertEquals("Makefile", settings.getTargetToolchain());
        assertEquals("0x300", settings.getHeapSize());
        assertEquals("0x600", settings.getStackSize());
    }
}
