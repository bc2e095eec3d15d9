/*
 * Groups the project, code generator and advanced settings displays and fills them from the
 * settings through refresh. The constructor passes the updater to the settings before building the
 * displays, then fills them once. showDialog refills them and, when a main window is given, makes
 * this panel its only content. Callers reach the displays through the getters to save edits.
 */
package com.st.microxplorer.plugins.projectmanager.gui;

import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;

import java.awt.BorderLayout;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.xml.sax.SAXException;

/**
 * The project manager panel: the project, code generator and advanced settings displays, shown in
 * the host's main window when there is one.
 */
@SuppressWarnings("serial")
public class ProjectSettingsPanel extends JPanel implements GuiConstants {
    private final JFrame m_clOwner;
    private final ProjectChoiceDisplay m_clProjectChoiceDisplay;
    private final CodeGenChoiceDisplay m_clCodeGenChoiceDisplay;
    private final CodeGenSortingDisplay m_clCodeGenSortingDisplay = new CodeGenSortingDisplay();

    /**
     * @param clOwner the main window, or null
     * @param clUpdater handed to the settings, which take the repository folders from it
     */
    public ProjectSettingsPanel(JFrame clOwner, ProjectSettings clProjectSettings, PluginView clUpdater) {
        super(new BorderLayout());
        m_clOwner = clOwner;
        // This is done before the displays are built, so the first refresh reads settings that
        // already have the updater.
        clProjectSettings.setLoadImportProject(false, clUpdater);
        m_clProjectChoiceDisplay = new ProjectChoiceDisplay(clProjectSettings);
        m_clCodeGenChoiceDisplay = new CodeGenChoiceDisplay(clProjectSettings);
        m_clProjectChoiceDisplay.setBorder(BorderFactory.createTitledBorder(ProjectTitleCte));
        m_clCodeGenChoiceDisplay.setBorder(BorderFactory.createTitledBorder(CodeGeneratorTitleCte));
        m_clCodeGenSortingDisplay.setBorder(BorderFactory.createTitledBorder(AdvancedSettingsTitleCte));
        JPanel clTop = new JPanel(new BorderLayout());
        clTop.add(m_clProjectChoiceDisplay, BorderLayout.NORTH);
        clTop.add(m_clCodeGenChoiceDisplay, BorderLayout.SOUTH);
        add(clTop, BorderLayout.NORTH);
        add(m_clCodeGenSortingDisplay, BorderLayout.CENTER);
        // The displays are filled at construction, so the panel shows the stored values before its
        // first showDialog.
        refresh();
    }

    /** Fills the three displays from the settings. */
    void refresh() {
        m_clProjectChoiceDisplay.update();
        m_clCodeGenChoiceDisplay.update();
        m_clCodeGenSortingDisplay.update();
    }

    /**
     * Shows the panel, filled from the settings, in the main window.
     */
    public void showDialog(boolean bSaveAs) {
        refresh();
        if (m_clOwner != null) {
            // Everything else in the main window's content pane is removed.
            m_clOwner.getContentPane().removeAll();
            m_clOwner.getContentPane().add(this);
            m_clOwner.revalidate();
            m_clOwner.repaint();
        }
    }

    /**
     * Fills the displays from the settings after a typed command or a load.
     */
    public void UpdateDialog(boolean bFromCommandLine, boolean bRefresh) throws InstantiationException, InvocationTargetException,
            IllegalAccessException, IOException, ClassNotFoundException, NoSuchMethodException, SAXException {
        // Without bRefresh the displays keep what they show, edits included.
        if (bRefresh) {
            refresh();
        }
    }

    public ProjectChoiceDisplay getProjectChoiceDisplay() {
        return m_clProjectChoiceDisplay;
    }

    public CodeGenChoiceDisplay getCodeGenChoiceDisplay() {
        return m_clCodeGenChoiceDisplay;
    }

    public CodeGenSortingDisplay getCodeGenSortingDisplay() {
        return m_clCodeGenSortingDisplay;
    }
}
