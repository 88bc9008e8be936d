/*
 * Stand-in for the game's multiplayer server: a small HTTP server on this machine that answers the
 * same protocol as the real one, with the rules of FakeMastermindServer (its simulated opponent).
 * Start: main([port]); the game reaches it through -Dcodebreaker.serverUrl=http://127.0.0.1:PORT/
 */
package app.host;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import app.core.ApiClient;
import app.core.FakeMastermindServer;
import app.main.AppContext;

public class MastermindHttpServer {

    /** Serves POSTed request envelopes; an unknown command answers 500. */
    public static HttpServer start(int port) throws IOException {
        AppContext context = new AppContext();
        context.server = new ApiClient(context);
        FakeMastermindServer rules = new FakeMastermindServer(context);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String response;
            synchronized (rules) {
                response = rules.handleRequest(request);
            }
            byte[] body = (response == null ? "unknown command" : response).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(response == null ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Multiplayer server stand-in on http://127.0.0.1:" + port + "/");
    }
}
