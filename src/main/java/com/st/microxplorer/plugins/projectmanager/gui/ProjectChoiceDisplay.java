/*
 * Edits five project values laid out in label and field pairs. The static show and edited helpers,
 * also used by CodeGenChoiceDisplay, work as a pair: show records the value in a client property
 * of the field, and edited compares the current value with it. update fills every field from the
 * settings, and save writes back only the edited fields and then calls update so the saved values
 * become the new baseline.
 */
package com.st.microxplorer.plugins.projectmanager.gui;

import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;

import java.awt.GridLayout;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The project display: project name and location, toolchain, heap and stack sizes. Saving writes
 * back only the fields edited since they were filled.
 */
@SuppressWarnings("serial")
public class ProjectChoiceDisplay extends JPanel {
    /**
     * Client property key under which show records the value shown in each field.
     */
    static final String ShownValueCte = "shown";

    private final ProjectSettings m_clProjectSettings;
    private final JTextField m_clProjectName = new JTextField();
    private final JTextField m_clProjectLocation = new JTextField();
    private final JComboBox<String> m_clToolchain = new JComboBox<>(EngineConstants.AllSupported_IDEListCte);
    private final JTextField m_clHeapSize = new JTextField();
    private final JTextField m_clStackSize = new JTextField();

    public ProjectChoiceDisplay(ProjectSettings clProjectSettings) {
        super(new GridLayout(0, 2, 8, 8));
        m_clProjectSettings = clProjectSettings;
        // Editable, so a toolchain name that is not in the list can be typed.
        m_clToolchain.setEditable(true);
        addRow(this, "Project Name", m_clProjectName);
        addRow(this, "Project Location", m_clProjectLocation);
        addRow(this, "Toolchain / IDE", m_clToolchain);
        addRow(this, "Minimum Heap Size", m_clHeapSize);
        addRow(this, "Minimum Stack Size", m_clStackSize);
    }

    static void addRow(JPanel clPanel, String sLabel, JComponent clField) {
        clPanel.add(new JLabel(sLabel));
        clPanel.add(clField);
    }

    /** Shows a value and remembers it as the one shown. */
    static void show(JComponent clField, Object clValue) {
        // The value is recorded first, so edited returns null until the user changes the field. A
        // text field needs a String, and a check box needs a non-null Boolean, which is unboxed
        // here.
        clField.putClientProperty(ShownValueCte, clValue);
        if (clField instanceof JTextField) {
            ((JTextField) clField).setText((String) clValue);
        } else if (clField instanceof JCheckBox) {
            ((JCheckBox) clField).setSelected((Boolean) clValue);
        } else {
            ((JComboBox<?>) clField).setSelectedItem(clValue);
        }
    }

    /** The value of the field when the user changed it since it was shown, else null. */
    static String edited(JComponent clField) {
        Object clValue;
        if (clField instanceof JTextField) {
            clValue = ((JTextField) clField).getText();
        } else if (clField instanceof JCheckBox) {
            clValue = ((JCheckBox) clField).isSelected();
        } else {
            // An editable box holds typed text in its editor until Enter or a focus change.
            JComboBox<?> clBox = (JComboBox<?>) clField;
            // An editable box is read through its editor, so text typed but not yet committed
            // still counts as an edit.
            clValue = clBox.isEditable() ? clBox.getEditor().getItem() : clBox.getSelectedItem();
        }
        // Objects.equals also handles null. With "0x200" shown and "0x400" typed, the result is
        // "0x400"; typing "0x200" back gives null. A check box gives "true" or "false".
        return Objects.equals(clValue, clField.getClientProperty(ShownValueCte)) ? null : String.valueOf(clValue);
    }

    public void update() {
        show(m_clProjectName, m_clProjectSettings.getProjectName());
        show(m_clProjectLocation, m_clProjectSettings.getProjectPath());
        show(m_clToolchain, m_clProjectSettings.getTargetToolchain());
        show(m_clHeapSize, m_clProjectSettings.getHeapSize());
        show(m_clStackSize, m_clProjectSettings.getStackSize());
    }

    /**
     * Writes the edited values into the settings; the name and the location only when their flag
     * is set.
     */
    public void save(boolean bSaveName, boolean bSaveLocation) {
        // When a flag is false, a changed field is neither saved nor kept, because update below
        // refills it from the settings.
        if (bSaveName && (edited(m_clProjectName) != null)) {
            m_clProjectSettings.setProjectName(edited(m_clProjectName));
        }
        if (bSaveLocation && (edited(m_clProjectLocation) != null)) {
            m_clProjectSettings.setProjectPath(edited(m_clProjectLocation));
            // An edited location also becomes the toolchain location.
            m_clProjectSettings.setToolChainLocation(edited(m_clProjectLocation));
        }
        String sToolchain = edited(m_clToolchain);
        if (sToolchain != null) {
            m_clProjectSettings.setTargetToolchain(sToolchain);
            // The toolchain version is derived from the name just stored.
            m_clProjectSettings.setToolchainVersionFromToolchainName(sToolchain);
        }
        if (edited(m_clHeapSize) != null) {
            m_clProjectSettings.setHeapSize(edited(m_clHeapSize));
        }
        if (edited(m_clStackSize) != null) {
            m_clProjectSettings.setStackSize(edited(m_clStackSize));
        }
        update();
    }
}
