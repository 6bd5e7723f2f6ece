package priteRa;

/**
 * The store ResourceLoader flushes after a long idle time: flush drops what was fetched and never
 * taken, so a long-lived connection to the resource server keeps no stale data.
 */
public class SocketStore extends ResourceStore {

    public SocketStore(String baseUrl) {
        super(baseUrl);
    }

    public void flush() {
        files.clear();
        records.clear();
    }
}
