package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's back-end server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that takes what the library posts (JSON in, JSON out) and keeps every request.
 * - POST /auth/app: "success" for an install registration (a JSON object with appType and uuid),
 *   "fail" otherwise.
 * - POST /auth/checkapp: the userId of the posted memberId, a new one for a member not seen
 *   before and the same one after that.
 * - POST /auth/etc, /auth/agreed, /auth/pushtoken, /auth/adid, /appcampaign: "success" for a JSON
 *   object.
 * Run it with: mvn -q test-compile exec:java -Dexec.mainClass=backend.BackendStub
 * -Dexec.classpathScope=test -Dexec.args=PORT
 */
public class BackendStub {

    public static class Received {
        public final String path;
        public final JsonObject body;

        public Received(String path, JsonObject body) {
            this.path = path;
            this.body = body;
        }
    }

    public final HttpServer server;
    // Every well-formed request, in the order it arrived
    public final List<Received> received = new CopyOnWriteArrayList<>();
    // memberId -> userId
    public final Map<String, String> userIds = new ConcurrentHashMap<>();

    public BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + path + " " + text);

        JsonObject body = null;
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonObject()) {
                body = element.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // not JSON: answered with "fail" below
        }

        int status = 200;
        boolean success = false;
        JsonObject reply = new JsonObject();
        switch (path) {
            case "/auth/app":
                success = body != null && body.has("appType") && body.has("uuid");
                break;
            case "/auth/checkapp":
                if (body != null && body.has("memberId")) {
                    String memberId = body.get("memberId").getAsString();
                    reply.addProperty("userId", userIds.computeIfAbsent(memberId, id -> UUID.randomUUID().toString()));
                    success = true;
                }
                break;
            case "/auth/etc":
            case "/auth/agreed":
            case "/auth/pushtoken":
            case "/auth/adid":
            case "/appcampaign":
                success = body != null;
                break;
            default:
                status = 404;
        }
        if (body != null && status == 200) {
            received.add(new Received(path, body));
        }
        reply.addProperty("resultCode", success ? "success" : "fail");

        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(Integer.parseInt(args[0]));
        System.out.println("Back-end stand-in listening on " + stub.baseUrl());
    }
}
