package com.st.microxplorer.plugins.projectmanager.gui;

/**
 * User template settings of the settings panel: it shares the check-box states of the dialog.
 */
public class TemplateSettingsPanel extends TemplateSettingsDialog {
}
