/* Stand-in for the host application: access to its main window and data folder. */
package com.st.microxplorer.maingui;

import java.io.File;

import javax.swing.JFrame;

public class MicroXplorer {
    private static JFrame mainFrame;
    private static IMainframe iMainFrame;

    /** The main window (null without a display) and the main frame interface. */
    public static void setMainFrame(JFrame frame, IMainframe iFrame) {
        mainFrame = frame;
        iMainFrame = iFrame;
    }

    public static JFrame getMainFrame() {
        return mainFrame;
    }

    public static IMainframe getIMainFrame() {
        return iMainFrame;
    }

    /** The data folder, the setting mx.db (default "db" in the working folder), with a final separator. */
    public static String getDataBaseInstallationPath() {
        return new File(System.getProperty("mx.db", "db")).getAbsolutePath() + File.separator;
    }
}
