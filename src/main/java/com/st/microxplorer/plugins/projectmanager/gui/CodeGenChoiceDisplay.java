/*
 * Edits three code generator settings with the shared show and edited helpers of
 * ProjectChoiceDisplay. update shows the stored values and records them as the values shown; save
 * writes back only the controls changed since then and shows the result again. The template panel
 * and dialog are only stored through their setters.
 */
package com.st.microxplorer.plugins.projectmanager.gui;

import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The code generator display: library copy type, peripheral initialization in separate files,
 * generation under the project root, and the user template settings in use.
 */
@SuppressWarnings("serial")
public class CodeGenChoiceDisplay extends JPanel implements GuiConstants {
    private final ProjectSettings m_clProjectSettings;
    private final JComboBox<String> m_clLibraryCopy = new JComboBox<>(LibraryCopyTypeCte);
    private final JCheckBox m_clCoupleFilesByIp = new JCheckBox("Generate peripheral initialization as a pair of '.c/.h' files per peripheral");
    private final JCheckBox m_clUnderRoot = new JCheckBox("Generate under root");
    private TemplateSettingsPanel m_clTemplateSettingPanel;
    private TemplateSettingsDialog m_clTemplateSettingDialog;

    public CodeGenChoiceDisplay(ProjectSettings clProjectSettings) {
        super(new GridLayout(0, 1, 8, 8));
        m_clProjectSettings = clProjectSettings;
        add(m_clLibraryCopy);
        add(m_clCoupleFilesByIp);
        add(m_clUnderRoot);
    }

    public void update() {
        // The stored index picks the text, and that text selects the matching entry of the box.
        ProjectChoiceDisplay.show(m_clLibraryCopy, LibraryCopyTypeCte[m_clProjectSettings.getLibraryCopyType()]);
        ProjectChoiceDisplay.show(m_clCoupleFilesByIp, m_clProjectSettings.isCoupleFilesByIp());
        ProjectChoiceDisplay.show(m_clUnderRoot, m_clProjectSettings.isGeneratingUnderRoot());
    }

    /** Writes the edited values into the settings. */
    public void save() {
        if (ProjectChoiceDisplay.edited(m_clLibraryCopy) != null) {
            // The index is stored, not the text; it matches LibraryCopyTypeCte because the box is
            // built from that array in the same order.
            m_clProjectSettings.setLibraryCopyType(m_clLibraryCopy.getSelectedIndex());
        }
        if (ProjectChoiceDisplay.edited(m_clCoupleFilesByIp) != null) {
            m_clProjectSettings.setCoupleFilesByIp(m_clCoupleFilesByIp.isSelected());
        }
        if (ProjectChoiceDisplay.edited(m_clUnderRoot) != null) {
            m_clProjectSettings.setGeneratingUnderRoot(m_clUnderRoot.isSelected());
        }
        // Showing the values again makes the saved values the baseline for the next save.
        update();
    }

    public void setTemplateSettingPanel(TemplateSettingsPanel clPanel) {
        m_clTemplateSettingPanel = clPanel;
    }

    public void setTemplateSettingDialog(TemplateSettingsDialog clDialog) {
        m_clTemplateSettingDialog = clDialog;
    }
}
