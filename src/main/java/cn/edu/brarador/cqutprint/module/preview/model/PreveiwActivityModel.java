/*
 * Performs the preview screen's network and download work for the presenter: favoriting a file,
 * reporting it, downloading it for preview by file id or from an OSS address, and adding it to the
 * print list. Each method builds a request, runs it with RxJava on a new thread and reports
 * through the listener it was given. The Retrofit calls unwrap responses with HttpRespFunc and
 * turn any failure into an ApiException message. The class holds no fields, so one instance can
 * serve repeated calls.
 */
package cn.edu.brarador.cqutprint.module.preview.model;

import android.util.Log;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.domain.AddToPrintListBean;
import cn.edu.brarador.cqutprint.api.domain.Info;
import cn.edu.brarador.cqutprint.api.domain.Message;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.api.domain.requestBean.ArticleOrder;
import cn.edu.brarador.cqutprint.api.domain.requestBean.CollectionFileBody;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.module.oss.RxDownloader3;
import cn.edu.brarador.cqutprint.module.preview.PreviewContact;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PreveiwActivityModel implements PreviewContact.IPreviewModel {


    /**
     * Posts a like request for the file and maps the outcome onto the listener, observed on the
     * Android main thread. onCompleted has nothing to do because the single onNext already
     * delivered the result.
     */
    @Override
    public void collection(int file_id, Retrofit retrofit, final PreviewContact.IPreviewModel.onLikeFinish listener) {
        ApiService api = retrofit.create(ApiService.class);
        CollectionFileBody c = new CollectionFileBody();
        // The request body carries the id as a string, so 42 becomes "42".
        c.setFile_id(file_id + "");
        api.like(CommonUtil.getRequstBody(c, CollectionFileBody.class))
                .map(new HttpRespFunc<Info>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<Info>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure reaches the listener as onLikeFailed with the ApiException
                        // message.
                        listener.onLikeFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(Info info) {
                        listener.onLikeSuccess(info.getInfo());
                    }
                });
    }


    /**
     * Sends a report for the file and passes either the server message or the error message to the
     * listener on the main thread.
     */
    @Override
    public void reportFile(int file_id, ApiService api, final OnReportFileListener listener) {
        // The JSON is built by concatenation, so for file_id 42 the body is { "file_id" : 42},
        // with the id as a number, unlike the string id used by collection.
        String reportBody = "{ " + "\"file_id\" : " + file_id + "}";
        api.report(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reportBody))
                .map(new HttpRespFunc<Message>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Message>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onReportFileFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(Message message) {
                        listener.onReportFileSuccess(message.getMessage());
                    }
                });
    }

    /**
     * Downloads the file through RxDownloader3 with the given watermark and preview type, then
     * checks the resulting article on the main thread.
     */
    @Override
    public void preview(Retrofit retrofit, DbManager dbManager, int fileId, int watermark, String previewType, final OnPreviewListener onPreviewListener) {
        RxDownloader3 rxDownloader = new RxDownloader3(dbManager);
        rxDownloader.downloadFile(retrofit, fileId, watermark, previewType)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Article>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The cause is only logged; the listener gets a fixed failure text.
                        Log.e("lzs", "onError>" + new RuntimeException(e).getMessage());
                        onPreviewListener.onPreviewFailed("下载文档失败");
                    }

                    @Override
                    public void onNext(Article article) {
                        Log.e("lzs", "onnext>" + article.isLocal_address_exist());
                        // A delivered article still counts as a failure unless its local file is
                        // flagged as present. Success on this path therefore always comes with
                        // that flag set.
                        if (article.isLocal_address_exist()) {
                            onPreviewListener.onPreviewSuccess(article);
                        } else {
                            onPreviewListener.onPreviewFailed("下载文档失败");
                        }
                    }

                });
    }

    /**
     * Calls downloadOssFile with the article's watermark OSS address inside Observable.create. The
     * download runs synchronously when subscribed, and exactly one article is emitted with no
     * completion signal.
     */
    @Override
    public void previewOss(Retrofit retrofit, final DbManager dbManager, final Article article, final OnPreviewListener onPreviewListener) {
        Observable.<Article>create(
                subscribe -> subscribe.onNext(new RxDownloader3(dbManager)
                                .downloadOssFile(article, article.getWatermark_ossaddress())
                )
        )
                .observeOn(Schedulers.newThread()).subscribeOn(Schedulers.newThread())
                .subscribe(article1 -> {
                    // A failed OSS download shows up as a null local file address; this path
                    // checks no exists flag.
                    if (article1.getLocal_file_address() == null) {
                        onPreviewListener.onPreviewFailed("下载文档失败");
                    } else {
                        onPreviewListener.onPreviewSuccess(article1);
                    }
                });
    }

    /**
     * Serializes the order with CommonUtil.getRequstBody and posts it. The decoded
     * AddToPrintListBean goes to the listener unchanged, and errors arrive as ApiException
     * messages.
     */
    @Override
    public void addToPrintList(ArticleOrder articleOrder, ApiService apiService, final OnAddToPrintListListener onAddToPrintListListener) {
        apiService.toprintorder(CommonUtil.getRequstBody(articleOrder, ArticleOrder.class))
                .map(new HttpRespFunc<AddToPrintListBean>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddToPrintListBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onAddToPrintListListener.onAddToPrintListFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(AddToPrintListBean addToPrintListBean) {
                        onAddToPrintListListener.onAddToPrintListSuccess(addToPrintListBean);
                    }
                });

    }


}
