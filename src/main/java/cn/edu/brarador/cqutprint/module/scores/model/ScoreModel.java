/*
 * Fetches the Newhigh home info and the user's point account, and submits a points payment. Each
 * is one RxJava request that starts on a new thread and reports back on the Android main thread.
 * Results reach the caller only through the listener passed in, never as a return value. Every
 * failure is wrapped in an ApiException, and only its message string is handed on. The methods
 * share nothing but the ApiService, so they can be called in any order.
 */
package cn.edu.brarador.cqutprint.module.scores.model;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.domain.BaseResp;
import cn.edu.brarador.cqutprint.api.domain.NewhighHome;
import cn.edu.brarador.cqutprint.api.domain.NewhighPay;
import cn.edu.brarador.cqutprint.api.domain.PointAccount;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.module.scores.ScoreContract;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScoreModel implements ScoreContract.IScoreModel {
    private ApiService apiService;

    public ScoreModel(ApiService apiService) {
        this.apiService = apiService;
    }

    /**
     * 获取Newhigh主页信息
     * @param appId appId
     * @param listner 获取信息回调接口
     */
    @Override
    public void getNewhighHomeInfo(String appId, final CallBackGetNewhighHomeInfoListner listner){
        // The response goes through HttpRespFunc before onNext, so anything that function throws
        // arrives in onError the same way a network failure does.
        apiService.getNewhighHomeInfo(appId)
                .map(new HttpRespFunc<NewhighHome>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NewhighHome>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listner.errorGetNewhighHomeInfo(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(NewhighHome newhighHome) {
                        listner.successGetNewhighHomeInfo(newhighHome);
                    }
                });
    }

    /**
     * 获取用户积分
     * @param listener 获取积分回调接口
     */
    @Override
    public void getScores(final CallBackGetScores listener){
        // Here observeOn comes before subscribeOn, but in RxJava that still starts the request on
        // a new thread and delivers results on the main thread, as the other two methods do.
        apiService.getIntegration()
                .map(new HttpRespFunc<PointAccount>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<PointAccount>() {
             @Override
             public void onCompleted() {

             }

             @Override
             public void onError(Throwable e) {
                 listener.errorGetScores(new ApiException(e).getMessage());
             }

             @Override
             public void onNext(PointAccount pointAccount) {
                 listener.successGetScores(pointAccount);
             }
         });
    }

    /**
     * 使用积分支付
     * @param newhighPay 支付对象
     * @param listener 支付回调接口
     */
    @Override
    public void scorePayNewhigh(NewhighPay newhighPay, final CallBackScorePayNewhighListener listener){
        // CommonUtil turns the payment object into a request body. The raw BaseResp goes to the
        // listener without HttpRespFunc, so whether the payment succeeded is judged from its
        // contents on the listener's side.
        apiService.scorePayNewhigh(CommonUtil.getRequstBody(newhighPay, NewhighPay.class))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<BaseResp>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                listener.errorScorePayNewhigh(new ApiException(e).getMessage());
            }

            @Override
            public void onNext(BaseResp baseResp) {
                listener.successScorePayNewhigh(baseResp);
            }
        });
    }
}
