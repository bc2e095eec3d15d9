/* Stand-in for the host application: registry and dispatch of the typed commands. */
package com.st.components.util;

import java.util.Map;
import java.util.TreeMap;

public class CommandLineManager {
    private static final Map<String, CommandLineListener> listeners = new TreeMap<>();
    private static final Map<String, String> helps = new TreeMap<>();

    public static void addCommand(String command, String help, int argCount, CommandLineListener listener) {
        listeners.put(command, listener);
        helps.put(command, help);
    }

    public static Map<String, String> getHelps() {
        return helps;
    }

    /**
     * Runs the longest registered command that the line starts with, every following word being
     * an argument. Returns null when no registered command matches.
     */
    public static Boolean execute(String line) {
        String command = null;
        for (String name : listeners.keySet()) {
            if ((line.equals(name) || line.startsWith(name + " "))
                    && (command == null || name.length() > command.length())) {
                command = name;
            }
        }
        if (command == null) {
            return null;
        }
        String rest = line.substring(command.length()).trim();
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        return listeners.get(command).onCommandEntered(args);
    }
}
