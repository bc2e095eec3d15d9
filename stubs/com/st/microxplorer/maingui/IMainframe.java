/* Stand-in for the host application: its main window. */
package com.st.microxplorer.maingui;

public interface IMainframe {
    MainPanel getMainPanel();
}
