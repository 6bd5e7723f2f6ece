/*
 * Keeps the objects the pages work with in static Hashtables, one per kind, each keyed by the name
 * the page chose. Each family follows the same order: an open call puts an object under a name,
 * the other calls look it up by that name, and close removes it. Record calls open their store on
 * demand, while stream, TCP and UDP calls expect the name to be open already. Reads catch only
 * IOException, so an end of stream gives the 0, false or null result.
 */
package priteRa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The pages' BaseIO natives (BaseIODispatcher), each object kept under the name the page gives
 * it: record stores (a StoreFolder "rms/<name>" with one file per record), data input and output
 * streams, HTTP requests (HttpFetcher), TCP (TcpConnection) and UDP (UdpConnection). A read past
 * the end or a failed read gives 0, false or null.
 */
public class BaseIO {
    /**
     * Keyed by the page's name such as "save", while the folder behind it is "rms/save".
     */
    public static Hashtable<String, StoreFolder> stores = new Hashtable<String, StoreFolder>();
    public static Hashtable<String, DataInputStream> inputs = new Hashtable<String, DataInputStream>();
    public static Hashtable<String, ByteArrayOutputStream> outputs = new Hashtable<String, ByteArrayOutputStream>();
    public static Hashtable<String, HttpFetcher> requests = new Hashtable<String, HttpFetcher>();
    public static Hashtable<String, TcpConnection> tcps = new Hashtable<String, TcpConnection>();
    public static Hashtable<String, UdpConnection> udps = new Hashtable<String, UdpConnection>();

    // ---- record stores

    public static void openRms(String name) {
        // Each call builds a fresh StoreFolder and replaces whatever was kept under name.
        StoreFolder store = new StoreFolder("rms/" + name);
        store.ensureCreated();
        stores.put(name, store);
    }

    static StoreFolder store(String name) {
        StoreFolder store = stores.get(name);
        // Record calls on a name never opened open it here first, so setRecord works without an
        // earlier openRms.
        if (store == null) {
            openRms(name);
            store = stores.get(name);
        }
        return store;
    }

    public static void closeRms(String name) {
        // Only forgets the entry; the StoreFolder's files are not touched here.
        stores.remove(name);
    }

    public static void deleteRms(String name) {
        // The entry goes first, so a later record call reopens the store through store() rather
        // than reusing the old object.
        closeRms(name);
        new StoreFolder("rms/" + name).clear();
    }

    public static boolean isRmsExist(String name) {
        // Asks a throwaway StoreFolder, so the check leaves the stores table as it was.
        return new StoreFolder("rms/" + name).isStored();
    }

    public static void setRecord(String name, int id, byte[] data) {
        store(name).writeEntry(id, data);
    }

    public static byte[] getRecord(String name, int id) {
        return store(name).readEntry(id);
    }

    public static void clearRecord(String name, int id) {
        store(name).removeEntry(id);
    }

    public static boolean isRecordExist(String name, int id) {
        return store(name).hasEntry(id);
    }

    // ---- data input streams

    public static void openDis(byte[] data, String name) {
        // ByteArrayInputStream reads the given array itself, so changes made to data before the
        // reads are seen by them.
        inputs.put(name, new DataInputStream(new ByteArrayInputStream(data)));
    }

    /** Opens the local file at path (downloaded files, then assets) as stream name. */
    public static void openDis(String path, String name) {
        InputStream in = ScriptEngine.open(path);
        // When the path cannot be opened nothing is stored, and an earlier stream under the same
        // name stays in place.
        if (in != null) {
            inputs.put(name, new DataInputStream(in));
        }
    }

    /** Whether the local file at path exists (downloaded files or assets). */
    public static boolean isLocalExit(String path) {
        InputStream in = ScriptEngine.open(path);
        // Opened only to learn whether it can be, then closed at once.
        StreamUtils.closeQuietly(in);
        return in != null;
    }

    public static void closeDis(String name) {
        // remove hands back the stream, so the entry and the stream end together.
        StreamUtils.closeQuietly(inputs.remove(name));
    }

    public static boolean readBoolean(String name) {
        try {
            // The name must have been opened; DataInputStream reads big-endian, and at the end it
            // throws EOFException, an IOException, so the result is false.
            return inputs.get(name).readBoolean();
        } catch (IOException e) {
            return false;
        }
    }

