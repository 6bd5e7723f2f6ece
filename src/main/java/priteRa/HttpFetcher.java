/*
 * Runs HTTP GET and POST requests on a background thread for each instance, either directly or
 * through a gateway that receives the real host in an X-Online-Host header. A caller queues one
 * request with startGet or startPost, then polls getResponse or takeResponse until a body appears;
 * busy() reports whether the worker still holds the URL. The worker thread starts in the
 * constructor and loops while bFetching, checking sUrl every 300 ms and clearing it when the
 * request ends, whether it succeeded or failed. The static useProxy, proxyReady and gateway are
 * shared by all instances and read whenever a connection is opened, and detectProxy fills them in.
 */
package priteRa;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher implements Runnable
{
    /**
     * openConnection reads this for each connection, so changing it affects any request whose
     * worker has not yet opened its connection.
     */
    public static boolean useProxy = true;
    /**
     * Becomes true once a connection mode is settled. Until then POST requests are refused, but
     * GET requests are not.
     */
    public static boolean proxyReady = false;
    /** The proxy gateway that proxy mode sends every request through (this machine by default). */
    public static String gateway = "http://127.0.0.1:18090";

    public HttpURLConnection connection;
    /**
     * Keeps the worker loop running. stop() clears it, and so does the end of a request when
     * attr_one_shot is set. startRequest starts a new thread when it is false.
     */
    public boolean bFetching = false;
    /**
     * Non-null while a request is queued or running. The worker clears it when done, and busy()
     * reports exactly this.
     */
    public String sUrl = null;
    /**
     * 0 means GET and 1 means POST. POST also enables output and sends postData.
     */
    public byte method = 0;
    public byte[] postData = null;
    /**
     * The worker sets this only after a 200 answer. It stays null on other codes and on
     * exceptions.
     */
    public byte[] response = null;
    /**
     * Current capacity of buffer. It grows in steps of 10240 bytes while a body is read, and the
     * grown buffer is kept for later requests.
     */
    public int size = 10240;
    public byte[] buffer = new byte[size];
    /**
     * When true, the worker thread ends after its first request, whether that request succeeded or
     * failed.
     */
    public boolean attr_one_shot = false;



    /**
     * The thread starts here, so each instance has a live worker waiting for a URL.
     */
    public HttpFetcher(int buffSize) {
        size = buffSize;
        buffer = new byte[buffSize];
        startThread();
    }

    // Races a direct and a proxied request; whichever answers first decides the connection mode.
    public static int detectProxy(String host) {
        // A mode chosen earlier (by a detection or setHttpConnStyle) stays and is reported.
        if (proxyReady) return useProxy ? 0 : 1;
        // The URL has no path, so resolveUrl sends the proxied probe to the bare gateway URL and
        // passes the whole host as X-Online-Host.
        String dummyUrl = "http://" + host;
        int detectResult = 0;

        HttpFetcher direct = new HttpFetcher(10240);
        HttpFetcher proxied = new HttpFetcher(10240);
        // openConnection reads the static useProxy only when the worker picks up the URL, which
        // happens within one 300 ms poll. The 1 s pause lets the first fetcher open its connection
        // in direct mode before the flag flips for the second.
        useProxy = false;
        direct.startGet(dummyUrl);
        ThreadUtil.sleep(1000L);
        useProxy = true;
        proxied.startGet(dummyUrl);
        // The 10 s window starts only after both probes are queued, which is after the 1 s pause.
        long tStart = System.currentTimeMillis();
        // A response only exists after a 200 answer has been read in full.
        while (!proxyReady && (System.currentTimeMillis() - tStart < 10000)) {
            if (direct.getResponse() != null) {
                proxyReady = true;
                useProxy = false;
                break;
            }
            if (proxied.getResponse() != null) {
                proxyReady = true;
                useProxy = true;
                break;
            }
            ThreadUtil.sleep(100L);
        }
        // A request still in progress finishes or times out before its thread exits.
        direct.stop();
        proxied.stop();

        // Return codes: 0 for proxy, 1 for direct, and -1 when neither probe answered within 10 s
        // and direct mode is forced.
        if (!useProxy) detectResult = 1;
        if (!proxyReady) {
            Logger.logDebug("配置失败，默认使用直连！");
            proxyReady = true;
            useProxy = false;
            detectResult = -1;
        }
        return detectResult;
    }
    public boolean startGet(String url) {
        method = 0;
        postData = null;
        return startRequest(url, false);
    }

    public final void startThread() {this.bFetching = true;
        new Thread(this).start();
    }

    public boolean busy() {
        return this.sUrl != null;
    }

    /**
     * Hands over the body and clears it, so a second call returns null until the next request
     * completes. getResponse leaves the body in place.
     */
    public byte[] takeResponse() {
        byte[] ret = this.response;
        this.response = null;
        return ret;
    }

    public void run() {
        while (this.bFetching)
            try {
                if (this.sUrl == null) {
                    ThreadUtil.pause(300L);
                } else {
                    // Proxy mode is decided here, when the worker picks up the URL, not when
                    // startGet or startPost was called.
                    HttpURLConnection h = openConnection(this.sUrl, this.method);
                    this.connection = h;
                    if (this.method == 1)
                        h.setDoOutput(true);
                    h.setDoInput(true);
                    h.setConnectTimeout(10000);
                    // The connect timeout is 10 s and the read timeout is 300 s. A timeout throws,
                    // and the catch below handles it.
                    h.setReadTimeout(300000);
                    h.setRequestProperty("Connection", "Close");
                    h.setRequestProperty("accept", "*/*");

                    if ((this.method == 1) && (this.postData != null)) {
                        // The body is written before getInputStream is called, since reading the
                        // input stream completes the request.
                        DataOutputStream dos = new DataOutputStream(h.getOutputStream());
                        dos.write(this.postData);
                        dos.flush();
                        dos.close();
                    }

                    InputStream in = h.getInputStream();
                    if (this.connection.getResponseCode() == 200) {
                        DataInputStream dis = new DataInputStream(in);
                        int count = 0;
                        int data;

                        // Reads the body byte by byte into buffer. Example: with a 10240-byte
                        // buffer, storing the 10240th byte makes count reach size, so size becomes
                        // 20480 and the bytes are copied into a new array before the next read.
                        while (true) {
                            if ((data = dis.read()) == -1) {
                                // With a positive buffer size, count stays below buffer.length
                                // here, because the buffer grows as soon as count reaches it. The
                                // body is therefore copied into a response of exactly count bytes.
                                if (count < this.buffer.length) {
                                    this.response = new byte[count];
                                    System.arraycopy(this.buffer, 0, this.response, 0, this.response.length);
                                    break;
                                }
                                break;
                            }
                            this.buffer[count] = (byte)data;
                            count++;
                            if (count >= this.size) {
                                this.size += 10240;
                                byte[] newBuff = new byte[this.size];
                                System.arraycopy(this.buffer, 0, newBuff, 0, this.buffer.length);
                                this.buffer = newBuff;
                            }
                        }
                        dis.close();
                    } else {
                        Logger.logDebug("HTTP请求得到异常响应码：" + this.connection.getResponseCode() + " | " + this.sUrl);
                    }
                    if (in != null) {
                        in.close();
                    }
                    // Clearing sUrl marks the instance idle, so a caller may queue the next
                    // request once busy() is false.
                    this.sUrl = null;
                    if (this.attr_one_shot)
                        this.bFetching = false;
                }
            }
            catch (Exception e) {
                Logger.logDebug("HTTP连接异常：" + e.toString() + " | " + this.sUrl);
                // A failed request also clears sUrl and leaves response null, so pollers see no
                // body rather than a partial one.
                this.sUrl = null;

                if (this.attr_one_shot)
                    this.bFetching = false;
            }
    }

    public boolean startPost(String url, byte[] data) {
        method = 1;
        postData = data;
        return startRequest(url, true);
    }

    public final boolean startRequest(String url, boolean isPost) {
        // POST needs a settled connection mode, while GET proceeds even before detection.
        if ((isPost) && (!proxyReady)) {
            Logger.logDebug("HTTP启动异常，代理未配置！请调用configAgent方法进行配置！");
            return false;
        }

        // Only one request per instance can run at a time. A second call while sUrl is set returns
        // false without queuing anything.
        if (busy()) {
            return false;
        }
        // An old response not taken is dropped, so a request that fails leaves none.
        if (this.response != null) {
            Logger.logDebug("缓冲数据非空，强制启动新请求！上一次响应数据丢失");
            this.response = null;
        }

        // Restarts the worker when a previous stop() or one-shot run ended it.
        if (!this.bFetching) {
            startThread();
        }
        // Assigning sUrl last is what hands the request to the worker, because method and postData
        // are already set by then.
        this.sUrl = url;
        return true;
    }

    public byte[] getResponse() {return this.response;
    }

    public static HttpURLConnection openConnection(String url, byte method) throws Exception
    {
        URL u;
        HttpURLConnection c;
        if (useProxy)
        {
            // In proxy mode the request goes to the gateway with the original path, and the
            // real host is sent in the X-Online-Host header.
            u = new URL(resolveUrl(url, true));
            c = (HttpURLConnection)u.openConnection();
            c.setRequestProperty("X-Online-Host", resolveUrl(url, false));
        }
        else
        {
            u = new URL(url);
            c = (HttpURLConnection)u.openConnection();
        }

        // Any method value other than 0 is sent as POST.
        c.setRequestMethod(method == 0 ? "GET" : "POST");
        return c;
    }


    public void stop() {
        this.bFetching = false;
    }

    // Returns either the URL rewritten onto the gateway, or the original host part.
    public static String resolveUrl(String sUrl, boolean getHttpUrl)
    {
        int ss = sUrl.indexOf("//") + 2;
        int se = sUrl.indexOf('/', ss);
        String httpUrl = gateway;
        String host;
        if (se != -1) {
            host = sUrl.substring(ss, se);
            httpUrl = gateway + sUrl.substring(se);
        } else {
            // Without a path, the gateway URL is used as it is, and the rest of the string becomes
            // the host.
            host = sUrl.substring(ss);
        }
        Logger.logDebug("httpUrl = " + (getHttpUrl ? httpUrl : host));
        return getHttpUrl ? httpUrl : host;
    }
}
