/*
 * Answers the app's remote calls on the loopback address. handle routes each request by its path.
 * The weather proxy decodes the padded query, answers according to the request type, and encodes
 * the reply the same way. Type 1 returns a random key and keeps it in a set shared by all request
 * threads, so the IP lookup accepts only keys issued by the running server. Forecast hours are
 * derived from latitude, season, sunrise and sunset, and a daily random draw seeded by place and
 * date, then gathered into current, hourly and daily lists. Geocoding, IP ranges and news are
 * reread from the data files on every request.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.*;

/**
 * The app's remote services, served on 127.0.0.1 for tests and local runs (not the real services):
 * <ul>
 * <li>/api.php?param=... the weather proxy, in the padded gzip/Base64 format of
 * Utils.encodeBase64/decodeBase64: type 1 a lookup key, type 2 a forecast, type 4 geocoding;</li>
 * <li>/ipfind/me?auth=KEY the IP lookup (KEY must be one that type 1 issued, else 401);</li>
 * <li>/news the news list, /news/article/N an article page, /news/image/N its picture.</li>
 * </ul>
 * Port: system property stub.port (default 18765). Data: system property stub.data (default
 * stubs/data, relative to the working directory) holding cities.csv, ip_ranges.csv, news.json.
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
     * Starts the server once, on daemon threads. A port already taken is taken to be this server,
     * started by another class loader of the same JVM (each Robolectric sandbox loads its own copy
     * of this class) or by main in another process.
     */
    public static synchronized void ensureStarted() {
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port()), 0);
            s.createContext("/", StubServer::handle);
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

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            if (path.equals("/api.php")) {
                proxy(ex, query);
            } else if (path.equals("/ipfind/me")) {
                ipFind(ex, query);
            } else if (path.equals("/news")) {
                JsonArray articles = articles(ex);
                send(ex, 200, "application/json", obj("status", "ok", "totalResults", articles.size(), "articles", articles).toString());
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

    // ---------------------------------------------------------------- helpers

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** The value of name in a raw query, URL-decoded; null when absent. */
    private static String param(String rawQuery, String name) throws IOException {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        }
        return null;
    }

    /** A JSON object from name/value pairs (String, Number or JsonElement values). */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String name = (String) pairs[i];
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) o.add(name, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(name, (Number) v);
            else o.addProperty(name, String.valueOf(v));
        }
        return o;
    }

    private static String dataFile(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/data"), name)), StandardCharsets.UTF_8);
    }

    /** The rows of a CSV file in stubs/data, without its header line. */
    private static List<String[]> csv(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        String[] lines = dataFile(name).split("\r?\n");
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].trim().isEmpty()) rows.add(lines[i].split(","));
        }
        return rows;
    }

    // ---------------------------------------------------------------- wire format

    /** Undoes Utils.encodeBase64 once the query value is URL-decoded: paddings, Base64, gzip. */
    public static String decode(String padded) throws IOException {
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
    public static String encode(String text) throws IOException {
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

    // ---------------------------------------------------------------- weather proxy

    private static void proxy(HttpExchange ex, String query) throws IOException {
        String request;
        try {
            request = decode(param(query, "param"));
        } catch (Exception e) {
            send(ex, 400, "text/plain", "Bad param");
            return;
        }
        // "version=1&type=N&app_id=...&request=<target URL>": everything after &request= is the target.
        int at = request.indexOf("&request=");
        String type = param(request, "type");
        if (at < 0 || type == null) {
            send(ex, 400, "text/plain", "Bad request");
            return;
        }
        String target = request.substring(at + "&request=".length());
        String targetQuery = target.indexOf('?') < 0 ? "" : target.substring(target.indexOf('?') + 1);
        String answer;
        if (type.equals("1")) {
            answer = random(20);
            issuedKeys.add(answer);
        } else if (type.equals("2")) {
            // ".../forecast/KEY/lat,lon"
            String path = target.split("\\?")[0];
            String[] latLon = path.substring(path.lastIndexOf('/') + 1).split(",");
            answer = Weather.forecast(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]),
                    System.currentTimeMillis() / 1000).toString();
        } else if (type.equals("4")) {
            answer = geocode(param(targetQuery, "address"), param(targetQuery, "latlng")).toString();
        } else {
            send(ex, 400, "text/plain", "Unknown type " + type);
            return;
        }
        send(ex, 200, "text/plain", encode(answer));
    }

    // ---------------------------------------------------------------- geocoding (type 4)

    /** address: cities whose name starts with it, then contains it, then whose address does. latlng: the nearest city. */
    private static JsonObject geocode(String address, String latlng) throws IOException {
        List<String[]> cities = csv("cities.csv");
        List<String[]> found = new ArrayList<>();
        if (address != null && !fold(address).isEmpty()) {
            String q = fold(address);
            for (int pass = 0; pass < 3; pass++) {
                for (String[] c : cities) {
                    String name = fold(c[0]);
                    boolean hit = pass == 0 ? name.startsWith(q) : pass == 1 ? name.contains(q) : fold(formatted(c)).contains(q);
                    if (hit && !found.contains(c) && found.size() < 10) found.add(c);
                }
            }
        } else if (latlng != null) {
            String[] p = latlng.split(",");
            double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
            String[] best = null;
            for (String[] c : cities) {
                if (best == null || distance(lat, lng, c) < distance(lat, lng, best)) best = c;
            }
            if (best != null) found.add(best);
        }
        JsonArray results = new JsonArray();
        for (String[] c : found) {
            JsonArray components = new JsonArray();
            components.add(component(c[0], "locality"));
            components.add(component(c[1], "administrative_area_level_1"));
            components.add(component(c[2], "country"));
            JsonObject location = obj("lat", Double.parseDouble(c[3]), "lng", Double.parseDouble(c[4]));
            results.add(obj("formatted_address", formatted(c), "geometry", obj("location", location),
                    "address_components", components));
        }
        return obj("results", results, "status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private static String formatted(String[] city) {
        return city[0] + ", " + city[1] + ", " + city[2];
    }

    private static JsonObject component(String name, String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        return obj("long_name", name, "short_name", name, "types", types);
    }

    /** Lower case without accents, so "sao" finds São Paulo. */
    private static String fold(String s) {
        return Normalizer.normalize(s.trim().toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** Great-circle distance in km from lat,lng to a city row. */
    private static double distance(double lat, double lng, String[] city) {
        double lat2 = Double.parseDouble(city[3]), lng2 = Double.parseDouble(city[4]);
        double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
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
                send(ex, 200, "application/json", obj("ip_address", remote.getHostAddress(), "city", r[2], "country", r[3],
                        "latitude", Double.parseDouble(r[4]), "longitude", Double.parseDouble(r[5])).toString());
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
            for (String field : new String[]{"url", "urlToImage"}) {
                String link = e.getAsJsonObject().get(field).getAsString();
                if (link.startsWith("/")) e.getAsJsonObject().addProperty(field, base + link);
            }
        }
        return articles;
    }

    private static void article(HttpExchange ex, int n) throws IOException {
        JsonArray articles = articles(ex);
        if (n < 1 || n > articles.size()) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        JsonObject a = articles.get(n - 1).getAsJsonObject();
        send(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(a, "title")
                + "</title></head><body><h1>" + html(a, "title") + "</h1><p><i>" + html(a, "author") + " - "
                + html(a, "publishedAt") + "</i></p><img src=\"" + html(a, "urlToImage") + "\" width=\"100%\"><p>"
                + html(a, "description") + "</p></body></html>");
    }

    private static String html(JsonObject o, String field) {
        return o.get(field).getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 320x180 picture for article n: a sky gradient, with a sun (odd n) or a cloud (even n). */
    private static byte[] png(int n) throws IOException {
        int w = 320, h = 180, r = 28, cx = 60 + (n * 53) % 200, cy = 55;
        int[][] skies = {{0x8fb8de, 0xf4f8fc}, {0x2f80ed, 0xbfe3ff}, {0x4a4f57, 0xa3a9b1}, {0xff7e40, 0xffd37a}};
        int[] sky = skies[n % skies.length];
        boolean sunny = n % 2 == 1;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);   // filter type: none
            for (int x = 0; x < w; x++) {
                int rgb = 0;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int top = (sky[0] >> shift) & 255, bottom = (sky[1] >> shift) & 255;
                    rgb |= (top + (bottom - top) * y / (h - 1)) << shift;
                }
                double dx = x - cx, dy = y - cy;
                if (sunny && dx * dx + dy * dy <= r * r) rgb = 0xffd43b;
                if (!sunny && (dx * dx / 4 + dy * dy <= r * r || (dx + 40) * (dx + 40) + (dy - 10) * (dy - 10) <= r * r)) rgb = 0xf1f3f5;
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // 8-bit RGB, no interlace
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- forecast (type 2)

    /**
     * A forecast computed from the place and the time: climate from latitude and season, the day's
     * course from the sun, and day-to-day weather drawn from a generator seeded by place and local
     * date (so repeated requests agree). Units as the app reads them: degrees F, mph, inches per
     * hour, mbar, fractions for humidity and cloud cover, degrees for wind bearing; epoch seconds.
     */
    static final class Weather {
        double temp, humidity, cloud, precip, wind, bearing, pressure, wetness;   // temp in degrees C
        boolean day;

        static JsonObject forecast(double lat, double lon, long now) {
            int hours = (int) Math.max(-12, Math.min(12, Math.round(lon / 15)));
            long offset = hours * 3600L;
            // Etc/GMT zones carry the inverted sign: Etc/GMT-7 is UTC+7.
            String zone = hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours);

            Weather c = at(lat, lon, offset, now);
            JsonObject currently = c.hourJson(now);
            currently.addProperty("apparentTemperature", round(f(apparent(c.temp, c.humidity, c.wind)), 2));
            currently.addProperty("dewPoint", round(f(dewPoint(c.temp, c.humidity)), 2));
            currently.addProperty("pressure", round(c.pressure, 1));
            currently.addProperty("windBearing", Math.round(c.bearing));
            currently.addProperty("cloudCover", round(c.cloud, 2));
            currently.addProperty("precipIntensity", round(c.precip, 4));

            JsonArray hourly = new JsonArray();
            long hour0 = now - Math.floorMod(now, 3600L);
            for (int i = 0; i < 48; i++) {
                hourly.add(at(lat, lon, offset, hour0 + i * 3600L).hourJson(hour0 + i * 3600L));
            }
            JsonArray daily = new JsonArray();
            long midnight = Math.floorDiv(now + offset, 86400L) * 86400L - offset;
            for (int d = 0; d < 8; d++) {
                daily.add(dayJson(lat, lon, offset, midnight + d * 86400L));
            }
            return obj("latitude", lat, "longitude", lon, "timezone", zone, "offset", hours, "currently", currently,
                    "hourly", obj("data", hourly), "daily", obj("data", daily));
        }

        JsonObject hourJson(long time) {
            String[] c = condition();
            return obj("time", time, "summary", c[1], "icon", c[0], "temperature", round(f(temp), 2),
                    "humidity", round(humidity, 2), "windSpeed", round(wind, 2),
                    "precipProbability", round(precipProbability(), 2));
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
            // The day's look: its heaviest precipitation, else its mean daytime cloud.
            Weather look = wettest != null ? wettest : noon;
            look.day = true;
            if (wettest == null) look.cloud = cloud;
            String[] c = look.condition();
            long[] sun = sun(lat, lon, offset, midnight);
            return obj("time", midnight, "summary", c[1], "icon", c[0], "sunriseTime", sun[0], "sunsetTime", sun[1],
                    "temperatureMin", round(f(min), 2), "temperatureMax", round(f(max), 2), "humidity", round(hum, 2),
                    "windSpeed", round(wind, 2), "precipProbability", round(prob, 2));
        }

        /** The weather at epoch second t. */
        static Weather at(double lat, double lon, long offset, long t) {
            long dayIndex = Math.floorDiv(t + offset, 86400L);
            double hour = Math.floorMod(t + offset, 86400L) / 3600.0;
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
            // Yearly mean: 27 C at the equator, about 12 C at 45 degrees, -18 C at 78 degrees.
            w.temp = 27 - 0.0074 * absLat * absLat + Math.min(12, 0.2 * absLat) * season + anomaly
                    + range / 2 * Math.cos(2 * Math.PI * (hour - 15) / 24);
            w.humidity = clamp(0.45 + 0.35 * w.cloud + 0.15 * Math.cos(2 * Math.PI * (hour - 4) / 24)
                    + (absLat < 25 ? 0.1 : 0), 0.2, 1);
            w.precip = wet > 0.55 && w.cloud > 0.6
                    ? (wet - 0.55) * 0.5 * (0.6 + 0.4 * Math.sin(2 * Math.PI * hour / 8 + a[5])) : 0;
            w.wind = wind * (1 + 0.25 * Math.sin(Math.PI * (hour - 6) / 12));   // windier by day
            w.bearing = a[4];
            w.pressure = 1016 - 14 * (clouds - 0.4) - 6 * (wet - 0.5);
            w.wetness = wet;
            long[] sun = sun(lat, lon, offset, dayIndex * 86400L - offset);
            w.day = t >= sun[0] && t < sun[1];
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
            return new double[]{clamp(r.nextGaussian() * 2.5, -6, 6), r.nextDouble() * dry, r.nextDouble() * dry,
                    3 + 12 * r.nextDouble() + (absLat > 40 ? 4 : 0), 360 * r.nextDouble(), 2 * Math.PI * r.nextDouble()};
        }

        /** {icon, summary}, from the icons and summaries Utils switches on. */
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
            double cosH = (Math.cos(Math.toRadians(90.833)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
            if (cosH <= -1) return new long[]{midnight, midnight + 86400L};
            if (cosH >= 1) return new long[]{Math.round(noon), Math.round(noon)};
            double half = Math.toDegrees(Math.acos(cosH)) * 4 * 60;   // 4 minutes of time per degree
            return new long[]{Math.round(noon - half), Math.round(noon + half)};
        }

        /** Magnus formula, degrees C. */
        private static double dewPoint(double c, double rh) {
            double g = Math.log(rh) + 17.62 * c / (243.12 + c);
            return 243.12 * g / (17.62 - g);
        }

        /** Steadman's apparent temperature in the shade, degrees C (wind in mph). */
        private static double apparent(double c, double rh, double windMph) {
            double vapour = rh * 6.105 * Math.exp(17.27 * c / (237.7 + c));
            return c + 0.33 * vapour - 0.70 * windMph * 0.44704 - 4.0;
        }

        private static double f(double c) { return c * 9 / 5 + 32; }

        private static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }

        private static double round(double v, int places) { return Math.round(v * Math.pow(10, places)) / Math.pow(10, places); }
    }
}
