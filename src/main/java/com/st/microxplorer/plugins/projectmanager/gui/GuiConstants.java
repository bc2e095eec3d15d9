/*
 * Titles of the three settings displays and the library copy texts, whose positions match the
 * library copy type index stored in the project settings.
 */
package com.st.microxplorer.plugins.projectmanager.gui;

/**
 * Texts shared by the project manager windows.
 */
public interface GuiConstants {
    String ProjectTitleCte = "Project";
    String CodeGeneratorTitleCte = "Code Generator";
    String AdvancedSettingsTitleCte = "Advanced Settings";

    /** Library copy types, by their index in the settings. */
    String[] LibraryCopyTypeCte = {"Copy all used libraries into the project folder",
            "Copy only the necessary library files", "Add necessary library files as reference in the toolchain project configuration file"};
}
