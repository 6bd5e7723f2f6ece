/*
 * Drives the BaseUtil and BaseIO natives the way compiled pages call them. Arguments are pushed on
 * ValueStack, the opcode is looked up by method name and JVM descriptor, and the dispatcher runs
 * the call and leaves any result on the stack for the test to pop. util and io share push and
 * differ only in the dispatch table they use; waitFor polls the asynchronous network checks. The
 * tests cover text and number helpers, intents for SMS and the browser, record stores and data
 * streams, HTTP against a local StubServer, TCP and UDP against loopback echo peers, and
 * ApiResponseParser. Several tests end by checking that the stack is empty again, so every result
 * pushed must also be popped.
 */
package priteRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The BaseUtil and BaseIO natives as the pages call them: through the dispatch tables. */
@RunWith(RobolectricTestRunner.class)
public class NativesUtilIoTest {
    /**
     * JVM descriptor for String, joined into method descriptors such as "(Ljava/lang/String;)I".
     */
    static final String S = "Ljava/lang/String;";

    /**
     * The stack is static, so resetting it keeps values left by an earlier test from being popped
     * here; natives that start activities or open stores use the context set here.
     */
    @Before
    public void setUp() {
        GameActivity.context = RuntimeEnvironment.getApplication();
        ValueStack.reset();
    }

    /** Pushes the arguments (Integer as int, Long as long, else a reference) and runs BaseUtil's call. */
    static void util(String name, String desc, Object... args) {
        push(args);
        // findOpcode answers -1 for an unknown name and descriptor pair (checked at the end of the
        // first test), so a positive opcode proves the lookup matched.
        byte op = BridgeDispatch.findOpcode(name, desc);
        assertEquals(true, op > 0);
        BridgeDispatch.invoke(op);
    }

    static void io(String name, String desc, Object... args) {
        push(args);
        byte op = BaseIODispatcher.findOpcode(name, desc);
        assertEquals(true, op > 0);
        BaseIODispatcher.dispatch(op);
    }

    /**
     * Arguments go on in order, so the last one ends on top. Booleans, bytes and shorts are passed
     * as Integer (1 for true, 70000 for writeShort), and null or arrays go on as references.
     */
    static void push(Object... args) {
        for (Object a : args) {
            if (a instanceof Integer) {
                ValueStack.pushInt((Integer) a);
            } else if (a instanceof Long) {
                ValueStack.pushLong((Long) a);
            } else {
                ValueStack.pushObject(a);
            }
        }
    }

