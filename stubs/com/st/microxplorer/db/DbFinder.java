/* Stand-in for the host application: tells whether the device database carries a patch for an MCU. */
package com.st.microxplorer.db;

import convertor.Convertor;

import stm32Families.Families;

public class DbFinder {
    public static boolean isPatchedMcu(String mcuName) {
        try {
            return (mcuName != null) && "true".equals(Families.getProperty(mcuName, "patched", new Convertor().getDeviceDataBase()));
        } catch (Exception e) {
            return false;
        }
    }
}
