package cn.net.dratelix.pdu.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.net.dratelix.pdu.Config;
import cn.net.dratelix.pdu.Pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request of a unit to the server named in {@link Pdu#init}. It posts JSON:
 * <pre>
 * {"clientcode": .., "version": .., "unitKey": .., "action": .., "params": &lt;params, as JSON when
 *  they are JSON&gt;, "s": &lt;the waiting submissions of the data pool, when there are any&gt;}
 * </pre>
 * and takes back {"rt": {"s": .., "d": {..}, ..}, "dp": {"&lt;path&gt;": &lt;value&gt;, ..}}. The
 * "dp" entries go into the data pool and the submissions sent are dropped from it before the
 * callback gets the whole reply on the main thread. The action "" asks for the unit itself.
 */
public class Api {
    private static final String TAG = "pdu_lh";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient client;

    private final String unitKey;
    private final String action;
    private final String params;
    private final ApiCallBack callBack;
    private final Handler handler;

    public Api(String unitKey, String action, String params, ApiCallBack callBack) {
        this(unitKey, action, params, callBack, null);
    }

    /**
     * @param context the page asking (may be a page object the framework made, not attached); the
     *                callback runs on the main thread
     */
    public Api(String unitKey, String action, String params, ApiCallBack callBack, Context context) {
        this.unitKey = unitKey;
        this.action = action == null ? "" : action;
        this.params = params;
        this.callBack = callBack;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void request() {
        String url = Pdu.getUrl();
        if (TextUtils.isEmpty(url)) {
            fail("服务器未连接");
            return;
        }
        final JSONObject submissions = Pdu.dataPool.getSubmissions();
        JSONObject body = new JSONObject();
        body.put("clientcode", Pdu.getClientCode());
        body.put("version", Pdu.getVersion());
        body.put("unitKey", unitKey);
        body.put("action", action);
        body.put("params", paramsValue());
        if (submissions != null) {
            body.put("s", submissions);
        }
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON_TYPE, body.toJSONString()))
                .build();
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, unitKey + "/" + action + " failed: " + e);
                fail("网络连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String text;
                try {
                    text = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    Log.e(TAG, unitKey + "/" + action + " failed: " + e);
                    fail("网络连接失败");
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    Log.e(TAG, unitKey + "/" + action + " answered " + response.code());
                    fail("服务器忙");
                    return;
                }
                JSONObject reply = null;
                try {
                    reply = JSON.parseObject(text);
                } catch (Exception e) {
                    Log.e(TAG, unitKey + "/" + action + " gave no JSON: " + e);
                }
                if (reply != null) {
                    Pdu.dataPool.merge(reply.getJSONObject("dp"));
                    Pdu.dataPool.removeSubmissions(submissions);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onResponse(text, false);
                        }
                    }
                });
            }
        });
    }

    private Object paramsValue() {
        if (TextUtils.isEmpty(params)) {
            return params;
        }
        try {
            return JSON.parse(params);
        } catch (Exception e) {
            return params;
        }
    }

    private void fail(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onError(msg);
                }
            }
        });
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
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
        return client;
    }

    /**
     * Points the request at the server that {@link Config#SERVER_PROPERTY} names, if it is set.
     */
    private static Request redirect(Request request) {
        String server = System.getProperty(Config.SERVER_PROPERTY);
        HttpUrl base = server == null || server.trim().isEmpty() ? null : HttpUrl.parse(server.trim());
        if (base == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        return request.newBuilder().url(url).build();
    }
}
