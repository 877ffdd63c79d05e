/*
 * Downloads a URL to a local file on a new thread and reports progress, completion and failure to
 * a listener on the Android main thread. downfile builds an RxJava Observable whose body calls
 * downFile. downFile streams the response into the file in 1 KB chunks, pushes whole-percent
 * progress values to the subscriber, then completes or reports the error. The listener may be
 * null, in which case every callback is skipped.
 */
package cn.edu.brarador.cqutprint.utils;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 实现文件下载的类，用RxJava在新线程中下载并在主线程回调进度
 */

public class DownloadUtil {

    /**
     * 下载监听接口
     */
    public interface DownLoadListener {

        void onDownLoadStart();

        void onProgressUpdate(int progress);

        void onDownLoadFinish();

        void onDownLoadFaild();
    }

    /**
     * 用于提供给外部
     *
     * @param url 文件url
     * @param savePath 文件保存路径
     * @param downLoadListener 下载进度监听接口
     */
    public void downfile(final String url, final String savePath,
                         final DownLoadListener downLoadListener) {
        // Nothing is fetched until subscribe below is called; subscribeOn then runs this body on a
        // fresh thread, and observeOn moves every event to the main thread.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                subscriber.onStart();
                downFile(url, savePath, subscriber);
            }
        }).distinct()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {

                    @Override
                    public void onStart() {
                        super.onStart();

                        // Requests one value at a time; onNext asks for the next one after each
                        // progress update.
                        request(1);

                        if (downLoadListener == null) {
                            return;
                        }

                        downLoadListener.onDownLoadStart();
                    }

                    @Override
                    public void onCompleted() {

                        if (downLoadListener == null) {
                            return;
                        }

                        downLoadListener.onDownLoadFinish();
                    }

                    @Override
                    public void onError(Throwable e) {

                        if (downLoadListener == null) {
                            return;
                        }

                        downLoadListener.onDownLoadFaild();
                    }

                    @Override
                    public void onNext(Integer integer) {

                        request(1);

                        if (downLoadListener == null) {
                            return;
                        }

                        Log.e("version", "progress" + integer);
                        downLoadListener.onProgressUpdate(integer);

                    }
                });
    }

    /**
     * 读写网络数据流并写入文件
     *
     * @param urlstr
     * @param path
     * @param subscriber
     */
    private static void downFile(String urlstr, String path, Subscriber<? super Integer> subscriber) {
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(urlstr);
            URLConnection conn = url.openConnection();
            // 打开连接
            conn.connect();
            // 得到输入流
            inputStream = conn.getInputStream();
            // 文件大小
            long contentLength = conn.getContentLength();
            // Opening the stream creates or truncates the file at path; an unwritable path throws
            // FileNotFoundException, which is reported through onError.
            fileOutputStream = new FileOutputStream(path);

            byte[] buf = new byte[1024];

            int progress = 0;
            int len = -1;
            long total = 0;

            if (subscriber != null) {
                subscriber.onStart();
            }

            // read returns -1 at end of stream and may fill fewer than 1024 bytes, so only the
            // first len bytes are written.
            while ((len = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
                total += len;
                int old = progress;
                // Percent of the known length. For a 2048-byte body, the first 1024-byte read
                // gives 50 and the second gives 100. When getContentLength reports -1 or 0,
                // progress stays 0. total is a long, so total*100 does not overflow for ordinary
                // file sizes.
                progress = contentLength > 0 ? (int) (total * 100 / contentLength) : progress;
                // Only changes are emitted, so the listener gets at most one value per percent
                // rather than one per chunk.
                if (subscriber != null && progress != old) {
                    subscriber.onNext(progress);
                }
            }

            // Closing before onCompleted means the file is fully written and released by the time
            // the listener hears the download finished.
            inputStream.close();
            fileOutputStream.close();

            if (subscriber != null) {
                subscriber.onCompleted();
            }

        } catch (MalformedURLException e) {
            // All three failure types are handled the same way, ending in onDownLoadFaild on the
            // main thread.
            if (subscriber != null) {
                subscriber.onError(e);
            }
        } catch (FileNotFoundException e) {
            if (subscriber != null) {
                subscriber.onError(e);
            }
        } catch (IOException e) {
            if (subscriber != null) {
                subscriber.onError(e);
            }
        } finally {
            // When an exception cuts the normal path short, these blocks close whichever streams
            // were opened, and errors from close are ignored.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
            }
        }

    }


}
