/*
 * Stand-in for the host application: a third-party software pack used by the project, named
 * "Vendor.Pack.Version" and installed in the folder <repository>/Packs/Vendor/Pack/Version. The
 * project file names its components and their files, "<pack>.<component>.<category>=file;file".
 * Class and group strings of a pack are normalized into folder keys: a space becomes "Ss", a dot
 * "Dd".
 */
package com.st.microxplorer.mcu;

import com.st.microxplorer.plugin.UpdaterPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ThirdPartySw extends Middleware {
    private final String mwName;
    private final Map<String, String> parameters;

    /** The pack "Vendor.Pack.Version", of middleware name "Pack". */
    public ThirdPartySw(String name, Map<String, String> parameters) {
        super(name, parameters);
        this.mwName = name.replaceAll("^[^.]*\\.|\\..*$", "");
        this.parameters = parameters;
    }

    public String getMwName() {
        return mwName;
    }

    public String getModuleName() {
        return getName();
    }

    @Override
    public String getRootFolder() {
        return "Middlewares/Third_Party/" + mwName;
    }

    /** The modes of a pack are the components that the project file names. */
    @Override
    public Set<String> getModesSet() {
        Set<String> components = new TreeSet<>();
        for (String key : parameters.keySet()) {
            if (key.lastIndexOf('.') > 0) {
                components.add(key.substring(0, key.lastIndexOf('.')));
            }
        }
        return components;
    }

    /** The repository folder of the pack of that name. */
    public static File getPackFolder(String name) {
        return new File(UpdaterPlugin.getRepositoryFolder() + "Packs", name.replaceFirst("\\.", "/").replaceFirst("\\.", "/"));
    }

    /**
     * The files of each component by category, as the project file names them, less those that
     * are missing from the pack folder.
     */
    public Map<String, Map<String, List<String>>> getComponentFiles() {
        Map<String, Map<String, List<String>>> components = new TreeMap<>();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            int dot = entry.getKey().lastIndexOf('.');
            List<String> files = new ArrayList<>(Arrays.asList(entry.getValue().split(";")));
            files.removeIf(file -> !new File(getPackFolder(getName()), file).exists());
            if ((dot > 0) && !files.isEmpty()) {
                components.computeIfAbsent(entry.getKey().substring(0, dot), key -> new TreeMap<>()).put(entry.getKey().substring(dot + 1), files);
            }
        }
        return components;
    }

    public static String normalizePdscString(String text) {
        return text.replace(" ", "Ss").replace(".", "Dd");
    }

    public static String unnormalizePdscString(String text) {
        return text.replace("Ss", " ").replace("Dd", ".");
    }
}
