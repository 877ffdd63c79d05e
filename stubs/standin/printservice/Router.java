/*
 * Stand-in for the campus print service (the app's server, which can't be had): routes by method and
 * path. Paths are written without the leading slash; a segment "{name}" matches any one segment and is
 * read with call.param("name"). One server answers every host the app names, so a path is routed alone.
 * Several handlers may share a method and path: they are tried in order until one does not PASS.
 * Routes with more literal segments are tried before ones with more {params}.
 */
package standin.printservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Router {

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;
        final int literals;
        final int order;

        Route(String method, String[] segments, Handler handler, int order) {
            this.method = method;
            this.segments = segments;
            this.handler = handler;
            this.order = order;
            int n = 0;
            for (String s : segments) if (!isParam(s)) n++;
            this.literals = n;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public Router get(String path, Handler handler) {
        return add("GET", path, handler);
    }

    public Router post(String path, Handler handler) {
        return add("POST", path, handler);
    }

    public synchronized Router add(String method, String path, Handler handler) {
        routes.add(new Route(method.toUpperCase(), split(path), handler, routes.size()));
        Collections.sort(routes, new Comparator<Route>() {
            @Override
            public int compare(Route a, Route b) {
                if (a.literals != b.literals) return b.literals - a.literals;
                return a.order - b.order;
            }
        });
        return this;
    }

    /** Answers the call; null when no route matched (or all passed). */
    Reply dispatch(Call call) throws Exception {
        String[] segs = split(call.path);
        List<Route> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(routes);
        }
        for (Route r : snapshot) {
            if (!r.method.equals(call.method) || r.segments.length != segs.length) continue;
            boolean match = true;
            for (int i = 0; i < segs.length && match; i++) {
                match = isParam(r.segments[i]) || r.segments[i].equals(segs[i]);
            }
            if (!match) continue;
            call.params.clear();
            for (int i = 0; i < segs.length; i++) {
                if (isParam(r.segments[i])) {
                    call.params.put(r.segments[i].substring(1, r.segments[i].length() - 1), segs[i]);
                }
            }
            Reply reply = r.handler.handle(call);
            if (reply != null && reply != Reply.PASS) return reply;
        }
        return null;
    }

    private static boolean isParam(String s) {
        return s.length() > 2 && s.startsWith("{") && s.endsWith("}");
    }

    static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) out.add(s);
        }
        return out.toArray(new String[0]);
    }
}
