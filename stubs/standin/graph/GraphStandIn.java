// Stands in for graph.facebook.com (Graph API v2.8), facebook.com's video pages (hd_src) and the
// fbcdn media hosts: one HTTPS server on 127.0.0.1:443, reached through stubs/hosts
// (-Djdk.net.hosts.file) and trusted through stubs/graph.jks (-Djavax.net.ssl.trustStore).
package standin.graph;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GraphStandIn {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 443;
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern VIDEO_PAGE = Pattern.compile("^/([^/]+)/videos/([^/]+)/?$");
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    private static HttpsServer server;
    private static ExecutorService pool;
    private static GraphData data;

    private GraphStandIn() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        if (server == null) {
            System.out.println("Graph API stand-in: port " + PORT + " is already held by another instance");
            return;
        }
        System.out.println("Graph API stand-in listening on https://" + HOST + ":" + PORT);
        Thread.currentThread().join();
    }

    /**
     * Starts the server unless it already runs in this JVM or another instance holds the port.
     * Called from a Robolectric sandbox, it starts (or finds) the copy of the system class loader,
     * so every sandbox of a JVM shares one server.
     */
    public static synchronized void start() {
        if (delegate("start")) return;
        if (server != null) return;
        try {
            try (InputStream in = resource("/standin/graph/graph-data.json")) {
                data = new GraphData(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = resource("/graph.jks")) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            final HttpsServer s;
            try {
                s = HttpsServer.create(new InetSocketAddress(HOST, PORT), 50);
            } catch (BindException e) {
                if (String.valueOf(e.getMessage()).contains("in use")) return; // another instance serves
                throw e;
            }
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "graph-standin");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.createContext("/", GraphStandIn::serve);
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("Graph API stand-in failed to start: " + e, e);
        }
    }

    /** Stops the server started in this JVM, if any. */
    public static synchronized void stop() {
        if (delegate("stop")) return;
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
            data = null;
        }
    }

    /** Runs the method on this class as the system class loader has it, when that is another copy. */
    private static boolean delegate(String method) {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (GraphStandIn.class.getClassLoader() == system) return false;
        try {
            Class.forName(GraphStandIn.class.getName(), true, system).getMethod(method).invoke(null);
            return true;
        } catch (Throwable t) {
            return false; // not on the system class path: run in this loader
        }
    }

    /** A class-path resource, else the file of that name under stubs/. */
    private static InputStream resource(String name) throws IOException {
        InputStream in = GraphStandIn.class.getResourceAsStream(name);
        return in != null ? in : new FileInputStream("stubs" + name);
    }

    // ---- requests ----

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "")
                    .toLowerCase();
            String path = ex.getRequestURI().getRawPath();
            GraphData d = data;
            if (host.equals("graph.facebook.com") && d != null) {
                Map<String, String> q = params(ex.getRequestURI().getRawQuery());
                if ("POST".equals(ex.getRequestMethod())) {
                    q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                }
                GraphData.Reply r = d.handle(ex.getRequestMethod(), decode(path), q);
                send(ex, r.status, "application/json; charset=UTF-8", r.body.toString().getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("facebook.com") || host.equals("www.facebook.com")) {
                Matcher m = VIDEO_PAGE.matcher(path);
                String html = m.matches() && d != null ? d.videoPage(m.group(1), m.group(2))
                        : "<!DOCTYPE html>\n<html><head><title>Facebook</title></head><body></body></html>\n";
                send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".mp4")) {
                send(ex, 200, "video/mp4", video());
            } else {
                // Any other host and path gets a generated solid-colour PNG, sized from the w and
                // h query parameters and coloured from a hash of the path, rather than the stored
                // image that the real fbcdn media hosts return for that path.
                Map<String, String> q = params(ex.getRequestURI().getRawQuery());
                int w = size(q.get("w"), 320), h = size(q.get("h"), 180);
                send(ex, 200, "image/png", IMAGES.computeIfAbsent(path + "?" + w + "x" + h,
                        k -> png(w, h, 0x404040 | (path.hashCode() & 0xbfbfbf))));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getRequestBody().readAllBytes();
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static int size(String v, int dflt) {
        try {
            return v == null ? dflt : Math.max(1, Math.min(2048, Integer.parseInt(v)));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    // ---- media ----

    /** A solid-colour RGB PNG of w x h. */
    static byte[] png(int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A small MP4-looking body: an ftyp box and a free box. */
    static byte[] video() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(24);
        d.writeBytes("ftypmp42\0\0\0\0mp42isom");
        d.writeInt(1024);
        d.writeBytes("free");
        d.write(new byte[1016]);
        return b.toByteArray();
    }
}
