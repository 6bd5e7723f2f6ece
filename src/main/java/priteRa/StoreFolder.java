/*
 * Treats a FileStore path as a folder of numbered entries stored at path/idx, with helpers to
 * create, test, read, write and remove them. clear runs the overridable onClear hook before
 * deleting the folder.
 */
package priteRa;

import java.io.DataInputStream;
import java.io.InputStream;

public class StoreFolder {

    public String path;

    /**
     * Checks the given node exactly as passed, not relative to path.
     */
    public boolean exists(String node) {
        return FileStore.exists(node);
    }

    public void clear() {
        onClear();
        FileStore.delete(path);
    }

    public boolean isStored() {
        return FileStore.exists(path);
    }

    public void ensureCreated() {
        if (!isStored()) {
            FileStore.create(path);
        }
    }

    // CONSTRUCTOR
    public StoreFolder() {
    }

    public StoreFolder(String path) {
        this.path = path;
    }

    public void removeEntry(int idx) {
        String node = path + "/" + idx;
        FileStore.delete(node);
    }

    public InputStream openEntry(int idx) {
        String node = path + "/" + idx;
        return FileStore.open(node);
    }

    public void writeEntry(int idx, byte[] data) {
        // Unlike the other entry methods, this passes the folder and the entry name to FileStore
        // separately.
        FileStore.write(path, "" + idx, data);
    }

    /**
     * Returns null when the entry is missing or reading it throws.
     */
    public byte[] readEntry(int idx) {
        String node = path + "/" + idx;
        InputStream stream = FileStore.open(node);
        byte[] result = null;
        if (stream != null) {
            DataInputStream dataStream = null;
            try {
                dataStream = new DataInputStream(stream);
                result = StreamUtils.readAll(dataStream);

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            } finally {
                try {
                    if (null != stream) {
                        stream.close();
                    }
                    if(dataStream != null){
                        dataStream.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public boolean hasEntry(int idx) {
        String node = path + "/" + idx;
        return FileStore.exists(node);
    }

    /**
     * Hook that clear calls before deletion; empty by default.
     */
    public void onClear() {
    }

}
