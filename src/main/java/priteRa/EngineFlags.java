package priteRa;

import java.io.File;

/**
 * The record store of downloaded resources ("res_Rms"): one entry per resource id over
 * StoreFolder, up to maxSize bytes in all; entry -1 holds the version of the stored set.
 */
public class EngineFlags extends StoreFolder {
    /** Set when a record did not fit: the store is full. */
    public static boolean ready = false;

    public int maxSize;
    public int used;

    public void open(String name, int max) {
        path = name;
        maxSize = max;
        ensureCreated();
        used = 0;
        File[] files = FileStore.file(name).listFiles();
        if (files != null) {
            for (File f : files) {
                used += (int) f.length();
            }
        }
    }

    /** The resource stored under id, or null. */
    public Resource load(int id) {
        return ResourceStore.readResource(readEntry(id));
    }

    /** Stores the record unless it would pass maxSize (then ready tells the store is full). */
    public void save(int id, byte[] bytes) {
        if (hasEntry(id)) {
            return;
        }
        if (used + bytes.length > maxSize) {
            ready = true;
            return;
        }
        writeEntry(id, bytes);
        used += bytes.length;
    }

    /** Empties the store when it holds another version of the resources than version. */
    public void release(int version) {
        byte[] stored = readEntry(-1);
        byte[] current = {(byte) (version >> 24), (byte) (version >> 16), (byte) (version >> 8), (byte) version};
        if (stored == null || !java.util.Arrays.equals(stored, current)) {
            clear();
            ensureCreated();
            writeEntry(-1, current);
            used = current.length;
            ready = false;
        }
    }
}
