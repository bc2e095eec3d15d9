/*
 * A modal dialog built on its own ProjectSettingsPanel, which has no owner, so it never replaces
 * the content of the main window. OK saves the three displays, including name and location, and
 * then refreshes any ProjectSettingsPanel placed directly in the owner's content pane. Cancel only
 * hides the dialog; leftover edits stay in the fields until the next showDialog refills them.
 */
package com.st.microxplorer.plugins.projectmanager.gui;

import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The modal project settings dialog: the displays of a settings panel, with OK, which stores the
 * edited values, and Cancel.
 */
@SuppressWarnings("serial")
public class ProjectSettingsDialog extends JDialog {
    private final ProjectSettingsPanel m_clPanel;

    public ProjectSettingsDialog(JFrame clOwner, ProjectSettings clProjectSettings, PluginView clUpdater) {
        super(clOwner, "Project Settings", true);
        // With a null owner, the panel's showDialog only refreshes the fields.
        m_clPanel = new ProjectSettingsPanel(null, clProjectSettings, clUpdater);
        JButton clOk = new JButton("OK");
        JButton clCancel = new JButton("Cancel");
        clOk.addActionListener(e -> {
            m_clPanel.getProjectChoiceDisplay().save(true, true);
            m_clPanel.getCodeGenChoiceDisplay().save();
            m_clPanel.getCodeGenSortingDisplay().save();
            // The panel of the main window shows the stored values too.
            if (clOwner != null) {
                // Only the top-level components of the content pane are searched, not panels
                // nested inside them.
                for (Component clComponent : clOwner.getContentPane().getComponents()) {
                    if (clComponent instanceof ProjectSettingsPanel) {
                        ((ProjectSettingsPanel) clComponent).refresh();
                    }
                }
            }
            setVisible(false);
        });
        clCancel.addActionListener(e -> setVisible(false));
        JPanel clButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        clButtons.add(clOk);
        clButtons.add(clCancel);
        add(m_clPanel, BorderLayout.CENTER);
        add(clButtons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(clOwner);
    }

    /**
     * Shows the dialog filled from the settings, titled for a save-as when bSaveAs, until OK or
     * Cancel.
     */
    public void showDialog(boolean bSaveAs) {
        setTitle(bSaveAs ? "Save Project As" : "Project Settings");
        // The fields are refilled before showing, which drops any edit left by an earlier Cancel.
        m_clPanel.showDialog(bSaveAs);
        // Because the dialog is modal, this call returns only after OK or Cancel hides it.
        setVisible(true);
    }

    public CodeGenChoiceDisplay getCodeGenChoiceDisplay() {
        return m_clPanel.getCodeGenChoiceDisplay();
    }
}
