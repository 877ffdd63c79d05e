package cn.edu.brarador.cqutprint.utils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one setting that points the app's HTTP clients at another server: the Java system property
 * {@code cqutprint.server}, e.g. {@code -Dcqutprint.server=http://127.0.0.1:8080}. When it is set,
 * {@link #interceptor()} sends every request to that scheme, host and port and keeps its path and
 * query, whatever host the code names (Urls.BASE_URL, the other hosts of Urls, full @Url
 * addresses). When it is not set, requests go where the code sends them. The property is read
 * for each request, so it may be set after the clients are built.
 */
public final class ServerSetting {
    public static final String PROPERTY = "cqutprint.server";

    private ServerSetting() {
    }

    /**
     * The server the property names, or null when it is unset, blank or not an http(s) address.
     */
    public static HttpUrl server() {
        String value = System.getProperty(PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return HttpUrl.parse(value.trim());
    }

    /**
     * An OkHttp interceptor to add to each client the app builds.
     */
    public static Interceptor interceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl server = server();
                if (server == null) {
                    return chain.proceed(request);
                }
                HttpUrl url = request.url().newBuilder()
                        .scheme(server.scheme())
                        .host(server.host())
                        .port(server.port())
                        .build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        };
    }
}
