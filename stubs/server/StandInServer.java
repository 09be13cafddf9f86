/*
 * STAND-IN: a small content server in place of the app's maker's server, which cannot be had.
 * Plain Java (the JDK's HttpServer), loopback only. It answers the app's protocol: POST
 * multipart/form-data with one `JsonData` part (parsed leniently: request modes 1 and 2 send no
 * closing boundary), optional `FileText` and file parts; the reply is the JSON array
 * [status, message, funcid, nonce, data]. Every answer is computed from the request and the sample
 * data set in stubs/server/data (one book with free and paid units); what the app submits is
 * stored and later queries are answered from it. Purchases and licences are always unpaid.
 *
 * Start: new StandInServer(port).start(); the app is pointed at it by the preference
 * `ServerBase` (file WSQSBXGNYYFiles), e.g. http://127.0.0.1:8765.
 */
package server;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer {

    /** One request as the app sent it. */
    public static class Request {
        public final String path;
        public final JsonObject json;
        public final String fileText;
        public final byte[] file;

        Request(String path, JsonObject json, String fileText, byte[] file) {
            this.path = path;
            this.json = json;
            this.fileText = fileText;
            this.file = file;
        }

        public String param(String key) {
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        public int intParam(String key) {
            try {
                return Integer.parseInt(param(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** A reply: status 0 with data, or a non-zero status with a message the app shows. */
    public static class Reply {
        final int status;
        final String message;
        final JsonElement data;
        byte[] attachment;

        public Reply(int status, String message, JsonElement data) {
            this.status = status;
            this.message = message;
            this.data = data;
        }

        public static Reply ok(JsonElement data) {
            return new Reply(0, "", data);
        }

        public static Reply error(String message) {
            return new Reply(1, message, new JsonArray());
        }

        /** Mode 2/4 replies: the JSON then this file, split by the Json-Length/File-Length headers. */
        public Reply withFile(byte[] bytes) {
            attachment = bytes;
            return this;
        }
    }

    public interface Endpoint {
        Reply answer(Request request);
    }

    private final HttpServer http;
    public final SampleData data;
    public final Map<String, Endpoint> endpoints = new LinkedHashMap<>();

    public StandInServer(int port) throws IOException {
        this(port, new File(System.getProperty("standin.data", "stubs/server/data")));
    }

    public StandInServer(int port, File dataDir) throws IOException {
        data = new SampleData(dataDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        Endpoints.register(this);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base the app puts in place of https://host, e.g. http://127.0.0.1:8765 */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    /** "Area/action" from a path such as /v3/Serve/gethwkey */
    static String route(String path) {
        String[] parts = path.split("/");
        int n = parts.length;
        return n >= 2 ? parts[n - 2] + "/" + parts[n - 1] : path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path, exchange.getRequestURI().getRawQuery());
                return;
            }
            Request request = parse(path, exchange.getRequestHeaders().getFirst("Content-Type"),
                    readAll(exchange.getRequestBody()));
            Endpoint endpoint = endpoints.get(route(path));
            Reply reply = endpoint == null ? Reply.error("未知接口：" + route(path)) : endpoint.answer(request);
            JsonArray body = new JsonArray();
            body.add(reply.status);
            body.add(reply.message);
            body.add(request.intParam("funcid"));
            body.add(request.param("nonce"));
            body.add(reply.data == null ? new JsonArray() : reply.data);
            byte[] json = new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(body).getBytes(StandardCharsets.UTF_8);
            if (reply.attachment != null) {
                exchange.getResponseHeaders().add("Json-Length", String.valueOf(json.length));
                exchange.getResponseHeaders().add("File-Length", String.valueOf(reply.attachment.length));
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                all.write(json);
                all.write(reply.attachment);
                json = all.toByteArray();
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            send(exchange, 200, json);
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** GET: the media files of the sample data (downloads, covers, audio, video). */
    private void serveFile(HttpExchange exchange, String path, String query) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("filename=")) {
                    name = URLDecoder.decode(pair.substring(9), "UTF-8");
                }
            }
        }
        File file = data.media(name);
        if (file == null) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Splits a multipart body by its boundary. Lenient: a body that ends without the closing
     * "--boundary--" (the app's modes 1 and 2) still gives its parts.
     */
    static Request parse(String path, String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = null;
        if (contentType != null) {
            int i = contentType.indexOf("boundary=");
            if (i >= 0) {
                boundary = contentType.substring(i + 9).trim();
            }
        }
        if (boundary != null) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headerStart = start + delimiter.length;
                if (headerStart + 2 <= body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
                if (headerEnd < 0) {
                    break;
                }
                String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
                int next = indexOf(body, delimiter, headerEnd + 4);
                int end = next < 0 ? body.length : next;
                // the part's content ends with CRLF before the next delimiter (or the body's end)
                if (end - 2 >= headerEnd + 4 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                }
                byte[] content = new byte[Math.max(0, end - headerEnd - 4)];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                String name = headerValue(headers, "name");
                parts.put(headerValue(headers, "filename") != null ? "\u0000file" : name, content);
                start = next;
            }
        }
        JsonObject json = new JsonObject();
        byte[] jsonPart = parts.get("JsonData");
        if (jsonPart != null) {
            JsonElement parsed = JsonParser.parseString(new String(jsonPart, StandardCharsets.UTF_8).trim());
            if (parsed.isJsonObject()) {
                json = parsed.getAsJsonObject();
            }
        }
        byte[] text = parts.get("FileText");
        return new Request(path, json, text == null ? "" : new String(text, StandardCharsets.UTF_8),
                parts.get("\u0000file"));
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int end = headers.indexOf('"', i + marker.length());
        return end < 0 ? null : headers.substring(i + marker.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Runs the server until the process is stopped: java ... server.StandInServer [port] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StandInServer server = new StandInServer(port).start();
        System.out.println("stand-in server on " + server.base());
    }
}
