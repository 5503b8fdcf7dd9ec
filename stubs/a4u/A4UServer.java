/*
 * Stand-in for the maker's A4U server, which can't be had here: serves the free-apps list for
 * each app type over HTTP on this machine, at /a4u/<app type>, from the file apps_<app type>.txt
 * in its folder (one app a line: name|description|link|icon). The app's config
 * (applib_a4u_url) points at http://localhost:8765/a4u/.
 * Start: java -cp target/classes a4u.A4UServer [port [folder]]   (defaults: 8765 stubs/a4u)
 */
package a4u;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class A4UServer {

    public static final int PORT = 8765;

    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/a4u/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String type = exchange.getRequestURI().getPath().substring("/a4u/".length());
                File list = new File(folder, "apps_" + type + ".txt");
                byte[] body = type.matches("\\d+") && list.isFile() ? Files.readAllBytes(list.toPath()) : new byte[0];
                exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, new File(args.length > 1 ? args[1] : "stubs/a4u"));
        System.out.println("A4U stand-in serving on http://localhost:" + (args.length > 0 ? args[0] : PORT) + "/a4u/");
    }
}
