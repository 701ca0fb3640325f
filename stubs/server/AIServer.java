// Stands in for the app's own AI service (CustomAIRepository's host; an AI model service is not
// rebuilt): a small HTTP server on 127.0.0.1 that answers POST /ask, a form with the fields prompt and
// text sent with "Authorization: Bearer <token>", by a fixed-form plain-text reply built from them.
// Without a token it answers 401 "The user token is invalid".
//
// Run:   java stubs/server/AIServer.java [port]     (default 8090)
// and start the app with the system property ai.service.url=http://127.0.0.1:8090 (remote config
// use_custom_ai_service=true chooses this service). Tests start it on a free port with
// new AIServer(0) and set ai.service.url to its url().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers AI requests over HTTP on the loopback address until closed; keeps the last request's form.
 */
public class AIServer implements AutoCloseable {
    private final HttpServer server;
    /** The fields of the last request, as sent. */
    public volatile Map<String, String> lastForm = new HashMap<>();

    /**
     * Starts serving on port (0: any free port).
     */
    public AIServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ask", this::ask);
        server.start();
    }

    /**
     * The base URL of this server.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void ask(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        lastForm = form;
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        boolean signedIn = auth != null && auth.startsWith("Bearer ") && auth.length() > 7;
        String reply = signedIn
                ? "The service read your request:\n" + form.get("prompt") + "\n\n" + form.get("text")
                : "The user token is invalid";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(signedIn ? 200 : 401, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        new AIServer(port);
        System.out.println("AI service at http://127.0.0.1:" + port + "/ask");
    }
}
