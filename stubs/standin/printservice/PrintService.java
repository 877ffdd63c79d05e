/*
 * Stand-in for the campus print service (the app's server, which can't be had): a small in-memory HTTP
 * server on 127.0.0.1 at an ephemeral port. One server answers all the hosts the app names (api, users,
 * ads and the full @Url addresses), routed by path alone: the app's clients are pointed at start()'s
 * address by the system property cqutprint.server.
 *
 *   PrintService service = new PrintService();
 *   String base = service.start();            // http://127.0.0.1:PORT
 *   System.setProperty("cqutprint.server", base);
 *   ... service.state() ...                   // e.g. state().lastSmsCode(phone) in a test
 *   service.stop();
 *
 * The endpoint groups are the classes of this package named *Routes that implement RouteGroup; they are
 * found on the class path, so a new group needs no change here. The system property
 * standin.printservice.verbose=true prints one line per request.
 */
package standin.printservice;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class PrintService {
    private final State state;
    private final Router router = new Router();
    private final List<String> groups = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    /** With the data of data.json. */
    public PrintService() {
        this(State.load("data.json"));
    }

    /** With the given data (same layout as data.json). */
    public PrintService(JsonObject data) {
        this.state = new State(data);
        router.get("standin/img/{name}", new Handler() {
            @Override
            public Reply handle(Call c) {
                int w = Math.max(1, Math.min(2000, c.queryInt("w", 240)));
                int h = Math.max(1, Math.min(2000, c.queryInt("h", 120)));
                return Reply.raw(200, "image/png", State.png(w, h, State.parseColor(c.query("c", "9e9e9e"))));
            }
        });
        for (RouteGroup g : discoverGroups()) {
            add(g);
        }
    }

    /** Registers one more group (the *Routes classes of this package are registered already). */
    public PrintService add(RouteGroup group) {
        group.register(router);
        groups.add(group.getClass().getSimpleName());
        return this;
    }

    public State state() {
        return state;
    }

    public Router router() {
        return router;
    }

    /** Names of the registered groups. */
    public List<String> groups() {
        return new ArrayList<>(groups);
    }

    /** Starts listening; returns the base address http://127.0.0.1:PORT */
    public synchronized String start() throws IOException {
        if (server != null) return state.baseUrl();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "print-service-standin");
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
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        state.setBaseUrl(base);
        System.out.println("[print-service stand-in] listening on " + base + " " + groups);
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
        Reply reply;
        String path = "";
        try {
            URI uri = ex.getRequestURI();
            StringBuilder p = new StringBuilder();
            for (String seg : Router.split(uri.getRawPath() == null ? "" : uri.getRawPath())) {
                if (p.length() > 0) p.append('/');
                p.append(Call.decode(seg.replace("+", "%2B")));
            }
            path = p.toString();
            Call call = new Call(ex.getRequestMethod().toUpperCase(), path, uri.getRawQuery(),
                    ex.getRequestHeaders(), readAll(ex.getRequestBody()), state);
            try {
                synchronized (state) {
                    reply = router.dispatch(call);
                }
                if (reply == null) {
                    reply = Reply.json(404, Json.obj("result", 0, "code", 404,
                            "message", "print-service stand-in: no endpoint " + call.method + " /" + path));
                }
            } catch (ApiError e) {
                reply = Reply.fail(e.code, e.getMessage(), e.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Json.obj("result", 0, "code", 500,
                    "message", "print-service stand-in error: " + e));
        }
        if (Boolean.getBoolean("standin.printservice.verbose")) {
            System.out.println("[print-service stand-in] " + ex.getRequestMethod() + " /" + path
                    + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery())
                    + " -> " + reply.status);
        }
        for (String[] h : reply.headers) {
            ex.getResponseHeaders().add(h[0], h[1]);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The *Routes classes of this package on the class path (folders and jars), sorted by name. */
    static List<RouteGroup> discoverGroups() {
        ClassLoader cl = PrintService.class.getClassLoader();
        String pkg = PrintService.class.getPackage() != null
                ? PrintService.class.getPackage().getName() : "standin.printservice";
        String dir = pkg.replace('.', '/') + "/";
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> urls = cl.getResources(dir);
            while (urls.hasMoreElements()) {
                collect(urls.nextElement(), dir, names);
            }
            URL self = cl.getResource(dir + "PrintService.class");
            if (self != null) {
                String s = self.toString();
                collect(new URL(s.substring(0, s.length() - "PrintService.class".length())), dir, names);
            }
        } catch (IOException e) {
            System.err.println("[print-service stand-in] cannot list route groups: " + e);
        }
        List<RouteGroup> out = new ArrayList<>();
        for (String n : names) {
            try {
                Class<?> c = Class.forName(pkg + "." + n, true, cl);
                if (RouteGroup.class.isAssignableFrom(c) && !c.isInterface()
                        && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
                    out.add((RouteGroup) c.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                System.err.println("[print-service stand-in] route group " + n + " not loaded: " + e);
            }
        }
        return out;
    }

    private static void collect(URL url, String dir, Set<String> names) throws IOException {
        if ("file".equals(url.getProtocol())) {
            File[] files;
            try {
                files = new File(url.toURI()).listFiles();
            } catch (java.net.URISyntaxException | IllegalArgumentException e) {
                return;
            }
            if (files == null) return;
            for (File f : files) addName(f.getName(), names);
        } else if ("jar".equals(url.getProtocol())) {
            URLConnection conn = url.openConnection();
            if (!(conn instanceof JarURLConnection)) return;
            JarFile jar = ((JarURLConnection) conn).getJarFile();
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                String e = entries.nextElement().getName();
                if (e.startsWith(dir) && e.indexOf('/', dir.length()) < 0) {
                    addName(e.substring(dir.length()), names);
                }
            }
        }
    }

    private static void addName(String file, Set<String> names) {
        if (file.endsWith("Routes.class") && file.indexOf('$') < 0) {
            names.add(file.substring(0, file.length() - ".class".length()));
        }
    }
}
