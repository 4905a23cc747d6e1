// Local replacement for the flight search / account servers, for tests and the start command; listens on loopback only.
// This file: start/stop, routing by path (the same handlers answer on every port given, so names mapped to
// 127.0.0.1 by -Djdk.net.hosts.file reach them too), app config, booking-app banner, images and test hooks.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.codehaus.jackson.map.ObjectMapper;

public final class LocalServer {

    static final ObjectMapper JSON = new ObjectMapper();
    private static final String[] SCREENS = {"Home_Screen", "Journey_Screen", "Day_View", "Browse_View", "Recents_Screen", "Favourites_Screen"};

    /** One request, read fully. */
    static final class Req {
        final String method, path, rawQuery, body, host;
        final Map<String, String> query;
        final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getRawPath();
            this.rawQuery = ex.getRequestURI().getRawQuery();
            this.query = form(rawQuery);
            this.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String h = ex.getRequestHeaders().getFirst("Host");
            this.host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        /** Cookies by name; tolerates version-1 cookie headers ($Version, $Path, quoted values). */
        Map<String, String> cookies() {
            Map<String, String> out = new LinkedHashMap<>();
            for (String line : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String part : line.split("[;,]")) {
                    int eq = part.indexOf('=');
                    String name = (eq < 0 ? part : part.substring(0, eq)).trim();
                    if (eq < 0 || name.startsWith("$")) continue;
                    out.put(name, part.substring(eq + 1).trim().replace("\"", ""));
                }
            }
            return out;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> jsonBody() {
            try {
                return JSON.readValue(body, Map.class);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
    }

    /** One answer. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }

        Reply header(String name, String value) { headers.put(name, value); return this; }
    }

    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "localserver");
        t.setDaemon(true);
        return t;
    });
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final SearchApi search = new SearchApi();
    private final AccountApi account = new AccountApi();
    private int failNext;
    private boolean emptyNext;
    private String configBody;
    private long configModified = System.currentTimeMillis() / 1000 * 1000;

    private LocalServer() {
    }

    /** Starts one listener per port on 127.0.0.1 (port 0 picks a free one), all sharing the same handlers and state. */
    public static LocalServer start(int... ports) {
        LocalServer s = new LocalServer();
        try {
            InetAddress loopback = InetAddress.getByAddress("localhost", new byte[]{127, 0, 0, 1});
            for (int port : ports.length == 0 ? new int[]{8080} : ports) {
                HttpServer h = HttpServer.create(new InetSocketAddress(loopback, port), 50);
                h.createContext("/", s::exchange);
                h.setExecutor(s.pool);
                h.start();
                s.servers.add(h);
            }
        } catch (IOException e) {
            s.stop();
            throw new UncheckedIOException(e);
        }
        return s;
    }

    public void stop() {
        for (HttpServer h : servers) h.stop(0);
        servers.clear();
        pool.shutdownNow();
    }

    /** http://127.0.0.1:PORT of the first listener, with no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + servers.get(0).getAddress().getPort();
    }

    public int port() {
        return servers.get(0).getAddress().getPort();
    }

    // ---- test hooks ----

    /** The next search-API request (routedate, booking, browse, autosuggest) answers with this status. */
    public synchronized void failNext(int status) { failNext = status; }

    /** The next search (routedate session, browse or autosuggest) finds nothing. */
    public synchronized void emptyNext() { emptyNext = true; }

    /** Marks a registered user confirmed or not; false when no such user. */
    public boolean setConfirmed(String email, boolean confirmed) { return account.setConfirmed(email, confirmed); }

    /** Sets the config.js body (null: back to the computed default); it counts as modified now. */
    public synchronized void setConfig(String body) {
        configBody = body;
        configModified = System.currentTimeMillis() / 1000 * 1000;
    }

    /** As setConfig(body), but the body counts as last modified at the given time (ms since 1970), e.g. days ago. */
    public synchronized void setConfig(String body, long modifiedMillis) {
        configBody = body;
        configModified = modifiedMillis / 1000 * 1000;
    }

    /** Every request so far, as "METHOD /path?query". */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    synchronized int takeFail() { int f = failNext; failNext = 0; return f; }

    synchronized boolean takeEmpty() { boolean e = emptyNext; emptyNext = false; return e; }

    // ---- routing ----

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            log.add(r.method + " " + r.path + (r.rawQuery == null ? "" : "?" + r.rawQuery));
            reply = route(r);
        } catch (RuntimeException e) {
            reply = json(500, obj("Message", String.valueOf(e)));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Reply route(Req r) {
        String[] s = r.path.replaceAll("^/+|/+$", "").split("/");
        for (int i = 0; i < s.length; i++) s[i] = decode(s[i]);
        String p = String.join("/", s).toLowerCase(Locale.ROOT);
        boolean get = r.method.equals("GET");
        if (p.startsWith("routedate/v2.0") || p.startsWith("browse/1.0/") || p.startsWith("dataservices/geo/v1.0/autosuggest/")) {
            int fail = takeFail();
            if (fail != 0) return json(fail, obj("Message", "failure requested by the test"));
            if (p.equals("routedate/v2.0") && r.method.equals("POST")) return search.create(r, takeEmpty());
            if (s.length == 3 && get && p.startsWith("routedate/")) return search.poll(r, s[2]);
            if (s.length == 5 && get && s[3].equals("booking")) return search.booking(r, s[2], s[4]);
            if (s.length >= 9 && get && p.startsWith("browse/")) return search.browse(r, s, takeEmpty());
            if (s.length == 7 && get && p.startsWith("dataservices/")) return search.autosuggest(s[5], s[6], takeEmpty());
            return json(404, obj("Message", "no such resource"));
        }
        if (get && p.equals("app/config/android/config.js")) return config(r, configBody != null ? configBody : toJson(configModel(null)));
        if (get && p.startsWith("remoteconfig-android/tests/adslots/")) return config(r, toJson(configModel(s[s.length - 1])));
        if (get && p.equals("gampad/adx")) return banner(r);
        if (get && s.length == 3 && s[0].equals("images") && s[2].endsWith(".png")) return image(s[1], s[2].substring(0, s[2].length() - 4));
        if (p.startsWith("account/") || p.startsWith("userorchestration/")) return account.handle(r, p);
        if (get && (s.length == 2 || (s.length == 3 && s[2].equals("forgetpassword")))) return account.page(r, s);
        return json(404, obj("Message", "no such resource"));
    }

    // ---- app config (config.js) ----

    /** 304 when If-Modified-Since is at or after the last change, else 200 with the body. */
    private Reply config(Req r, String body) {
        long since = parseHttpDate(r.header("If-Modified-Since"));
        long modified;
        synchronized (this) {
            modified = configModified;
        }
        if (since >= modified) return new Reply(304, null, new byte[0]);
        return new Reply(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8))
                .header("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(
                        java.time.Instant.ofEpochMilli(modified), ZoneOffset.UTC)));
    }

    private static long parseHttpDate(String v) {
        if (v == null) return Long.MIN_VALUE;
        try {
            return ZonedDateTime.parse(v, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            for (Locale l : new Locale[]{Locale.getDefault(), Locale.US}) {
                try {
                    return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", l).parse(v).getTime();
                } catch (java.text.ParseException ignored) {
                    // try the next locale
                }
            }
            return Long.MIN_VALUE;
        }
    }

    /**
     * The config model: social on, ad slots off, booking-app banner on, plugins off. A test file name
     * from the debug picker changes it: "<screen>_disabled.json" turns every slot on but that one;
     * "social_..." and "booking_app_banner_..." set a default (…default_on… or off) and the opposite
     * for the country named in the file (es/spain, else uk).
     */
    static Map<String, Object> configModel(String file) {
        String f = file == null ? "" : file.toLowerCase(Locale.ROOT).replace(".json", "");
        Map<String, Object> slots = new LinkedHashMap<>();
        for (String screen : SCREENS) {
            boolean on = f.endsWith("_disabled") && !screen.equalsIgnoreCase(f.replace("_disabled", ""));
            slots.put(screen, obj("default", obj("all", on ? 1 : 0)));
        }
        if (f.endsWith("_disabled") && !slots.containsKey(title(f.replace("_disabled", "")))) {
            slots.put(title(f.replace("_disabled", "")), obj("default", obj("all", 0)));
        }
        int d = f.contains("default_on") ? 1 : 0;
        Map<String, Object> flipped = obj("default", obj("all", d, f.contains("_es_") || f.contains("spain") ? "es" : "uk", 1 - d));
        Map<String, Object> plugin = obj("default", obj("all", obj("enabled", 0)));
        return obj("Social", f.startsWith("social") ? flipped : obj("default", obj("all", 1)),
                "adSlots", slots,
                "inAppBookingDownload", f.startsWith("booking_app_banner") ? flipped : obj("default", obj("all", 1)),
                "plugins", obj("AdX", plugin, "NewRelic", plugin),
                "adConfig", obj("afsSearchString", obj("all", obj("place", "to", "text", "Flights"))));
    }

    private static String title(String snake) {
        StringBuilder b = new StringBuilder();
        for (String w : snake.split("_")) {
            if (w.isEmpty()) continue;
            b.append(b.length() > 0 ? "_" : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return b.toString();
    }

    // ---- booking-app banner (pubads host) ----

    /** Airline agents have an app: 200 with its description; any other provider 404. */
    private Reply banner(Req r) {
        Map<String, String> t = form(r.query.getOrDefault("t", ""));
        FlightData.Agent a = FlightData.AGENTS.get(t.getOrDefault("provider", ""));
        if (a == null || !a.isCarrier()) return json(404, obj("Message", "no app for this provider"));
        String img = "http://" + r.host + "/images/apps/" + a.id;
        boolean es = "es".equalsIgnoreCase(t.get("lang"));
        return json(200, obj("text", obj("appName", a.name, "appDescription",
                        (es ? "Reserva vuelos de " : "Book flights with ") + a.name + (es ? " en tu móvil" : " on your phone")),
                "link", obj("linkUri", "market://details?id=example.app." + a.id, "appID", "example.app." + a.id),
                "images", obj("standard", img + ".png", "retina", img + "@2x.png")));
    }

    // ---- images ----

    /** A plain square PNG in a colour taken from the id; 404 for ids not in the data set. */
    private static Reply image(String kind, String id) {
        int size = 32;
        if (kind.equals("apps") && id.endsWith("@2x")) {
            id = id.substring(0, id.length() - 3);
            size = 64;
        }
        boolean known = kind.equals("carriers") ? FlightData.CARRIERS.containsKey(id)
                : (kind.equals("agents") || kind.equals("apps")) && FlightData.AGENTS.containsKey(id);
        if (!known) return json(404, obj("Message", "no such image"));
        return new Reply(200, "image/png", png(size, 0x404040 | (id.hashCode() * 0x9E3779B1 & 0xBFBFBF)));
    }

    static byte[] png(int size, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) {
                        boolean edge = x == 0 || y == 0 || x == size - 1 || y == size - 1;
                        int c = edge ? 0xFFFFFF : rgb;
                        z.write(c >> 16);
                        z.write(c >> 8);
                        z.write(c);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    // ---- helpers ----

    /** An ordered JSON object from name/value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String toJson(Object o) {
        try {
            return JSON.writeValueAsString(o);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Reply json(int status, Object o) {
        return new Reply(status, "application/json; charset=utf-8", toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(int status, String body) {
        return new Reply(status, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Decodes %XX only: the app sends values raw, so '+' is a literal (e.g. stops=2+;). */
    static String decode(String s) {
        if (s.indexOf('%') < 0) return s;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hex = c == '%' && i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16) : -1;
            if (hex >= 0 && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(hex);
                i += 2;
            } else {
                b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    /** name=value pairs joined by '&' (query strings and form bodies). */
    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    /** Standalone: java localserver.LocalServer [port...] (default 8080). */
    public static void main(String[] args) throws InterruptedException {
        int[] ports = new int[args.length];
        for (int i = 0; i < args.length; i++) ports[i] = Integer.parseInt(args[i]);
        LocalServer s = start(ports);
        System.out.println("Local server listening on " + s.url() + (args.length > 1 ? " (and the other ports given)" : ""));
        Thread.currentThread().join();
    }
}
