/*
 * Serves HTTP/1.1 on a local port to an app that uses it as its proxy. One worker accepts
 * connections and hands each to another worker; serve reads requests from that connection until it
 * closes; respond splits the absolute URI into host, path and query and routes to geo or app. The
 * app handlers filter the feed list loaded in the constructor. They keep what is posted (likes,
 * bookmarks, favorites, albums, sessions and the rest) in one map of tables, guarded by the
 * server's lock, and stored gives tests a copy. Json parses request bodies and the feeds file, and
 * writes the replies that json builds.
 */
package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/*
 * Stand-in for the app's backend (www.feedapp.example) and for the public IP-to-country service
 * (ipinfo.io), which can't be had here. The app reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>), so requests arrive with absolute URIs and are
 * routed by host and path. It reads HTTP itself: com.sun.net.httpserver refuses the empty path of
 * "GET http://ipinfo.io HTTP/1.1", which is what the JDK sends for Welcome's lookup. Settings files
 * come from src/main/assets (the same files Welcome reads offline), feed items from
 * stubs/server/feeds.json; what the app posts is kept in memory.
 * Run from the project root:  java stubs/server/FeedServer.java [port] [country of local callers]
 * Tests: FeedServer s = FeedServer.start(0); ... s.port() ... s.stored("albums/" + userId) ... s.stop();
 */
public class FeedServer {

    static final String APP_HOST = "www.feedapp.example", GEO_HOST = "ipinfo.io";
    static final String BASE = "http://" + APP_HOST + "/";
    static final int PAGE_SIZE = 10;

