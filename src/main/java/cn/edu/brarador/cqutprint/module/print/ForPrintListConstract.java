/*
 * Defines the model, presenter and view interfaces of the pending-print list screen, plus one
 * callback interface per model request. Each model request takes a listener and reports back
 * through a success/failure pair; failures carry a message string. The presenter turns view
 * actions into model calls and pushes results back through IForPrintListView. That view also hands
 * data such as the school id, promotion ids and time data back to the presenter. Getters such as
 * getCouponBeanList and getPrintorSupportBean sit beside the request methods that fetch the same
 * kinds of data.
 */
package cn.edu.brarador.cqutprint.module.print;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import cn.edu.brarador.cqutprint.api.ApiContentManager;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.Coupon;
import cn.edu.brarador.cqutprint.api.domain.FilePrices;
import cn.edu.brarador.cqutprint.api.domain.NewPrintPriceBean;
import cn.edu.brarador.cqutprint.api.domain.OrderItem;
import cn.edu.brarador.cqutprint.api.domain.PrintorSupportBean;
import cn.edu.brarador.cqutprint.api.domain.activity.SchoolActivityDetail;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PreTimeData;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintListInfo;
import cn.edu.brarador.cqutprint.api.domain.pay.OnlineOrder;
import cn.edu.brarador.cqutprint.api.domain.requestBean.OrderId;
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter;
import cn.edu.brarador.cqutprint.base.BaseView;
import cn.edu.brarador.cqutprint.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ForPrintListConstract {
    /**
     * 打印列表相关
     */
    public interface IForPrintListModle {
        void getToPrintList(OnGetToPrintListListener listener);//刷新待打印列表
        /**
         * position and preQueueDetailId are passed on to OnDeletePrintList.onDeleteSuccess,
         * together with a file md5, so the caller can remove the matching row.
         */
        void deletePrintList(int position, String preQueueDetailId, OnDeletePrintList listener, String fileIDs);
        void updateToPrintList(OnUpdateToprintListListener listener);//扫描数量
        /**
         * Results arrive through the nested listener below, as a MicroPrintListInfo or a tip
         * string.
         */
        void getMicroToPrintList(String machine_name, getMicroToPrintListListener listener);//微打印
        /**
         * Takes a raw List of file ids and an ApiService, and has no listener, so the caller gets
         * no result back.
         */
        void shareFile(List file_ids, ApiService apiServicee);//分享

        interface getMicroToPrintListListener {//
            void getMicroToPrintListListenerSuccess(MicroPrintListInfo microPrintListInfo);

            void getMicroToPrintListListenerError(String tips);
        }
        //========获取打印机优惠列表相关===========
        void getCoupons(String status_ids, float originalAmount, int school_id, String scopeIds, OnGetCouponListener listener);
        //======校园活动列表相关======
        List<Coupon> getCouponBeanList();

        void getActivityDetailBySchoolID(int schoolID, OnGetActivityListener listeners);

        //=====获取费用列表相关=======
        void getPrintPriceList(int school_id, OnGetPrintPriceListListener listener);

        List<Article> getArticleList();

        ArrayList<NewPrintPriceBean> getPrintPriceBean();

        //======获取学校开通功能列表=======
        void getPrintorSupport(int school_id, String printer_function_name, OnGetPrintorSupportlistener listener);

        PrintorSupportBean getPrintorSupportBean();

        //======选择打印张数相关============
        void addOrder(int print_service_id,int bigorder_flag,int school_id,int promotion_id,String promotion_Ids,
                      OnlineOrder.BigOrder bigOrder,PreTimeData preTimeData,OnAddOrderListener listener);

        /**
         * 获取费用
         */
        void countMoney(int school_id, int promotion_id, String promotion_Ids, OnCountMoneyListener listener);

        /**
         * Looks up an order by its int id and returns the OrderItem through
         * OncheckOrderPayListener.
         */
        void checkOrderPay(int orderId, OncheckOrderPayListener listener);
    }


    public interface OnGetPrintorSupportlistener {
        void onFailed(String mag);
        void onSuccess(PrintorSupportBean printorSupportBean);
    }

    public interface OnGetPrintPriceListListener {
        void onSuccess(ArrayList<NewPrintPriceBean> dataList);
        void onFailed(String msg);
    }


    /**
     * Success carries no data, so the list itself has to be read some other way after this
     * callback.
     */
    public interface OnGetToPrintListListener {
        void onGetToPrintListFailed(String msg);
        void onGetToPrintListSuccess();
    }

    public interface OnDeletePrintList {
        void onDeleteSuccess(String file_md5, int position, String id);
        void onDeleteFailed(String msg);

    }

    public interface OnUpdateToprintListListener {
        void onUpdateToprintListFailed(String msg);

        /**
         * The scanned count arrives as a String, not a number.
         */
        void onUpdateToprintListSuccess(String num);
    }

    public interface OnCountMoneyListener{
        void onCountMoneyFailed(String s);

        void onCountMoneySuccess(FilePrices filePrices);
    }

    public interface OnGetCouponListener {
        void onGetCouponFailed(String tips);

        void onGetCouponSuccess(List<Coupon> coupons);
    }

    /**
     * Adding an order returns an OrderId bean; the view later receives the order id as a long.
     */
    public interface OnAddOrderListener{
        void onAddOrderSuccess(OrderId orderId);
        void onAddOrderFailed(String s);
    }

    public interface OnGetActivityListener {

        void onGetActivitySuccess(List<SchoolActivityDetail> schoolActivityDetail);

        void onGetActivityFailed(String tips);
    }

    public interface OncheckOrderPayListener{
        void onSuccess(OrderItem item);
        void onFailed(String msg);
    }
    /**
     * addOrder takes only a payment method, while the model's addOrder needs school, promotion,
     * order and time data. The presenter gathers those values from the view's getters.
     */
    public interface IForPrintListPresenter {
        void getToPrintList();
        void enableDelete(boolean flag);
        void updateForPrintList();
        void updateFile(Article article);
        void addOrder(int paymethod);
        /**
         * Builds the list adapter from the given item layout id and returns it to the view.
         */
        BaseRecyclerAdapter initAdapter(ApiContentManager mApiContentManager, Context mCtx, int layoutId);

        /**
         * Passes school and promotion ids to the model, which also takes a promotion id string;
         * the result reaches the view through onCountMoneySuccess.
         */
        void countMoney(int school_id, int promotion_id);
        void getPrintorSupport(int school_id, String printer_function_name);
        void getPrintPriceList(int schoolId);
        /**
         * The no-argument getCoupons below returns a list and sends no request, while this
         * overload starts one.
         */
        void getCoupons(String status, float pay_money, int school_id, String plst);
        /**
         * Order id as a long, matching the orderid handed to gotoSwitchPayTypeActivity.
         */
        long getOrderid();
        void getActivityDetailBySchoolID(int schoolID);
        List<Coupon> getCoupons();
        void getMicroToPrintList(String machine_name);
        ArrayList<Article> getModelListData();
    }

    /**
     * View side of the screen. It shows results and moves to other screens, and also exposes
     * values such as school id, promotions, pre-time data and shared preferences that the
     * presenter reads.
     */
    public interface IForPrintListView extends BaseView {

        void isDataEmpty(boolean flag);

        void createListFooter();

        /**
         * The header View is returned to the caller, while createListFooter returns nothing.
         */
        View createListHeader();


        void menuPermission();

        void showQuestionWarn(View v);

        /**
         * Money values are floats, with fileCount and totalPages as counts.
         */
        void onCountMoneySuccess(float moneyShouldPay, float moneyRealPay, int fileCount, int totalPages);


        void gotoPrintSettingActivity(Article article);

        void setMicroToPrintList(MicroPrintListInfo microPrintListInfo);

        FragmentManager getFragmentManagerOne();

        /**
         * There are two setCoupons overloads; only this one also takes money, the discount on the
         * total.
         */
        void setCoupons(float money, List<Coupon> coupons);

        /**
         * Read by the presenter to fill the school_id arguments of model requests.
         */
        int getSchoolid();

        PreTimeData getPreTimeData();

        void gotoPrintTipsActivity(List<Article> articleArrayList, List<PrintorSupportBean.MachineListBean> machineList);

        /**
         * The int id and the String of ids together match the promotion_id and promotion_Ids
         * parameters of the model's addOrder and countMoney.
         */
        int getPromotion_id();
        String getPromotion_ids();
        SharedPreferencesUtil getmSharedPreferencesUtil();

        void showLoading(String des);

        /**
         * orderid is a long, while points travel as a String.
         */
        void gotoSwitchPayTypeActivity(String pre_queue_detail_ids, String points, String should_pay, String fileIDs, long orderid);

        /**
         * Amounts and ids travel as Strings here.
         */
        void gotoPaySuccessActivity(String code, String total_shouldpay, String shareFileid);

        void previewFile(Article article);
        void previewImage(String url);
        void setCoupons(List<Coupon> coupons);
    }
}
