/*
 * Stand-in for the host application: the code generator's static state (driver of each IP, boot
 * mode, template folders). It writes no C code.
 */
package com.st.microxplorer.codegenerator;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodeGenerator {
    private static final Map<String, String> ipDrivers = new HashMap<>();
    private static String externalDestinationFolder;
    private static String externalTemplateFolder;
    private static List<?> customerTemplatesList;
    private static String bootMode = "";
    private static boolean staticLibrary = false;

    /** Driver of an IP: "LL" or "HAL". */
    public static void addIPDriver(String ip, String driver) {
        ipDrivers.put(ip, driver);
    }

    public static String getIPDriver(String ip) {
        return ipDrivers.getOrDefault(ip, "HAL");
    }

    public static void clearIPDrivers() {
        ipDrivers.clear();
    }

    public static void setsExternalDestinationFolder(String folder) {
        externalDestinationFolder = folder;
    }

    public static void setsExternalTemplateFolder(String folder) {
        externalTemplateFolder = folder;
    }

    public static void setCustomerTemplatesList(List<?> templates) {
        customerTemplatesList = templates;
    }

    public static Object getConfigs() {
        return MxSystem.getMxMcu().getContexts();
    }

    private static boolean isDriverUsed(String driver) {
        Mcu mcu = MxSystem.getMxMcu();
        if (mcu != null) {
            for (IP ip : mcu.getIPs()) {
                if (ip.isUsed() && getIPDriver(ip.getName()).equals(driver)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isHALUsed() {
        return isDriverUsed("HAL");
    }

    public static boolean isLLUsed() {
        return isDriverUsed("LL");
    }

    public static boolean isMCUDualCore() {
        return MxSystem.getMxMcu().getCores().size() > 1;
    }

    public static boolean isMCUMultiContext() {
        return MxSystem.getMxMcu().getContexts().size() > 1;
    }

    public static boolean isStaticLibrary() {
        return staticLibrary;
    }

    public static String getBootMode() {
        return bootMode;
    }

    public static String getSourceNature() {
        return "C";
    }

    public static List<String> getListOfUsedInstances(Context context) {
        List<String> instances = new ArrayList<>();
        for (IP ip : MxSystem.getMxMcu().getIPs()) {
            if (ip.isUsed() && getIPCoreInitializer(ip).equals(context.getName())) {
                instances.add(ip.getName());
            }
        }
        return instances;
    }

    /** Context that initializes the IP: the only context of a single-core part. */
    public static String getIPCoreInitializer(IP ip) {
        return MxSystem.getMxMcu().getContexts().get(0).getName();
    }

    public static CgProjectSettings getProjectSettings() {
        return new CgProjectSettings();
    }
}
