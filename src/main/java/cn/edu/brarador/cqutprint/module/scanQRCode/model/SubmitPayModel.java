/*
 * Backs the scan-to-pay flow with two calls: extractor posts a machine name and hands the info
 * string from the BinduserInfo reply to a listener on the main thread, and confirmPay hands an
 * integral payment to the PayFactory singleton. Both take a Retrofit per call and build an
 * ApiService from it each time, so the model keeps no state.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode.model;

import android.util.Log;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.domain.BinduserInfo;
import cn.edu.brarador.cqutprint.api.domain.requestBean.ExtractorBean;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.module.pay.PayFactory;
import cn.edu.brarador.cqutprint.module.scanQRCode.ScanContract;

import retrofit2.Retrofit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubmitPayModel implements ScanContract.ISubmitPayModel {


    @Override
    public void extractor(String machineName, final OnExtractorListener listener,Retrofit retrofit) {
        ApiService apiService = retrofit.create(ApiService.class);
        ExtractorBean extractorBean = new ExtractorBean();
        extractorBean.setMachine_name(machineName);
        // CommonUtil turns the bean into a request body. The request runs on a newly created
        // thread rather than the shared io pool, and results come back on the main thread.
        apiService.extractor(CommonUtil.<ExtractorBean>getRequstBody(extractorBean, ExtractorBean.class))
                .map(new HttpRespFunc<BinduserInfo>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BinduserInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.extractorFail(new ApiException(e).getMessage());
                        Log.e("lzs",new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(BinduserInfo binduserInfo) {
                        // Only the info string is passed on; the rest of BinduserInfo never
                        // reaches the listener.
                        listener.extractorSuccess(binduserInfo.getInfo());
                        Log.e("lzs",binduserInfo.getInfo());
                    }
                });
    }

    @Override
    public void confirmPay(String orderIds, int point,Retrofit retrofit, PayFactory.OnIntegralPayFinishListener listener) {
        // Passes point, the constant 0L, orderIds, listener and a fresh ApiService, in that order;
        // the result reaches the listener through PayFactory, not through this model.
        PayFactory.getInstance().getIntegralPay().pay(point,0L,orderIds,listener,retrofit.create(ApiService.class));
    }
}
