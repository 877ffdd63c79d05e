/*
 * Shows the user's print orders in an expandable list with pull-to-refresh and load-more paging,
 * as the view side of MyOrderContract, while MyOrderPresenter fetches the pages, holds the order
 * items and resolves list positions to orders. Each list request passes pagesize and a page number
 * counted from 1, and the share, unshare and refresh callbacks reload from page 1. Row actions
 * arrive as ExpandableListViewClickEvent and OnClick on the Bus; the receivers dispatch on the
 * action string, usually confirm through a dialog fragment, and hand the row position to the
 * presenter. Refunds span two events: refundApply stores the order id and fetches reasons, and
 * actionRefund later submits the refund for that stored id.
 */
package cn.edu.brarador.cqutprint.module.myorder2.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.RefundReason;
import cn.edu.brarador.cqutprint.api.domain.ShareInfoResponse;
import cn.edu.brarador.cqutprint.base.BaseActivity;
import cn.edu.brarador.cqutprint.module.faultreport.RefundReportActivity;
import cn.edu.brarador.cqutprint.module.identityCardPrint.view.IdentityCardUploadActivity;
import cn.edu.brarador.cqutprint.module.myorder2.MyOrderContract;
import cn.edu.brarador.cqutprint.module.myorder2.OrderExpandableListAdapter;
import cn.edu.brarador.cqutprint.module.myorder2.presenter.MyOrderPresenter;
import cn.edu.brarador.cqutprint.module.print.view.ForPrintListActivity;
import cn.edu.brarador.cqutprint.uilib.TopBar;
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog;
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog2;
import cn.edu.brarador.cqutprint.uilib.dialog.RefundReasonDialog;
import cn.edu.brarador.cqutprint.utils.ToastUtils;
import cn.edu.brarador.cqutprint.utils.dpUtils;

