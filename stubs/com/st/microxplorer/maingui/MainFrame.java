/* Stand-in for the host application: its main window, created only when a display exists. */
package com.st.microxplorer.maingui;

import javax.swing.JFrame;

public class MainFrame extends JFrame implements IMainframe {
    private final MainPanel mainPanel;

    public MainFrame(MainPanel mainPanel) {
        super("MCU configuration");
        this.mainPanel = mainPanel;
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setSize(900, 650);
    }

    @Override
    public MainPanel getMainPanel() {
        return mainPanel;
    }
}
