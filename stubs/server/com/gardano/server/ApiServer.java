package com.gardano.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the dance school's backend server. Plain JDK HTTP on 127.0.0.1: POST (form or
 * multipart) to /api.php/<module>/<action> with the fields "param" (the business parameters,
 * AES-encrypted JSON, see ParamCipher) and "sign"; the answer is {"code","msg","data"}, "200" on
 * success. Each endpoint is one Handler registered under "module/action"; it computes its reply
 * from the in-memory Store and changes the Store as its work requires. GET /upload/<name> serves the
 * Store's files: the seed's pictures and the uploads, at the addresses the endpoints hand out.
 */
public class ApiServer {

    /** One endpoint's work: returns the reply's "data" or throws ApiException for another code. */
    public interface Handler {
        Object handle(ApiRequest request) throws ApiException;
    }

    /** A reply with a code other than "200"; its message is the reply's "msg". */
    public static class ApiException extends Exception {
        final String code;

        public ApiException(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Store store;
    private final ParamCipher cipher;
    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<>();

    /** Listens on 127.0.0.1 at the port (0 = a free one); start() opens it. */
    public ApiServer(Store store, int port) throws IOException {
        this.store = store;
        this.cipher = new ParamCipher(store.config().get("param_key").getAsString());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api.php/", this::serve);
        http.createContext("/upload/", this::serveFile);
        store.addressPictures(baseUrl());
        VersionHandlers.register(this);
        UserHandlers.register(this);
        MessageHandlers.register(this);
        OtherHandlers.register(this);
        NewsHandlers.register(this);
        CourseHandlers.register(this);
        BranchHandlers.register(this);
        ClassHandlers.register(this);
        TeacherHandlers.register(this);
        CommunityHandlers.register(this);
        GroupHandlers.register(this);
        HonorHandlers.register(this);
        StudentHandlers.register(this);
        OrderHandlers.register(this);
        PurchaseHandlers.register(this);
        BespeakHandlers.register(this);
        WalletHandlers.register(this);
        MyCourseHandlers.register(this);
        RefundHandlers.register(this);
        OldCourseHandlers.register(this);
    }

    /** A server over the seed data file (stubs/server/seed.json, or the path in -Dserver.seed). */
    public static ApiServer create(int port) throws IOException {
        return new ApiServer(Store.load(new File(System.getProperty("server.seed", "stubs/server/seed.json"))), port);
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Keeps an uploaded file under a new name starting with prefix; returns its address. */
    public String keep(String prefix, byte[] bytes) {
        return baseUrl() + "upload/" + store.keepFile(prefix, bytes);
    }

    public Store store() {
        return store;
    }

    public ApiServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address the app puts before "api.php/...". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api.php/".length());
            Handler handler = handlers.get(path);
            if (handler == null || !"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 404, "404", "no such endpoint: " + path, "");
                return;
            }
            Map<String, String> fields = new HashMap<>();
            List<ApiRequest.Upload> files = new ArrayList<>();
            readBody(exchange, fields, files);
            Object data;
            try {
                Map<String, String> params = cipher.decode(fields.get("param"), fields.get("sign"));
                synchronized (store) {
                    data = handler.handle(new ApiRequest(params, files, store));
                }
            } catch (ApiException e) {
                reply(exchange, 200, e.code, e.getMessage(), "");
                return;
            }
            reply(exchange, 200, "200", "success", data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "500", String.valueOf(e), "");
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/upload/".length());
        byte[] body = store.file(name);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void reply(HttpExchange exchange, int status, String code, String msg, Object data)
            throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.add("data", GSON.toJsonTree(data));
        byte[] body = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readBody(HttpExchange exchange, Map<String, String> fields, List<ApiRequest.Upload> files)
            throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/") && boundary.find()) {
            readMultipart(buffer.toByteArray(), boundary.group(1), fields, files);
            return;
        }
        for (String pair : new String(buffer.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq >= 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go to fields; parts with a file name, under any part name, go to files in order. */
    private static void readMultipart(byte[] body, String boundary, Map<String, String> fields,
                                      List<ApiRequest.Upload> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = all.indexOf(delimiter);
        while (pos >= 0 && !all.startsWith("--", pos + delimiter.length())) {
            int next = all.indexOf("\r\n" + delimiter, pos + delimiter.length());
            if (next < 0) {
                break;
            }
            String part = all.substring(pos + delimiter.length() + 2, next);
            int split = part.indexOf("\r\n\r\n");
            String head = part.substring(0, split);
            byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerValue(head, "name");
            String fileName = headerValue(head, "filename");
            if (fileName == null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                files.add(new ApiRequest.Upload(name, fileName, content));
            }
            pos = next + 2;
        }
    }

    private static String headerValue(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** Runs the server until the process is stopped; the argument is the port (default 0). */
    public static void main(String[] args) throws IOException {
        ApiServer server = create(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("Server stand-in listening on " + server.baseUrl());
    }
}
