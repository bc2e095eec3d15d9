/*
 * Stand-in for the host application: the project file (.ioc), a Java properties file seen as
 * sections: section S, key K is the line "S.K=value". Keys it does not know are kept.
 */
package com.st.components.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

public class ParameterSetting {
    private final Properties properties = new Properties();

    public ParameterSetting() {
    }

    /** Reads the file when it exists. */
    public ParameterSetting(String fileName) throws IOException {
        if (new File(fileName).isFile()) {
            try (InputStream in = new FileInputStream(fileName)) {
                properties.load(in);
            }
        }
    }

    public Properties getProperties() {
        return properties;
    }

    public String getProperty(String section, String key, String defaultValue) {
        return properties.getProperty(section + "." + key, defaultValue);
    }

    public String getProperty(String section, String key) {
        return getProperty(section, key, "");
    }

    public void setProperty(String section, String key, String value) {
        properties.setProperty(section + "." + key, value);
    }

    /** Writes every key, sorted, one a line. */
    public void save(String fileName) throws IOException {
        StringWriter text = new StringWriter();
        properties.store(text, null);
        String[] lines = text.toString().split("\\R");
        Arrays.sort(lines);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.ISO_8859_1)) {
            for (String line : lines) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    out.write(line + "\n");
                }
            }
        }
    }
}
