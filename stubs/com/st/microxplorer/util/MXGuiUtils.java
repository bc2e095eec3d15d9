/* Stand-in for the host application: option dialog with an id. */
package com.st.microxplorer.util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class MXGuiUtils {
    public static int showOptionDialog(int id, Component parent, Object message, String title, int optionType,
            int messageType, Icon icon, Object[] options, Object initialValue) {
        return JOptionPane.showOptionDialog(parent, message, title, optionType, messageType, icon, options, initialValue);
    }
}
