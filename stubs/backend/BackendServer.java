/*
 * Stand-in for the app's backend server (its real one can't be had here): a small HTTP server on
 * localhost. It answers the start ad (login/getStartImg), the latest version (version/getVersion)
 * and the OCR recognition (ocr/recognize) from the JSON files of its data folder, read at each
 * request, and serves files/ from that folder. "{base}" in the data stands for its own address.
 *
 * Run on its own: java -cp target/classes:GSON_JAR backend.BackendServer [port] [dataDir]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final int DEFAULT_PORT = 8090;

    /** Method and path of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final File dataDir;
    private final String base;
    private final Gson gson = new Gson();

    public BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        this.base = "http://localhost:" + port() + "/";
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** The port it listens on (a free one when 0 was asked for). */
    public int port() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "stubs/backend/data");
        new BackendServer(port, dir).start();
        System.out.println("backend stand-in on http://localhost:" + port + "/ serving " + dir.getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.equals("/login/getStartImg")) {
                Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                Object ad = readData("startimg.json").get(form.get("type") + "/" + form.get("companyCode"));
                reply(exchange, 200, "application/json", result(ad));
            } else if (path.equals("/version/getVersion")) {
                Map<String, Object> version = readData("version.json");
                reply(exchange, 200, "application/json", result(version.isEmpty() ? null : version));
            } else if (path.equals("/ocr/recognize")) {
                Object card = readData("ocr.json").get(parseForm(exchange.getRequestURI().getQuery()).get("type"));
                if (card == null) {
                    reply(exchange, 200, "application/json", new byte[0]);
                } else {
                    Map<String, Object> answer = new LinkedHashMap<>();
                    answer.put("code", "0");
                    answer.put("msg", "success");
                    answer.put("result", card);
                    reply(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/files/") && !path.contains("..")
                    && new File(dataDir, path.substring(1)).isFile()) {
                File file = new File(dataDir, path.substring(1));
                String type = URLConnection.guessContentTypeFromName(file.getName());
                reply(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {"retCode":"SUCCESS","retData":data}, or retCode "NO_DATA" when there is none. */
    private byte[] result(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("retCode", data == null ? "NO_DATA" : "SUCCESS");
        answer.put("retData", data);
        return gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
    }

    private Map<String, Object> readData(String name) throws IOException {
        File file = new File(dataDir, name);
        if (!file.isFile()) {
            return new HashMap<>();
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
        Map<String, Object> data = gson.fromJson(text, new TypeToken<Map<String, Object>>() { }.getType());
        return data == null ? new HashMap<String, Object>() : data;
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text == null) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
