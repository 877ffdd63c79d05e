/*
 * Fetches a document's details through the API, then makes sure a copy of its file exists under
 * Constants.DownloadFilePath + objectKey, and records each download in a local database through
 * DbManager. downloadFile builds an Rx chain. It requests preview details, unwraps them with
 * HttpRespFunc, reuses a copy recorded in the database if the file is still on disk, and otherwise
 * downloads the file and inserts a LocalFile row. downloadOssFile runs only the
 * download-and-record step, on the caller's thread. synchronousGet reports success as an empty
 * string and failure as a message, which callers turn into an ApiException.
 */
package cn.edu.brarador.cqutprint.module.oss;

import cn.edu.brarador.cqutprint.utils.ServerSetting;
import android.text.TextUtils;
import android.util.Log;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.domain.LocalFile;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.base.Constants;
import cn.edu.brarador.cqutprint.db.DBHelper;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.di.application.AppApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RxDownloader3 {
    /**
     * 下载错误
     */
    public static class DownloadFaidEvent{
        private String msg;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     *
     * 下载成功
     */
    public static class DownloadSuccessEvent{
        private String paper;
        private String path;
        private boolean success;
        private String msg;

        public String getPaper() {
            return paper;
        }

        public void setPaper(String paper) {
            this.paper = paper;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    private DbManager dbManager;

    public RxDownloader3(DbManager manager){
        dbManager = manager;
    }

    /**
     * Blocks the calling thread until the whole body is written; returns "" on success or a
     * failure message. It builds a fresh OkHttpClient with the server interceptor on each call.
     */
    private String synchronousGet(String url, String targetPath) {
        try {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ServerSetting.interceptor()).build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            Response response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                InputStream inputStream = null;
                BufferedOutputStream out = null;
                try {
                    inputStream = body.byteStream();
                    byte[] bytes = new byte[2048];
                    int len;
                    // The parent directory is everything before the last '/', for example
                    // "/a/b/c.pdf" gives "/a/b", created if missing; a path without '/' throws and
                    // ends in the outer catch.
                    String path = targetPath.substring(0, targetPath.lastIndexOf('/'));
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    out = new BufferedOutputStream(new FileOutputStream(targetPath));
                    // Copies the body in 2048-byte chunks until read returns -1.
                    while ((len = inputStream.read(bytes)) != -1) {
                        out.write(bytes, 0, len);
                    }
                    out.flush();
                } catch (IOException e) {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e1) {

                        }
                    }
                    // The finally block still runs after this return, closing the stream and the
                    // response body.
                    return "下载文档失败";
                } finally {

                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {

                        }
                    }
                    body.close();
                }

                // An empty string means success; callers test it with TextUtils.isEmpty.
                return "";
            } else {
                // A non-2xx status releases the body and reports failure without creating the
                // file.
                response.body().close();
                return "下载文档失败";
            }
        } catch (Exception e) {
            Log.i("eeeee", e.toString());
            return "下载文档失败";
        }
    }

    /**
     * 异步线程下载,失败会返回异常,成功后返回带有本地文件路径的文档
     * @param retrofit
     * @param file_id
     * @param type
     * @param objectKey
     * @return
     */
    public Observable<Article> downloadFile(Retrofit retrofit
            ,int file_id
            ,int type,final String objectKey){
        // Both the API call and the mapping steps below run on a new thread, so the blocking
        // download stays off the caller's thread.
        return retrofit.create(ApiService.class)
                .preview(file_id, AppApplication.userid,type)
                .subscribeOn(Schedulers.newThread()) //异步线程下载
                .map(new HttpRespFunc<Article>())
                .subscribeOn(Schedulers.newThread()) //异步线程下载
                .map(new Func1<Article, Article>() {
                    @Override
                    public Article call(Article article) {
                        // The database row is keyed by the full local path, not by the bare object
                        // key.
                        LocalFile file = dbManager.queryByObjectKey(Constants.DownloadFilePath + objectKey);
                        // A row alone is not enough: the file must still be on disk. If it is
                        // gone, the stale row is deleted so the insert after a new download does
                        // not clash with it.
                        if (file != null && file.isExist()){
                            File file1 = new File(file.getFile_path());
                            if (file1.exists()){
                                //如果存在直接返回
                                article.setLocal_address_exist(true);
                                article.setLocal_file_address(Constants.DownloadFilePath + objectKey);
                                return article;
                            }else {
                                dbManager.deleteFileByObjectKey(Constants.DownloadFilePath + objectKey);
                                article.setLocal_address_exist(false);
                            }
                        }
                        else {
                            article.setLocal_address_exist(false);
                        }
                        return article;
                    }
                })
                .map(new Func1<Article, Article>() {
                    @Override
                    public Article call(Article articleMain) {
                        // Skips the network when the previous step found a usable local copy.
                        if (articleMain.isLocal_address_exist()){
                            return articleMain;
                        }

                        // A missing remote address ends the stream with an ApiException instead of
                        // attempting a download.
                        if (articleMain == null || TextUtils.isEmpty(articleMain.getFile_address())){
                            throw new ApiException("文档下载失败~");
                        }

                        // A non-empty result is a failure message and becomes the stream's error.
                        String result = synchronousGet(articleMain.getFile_address(), Constants.DownloadFilePath+objectKey);
                        if (!TextUtils.isEmpty(result)) {
                            throw new ApiException(result);
                        }

                        // Size and last-modified time are read from the newly written file; the
                        // type is always recorded as "pdf".
                        File file = new File(Constants.DownloadFilePath + objectKey);
                        LocalFile localFile = new LocalFile();
                        localFile.setFile_path(Constants.DownloadFilePath + objectKey);
                        localFile.setFile_lastmodify_time(file.lastModified());
                        localFile.setFile_size(file.length());
                        localFile.setFile_type("pdf");
                        localFile.setExist(true);
                        localFile.setFile_name(file.getName());
                        localFile.setFile_object_key(Constants.DownloadFilePath + objectKey);
                        // The inserted row lets the next downloadFile for the same key skip the
                        // network.
                        dbManager.insertLibFile(DBHelper.class2ContentValues(LocalFile.class, localFile));
                        articleMain.setLocal_address_exist(true);
                        articleMain.setLocal_file_address(Constants.DownloadFilePath + objectKey);
                        return articleMain;
                    }
                });
    }

    /**
     * Does not check the database first, so each call downloads again and inserts another row; a
     * failure is thrown as ApiException on the caller's thread.
     */
    public Article downloadOssFile(Article main,String objectKey){
        String result = synchronousGet(main.getFile_address(), Constants.DownloadFilePath+objectKey);
        if (!TextUtils.isEmpty(result)){
            throw new ApiException(result);
        }

        File file = new File(Constants.DownloadFilePath + objectKey);
        LocalFile localFile = new LocalFile();
        localFile.setFile_path(Constants.DownloadFilePath + objectKey);
        localFile.setFile_lastmodify_time(file.lastModified());
        localFile.setFile_size(file.length());
        localFile.setFile_type("pdf");
        localFile.setExist(true);
        localFile.setFile_name(file.getName());
        localFile.setFile_object_key(Constants.DownloadFilePath + objectKey);
        dbManager.insertLibFile(DBHelper.class2ContentValues(LocalFile.class, localFile));


        main.setLocal_address_exist(true);
        main.setLocal_file_address(Constants.DownloadFilePath + objectKey);
        return main;
    }

}
