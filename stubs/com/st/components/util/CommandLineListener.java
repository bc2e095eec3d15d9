/* Stand-in for the host application: handler of one typed command. */
package com.st.components.util;

public interface CommandLineListener {
    boolean onCommandEntered(String[] args);
}
