package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The app's remote services on 127.0.0.1, for tests and local runs (not the real services):
 * <ul>
 * <li>/api.php?param=... the weather proxy (type 1 lookup key, type 2 forecast, type 4 geocoding),
 * speaking the padded gzip/Base64 wire format of Utils.encodeBase64/decodeBase64;</li>
 * <li>/ipfind/me?auth=KEY the IP lookup (the key must be one type 1 issued);</li>
 * <li>/news the news list, /news/article/N an article page, /news/image/N its picture.</li>
 * </ul>
 * Port: system property stub.port (default 18765). Data: system property stub.data (default
 * stubs/data, relative to the working directory): cities.csv, ip_ranges.csv, news.json.
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 18765;

    private static final Random RANDOM = new SecureRandom();
    private static final String ALNUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final Set<String> issuedKeys = Collections.synchronizedSet(new HashSet<String>());
    private static HttpServer server;

    private StubServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("StubServer listening on http://127.0.0.1:" + port());
        Thread.currentThread().join();
    }

    /**
     * Starts the server once. If the port is already taken it is taken to be this server, started
     * by another class loader of the same JVM (each Robolectric sandbox loads its own copy of this
     * class) or by main in another process.
     */
    public static synchronized void ensureStarted() {
        if (server != null) return;
        try {
            final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port()), 0);
            s.createContext("/", new Router());
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits the daemon flag of the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (BindException e) {
            // Already listening.
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static int port() {
        return Integer.getInteger("stub.port", DEFAULT_PORT);
    }

    private static String dataFile(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/data"), name)), StandardCharsets.UTF_8);
    }

    private static List<String[]> csv(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        String[] lines = dataFile(name).split("\r?\n");
        for (int i = 1; i < lines.length; i++) {   // line 0 is the header
            if (!lines[i].trim().isEmpty()) rows.add(lines[i].split(","));
        }
        return rows;
    }

    // ---------------------------------------------------------------- routing

    private static class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String path = ex.getRequestURI().getPath();
                String query = ex.getRequestURI().getRawQuery();
                if (path.equals("/api.php")) {
                    proxy(ex, query);
                } else if (path.equals("/ipfind/me")) {
                    ipFind(ex, query);
                } else if (path.equals("/news")) {
                    news(ex);
                } else if (path.matches("/news/article/\\d+")) {
                    article(ex, Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
                } else if (path.matches("/news/image/\\d+")) {
                    send(ex, 200, "image/png", png(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1))));
                } else {
                    send(ex, 404, "text/plain", "Not found");
                }
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e));
            } finally {
                ex.close();
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** The value of name in a raw query, URL-decoded; null when absent. */
    private static String param(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) return urlDecode(pair.substring(name.length() + 1));
        }
        return null;
    }

    // ---------------------------------------------------------------- wire format

    /** Undoes Utils.encodeBase64 once the query value is URL-decoded: paddings, Base64, gzip. */
    static String decode(String padded) throws IOException {
        String s = padded.substring(0, padded.length() - 5).substring(5);
        s = s.substring(0, 10) + s.substring(15);
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(s)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The form Utils.decodeBase64 reads: URL-encoded text, gzip, Base64, three 5-char paddings. */
    static String encode(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(URLEncoder.encode(text, "UTF-8").getBytes(StandardCharsets.UTF_8));
        }
        String b64 = Base64.getEncoder().encodeToString(bytes.toByteArray());
        return random(5) + b64.substring(0, 10) + random(5) + b64.substring(10) + random(5);
    }

    private static String random(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        return sb.toString();
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- weather proxy

    private static void proxy(HttpExchange ex, String query) throws IOException {
        String param = param(query, "param");
        String request;
        try {
            request = decode(param);
        } catch (Exception e) {
            send(ex, 400, "text/plain", "Bad param");
            return;
        }
        // "version=1&type=N&app_id=...&request=<target URL>"
        int at = request.indexOf("&request=");
        String type = param(request, "type");
        if (at < 0 || type == null) {
            send(ex, 400, "text/plain", "Bad request");
            return;
        }
        String target = request.substring(at + "&request=".length());
        String answer;
        switch (type) {
            case "1":
                answer = random(20);
                issuedKeys.add(answer);
                break;
            case "2":
                String path = target.split("\\?")[0];
                String[] latLon = path.substring(path.lastIndexOf('/') + 1).split(",");
                answer = Weather.forecast(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]),
                        System.currentTimeMillis() / 1000).toString();
                break;
            case "4":
                answer = geocode(target.indexOf('?') < 0 ? "" : target.substring(target.indexOf('?') + 1)).toString();
                break;
            default:
                send(ex, 400, "text/plain", "Unknown type " + type);
                return;
        }
        send(ex, 200, "text/plain", encode(answer));
    }

    // ---------------------------------------------------------------- geocoding (type 4)

    private static JsonObject geocode(String targetQuery) throws IOException {
        List<String[]> cities = csv("cities.csv");
        List<String[]> found = new ArrayList<>();
        String address = param(targetQuery, "address");
        String latlng = param(targetQuery, "latlng");
        if (address != null && !fold(address).isEmpty()) {
            String q = fold(address);
            for (int pass = 0; pass < 3; pass++) {   // name prefix, then name contains, then anywhere
                for (String[] c : cities) {
                    String name = fold(c[0]);
                    boolean hit = pass == 0 ? name.startsWith(q)
                            : pass == 1 ? name.contains(q) : fold(formatted(c)).contains(q);
                    if (hit && !found.contains(c) && found.size() < 10) found.add(c);
                }
            }
        } else if (latlng != null) {
            String[] p = latlng.split(",");
            double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
            String[] best = null;
            double bestDistance = Double.MAX_VALUE;
            for (String[] c : cities) {
                double d = distance(lat, lng, Double.parseDouble(c[3]), Double.parseDouble(c[4]));
                if (d < bestDistance) {
                    bestDistance = d;
                    best = c;
                }
            }
            if (best != null) found.add(best);
        }
        JsonArray results = new JsonArray();
        for (String[] c : found) {
            JsonObject location = new JsonObject();
            location.addProperty("lat", Double.parseDouble(c[3]));
            location.addProperty("lng", Double.parseDouble(c[4]));
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonArray components = new JsonArray();
            components.add(component(c[0], "locality"));
            components.add(component(c[1], "administrative_area_level_1"));
            components.add(component(c[2], "country"));
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", formatted(c));
            result.add("geometry", geometry);
            result.add("address_components", components);
            results.add(result);
        }
        JsonObject root = new JsonObject();
        root.add("results", results);
        root.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        return root;
    }

    private static String formatted(String[] city) {
        return city[0] + ", " + city[1] + ", " + city[2];
    }

    private static JsonObject component(String name, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("long_name", name);
        o.addProperty("short_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        o.add("types", types);
        return o;
    }

    /** Lower case without accents, so "sao" finds São Paulo. */
    private static String fold(String s) {
        return Normalizer.normalize(s.trim().toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---------------------------------------------------------------- IP lookup

    private static void ipFind(HttpExchange ex, String query) throws IOException {
        String key = param(query, "auth");
        if (key == null || !issuedKeys.contains(key)) {
            send(ex, 401, "application/json", "{\"error\":\"Invalid auth key\"}");
            return;
        }
        InetAddress remote = ex.getRemoteAddress().getAddress();
        long ip = remote instanceof Inet4Address ? ipValue(remote.getHostAddress())
                : remote.isLoopbackAddress() ? ipValue("127.0.0.1") : -1;
        for (String[] r : csv("ip_ranges.csv")) {
            if (ip >= ipValue(r[0]) && ip <= ipValue(r[1])) {
                JsonObject o = new JsonObject();
                o.addProperty("ip_address", remote.getHostAddress());
                o.addProperty("city", r[2]);
                o.addProperty("country", r[3]);
                o.addProperty("latitude", Double.parseDouble(r[4]));
                o.addProperty("longitude", Double.parseDouble(r[5]));
                send(ex, 200, "application/json", o.toString());
                return;
            }
        }
        send(ex, 404, "application/json", "{\"error\":\"Address not found\"}");
    }

    private static long ipValue(String dotted) {
        long v = 0;
        for (String part : dotted.trim().split("\\.")) v = v * 256 + Long.parseLong(part);
        return v;
    }

    // ---------------------------------------------------------------- news

    /** The articles of news.json, their relative links made absolute on this server. */
    private static JsonArray articles(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
        JsonArray articles = JsonParser.parseString(dataFile("news.json")).getAsJsonArray();
        for (JsonElement e : articles) {
            JsonObject a = e.getAsJsonObject();
            for (String field : new String[]{"url", "urlToImage"}) {
                String link = a.get(field).getAsString();
                if (link.startsWith("/")) a.addProperty(field, base + link);
            }
        }
        return articles;
    }

    private static void news(HttpExchange ex) throws IOException {
        JsonArray articles = articles(ex);
        JsonObject root = new JsonObject();
        root.addProperty("status", "ok");
        root.addProperty("totalResults", articles.size());
        root.add("articles", articles);
        send(ex, 200, "application/json", root.toString());
    }

    private static void article(HttpExchange ex, int n) throws IOException {
        JsonArray articles = articles(ex);
        if (n < 1 || n > articles.size()) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        JsonObject a = articles.get(n - 1).getAsJsonObject();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(a, "title") + "</title></head>"
                + "<body><h1>" + html(a, "title") + "</h1><p><i>" + html(a, "author") + " - " + html(a, "publishedAt")
                + "</i></p><img src=\"" + html(a, "urlToImage") + "\" width=\"100%\"><p>" + html(a, "description")
                + "</p></body></html>";
        send(ex, 200, "text/html", html);
    }

    private static String html(JsonObject o, String field) {
        return o.get(field).getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 320x180 picture for article n: a sky gradient in one of four moods, with a sun or a cloud. */
    private static byte[] png(int n) throws IOException {
        int w = 320, h = 180;
        int[][] moods = {{0x2f80ed, 0xbfe3ff}, {0x4a4f57, 0xa3a9b1}, {0xff7e40, 0xffd37a}, {0x8fb8de, 0xf4f8fc}};
        int[] mood = moods[n % moods.length];
        int cx = 60 + (n * 53) % 200, cy = 55, r = 28;
        boolean sunny = n % 2 == 1;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);   // filter: none
            for (int x = 0; x < w; x++) {
                double t = y / (double) (h - 1);
                int rgb = 0;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int top = (mood[0] >> shift) & 255, bottom = (mood[1] >> shift) & 255;
                    rgb |= ((int) Math.round(top + (bottom - top) * t)) << shift;
                }
                double dx = x - cx, dy = y - cy;
                if (sunny && dx * dx + dy * dy <= r * r) rgb = 0xffd43b;
                if (!sunny && (dx * dx / 4 + dy * dy <= r * r || (dx + 40) * (dx + 40) + (dy - 10) * (dy - 10) <= r * r)) rgb = 0xf1f3f5;
                raw.write(rgb >> 16);
                raw.write((rgb >> 8) & 255);
                raw.write(rgb & 255);
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(header);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});   // 8-bit RGB, no interlace
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- forecast (type 2)

    /**
     * A forecast computed from the place and the time: the climate from latitude and season, the
     * day's course from the sun, and day-to-day weather drawn from a generator seeded by place
     * and local date (so repeated requests agree). Units as the app expects: degrees F, mph,
     * inches per hour, mbar, fractions for humidity and cloud cover; times in epoch seconds.
     */
    static final class Weather {
        double temp, humidity, cloud, precip, wind, bearing, pressure, wetness;   // temp in degrees C
        boolean day;

        static JsonObject forecast(double lat, double lon, long now) {
            int hours = (int) Math.max(-12, Math.min(12, Math.round(lon / 15)));
            long offset = hours * 3600L;
            JsonObject root = new JsonObject();
            root.addProperty("latitude", lat);
            root.addProperty("longitude", lon);
            // Etc/GMT zones carry the inverted sign: Etc/GMT-7 is UTC+7.
            root.addProperty("timezone", hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours));
            root.addProperty("offset", hours);

            Weather current = at(lat, lon, offset, now);
            JsonObject currently = current.hourJson(now);
            double dewC = dewPoint(current.temp, current.humidity);
            currently.addProperty("apparentTemperature", round(f(apparent(current.temp, current.humidity, current.wind)), 2));
            currently.addProperty("dewPoint", round(f(dewC), 2));
            currently.addProperty("pressure", round(current.pressure, 1));
            currently.addProperty("windBearing", Math.round(current.bearing));
            currently.addProperty("cloudCover", round(current.cloud, 2));
            currently.addProperty("precipIntensity", round(current.precip, 4));
            root.add("currently", currently);

            JsonArray hourly = new JsonArray();
            long hour0 = now - Math.floorMod(now, 3600L);
            for (int i = 0; i < 48; i++) {
                long t = hour0 + i * 3600L;
                hourly.add(at(lat, lon, offset, t).hourJson(t));
            }
            root.add("hourly", wrap(hourly));

            JsonArray daily = new JsonArray();
            long midnight = Math.floorDiv(now + offset, 86400L) * 86400L - offset;
            for (int d = 0; d < 8; d++) {
                daily.add(dayJson(lat, lon, offset, midnight + d * 86400L));
            }
            root.add("daily", wrap(daily));
            return root;
        }

        private static JsonObject wrap(JsonArray data) {
            JsonObject o = new JsonObject();
            o.add("data", data);
            return o;
        }

        JsonObject hourJson(long time) {
            String[] c = condition();
            JsonObject o = new JsonObject();
            o.addProperty("time", time);
            o.addProperty("summary", c[1]);
            o.addProperty("icon", c[0]);
            o.addProperty("temperature", round(f(temp), 2));
            o.addProperty("humidity", round(humidity, 2));
            o.addProperty("windSpeed", round(wind, 2));
            o.addProperty("precipProbability", round(precipProbability(), 2));
            return o;
        }

        /** One local day from its midnight: extremes and means over its 24 hours. */
        private static JsonObject dayJson(double lat, double lon, long offset, long midnight) {
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, hum = 0, wind = 0, prob = 0, cloud = 0;
            Weather wettest = null, noon = null;
            for (int h = 0; h < 24; h++) {
                Weather w = at(lat, lon, offset, midnight + h * 3600L);
                min = Math.min(min, w.temp);
                max = Math.max(max, w.temp);
                hum += w.humidity / 24;
                wind += w.wind / 24;
                prob = Math.max(prob, w.precipProbability());
                if (h >= 8 && h < 20) cloud += w.cloud / 12;
                if (w.precip > 0 && (wettest == null || w.precip > wettest.precip)) wettest = w;
                if (h == 13) noon = w;
            }
            // The day's look: its heaviest precipitation, else its daytime cloud at midday.
            Weather look = wettest != null ? wettest : noon;
            look.day = true;
            if (wettest == null) look.cloud = cloud;
            long[] sun = sun(lat, lon, offset, midnight);
            String[] c = look.condition();
            JsonObject o = new JsonObject();
            o.addProperty("time", midnight);
            o.addProperty("summary", c[1]);
            o.addProperty("icon", c[0]);
            o.addProperty("sunriseTime", sun[0]);
            o.addProperty("sunsetTime", sun[1]);
            o.addProperty("temperatureMin", round(f(min), 2));
            o.addProperty("temperatureMax", round(f(max), 2));
            o.addProperty("humidity", round(hum, 2));
            o.addProperty("windSpeed", round(wind, 2));
            o.addProperty("precipProbability", round(prob, 2));
            return o;
        }

        /** The weather at epoch second t. */
        static Weather at(double lat, double lon, long offset, long t) {
            long local = t + offset;
            long dayIndex = Math.floorDiv(local, 86400L);
            double hour = Math.floorMod(local, 86400L) / 3600.0;
            // Day-to-day weather, blended from this day's draw into the next day's.
            double[] a = draw(lat, lon, dayIndex), b = draw(lat, lon, dayIndex + 1);
            double k = hour / 24;
            double anomaly = a[0] + (b[0] - a[0]) * k, clouds = a[1] + (b[1] - a[1]) * k;
            double wet = a[2] + (b[2] - a[2]) * k, wind = a[3] + (b[3] - a[3]) * k;

            int doy = LocalDate.ofEpochDay(dayIndex).getDayOfYear();
            double absLat = Math.abs(lat);
            double season = Math.cos(2 * Math.PI * (doy - 200) / 365.0) * (lat >= 0 ? 1 : -1);
            Weather w = new Weather();
            w.cloud = clamp(clouds + 0.12 * Math.sin(2 * Math.PI * hour / 24 + a[5]), 0, 1);
            double range = 10 - 5 * w.cloud;   // clear days warm up and cool down more
            w.temp = 28 - 0.35 * absLat + 0.22 * absLat * season + anomaly
                    + range / 2 * Math.cos(2 * Math.PI * (hour - 15) / 24);
            w.humidity = clamp(0.45 + 0.35 * w.cloud + 0.15 * Math.cos(2 * Math.PI * (hour - 4) / 24)
                    + (absLat < 25 ? 0.1 : 0), 0.2, 1);
            w.precip = wet > 0.55 && w.cloud > 0.6
                    ? (wet - 0.55) * 0.5 * (0.6 + 0.4 * Math.sin(2 * Math.PI * hour / 8 + a[5])) : 0;
            w.wind = wind * (1 + 0.25 * Math.sin(Math.PI * (hour - 6) / 12));   // windier by day
            w.bearing = a[4];
            w.pressure = 1016 - 14 * (clouds - 0.4) - 6 * (wet - 0.5);
            long[] sun = sun(lat, lon, offset, dayIndex * 86400L - offset);
            w.day = t >= sun[0] && t < sun[1];
            w.wetness = wet;
            return w;
        }

        private double precipProbability() {
            return clamp((wetness - 0.35) * 2 * cloud, 0, 1);
        }

        /** The day's draw: temperature anomaly (C), cloudiness, wetness, wind (mph), bearing, phase. */
        private static double[] draw(double lat, double lon, long dayIndex) {
            Random r = new Random(Math.round(lat * 10) * 1000003L + Math.round(lon * 10) * 7919L + dayIndex * 31L);
            double absLat = Math.abs(lat);
            double dry = absLat > 15 && absLat < 35 ? 0.6 : 1;   // the subtropical dry belts
            return new double[]{
                    clamp(r.nextGaussian() * 2.5, -6, 6),
                    r.nextDouble() * dry,
                    r.nextDouble() * dry,
                    3 + 12 * r.nextDouble() + (absLat > 40 ? 4 : 0),
                    360 * r.nextDouble(),
                    2 * Math.PI * r.nextDouble()};
        }

        /** {icon, summary} from the icon and summary sets Utils switches on. */
        String[] condition() {
            if (precip > 0.002) {
                if (temp <= 0) return new String[]{"snow", precip < 0.05 ? "Light Snow" : "Snow"};
                if (temp < 2) return new String[]{"sleet", "Sleet"};
                return new String[]{"rain", precip < 0.02 ? "Drizzle" : precip < 0.1 ? "Light Rain"
                        : precip < 0.25 ? "Rain" : "Heavy Rain"};
            }
            if (wind >= 22) return new String[]{"wind", "Windy"};
            if (humidity >= 0.96 && wind < 5) return new String[]{"fog", "Foggy"};
            String part = day ? "day" : "night";
            if (cloud < 0.2) return new String[]{"clear-" + part, "Clear"};
            if (cloud < 0.5) return new String[]{"partly-cloudy-" + part, "Partly Cloudy"};
            if (cloud < 0.8) return new String[]{"partly-cloudy-" + part, "Mostly Cloudy"};
            return new String[]{"cloudy", "Overcast"};
        }

        /**
         * Sunrise and sunset (epoch seconds) of the local day starting at midnight, from the sun's
         * declination and the equation of time. Polar day spans the whole day; polar night gives
         * sunrise = sunset at solar noon.
         */
        static long[] sun(double lat, double lon, long offset, long midnight) {
            long dayIndex = Math.floorDiv(midnight + offset, 86400L);
            int doy = LocalDate.ofEpochDay(dayIndex).getDayOfYear();
            double decl = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + doy) / 365.0));
            double b = 2 * Math.PI * (doy - 81) / 364.0;
            double eot = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);   // minutes
            double noon = dayIndex * 86400L + (720 - 4 * lon - eot) * 60;
            double phi = Math.toRadians(lat);
            double cosH = (Math.cos(Math.toRadians(90.833)) - Math.sin(phi) * Math.sin(decl))
                    / (Math.cos(phi) * Math.cos(decl));
            if (cosH <= -1) return new long[]{midnight, midnight + 86400L};
            if (cosH >= 1) return new long[]{Math.round(noon), Math.round(noon)};
            double half = Math.toDegrees(Math.acos(cosH)) * 4 * 60;   // 4 minutes per degree
            return new long[]{Math.round(noon - half), Math.round(noon + half)};
        }

        /** Magnus formula, degrees C. */
        private static double dewPoint(double c, double rh) {
            double g = Math.log(rh) + 17.62 * c / (243.12 + c);
            return 243.12 * g / (17.62 - g);
        }

        /** Steadman's apparent temperature (shade), degrees C; wind in mph. */
        private static double apparent(double c, double rh, double windMph) {
            double vapour = rh * 6.105 * Math.exp(17.27 * c / (237.7 + c));
            return c + 0.33 * vapour - 0.70 * windMph * 0.44704 - 4.0;
        }

        private static double f(double c) {
            return c * 9 / 5 + 32;
        }

        private static double clamp(double v, double lo, double hi) {
            return Math.max(lo, Math.min(hi, v));
        }

        private static double round(double v, int places) {
            double p = Math.pow(10, places);
            return Math.round(v * p) / p;
        }
    }
}
