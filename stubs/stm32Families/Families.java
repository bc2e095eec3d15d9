/* Stand-in for the host application: lookups in the device database (convertor/devices.properties). */
package stm32Families;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import javax.xml.xpath.XPathExpressionException;

public class Families {
    public Families() {
    }

    private static Properties load(String dataBase) throws IOException {
        Properties devices = new Properties();
        try (InputStream in = new FileInputStream(dataBase)) {
            devices.load(in);
        }
        return devices;
    }

    /** A value of the MCU in the database, "" when the MCU or the value is not there. */
    public static String getProperty(String mcu, String key, String dataBase) throws IOException {
        return load(dataBase).getProperty(mcu + "." + key, "");
    }

    private static String getKnown(String mcu, String key, String dataBase) throws IOException {
        String value = getProperty(mcu, key, dataBase);
        if (value.isEmpty()) {
            throw new IllegalArgumentException("Unknown device " + mcu);
        }
        return value;
    }

    public static Vector<String> getStartupFile(String mcu, String ide, String dataBase) throws IOException {
        return new Vector<>(Arrays.asList(getKnown(mcu, "startup", dataBase)));
    }

    public String getFPU(String mcu, String dataBase) throws IOException {
        return getKnown(mcu, "fpu", dataBase);
    }

    /** The default defines of the MCU, or null for an unknown one. */
    public static Vector<String> getDefaultDefines(String mcu, String dataBase) throws IOException, XPathExpressionException {
        String defines = getProperty(mcu, "defines", dataBase);
        return defines.isEmpty() ? null : new Vector<>(Arrays.asList(defines.split(",")));
    }
}
