/*
 * Declares the wallet screen's view, presenter and model interfaces, plus one listener interface
 * for each asynchronous model call. The presenter methods mirror the model methods without the
 * listener argument. MyPurseModel implements the model side by running each request with RxJava
 * and reporting to the listener passed in. Every call takes the Retrofit instance the API service
 * is built from. The view receives the points balance, order and payment progress events, and
 * activity data.
 */
package cn.edu.brarador.cqutprint.module.personalCenter;

import cn.edu.brarador.cqutprint.api.domain.PointAccount;
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityBgImage;
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityStatusResult;
import cn.edu.brarador.cqutprint.api.domain.coupon.CouponFirstModel;
import cn.edu.brarador.cqutprint.api.domain.coupon.CouponRechargeModel;
import cn.edu.brarador.cqutprint.api.domain.pay.Money2Points;
import cn.edu.brarador.cqutprint.api.domain.pay.RMB2Points;
import cn.edu.brarador.cqutprint.api.domain.requestBean.OrderId;
import cn.edu.brarador.cqutprint.module.print.ForPrintListConstract;

import retrofit2.Retrofit;

public class MyPurseContract {

    /**
     * Order creation and both payment flows each come as a Start, Success and Failed triple, so
     * the view can show and clear progress around each step.
     */
    public interface IMyPurseView {
        void showLayout();

        void showIntegration(int num);

        void onAddOrderStart();

        void onAddOrderSuccess();

        void onAddOrderFailed(String msg);

        void onAliyPayStart();

        void onAliyPaySuccess();

        void onAliyPayFaild(String msg);

        void onWxPayStart();

        void onWxPaySuccess();

        void onWxPayFailed(String msg);

        void setWishStatus(ActivityStatusResult activityStatus);

        void setActivityImageBg(ActivityBgImage activityBgImage);
    }

    /**
     * Each method takes the caller's Retrofit instead of holding one, so the same presenter can be
     * driven with any configured client.
     */
    public interface IPursePresenter {

        void getIntegration(Retrofit retrofit);

        void addPointsOrder(Retrofit retrofit, float rmb);

        void getRmb2Point(int schoolId, String chargePrice, Retrofit retrofit);

        void countPoints(int schoolId, int price, Retrofit retrofit);

        void getWishStatus(Retrofit retrofit, String appId, String schoolId);

        void getActivityImageBg(Retrofit retrofit);

        /**
         * Reuses the print module's order-pay listener, so the payment status arrives as onSuccess
         * with an OrderItem or onFailed with a message.
         */
        void checkOrderPay(Retrofit retrofit, int orderId, ForPrintListConstract.OncheckOrderPayListener listener);
    }

    /**
     * MyPurseModel creates ApiService from the given Retrofit on every call, runs the request off
     * the main thread and calls the listener on the Android main thread.
     */
    public interface IPurseModel {

        void getIntegration(Retrofit retrofit, onGetIntegrationFinishListener listener);

        /**
         * 获取所有优惠券赠送模式的使用记录
         *
         * @param retrofit
         * @param listener
         */
        void getCouponList(Retrofit retrofit, onGetCouponListListener listener);

        /**
         * 获取充值成功但没赠送的优惠券列表
         *
         * @param retrofit
         * @param listener
         */
        void getRechargeCouponSuccessList(Retrofit retrofit, onRechargeCouponListListener listener);

        /**
         * MyPurseModel sends rmb as the prices field of the recharge JSON and returns the created
         * order's OrderId.
         */
        void addOrder(Retrofit retrofit, float rmb, onRechagerFinishListener listener);

        /**
         * If the request fails, MyPurseModel answers from the last response it cached, and reports
         * an error only when nothing has been cached yet.
         */
        void getRmb2Point(int schoolId, String chargePrice, Retrofit retrofit, onGetRmb2PointListener listener);

        /**
         * Parameters come as schoolId then price, but MyPurseModel passes price first to the
         * service.
         */
        void countPoints(int schoolId, int price, Retrofit retrofit, onCountPointsListener listener);

        /**
         * appId and schoolId are passed as strings straight to the service query.
         */
        void getWishStatus(Retrofit retrofit, String appId, String schoolId, onGetWishStatusListener listener);

        void getActivityImageBg(Retrofit retrofit, getActivityImageBgListener listener);

        /**
         * Same listener type as the presenter's checkOrderPay, so a presenter can hand its
         * listener through unchanged.
         */
        void checkOrderPay(Retrofit retrofit, int orderId, ForPrintListConstract.OncheckOrderPayListener listener);
    }

    public interface onRechargeCouponListListener {
        void onRechargeCouponListSuccess(CouponFirstModel couponFirstModel);

        void onRechargeCouponListError(String msg);
    }

    public interface onGetCouponListListener {
        void onGetCouponListSuccess(CouponRechargeModel couponRechargeModel);

        void onGetCouponListError(String msg);
    }

    /**
     * MyPurseModel sends every request failure to onGetIntegrationError, with the ApiException
     * message.
     */
    public interface onGetIntegrationFinishListener {
        void onGetIntegrationSuccess(PointAccount pointAccount);

        void onGetIntegrationError(String msg);

        void onGetIntegrationFailed(String msg);
    }

    /**
     * MyPurseModel calls onAddOrderSuccess with the server's order id and onAddOrderError for any
     * failure in the chain.
     */
    public interface onRechagerFinishListener {
        void onAddOrderSuccess(OrderId orderId);

        void onAddOrderError(String msg);

        void onAddOrderFailed(String msg);
    }

    /**
     * Called with either a fresh or a cached RMB2Points; the listener cannot tell which.
     */
    public interface onGetRmb2PointListener {
        void onGetRmb2PointSuccess(RMB2Points rmb2Points);

        void onGetRmb2PointError(String msg);
    }

    /**
     * MyPurseModel sends every failure, network or mapping, to onCountPointsError.
     */
    public interface onCountPointsListener {
        void onCountPointsSuccess(Money2Points money2Points);

        void onCountPointsError(String msg);

        void onCountPointsFailed(String msg);
    }

    public interface onGetWishStatusListener {
        void onGetWishStatusSuccess(ActivityStatusResult activityStatus);

        void onGetWishStatusError(String msg);
    }

    public interface getActivityImageBgListener {
        void getActivityImageBgListenerSuccess(ActivityBgImage activityBgImage);

        void getActivityImageBgListenerError(String msg);
    }
}
