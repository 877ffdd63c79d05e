/*
 * Drives the order-list screen: it loads orders page by page into a list owned by the model and
 * shows them through an expandable adapter, then reacts to the model's callbacks for reprint,
 * delete, share and refund. The adapter is built on the model's list, so the presenter, model and
 * adapter all see the same items. Two fields carry state across calls. inNeedLoad makes the next
 * successful load replace the list instead of appending to it. flag records whether a reprint left
 * out files that must be uploaded again, and the reprint callbacks read and reset it.
 */
package cn.edu.brarador.cqutprint.module.myorder2.presenter;

import cn.edu.brarador.cqutprint.api.domain.OrderItem;
import cn.edu.brarador.cqutprint.api.domain.RefundReason;
import cn.edu.brarador.cqutprint.api.domain.ShareInfoResponse;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.module.myorder2.MyOrderContract;
import cn.edu.brarador.cqutprint.module.myorder2.OrderExpandableListAdapter;
import cn.edu.brarador.cqutprint.module.myorder2.model.MyOrderModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Retrofit;

public class MyOrderPresenter implements MyOrderContract.IMyOrderPresenter,
        MyOrderContract.IMyOrderModel.OnGetOrderListListener,
        MyOrderContract.IMyOrderModel.AddOrderAgainListener,
        MyOrderContract.IMyOrderModel.OnDeleteOrderListener,
        MyOrderContract.IMyOrderModel.ShareEveryoneListener,MyOrderContract.IMyOrderModel.OnGetRefundReasonListener,MyOrderContract.IMyOrderModel.OnActionRefundListener{
    private MyOrderContract.IMyOrderView view;
    private MyOrderContract.IMyOrderModel model;
    private Boolean inNeedLoad = false;
    /**
     * The adapter is built on model.getList() and handed to the view at once, so every later
     * change to that list shows after notifyDataSetChanged.
     */
    public MyOrderPresenter(MyOrderContract.IMyOrderView view) {
        this.view = view;
        model = new MyOrderModel();
        adapter = new OrderExpandableListAdapter(view.getContext(),model.getList());
        view.setExpandAbleViewAdpater(adapter);
    }
    private OrderExpandableListAdapter adapter;

    /**
     * Expands group indexes 0 to size-1, one for each order, so every order's file rows are
     * visible after the data changes.
     */
    private void expandAll(){
        for(int i = 0; i < model.getList().size();i ++){
            view.expandView(i);
        }
    }

    private void collapseAll(){
        for(int i = 0; i < model.getList().size();i ++){
            view.collapseView(i);
        }
    }

    /**
     * Returns null instead of throwing when position is at or past the end of the list.
     */
    public OrderItem getOrderItem(int position) {
        if (model.getList().size() > position) {
            return model.getList().get(position);
        }
        return null;
    }

    /**
     * Page 1 marks the list for clearing, so the result replaces what is shown; example: page 1
     * replaces the list, page 2 appends to it.
     */
    public void getOrderlist(int pageNum, int pageSize, int orderType, Retrofit retrofit) {
        if (pageNum == 1) {
            inNeedLoad = true;
        }
        model.getOrderList(pageNum, pageSize, orderType, this, retrofit);
    }

    @Override
    public void GetOrderListSuccess(List<OrderItem> list, int totalPage) {
        // Clears on a pull-to-refresh or a pending page-1/share reload, even if the new page is
        // empty, so an empty result leaves an empty list.
        if (view.isRefresh() || inNeedLoad) {
            model.getList().clear();
            inNeedLoad = false;
        }
        if (list != null && list.size() > 0) {
            model.getList().addAll(list);
            adapter.changeData(model.getList());
            expandAll();
        }
        // Runs even when nothing was added, so that a clear alone is still redrawn.
        adapter.notifyDataSetChanged();
        view.stopLoad();
        view.stopRefresh();
    }

    @Override
    public void GetOrderListFail() {
        // Stops both indicators because the callback doesn't tell whether a load-more or a refresh
        // started the request.
        view.stopLoad();
        view.stopRefresh();
    }

    @Override
    public void GetOrderListError(String msg) {
        view.stopLoad();
        view.stopRefresh();
        view.showToast(msg);
    }

    /**
     * Set when a reprint drops files whose file flag code is 1; OnAgainPrintSuccess reads it to
     * decide between navigating and only resetting.
     */
    boolean flag=false;

    public void addOrderAgain(int position, Retrofit retrofit) {
        OrderItem main = model.getList().get(position);
        // Status code 2 resubmits the order unchanged; any other status filters out files with
        // flag code 1 first.
        if(main.getOrder_status_code()!=2){
            ArrayList<Article> temp=new ArrayList<>();
            // Filters a copy, so removing entries leaves the displayed order's file list
            // untouched.
            temp.addAll(main.getfilelist());
            Iterator<Article> iterator = temp.iterator();
            Article info=null;
            while(iterator.hasNext())
            {
                info=iterator.next();
                if(info!=null)
                {
                    if(info.getFile_flag_code()==1)
                    {
                        flag=true;
                        iterator.remove();
                    }
                }
            }

            // Example: 3 files with 1 flagged sends a new order of 2 files and sets flag; 3
            // flagged sends nothing and only shows the upload dialog.
            if(temp.size()>0)
            {
                OrderItem item = new OrderItem();
                item.setFilelist(temp);
                model.addOrderAgain(item, this, retrofit);
            }
            else if(flag)
            {
                // No request is sent, so no callback will clear the flag.
                view.showUploadDialog();
                flag=false;
            }

        }else{
            model.addOrderAgain(main, this, retrofit);
        }
        //有需要重新上传的文件时提示上传
        if(flag)
        {
            // Reached with flag true only when a request went out with the remaining files, so the
            // upload prompt appears while that request runs.
            view.showUploadDialog();
        }
    }

    @Override
    public void OnAgainPrintSuccess() {
        // When files were left out, success only clears flag so the next reprint starts fresh, and
        // the user stays on this screen to upload.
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
     * This presenter does not remove the item itself; DeleteOrderSuccess only redraws the shared
     * list and re-expands the groups.
     */
    public void deleteOrder(int index, Retrofit retrofit) {
        view.showLoading();
        model.deleteOrder(index, this, retrofit);
    }
    public void postShareEveryone(String id, Retrofit retrofit) {
        model.postShareEveryone(id,retrofit, this);
    }

    public void deleteShareEveryone(String id, Retrofit retrofit) {
        model.deleteShareEveryone(id,retrofit, this);
    }

    @Override
    public void DeleteOrderSuccess() {
        view.hideLoading();
        view.showToast("删除成功");
        adapter.notifyDataSetChanged();
        expandAll();
    }

    @Override
    public void DeleteFail(String errmsg) {
        view.hideLoading();
        view.showToast(errmsg);
    }

    @Override
    public void DeleteError() {
        view.hideLoading();
        view.showToast("删除失败");
    }

    @Override
    public void postShareEveryoneSuccess(ShareInfoResponse shareInfoResponse) {
        // Forces the next list load, whatever its page, to clear the list before adding, so the
        // changed share state is reloaded.
        inNeedLoad = true;
        view.postShareEveryoneSuccess(shareInfoResponse);
    }
    @Override
    public void deleteShareEveryone() {
        inNeedLoad = true;
        view.deleteShareEveryoneSuccess();

    }

    /**
     * 获取退款原因
     */
    public void getRefundReason(Retrofit retrofit){
        model.getRefundReason(retrofit,this);
    }

    @Override
    public void ongetRefundSuccess(ArrayList<RefundReason> refundReason) {
        // Hands the reasons to the view's dialog; the reason the user picks is then sent through
        // refund.
        view.showDialog(refundReason);
    }

    @Override
    public void ongetRefundFailed(String errmsg) {
        view.showToast( errmsg);
    }
    /**
     * The result message goes to view.refresh in onSuccess; errors only show a toast.
     */
    public void refund( String orderId, int refundDictId, Retrofit retrofit){
        model.actionRefund(orderId,refundDictId,this,retrofit);
    }

    @Override
    public void onSuccess(String msg) {
        view.refresh(msg);
    }

    @Override
    public void onError(String errmsg) {
        view.showToast(errmsg);
    }

}
