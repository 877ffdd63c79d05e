/*
 * Uploads one file in an AsyncTask: doInBackground wraps the file in a body that counts bytes as
 * they are written and posts it through HttpUtil.upload, which adds the saved session; AsyncTask
 * then hands progress and the answer to the callback on the main thread.
 */
package cn.edu.brarador.cqutprint.util.http;

import android.content.Context;
import android.os.AsyncTask;

import cn.edu.brarador.cqutprint.util.HttpUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads one file of the older screens (multipart field "file") in the background, telling the
 * callback the whole percents sent and, at the end, the server's answer ("" when it failed).
 */
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
	public static final String UPLOAD_URL = "http://203.0.113.10/index.php?r=mobile/android/upload";

	private final String filePath;
	private final HttpMultipartPostCallBack callBack;

	public HttpMultipartPost(Context context, String filePath, HttpMultipartPostCallBack callBack) {
		this.filePath = filePath;
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(String... args) {
		final File file = new File(filePath);
		// Used only for its content type; the bytes themselves are streamed by writeTo below.
		final RequestBody content = RequestBody.create(MediaType.parse("application/octet-stream"), file);
		RequestBody counted = new RequestBody() {
			@Override
			public MediaType contentType() {
				return content.contentType();
			}

			@Override
			public long contentLength() {
				return file.length();
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				// At least 1 so an empty file never divides by zero; e.g. a 10000-byte file sends
				// 8192 bytes first (81%), then 1808 more (100%).
				long total = Math.max(1, file.length());
				long sent = 0;
				int percent = 0;
				try (Source source = Okio.source(file)) {
					Buffer buf = new Buffer();
					long n;
					while ((n = source.read(buf, 8192)) != -1) {
						// Moves the n bytes out of buf, leaving it empty for the next read.
						sink.write(buf, n);
						sent += n;
						// Publishes only when the whole percent rises, so there are at most 100
						// progress calls.
						if (sent * 100 / total > percent) {
							percent = (int) (sent * 100 / total);
							publishProgress(percent);
						}
					}
				}
			}
		};
		MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", file.getName(), counted).build();
		try {
			return HttpUtil.upload(UPLOAD_URL, body);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed upload reaches onResult as an empty answer instead of an exception.
			return "";
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		callBack.onProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		callBack.onResult(result);
	}

	public interface HttpMultipartPostCallBack {
		void onResult(String result);

		void onProgress(int progress);
	}
}
