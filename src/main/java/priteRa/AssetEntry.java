package priteRa;

/**
 * A resource channel the pages add (addHttpResChannel): its name, the base URL its records are
 * fetched from (base + id + ".dat") and the download buffer size.
 */
public class AssetEntry {
    public String name;
    public String spec;
    public int size;

    public void set(String name, String spec, int size) {
        this.name = name;
        this.spec = spec;
        this.size = size;
    }
}
