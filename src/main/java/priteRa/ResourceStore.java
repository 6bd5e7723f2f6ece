package priteRa;

import com.telrolia.sdk.util.http.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A downloading store for ResourceLoader: data files (url + file, kept under a key, fetched at once)
 * and resource records (baseUrl + id + ".dat", kept by id), fetched over HTTP at once (sync) or by
 * its own worker thread, then taken by the loader.
 */
public class ResourceStore {
    public String baseUrl;
    public Hashtable<String, byte[]> files = new Hashtable<String, byte[]>();
    public Hashtable<Integer, byte[]> records = new Hashtable<Integer, byte[]>();
    public Hashtable<String, Boolean> pending = new Hashtable<String, Boolean>();
    public ExecutorService worker = Executors.newSingleThreadExecutor();

    public ResourceStore(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** The body of a 200 answer to a GET of url, else null. */
    static byte[] download(String url) {
        return HttpUtil.request(url, null, null, 10000, 30000);
    }

    void get(final String url, final Hashtable table, final Object key, boolean sync) {
        if (sync) {
            byte[] bytes = download(url);
            if (bytes != null) {
                table.put(key, bytes);
            }
            return;
        }
        if (pending.put(url, Boolean.TRUE) != null) {
            return;
        }
        worker.execute(new Runnable() {
            public void run() {
                byte[] bytes = download(url);
                if (bytes != null) {
                    table.put(key, bytes);
                }
                pending.remove(url);
            }
        });
    }

    /** Downloads url + file before it returns, sync or not: both callers read the bytes right after (else the loader thread retries a minute later). */
    public void fetch(String url, String file, String key, boolean sync) {
        get(url + file, files, key, true);
    }

    public byte[] getBytes(String key) {
        return files.get(key);
    }

    public void remove(String key) {
        files.remove(key);
    }

    public void prefetch(int id, boolean sync) {
        get(baseUrl + id + ".dat", records, Integer.valueOf(id), sync);
    }

    public byte[] readBytesById(int id) {
        return records.get(Integer.valueOf(id));
    }

    public Resource getResourceById(int id) {
        return readResource(readBytesById(id));
    }

    /** The resource record in bytes, or null when there are none or they do not read. */
    static Resource readResource(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return Resource.readResource(new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void removeById(int id) {
        records.remove(Integer.valueOf(id));
    }

    public void close() {
        worker.shutdownNow();
    }
}
