// Stand-in for the publisher's HTTP server, which can't be reached from here. It runs on 127.0.0.1 at
// the port it is given (0 picks a free one): sign-in answers a new token and session, bind swaps a
// known token for a new one, the pay and user endpoints answer the request back as accepted, and the
// error endpoint logs the message. Every request is printed and kept in received().
// Alone: mvn -q compile && mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.privirix.qcsdk.server.PublisherServer -Dexec.args=8090
package com.privirix.qcsdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PublisherServer {
    private static final String[] ACCEPTING_PATHS = {
            "/v2/pay/notify", "/v3/pay/precharge", "/v2/pay/status", "/v3/pay/notify", "/pay/check", "/user/update"};

    private final HttpServer server;
    private final Set<String> knownAccounts = ConcurrentHashMap.newKeySet();
    private final Set<String> liveTokens = ConcurrentHashMap.newKeySet();
    private final List<String> received = new CopyOnWriteArrayList<>();

    public PublisherServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/user/login", exchange -> handle(exchange, this::login));
        server.createContext("/v2/user/bind", exchange -> handle(exchange, this::bind));
        server.createContext("/v2/log/error", exchange -> handle(exchange, this::error));
        for (String path : ACCEPTING_PATHS) {
            server.createContext(path, exchange -> handle(exchange, this::accept));
        }
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public PublisherServer start() {
        server.start();
        System.out.println("PublisherServer listening on " + getUrl());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request so far, as "METHOD /path?query body". */
    public List<String> received() {
        return received;
    }

    private interface Handler {
        void answer(HttpExchange exchange, JSONObject body) throws IOException, JSONException;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + text;
            received.add(line);
            System.out.println("PublisherServer " + line);
            handler.answer(exchange, text.isEmpty() ? new JSONObject() : new JSONObject(text));
        } catch (JSONException e) {
            send(exchange, 400, "{\"message\":" + JSONObject.quote(e.getMessage()) + "}");
        } finally {
            exchange.close();
        }
    }

    private void login(HttpExchange exchange, JSONObject body) throws IOException, JSONException {
        String token = UUID.randomUUID().toString();
        liveTokens.add(token);
        send(exchange, 200, new JSONObject()
                .put("token", token)
                .put("session_id", UUID.randomUUID().toString())
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("is_new", knownAccounts.add(body.optString("id")))
                .put("login_type", body.optString("platform", "Google").toLowerCase()));
    }

    private void bind(HttpExchange exchange, JSONObject body) throws IOException, JSONException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
        if (!liveTokens.remove(token)) {
            send(exchange, 401, new JSONObject().put("message", "unknown token"));
            return;
        }
        String newToken = UUID.randomUUID().toString();
        liveTokens.add(newToken);
        send(exchange, 200, new JSONObject().put("token", newToken).put("bound_id", body.optString("id")));
    }

    private void accept(HttpExchange exchange, JSONObject body) throws IOException, JSONException {
        send(exchange, 200, new JSONObject()
                .put("code", 0)
                .put("message", "accepted")
                .put("query", exchange.getRequestURI().getRawQuery())
                .put("data", body));
    }

    private void error(HttpExchange exchange, JSONObject body) throws IOException, JSONException {
        System.out.println("PublisherServer error report: " + body.optString("message"));
        send(exchange, 200, new JSONObject().put("code", 0));
    }

    private static void send(HttpExchange exchange, int code, Object answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new PublisherServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090).start();
    }
}
