/*
 * The content server, a working replacement written for this project (the app's own server
 * can't be had here). It runs on 127.0.0.1 and does the work of every endpoint of the app's
 * CallApiService from stubs/server/data.json: it issues tokens, checks them on every other POST,
 * lists channels, categories and viewer counts, adds a viewer on POST useronline, and serves the
 * suggested apps, the playlists in stubs/server/live and the logos in stubs/server/logo.
 *
 * Run: java server.ContentServer [port] [data.json]  (defaults 8080 and stubs/server/data.json)
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ContentServer {

    public static final String API_PATH = "/services/thaitvlive/service/";
    public static final String SUGGEST_PATH = "/wp-json/wp/v2/";

    private final HttpServer http;
    private final File folder;
    private final JsonArray categories;
    private final JsonArray channels;
    private final JsonArray suggested;
    private final Map<Integer, Integer> online = new HashMap<>();
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

    public ContentServer(int port, File dataFile) throws IOException {
        folder = dataFile.getAbsoluteFile().getParentFile();
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        categories = data.getAsJsonArray("categories");
        channels = data.getAsJsonArray("channels");
        suggested = data.getAsJsonArray("suggested");
        for (JsonElement channel : channels) {
            JsonObject c = channel.getAsJsonObject();
            // A channel without a count has no record, as one nobody has watched yet.
            if (c.has("online")) {
                online.put(c.get("id").getAsInt(), c.get("online").getAsInt());
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public ContentServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String apiUrl() {
        return root() + API_PATH;
    }

    public String suggestUrl() {
        return root() + SUGGEST_PATH;
    }

    /** The viewer count the server holds for a channel. */
    public synchronized int online(int contentId) {
        Integer count = online.get(contentId);
        return count == null ? 0 : count;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(API_PATH) && "POST".equals(exchange.getRequestMethod())) {
                api(exchange, path.substring(API_PATH.length()), parts(exchange));
            } else if (path.equals(SUGGEST_PATH + "recommended_app")) {
                JsonArray posts = new JsonArray();
                for (JsonElement app : suggested) {
                    JsonObject acf = app.getAsJsonObject().deepCopy();
                    acf.addProperty("image", absolute(acf.get("image").getAsString()));
                    JsonObject post = new JsonObject();
                    post.add("acf", acf);
                    posts.add(post);
                }
                send(exchange, 200, "application/json", posts.toString().getBytes(StandardCharsets.UTF_8));
            } else if ((path.startsWith("/live/") || path.startsWith("/logo/")) && !path.contains("..")) {
                File file = new File(folder, path.substring(1));
                if (file.isFile()) {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/vnd.apple.mpegurl", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange exchange, String endpoint, Map<String, String> parts) throws IOException {
        if (endpoint.equals("device/accesstoken_tlv")) {
            if (isEmpty(parts.get("device_id")) || isEmpty(parts.get("device_os")) || isEmpty(parts.get("secret_key"))) {
                send(exchange, 400, "text/plain", "device_id, device_os and secret_key are required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", token);
            json(exchange, reply);
            return;
        }
        if (!tokens.contains(parts.get("access_token"))) {
            send(exchange, 401, "text/plain", "invalid access_token".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (endpoint.equals("content")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement channel : channels) {
                list.add(content(channel.getAsJsonObject()));
            }
            String sort = parts.get("sort") == null ? "id" : parts.get("sort");
            final String field = sort.equals("update_at") ? "updated_at" : sort;
            final boolean descending = "desc".equalsIgnoreCase(parts.get("order"));
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    JsonElement x = a.get(field);
                    JsonElement y = b.get(field);
                    int result = x == null || y == null ? 0
                            : x.getAsJsonPrimitive().isNumber() ? Double.compare(x.getAsDouble(), y.getAsDouble())
                            : x.getAsString().compareTo(y.getAsString());
                    return descending ? -result : result;
                }
            });
            json(exchange, toArray(list));
        } else if (endpoint.equals("category")) {
            JsonArray reply = new JsonArray();
            for (JsonElement category : categories) {
                JsonObject c = category.getAsJsonObject().deepCopy();
                c.addProperty("status", 1);
                c.addProperty("count", channelsOf(c.get("id").getAsInt()).size());
                reply.add(c);
            }
            json(exchange, reply);
        } else if (endpoint.startsWith("content/cate/")) {
            json(exchange, toArray(channelsOf(Integer.parseInt(endpoint.substring("content/cate/".length())))));
        } else if (endpoint.startsWith("content/first/")) {
            JsonObject channel = channel(Integer.parseInt(endpoint.substring("content/first/".length())));
            if (channel == null) {
                send(exchange, 404, "text/plain", "no such content".getBytes(StandardCharsets.UTF_8));
            } else {
                json(exchange, content(channel));
            }
        } else if (endpoint.equals("useronline/all")) {
            JsonArray reply = new JsonArray();
            synchronized (this) {
                for (Map.Entry<Integer, Integer> entry : online.entrySet()) {
                    JsonObject count = new JsonObject();
                    count.addProperty("content_id", entry.getKey());
                    count.addProperty("online", entry.getValue());
                    reply.add(count);
                }
            }
            json(exchange, reply);
        } else if (endpoint.equals("useronline")) {
            int contentId = Integer.parseInt(parts.get("content_id").trim());
            if (channel(contentId) == null) {
                send(exchange, 404, "text/plain", "no such content".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply = new JsonObject();
            synchronized (this) {
                online.put(contentId, online(contentId) + 1);
                reply.addProperty("online", online(contentId));
            }
            reply.addProperty("content_id", contentId);
            json(exchange, reply);
        } else {
            send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject channel(int id) {
        for (JsonElement channel : channels) {
            if (channel.getAsJsonObject().get("id").getAsInt() == id) {
                return channel.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> channelsOf(int categoryId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement channel : channels) {
            for (JsonElement id : channel.getAsJsonObject().getAsJsonArray("categories")) {
                if (id.getAsInt() == categoryId) {
                    list.add(content(channel.getAsJsonObject()));
                }
            }
        }
        return list;
    }

    /** A channel of the data file in the shape the app reads. */
    private JsonObject content(JsonObject channel) {
        int id = channel.get("id").getAsInt();
        JsonObject content = new JsonObject();
        for (String key : new String[]{"id", "title", "status", "description", "priority", "show_ads", "views", "updated_at"}) {
            content.add(key, channel.get(key));
        }
        content.addProperty("created_at", "2026-01-01 00:00:00");
        content.addProperty("logo", absolute(channel.get("logo").getAsString()));
        content.addProperty("logo_w", 96);
        content.addProperty("logo_h", 96);
        JsonArray category = new JsonArray();
        for (JsonElement categoryId : channel.getAsJsonArray("categories")) {
            for (JsonElement c : categories) {
                if (c.getAsJsonObject().get("id").getAsInt() == categoryId.getAsInt()) {
                    JsonObject copy = c.getAsJsonObject().deepCopy();
                    copy.addProperty("status", 1);
                    JsonObject pivot = new JsonObject();
                    pivot.addProperty("content_id", id);
                    pivot.addProperty("category_id", categoryId.getAsInt());
                    copy.add("pivot", pivot);
                    category.add(copy);
                }
            }
        }
        content.add("category", category);
        JsonArray links = new JsonArray();
        int linkId = id * 100;
        for (JsonElement l : channel.getAsJsonArray("links")) {
            JsonObject link = new JsonObject();
            link.addProperty("id", ++linkId);
            link.addProperty("content_id", id);
            link.addProperty("rating", 0);
            link.addProperty("quality", l.getAsJsonObject().get("quality").getAsString());
            link.addProperty("link", absolute(l.getAsJsonObject().get("link").getAsString()));
            links.add(link);
        }
        content.add("contentlink", links);
        content.add("content_banner", new JsonArray());
        JsonObject view = new JsonObject();
        view.addProperty("content_id", id);
        view.add("views", channel.get("views"));
        content.add("contentview", view);
        return content;
    }

    private String absolute(String link) {
        return link.startsWith("/") ? root() + link : link;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        return array;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, String> parts(HttpExchange exchange) throws IOException {
        Map<String, String> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.UTF_8);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            int name = headers.indexOf("name=\"");
            if (name < 0) {
                continue;
            }
            String key = headers.substring(name + 6, headers.indexOf('"', name + 6));
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            parts.put(key, value);
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, JsonElement reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        ContentServer server = new ContentServer(port, data).start();
        System.out.println("Content server on " + server.apiUrl() + " (suggestions: " + server.suggestUrl() + ")");
    }
}
