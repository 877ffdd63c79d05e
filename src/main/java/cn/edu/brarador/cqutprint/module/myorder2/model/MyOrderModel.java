/*
 * Backs the order-list screen: it holds the loaded orders and sends each order action to the
 * server, reporting the outcome through listener callbacks. Each method builds an ApiService from
 * the Retrofit it is given and, for most calls, serialises a request bean with
 * CommonUtil.getRequstBody. It unwraps the reply with HttpRespFunc, runs the call on a new thread
 * and delivers the result on the Android main thread. Only deleteOrder reads or changes orderList.
 * Nothing in this class adds to that list; entries arrive only through the object that getList
 * returns.
 */
package cn.edu.brarador.cqutprint.module.myorder2.model;

import android.util.Log;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.config.ApiConstants;
import cn.edu.brarador.cqutprint.api.domain.AddToPrintListBean;
import cn.edu.brarador.cqutprint.api.domain.BaseResp;
import cn.edu.brarador.cqutprint.api.domain.Message;
import cn.edu.brarador.cqutprint.api.domain.OrderItem;
import cn.edu.brarador.cqutprint.api.domain.RefundReason;
import cn.edu.brarador.cqutprint.api.domain.ShareInfoResponse;
import cn.edu.brarador.cqutprint.api.domain.libraray.OrderListBean;
import cn.edu.brarador.cqutprint.api.domain.requestBean.ArticleOrder;
import cn.edu.brarador.cqutprint.api.domain.requestBean.OrderId;
import cn.edu.brarador.cqutprint.api.domain.requestBean.OrderIdList;
import cn.edu.brarador.cqutprint.api.domain.requestBean.RefundDelete;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.module.myorder2.MyOrderContract;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyOrderModel implements MyOrderContract.IMyOrderModel {

    /**
     * Shared list of the orders on screen. deleteOrder indexes into it and removes from it in
     * main-thread callbacks, so callers should change it on the main thread too.
     */
    private List<OrderItem> orderList;

    /**
     * Starts empty, so deleteOrder returns at once until something fills the list through getList.
     */
    public MyOrderModel() {
        orderList = new ArrayList<>();
    }

    @Override
    public List<OrderItem> getList() {
        // Hands out the live list, not a copy, so whatever the caller adds is what deleteOrder
        // later indexes and removes.
        return orderList;
    }

    /**
     * Request body for deleteShareEveryone, carrying only the share id; the constructor always
     * replaces the empty default.
     */
    class ShareInfo {
        private String share_id = "";

        public ShareInfo(String shareId) {
            this.share_id = shareId;
        }
    }

    /**
     * Picks the delete endpoint from the order's refund work order id. Either way, success removes
     * the order and calls DeleteOrderSuccess, and failure passes the ApiException message to
     * DeleteFail. A pos outside 0..size-1 on a non-empty list throws IndexOutOfBoundsException
     * before any request.
     */
    @Override
    public void deleteOrder(final int pos, final OnDeleteOrderListener listener, Retrofit retrofit) {
        // Nothing is sent when no orders are loaded. pos must index orderList here; the order it
        // points at is kept and removed by identity when the reply arrives.
        if (orderList.size() == 0) return;
        final OrderItem item = orderList.get(pos);
        ApiService apiService = retrofit.create(ApiService.class);
        // A zero refund work order id means a plain order, deleted by order id. For example, an id
        // of 37 instead sends RefundDelete(37) to deleteErrorRefund.
        if (orderList.get(pos).getRefund_work_order_id() == 0) {
            // The delete endpoint takes a list of ids, so the single order is wrapped in a
            // one-element OrderIdList.
            OrderIdList orderIdList = new OrderIdList();
            List<OrderId> orderIds = new ArrayList<>();
            OrderId orderId = new OrderId();
            orderId.setOrder_id(this.orderList.get(pos).getOrder_id());
            orderIds.add(orderId);
            orderIdList.setOrderlist(orderIds);
            apiService.delOrder(CommonUtil.getRequstBody(orderIdList, OrderIdList.class))
                    .map(new HttpRespFunc<Void>())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network errors and anything HttpRespFunc throws while unwrapping
                            // both end up here as one message string.
                            listener.DeleteFail(new ApiException(e).getMessage());
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            // The item is removed only after the server confirms, on the main
                            // thread, by the order itself rather than its earlier position.
                            orderList.remove(item);
                            listener.DeleteOrderSuccess();
                        }
                    });
        } else {
            apiService.deleteErrorRefund(CommonUtil.getRequstBody(new RefundDelete(orderList.get(pos).getRefund_work_order_id()), RefundDelete.class))
                    .map(new HttpRespFunc<Void>())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            listener.DeleteFail(new ApiException(e).getMessage());
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            // remove(Object) returns false without error if the item is no longer
                            // in the list, and the success callback still runs.
                            orderList.remove(item);
                            listener.DeleteOrderSuccess();
                        }
                    });
        }
    }

    /**
     * Fetches one page and hands it straight to the listener without storing it in orderList.
     * pagenum and amount are passed through unchanged.
     */
    @Override
    public void getOrderList(int pagenum, int amount, int display_order
            , final OnGetOrderListListener listener, Retrofit retrofit) {


        ApiService apiService = retrofit.create(ApiService.class);
        // display_order 1 requests the printed-error order list
        if (display_order == 1) {
            apiService.errorOrderList("printed_error_order", pagenum, amount, display_order)
                    .map(new HttpRespFunc<List<OrderItem>>())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<OrderItem>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            listener.GetOrderListError(new ApiException(e).getMessage());
                        }

                        @Override
                        public void onNext(List<OrderItem> orderItems) {
                            // The error-order endpoint returns a bare list with no total, so the
                            // page's own size is reported as the count. A page of 10 items reports
                            // 10.
                            listener.GetOrderListSuccess(orderItems, orderItems.size());
                        }
                    });

        } else {
            // Any display_order other than 1 asks the regular "printorder" list and forwards
            // display_order itself to the server.
            apiService.orderList("printorder", pagenum, amount, display_order)
                    .map(new HttpRespFunc<OrderListBean>())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<OrderListBean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            listener.GetOrderListError(new ApiException(e).getMessage());
                        }

                        @Override
                        public void onNext(OrderListBean orderListBean) {
                            // A null bean calls neither callback, so the listener hears nothing
                            // for that request.
                            if (orderListBean != null) {
                                listener.GetOrderListSuccess(orderListBean.getOrderlist(), orderListBean.getTotal_count());
                            }
                        }
                    });

        }


    }


    /**
     * Marks an order as shared and passes the server's ShareInfoResponse to the listener.
     */
    @Override
    public void postShareEveryone(String ordrId, Retrofit retrofit, final ShareEveryoneListener listener) {
        ApiService apiService = retrofit.create(ApiService.class);

        final OrderId orderId = new OrderId();
        // Integer.valueOf throws NumberFormatException on the calling thread for a non-numeric id,
        // before any request is made.
        orderId.setOrder_id(Integer.valueOf(ordrId));
        // Failures reach no callback.
        apiService.postShareEveryone(CommonUtil.getRequstBody(orderId, OrderId.class)).map(new HttpRespFunc<ShareInfoResponse>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShareInfoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ShareInfoResponse response) {
                        Log.i("共享返回===", response.toString());
                        listener.postShareEveryoneSuccess(response);
                    }
                });
    }

    /**
     * This stream has no HttpRespFunc step, so the raw BaseResp reaches onNext. A reply whose
     * result is not 1 therefore arrives as a normal value instead of an error.
     */
    @Override
    public void deleteShareEveryone(String shareId, Retrofit retrofit, final ShareEveryoneListener listener) {
        ApiService apiService = retrofit.create(ApiService.class);
        ShareInfo info = new ShareInfo(shareId);
        // The share id is sent both in the request path and in the body. The listener runs only
        // when result equals 1.
        apiService.deleteShareEveryone("https://api.print-service.example/share/del/" + shareId, CommonUtil.getRequstBody(info, ShareInfo.class)).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResp>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Network failures are dropped here; the listener is not told.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(BaseResp resp) {
                        Log.i("共享返回===", resp.toString());
                        if (resp.getResult() == 1) {
                            listener.deleteShareEveryone();
                        }
                    }
                });
    }

    /**
     * Requests a refund for one order with a single reason; the listener gets the server's message
     * text on success, or the ApiException message on failure.
     */
    @Override
    public void actionRefund(String orderId, int refundDictId,
                             final OnActionRefundListener listener, Retrofit retrofit) {
        ApiService apiService = retrofit.create(ApiService.class);
        OrderId obj = new OrderId();
        // A non-numeric orderId throws NumberFormatException here, before the request is sent.
        obj.setOrder_id(Integer.valueOf(orderId));
        List<Integer> refundList = new ArrayList<>();
        // The server takes a list of reason ids, so the one chosen reason is wrapped in a
        // one-element list.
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
                        listener.onError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(Message message) {
                        listener.onSuccess(message.getMessage());
                    }
                });
    }

    /**
     * Loads the refund reasons for the app's front channel and hands the list to the listener.
     */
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
                        listener.ongetRefundFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(List<RefundReason> orderInfoBeen) {

                            listener.ongetRefundSuccess((ArrayList<RefundReason>) orderInfoBeen);
                    }
                });
    }

    /**
     * Prints an earlier order again by submitting its file list as a new print request; the new
     * order's details are not kept.
     */
    @Override
    public void addOrderAgain(OrderItem item, final AddOrderAgainListener listener, Retrofit retrofit) {

        ApiService apiService = retrofit.create(ApiService.class);
        ArticleOrder articleOrder = new ArticleOrder();
        articleOrder.setFilelist(item.getfilelist());
        // The request is tagged "INSERT" with the app's front channel name, as other print
        // submissions expect.
        articleOrder.setRequest_data_type("INSERT");
        articleOrder.setFront_channel_name(ApiConstants.front_chanel);
        apiService.toprintorder(CommonUtil.getRequstBody(articleOrder, ArticleOrder.class))
                .map(new HttpRespFunc<AddToPrintListBean>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddToPrintListBean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.OnAgainPrintError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(AddToPrintListBean bean) {
                        // The returned AddToPrintListBean is not used; the listener only learns
                        // that the request succeeded.
                        listener.OnAgainPrintSuccess();
                    }
                });

    }
}
