/*
 * Drives one order's detail screen through three models. It builds the adapter for the order's
 * files, fetches the user's info to open customer service, requests refunds and refund reasons,
 * and reprints the order. Reprinting follows the same rule as the order list: files with flag code
 * 1 are left out and the user is asked to upload them. Unlike the list, this presenter shows a
 * loading indicator whenever a request goes out without that prompt, and hides it in each reprint
 * callback.
 */
package cn.edu.brarador.cqutprint.module.myorder2.presenter;

import android.widget.BaseAdapter;

import cn.edu.brarador.cqutprint.api.domain.OrderItem;
import cn.edu.brarador.cqutprint.api.domain.RefundReason;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo;
import cn.edu.brarador.cqutprint.module.myorder2.MyOrderContract;
import cn.edu.brarador.cqutprint.module.myorder2.OrderDetailAdapter;
import cn.edu.brarador.cqutprint.module.myorder2.OrderDetailContract;
import cn.edu.brarador.cqutprint.module.myorder2.model.MyOrderModel;
import cn.edu.brarador.cqutprint.module.myorder2.model.OrderDetailModel;
import cn.edu.brarador.cqutprint.module.personalCenter.PersonalInfoContract;
import cn.edu.brarador.cqutprint.module.personalCenter.model.PersonalInfoModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Retrofit;

public class OrderDetailPresenter implements PersonalInfoContract.OnGetPersonalInfoListener,
        OrderDetailContract.IOrderDetailModule.OnRefundListener,MyOrderContract.IMyOrderModel.AddOrderAgainListener,OrderDetailContract.IOrderDetailModule.OnGetRefundReasonListener{
    private OrderDetailAdapter adapter;
    private OrderItem orderItem;
    private PersonalInfoModel personalInfoModel;
    private MyOrderModel myOrderModel;
    private OrderDetailModel model;
    private OrderDetailContract.IOrderDetailView view;

    public OrderDetailPresenter(OrderDetailContract.IOrderDetailView view, OrderItem item) {
        this.orderItem = item;
        this.view = view;
        personalInfoModel = new PersonalInfoModel(view.getDbmanger());
        model = new OrderDetailModel();
        myOrderModel = new MyOrderModel();
    }

    /**
     * Call before showing the list: it copies the order's type code onto each file, so rows can
     * use it, then builds the adapter on the order's own file list.
     */
    public BaseAdapter createAdapter() {
        for(Article a :orderItem.getfilelist()){
            a.setOrder_type_code(orderItem.getOrder_type_code());
        }
        adapter = new OrderDetailAdapter(view.getContext(), orderItem.getfilelist());
        return adapter;
    }

    public void getPersonalInfo(Retrofit retrofit) {
        personalInfoModel.getPersonalInfo(retrofit, this);
    }

    @Override
    public void onGetPersonalInfoSuccess(UserInfo info) {
        // Only success reaches the view; the failure and error callbacks below show nothing.
        view.connectConsumerService(info);
    }

    @Override
    public void onGetPersonalInfoFailed(String msg) {

    }

    @Override
    public void onGetPersonalInfoError(String msg) {

    }

    /**
     * The refund message from the model is shown as a toast on success or error; OnRefundFail
     * shows nothing.
     */
    public void refund(int orderId, int flag, Retrofit retrofit){
        model.actionRefund(orderId, flag, this, retrofit);
    }

    @Override
    public void OnRefundSuccess(String msg) {
        view.showToast(msg);
    }

    @Override
    public void OnRefundFail() {

    }

    @Override
    public void OnRefundError(String msg) {
        view.showToast(msg);
    }

    /**
     * True while a reprint request was sent with some files left out for re-upload; read and
     * cleared by the reprint callbacks.
     */
    boolean flag=false;

    public void addOrderAgain(OrderItem order, Retrofit retrofit) {
        // Status 2 resubmits the whole order; otherwise files with flag code 1 are removed from a
        // copy and the rest go into a new OrderItem.
        if(order.getOrder_status_code()!=2){
            ArrayList<Article> temp=new ArrayList<>();
            temp.addAll(order.getfilelist());
            Iterator<Article> iterator = temp.iterator();
            Article info=null;
            while(iterator.hasNext())
            {
                info=iterator.next();
                if(info.getFile_flag_code()==1)
                {
                    flag=true;
                    iterator.remove();
                }
            }
            if(temp.size()>0)
            {
                OrderItem item = new OrderItem();
                item.setFilelist(temp);
                myOrderModel.addOrderAgain(item, this, retrofit);
            }else if(flag)
            {
                // No request is sent, so no callback will clear the flag.
                flag=false;
                view.showUploadDialog();
                // Returning is needed because flag was just reset: falling through would call
                // showLoading with no request outstanding to hide it.
                return;
            }

        }else{
            myOrderModel.addOrderAgain(order, this, retrofit);
        }
        //有需要重新上传的文件时提示上传
        if(flag)
        {
            // Either the upload prompt or a loading indicator is shown; each reprint callback
            // hides the loading indicator.
            view.showUploadDialog();
        }else
        {
            view.showLoading();
        }
    }

    @Override
    public void OnAgainPrintSuccess() {
        view.hideLoading();
        // Navigates to the print list only when nothing had to be re-uploaded; otherwise it clears
        // flag so the user stays to upload.
        if(!flag) {
            view.startToPrintListActivity();
            view.showToast("操作成功");
        }else{
            flag = false;
        }
    }

    @Override
    public void OnAgainPrintFail() {
        flag = false;
        view.hideLoading();
    }

    @Override
    public void OnAgainPrintError(String msg) {
        flag = false;
        view.hideLoading();
        view.showToast(msg);
    }
    /**
     * 获取可以退款的原因
     */
    public void getRefundReason(Retrofit retrofit){
        model.getRefundReason(retrofit,this);
    }

    @Override
    public void onSuccess(List<RefundReason> list) {
        // The view takes an ArrayList, so this cast holds only while the model delivers an
        // ArrayList.
        view.showDialog((ArrayList<RefundReason>)list);
    }

    @Override
    public void onError(String errmsg) {
        view.showToast(errmsg);
    }

    @Override
    public void onFail() {

    }
}