    private final ServerSocket socket;
    private final ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FeedServer");
            t.setDaemon(true);
            return t;
        }
    });
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final String localCountry;
    private final List<Object> feeds;
    // When this server generated its feed list; sent as every item's "genTime".
    private final long genTime = System.currentTimeMillis();
    // kind (e.g. "likes/<feedKey>", "albums/<userId>", "devices") -> key -> stored value
    private final Map<String, Map<String, String>> store = new HashMap<>();
    private volatile boolean verbose;

    public static void main(String[] args) throws Exception {
        FeedServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : "US");
        server.verbose = true;
        System.out.println("FeedServer on port " + server.port() + "; point the app at it with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + server.port());
        Thread.currentThread().join();
    }

    /** port 0 takes any free port; local and private callers are placed in the US. */
    public static FeedServer start(int port) throws IOException {
        return start(port, "US");
    }

    /** localCountry: the country code answered to loopback and private-range callers. */
    public static FeedServer start(int port, String localCountry) throws IOException {
        return new FeedServer(port, localCountry);
    }

    @SuppressWarnings("unchecked")
    private FeedServer(int port, String localCountry) throws IOException {
        this.localCountry = localCountry;
        feeds = (List<Object>) Json.parse(new String(Files.readAllBytes(Paths.get("stubs/server/feeds.json")), StandardCharsets.UTF_8));
        socket = new ServerSocket(port);
        workers.execute(new Runnable() {
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket s = socket.accept();
                        open.add(s);
                        if (socket.isClosed()) {
                            // accepted while stop() ran: drop it, or the client waits for ever
                            close(s);
                            break;
                        }
                        workers.execute(new Runnable() {
                            public void run() {
                                serve(s);
                            }
                        });
                    } catch (IOException closed) {
                        // stop() closed the socket
                    }
                }
            }
        });
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Also drops open connections, so a client's kept-alive connection can't reach a stopped server. */
    public void stop() {
        close(socket);
        for (Socket s : open) {
            close(s);
        }
        workers.shutdownNow();
    }

    private static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /**
     * A copy of what is stored under one kind: "likes/<feedKey>" (userId -> "1" like / "0" dislike),
     * "bookmarks/<userId>" (feed id -> feed JSON), "favorites/<userId>" (feedKey -> feed JSON),
     * "albums/<userId>" (albumId -> album JSON), "preferences" (userId -> JSON), "devices"
     * (deviceId -> JSON), "feedback" (number -> JSON), "sessions" (sessionid -> userId), "migrated"
     * (userId -> time).
     */
    public synchronized Map<String, String> stored(String kind) {
        return new LinkedHashMap<>(table(kind));
    }

    private Map<String, String> table(String kind) {
        Map<String, String> t = store.get(kind);
        if (t == null) {
            store.put(kind, t = new LinkedHashMap<>());
        }
        return t;
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int code, Object value) {
        return new Reply(code, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String page) {
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** One connection: HTTP/1.1 requests (bodies sent with Content-Length), kept alive until the client closes. */
    private void serve(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            for (String line = line(in); line != null && !line.isEmpty(); line = line(in)) {
                String[] request = line.split(" ");
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                    int colon = h.indexOf(':');
                    if (colon > 0) {
                        headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
                    }
                }
                if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                // Request bodies are read by Content-Length alone. A chunked body, which HTTP/1.1
                // servers accept, is not decoded here, so its chunk lines are read as the next
                // request line.
                byte[] body = new byte[Integer.parseInt(headers.getOrDefault("Content-Length", "0"))];
                new DataInputStream(in).readFully(body);
                Reply reply = respond(request[0], request.length > 1 ? request[1] : "/", headers,
                        new String(body, StandardCharsets.UTF_8), s.getInetAddress());
                boolean close = "close".equalsIgnoreCase(headers.get("Connection")) || line.endsWith("HTTP/1.0");
                out.write(("HTTP/1.1 " + reply.code + (reply.code == 200 ? " OK" : reply.code == 404 ? " Not Found"
                        : reply.code == 400 ? " Bad Request" : " Server Error") + "\r\nContent-Type: " + reply.type
                        + "\r\nContent-Length: " + reply.body.length + (close ? "\r\nConnection: close" : "")
                        + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(reply.body);
                out.flush();
                if (close) {
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away, or sent no HTTP
        } finally {
            close(s);
            open.remove(s);
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return b.length() == 0 ? null : b.toString();
            }
            if (c != '\r') {
                b.append((char) c);
            }
        }
        return b.toString();
    }

    /**
     * target: the request-line URI, absolute ("http://host/path?query", as a proxy gets it; the JDK
     * leaves the path empty for "http://ipinfo.io") or a plain path with a Host header.
     */
    private Reply respond(String method, String target, Map<String, String> headers, String body, InetAddress caller) {
        Reply reply;
        String host = String.valueOf(headers.get("Host"));
        try {
            if (target.startsWith("http://")) {
                int end = target.indexOf('/', 7);
                int query = target.indexOf('?', 7);
                end = end < 0 || (query >= 0 && query < end) ? (query < 0 ? target.length() : query) : end;
                host = target.substring(7, end);
                target = "/" + target.substring(end).replaceFirst("^/", "");
            }
            host = host.replaceFirst(":\\d+$", "");
            int qm = target.indexOf('?');
            String path = (qm < 0 ? target : target.substring(0, qm)).replaceFirst("^/", "");
            Map<String, String> q = new HashMap<>();
            if (qm >= 0) {
                for (String pair : target.substring(qm + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            reply = GEO_HOST.equalsIgnoreCase(host) ? geo(method, path, caller)
                    : APP_HOST.equalsIgnoreCase(host) ? app(method, path, q, headers, body) : null;
            if (reply == null) {
                reply = json(404, map("error", "not found: " + method + " " + host + "/" + path));
            }
        } catch (IllegalArgumentException | ClassCastException | IndexOutOfBoundsException e) {
            reply = json(400, map("error", "bad request: " + e.getMessage()));
        } catch (Exception e) {
            reply = json(500, map("error", String.valueOf(e)));
        }
        if (verbose) {
            System.out.println(method + " " + host + " " + target + " -> " + reply.code);
        }
        return reply;
    }

    /** ipinfo.io: the caller's address, and its country when the address is local or private. */
    private Reply geo(String method, String path, InetAddress a) {
        // Only the empty path and "json" are answered here. ipinfo.io also serves other paths,
        // such as an address given in the path or a single field like "country", and those get 404
        // from respond.
        if (!method.equals("GET") || (!path.isEmpty() && !path.equals("json"))) {
            return null;
        }
        // For a public address ipinfo.io gives the country along with fields such as city and
        // region. This reply carries the ip, plus the country for local callers only.
        Map<String, Object> r = map("ip", a.getHostAddress());
        if (a.isLoopbackAddress() || a.isSiteLocalAddress() || a.isLinkLocalAddress() || a.isAnyLocalAddress()) {
            r.put("country", localCountry);
        }
        // A public address has no country here: the app then falls back to its default.
        return json(200, r);
    }

    private Reply app(String method, String path, Map<String, String> q, Map<String, String> h, String body) throws IOException {
        rememberSession(h);
        if (method.equals("GET")) {
            if (path.matches("config/[a-z_]+\\.json")) {
                Path file = Paths.get("src/main/assets", path.substring("config/".length()));
                return Files.exists(file) ? new Reply(200, "application/json; charset=utf-8", Files.readAllBytes(file)) : null;
            }
            switch (path) {
                case "api/feeds/top":
                case "api/search":
                    return json(200, feeds(q, false));
                case "api/feeds/top/highlights":
                    return json(200, feeds(q, true));
                case "api/logout":
                    return logout(h, Boolean.parseBoolean(q.get("allDevices")));
                case "api/migrate":
                    return migrate(h.get("sessionUID"), Boolean.parseBoolean(q.get("force")));
                case "iframeFBContent.html":
                case "share.html":
                case "source.html":
                    return embedPage(q);
            }
            if (path.matches("images/[\\w-]+\\.png")) {
                return png(path);
            }
            if (path.matches("articles/\\w+\\.html")) {
                return article(BASE + path);
            }
            return null;
        }
        if (!method.equals("POST")) {
            return null;
        }
        switch (path) {
            case "api/likes":
                return like(obj(Json.parse(body)));
            case "api/bookmarks/add":
            case "api/bookmarks/delete":
                return bookmark(path.endsWith("add"), user(h.get("sessionUID")), obj(Json.parse(body)));
            case "api/favorites/move":
            case "api/favorites/delete":
                return favorite(path.endsWith("move"), obj(Json.parse(body)));
            case "api/albums/create":
            case "api/albums/delete":
                return album(path.endsWith("create"), obj(Json.parse(body)));
            case "api/preferences": {
                Map<String, Object> b = obj(Json.parse(body));
                put("preferences", str(b, "userId"), Json.write(b));
                return json(200, b);
            }
            case "api/devices/register": {
                Map<String, Object> b = obj(Json.parse(body));
                put("devices", str(b, "deviceId"), Json.write(b));
                return json(200, map("status", "registered", "deviceId", b.get("deviceId")));
            }
            case "api/feedbacks": {
                Map<String, Object> b = obj(Json.parse(body));
                str(b, "message");
                int id;
                synchronized (this) {
                    id = table("feedback").size() + 1;
                    table("feedback").put(String.valueOf(id), Json.write(b));
                }
                return json(200, map("status", "received", "id", id));
            }
        }
        return null;
    }

    // ---- feeds

    private List<Object> feeds(Map<String, String> q, boolean highlights) {
        String country = q.get("country"), media = q.get("media"), category = q.get("category"),
                sub = q.get("subcategory"), text = q.get("searchtext");
        int page = Integer.parseInt(q.containsKey("page") ? q.get("page") : "0");
        List<Object> hits = new ArrayList<>();
        for (Object o : feeds) {
            Map<String, Object> f = obj(o);
            if ((given(country) && !listHas((String) f.get("CN"), country))
                    || (given(media) && !listHas(media, (String) f.get("mediaType")))
                    || (given(category) && !category.equalsIgnoreCase((String) f.get("category")))
                    || (given(sub) && !sub.equalsIgnoreCase("all") && !sub.equalsIgnoreCase((String) f.get("subcategory")))
                    || (given(text) && !matches(f, text))) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>(f);
            long likes = votes(f.get("feedType") + "_" + f.get("id"), "1");
            for (String count : new String[]{"RC", "LC"}) {
                if (item.get(count) instanceof Number) {
                    item.put(count, ((Number) item.get(count)).longValue() + likes);
                }
            }
            item.put("genTime", genTime);
            hits.add(item);
        }
        if (highlights) {
            // the most liked first (reactions where known)
            hits.sort(Comparator.comparingLong((Object o) -> -((Number) obj(o).getOrDefault("RC", obj(o).get("LC"))).longValue()));
        }
        int from = Math.min(Math.max(page, 0) * PAGE_SIZE, hits.size());
        return new ArrayList<>(hits.subList(from, Math.min(from + PAGE_SIZE, hits.size())));
    }

    private static boolean given(String param) {
        return param != null && !param.isEmpty() && !param.equalsIgnoreCase("undefined");
    }

    private static boolean listHas(String commaList, String value) {
        if (commaList != null) {
            for (String s : commaList.split(",")) {
                if (s.trim().equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Every word of the search text occurs in the item's title, description, author or category. */
    private static boolean matches(Map<String, Object> f, String text) {
        String hay = (f.get("title") + " " + f.get("description") + " " + f.get("prof_name") + " "
                + f.get("category") + " " + f.get("subcategory")).toLowerCase();
        for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty() && !hay.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private Map<String, Object> feedWhere(String key, String value) {
        for (Object o : feeds) {
            if (value.equals(obj(o).get(key))) {
                return obj(o);
            }
        }
        return null;
    }

    // ---- what the app posts

    private Reply like(Map<String, Object> b) {
        String feedKey = str(b, "feedKey");
        String type = String.valueOf(b.get("likeType"));
        if (!type.equals("1") && !type.equals("0")) {
            throw new IllegalArgumentException("likeType must be 1 or 0");
        }
        put("likes/" + feedKey, str(b, "associatedUserID"), type);
        return json(200, map("feedKey", feedKey, "likes", votes(feedKey, "1"), "dislikes", votes(feedKey, "0")));
    }

    private synchronized long votes(String feedKey, String type) {
        long n = 0;
        for (String v : table("likes/" + feedKey).values()) {
            if (v.equals(type)) {
                n++;
            }
        }
        return n;
    }

    private synchronized Reply bookmark(boolean add, String user, Map<String, Object> feed) {
        String id = str(feed, "id");
        Map<String, String> t = table("bookmarks/" + user);
        boolean changed = add ? t.put(id, Json.write(feed)) == null : t.remove(id) != null;
        return json(200, map("status", add ? "added" : "removed", "id", id, "changed", changed, "bookmarks", t.size()));
    }

    private synchronized Reply favorite(boolean move, Map<String, Object> b) {
        Map<String, String> t = table("favorites/" + str(b, "associatedUserID"));
        if (move) {
            Map<String, Object> feed = obj(b.get("feedItem"));
            t.put(str(feed, "feedKey"), Json.write(feed));
            return json(200, map("status", "moved", "feedKey", feed.get("feedKey"), "albumName", feed.get("albumName")));
        }
        return json(200, map("status", "deleted", "feedKey", b.get("feedKey"), "changed", t.remove(str(b, "feedKey")) != null));
    }

    private synchronized Reply album(boolean create, Map<String, Object> b) {
        Map<String, String> t = table("albums/" + str(b, "associatedUserID"));
        if (create) {
            Map<String, Object> album = obj(b.get("album"));
            t.put(str(album, "albumId"), Json.write(album));
            return json(200, map("status", "created", "album", album, "albums", t.size()));
        }
        boolean changed = t.remove(str(b, "albumId")) != null;
        return json(200, map("status", "deleted", "albumId", b.get("albumId"), "changed", changed, "albums", t.size()));
    }

    private synchronized void put(String kind, String key, String value) {
        table(kind).put(key, value);
    }

    // ---- sessions: the app signs in with Facebook only, so a session is known from the headers it sends

    private synchronized void rememberSession(Map<String, String> h) {
        String token = h.get("sessionid"), user = h.get("sessionUID");
        if (known(token) && known(user)) {
            table("sessions").put(token, user);
        }
    }

    private static boolean known(String header) {
        return header != null && !header.isEmpty() && !header.equals("null");
    }

    private synchronized Reply logout(Map<String, String> h, boolean allDevices) {
        String token = h.get("sessionid"), user = h.get("sessionUID");
        int dropped = 0;
        for (Iterator<Map.Entry<String, String>> it = table("sessions").entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> s = it.next();
            if (s.getKey().equals(token) || (allDevices && s.getValue().equals(user))) {
                it.remove();
                dropped++;
            }
        }
        return json(200, map("status", "logged out", "sessions", dropped));
    }

    private synchronized Reply migrate(String user, boolean force) {
        user = user(user);
        if (!force && table("migrated").containsKey(user)) {
            return json(200, map("status", "already migrated"));
        }
        table("migrated").put(user, String.valueOf(System.currentTimeMillis()));
        return json(200, map("status", "migrated"));
    }

    private static String user(String header) {
        return header == null ? "" : header;
    }

    // ---- images and pages

    /** A plain solid-colour placeholder; the colour follows the name. */
    private static Reply png(String name) throws IOException {
        boolean thumb = name.endsWith("_thumb.png");
        BufferedImage img = new BufferedImage(thumb ? 48 : 96, thumb ? 36 : 72, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.replace("_thumb", "").hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** The embed / share / source pages: the post behind srclink, as the feed list knows it. */
    private Reply embedPage(Map<String, String> q) {
        String src = q.get("srclink");
        if (src == null) {
            return null;
        }
        Map<String, Object> f = feedWhere("sourceLink", src);
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(esc(f == null ? src : f.get("title"))).append("</title></head><body><div class=\"")
                .append(esc(q.get("contenttype"))).append("\">");
        if (f != null) {
            page.append("<h3>").append(esc(f.get("prof_name"))).append("</h3>");
            if (!"NA".equals(f.get("imageURL"))) {
                page.append("<img src=\"").append(esc(f.get("imageURL"))).append("\" style=\"width:100%\">");
            }
            page.append("<p>").append(esc(f.get("title"))).append("</p><p>").append(esc(f.get("description"))).append("</p>");
        }
        page.append("<a href=\"").append(esc(src)).append("\">").append(esc(src)).append("</a></div></body></html>");
        return html(page.toString());
    }

    /** A web item's article page, with site navigation and footer around the text (for boilerpipe). */
    private Reply article(String url) {
        Map<String, Object> f = feedWhere("sourceLink", url);
        if (f == null) {
            return null;
        }
        String site = esc(f.get("prof_name"));
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><title>").append(esc(f.get("title")))
                .append(" - ").append(site).append("</title></head><body><div class=\"nav\"><a href=\"/\">")
                .append(site).append("</a> | <a href=\"/\">Home</a> | <a href=\"/\">Latest</a></div><div class=\"article\"><h1>")
                .append(esc(f.get("title"))).append("</h1><p class=\"byline\">").append(site).append(", ")
                .append(esc(f.get("postedTimestamp"))).append("</p>");
        if (!"NA".equals(f.get("imageURL"))) {
            page.append("<img src=\"").append(esc(f.get("imageURL"))).append("\">");
        }
        for (String para : String.valueOf(f.get("description")).split("(?<=\\.) ")) {
            page.append("<p>").append(esc(para)).append("</p>");
        }
        page.append("</div><div class=\"footer\">&copy; ").append(site).append(" | About | Contact</div></body></html>");
        return html(page.toString());
    }

    private static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- small helpers

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        if (!(o instanceof Map)) {
            throw new IllegalArgumentException("a JSON object is expected");
        }
        return (Map<String, Object>) o;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v == null) {
            throw new IllegalArgumentException("missing " + key);
        }
        return String.valueOf(v);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Minimal JSON: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) {
                throw new IllegalArgumentException("text after JSON at " + j.i);
            }
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean accept(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!accept(c)) {
                throw new IllegalArgumentException("'" + c + "' expected at " + i);
            }
        }

        private Object value() {
            ws();
            if (i >= s.length()) {
                throw new IllegalArgumentException("JSON ends early");
            }
            char c = s.charAt(i);
            if (accept('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (!accept('}')) {
                    do {
                        ws();
                        String k = string();
                        expect(':');
                        m.put(k, value());
                    } while (accept(','));
                    expect('}');
                }
                return m;
            }
            if (accept('[')) {
                List<Object> l = new ArrayList<>();
                if (!accept(']')) {
                    do {
                        l.add(value());
                    } while (accept(','));
                    expect(']');
                }
                return l;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new IllegalArgumentException("JSON value expected at " + i);
            }
            if (n.matches("-?\\d{1,18}")) {
                return Long.valueOf(n);
            }
            return Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    char e = s.charAt(i++);
                    int at = "btnfr".indexOf(e);
                    if (e == 'u') {
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    } else {
                        b.append(at >= 0 ? "\b\t\n\f\r".charAt(at) : e);
                    }
                } else {
                    b.append(c);
                }
            }
            return b.toString();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else {
                b.append(v); // numbers, booleans, null
            }
        }
    }
}
