package com.st.microxplorer.plugins.projectmanager.gui;

/**
 * Toolchain information of an imported project.
 */
public class ImportToolchain {
}
