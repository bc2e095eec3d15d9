/* Stand-in for the host application: the current MCU, board and project file, and its events. */
package com.st.microxplorer.mxsystem;

import com.st.components.util.ParameterSetting;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.mcu.Board;
import com.st.microxplorer.mcu.Mcu;

import convertor.Convertor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class MxSystem {
    private static final PropertyChangeSupport events = new PropertyChangeSupport(MxSystem.class);
    private static Mcu mcu;
    private static Board board = new Board("");
    private static String projectFile;

    /** Opens a project file: its MCU, IPs and board become the current ones. */
    public static void loadProject(String fileName) throws Exception {
        ParameterSetting project = new ParameterSetting(fileName);
        mcu = new Mcu(project.getProperties(), new Convertor().getDeviceDataBase());
        board = new Board(project.getProperties().getProperty("board", ""));
        projectFile = fileName;
        CodeGenerator.clearIPDrivers();
    }

    public static Mcu getMxMcu() {
        return mcu;
    }

    public static Board getMxBoard() {
        return board;
    }

    public static String getProjectFile() {
        return projectFile;
    }

    public static void setProjectFile(String fileName) {
        projectFile = fileName;
    }

    public static void addPropertyChangeListener(PropertyChangeListener listener) {
        events.addPropertyChangeListener(listener);
    }

    public static void MxFirePropertyChange(String name, Object oldValue, Object newValue) {
        events.firePropertyChange(name, oldValue, newValue);
    }
}
