/* Stand-in for the host application: file helpers. */
package com.st.components.util;

import java.io.File;
import java.io.IOException;

public class FilesUtils {
    public static boolean delete(File file) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException("Can't delete " + file);
        }
        return !file.exists();
    }

    public static boolean renameTo(File from, File to) throws IOException {
        if (!from.renameTo(to)) {
            throw new IOException("Can't rename " + from + " into " + to);
        }
        return true;
    }
}
