/*
 * Lazily builds one shared OkHttpClient with a 15 s connect timeout and a 30 s read timeout, and
 * offers asynchronous GET and JSON POST calls on it. Every request passes through an interceptor
 * that calls redirect, which reads the server property on each request, so setting or clearing it
 * takes effect without rebuilding the client. Callbacks run on OkHttp's dispatcher threads, not on
 * the main thread.
 */
package cn.net.eldatia.zjt.utils.http;

import cn.net.dratelix.pdu.Config;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The module's one OkHttp client for plain requests. When the system property
 * {@link Config#SERVER_PROPERTY} ("cqutprint.server", e.g. "http://127.0.0.1:8080") is set, every
 * request goes to that server instead, with its path and query kept.
 */
public class OkHttp3Utils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttp3Utils instance;
    /**
     * Static so that getClient can hand it out; it is assigned only by the private constructor,
     * which getInstance runs once.
     */
    private static OkHttpClient client;

    private OkHttp3Utils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(redirect(chain.request()));
                    }
                })
                .build();
    }

    public static synchronized OkHttp3Utils getInstance() {
        if (instance == null) {
            instance = new OkHttp3Utils();
        }
        return instance;
    }

    public static OkHttpClient getClient() {
        // Makes sure the constructor has run before the static client is read; until then the
        // client would still be null.
        getInstance();
        return client;
    }

    public static void asyncGet(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        getClient().newCall(request).enqueue(callback);
    }

    /**
     * Posts json as the request body.
     */
    public static void post(String url, String json, Callback callback) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, json == null ? "" : json)).build();
        getClient().newCall(request).enqueue(callback);
    }

    private static Request redirect(Request request) {
        String server = System.getProperty(Config.SERVER_PROPERTY);
        // When the server text cannot be parsed, HttpUrl.parse gives null and the request goes out
        // unchanged.
        HttpUrl base = server == null || server.trim().isEmpty() ? null : HttpUrl.parse(server.trim());
        if (base == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        return request.newBuilder().url(url).build();
    }
}