    public static byte readByte(String name) {
        try {
            return inputs.get(name).readByte();
        } catch (IOException e) {
            return 0;
        }
    }

    public static short readShort(String name) {
        try {
            return inputs.get(name).readShort();
        } catch (IOException e) {
            return 0;
        }
    }

    public static int readInt(String name) {
        try {
            return inputs.get(name).readInt();
        } catch (IOException e) {
            return 0;
        }
    }

    public static long readLong(String name) {
        try {
            return inputs.get(name).readLong();
        } catch (IOException e) {
            return 0L;
        }
    }

    public static String readUTF(String name) {
        try {
            return inputs.get(name).readUTF();
        } catch (IOException e) {
            return null;
        }
    }

    /** Fills data from the stream. */
    public static void readByteArray(String name, byte[] data) {
        try {
            // On a short stream readFully fills data only in part before throwing, and the caller
            // gets no sign of it beyond the printed trace.
            inputs.get(name).readFully(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The rest of the stream. */
    public static byte[] dis2ByteArray(String name) {
        try {
            // Takes only what earlier reads on this stream have not consumed yet.
            return StreamUtils.readAll(inputs.get(name));
        } catch (IOException e) {
            return null;
        }
    }

    // ---- data output streams

    public static void openDos(String name) {
        // Opening a name again replaces its buffer, dropping the bytes written so far.
        outputs.put(name, new ByteArrayOutputStream());
    }

    public static void closeDos(String name) {
        outputs.remove(name);
    }

    /** The bytes written to stream name so far. */
    public static byte[] dos2DataArray(String name) {
        // toByteArray returns a copy; the buffer keeps growing with later writes.
        return outputs.get(name).toByteArray();
    }

    static DataOutputStream dos(String name) {
        // A new wrapper for each write; DataOutputStream has no buffer of its own, so every value
        // reaches the shared ByteArrayOutputStream at once.
        return new DataOutputStream(outputs.get(name));
    }

    public static void writeBoolean(String name, boolean v) {
        try {
            // Values go out big-endian: writeInt(name, 5) then writeShort(name, 1) leave the six
            // bytes 00 00 00 05 00 01.
            dos(name).writeBoolean(v);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeByte(String name, byte v) {
        try {
            dos(name).writeByte(v);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeShort(String name, short v) {
        try {
            dos(name).writeShort(v);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeInt(String name, int v) {
        try {
            dos(name).writeInt(v);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeLong(String name, long v) {
        try {
            dos(name).writeLong(v);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeUTF(String name, String v) {
        // writeUTF puts a two-byte length before the modified UTF-8 bytes, which readUTF expects;
        // text over 65535 encoded bytes throws UTFDataFormatException, which is printed.
        try {
            dos(name).writeUTF(v);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeByteArray(String name, byte[] data) {
        try {
            dos(name).write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---- HTTP

    /** Detects whether host answers directly or through the gateway: 1 direct, 0 gateway, -1 neither. */
    public static int httpConfig(String host) {
        return HttpFetcher.detectProxy(host);
    }

    /** 1 direct, 0 through the gateway (the values httpConfig reports). */
    public static void setHttpConnStyle(int style) {
        // Only 0 selects the gateway; 1, -1 or any other value means direct, and the choice is
        // marked as made.
        HttpFetcher.useProxy = style == 0;
        HttpFetcher.proxyReady = true;
    }

    public static int getHttpConnStyle() {
        // The reverse of setHttpConnStyle: useProxy gives 0, otherwise 1.
        return HttpFetcher.useProxy ? 0 : 1;
    }

    /** Starts request name: a POST of data when method is "POST", else a GET. */
    public static void openHttp(String name, String url, byte[] data, String method) {
        HttpFetcher fetcher = requests.get(name);
        if (fetcher == null) {
            // One fetcher per name, kept and reused by later openHttp calls under that name until
            // closeHttp.
            fetcher = new HttpFetcher(10240);
            requests.put(name, fetcher);
        }
        // The method is compared ignoring case, so "post" also posts; null or any other method
        // makes a GET.
        if ("POST".equalsIgnoreCase(method)) {
            fetcher.startPost(url, data);
        } else {
            fetcher.startGet(url);
        }
    }

    /** Whether request name has ended with an answer to take. */
    public static boolean checkRespData(String name) {
        HttpFetcher fetcher = requests.get(name);
        // True only when a response is there and the fetcher is no longer busy.
        return fetcher != null && !fetcher.busy() && fetcher.getResponse() != null;
    }

    public static byte[] pollRespData(String name) {
        HttpFetcher fetcher = requests.get(name);
        return fetcher == null ? null : fetcher.takeResponse();
    }

    public static void closeHttp(String name) {
        HttpFetcher fetcher = requests.remove(name);
        if (fetcher != null) {
            fetcher.stop();
        }
    }

    // ---- TCP

    public static boolean openTCP(String name, String host, int port, int timeout) {
        // Any earlier connection under name is closed and dropped first, so reopening never leaves
        // one behind.
        closeTCP(name);
        TcpConnection tcp = new TcpConnection();
        // On a failed connect name stays absent, so the state and port queries give -1 and the
        // host query null.
        if (!tcp.connect(host, port, timeout)) {
            return false;
        }
        tcps.put(name, tcp);
        return true;
    }

    public static int getSocketConnectState(String name) {
        TcpConnection tcp = tcps.get(name);
        return tcp == null ? -1 : tcp.getConnectionState();
    }

    public static String getSocketConnectHost(String name) {
        TcpConnection tcp = tcps.get(name);
        return tcp == null ? null : tcp.host;
    }

    public static int getSocketConnectPort(String name) {
        TcpConnection tcp = tcps.get(name);
        return tcp == null ? -1 : tcp.getPort();
    }

    public static void sendTCPPacket(String name, byte[] data) {
        // Needs an open connection under name; the packet goes out as given.
        tcps.get(name).send(data);
    }

    public static boolean checkTCPRespData(String name) {
        TcpConnection tcp = tcps.get(name);
        return tcp != null && tcp.hasReceived();
    }

    public static byte[][] pollTCPRespData(String name) {
        TcpConnection tcp = tcps.get(name);
        // Hands over all packets received so far as one array of byte arrays.
        return tcp == null ? null : tcp.drainReceived();
    }

    public static void closeTCP(String name) {
        TcpConnection tcp = tcps.remove(name);
        if (tcp != null) {
            tcp.close();
        }
    }

    // ---- UDP

    /** Connects UDP name to host:port (a datagram socket has no connection to wait for). */
    public static boolean openUDP(String name, String host, int port, int timeout) {
        closeUDP(name);
        UdpConnection udp = new UdpConnection(1024 * 10);
        // Only host and port are passed on here.
        if (!udp.connect(host, port)) {
            return false;
        }
        udps.put(name, udp);
        return true;
    }

    public static int getUDPConnectState(String name) {
        UdpConnection udp = udps.get(name);
        return udp == null ? -1 : udp.getConnectionState();
    }

    public static String getUDPConnectHost(String name) {
        UdpConnection udp = udps.get(name);
        return udp == null ? null : udp.getAddress();
    }

    public static int getUDPConnectPort(String name) {
        UdpConnection udp = udps.get(name);
        // The socket's own port, which answers -1 for the unknown-name case only through the null
        // check above.
        return udp == null ? -1 : udp.socket.getPort();
    }

    /** Sends at once when direct, else through the send queue. */
    public static void sendUDPPacket(String name, byte[] data, boolean direct) {
        UdpConnection udp = udps.get(name);
        // direct sends at once on the calling thread; otherwise the data joins the connection's
        // send queue.
        if (direct) {
            udp.sendDirect(data);
        } else {
            udp.queueSend(data);
        }
    }

    public static boolean checkUDPRespData(String name) {
        UdpConnection udp = udps.get(name);
        return udp != null && udp.hasReceived();
    }

    public static byte[][] pollUDPRespData(String name) {
        UdpConnection udp = udps.get(name);
        return udp == null ? null : udp.drainReceived();
    }

    public static void closeUDP(String name) {
        UdpConnection udp = udps.remove(name);
        // Removed from the table before closing, so the name is free at once for a new openUDP.
        if (udp != null) {
            udp.close();
        }
    }
}
