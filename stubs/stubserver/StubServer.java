// Stand-in for the maker's theme catalogue server and the web image search: serves stubs/server/ on 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

/**
 * GET /<path> returns the file stubs/server/<path> (relative to the working directory);
 * GET /search?q=<term> returns a JSON array of the URLs of the files in stubs/server/images/
 * whose names contain the term, ignoring case (an empty term finds nothing).
 */
public class StubServer {

    static final File ROOT = new File("stubs/server");
    private static HttpServer server;
    private static int port;

    public static synchronized void start(int listenPort) {
        if (server != null) return;
        // Another test run on this machine may hold the port for a while: wait up to a minute.
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", listenPort), 0);
            } catch (IOException e) {
                if (attempt == 120) throw new IllegalStateException("stub server cannot listen on " + listenPort, e);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException(interrupted);
                }
            }
        }
        port = listenPort;
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String path = exchange.getRequestURI().getPath();
                    if (path.equals("/search")) search(exchange);
                    else file(exchange, path);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    private static void file(HttpExchange exchange, String path) throws IOException {
        File f = new File(ROOT, path).getCanonicalFile();
        if (!f.getPath().startsWith(ROOT.getCanonicalPath() + File.separator) || !f.isFile()) {
            send(exchange, 404, "text/plain", ("not found: " + path).getBytes("UTF-8"));
            return;
        }
        String name = f.getName().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".json") ? "application/json"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void search(HttpExchange exchange) throws IOException {
        String term = "";
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("q=")) term = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
        }
        term = term.trim().toLowerCase(Locale.ROOT);
        StringBuilder json = new StringBuilder("[");
        String[] names = new File(ROOT, "images").list();
        if (names != null && !term.isEmpty()) {
            Arrays.sort(names);
            for (String name : names) {
                if (!name.toLowerCase(Locale.ROOT).contains(term)) continue;
                if (json.length() > 1) json.append(',');
                json.append('"').append("http://127.0.0.1:").append(port).append("/images/")
                        .append(name.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        send(exchange, 200, "application/json", json.append(']').toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
