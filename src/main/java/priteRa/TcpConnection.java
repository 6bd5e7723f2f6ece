package priteRa;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * One TCP socket for BaseIO: sends on the caller's thread, and a reader thread queues each chunk
 * that arrives, so the pages poll for data the way they do for UDP.
 */
public class TcpConnection implements Runnable {
    public Socket socket;
    public String host;
    public Vector<byte[]> receiveQueue = new Vector<byte[]>();
    public int bufferSize = 1024 * 10;

    /** Connects within timeout ms (0: no limit) and starts the reader; false when it fails. */
    public boolean connect(String host, int port, int timeout) {
        close();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), timeout);
            socket = s;
            this.host = host;
            Thread reader = new Thread(this, "TcpReceive");
            reader.setDaemon(true);
            reader.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** -1 no socket, 0 connected, 1 closed or dropped by the peer. */
    public int getConnectionState() {
        if (socket == null) {
            return -1;
        }
        return socket.isConnected() && !socket.isClosed() && !socket.isInputShutdown() ? 0 : 1;
    }

    public int getPort() {
        return socket == null ? -1 : socket.getPort();
    }

    public synchronized void send(byte[] data) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasReceived() {
        return receiveQueue.size() > 0;
    }

    /** The chunks received so far, oldest first; null when none. */
    public byte[][] drainReceived() {
        synchronized (receiveQueue) {
            if (receiveQueue.isEmpty()) {
                return null;
            }
            byte[][] chunks = receiveQueue.toArray(new byte[receiveQueue.size()][]);
            receiveQueue.removeAllElements();
            return chunks;
        }
    }

    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void run() {
        Socket s = socket;
        byte[] buffer = new byte[bufferSize];
        try {
            InputStream in = s.getInputStream();
            for (int n; (n = in.read(buffer)) > 0; ) {
                byte[] chunk = new byte[n];
                System.arraycopy(buffer, 0, chunk, 0, n);
                synchronized (receiveQueue) {
                    receiveQueue.add(chunk);
                }
            }
            s.shutdownInput();
        } catch (Exception e) {
            // closed here or by the peer
        }
    }
}
