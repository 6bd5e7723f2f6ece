/*
 * Stand-in for the Telrolia servers (marble, grit, mica, cherry, quartz) and the game's resource
 * server, which cannot be reached here. One small JDK HTTP server: each area of the protocol
 * registers its endpoints from its own *Endpoints class; answers are computed from the request.
 * Tests start it in-process on a free port; main() runs it on the port the shipped config names.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class StubServer {

    /** Computes the answer to one request: query and form parameters in, body and type out. */
    public interface Endpoint {
        Reply handle(Map<String, String> params, HttpExchange exchange) throws Exception;
    }

    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** Settings that tests and runs change to steer the answers (e.g. "update" -> "1"). */
    public final Map<String, String> settings = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
    }

    /** Starts the stand-in on the given port (0: a free one) with every endpoint registered. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        // each area of the protocol registers its endpoints here, one line each
        ResourceEndpoints.register(s);
        HuaweiEndpoints.register(s);
        CoreEndpoints.register(s);
        WebEndpoints.register(s);
        AccountEndpoints.register(s);
        HelpEndpoints.register(s);
        UserCenterEndpoints.register(s);
        AreaEndpoints.register(s);
        AdEndpoints.register(s);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
        System.out.println("stand-in server on " + s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers an endpoint for every path ending in the given suffix (e.g. "/login.action"). */
    public void route(String pathSuffix, Endpoint endpoint) {
        endpoints.put(pathSuffix, endpoint);
    }

    public static Reply json(int code, String message, JSONObject data) throws Exception {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("message", message);
        o.put("data", data == null ? new JSONObject() : data);
        return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply ok(JSONObject data) throws Exception {
        return json(10000, "success", data);
    }

    public static Reply text(String contentType, String body) {
        return new Reply(200, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Endpoint endpoint = null;
            String best = "";
            for (Map.Entry<String, Endpoint> e : endpoints.entrySet()) {
                if (path.endsWith(e.getKey()) && e.getKey().length() > best.length()) {
                    best = e.getKey();
                    endpoint = e.getValue();
                }
            }
            reply = endpoint == null
                    ? new Reply(404, "text/plain", ("no stand-in for " + path).getBytes(StandardCharsets.UTF_8))
                    : endpoint.handle(params(exchange), exchange);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Query parameters, then url-encoded form parameters of a POST body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), map);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (type == null || type.contains("x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), map);
            }
        }
        return map;
    }

    private static void parse(String query, Map<String, String> map) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                map.put(k, v);
            }
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
