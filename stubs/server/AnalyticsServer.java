// Stand-in for the analytics service (the host ReliableInitializer names): an HTTP server on 127.0.0.1
// that answers the SDK's user-initialize request and takes its event uploads, keeping every request.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnalyticsServer {
    private static final String INITIALIZE = "/event_center/api/v1/user/initialize/";
    private static final String COLLECT = "/event_center/api/v1/event/collect/";

    /** One request as received. */
    public static class Request {
        public final String method;
        public final String uri;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String uri, Map<String, String> headers, String body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final List<Request> requests = new ArrayList<>();
    private final Set<String> knownClients = new HashSet<>();

    private AnalyticsServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static AnalyticsServer start() throws IOException {
        return new AnalyticsServer();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> headers = new HashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
        synchronized (requests) {
            requests.add(new Request(ex.getRequestMethod(), ex.getRequestURI().toString(), headers, body));
        }
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        String clientId = query.getOrDefault("client_id", "");
        JsonObject answer = new JsonObject();
        int status = 200;
        if (!path.equals(INITIALIZE) && !path.equals(COLLECT)) {
            status = 404;
            answer.addProperty("code", "404");
            answer.addProperty("msg", "no such api: " + path);
        } else if (query.getOrDefault("access_token", "").isEmpty()) {
            status = 401;
            answer.addProperty("code", "401");
            answer.addProperty("msg", "access_token is missing");
        } else if (path.equals(INITIALIZE) && clientId.isEmpty()) {
            status = 400;
            answer.addProperty("code", "400");
            answer.addProperty("msg", "client_id is missing");
        } else {
            answer.addProperty("code", "0");
            answer.addProperty("msg", "ok");
            JsonObject data = new JsonObject();
            if (path.equals(INITIALIZE)) {
                JsonObject sent = new Gson().fromJson(body, JsonObject.class);
                data.addProperty("client_id", clientId);
                data.add("channel", sent.get("channel"));
                synchronized (knownClients) {
                    data.addProperty("new_user", knownClients.add(clientId));
                }
            } else {
                data.addProperty("received_bytes", body.length());
            }
            answer.add("data", data);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}
