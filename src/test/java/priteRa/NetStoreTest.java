package priteRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UDP through UdpConnection, the multipath manager and the StoreFolder entries. */
@RunWith(RobolectricTestRunner.class)
public class NetStoreTest {

    @Before
    public void setUp() {
        GameActivity.context = RuntimeEnvironment.getApplication();
    }

    /** A loopback peer that sends every datagram back with "echo:" in front. */
    static DatagramSocket echoPeer() throws Exception {
        final DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    peer.receive(p);
                    byte[] out = ("echo:" + new String(p.getData(), 0, p.getLength(), "UTF-8")).getBytes("UTF-8");
                    peer.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
            } catch (Exception closed) {
                // the test closed the peer
            }
        });
        t.setDaemon(true);
        t.start();
        return peer;
    }

    static byte[][] waitReceived(UdpConnection udp, int count) throws InterruptedException {
        List<byte[]> got = new ArrayList<>();
        for (int i = 0; i < 100 && got.size() < count; i++) {
            byte[][] batch = udp.drainReceived();
            if (batch != null) {
                for (byte[] b : batch) {
                    got.add(b);
                }
            } else {
                Thread.sleep(50);
            }
        }
        return got.toArray(new byte[0][]);
    }

    @Test
    public void udpEchoThroughQueueAndDirectSend() throws Exception {
        DatagramSocket peer = echoPeer();
        UdpConnection udp = new UdpConnection(1024);
        try {
            assertEquals(-1, udp.getConnectionState());
            assertTrue(udp.connect("127.0.0.1", peer.getLocalPort()));
            assertEquals(0, udp.getConnectionState());
            assertEquals("127.0.0.1", udp.getAddress());
            assertFalse(udp.hasReceived());
            assertNull(udp.drainReceived());

            udp.queueSend("one".getBytes("UTF-8"));
            byte[][] got = waitReceived(udp, 1);
            assertEquals(1, got.length);
            assertEquals("echo:one", new String(got[0], "UTF-8"));

            udp.sendDirect("two".getBytes("UTF-8"));
            got = waitReceived(udp, 1);
            assertEquals("echo:two", new String(got[0], "UTF-8"));

            assertFalse(udp.connect(null, peer.getLocalPort()));
        } finally {
            udp.close();
            peer.close();
        }
    }

    @Test
    public void multiPathCallsReachTheEngine() {
        MultiPathManager mp = MultiPathManager.getInstance();
        String pkg = "priteRa.client";
        final List<String> notes = new ArrayList<>();

        assertEquals(-1, mp.getPolicyStatus(pkg));
        assertEquals(-1, mp.startMultiPath(pkg, "127.0.0.1", "127.0.0.2", notes::add));
        mp.enableAppPolicy(pkg, 3);
        assertEquals(3, mp.getPolicyStatus(pkg));
        assertEquals(0, mp.startMultiPath(pkg, "127.0.0.1", "127.0.0.2", notes::add));
        assertEquals(1, notes.size());
        assertTrue(notes.get(0).contains("\"targetIp\":\"127.0.0.2\""));

        // a callback set for the app hears a start that brings none
        assertEquals(0, mp.setMultipathAppCallback(pkg, notes::add));
        assertEquals(0, mp.startMultiPath(pkg, "127.0.0.1", "127.0.0.3", null));
        assertEquals(2, notes.size());

        assertEquals(-2, mp.disableMultipathPolicy(pkg, null));
        assertEquals(0, mp.disableMultipathPolicy(pkg, "{}"));
        assertEquals(0, mp.getPolicyStatus(pkg));
        assertEquals(0, mp.removeMultipathApp(pkg));
        assertEquals(-1, mp.removeMultipathApp(pkg));
    }

    @Test
    public void storeFolderEntriesRoundTrip() {
        StoreFolder folder = new StoreFolder("save");
        assertFalse(folder.isStored());
        folder.ensureCreated();
        assertTrue(folder.isStored());

        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        folder.writeEntry(3, data);
        assertTrue(folder.hasEntry(3));
        assertArrayEquals(data, folder.readEntry(3));
        assertNull(folder.readEntry(4));

        folder.removeEntry(3);
        assertFalse(folder.hasEntry(3));
        folder.writeEntry(5, new byte[] {1});
        folder.clear();
        assertFalse(folder.isStored());
        assertFalse(folder.hasEntry(5));
    }
}
