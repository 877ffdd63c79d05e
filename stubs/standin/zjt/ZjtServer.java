/*
 * Stand-in for the exercise/course module's server (which can't be had): a small in-memory HTTP server
 * on 127.0.0.1 at an ephemeral port, for runs of the module alone. The module reaches it through the
 * system property cqutprint.server (Config.SERVER_PROPERTY), which points Api and OkHttp3Utils here.
 * When the print-service stand-in runs, it answers the same paths (standin.printservice.ZjtRoutes), so
 * the one address serves both.
 *
 *   ZjtServer server = new ZjtServer();
 *   String base = server.start();               // http://127.0.0.1:PORT
 *   System.setProperty("cqutprint.server", base);
 *   ... server.service().user("zjt_42") ...
 *   server.stop();
 */
package standin.zjt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Consumer;

public final class ZjtServer {
    private static final String JSON = "application/json; charset=utf-8";

    private final ZjtService service;
    private HttpServer server;
    private ExecutorService executor;
    private String base;
    /**
     * Runs with each pdu request's body, and with the client code request's query (uid=..), before its
     * reply goes out (a test may hold a reply back here).
     */
    public volatile Consumer<String> beforeReply = body -> { };

    public ZjtServer() {
        this(new ZjtService());
    }

    public ZjtServer(ZjtService service) {
        this.service = service;
    }

    public ZjtService service() {
        return service;
    }

    /** Starts listening; returns the base address http://127.0.0.1:PORT */
    public synchronized String start() throws IOException {
        if (server != null) return base;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "zjt-standin");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("[zjt stand-in] listening on " + base);
        return base;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = JSON;
        byte[] out;
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath().replaceAll("^/+|/+$", "");
            String method = ex.getRequestMethod().toUpperCase();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String uid = query(uri.getRawQuery(), "uid");
            if ("GET".equals(method) && path.isEmpty() && uid != null) {
                out = bytes(service.clientCode(uid, base));
                beforeReply.accept(uri.getRawQuery());
            } else if ("POST".equals(method) && "zjt/pdu".equals(path)) {
                out = bytes(service.api(body, base));
                beforeReply.accept(body);
            } else if ("GET".equals(method) && path.startsWith("zjt/img/")) {
                type = "image/png";
                out = ZjtService.png(number(query(uri.getRawQuery(), "w"), 96), number(query(uri.getRawQuery(), "h"), 96),
                        query(uri.getRawQuery(), "c"));
            } else if ("POST".equals(method) && "zjt/live/members".equals(path)) {
                out = bytes(service.liveMembers());
            } else if ("POST".equals(method) && "zjt/live/state".equals(path)) {
                out = bytes(service.liveState(body));
            } else {
                status = 404;
                out = bytes("{\"rt\":{\"s\":false,\"d\":{\"msg\":\"zjt stand-in: no endpoint " + method + " /" + path + "\"}}}");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = bytes("{\"rt\":{\"s\":false,\"d\":{\"msg\":\"zjt stand-in error\"}}}");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static int number(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String query(String raw, String name) {
        if (raw == null) return null;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (k.equals(name)) {
                try {
                    return URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8");
                } catch (IOException | IllegalArgumentException e) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
