/*
 * Stand-in for the app's update server (App.VERSION_URL + "JmUpdate"), which can't be had here.
 * GET /JmUpdate, also asked as a proxy for http://a.hotelapp.example/JmUpdate, answers 200 with the
 * headers version, url, force and tips (URL-encoded UTF-8) it was started with; other paths get 404.
 * Run: java stubs/update-server/updateserver/UpdateServer.java PORT VERSION URL FORCE TIPS
 */
package updateserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

public class UpdateServer {

    /** how many requests were asked of any server started here */
    public static final AtomicInteger requests = new AtomicInteger();

    public static HttpServer start(int port, String version, String url, String force, String tips)
            throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            System.out.println("update server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if ("/JmUpdate".equals(exchange.getRequestURI().getPath())) {
                Headers headers = exchange.getResponseHeaders();
                headers.set("version", version);
                headers.set("url", url);
                headers.set("force", force);
                headers.set("tips", URLEncoder.encode(tips, "UTF-8"));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4]);
        System.out.println("update server on 127.0.0.1:" + server.getAddress().getPort());
    }
}
