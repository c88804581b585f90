/*
 * Stand-in for the event app's own backend (container, OAuth and per-app API), which can't be had
 * here. It serves the endpoints the app calls, computed from DataSet with the state of Store, on
 * the JDK's HTTP server; Api holds the routes. Run: main(port), or start(port) from a test.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

public final class StandInServer {
    private static final Map<Integer, StandInServer> RUNNING = new HashMap<>();
    private static final String HOOKS = "standin.server.hooks.";

    private final int port;
    private HttpServer http;
    private ExecutorService executor;
    private Object[] hooks;
    volatile Store store;

    private StandInServer(int port) {
        this.port = port;
    }

    /** Starts the server on the port, or returns the one already running there. */
    public static synchronized StandInServer start(int port) {
        // A test run may move the server with -Dstandin.port (its manifest then names that port too).
        port = Integer.getInteger("standin.port", port);
        StandInServer running = RUNNING.get(port);
        if (running != null && (running.hooks == null || running.hooks == System.getProperties().get(HOOKS + port))) return running;
        StandInServer server = new StandInServer(port);
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (BindException e) {
            // Already started on this port by a copy of this class from another class loader.
            Object hooks = System.getProperties().get(HOOKS + port);
            if (!(hooks instanceof Object[])) throw new IllegalStateException("port " + port + " is in use", e);
            server.hooks = (Object[]) hooks;
            RUNNING.put(port, server);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.store = new Store(server.baseUrl());
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        Api api = new Api(server);
        server.http.createContext("/", api::handle);
        server.http.start();
        System.getProperties().put(HOOKS + port, new Object[]{(Runnable) server::reset, (Runnable) server::stop,
                (BiConsumer<String, String>) server::setAppPassword});
        RUNNING.put(port, server);
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** Reloads the data set and forgets every token and every change. */
    public void reset() {
        if (hooks != null) {
            ((Runnable) hooks[0]).run();
        } else {
            store = new Store(baseUrl());
        }
    }

    public void stop() {
        synchronized (StandInServer.class) {
            RUNNING.remove(port);
        }
        if (hooks != null) {
            ((Runnable) hooks[1]).run();
            return;
        }
        System.getProperties().remove(HOOKS + port);
        http.stop(0);
        executor.shutdownNow();
    }

    /** Sets the version that sync and sync-check give for an event (a new version published). */
    public void setEventVersion(String eventId, int version) {
        for (Store.App app : store.apps.values()) if (app.events.containsKey(eventId)) app.events.get(eventId).version = version;
    }

    /** Gives the container another id, so requests for the one the app names are refused (404). */
    public void setContainerId(String id) {
        store.container.addProperty("id", id);
    }

    /** Changes an app's password (the organiser sets a new one). */
    @SuppressWarnings("unchecked")
    public void setAppPassword(String appName, String password) {
        if (hooks != null) {
            ((BiConsumer<String, String>) hooks[2]).accept(appName, password);
            return;
        }
        store.apps.get(appName).def.addProperty("app_password", password);
    }

    /** Takes the meeting slots still to come away in every app, or all of them (with the meetings they hold). */
    public void dropMeetingIntervals(boolean pastOnesToo) {
        for (Store.App app : store.apps.values()) {
            app.intervals.removeIf(i -> pastOnesToo || app.future(i));
            app.meetings.removeIf(m -> app.interval(Store.s(m, "interval")) == null);
        }
    }

    /** The push tokens of the devices registered for an event's pushes. */
    public List<String> pushTokens(String eventId) {
        List<String> tokens = new ArrayList<>();
        for (Store.App app : store.apps.values()) {
            for (JsonObject d : app.devices.values()) {
                JsonElement on = d.get("event_" + eventId), token = d.get("push_token");
                if (on != null && on.getAsBoolean() && token != null && !token.isJsonNull()) tokens.add(token.getAsString());
            }
        }
        return tokens;
    }

    public static void main(String[] args) throws InterruptedException {
        String port = args.length > 0 ? args[0] : System.getProperty("STANDIN_PORT", System.getenv("STANDIN_PORT"));
        StandInServer server = start(port == null || port.isEmpty() ? 18089 : Integer.parseInt(port));
        System.out.println("Stand-in server running at " + server.baseUrl() + " (apps: demo, multi, club)");
        new CountDownLatch(1).await();
    }

    // ---- request plumbing ----

    /** An error answer: HTTP status plus body. */
    static final class Http extends RuntimeException {
        final int status;
        final String body;

        Http(int status, String body) {
            super(body);
            this.status = status;
            this.body = body;
        }
    }

    static final class Part {
        String filename, mime;
        byte[] data;
    }

    static final class Req {
        String method, path, host;
        Headers headers;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, Part> files = new HashMap<>();

        String get(String name) {
            List<String> v = params.get(name);
            if (v == null || v.isEmpty()) return null;
            String value = v.get(0);
            return value == null || value.isEmpty() || value.equals("null") ? null : value;
        }

        List<String> all(String name) {
            return params.getOrDefault(name, new ArrayList<>());
        }

        void add(String name, String value) {
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        r.headers = ex.getRequestHeaders();
        parseQuery(r, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = r.headers.getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(r, body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
        } else if (body.length > 0) {
            parseQuery(r, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    static void parseQuery(Req r, String q) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            r.add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void parseMultipart(Req r, byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename != null) {
                Part p = new Part();
                p.filename = filename;
                p.data = data;
                int ct = head.toLowerCase().indexOf("content-type:");
                p.mime = ct < 0 ? "application/octet-stream" : head.substring(ct + 13).split("\r\n")[0].trim();
                r.files.put(name, p);
            } else if (name != null) {
                r.add(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body, Map<String, String> headers) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (headers != null) headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        boolean empty = ex.getRequestMethod().equals("HEAD") || status == 204 || status == 304;
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }
}
