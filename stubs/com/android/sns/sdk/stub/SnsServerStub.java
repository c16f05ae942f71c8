/*
 * Stand-in for the SDK's own server (not rebuilt here): a small HTTP server on loopback, at the
 * port of Constants.FIX_SERVER_URL. It answers a GET with the text that its starter put under
 * that path, 404 for any other, and keeps every request under /report/ for its starter to read.
 */
package com.android.sns.sdk.stub;

import com.android.sns.sdk.constant.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SnsServerStub implements HttpHandler {
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final HttpServer server;

    private SnsServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1",
                URI.create(Constants.FIX_SERVER_URL).getPort()), 0);
        server.createContext("/", this);
        server.start();
    }

    public static SnsServerStub start() throws IOException {
        return new SnsServerStub();
    }

    /**
     * Answers a GET of this path (or of this URL's path) with this text.
     */
    public SnsServerStub answer(String pathOrUrl, String text) {
        answers.put(URI.create(pathOrUrl).getPath(), text);
        return this;
    }

    public synchronized List<String> getReports() {
        return new ArrayList<>(reports);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String body = answers.get(uri.getPath());
        if (uri.getPath().startsWith("/report/")) {
            synchronized (this) {
                reports.add(uri.getPath() + "?" + URLDecoder.decode(uri.getRawQuery(), "UTF-8"));
            }
            body = "ok";
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
