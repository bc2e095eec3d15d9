/*
 * Stand-in for the host application: the MCU of the project, from the project file's Mcu.* keys
 * and <IP>.<PARAM> values, and from the device database. The third-party packs that the file
 * names (Mcu.ThirdPartyNb, Mcu.ThirdParty<n>) are its middlewares.
 */
package com.st.microxplorer.mcu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import stm32Families.Families;

public class Mcu {
    private final String name;
    private final String family;
    private final String core;
    private final String die;
    private final boolean halSupported;
    private final Map<String, IP> ips = new LinkedHashMap<>();
    private final List<Middleware> middlewares = new ArrayList<>();
    private final List<Context> contexts = new ArrayList<>();
    private final ConditionParser parser;

    public Mcu(Properties project, String dataBase) throws IOException {
        name = project.getProperty("Mcu.Name", "");
        family = project.getProperty("Mcu.Family", Families.getProperty(name, "family", dataBase));
        core = Families.getProperty(name, "core", dataBase);
        die = Families.getProperty(name, "die", dataBase);
        halSupported = "true".equals(Families.getProperty(name, "hal", dataBase));
        contexts.add(new Context(core.replace("ARM ", "").replace("-", "")));
        parser = new ConditionParser(parameters(project, "Mcu"));
        int ipNb = Integer.parseInt(project.getProperty("Mcu.IPNb", "0"));
        for (int i = 0; i < ipNb; i++) {
            String ip = project.getProperty("Mcu.IP" + i);
            ips.put(ip, new IP(ip, parameters(project, ip)));
        }
        // Third-party packs "Vendor.Pack.Version".
        int packNb = Integer.parseInt(project.getProperty("Mcu.ThirdPartyNb", "0"));
        for (int i = 0; i < packNb; i++) {
            String pack = project.getProperty("Mcu.ThirdParty" + i);
            middlewares.add(new ThirdPartySw(pack, parameters(project, pack)));
        }
    }

    /** The values of the keys "<prefix>.<PARAM>", by parameter. */
    private static Map<String, String> parameters(Properties project, String prefix) {
        Map<String, String> parameters = new HashMap<>();
        for (String key : project.stringPropertyNames()) {
            if (key.startsWith(prefix + ".")) {
                parameters.put(key.substring(prefix.length() + 1), project.getProperty(key));
            }
        }
        return parameters;
    }

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }

    public String getCore() {
        return core;
    }

    public String getDie() {
        return die;
    }

    public List<String> getCores() {
        return Collections.singletonList(core);
    }

    public boolean getTrustZoneEnable() {
        return false;
    }

    public boolean isHALSupported() {
        return halSupported;
    }

    /** An IP of the project file, else a middleware of that name; null if none. */
    public IP getIP(String ipName) {
        IP ip = ips.get(ipName);
        for (Middleware middleware : middlewares) {
            if ((ip == null) && middleware.getName().equals(ipName)) {
                ip = middleware;
            }
        }
        return ip;
    }

    public Collection<IP> getIPs() {
        return ips.values();
    }

    public RCCService getRCCService() {
        IP rcc = ips.get("RCC");
        return (rcc == null) ? null : new RCCService(rcc);
    }

    public List<Context> getContexts() {
        return contexts;
    }

    public List<Middleware> getMiddlewares() {
        return middlewares;
    }

    public ConditionParser getParser() {
        return parser;
    }
}
