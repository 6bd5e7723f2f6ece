package priteRa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files and folders of the engine's stores (record stores, StoreFolder entries), by path under the
 * app's private files folder.
 */
public class FileStore {

    static File file(String path) {
        return new File(GameActivity.context.getFilesDir(), path);
    }

    public static boolean exists(String path) {
        return file(path).exists();
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void delete(String path) {
        delete(file(path));
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }

    /** Creates the folder (and its parents). */
    public static void create(String path) {
        file(path).mkdirs();
    }

    /** The file's stream, or null when it is missing. */
    public static InputStream open(String path) {
        File f = file(path);
        if (!f.isFile()) {
            return null;
        }
        try {
            return new FileInputStream(f);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes (replaces) dir/name, creating the folder when needed. */
    public static void write(String dir, String name, byte[] data) {
        File folder = file(dir);
        folder.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }
}
