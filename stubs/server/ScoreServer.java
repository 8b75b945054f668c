/*
 * Stand-in for the game's score server, which is not rebuilt: a small HTTP server on loopback
 * that lets the game's own client, GlobalScores, run on this machine. It keeps the entries it
 * receives in memory. GET /scores answers the top list, highest score first, one entry a line;
 * with name, country and score in the query it adds that entry first.
 *
 * Start it with: java stubs/server/ScoreServer.java [port]   (the port defaults to 8099)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ScoreServer {

    /**
     * How many entries the top list holds.
     */
    static final int TOP = 10;
    final HttpServer server;
    final List<Entry> entries = new ArrayList<Entry>();

    static final class Entry {
        final String name, country;
        final int score;

        Entry(String name, String country, int score) {
            this.name = name;
            this.country = country;
            this.score = score;
        }
    }

    public ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/scores", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        int status = 200;
        StringBuilder body = new StringBuilder();
        synchronized (entries) {
            if (query != null) {
                try {
                    entries.add(new Entry(param(query, "name"), param(query, "country"), Integer.parseInt(param(query, "score"))));
                    Collections.sort(entries, (a, b) -> b.score - a.score);
                } catch (RuntimeException e) {
                    status = 400;
                }
            }
            for (int i = 0; i < entries.size() && i < TOP; i++) {
                Entry entry = entries.get(i);
                body.append(entry.score).append(' ').append(entry.name).append(" (").append(entry.country).append(")\n");
            }
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The decoded value of one parameter of the query; a missing one throws.
     */
    static String param(String query, String key) throws UnsupportedEncodingException {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        throw new IllegalArgumentException("missing " + key);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        new ScoreServer(port);
        System.out.println("Score server stand-in on 127.0.0.1:" + port + "/scores");
    }
}
