package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in: a small working replacement for the servers that can't be had here (the app's JSON
 * server at G.url, its web host at G.url2, and the SDKs' servers), on the JDK's own HTTP server,
 * bound to 127.0.0.1 on a free port. State is loaded from stubs/data at start and kept while it runs.
 * Each part registers its paths or "fun" functions in {@link #registerParts()}.
 */
public final class ReplacementServer {

    /** A function of the app's JSON server: the request body in, the reply (String or JSON) out. */
    public interface Fun {
        Object call(JSONObject req) throws Exception;
    }

    /** A handler of one path; anything it throws answers 500. */
    public interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    private static ReplacementServer instance;

    public final HttpServer http;
    public final Path dataDir;
    public final Map<String, Fun> funs = new ConcurrentHashMap<>();
    /** Seeded and changed state: users, tasks, sessions, records ... */
    public JSONObject db;

    private ReplacementServer(HttpServer http, Path dataDir) {
        this.http = http;
        this.dataDir = dataDir;
    }

    /** Starts the one replacement server (once per JVM) and returns it. */
    public static synchronized ReplacementServer start() throws Exception {
        if (instance == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            }));
            ReplacementServer s = new ReplacementServer(http, findData());
            s.reset();
            s.registerParts();
            http.start();
            instance = s;
            log("listening on " + s.base());
        }
        return instance;
    }

    /** Loads the seed data anew, dropping what the runs changed. */
    public synchronized void reset() throws Exception {
        db = new JSONObject(read("seed.json"));
        AppServer.clear();
        // each part may seed its own file, seed-PART.json: its arrays join the same-named ones
        try (java.util.stream.Stream<Path> files = Files.list(dataDir)) {
            for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                String n = f.getFileName().toString();
                if (!n.startsWith("seed-") || !n.endsWith(".json")) continue;
                JSONObject part = new JSONObject(read(n));
                for (java.util.Iterator<String> k = part.keys(); k.hasNext(); ) {
                    String key = k.next();
                    Object v = part.get(key);
                    if (v instanceof JSONArray) {
                        for (int i = 0; i < ((JSONArray) v).length(); i++) list(key).put(((JSONArray) v).get(i));
                    } else {
                        db.put(key, v);
                    }
                }
            }
        }
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void registerParts() {
        AppServer.register(this);
        QuavelinServer.register(this);
        SpoServer.register(this);
        MapServicesServer.register(this);
        App6Functions.register(this);
        DartServer.register(this);
        ScreenFunctions.register(this);
        DetailsServer.register(this);
        Apps16to19Functions.register(this);
        PushFunctions.register(this);
        Apps1to7Functions.register(this);
        App4Functions.register(this);
        Apps9and27Functions.register(this);
        Apps20to25Functions.register(this);
        Apps8to15Functions.register(this);
    }

    public void fun(String name, Fun f) {
        funs.put(name, f);
    }

    public void path(String path, Handler h) {
        http.createContext(path, ex -> {
            try {
                h.handle(ex);
            } catch (Exception e) {
                log("error on " + ex.getRequestURI() + ": " + e);
                reply(ex, 500, "text/plain", "error");
            } finally {
                ex.close();
            }
        });
    }

    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
    }

    private static Path findData() {
        Path p = Paths.get("stubs", "data").toAbsolutePath();
        if (!Files.isDirectory(p)) throw new IllegalStateException("no stubs/data under " + Paths.get("").toAbsolutePath());
        return p;
    }

    public static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    public static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
        reply(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(data);
            }
        }
    }

    public static void log(String s) {
        System.out.println("[replacement-server] " + s);
    }

    /** A JSON array as a list-like helper: the objects of {@code db[key]}. */
    public JSONArray list(String key) {
        JSONArray a = db.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            try {
                db.put(key, a);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return a;
    }
}
