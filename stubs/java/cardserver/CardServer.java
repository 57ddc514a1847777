// Stand-in for the card server the app talks to: answers ArtifactService's form posts from
// <dataDir>/cards.json and serves the card images of <dataDir>/images.
package cardserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class CardServer {

    /**
     * Binds 127.0.0.1:port (0 = any free port) and serves on daemon threads; the base URL is
     * http://127.0.0.1:&lt;its port&gt;/.
     */
    public static HttpServer start(File dataDir, int port) throws IOException {
        final JsonObject data;
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dataDir, "cards.json")), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        final File images = new File(dataDir, "images");
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange, data, images);
                } catch (RuntimeException e) {
                    send(exchange, 400, error("bad request: " + e.getMessage()));
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return newDaemon(r);
            }
        }));
        // The dispatcher thread takes the daemon flag of the thread that starts the server, so it is
        // started from a daemon thread: the server then never keeps a JVM alive.
        Thread starter = newDaemon(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs");
        System.out.println("http://127.0.0.1:" + start(dataDir, port).getAddress().getPort() + "/");
        Thread.sleep(Long.MAX_VALUE);
    }

    private static Thread newDaemon(Runnable r) {
        Thread thread = new Thread(r, "card-server");
        thread.setDaemon(true);
        return thread;
    }

    private static void serve(HttpExchange exchange, JsonObject data, File images) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("GET".equals(method) && path.startsWith("/img/")) {
            File file = new File(images, path.substring(5));
            if (path.indexOf('/', 5) < 0 && path.endsWith(".png") && file.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, error("no such image"));
            }
            return;
        }
        if (!"POST".equals(method) || !"/".equals(path)) {
            send(exchange, 404, error("not found"));
            return;
        }
        Map<String, String> form = readForm(exchange);
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        String imgBase = "http://" + host + "/img/";
        String api = form.get("api");
        JsonObject answer = new JsonObject();
        if ("artifacthome.getlist".equals(api)) {
            int page = Integer.parseInt(form.get("params[page]"));
            int pageSize = Integer.parseInt(form.get("params[page_size]"));
            if (page < 1 || pageSize < 1) {
                throw new IllegalArgumentException("page and page_size start at 1");
            }
            JsonArray matches = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("cards")) {
                if (matches(element.getAsJsonObject(), form)) {
                    matches.add(element);
                }
            }
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * pageSize; i < matches.size() && i < page * pageSize; i++) {
                JsonObject card = matches.get(i).getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("id", card.get("id"));
                item.add("card_name", card.get("card_name"));
                item.add("card_img_ossdata", card.get("card_img_ossdata"));
                toUrl(item, "card_img_ossdata", imgBase);
                list.add(item);
            }
            answer.add("data", list);
            answer.addProperty("list_total", matches.size());
        } else if ("artifacthome.getfilteinfo".equals(api)) {
            JsonObject lists = new JsonObject();
            for (String key : new String[]{"attribute", "colour", "quality", "magic_cost"}) {
                lists.add(key, data.get(key));
            }
            answer.add("data", lists);
        } else if ("artifacthome.getdetail".equals(api)) {
            JsonObject card = findCard(data, form.get("params[card_id]"));
            if (card == null) {
                send(exchange, 404, error("no such card"));
                return;
            }
            JsonObject detail = detail(card, imgBase);
            JsonArray related = new JsonArray();
            for (JsonElement id : card.getAsJsonArray("relation")) {
                related.add(detail(findCard(data, id.getAsString()), imgBase));
            }
            detail.add("relation", related);
            answer.add("data", detail);
        } else {
            send(exchange, 404, error("unknown api: " + api));
            return;
        }
        send(exchange, 200, answer);
    }

    /**
     * Every non-empty filter must match; the gold bounds are inclusive and each may be open.
     */
    private static boolean matches(JsonObject card, Map<String, String> form) {
        int gold = card.get("gold_cost").getAsInt();
        String min = form.get("params[min_gold_cost]");
        String max = form.get("params[max_gold_cost]");
        String name = form.get("params[name]");
        return same(form.get("params[attribute_id]"), card.getAsJsonObject("attribute").get("id"))
                && same(form.get("params[colour_id]"), card.getAsJsonObject("colour").get("id"))
                && same(form.get("params[quality_id]"), card.getAsJsonObject("quality").get("id"))
                && same(form.get("params[magic_cost]"), card.get("magic_cost"))
                && same(form.get("params[goods_type_id]"), card.get("goods_type_id"))
                && (isEmpty(min) || gold >= Integer.parseInt(min))
                && (isEmpty(max) || gold <= Integer.parseInt(max))
                && (isEmpty(name) || card.get("card_name").getAsString().contains(name));
    }

    private static boolean same(String wanted, JsonElement value) {
        return isEmpty(wanted) || wanted.equals(value.getAsString());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JsonObject findCard(JsonObject data, String id) {
        for (JsonElement element : data.getAsJsonArray("cards")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The card in CardDetailBean's shape, image names turned into URLs, with an empty relation list.
     */
    private static JsonObject detail(JsonObject card, String imgBase) {
        JsonObject detail = card.deepCopy();
        detail.remove("goods_type_id");
        detail.add("relation", new JsonArray());
        toUrl(detail, "card_img_ossdata", imgBase);
        toUrl(detail.getAsJsonObject("attribute"), "attribute_icon", imgBase);
        toUrl(detail.getAsJsonObject("quality"), "quality_icon", imgBase);
        for (JsonElement skill : detail.getAsJsonArray("skill")) {
            toUrl(skill.getAsJsonObject(), "skill_img_ossdata", imgBase);
        }
        return detail;
    }

    private static void toUrl(JsonObject object, String key, String imgBase) {
        String file = object.get(key).getAsString();
        if (!file.isEmpty()) {
            object.addProperty(key, imgBase + file);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int code, JsonObject json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
