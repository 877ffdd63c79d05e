package cn.edu.brarador.cqutprint.util;

import cn.edu.brarador.cqutprint.utils.ServerSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP for the older screens (called on their worker threads). The server keeps their
 * session under the cookie PHPSESSID: the one saved in SharedPreferencesUtil is sent, and a new one
 * the server sets is saved. Requests go through ServerSetting like the app's other clients, so the
 * setting cqutprint.server points them at another server.
 */
public class HttpUtil {
	private static final String SESSION = "PHPSESSID";

	private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
			.addInterceptor(ServerSetting.interceptor())
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.build();

	/**
	 * Posts the params as a form (each value as its text) and returns the answer's text; throws when
	 * the server can't be reached or answers with an HTTP error.
	 */
	public static String post(String url, Map<String, Object> params) throws Exception {
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			form.add(e.getKey(), String.valueOf(e.getValue()));
		}
		return execute(session(new Request.Builder().url(url)).post(form.build()).build());
	}

	/**
	 * Posts a multipart body with the session and returns the answer's text.
	 */
	public static String upload(String url, RequestBody body) throws Exception {
		return execute(session(new Request.Builder().url(url)).post(body).build());
	}

	/**
	 * The request with the saved session cookie, if there is one.
	 */
	static Request.Builder session(Request.Builder builder) {
		String id = SharedPreferencesUtil.getString(SESSION);
		if (id != null) {
			builder.header("Cookie", SESSION + "=" + id);
		}
		return builder;
	}

	/**
	 * Runs the request, keeps the session the server sets and returns the answer's text.
	 */
	static String execute(Request request) throws IOException {
		try (Response response = CLIENT.newCall(request).execute()) {
			List<Cookie> cookies = Cookie.parseAll(response.request().url(), response.headers());
			for (Cookie c : cookies) {
				if (SESSION.equals(c.name())) {
					SharedPreferencesUtil.putString(SESSION, c.value());
				}
			}
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			return response.body().string();
		}
	}

	/**
	 * Downloads the address into the file at savePath, telling the callback when it starts, each
	 * whole percent it reaches (when the size is known) and when it ends.
	 */
	public static void downFile(String url, String savePath, HttpUtilCallBack callBack) throws Exception {
		try (Response response = CLIENT.newCall(session(new Request.Builder().url(url)).build()).execute()) {
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			ResponseBody body = response.body();
			long total = body.contentLength();
			File file = new File(savePath);
			File part = new File(savePath + ".part");
			callBack.downloadStart();
			try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buf = new byte[8192];
				long done = 0;
				int percent = 0;
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0 && done * 100 / total > percent) {
						percent = (int) (done * 100 / total);
						callBack.downloadProgress(percent);
					}
				}
			}
			if (!part.renameTo(file)) {
				throw new IOException("cannot save " + savePath);
			}
			callBack.downloadEnd();
		}
	}

	/**
	 * Progress of a download.
	 */
	public interface HttpUtilCallBack {
		void downloadStart();

		void downloadProgress(int progress);

		void downloadEnd();
	}
}
