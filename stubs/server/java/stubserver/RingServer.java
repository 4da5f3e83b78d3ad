// RingServer: a stand-in for the ringtone app's catalogue, search, more-apps and notification server.
// It serves its own data files (rings.tsv, apps.tsv, notifications.tsv, keywords.txt, storage/) on this
// machine only, and keeps click and download counts in memory. JDK only, Java 8 language level.
// Run: java stubs/server/java/stubserver/RingServer.java [port] [dataDir]  (defaults 8765, stubs/server/data)
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RingServer {
    private static final int TOP_SIZE = 20;
    private static final int PAGE_SIZE = 10;
    private static final String JSON = "application/json; charset=utf-8";

    private final Path storage;
    private final List<String[]> rings;   // id, name, url, date, downloads, file
    private final List<String[]> apps;    // id, name, link, icon
    private final List<String[]> notices; // id, operator, region, title, message, link
    private final String keywords;
    private final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    private final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    private RingServer(Path dataDir) throws IOException {
        storage = dataDir.resolve("storage").toAbsolutePath().normalize();
        rings = readTsv(dataDir.resolve("rings.tsv"));
        apps = readTsv(dataDir.resolve("apps.tsv"));
        notices = readTsv(dataDir.resolve("notifications.tsv"));
        keywords = new String(Files.readAllBytes(dataDir.resolve("keywords.txt")), StandardCharsets.UTF_8).trim();
        for (String[] ring : rings) {
            downloads.put(ring[0], Integer.parseInt(ring[4]));
        }
    }

    public static RingServer start(int port, Path dataDir) throws IOException {
        RingServer server = new RingServer(dataDir);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.pool = Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "ring-server");
            thread.setDaemon(true);
            return thread;
        });
        server.http.setExecutor(server.pool);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int clicks(String appId) {
        return clicks.getOrDefault(appId, 0);
    }

    public int downloads(String ringId) {
        return downloads.getOrDefault(ringId, 0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, dataDir);
        System.out.println("RingServer on http://localhost:" + port + "/ serving " + dataDir.toAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = params(exchange);
            int storageAt = path.indexOf("/storage/");
            if (storageAt >= 0) {
                sendFile(exchange, path.substring(storageAt + "/storage/".length()));
                return;
            }
            String trimmed = path.replaceAll("/+$", "");
            switch (trimmed.substring(trimmed.lastIndexOf('/') + 1)) {
                case "topnew": sendRings(exchange, top(Comparator.comparing((String[] r) -> r[3]).reversed())); break;
                case "topdown": sendRings(exchange, top(Comparator.comparingInt((String[] r) -> downloads(r[0])).reversed())); break;
                case "search": sendRings(exchange, search(query.get("key"), number(query.get("page"), 1))); break;
                case "suggestion": sendRings(exchange, suggest(query.get("key"), number(query.get("size"), 10))); break;
                case "keywords": sendJson(exchange, 200, data(object("keyword", str(keywords)))); break;
                case "moreapps": sendApps(exchange); break;
                case "click": click(exchange, query.get("id")); break;
                case "download": download(exchange, query.get("path")); break;
                case "callback": callback(exchange, query.get("id")); break;
                case "notifies": sendNotices(exchange, query); break;
                default: notFound(exchange, "no such route");
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 400, "{\"data\":[],\"error\":" + str(String.valueOf(e.getMessage())) + "}");
        } finally {
            exchange.close();
        }
    }

    private List<String[]> top(Comparator<String[]> order) {
        List<String[]> sorted = new ArrayList<>(rings);
        sorted.sort(order.thenComparing(r -> Long.parseLong(r[0])));
        return sorted.subList(0, Math.min(TOP_SIZE, sorted.size()));
    }

    private List<String[]> search(String key, int page) {
        List<String> words = new ArrayList<>(Arrays.asList(lower(key == null ? "" : key).trim().split("\\s+")));
        words.remove("");
        List<String[]> found = new ArrayList<>();
        for (String[] ring : rings) {
            if (!words.isEmpty() && words.stream().allMatch(lower(ring[1])::contains)) {
                found.add(ring);
            }
        }
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        return from >= found.size() ? Collections.<String[]>emptyList()
                : found.subList(from, Math.min(from + PAGE_SIZE, found.size()));
    }

    private List<String[]> suggest(String key, int size) {
        String part = lower(key == null ? "" : key).trim();
        List<String[]> found = new ArrayList<>();
        for (String[] ring : rings) {
            if (!part.isEmpty() && found.size() < size && lower(ring[1]).contains(part)) {
                found.add(ring);
            }
        }
        return found;
    }

    private void click(HttpExchange exchange, String id) throws IOException {
        for (String[] app : apps) {
            if (app[0].equals(id)) {
                int count = clicks.merge(id, 1, Integer::sum);
                sendJson(exchange, 200, data(object("id", app[0], "clicks", String.valueOf(count))));
                return;
            }
        }
        notFound(exchange, "unknown app");
    }

    private void callback(HttpExchange exchange, String id) throws IOException {
        if (id == null || !downloads.containsKey(id)) {
            notFound(exchange, "unknown ring");
            return;
        }
        int count = downloads.merge(id, 1, Integer::sum);
        sendJson(exchange, 200, data(object("id", str(id), "downloads", String.valueOf(count))));
    }

    private void download(HttpExchange exchange, String url) throws IOException {
        for (String[] ring : rings) {
            if (ring[2].equals(url)) {
                sendFile(exchange, ring[5]);
                return;
            }
        }
        notFound(exchange, "unknown ring url");
    }

    private void sendRings(HttpExchange exchange, List<String[]> list) throws IOException {
        List<String> items = new ArrayList<>();
        for (String[] r : list) {
            items.add(object("id", str(r[0]), "name", str(r[1]), "url", str(r[2]), "date", str(r[3]),
                    "downloads", String.valueOf(downloads(r[0]))));
        }
        sendJson(exchange, 200, data(items.toArray(new String[0])));
    }

    private void sendApps(HttpExchange exchange) throws IOException {
        List<String> items = new ArrayList<>();
        for (String[] a : apps) {
            items.add(object("id", a[0], "mName", str(a[1]), "mLink", str(a[2]), "mIcon", str(a[3])));
        }
        sendJson(exchange, 200, data(items.toArray(new String[0])));
    }

    private void sendNotices(HttpExchange exchange, Map<String, String> query) throws IOException {
        String operator = query.getOrDefault("operator", "");
        String region = query.getOrDefault("region", "");
        List<String> sent = Arrays.asList(query.getOrDefault("sent", "").replace(" ", "").split(","));
        List<String> items = new ArrayList<>();
        for (String[] n : notices) {
            if (n[2].equalsIgnoreCase(region) && (n[1].isEmpty() || n[1].equalsIgnoreCase(operator))
                    && !sent.contains(n[0])) {
                items.add(object("id", str(n[0]), "title", str(n[3]), "message", str(n[4]), "link", str(n[5])));
            }
        }
        sendJson(exchange, 200, data(items.toArray(new String[0])));
    }

    private void sendFile(HttpExchange exchange, String relative) throws IOException {
        Path file = storage.resolve(relative).normalize();
        if (!file.startsWith(storage) || !Files.isRegularFile(file)) {
            notFound(exchange, "no such file");
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private void notFound(HttpExchange exchange, String why) throws IOException {
        sendJson(exchange, 404, "{\"data\":[],\"error\":" + str(why) + "}");
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, JSON, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        return params;
    }

    private static void parse(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static List<String[]> readTsv(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (!line.trim().isEmpty()) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    private static int number(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String lower(String text) {
        return text.toLowerCase(Locale.ROOT);
    }

    /** A JSON object from name, raw-JSON-value pairs. */
    private static String object(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(str(pairs[i])).append(':').append(pairs[i + 1]);
        }
        return json.append('}').toString();
    }

    private static String data(String... items) {
        return "{\"data\":[" + String.join(",", items) + "]}";
    }

    private static String str(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"': json.append("\\\""); break;
                case '\\': json.append("\\\\"); break;
                case '\n': json.append("\\n"); break;
                case '\r': json.append("\\r"); break;
                case '\t': json.append("\\t"); break;
                default: json.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return json.append('"').toString();
    }
}
