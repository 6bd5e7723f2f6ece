package priteRa;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

/**
 * The downloaded (updated) files, which the engine opens before the packaged assets. The folder is
 * indexed once; reload() indexes it again after an update has written new files.
 */
public final class ResourceFiles {
    /** The folder; ScriptEngine.attach sets it to the app's files folder + "/res". */
    static File root;
    private static HashSet<String> names = new HashSet<String>();

    static void setRoot(File dir) {
        root = dir;
        reload();
    }

    public static synchronized void reload() {
        names = new HashSet<String>();
        if (root != null) {
            index(root, "");
        }
    }

    private static void index(File dir, String prefix) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                index(f, prefix + f.getName() + "/");
            } else {
                names.add(prefix + f.getName());
            }
        }
    }

    /** The downloaded file at path (e.g. "data/12.dat"), or null when there is none. */
    public static synchronized InputStream open(String path) {
        if (!names.contains(path)) {
            return null;
        }
        try {
            return new FileInputStream(new File(root, path));
        } catch (IOException e) {
            return null;
        }
    }
}
