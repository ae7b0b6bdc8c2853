/*
 * Stand-in for the maker's feedback server (README, "Stand-ins"), which can't be had: a small HTTP
 * server on 127.0.0.1 that a run or a test starts, then points the feedback_url setting at url().
 * It takes the form that FeedbackRequest posts to /feedback, keeps it, and answers 200; a form
 * without content gets 400, another method 405, another path 404.
 */
package com.seltatra.hide.net.feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackServer {
    private final HttpServer server;
    /**
     * The forms taken, each as its fields.
     */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    /**
     * Listens on 127.0.0.1 at a free port.
     */
    public FeedbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/feedback", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/feedback";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code;
        if (!"POST".equals(exchange.getRequestMethod())) {
            code = HttpURLConnection.HTTP_BAD_METHOD;
        } else {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String content = form.get("content");
            if (content == null || content.trim().isEmpty()) {
                code = HttpURLConnection.HTTP_BAD_REQUEST;
            } else {
                received.add(form);
                code = HttpURLConnection.HTTP_OK;
            }
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }
}
