// Stands in for the app's HTTP server, which cannot be had here: a small working replacement that
// holds its data in memory (loaded from the seed files in stubs/seed) and computes every answer
// from the request and that state. This file: start/reset, HTTP plumbing, placeholder images.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {

    /** The system property the app reads its server address from. */
    public static final String PROPERTY = "longzhidui.server";

    /**
     * The running server is kept in the system properties (as a JDK Function), not in a static
     * field: Robolectric may load this class once per sandbox class loader, and there must still
     * be one server per JVM.
     */
    private static final String HANDLE = "stubserver.handle";

    private StubServer() {
    }

    /** Starts the server once per JVM on a free port of 127.0.0.1 and returns its base URL. */
    public static synchronized String start() {
        return start(0);
    }

    /** Reloads all state (data, orders, log-ins) from the seed files. */
    public static synchronized void reset() {
        start();
        handle().apply("reset");
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
        new CountDownLatch(1).await();
    }

    private static String start(int port) {
        synchronized (System.getProperties()) {
            if (handle() == null) {
                Instance instance = new Instance(port);
                System.getProperties().put(HANDLE, (Function<String, Object>) instance::command);
            }
            String base = (String) handle().apply("base");
            System.setProperty(PROPERTY, base);
            return base;
        }
    }

    @SuppressWarnings("unchecked")
    private static Function<String, Object> handle() {
        return (Function<String, Object>) System.getProperties().get(HANDLE);
    }

    /** One running server and its state. */
    private static final class Instance {
        private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        private final Store store = new Store();
        private final String base;

        Instance(int port) {
            try {
                final HttpServer server = HttpServer.create(
                        new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                server.createContext("/", this::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stubserver");
                    t.setDaemon(true);
                    return t;
                }));
                // started from a daemon thread so that its dispatcher thread is a daemon as well
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                base = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }

        Object command(String command) {
            if (command.equals("base")) {
                return base;
            } else if (command.equals("reset")) {
                store.load();
                return Boolean.TRUE;
            }
            throw new IllegalArgumentException(command);
        }

        private void handle(HttpExchange ex) throws IOException {
            try {
                Req req = new Req(ex, base);
                String lower = req.path.toLowerCase(Locale.ROOT);
                if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                    send(ex, 200, "image/png", png(req.path));
                    return;
                }
                JsonObject json = store.api(req);
                if (json != null) {
                    send(ex, 200, "application/json;charset=UTF-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String html = store.page(req);
                if (html != null) {
                    send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/html;charset=UTF-8",
                            Pages.html("404", "<p>页面不存在：" + Pages.esc(req.path) + "</p>").getBytes(StandardCharsets.UTF_8));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        }

        private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** A request: path, form fields from the query string and an urlencoded body, base URL. */
    static final class Req {
        final String path;
        final String base;
        final Map<String, String> params = new LinkedHashMap<>();

        Req(HttpExchange ex, String boundBase) throws IOException {
            path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = host == null || host.isEmpty() ? boundBase : "http://" + host;
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")) {
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            }
        }

        /** A field, trimmed; "" when absent. */
        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int num(String name, int fallback) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The member's token: the usertoken field or query parameter. */
        String token() {
            return get("usertoken");
        }

        private void parse(String s) throws UnsupportedEncodingException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A 48x48 PNG of one colour, the colour taken from the path (so each image looks the same each time). */
    static byte[] png(String path) throws IOException {
        int size = 48;
        int rgb = (path.hashCode() & 0x7f7f7f) + 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
