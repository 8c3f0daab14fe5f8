// Backend stand-in (not the real service): a small HTTP server on this machine's loopback that answers the
// app's API (http/RequestMethod) with real state, serves the catalogue's placeholder media and the legal pages.
// Start: java -cp <classes>:gson-2.8.9.jar stubserver.BackendServer [port] [stateFile]   (default port 18080)
// In tests: BackendServer s = BackendServer.start(port); ... s.stop();
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    public static final int DEFAULT_PORT = 18080;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final Catalogue cat;
    private final File stateFile;
    private final String base;
    private final Map<String, Api.Route> routes = new HashMap<>();
    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private BackendServer(int port, File stateFile, File dataDir) throws IOException {
        this.stateFile = stateFile;
        this.cat = new Catalogue(dataDir != null ? dataDir : findDataDir());
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.base = "http://127.0.0.1:" + http.getAddress().getPort();
        this.api = new Api(cat, base);
        if (stateFile != null && stateFile.isFile()) {
            try (Reader r = Files.newBufferedReader(stateFile.toPath(), StandardCharsets.UTF_8)) {
                Api.State s = gson.fromJson(r, Api.State.class);
                if (s != null) api.state = s;
            }
        }
        api.register(routes);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer s = start(port, args.length > 1 ? new File(args[1]) : null);
        log("backend stand-in listening on " + s.getBaseUrl() + (s.stateFile != null ? " (state " + s.stateFile + ")" : ""));
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with state in memory only. */
    public static BackendServer start(int port) throws IOException {
        return start(port, null);
    }

    public static BackendServer start(int port, File stateFile) throws IOException {
        BackendServer s = new BackendServer(port, stateFile, null);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Base URL with the trailing slash, as the app's api_base_url setting expects. */
    public String getBaseUrl() {
        return base + "/";
    }

    /** Test-only hook: the billing stand-in never pays an order by itself. Returns false for an unknown order. */
    public boolean markOrderPaid(String orderId) {
        synchronized (api) {
            boolean ok = api.markPaid(orderId);
            save();
            return ok;
        }
    }

    /** Test-only: sets when this user's membership ends (epoch seconds), as an earlier order would have. */
    public void memberUntil(String uid, long overTime) {
        synchronized (api) {
            api.state.users.get(uid).overTime = overTime;
            save();
        }
    }

    /** Test-only: the id of the newest order placed for this uid, or null. */
    public String lastOrderId(String uid) {
        synchronized (api) {
            String id = null;
            for (Api.Order o : api.state.orders.values()) if (uid.equals(o.uid)) id = o.id;
            return id;
        }
    }

    /** Test-only: how many channel-activation reports arrived from this channel (all devices). */
    public int activeReports(String channel) {
        synchronized (api) {
            int n = 0;
            for (Map.Entry<String, Integer> e : api.state.activeReports.entrySet()) if (e.getKey().endsWith("@" + channel)) n += e.getValue();
            return n;
        }
    }

    /** The last SMS code issued for a mobile (the same code the log prints), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (api) {
            Api.Sms s = api.state.sms.get(mobile);
            return s == null ? null : s.code;
        }
    }

    /** The uid a TV session code was logged in as by a scan, or null. */
    public String tvLoginUid(String code) {
        synchronized (api) {
            return api.state.tvLogins.get(code);
        }
    }

    static void log(String msg) {
        System.out.println("[stubserver " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) + "] " + msg);
        System.out.flush();
    }

    private static File findDataDir() {
        String p = System.getProperty("stubserver.data", System.getenv("STUBSERVER_DATA"));
        if (p != null) return new File(p);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            for (String rel : new String[]{"stubs/server-data", "server-data"}) {
                File f = new File(d, rel);
                if (new File(f, "catalogue.json").isFile()) return f;
            }
        }
        try {
            File d = new File(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/server-data");
                if (new File(f, "catalogue.json").isFile()) return f;
            }
        } catch (Exception ignored) {
        }
        throw new IllegalStateException("stubs/server-data/catalogue.json not found; set -Dstubserver.data=<dir>");
    }

    private void save() {
        if (stateFile == null) return;
        try {
            File tmp = new File(stateFile.getAbsoluteFile().getParentFile(), stateFile.getName() + ".tmp");
            Files.write(tmp.toPath(), gson.toJson(api.state).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log("could not save state: " + e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            Api.Route rt = routes.get(r.path);
            if (rt != null) {
                if (!rt.method.equals(r.method)) {
                    send(ex, 405, "application/json; charset=utf-8", envelope(405, r.method + " not allowed, use " + rt.method, null));
                    return;
                }
                String body;
                int status = 1;
                synchronized (api) {
                    String msg = "ok";
                    Object data;
                    try {
                        data = rt.handler.handle(r);
                    } catch (Api.ApiError e) {
                        status = e.code;
                        msg = e.getMessage();
                        data = null;
                    }
                    body = envelope(status, msg, data);
                    if (api.dirty) {
                        api.dirty = false;
                        save();
                    }
                    log(r.method + " " + r.path + " " + r.p.toString().replaceAll("password=[^,}]*", "password=***") + " -> " + status + (status == 1 ? "" : " " + msg));
                }
                // the TV client's login page answers a refusal with an HTTP error, as a web page would
                send(ex, status != 1 && r.path.equals(Api.TV_LOGIN) ? 403 : 200, "application/json; charset=utf-8", body);
            } else if ("GET".equals(r.method) || "HEAD".equals(r.method)) {
                serveStatic(ex, r);
            } else {
                send(ex, 404, "application/json; charset=utf-8", envelope(404, "no such endpoint: " + r.path, null));
            }
        } catch (Exception e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            send(ex, 500, "application/json; charset=utf-8", envelope(500, "server error: " + e, null));
        } finally {
            ex.close();
        }
    }

    private String envelope(int status, String msg, Object data) {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("status", status);
        env.put("msg", msg);
        env.put("data", data);
        return gson.toJson(env).replace(Catalogue.BASE, base);
    }

    private void serveStatic(HttpExchange ex, Req r) throws IOException {
        String path = r.path;
        int slash = path.lastIndexOf('/');
        String dir = path.substring(0, slash), name = path.substring(slash + 1);
        if (name.contains("..")) name = "";
        if (dir.equals("/media") && cat.md5.containsKey(name)) {
            byte[] b = Files.readAllBytes(new File(cat.mediaDir, name).toPath());
            sendBytes(ex, 200, mime(name), b);
            return;
        }
        if (dir.equals("/avatar")) {
            byte[] b;
            synchronized (api) {
                b = api.avatar(name);
            }
            if (b != null) {
                sendBytes(ex, 200, mime(name), b);
                return;
            }
        }
        if (dir.equals("/captcha")) {
            byte[] b;
            synchronized (api) {
                b = api.captchaImage(name);
            }
            if (b != null) {
                sendBytes(ex, 200, "image/png", b);
                return;
            }
        }
        if ((dir.equals("/agreement") || dir.equals("/legal")) && name.endsWith(".html")) {
            JsonElement page = cat.d.pages.get(name.substring(0, name.length() - 5));
            if (page != null) {
                JsonObject p = page.getAsJsonObject();
                String title = esc(p.get("title").getAsString());
                StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                        .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
                for (JsonElement para : p.getAsJsonArray("body")) sb.append("<p>").append(esc(para.getAsString())).append("</p>");
                send(ex, 200, "text/html; charset=utf-8", sb.append("</body></html>").toString());
                return;
            }
        }
        send(ex, 404, "application/json; charset=utf-8", envelope(404, "not found: " + path, null));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String mime(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        sendBytes(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : b.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        }
    }

    /** One request: method, normalised path, query + form + multipart text fields in p, multipart files in files. */
    static final class Req {
        final String method, path;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final Headers headers;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            headers = ex.getRequestHeaders();
            String pa = ex.getRequestURI().getPath().replaceAll("/+", "/");
            path = pa.length() > 1 && pa.endsWith("/") ? pa.substring(0, pa.length() - 1) : pa;
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = headers.getFirst("Content-Type");
            ct = ct == null ? "" : ct;
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (ct.startsWith("multipart/")) {
                int i = ct.indexOf("boundary=");
                if (i >= 0) parseMultipart(body, ct.substring(i + 9).replace("\"", "").split(";")[0].trim());
            }
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        boolean has(String k) {
            return p.containsKey(k);
        }

        String need(String k) throws Api.ApiError {
            String v = s(k);
            if (v.isEmpty()) throw new Api.ApiError(400, "missing parameter " + k);
            return v;
        }

        int i(String k, int def) throws Api.ApiError {
            String v = s(k);
            if (v.isEmpty()) return def;
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new Api.ApiError(400, "parameter " + k + " must be a number");
            }
        }

        String header(String k) {
            String v = headers.getFirst(k);
            return v == null ? "" : v.trim();
        }

        private void parseForm(String q) {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                if (kv.isEmpty()) continue;
                int e = kv.indexOf('=');
                String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, start);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataEnd = next - 2 >= headEnd + 4 ? next - 2 : next;
                byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, dataEnd);
                String name = attr(head, "name"), file = attr(head, "filename");
                if (name != null) {
                    if (file != null) {
                        files.put(name, data);
                        fileNames.put(name, file);
                    } else {
                        p.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            return bo.toByteArray();
        }
    }
}
