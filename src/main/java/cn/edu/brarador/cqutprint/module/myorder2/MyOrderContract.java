/*
 * Declares the order-list contracts. The model fetches order pages, deletes and reprints orders,
 * toggles public sharing, loads refund reasons and submits refunds, and each call answers through
 * its own nested listener. The view stops refresh and load, shows toasts and dialogs, and expands
 * or collapses a group by position. Argument order differs between methods: most put the listener
 * before the Retrofit, while the share and refund-reason calls put the Retrofit first.
 */
package cn.edu.brarador.cqutprint.module.myorder2;

import android.content.Context;

import cn.edu.brarador.cqutprint.api.domain.OrderItem;
import cn.edu.brarador.cqutprint.api.domain.RefundReason;
import cn.edu.brarador.cqutprint.api.domain.ShareInfoResponse;
import cn.edu.brarador.cqutprint.base.BaseView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

public class MyOrderContract {

    public interface IMyOrderView extends BaseView {
        Context getContext();

        void startToPrintListActivity();//进入待打印订单列表

        void deleteShareEveryoneSuccess();//删除公开打印成功

        void postShareEveryoneSuccess(ShareInfoResponse res);//公开打印成功

        void stopRefresh();//停止刷新

        void stopLoad();//停止加载

        void refresh(String msg);//刷新界面

        void showToast(String msg);//show一个吐司

        void setExpandAbleViewAdpater(OrderExpandableListAdapter adapter);//设置适配器

        void showUploadDialog();//显示上传进度刷新界面

        void showDialog(ArrayList<RefundReason> data);//显示订单退款原因

        void expandView(int position);//展开指定expandview

        void collapseView(int position);//收起指定expandview

        boolean isRefresh();

    }

    public interface IMyOrderPresenter {

    }

    public interface IMyOrderModel {

        void getOrderList(int pageNum, int pageSize, int orderType, OnGetOrderListListener listener, Retrofit retrofit);//获取订单列表

        /**
         * Order ids are int here and in getOrderList's callbacks, but String in the share and
         * refund calls.
         */
        void deleteOrder(int orderId, OnDeleteOrderListener listener, Retrofit retrofit);//删除订单记录

        void addOrderAgain(OrderItem order, AddOrderAgainListener listener, Retrofit retrofit);//重新打印订单

        List<OrderItem> getList();//获取订单列表

        void deleteShareEveryone(String orderId, Retrofit retrofit, ShareEveryoneListener listener);//删除公开打印

        void postShareEveryone(String orderId, Retrofit retrofit, ShareEveryoneListener listener);//提交公开打印

        void getRefundReason(Retrofit retrofit, OnGetRefundReasonListener listener);//获取退款原因

        void actionRefund(String orderId, int errorType, OnActionRefundListener listener, Retrofit retrofit);//退款

        interface ShareEveryoneListener {
            /**
             * Deletion reports success with no payload, while posting returns the
             * ShareInfoResponse.
             */
            void deleteShareEveryone();

            void postShareEveryoneSuccess(ShareInfoResponse res);
        }

        interface AddOrderAgainListener {
            void OnAgainPrintSuccess();

            void OnAgainPrintFail();

            void OnAgainPrintError(String errInfo);
        }

        interface OnGetOrderListListener {
            /**
             * totalPage is reported alongside each page of orders.
             */
            void GetOrderListSuccess(List<OrderItem> orders, int totalPage);

            void GetOrderListFail();

            void GetOrderListError(String errInfo);
        }

        interface OnDeleteOrderListener {

            void DeleteOrderSuccess();

            void DeleteFail(String errInfo);

            void DeleteError();
        }

        interface OnGetRefundReasonListener {
            /**
             * Delivers an ArrayList, the same type the view's showDialog accepts.
             */
            void ongetRefundSuccess(ArrayList<RefundReason> data);

            void ongetRefundFailed(String errInfo);
        }

        interface OnActionRefundListener {
            /**
             * Both callbacks carry a String; the success one is also named errInfo.
             */
            void onSuccess(String errInfo);

            void onError(String errInfo);
        }
    }
}
