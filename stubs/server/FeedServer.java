// Stands in for the remote hosts the app reads its feeds from (the dictionary catalogue and the
// dictionary files, and any other feed): a small HTTP server on 127.0.0.1 that answers GET <path>
// with the file <folder>/<path> (the query string is ignored) and 404 when there is none.
//
// Run:   java stubs/server/FeedServer.java [folder] [port]     (defaults: stubs/server/feed 8080)
// The remote-config defaults (res/xml/remote_config_defaults.xml) point at http://localhost:8080/,
// so a run needs nothing more. Tests start it on a free port with new FeedServer(folder, 0) and set
// the remote-config URLs to its url(path).
//
// stubs/server/feed/units holds the sample dictionary catalogue: version.json ({"version": n}),
// list.json (AppDataHolder: {"appObjects": [AppUnit, ...]}) and files/<uid>.db, the SQLite database
// of each dictionary unit (the schema of assets/dictionary/schema.sql, gzip-compressed bodies).
// stubs/server/feed/apps holds the sample other-apps feed (appads.AdController): version.json,
// list.json (AppData: {"appObjects": [...], "adObjects": [...]}) and icons/<packageId>_<locale>.png.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves the files of one folder over HTTP on the loopback address until closed.
 */
public class FeedServer implements AutoCloseable {
    private final HttpServer server;
    private final File folder;

    /**
     * Starts serving folder on port (0: any free port).
     */
    public FeedServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /**
     * The URL of a path on this server, e.g. url("units/list.json").
     */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath());
        if (file.isFile()) {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/server/feed");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        new FeedServer(folder, port);
        System.out.println("Serving " + folder + " at http://localhost:" + port + "/");
    }
}