    /** A loopback peer that sends every datagram back with "echo:" in front. */
    static DatagramSocket echoPeer() throws Exception {
        // Port 0 asks the system for a free port; the tests read it back with getLocalPort.
        final DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            try {
                // The loop ends only when receive throws, which happens when the test closes the
                // socket.
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    peer.receive(p);
                    // Only the received length is used, because buf is reused and may still hold
                    // bytes from a longer earlier datagram.
                    byte[] out = ("echo:" + new String(p.getData(), 0, p.getLength(), "UTF-8")).getBytes("UTF-8");
                    peer.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
            } catch (Exception closed) {
                // the test closed the peer
            }
        });
        // As a daemon, the thread cannot keep the test JVM alive if the socket is never closed.
        t.setDaemon(true);
        t.start();
        return peer;
    }

    /**
     * Polls a check native up to 100 times, 50 ms apart (about 5 seconds), and returns how many
     * polls failed first; the check pushes 1 once data is waiting.
     */
    static int waitFor(String check, String name) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Each check takes the handle name and pushes its boolean as an int.
            io(check, "(" + S + ")Z", name);
            if (ValueStack.popInt() == 1) {
                return i;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(check + " never answered for " + name);
    }

    @Test
    public void baseUtilNumbersTextAndDigests() {
        // Leading and trailing spaces are accepted, while "4x2" yields 0 rather than an exception.
        util("intValue", "(" + S + ")I", " 42 ");
        assertEquals(42, ValueStack.popInt());
        util("intValue", "(" + S + ")I", "4x2");
        assertEquals(0, ValueStack.popInt());
        // int16Value reads the text as hexadecimal: "ff" is 255.
        util("int16Value", "(" + S + ")I", "ff");
        assertEquals(255, ValueStack.popInt());
        util("longValue", "(" + S + ")J", "12345678901");
        assertEquals(12345678901L, ValueStack.popLong());
        util("isDigital", "(" + S + ")Z", "0123");
        assertEquals(1, ValueStack.popInt());
        util("isDigital", "(" + S + ")Z", "01a");
        assertEquals(0, ValueStack.popInt());
        util("isDigitalOrEn", "(" + S + ")Z", "ab12");
        assertEquals(1, ValueStack.popInt());
        // Lowercase hex of the MD5 digest of "abc".
        util("md5", "(" + S + ")" + S, "abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ValueStack.popObject());
        util("urlEncode", "(" + S + ")" + S, "a b&c");
        assertEquals("a+b%26c", ValueStack.popObject());
        util("urlDecode", "(" + S + ")" + S, "a+b%26c");
        assertEquals("a b&c", ValueStack.popObject());
        util("isConstain", "(" + S + "[" + S + ")I", "b", new String[] {"a", "b"});
        assertEquals(1, ValueStack.popInt());
        // Index 1 replaces the single character "b", giving "aXYc".
        util("replace", "(" + S + "I" + S + ")" + S, "abc", 1, "XY");
        assertEquals("aXYc", ValueStack.popObject());
        util("getField", "(JI)I", 5L, 2);
        assertEquals(1, ValueStack.popInt());
        // Equal first and last pairs (10, 10) answer 1; raising the first value to 11 answers 0.
        util("inField", "(IIIIII)Z", 10, 10, 0, 0, 10, 10);
        assertEquals(1, ValueStack.popInt());
        util("inField", "(IIIIII)Z", 11, 5, 0, 0, 10, 10);
        assertEquals(0, ValueStack.popInt());

        int[] src = {1, 2, 3, 4};
        int[] dest = new int[4];
        // Copies 3 ints from src index 1 into dest index 0; the void call pushes nothing, so the
        // stack is empty afterwards.
        util("arraycopy", "([II[III)V", src, 1, dest, 0, 3);
        assertArrayEquals(new int[] {2, 3, 4, 0}, dest);
        assertEquals(0, ValueStack.getTop());
        assertEquals(-1, BridgeDispatch.findOpcode("intValue", "(I)I"));
    }

    @Test
    public void smsAndBrowserGoToTheirApps() {
        Application app = RuntimeEnvironment.getApplication();
        // The SMS goes out as an ACTION_SENDTO intent with an smsto: URI and the text in the
        // sms_body extra; Robolectric records it instead of starting an app.
        util("sendSms", "(" + S + S + "I)V", "10086", "hello", 1);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));
        util("getSmsResult", "()B");
        assertEquals(1, ValueStack.popInt());

        // Browsing uses an ACTION_VIEW intent with the URL as its data.
        util("browseURL", "(" + S + ")V", "http://127.0.0.1/help");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/help", view.getDataString());
    }

    @Test
    public void recordStoreAndDataStreamsRoundTrip() {
        // "save" does not exist until openRms creates it.
        io("isRmsExist", "(" + S + ")Z", "save");
        assertEquals(0, ValueStack.popInt());
        io("openRms", "(" + S + ")V", "save");
        io("setRecord", "(" + S + "I[B)V", "save", 2, new byte[] {9, 8, 7});
        io("isRecordExist", "(" + S + "I)Z", "save", 2);
        assertEquals(1, ValueStack.popInt());
        // The record can still be read after closeRms, and after clearRecord getRecord answers
        // null rather than an empty array.
        io("closeRms", "(" + S + ")V", "save");
        io("getRecord", "(" + S + "I)[B", "save", 2);
        assertArrayEquals(new byte[] {9, 8, 7}, (byte[]) ValueStack.popObject());
        io("clearRecord", "(" + S + "I)V", "save", 2);
        io("getRecord", "(" + S + "I)[B", "save", 2);
        assertNull(ValueStack.popObject());
        io("deleteRms", "(" + S + ")V", "save");
        io("isRmsExist", "(" + S + ")Z", "save");
        assertEquals(0, ValueStack.popInt());

        // Streams are addressed by string handles: openDos creates "out" and dos2DataArray returns
        // the bytes written to it so far.
        io("openDos", "(" + S + ")V", "out");
        io("writeInt", "(" + S + "I)V", "out", -5);
        io("writeLong", "(" + S + "J)V", "out", 1L << 40);
        io("writeUTF", "(" + S + S + ")V", "out", "名字");
        io("writeShort", "(" + S + "S)V", "out", 70000);
        io("writeBoolean", "(" + S + "Z)V", "out", 1);
        io("dos2DataArray", "(" + S + ")[B", "out");
        byte[] bytes = (byte[]) ValueStack.popObject();
        io("closeDos", "(" + S + ")V", "out");

        // openDis reads from the given bytes under the handle "in", in the order they were
        // written.
        io("openDis", "([B" + S + ")V", bytes, "in");
        io("readInt", "(" + S + ")I", "in");
        assertEquals(-5, ValueStack.popInt());
        io("readLong", "(" + S + ")J", "in");
        assertEquals(1L << 40, ValueStack.popLong());
        io("readUTF", "(" + S + ")" + S, "in");
        assertEquals("名字", ValueStack.popObject());
        io("readShort", "(" + S + ")S", "in");
        // writeShort kept only the low 16 bits: 70000 - 65536 = 4464.
        assertEquals(4464, ValueStack.popInt());
        io("readBoolean", "(" + S + ")Z", "in");
        assertEquals(1, ValueStack.popInt());
        io("readByte", "(" + S + ")B", "in");   // past the end
        assertEquals(0, ValueStack.popInt());
        io("closeDis", "(" + S + ")V", "in");
        // Every value-returning call above was popped, so nothing is left on the stack.
        assertEquals(0, ValueStack.getTop());
    }

    @Test
    public void httpGetAndPostThroughTheTable() throws Exception {
        // Port 0 lets the server pick a free port; baseUrl includes that port.
        StubServer server = StubServer.start(0);
        // The reply joins the method, the k parameter (empty when absent) and the X-Online-Host
        // header, showing how the body was sent and whether the gateway path was taken.
        server.route("/echo", (params, ex) -> new StubServer.Reply(200, "application/octet-stream",
                (ex.getRequestMethod() + ":" + params.getOrDefault("k", "")
                        + ":" + ex.getRequestHeaders().getFirst("X-Online-Host")).getBytes("UTF-8")));
        try {
            io("setHttpConnStyle", "(I)V", 1);
            io("httpConfig", "(" + S + ")I", "127.0.0.1:1");   // the mode set stays
            assertEquals(1, ValueStack.popInt());
            io("getHttpConnStyle", "()I");
            assertEquals(1, ValueStack.popInt());
            // openHttp returns at once; the request runs in the background under the handle "h"
            // until checkRespData reports an answer.
            io("openHttp", "(" + S + S + "[B" + S + ")V", "h", server.baseUrl() + "/echo", null, "GET");
            waitFor("checkRespData", "h");
            io("openHttp", "(" + S + S + "[B" + S + ")V", "h", server.baseUrl() + "/missing", null, "GET");
            // Waits for the background request itself to finish, since the failed request brings
            // no data for checkRespData to report.
            while (BaseIO.requests.get("h").busy()) {
                Thread.sleep(20);
            }
            io("pollRespData", "(" + S + ")[B", "h");   // the 404 leaves no answer, not the last one
            assertNull(ValueStack.popObject());
            io("openHttp", "(" + S + S + "[B" + S + ")V", "h", server.baseUrl() + "/echo", null, "GET");
            waitFor("checkRespData", "h");
            io("pollRespData", "(" + S + ")[B", "h");
            // With no k parameter and no header, the two fields are empty and "null".
            assertEquals("GET::null", new String((byte[]) ValueStack.popObject(), "UTF-8"));

            // The body "k=abc" reaches the route as parameter k.
            io("openHttp", "(" + S + S + "[B" + S + ")V", "h", server.baseUrl() + "/echo", "k=abc".getBytes("UTF-8"), "POST");
            waitFor("checkRespData", "h");
            io("pollRespData", "(" + S + ")[B", "h");
            assertEquals("POST:abc:null", new String((byte[]) ValueStack.popObject(), "UTF-8"));

            // through the gateway (a setting, here the stand-in) with the real host in a header
            HttpFetcher.gateway = server.baseUrl();
            // Style 0 sends the request to HttpFetcher.gateway and moves the URL's host and port
            // into X-Online-Host, as the echoed header shows.
            io("setHttpConnStyle", "(I)V", 0);
            io("openHttp", "(" + S + S + "[B" + S + ")V", "h", "http://game.host:81/echo", null, "GET");
            waitFor("checkRespData", "h");
            io("pollRespData", "(" + S + ")[B", "h");
            assertEquals("GET::game.host:81", new String((byte[]) ValueStack.popObject(), "UTF-8"));
            io("closeHttp", "(" + S + ")V", "h");
        } finally {
            // The connection style is static, so it is set back to 1 for other tests even when an
            // assertion fails.
            io("setHttpConnStyle", "(I)V", 1);
            server.stop();
        }
    }

    /**
     * True while any thread named sendThread or ReceiveThread is alive; the UDP test expects none
     * to remain once its handles are closed or have failed.
     */
    static boolean udpThreadsLeft() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().matches("sendThread|ReceiveThread"));
    }

    @Test
    public void tcpAndUdpEchoThroughTheTable() throws Exception {
        // A loopback bind with a backlog of 1 is enough for the single connection opened below.
        final ServerSocket tcpPeer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try (Socket s = tcpPeer.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] buf = new byte[256];
                // Echoes bytes back until the client closes its end.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (Exception closed) {
                // test over
            }
        });
        t.setDaemon(true);
        t.start();
        DatagramSocket udpPeer = echoPeer();
        try {
            // Arguments are handle, host, port and a timeout; 1 means connected.
            io("openTCP", "(" + S + S + "II)Z", "t", "127.0.0.1", tcpPeer.getLocalPort(), 3000);
            assertEquals(1, ValueStack.popInt());
            // State 0 while the connection is open, -1 after closeTCP.
            io("getSocketConnectState", "(" + S + ")I", "t");
            assertEquals(0, ValueStack.popInt());
            io("getSocketConnectPort", "(" + S + ")I", "t");
            assertEquals(tcpPeer.getLocalPort(), ValueStack.popInt());
            io("sendTCPPacket", "(" + S + "[B)V", "t", "ping".getBytes("UTF-8"));
            waitFor("checkTCPRespData", "t");
            // Polling returns every waiting packet as an array of byte arrays; one send here gives
            // one entry.
            io("pollTCPRespData", "(" + S + ")[[B", "t");
            assertEquals("ping", new String(((byte[][]) ValueStack.popObject())[0], "UTF-8"));
            io("closeTCP", "(" + S + ")V", "t");
            io("getSocketConnectState", "(" + S + ")I", "t");
            assertEquals(-1, ValueStack.popInt());

            io("openUDP", "(" + S + S + "II)Z", "u", "127.0.0.1", udpPeer.getLocalPort(), 3000);
            assertEquals(1, ValueStack.popInt());
            io("getUDPConnectHost", "(" + S + ")" + S, "u");
            assertEquals("127.0.0.1", ValueStack.popObject());
            // 70000 bytes is over the largest UDP payload, so the packet never reaches the peer
            // and the next reply is the one for "hi".
            io("sendUDPPacket", "(" + S + "[BZ)V", "u", new byte[70000], 0);   // too long: dropped
            io("sendUDPPacket", "(" + S + "[BZ)V", "u", "hi".getBytes("UTF-8"), 0);
            waitFor("checkUDPRespData", "u");
            io("pollUDPRespData", "(" + S + ")[[B", "u");
            assertEquals("echo:hi", new String(((byte[][]) ValueStack.popObject())[0], "UTF-8"));
            io("sendUDPPacket", "(" + S + "[BZ)V", "u", "now".getBytes("UTF-8"), 1);   // sent at once, not queued
            waitFor("checkUDPRespData", "u");
            io("pollUDPRespData", "(" + S + ")[[B", "u");
            assertEquals("echo:now", new String(((byte[][]) ValueStack.popObject())[0], "UTF-8"));
            io("closeUDP", "(" + S + ")V", "u");
            // Port 0 cannot be connected to, so openUDP answers 0.
            io("openUDP", "(" + S + S + "II)Z", "u", "127.0.0.1", 0, 3000);   // connect fails
            assertEquals(0, ValueStack.popInt());
            // Waits up to 2 seconds (40 x 50 ms) for the UDP threads to stop.
            for (int i = 0; i < 40 && udpThreadsLeft(); i++) {
                Thread.sleep(50);
            }
            assertFalse("the UDP threads end", udpThreadsLeft());

            // Nothing listens on loopback port 1, so the connect fails within the 500 ms timeout.
            io("openTCP", "(" + S + S + "II)Z", "t", "127.0.0.1", 1, 500);
            assertEquals(0, ValueStack.popInt());
            assertEquals(0, ValueStack.getTop());
        } finally {
            // Closing the peers ends their threads' blocking accept and receive calls.
            tcpPeer.close();
            udpPeer.close();
        }
    }

    @Test
    public void apiResponseParserReadsGoodAndErrorReplies() {
        // A good reply gives code, sessionId and uid; an error reply gives code, message and an
        // empty third slot; text that is not JSON gives null.
        assertArrayEquals(new String[] {"10000", "s1", "u1"}, ApiResponseParser.parseSession(
                "{\"code\":10000,\"message\":\"ok\",\"data\":{\"sessionId\":\"s1\",\"uid\":\"u1\"}}"));
        assertArrayEquals(new String[] {"20001", "密码错误", ""}, ApiResponseParser.parseSession(
                "{\"code\":20001,\"message\":\"密码错误\",\"data\":{}}"));
        assertNull(ApiResponseParser.parseSession("<html>"));
        // signatureData takes parallel arrays of names and values plus a key.
        assertEquals("d0f9010c6d1af8aebdbbe043f41c1f1d",
                ApiResponseParser.signatureData(new String[] {"sign", "appId"}, new String[] {"x", "7"}, "k9"));
    }
}
