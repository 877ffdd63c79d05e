/*
 * Sends library requests to the server and reports each outcome to a listener callback: batch or
 * single file operations, fetching one page of the library, and sharing files. Each method creates
 * an ApiService from the Retrofit it is given and serializes a request bean with
 * CommonUtil.getRequstBody. The response goes through HttpRespFunc, runs on a new thread and is
 * observed on the Android main thread, so listeners can update views directly. Failures are
 * wrapped in ApiException and only its message is passed on. No state is kept between calls, so
 * the methods can be called in any order.
 */
package cn.edu.brarador.cqutprint.module.mylibrary.model;

import android.util.Log;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.config.ApiConstants;
import cn.edu.brarador.cqutprint.api.domain.Coupon;
import cn.edu.brarador.cqutprint.api.domain.ShareResponse;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.api.domain.libraray.MyLibBean;
import cn.edu.brarador.cqutprint.api.domain.requestBean.FileId;
import cn.edu.brarador.cqutprint.api.domain.requestBean.FileIdList;
import cn.edu.brarador.cqutprint.api.domain.requestBean.LibFileOperation;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.module.mylibrary.MyLibContract;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Retrofit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyLibraryModuleImpl implements MyLibContract.IMyLibraryModule {
    /**
     * Sends one request that applies the operation type to every article in list. On success the
     * listener receives the same list object, so the caller can tell which rows were affected.
     * Types 0, 1 and 2 each trigger operationFileSuccess, and only type 1 carries a non-empty
     * message; any other type ends with no success callback at all.
     */
    @Override
    public void operationFiles(final ArrayList<Article> list, final int type, final OnOperationFileListener l, Retrofit retrofit) {
        final ApiService service = retrofit.create(ApiService.class);
        LibFileOperation libFileOperation = new LibFileOperation();
        libFileOperation.setType(type);
        List<FileId> list1 = new ArrayList<>();
        // Only file ids reach the request, in list order. For example, three articles give a
        // filelist of three FileId entries, and an empty list still sends a request with an empty
        // filelist.
        for (int i = 0; i < list.size(); i++) {
            FileId id = new FileId();
            id.setFile_id(list.get(i).getFile_id());
            list1.add(id);
        }
        libFileOperation.setFilelist(list1);
        RequestBody requstBody = CommonUtil.getRequstBody(libFileOperation, LibFileOperation.class);
        service.fileOperation(requstBody).map(new HttpRespFunc<Void>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure, including a non-success response rejected by
                        // HttpRespFunc, reaches the listener as a plain message string.
                        l.operationFileError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        switch (type) {
                            case 0:
                                l.operationFileSuccess("", list, type);
                                break;
                            case 1:
                                l.operationFileSuccess("取消分享成功", list, type);
                                break;
                            case 2:
                                l.operationFileSuccess("", list, type);
                                break;
                            default:
                                break;
                        }


                    }
                });
    }

    /**
     * Paging, class and order parameters are passed to the server unchanged. A null MyLibBean
     * produces neither a success nor an error callback, so the listener hears nothing in that
     * case.
     */
    @Override
    public void getMyLibrary(int page_id, int class_id, int order_id, final OnGetMyLibraryListListener l, Retrofit retrofit) {
        retrofit.create(ApiService.class).
                getLibrary(page_id, class_id, order_id)
                .map(new HttpRespFunc<MyLibBean>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyLibBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        l.getMyLibraryListError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(MyLibBean myLibBean) {
                        if (myLibBean != null)
                            l.getMyLibraryListSuccess(myLibBean);
                    }
                });
    }

    /**
     * Does the same as operationFiles for a single article. The request holds a one-element
     * filelist, and the listener gets back the article instead of a list, with the same
     * type-to-message mapping.
     */
    @Override
    public void operationFile(final Article article, final int type, final OnOperationFileListener l, Retrofit retrofit) {
        final ApiService service = retrofit.create(ApiService.class);
        LibFileOperation libFileOperation = new LibFileOperation();
        libFileOperation.setType(type);
        List<FileId> list1 = new ArrayList<>();
        FileId id = new FileId();
        id.setFile_id(article.getFile_id());
        list1.add(id);
        libFileOperation.setFilelist(list1);
        libFileOperation.setFilelist(list1);
        RequestBody requstBody = CommonUtil.getRequstBody(libFileOperation, LibFileOperation.class);
        service.fileOperation(requstBody).map(new HttpRespFunc<Void>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        l.operationFileError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        switch (type) {
                            case 0:
                                l.operationFileSuccess("", article, type);
                                break;
                            case 1:
                                l.operationFileSuccess("取消分享成功", article, type);
                                break;
                            case 2:
                                l.operationFileSuccess("", article, type);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Shares every id in fileIdLists in a single request with share_src fixed at 2. The listener
     * is told of success when at least one response entry reports ApiConstants.SUCCESS, and
     * coupons from all successful entries are merged into one list.
     */
    @Override
    public void shareFile(List<Integer> fileIdLists, final OnShareFileListener l, Retrofit retrofit) {
        ApiService service = retrofit.create(ApiService.class);
        FileIdList fileIdList = new FileIdList();
        fileIdList.setFileid(fileIdLists);
        fileIdList.setShare_src(2);
        RequestBody body = CommonUtil.getRequstBody(fileIdList, FileIdList.class);
        service.shareFile(body).map(new HttpRespFunc<List<ShareResponse>>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ShareResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        l.shareFileError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(List<ShareResponse> shareResponses) {
                        // Example: responses [SUCCESS carrying 2 coupons, a failure] give list = 2
                        // coupons and isFind = true, so shareFileSuccess is called. If every entry
                        // fails, or the response list is empty, shareFileFail is called instead.
                        List<Coupon> list = new ArrayList<>();
                        boolean isFind = false;
                        for (int i = 0; i < shareResponses.size(); i++) {
                            // An exception while reading one entry is swallowed, so the loop still
                            // goes on to the remaining entries.
                            try {
                                if (shareResponses.get(i).getResult() == ApiConstants.SUCCESS) {//分享成功才会附带优惠券
                                    Log.d("lzs", "SUCCESS");
                                    try {
                                        // If package info is missing, the exception is swallowed
                                        // here and the entry still counts as a successful share,
                                        // because isFind is set after this inner try.
                                        List<Coupon> couponslist = shareResponses.get(i).getPackage_info().getCoupons_list();
                                        if (couponslist != null) {
                                            Log.d("lzs", "addAll");
                                            list.addAll(couponslist);
                                        } else {
                                            Log.d("lzs", "couponlist is null");
                                        }
                                    } catch (Exception e) {

                                    }
                                    isFind = true;
                                }
                            } catch (Exception e) {

                            }
                        }
                        if (isFind) {
                            l.shareFileSuccess("分享成功", list);
                        } else {
                            l.shareFileFail("分享失败");
                        }
                    }
                });
    }
}
