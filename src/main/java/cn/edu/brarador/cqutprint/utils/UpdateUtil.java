/*
 * Fetches version info through a Retrofit-built ApiService and reports the result to a listener on
 * the Android main thread. It also starts file downloads through DownloadUtil. The private
 * checkVersion builds the request and unwraps the response with HttpRespFunc. The public overload
 * subscribes on a new thread and observes on the main thread, so the listener callbacks may touch
 * views.
 */
package cn.edu.brarador.cqutprint.utils;

import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.config.ApiConstants;
import cn.edu.brarador.cqutprint.api.domain.UpdateInfo;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateUtil {

    /**
     * Each call creates a fresh DownloadUtil, and results go through the given listener.
     */
    public static void startDownLoad(String url, String file_path, DownloadUtil.DownLoadListener downLoadListener) {
        new DownloadUtil().downfile(url, file_path, downLoadListener);
    }

    public interface OnGetVersionInfoListener {
        void onGetVersionInfoSuccess(UpdateInfo updateInfo);
        void onGetVersionInfoFaild(String info);
        void onGetVersionInfoError(String info);
    }


    /**
     * Sends the channel constant to the service. An exception thrown while HttpRespFunc maps the
     * response arrives downstream as onError.
     */
    private static Observable<UpdateInfo> checkVersion(Retrofit retrofit){
        return retrofit.create(ApiService.class).getVersionInfo(ApiConstants.front_chanel)
                .map(new HttpRespFunc<UpdateInfo>());
    }


    public static void checkVersion(Retrofit retrofit, final OnGetVersionInfoListener getVersionInfoListener){
        checkVersion(retrofit)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UpdateInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error, from the network or from mapping, is reported with the same
                        // fixed message, and the exception itself is not passed on.
                        getVersionInfoListener.onGetVersionInfoFaild("获取版本信息错误");
                    }

                    @Override
                    public void onNext(UpdateInfo updateInfo) {
                        getVersionInfoListener.onGetVersionInfoSuccess(updateInfo);
                    }
                });
    }

}
