/*
 * Implements the wallet model on RxJava 1. Each method creates ApiService from the Retrofit it is
 * given and maps the raw response to the payload type with HttpRespFunc. The request runs off the
 * main thread, and the outcome reaches the caller's listener on the Android main thread. Any error
 * is wrapped in ApiException, and only its message is forwarded. The DbManager from the
 * constructor is the only shared state: getRmb2Point stores each successful rate response in it
 * and reads it back when a later request fails. The Subscription returned by subscribe is
 * discarded, so a running request cannot be cancelled through this class.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.model;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.config.ApiConstants;
import cn.edu.brarador.cqutprint.api.domain.OrderItem;
import cn.edu.brarador.cqutprint.api.domain.PointAccount;
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityBgImage;
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityStatusResult;
import cn.edu.brarador.cqutprint.api.domain.coupon.CouponFirstModel;
import cn.edu.brarador.cqutprint.api.domain.coupon.CouponRechargeModel;
import cn.edu.brarador.cqutprint.api.domain.pay.Money2Points;
import cn.edu.brarador.cqutprint.api.domain.pay.RMB2Points;
import cn.edu.brarador.cqutprint.api.domain.requestBean.OrderId;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.module.personalCenter.MyPurseContract;
import cn.edu.brarador.cqutprint.module.print.ForPrintListConstract;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyPurseModel implements MyPurseContract.IPurseModel {
    /**
     * Local content store; in this class only getRmb2Point uses it, under the key
     * "/wallet/rmbtopoint".
     */
    private DbManager dbManager;

    public MyPurseModel(DbManager dbManager) {
        this.dbManager = dbManager;
    }

    @Override
    public void getWishStatus(Retrofit retrofit, String appId, String schoolId, MyPurseContract.onGetWishStatusListener listener) {
        // observeOn comes before subscribeOn here, but subscribeOn's position does not matter for
        // a single call. The request still runs on a new thread, and the callbacks run on the main
        // thread.
        retrofit.create(ApiService.class)
                .getWishStatus(appId, schoolId)
                .map(new HttpRespFunc<ActivityStatusResult>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<ActivityStatusResult>() {
                    // onCompleted does nothing; the listener hears only onNext and onError.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure in the chain is turned into an ApiException, and only its
                        // message reaches the listener.
                        listener.onGetWishStatusError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(ActivityStatusResult activityStatusResult) {
                        listener.onGetWishStatusSuccess(activityStatusResult);
                    }
                });

    }

    @Override
    public void getIntegration(Retrofit retrofit, MyPurseContract.onGetIntegrationFinishListener listener) {
        // Fetches the points account with the same scheduling as getWishStatus; every failure goes
        // to onGetIntegrationError.
        retrofit.create(ApiService.class)
                .getIntegration()
                .map(new HttpRespFunc<PointAccount>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<PointAccount>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onGetIntegrationError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(PointAccount pointAccount) {
                        listener.onGetIntegrationSuccess(pointAccount);
                    }
                });

    }

    @Override
    public void addOrder(Retrofit retrofit, float rmb, MyPurseContract.onRechagerFinishListener listener) {
        ApiService service = retrofit.create(ApiService.class);
        // The body is built by hand. For rmb = 10.5f and channel value c it reads
        // {"front_channel_name":"c","prices":10.5}. A whole amount such as 10f prints as 10.0.
        String rmbStr = "{\"front_channel_name\":\"" + ApiConstants.front_chanel + "\",\"prices\":" + rmb + "}";
        RequestBody frontchanelname = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), rmbStr);
        // Of the two subscribeOn calls, the one nearest the source decides the thread, so the
        // request runs on a new thread. Results are observed on the main thread.
        service.recharge(frontchanelname)
                .subscribeOn(Schedulers.newThread())
                .map(new HttpRespFunc<OrderId>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrderId>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onAddOrderError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(OrderId orderId) {
                        // The server's OrderId is passed to the listener as it arrives.
                        listener.onAddOrderSuccess(orderId);
                    }

                });
    }

    @Override
    public void getRmb2Point(int schoolId, String chargePrice, Retrofit retrofit, MyPurseContract.onGetRmb2PointListener listener) {
        // Order matters in this chain. The cache write sits after the HttpRespFunc map, so only
        // responses that mapped successfully are stored. onErrorResumeNext sits after both, so it
        // catches a failed request, a failed mapping and a failed cache write alike.
        retrofit.create(ApiService.class)
                .getRMBtoPoint(schoolId, chargePrice, ApiConstants.front_chanel)
                .subscribeOn(Schedulers.newThread())
                .map(new HttpRespFunc<RMB2Points>())
                .subscribeOn(Schedulers.newThread())
                .map(object -> {
                    // Serializes the rate to JSON and stores it under "/wallet/rmbtopoint", then
                    // passes the same object on unchanged.
                    String json = CommonUtil.getStringToJson(object);
                    dbManager.insertContent("/wallet/rmbtopoint", json);
                    return object;
                })
                .onErrorResumeNext(throwable -> {
                    // getContent yields the stored rows for the key; the first row's content is
                    // parsed back into RMB2Points with Gson.
                    return dbManager.getContent("/wallet/rmbtopoint")
                            .flatMap(s -> Observable.create(subscriber -> {
                                if (s.size() > 0) {
                                    String content = s.get(0).getContent();
                                    subscriber.onNext(new Gson().fromJson(content, RMB2Points.class));
                                } else {
                                    subscriber.onError(new ApiException(""));
                                }
                                subscriber.onCompleted();
                            }));
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RMB2Points>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onGetRmb2PointError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(RMB2Points rmb2Points) {
                        listener.onGetRmb2PointSuccess(rmb2Points);
                    }

                });
    }

    @Override
    public void countPoints(int schoolId, int price, Retrofit retrofit, MyPurseContract.onCountPointsListener listener) {
        // The single subscribeOn precedes the map, so both the request and the mapping run on the
        // new thread before results hop to the main thread.
        retrofit.create(ApiService.class)
                .countPoints(price,schoolId, ApiConstants.front_chanel)
                .subscribeOn(Schedulers.newThread())
                .map(new HttpRespFunc<Money2Points>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Money2Points>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onCountPointsError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(Money2Points money2Points) {
                        listener.onCountPointsSuccess(money2Points);
                    }
                });
    }


    @Override
    public void getCouponList(Retrofit retrofit, MyPurseContract.onGetCouponListListener listener) {
        // Fetches the coupon-gift usage records, with the same threading and error path as
        // getIntegration.
        retrofit.create(ApiService.class)
                .getCouponList()
                .map(new HttpRespFunc<CouponRechargeModel>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<CouponRechargeModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onGetCouponListError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(CouponRechargeModel couponRechargeModel) {
                        listener.onGetCouponListSuccess(couponRechargeModel);
                    }
                });
    }

    @Override
    public void getRechargeCouponSuccessList(Retrofit retrofit, MyPurseContract.onRechargeCouponListListener listener) {
        // Fetches coupons whose recharge succeeded but which were not yet given, with the same
        // threading and error path as getCouponList.
        retrofit.create(ApiService.class)
                .getRechargeSuccessCouponList()
                .map(new HttpRespFunc<CouponFirstModel>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<CouponFirstModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onRechargeCouponListError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(CouponFirstModel couponFirstModel) {
                        listener.onRechargeCouponListSuccess(couponFirstModel);
                    }
                });
    }

    @Override
    public void getActivityImageBg(Retrofit retrofit, MyPurseContract.getActivityImageBgListener listener) {
        // Fetches the activity background image data; failures go to the error callback as an
        // ApiException message.
        retrofit.create(ApiService.class)
                .getActivityImageBg()
                .map(new HttpRespFunc<ActivityBgImage>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<ActivityBgImage>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.getActivityImageBgListenerError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(ActivityBgImage activityBgImage) {
                        listener.getActivityImageBgListenerSuccess(activityBgImage);
                    }
                });
    }

    @Override
    public void checkOrderPay(Retrofit retrofit, int orderId, ForPrintListConstract.OncheckOrderPayListener listener) {
        // Uses the io scheduler rather than a new thread, so repeated status checks can reuse
        // pooled threads. The result goes to the print module's listener.
        retrofit.create(ApiService.class)
                .orderPayStatus(orderId, ApiConstants.front_chanel)
                .map(new HttpRespFunc<OrderItem>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrderItem>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(OrderItem orderItem) {
                        listener.onSuccess(orderItem);
                    }
                });
    }
}
