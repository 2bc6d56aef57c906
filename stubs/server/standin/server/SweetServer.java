// Stand-in for the app's backend server, which can't be had: an in-process HTTP server on 127.0.0.1 speaking the app's /admin/api/ protocol.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Every answer is HTTP 200 with {"status":0,"msg":"操作成功","data":...} or, from a Fail,
 * {"status":s,"msg":m,"data":d}; only a path with no route gets HTTP 404.
 */
public class SweetServer {
    public static final String PREFIX = "/admin/api/";

    private final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    /** Each request's path and query as received, oldest first, as a server's access log keeps them. */
    public final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private ExecutorService executor;

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with every area's routes registered. */
    public static SweetServer start(int port) throws IOException {
        SweetServer s = new SweetServer();
        StartRoutes.register(s, s.store);
        AccountRoutes.register(s, s.store);
        DiscoverRoutes.register(s, s.store);
        FollowRoutes.register(s, s.store);
        ChatRoutes.register(s, s.store);
        AuthRoutes.register(s, s.store);
        PromoRoutes.register(s, s.store);
        GuildRoutes.register(s, s.store);
        MoneyRoutes.register(s, s.store);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        MeRoutes.register(s, s.store, s.http);
        s.http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                s.serve(ex);
            }
        });
        s.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "sweet-server");
                t.setDaemon(true);
                return t;
            }
        });
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    /** "http://127.0.0.1:<port>/admin/api/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Registers a handler for a path relative to /admin/api/, e.g. "user/login"; each path once. */
    public void route(String path, Handler h) {
        if (routes.containsKey(path)) throw new IllegalStateException("route registered twice: " + path);
        routes.put(path, h);
    }

    // ---- helpers for tests and manual runs ----

    /** Creates a registered user with this phone and password and returns its id. */
    public String addUser(String phone, String password) {
        synchronized (store) {
            return store.createUser(phone, password).id;
        }
    }

    /** The user with this id or phone number, or null. */
    public User user(String phoneOrId) {
        synchronized (store) {
            User u = store.userById(phoneOrId);
            return u != null ? u : store.userByPhone(phoneOrId);
        }
    }

    /** The SMS code the phone would currently show (unexpired, unused), or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.currentSmsCode(phone);
        }
    }

    /** Sets or clears the "must change password" flag of the user with this phone. */
    public void requirePasswordChange(String phone, boolean on) {
        synchronized (store) {
            User u = store.userByPhone(phone);
            if (u == null) throw new IllegalArgumentException("no user with phone " + phone);
            u.mustChangePassword = on;
        }
    }

    /** The server state; lock it (synchronized) while touching it. */
    public Store store() {
        return store;
    }

    // ---- request handling ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            requestLog.add(ex.getRequestURI().toString());
            String full = ex.getRequestURI().getPath();
            String path = full.startsWith(PREFIX) ? full.substring(PREFIX.length()) : null;
            Handler h = path == null ? null : routes.get(path);
            if (h == null) {
                send(ex, 404, envelope(404, "Not Found", null));
                return;
            }
            String body;
            synchronized (store) {
                Req req = new Req(ex, store);
                Object data;
                try {
                    data = h.handle(req);
                    body = envelope(0, "操作成功", data);
                } catch (Fail f) {
                    body = envelope(f.status, f.getMessage(), f.data);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    body = envelope(500, "服务器内部错误: " + e, null);
                }
            }
            send(ex, 200, body);
        } finally {
            ex.close();
        }
    }

    private String envelope(int status, String msg, Object data) {
        return "{\"status\":" + status + ",\"msg\":" + gson.toJson(msg)
                + ",\"data\":" + (data == null ? "null" : gson.toJson(data)) + "}";
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
