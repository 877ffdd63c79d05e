/*
 * Requests the machine list for one school and hands the outcome to an OnGetPrintorFinish listener
 * on the Android main thread. The request is subscribed on a new thread and its response passes
 * through HttpRespFunc before delivery. onGetPrintorSuccess receives the list and
 * onGetPrintorError receives the exception message.
 */
package cn.edu.brarador.cqutprint.module.printorNearby.model;

import android.util.Log;

import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.domain.MachineInfo;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 获取附近的打印机
 */

public class PrintorNearbyModle {
    private ApiService apiService;

    /**
     * onGetPrintorFaid is never called from this class.
     */
    public interface OnGetPrintorFinish {
        /**
         * Called on the main thread with the list from a successful request.
         */
        void onGetPrintorSuccess(List<MachineInfo> printors);

        /**
         * Receives e.getMessage(), which is null for exceptions created without a message.
         */
        void onGetPrintorError(String error);

        void onGetPrintorFaid(String faid);
    }

    public PrintorNearbyModle(ApiService apiService) {
        this.apiService = apiService;
    }

    public void getPrintor(int school_id, OnGetPrintorFinish listener) {
        // The switch to the main thread comes after map, so the listener only sees the converted
        // list or the error.
        apiService.getMachineInfo(school_id)
                .subscribeOn(Schedulers.newThread())
                .map(new HttpRespFunc<List<MachineInfo>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MachineInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are logged and reported to the listener.
                        Log.d("lzs", "e:" + e.getMessage() + "  " + e.getClass().getSimpleName());
                        listener.onGetPrintorError(e.getMessage());
                    }

                    @Override
                    public void onNext(List<MachineInfo> infoList) {
                        listener.onGetPrintorSuccess(infoList);
                    }
                });

    }
}
