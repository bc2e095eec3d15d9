/*
 * Stand-in for the host application: the updater plug-in. It works on the firmware repository
 * folder of this machine (setting mx.repository) and downloads nothing: it answers as a machine
 * without network would.
 */
package com.st.microxplorer.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdaterPlugin implements PluginView {
    private String firmware = "";

    public static String getRepositoryFolder() {
        String folder = System.getProperty("mx.repository", System.getProperty("user.home") + "/STM32Cube/Repository");
        return new File(folder).getAbsolutePath() + File.separator;
    }

    /** "STM32Cube FW_F4 V1.27.1" is installed in the folder "STM32Cube_FW_F4_V1.27.1". */
    private static String folderName(String firmware) {
        return firmware.replace(" ", "_");
    }

    private static boolean isInstalled(String firmware) {
        return !firmware.isEmpty() && new File(getRepositoryFolder() + folderName(firmware)).isDirectory();
    }

    /** Versions installed in the series of the firmware ("STM32Cube FW_F4"), as int arrays. */
    private static List<int[]> installedVersions(String firmware) {
        List<int[]> versions = new ArrayList<>();
        String prefix = folderName(firmware.substring(0, Math.max(firmware.lastIndexOf(' '), 0))) + "_V";
        String[] folders = new File(getRepositoryFolder()).list();
        for (String folder : (folders == null) ? new String[0] : folders) {
            if (folder.startsWith(prefix) && !firmware.isEmpty()) {
                versions.add(version(folder.substring(prefix.length())));
            }
        }
        return versions;
    }

    private static int[] version(String text) {
        return Arrays.stream(text.split("\\.")).mapToInt(part -> Integer.parseInt(part.replaceAll("\\D", "0"))).toArray();
    }

    /** 0: missing, 1: installed and the newest of its series, 4: a newer one is installed. */
    private static int status(String firmware) {
        if (!isInstalled(firmware)) {
            return 0;
        }
        int[] own = version(firmware.substring(firmware.lastIndexOf('V') + 1));
        for (int[] other : installedVersions(firmware)) {
            if (Arrays.compare(other, own) > 0) {
                return 4;
            }
        }
        return 1;
    }

    @Override
    public Object getSpecificTask(int taskId, Object arg) {
        switch (taskId) {
            case 3:
                return getRepositoryFolder();
            case 13:
                return folderName((String) arg);
            case 4:
                firmware = (String) arg;
                return isInstalled(firmware) ? 1 : 0;
            case 5:
                return isInstalled((String) arg);
            case 7:
                List<Object> answer = new ArrayList<>();
                if ((arg instanceof List) && !((List<?>) arg).get(0).toString().isEmpty()) {
                    firmware = ((List<?>) arg).get(0).toString();
                    answer.add(status(firmware));
                    answer.add(((List<?>) arg).get(1).toString());
                }
                return answer;
            case 8:
                return !installedVersions(firmware).isEmpty();
            case 10:
                // The host has a single database, always installed.
                return true;
            case 24:
                return com.st.microxplorer.mcu.ThirdPartySw.getPackFolder((String) arg).getPath();
            case 25:
                // A pack download fails without network.
                return 0;
            case 33:
            case 35:
                return new ArrayList<>(Arrays.asList(0));
            default:
                return null;
        }
    }
}
