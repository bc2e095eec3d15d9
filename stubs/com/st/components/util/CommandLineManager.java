/* Stand-in for the host application: registry and dispatch of the typed commands. */
package com.st.components.util;

import java.util.Map;
import java.util.TreeMap;

public class CommandLineManager {
    private static final Map<String, CommandLineListener> listeners = new TreeMap<>();
    private static final Map<String, String> helps = new TreeMap<>();
    private static final Map<String, Integer> argCounts = new TreeMap<>();

    public static void addCommand(String command, String help, int argCount, CommandLineListener listener) {
        listeners.put(command, listener);
        helps.put(command, help);
        argCounts.put(command, argCount);
    }

    public static Map<String, String> getHelps() {
        return helps;
    }

    /**
     * Runs the longest registered command that the line starts with, giving it the number of
     * arguments it registered: the words after the command name, the last one holding the rest of
     * the line. Too few words print the command's help and give false, without running it.
     * Returns null when no registered command matches.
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
        int argCount = argCounts.get(command);
        String[] args = (rest.isEmpty() || (argCount == 0)) ? new String[0] : rest.split("\\s+", argCount);
        if (args.length < argCount) {
            System.out.println(helps.get(command));
            return false;
        }
        return listeners.get(command).onCommandEntered(args);
    }
}
