/*
 * Backs the order-detail screen: each method builds a request for one order, calls ApiService from
 * the given Retrofit, unwraps the reply with HttpRespFunc and hands the result to a listener on
 * the Android main thread. The class keeps no state, so calls can come in any order. The refund
 * and refund-reason calls match those in MyOrderModel, except they take an int id and pass the
 * reason list on as returned. The detail and activity-join calls subscribe on the io scheduler
 * rather than a new thread.
 */
package cn.edu.brarador.cqutprint.module.myorder2.model;

import android.util.Log;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.config.ApiConstants;
import cn.edu.brarador.cqutprint.api.domain.ActivityJoin;
import cn.edu.brarador.cqutprint.api.domain.Message;
import cn.edu.brarador.cqutprint.api.domain.OrderItem;
import cn.edu.brarador.cqutprint.api.domain.RefundReason;
import cn.edu.brarador.cqutprint.api.domain.coupon.ActivityJoinRes;
import cn.edu.brarador.cqutprint.api.domain.requestBean.OrderId;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.module.myorder2.OrderDetailContract;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Retrofit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderDetailModel implements OrderDetailContract.IOrderDetailModule {


    /**
     * The single chosen reason id goes into a one-element refund_dict_id list alongside the order
     * id.
     */
    @Override
    public void actionRefund(int orderId, int refundDictId, final OnRefundListener listener, Retrofit retrofit) {
        ApiService apiService = retrofit.create(ApiService.class);
        OrderId obj = new OrderId();
        obj.setOrder_id(orderId);
        List<Integer> refundList = new ArrayList<>();
        refundList.add(refundDictId);
        obj.setRefund_dict_id(refundList);
        apiService.refund(CommonUtil.getRequstBody(obj, OrderId.class))
                .map(new HttpRespFunc<Message>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Message>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.OnRefundError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(Message message) {
                        listener.OnRefundSuccess(message.getMessage());
                    }
                });
    }

    @Override
    public void getRefundReason(Retrofit retrofit, final OnGetRefundReasonListener listener) {
        ApiService apiService = retrofit.create(ApiService.class);
        apiService.getRefundReason(ApiConstants.front_chanel)
                .map(new HttpRespFunc<List<RefundReason>>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<RefundReason>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        listener.onError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(List<RefundReason> orderInfoBeen) {

                            // The list is passed on as returned, with no cast or copy.
                            listener.onSuccess(orderInfoBeen);

                    }
                });
    }

    /**
     * Long.valueOf throws NumberFormatException on the calling thread for a non-numeric id. The
     * channel is sent as the literal "ANDROID" rather than ApiConstants.front_chanel.
     */
    @Override
    public void getOrderDetailById(String orderId, Retrofit retrofit, final OnGetOrderDetailListener listener) {
        ApiService apiService = retrofit.create(ApiService.class);
        apiService.getOrderInfoByID(Long.valueOf(orderId), "ANDROID")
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

    /**
     * Asks the server what the order earns from an activity and passes the result on only when it
     * holds something.
     */
    @Override
    public void getActivityJoin(Retrofit retrofit, int orderId, int activityId,int schoolId, String front_chanelName, final OngetActivityJoinListener listener) {
        ActivityJoin activityJoin = new ActivityJoin();

        // The activityId argument is sent in the activity_type field.
        activityJoin.setActivity_type(activityId);

        activityJoin.setOrder_id(orderId);
        activityJoin.setFront_channel_name(front_chanelName);
        activityJoin.setSchool_id(schoolId);
        RequestBody body = CommonUtil.getRequstBody(activityJoin, ActivityJoin.class);
        ApiService apiService = retrofit.create(ApiService.class);
        apiService.getActivityJoin(body)
                .map(new HttpRespFunc<ActivityJoinRes>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ActivityJoinRes>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only an error whose code is 200206 reaches onFailed; every other failure
                        // is dropped without a callback.
                        if (new ApiException(e).code == 200206){
                            listener.onFailed(new ApiException(e).getMessage());
                        }

                    }

                    @Override
                    public void onNext(ActivityJoinRes activityJoinRes) {
                        Log.i("activity","" + JSON.toJSON(activityJoinRes));
                        // Empty results are dropped. Null coupon info with 5 points still calls
                        // onSuccess, but null coupon info with 0 points, or a null response, calls
                        // nothing.
                        if (activityJoinRes==null || (activityJoinRes.getCoupons_info() ==null && activityJoinRes.getPoints() == 0))
                        {
                            return;
                        }else {
                            listener.onSuccess(activityJoinRes);
                        }
                    }
                });


    }
}
