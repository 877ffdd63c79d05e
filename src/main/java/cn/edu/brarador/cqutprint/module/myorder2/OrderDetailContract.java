/*
 * Declares the order-detail contracts. The view supplies a Context and a DbManager and shows
 * toasts, dialogs, the upload dialog and activity-join results. The model loads one order by id,
 * joins an activity, loads refund reasons and submits a refund, and each call answers through its
 * own nested listener.
 */
package cn.edu.brarador.cqutprint.module.myorder2;

import android.content.Context;

import cn.edu.brarador.cqutprint.api.domain.OrderItem;
import cn.edu.brarador.cqutprint.api.domain.RefundReason;
import cn.edu.brarador.cqutprint.api.domain.coupon.ActivityJoinRes;
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo;
import cn.edu.brarador.cqutprint.base.BaseView;
import cn.edu.brarador.cqutprint.db.DbManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

public class OrderDetailContract {

    public interface IOrderDetailView extends BaseView {

        Context getContext();

        void startToPrintListActivity();//进入待打印订单列表

        void showUploadDialog();//显示上传进度刷新界面

        void showDialog(ArrayList<RefundReason> data);//显示订单退款原因

        void showToast(String msg);//show一个吐司

        DbManager getDbmanger();

        void connectConsumerService(UserInfo u_info);

        void showActivityJoin(ActivityJoinRes activityJoinRes);
    }

    public interface IOrderDetailModule {

        /**
         * The order id is a String here but an int in getActivityJoin and actionRefund.
         */
        void getOrderDetailById(String orderId, Retrofit retrofit, OnGetOrderDetailListener listener);

        /**
         * Retrofit comes first here, before the order id, activity id, school id and front channel
         * name; the listener is last.
         */
        void getActivityJoin(Retrofit retrofit, int orderId, int activityId, int schoolId, String front_chanelName, OngetActivityJoinListener listener);//活动参与

        void actionRefund(int orderId, int errorType, OnRefundListener listener, Retrofit retrofit);//提交退款申请

        void getRefundReason(Retrofit retrofit, OnGetRefundReasonListener listener);//获取退款原因

        interface OnGetOrderDetailListener {
            void onSuccess(OrderItem order);

            void onFailed(String errInfo);
        }

        interface OngetActivityJoinListener {
            void onSuccess(ActivityJoinRes activityJoinRes);

            void onFailed(String errInfo);
        }

        interface OnRefundListener{
            /**
             * Success carries a String, named errInfo, as does the error callback.
             */
            void OnRefundSuccess(String errInfo);

            void OnRefundFail();

            void OnRefundError(String errInfo);
        }

        /**
         * Separate from MyOrderContract's listener of the same name: this one takes a List and
         * splits failure into onFail and onError.
         */
        interface OnGetRefundReasonListener {
            void onSuccess(List<RefundReason> data);

            void onFail();

            void onError(String errInfo);
        }
    }
}
