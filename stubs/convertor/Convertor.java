/* Stand-in for the host application: gives the location of the device database. */
package convertor;

import java.io.File;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

public class Convertor {
    private final String deviceDataBase;

    public Convertor() throws ParserConfigurationException, URISyntaxException {
        deviceDataBase = new File(Convertor.class.getResource("devices.properties").toURI()).getPath();
    }

    public String getDeviceDataBase() {
        return deviceDataBase;
    }
}
