/*
 * Two check box states kept in static fields, both true at start and shared by every instance and
 * caller; the class only sets and reads them.
 */
package com.st.microxplorer.plugins.projectmanager.gui;

/**
 * User template settings of the settings dialog: the states of its source and destination check
 * boxes, shared by every instance.
 */
public class TemplateSettingsDialog {
    private static boolean sourceCheckBoxSelected = true;
    private static boolean destinationCheckBoxSelected = true;

    public static void setSourceCheckBoxSelected(boolean selected) {
        sourceCheckBoxSelected = selected;
    }

    public static void setDestinationCheckBoxSelected(boolean selected) {
        destinationCheckBoxSelected = selected;
    }

    public static boolean isSourceCheckBoxSelected() {
        return sourceCheckBoxSelected;
    }

    public static boolean isDestinationCheckBoxSelected() {
        return destinationCheckBoxSelected;
    }
}