import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusEvent;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyOrderActivity2 extends BaseActivity implements MyOrderContract.IMyOrderView {

    @BindView(R.id.expandableListView)
    ExpandableListView expandableListView;
    @BindView(R.id.refresh_layout)
    RefreshLayout refreshLayout;
    @BindView(R.id.topBar)
    TopBar topBar;
    private MyOrderPresenter presenter;
    /**
     * Orders requested per page; every list request in this class passes it.
     */
    private int pagesize = 10;
    /**
     * Last page requested, counted from 1: it is reset to 0 and pre-incremented right before a
     * first-page request, so the initial load and a refresh ask for page 1 and each load-more asks
     * for 2, 3 and so on.
     */
    private int pagenumber;
    /**
     * Order id stored by a refundApply event that took the refund-reason path; a later
     * actionRefund submits the refund for this id, so it is null until such a refundApply has
     * arrived.
     */
    private String orderid;
    
    /**
     * Read once from the launching intent; when true, onResume reloads page 1 on every resume and
     * isRefresh treats first-page loads as refreshes.
     */
    private boolean isFromPaySuccess=false;
    
    @Override
    protected int getLayoutResouceId() {
        return R.layout.activity_myorder;
    }

    @Override
    protected void initView() {
        // Binding has to come before any annotated view is used below; it fills them through
        // MyOrderActivity2_ViewBinding.
        ButterKnife.bind(this);
        topBar.setVisibility(View.VISIBLE); // activity_myorder is shared with MyOrderFragment, which shows no bar
        topBar.setTitle(getResources().getString(R.string.order_title));
        topBar.setRightBtnVisible(View.INVISIBLE);
        topBar.setonLeftBtnClickListener(new TopBar.onLeftBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
        // A missing extra counts as false.
        isFromPaySuccess=getIntent().getBooleanExtra("isFromPaySuccess",false);
        
        
        // Created before the listeners and the first load, which all call into it.
        presenter = new MyOrderPresenter(this);
        refreshLayout.setEnableLoadmore(true);

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Pre-increment advances before requesting, e.g. with pages 1 and 2 shown,
                // pagenumber goes from 2 to 3 and page 3 is requested.
                presenter.getOrderlist(++pagenumber, pagesize, 2, retrofit);

            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to 0 and pre-incrementing asks for page 1 again, so the next load-more
                // continues from page 2.
                pagenumber = 0;
                presenter.getOrderlist(++pagenumber, pagesize, 2, retrofit);
            }
        });
        pagenumber = 0;
        // First load of page 1 as soon as the view is set up.
        presenter.getOrderlist(++pagenumber, pagesize, 2, retrofit);
        
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Expanding again on every collapse keeps each group open, so tapping a group
                // header does not hide its children.
                expandableListView.expandGroup(groupPosition);
            }
        });
    }


    @BusReceiver
    public void onItemClick(OnClick onClick) {
        // The presenter resolves the position to an order, which goes to the details screen under
        // the extra key order; the tap is then counted as an analytics event.
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        intent.putExtra("order", presenter.getOrderItem(onClick.position));
        startActivity(intent);
        MobclickAgent.onEvent(mContext,getResources().getString(R.string.my_oder_view_click));
    }


    @Override
    public void showToast(String msg) {
        mToastUtil.showShortToast(msg);
    }

    @Override
    public void expandView(int pos) {
        expandableListView.expandGroup(pos);
    }

    @Override
    public void collapseView(int pos) {
        expandableListView.collapseGroup(pos);
    }

    @Override
    public void stopRefresh() {
        // Only finishes a refresh that is running, so it can be called after any load, including
        // the first one or a load-more.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void stopLoad() {
        // Same guard for load-more, so it can be called after any kind of load.
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadmore();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setExpandAbleViewAdpater(OrderExpandableListAdapter adpater) {
        if (expandableListView != null) {
            expandableListView.setAdapter(adpater);
        }
    }

    @Override
    public void showUploadDialog() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("uploadDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        final MyAlertDialog2 alertDialog = MyAlertDialog2.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("cancle", "知道了");
        bundle.putString("confirm", "重新上传");
        bundle.putString("title", "请重新上传文件");
        bundle.putString("content", "为了保护您的个人隐私安全，身份证文件已被删除，如需再次打印请重新上传");
        alertDialog.setArguments(bundle);
        alertDialog.setNegtiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Confirming closes the dialog and opens the identity card upload screen; the negative
        // button only closes it.
        alertDialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(MyOrderActivity2.this, IdentityCardUploadActivity.class);
                MyOrderActivity2.this.startActivity(intent);
            }
        });

        // Create and show the dialog.
        alertDialog.show(ft, "uploadDialog");
    }

    @Override
    public void postShareEveryoneSuccess(ShareInfoResponse shareInfoResponse) {
        // Closes the progress shown when sharing was confirmed, then reloads from page 1 so the
        // order's new share state is fetched.
        hideLoading();
        pagenumber = 0;
        presenter.getOrderlist(++pagenumber, pagesize, 2, retrofit);
    }

    @Override
    public void deleteShareEveryoneSuccess() {
        // Same page-1 reload as after sharing, followed by a success toast.
        pagenumber = 0;
        presenter.getOrderlist(++pagenumber, pagesize, 2, retrofit);
        hideLoading();
        ToastUtils.Companion.showToast(getContext(), getResources().getString(R.string.share_everyone_success));
    }

    /**
     * position is the group position from the deleteOrder event; the presenter only receives it
     * once the user confirms.
     */
    private void showDeleteAlertDialog(final int position) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("deleteDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        final MyAlertDialog alertDialog = MyAlertDialog.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("cancle", "取消");
        bundle.putString("confirm", "确定");
        bundle.putString("title", "是否将该订单删除？");
        alertDialog.setArguments(bundle);
        alertDialog.setNegtiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                presenter.deleteOrder(position, retrofit);
            }
        });

        // Create and show the dialog.
        alertDialog.show(ft, "deleteDialog");
    }

    @Override
    protected void onPause() {
        // Unregistering on pause stops Bus events from reaching this activity while it is not in
        // the foreground.
        Bus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page 1 is requested directly here; pagenumber is left as it was.
        if(isFromPaySuccess){
            presenter.getOrderlist(1, pagesize, 2, retrofit);
        }
    }

    // Reload the first page of orders when the activity receives a new intent
    @Override
    protected void onNewIntent(Intent intent) {
        // presenter is created in initView; the check skips the reload if that has not run yet.
        if(presenter!=null){
            presenter.getOrderlist(1, pagesize, 2, retrofit);
        }
    }

    @BusReceiver
    public void onExpandableListViewClickEvent(ExpandableListViewClickEvent e) {

        // Each action reads data its own way: most cast it to an int group position, actionRefund
        // to an int passed to the refund, shareRules to the ImageView the tip is shown under. The
        // cast throws if a sender puts another type in data.
        if (e.getAction().equals(ExpandableListViewClickEvent.deleteOrder)) {
            int pos = (int) e.getData();
            showDeleteAlertDialog(pos);

        } else if (e.getAction().equals(ExpandableListViewClickEvent.orderDetail)) {
            int pos = (int) e.getData();
            Intent intent = new Intent(this, OrderDetailsActivity.class);
            intent.putExtra("order", presenter.getOrderItem(pos));
            startActivity(intent);

        } else if (e.getAction().equals(ExpandableListViewClickEvent.addOrderAgain)) {
            int pos = (int) e.getData();
            presenter.addOrderAgain(pos, retrofit);
            MobclickAgent.onEvent(mContext,getResources().getString(R.string.my_oder_print_again_click));
        } else if(e.getAction().equals(ExpandableListViewClickEvent.bigOrderDetail)){
            // no action for this event

        } else if (e.getAction().equals(ExpandableListViewClickEvent.shareEveryone)) {
            // Final because the confirm listener below reads it later, when the user taps confirm.
            final int pos = (int) e.getData();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("shareEveryone");
            if (prev != null) {
                ft.remove(prev);
            }
            final MyAlertDialog alertDialog = MyAlertDialog.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("cancle", "取消");
            bundle.putString("confirm", "确定");
            bundle.putString("title", "是否共享订单？");
            alertDialog.setArguments(bundle);
            alertDialog.setNegtiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    showLoading();
                    // The order id is looked up only at confirmation and sent as a string; the
                    // loading shown here is closed in postShareEveryoneSuccess.
                    presenter.postShareEveryone(String.valueOf(presenter.getOrderItem(pos).getOrder_id()), retrofit);
                }
            });

            alertDialog.show(ft, "shareEveryone");
        } else if (e.getAction().equals(ExpandableListViewClickEvent.deleteShareEveryone)) {
            final int pos = (int) e.getData();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("deleteShareEveryone");
            if (prev != null) {
                ft.remove(prev);
            }
            final MyAlertDialog alertDialog = MyAlertDialog.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("cancle", "取消");
            bundle.putString("confirm", "确定");
            bundle.putString("title", "是否取消共享订单？");
            alertDialog.setArguments(bundle);
            alertDialog.setNegtiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    showLoading();
                    // Unsharing sends the share id from the order's share info, not the order id;
                    // the success callback reloads page 1 and shows a toast.
                    presenter.deleteShareEveryone(String.valueOf(presenter.getOrderItem(pos).getShare_info().getShare_id()), retrofit);
                }
            });

            alertDialog.show(ft, "deleteShareEveryone");
        } else if (e.getAction().equals(ExpandableListViewClickEvent.refundApply)) {
            int pos = (int) e.getData();
            // An order whose status code equals 7 goes to the report screen with its order number;
            // any other status fetches refund reasons, which come back through showDialog.
            if (presenter.getOrderItem(pos).getOrder_status_code() == 7) {
                Intent intent = new Intent(this, RefundReportActivity.class);
                intent.putExtra("order_number", presenter.getOrderItem(pos).getOrder_number());
                startActivity(intent);
            } else {
                showLoading();
                presenter.getRefundReason(retrofit);
                // Stored for the later actionRefund event, whose data carries only an int, not the
                // order.
                orderid = String.valueOf(presenter.getOrderItem(pos).getOrder_id());
            }
            MobclickAgent.onEvent(mContext,getResources().getString(R.string.my_oder_refund_click));
        } else if (e.getAction().equals(ExpandableListViewClickEvent.actionRefund)) {
            Log.i("refund",e.getData()+"");
            // Submits for the order id stored by the last refundApply, with data cast to int as
            // the second argument.
            presenter.refund(orderid, (int) e.getData(), retrofit);

        }else  if(e.getAction().equals(ExpandableListViewClickEvent.shareRules)){
            // The tip is anchored below the tapped icon, shifted left by dip2px(140) and up by 20.
            showPopuwindow((ImageView)e.getData(),-dpUtils.dip2px(this,140),-20);
        }
    }
    /**
     * Holds the latest share-rules popup; each showPopuwindow call replaces it with a new one.
     */
    PopupWindow popupWindow;
    private void showPopuwindow(View v,int offsetX,int offsetY) {
        final View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_share_tips, null);

        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置popupWindow显示和消失动画
        popupWindow.setFocusable(true);
        // Focusable plus outside-touchable lets a back press or a touch outside the popup close
        // it.
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.Animation_Popup_scale);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_popuwindow_print_setting_tips));
        popupWindow.setContentView(view);
        popupWindow.showAsDropDown(v,offsetX,offsetY);
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        closeProgressDialog();
    }

    @Override
    public void showError(String errormessage) {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showNetError() {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void showDialog(ArrayList<RefundReason> list) {
        // Closes the progress shown when refundApply asked for the reasons, before the reason list
        // appears.
        hideLoading();
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        RefundReasonDialog refundReasonDialog = new RefundReasonDialog();
        Bundle data = new Bundle();
        // The reasons travel in the dialog's arguments as a parcelable list under key reasonList.
        data.putParcelableArrayList("reasonList", list);
        refundReasonDialog.setArguments(data);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("RefundReasonDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Unlike the other dialogs here, this transaction is put on the back stack, so a back
        // press pops it.
        ft.addToBackStack(null);
        // Create and show the dialog.
        refundReasonDialog.show(ft, "RefundReasonDialog");
    }

    @Override
    public void refresh(String message) {
        // An empty message reloads without a toast; message must not be null, since equals is
        // called on it.
        if (!message.equals("")) {
            showToast(message);
        }
        // Then the list starts over from page 1.
        pagenumber = 0;
        presenter.getOrderlist(++pagenumber, pagesize, 2, retrofit);
    }

    /**
     * Bus event whose action is compared with equals against the constants below; data is the
     * payload that action expects.
     */
    @BusEvent
    public static class ExpandableListViewClickEvent {
        public static String deleteOrder = "deleteOrder";
        public static String orderDetail = "orderDetail";
        public static String addOrderAgain = "addOrderAgain";
        public static String shareEveryone = "shareEveryone";
        public static String deleteShareEveryone = "deleteShareEveryone";
        public static String refundApply = "refundApply";
        public static String actionRefund = "actionRefund";
        public static String shareRules = "shareRules";
        public static String bigOrderDetail="bigOrderDetail";
        public static String refundSuccess="refundSuccess";

        private String action;
        private Object data;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }

    @Override
    public boolean isRefresh() {
        // After a payment the first page's loads count as refreshes, load-more pages don't.
        // Otherwise it reports whether a pull-to-refresh is in progress.
        return isFromPaySuccess&&pagenumber==1?true:refreshLayout.isRefreshing();
    }

    /**
     * Bus event carrying a group position; onItemClick opens that order's details.
     */
    @BusEvent
    public static class OnClick {
        public int position;
    }

    @Override
    public void startToPrintListActivity() {
        startActivity(new Intent(this, ForPrintListActivity.class));
    }
}
