/*
 * Downloads the URL in params[0] to the file path in params[1] on a background thread, then, on
 * the main thread, either shows a failure alert or opens the saved file with an ACTION_VIEW intent
 * whose type comes from the URL's extension. doInBackground stores url, destPath and failed in
 * fields that onPostExecute and openDownloadedFile read later, so the task must run through
 * execute for these steps to see them. onPreExecute shows a start alert before the download
 * begins.
 */
package cn.net.eldatia.zjt.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.widget.Alert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Void, Void> {

    private String url;
    private String destPath;
    private boolean failed;

    @Override
    protected Void doInBackground(String... params) {
        LogUtil.logDebug("doInBackground. url:{}, dest:{}" + params[0] + params[1]);
        url = params[0];
        destPath = params[1];
        HttpURLConnection urlConnection = null;
        OutputStream fos = null;
        try {
            URL url = new URL(params[0]);
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Connecting and reading each time out after 15 seconds; a timeout is an IOException,
            // so it marks the task as failed.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            InputStream in = urlConnection.getInputStream();
            // The file is opened only after the response stream is obtained, so an HTTP error
            // status that throws from getInputStream leaves the destination untouched.
            fos = new FileOutputStream(params[1]);
            byte[] buffer = new byte[1024 * 10];
            int len;
            while ((len = in.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            in.close();
        } catch (IOException e) {
            // I/O failures are logged and recorded; onPostExecute then does not open destPath.
            LogUtil.warn(e.toString());
            failed = true;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtil.warn(e.toString());
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (failed) {
            Alert.open("下载失败");
            return;
        }
        openDownloadedFile(aVoid);
    }

    @Override
    protected void onPreExecute() {
        LogUtil.logInfo("开始下载");
        Alert.open("开始下载");
    }

    /**
     * Runs only after a successful download. The Uri comes from destPath and the MIME type from
     * url's extension; FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
     * application context, and if no app can open the file, an alert shows the Uri.
     */
    protected void openDownloadedFile(Void aVoid) {
        LogUtil.logInfo("完成下载");
        Alert.open("完成下载");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = getMimeType(url);
        Uri data = Uri.fromFile(new File(destPath));
        LogUtil.logDebug("mimiType:{}, uri:{}" + type + data);
        intent.setDataAndType(data, type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            SkbApp.getInstance().startActivity(intent);
        } catch (Exception e) {
            Alert.open("打开文件失败：" + data.toString());
        }
    }

    /**
     * Returns null when no MIME type is registered for the URL's extension.
     */
    private String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        LogUtil.logDebug("extension:{}" + extension);
        return extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                extension) : null;
    }
}
