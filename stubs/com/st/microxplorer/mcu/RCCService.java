/* Stand-in for the host application: clock values, read from the RCC parameters of the project file. */
package com.st.microxplorer.mcu;

public class RCCService {
    private final IP rcc;

    public RCCService(IP rcc) {
        this.rcc = rcc;
    }

    public String getParameterValue(String parameter, String context) {
        return rcc.getParameterValue(parameter, context);
    }

    /** Frequency of a bus in Hz: RCC.<bus>Freq_Value, else the HSI (16 MHz by default). */
    public double getBusFrequency(String bus) {
        String value = rcc.getParameterValue(bus + "Freq_Value", null);
        if (value == null) {
            value = rcc.getParameterValue("HSI_VALUE", null);
        }
        return (value == null) ? 16000000 : Double.parseDouble(value);
    }
}
