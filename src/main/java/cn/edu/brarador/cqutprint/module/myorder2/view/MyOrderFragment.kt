/*
 * Shows the user's orders for one status as a paged, expandable list and passes every load and
 * order action to a MyOrderPresenter, which answers through the view callbacks. initView builds
 * the presenter and the pull-to-refresh and load-more hooks, and it must run before onResume,
 * which reloads page one on every resume. The presenter hands over the adapter in
 * setExpandAbleViewAdpater, where each row gets its click listeners. Order actions go through
 * confirmation dialogs to the presenter, and their success callbacks reset pagenumber and reload
 * from page one. pagenumber, status and orderid are shared between these callbacks.
 */
package cn.edu.brarador.cqutprint.module.myorder2.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ExpandableListView
import android.widget.PopupWindow

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.OrderItem
import cn.edu.brarador.cqutprint.api.domain.RefundReason
import cn.edu.brarador.cqutprint.api.domain.ShareInfoResponse
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.module.faultreport.RefundReportActivity
import cn.edu.brarador.cqutprint.module.identityCardPrint.view.IdentityCardUploadActivity
import cn.edu.brarador.cqutprint.module.myorder2.MyOrderContract
import cn.edu.brarador.cqutprint.module.myorder2.OrderExpandableListAdapter
import cn.edu.brarador.cqutprint.module.myorder2.presenter.MyOrderPresenter
import cn.edu.brarador.cqutprint.module.print.view.OrderFragment
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog2
import cn.edu.brarador.cqutprint.uilib.dialog.RefundReasonDialog
import cn.edu.brarador.cqutprint.utils.dpUtils

import com.mcxiaoke.bus.Bus
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent

class MyOrderFragment : BaseFragment(), MyOrderContract.IMyOrderView {
    /**
     * Created in initView; every later presenter!! call throws if initView has not run yet.
     */
    var presenter: MyOrderPresenter? = null
    /**
     * Last page requested. Each reload sets it to 0 and then passes ++pagenumber, so the request
     * asks for page 1. Load-more then asks for 2, 3 and so on.
     */
    private var pagenumber = 0
    private val pagesize = 10
    /**
     * Defaults to 2 and is replaced by the "status" argument in initView. The same value goes to
     * every getOrderlist call, and the value 7 also adds a list header.
     */
    private var status = 2
    /**
     * One-shot flag read from the hosting activity's intent and cleared by the first isRefresh
     * call.
     */
    private var isFromPaySuccess = false

    /**
     * Recorded when a refund is started for a non-7 order, and read later by showDialog when the
     * user picks a reason. A second refund tap before that overwrites it.
     */
    var orderid: String? = null

    @SuppressLint("InflateParams")
    override fun initView() {
        // activity!! throws if the fragment is not attached; a missing extra gives false.
        isFromPaySuccess = activity!!.intent.getBooleanExtra("isFromPaySuccess", false)
        presenter = MyOrderPresenter(this)

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadmore(true)
        // arguments!! throws when the fragment was created without a Bundle; a missing key gives
        // 2.
        status = arguments!!.getInt("status", 2)


        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadmoreListener {


            // The page counter is advanced before the request is made, and nothing in this class
            // moves it back.
            presenter!!.getOrderlist(++pagenumber, pagesize, status, retrofit)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // Resetting to 0 makes the pre-increment below request page 1 again.
            pagenumber = 0
            presenter!!.getOrderlist(++pagenumber, pagesize, status, retrofit)
        }
        // The alert header is added only for status 7, once each time the view is set up.
        if (status == 7) {
            requireView().findViewById<ExpandableListView>(R.id.expandableListView).addHeaderView(layoutInflater.inflate(R.layout.list_alert, null, false))
        }

    }

    /**
     * Returns true exactly once after a pay-success launch, whatever the layout's state, and
     * clears the flag. After that it reports only whether a pull-to-refresh is in progress.
     */
    override fun isRefresh(): Boolean {
        if (isFromPaySuccess) {
            isFromPaySuccess = false
            return true
        }
        return requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).isRefreshing
    }


    override fun startToPrintListActivity() {
        Bus.getDefault().post(OrderFragment.SwitchTabOrder(0))
    }

    /**
     * Reloads from page 1 on every resume, so returning from the detail, refund or upload screens
     * shows current data.
     */
    override fun onResume() {
        super.onResume()
        pagenumber = 0
        presenter!!.getOrderlist(++pagenumber, pagesize, status, retrofit)

        // The collapse listener re-expands the same group at once, so groups stay open after a
        // collapse. It replaces any listener set on an earlier resume.
        requireView().findViewById<ExpandableListView>(R.id.expandableListView).setOnGroupCollapseListener { i -> requireView().findViewById<ExpandableListView>(R.id.expandableListView).expandGroup(i) }

    }


    override fun showToast(msg: String) {
        mToastUtil!!.showShortToast(msg)
    }

    override fun expandView(pos: Int) {
        requireView().findViewById<ExpandableListView>(R.id.expandableListView).expandGroup(pos)
    }

    override fun collapseView(pos: Int) {
        requireView().findViewById<ExpandableListView>(R.id.expandableListView).collapseGroup(pos)

    }

    /**
     * finishRefresh is called only while a refresh is active.
     */
    override fun stopRefresh() {

        if (requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout) != null) {
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!.isRefreshing) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!.finishRefresh()
            }
        }
    }

    /**
     * finishLoadmore is called only while a load-more is active.
     */
    override fun stopLoad() {
        if (requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout) != null) {
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!.isLoading) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!.finishLoadmore()
            }
        }


    }

    override fun getLayoutResouceID(): Int {
        return R.layout.activity_myorder

    }

    /**
     * Returns the hosting activity, which is null once the fragment is detached.
     */
    override fun getContext(): Context? {
        return activity
    }


    /**
     * Installs the adapter, then gives it a callback that receives a row holder plus its OrderItem
     * and positions. The callback sets that holder's click listeners, and each listener keeps the
     * item and positions from the call that set it.
     */
    override fun setExpandAbleViewAdpater(adpater: OrderExpandableListAdapter) {

        requireView().findViewById<ExpandableListView>(R.id.expandableListView)?.let {
            requireView().findViewById<ExpandableListView>(R.id.expandableListView).setAdapter(adpater)

            adpater.handle = object : OrderExpandableListAdapter.ItemHandleCallBack<OrderItem> {
                override fun handle(holder: OrderExpandableListAdapter.ChildHolder, item: OrderItem, position: Int, childPosition: Int) {
                    holder.btnAddOrderAgain?.setOnClickListener {

                        // Passes the group position rather than the item, so the presenter
                        // resolves the order from its own list.
                        presenter!!.addOrderAgain(position, retrofit)
                        MobclickAgent.onEvent(
                                mContext,
                                "myorder_reorder")
                    }
                    // With share_info present the button offers to cancel sharing by share_id.
                    // Without it, the button offers to share by order_id.
                    if (item.share_info != null) {
                        holder.share_print!!.setOnClickListener(View.OnClickListener {
                            // An earlier dialog with the same tag is removed in the same
                            // transaction that shows the new one, so repeated taps do not stack
                            // two copies.
                            val ft = requireFragmentManager().beginTransaction()
                            val prev = requireFragmentManager()
                                    .findFragmentByTag("deleteShareEveryone")
                            if (prev != null) {
                                ft.remove(prev)
                            }
                            val alertDialog = MyAlertDialog.newInstance()
                            val bundle = Bundle()
                            bundle.putString("cancle", "取消")
                            bundle.putString("confirm", "确定")
                            bundle.putString("title", "是否取消共享订单？")
                            alertDialog.arguments = bundle
                            alertDialog.setNegtiveClickListener(View.OnClickListener {
                                alertDialog.dismiss()
                            })
                            alertDialog.setPositiveClickListener(View.OnClickListener {
                                alertDialog.dismiss()
                                // The loading indicator shown here is hidden in
                                // deleteShareEveryoneSuccess.
                                showLoading()
                                presenter!!.deleteShareEveryone(item.share_info!!.share_id, retrofit)
                            })
                            alertDialog.show(ft, "deleteShareEveryone")
                        })
                    } else {
                        holder.share_print!!.setOnClickListener(View.OnClickListener {
                            val ft = requireFragmentManager().beginTransaction()
                            val prev = requireFragmentManager()
                                    .findFragmentByTag("shareEveryone")
                            if (prev != null) {
                                ft.remove(prev)
                            }
                            MobclickAgent.onEvent(
                                    mContext,
                                    "myorder_shareprint_click")

                            val alertDialog = MyAlertDialog.newInstance()
                            val bundle = Bundle()
                            bundle.putString("cancle", "取消")
                            bundle.putString("confirm", "确定")
                            bundle.putString("title", "是否共享订单？")
                            alertDialog.arguments = bundle
                            alertDialog.setNegtiveClickListener(View.OnClickListener {
                                alertDialog.dismiss()

                            })
                            alertDialog.setPositiveClickListener(View.OnClickListener {
                                alertDialog.dismiss()
                                // The loading indicator shown here is hidden in
                                // postShareEveryoneSuccess.
                                showLoading()
                                MobclickAgent.onEvent(
                                        mContext,
                                        "myorder_shareprint_confirm")
                                presenter!!.postShareEveryone(item.order_id.toString(), retrofit)

                            })
                            alertDialog.show(ft, "shareEveryone")
                        })
                    }
                    holder.refund_bt!!.setOnClickListener {

                        // Status code 7 opens RefundReportActivity for the order directly. Any
                        // other code first fetches refund reasons, and orderid keeps the order for
                        // the reason dialog in showDialog.
                        if (item.order_status_code == 7) {
                            val intent = Intent(activity, RefundReportActivity::class.java)
                            intent.putExtra("order_id", item.order_id.toString())
                            startActivity(intent)
                        } else {//退款界面
                            showLoading()
                            presenter!!.getRefundReason(retrofit)
                            orderid = item.order_id.toString()
                        }

                        MobclickAgent.onEvent(mContext, resources.getString(R.string.my_oder_refund_click))

                    }
                    holder.share_question!!.setOnClickListener {
                        MobclickAgent.onEvent(mContext, "myorder_shareprint_copy_rule")
                        // Anchors the tip below the question icon, shifted left by 140dp converted
                        // to pixels and up by 20 pixels.
                        showPopuwindow(it, -dpUtils.dip2px(activity, 140f), -20)
                    }

                    holder.childLayout!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            var intent = Intent(activity, OrderDetailsActivity::class.java)
                            intent.putExtra("order", item)
                            startActivity(intent)
                            MobclickAgent.onEvent(mContext, resources.getString(R.string.my_oder_view_click))
                        }

                    })


                }

                // Wires the group header: the delete icon asks for confirmation, and a tap opens
                // the details screen. The extra key depends on refund_work_order_id. For example,
                // 0 sends the item as "order", while any other value sends it as "refund_error".
                override fun handle(holder: OrderExpandableListAdapter.GroupHolder, item: OrderItem, position: Int) {
                    holder.ivDelete!!.setOnClickListener {
                        this@MyOrderFragment.showDeleteAlertDialog(position)
                    }
                    holder.groupLayout!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            var intent = Intent(activity, OrderDetailsActivity::class.java)//具体的订单详情
                            if (item.refund_work_order_id != 0) {
                                intent.putExtra("refund_error", item)
                            } else {
                                intent.putExtra("order", item)
                            }
                            startActivity(intent)
                            MobclickAgent.onEvent(mContext, resources.getString(R.string.my_oder_view_click))
                        }
                    })

                }

            }
        }
    }

    /**
     * Explains that the ID-card file is gone. The confirm button opens IdentityCardUploadActivity,
     * and cancel only dismisses the dialog.
     */
    override fun showUploadDialog() {
        val ft = requireFragmentManager().beginTransaction()
        val prev = requireFragmentManager()
                .findFragmentByTag("uploadDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        val alertDialog = MyAlertDialog2.newInstance()
        val bundle = Bundle()
        bundle.putString("cancle", "知道了")
        bundle.putString("confirm", "重新上传")
        bundle.putString("title", "请重新上传文件")
        bundle.putString("content", "为了保护您的个人隐私安全，身份证文件已被删除，如需再次打印请重新上传")
        alertDialog.arguments = bundle
        alertDialog.setNegtiveClickListener(View.OnClickListener {
            alertDialog.dismiss()
        })
        alertDialog.setPositiveClickListener(View.OnClickListener {
            alertDialog.dismiss()
            val intent = Intent(activity, IdentityCardUploadActivity::class.java)
            startActivity(intent)
        })
        alertDialog.show(ft, "uploadDialog")
    }

    /**
     * Hides the loading indicator from the share confirmation, then reloads page 1 so the row
     * shows its new share state.
     */
    override fun postShareEveryoneSuccess(shareInfoResponse: ShareInfoResponse) {
        hideLoading()
        pagenumber = 0
        presenter!!.getOrderlist(++pagenumber, pagesize, status, retrofit)
    }

    /**
     * Reloads page 1 so the row loses its share state, hides the loading indicator and shows the
     * success text.
     */
    override fun deleteShareEveryoneSuccess() {
        pagenumber = 0
        presenter!!.getOrderlist(++pagenumber, pagesize, status, retrofit)
        hideLoading()
        mToastUtil!!.showShortToast(resources.getString(R.string.share_everyone_success))
    }

    /**
     * The position reaches presenter.deleteOrder only when the user confirms; cancel just
     * dismisses the dialog.
     */
    fun showDeleteAlertDialog(position: Int) {
        val ft = requireFragmentManager().beginTransaction()
        val prev = requireFragmentManager()
                .findFragmentByTag("deleteDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        val alertDialog = MyAlertDialog.newInstance()
        val bundle = Bundle()
        bundle.putString("cancle", "取消")
        bundle.putString("confirm", "确定")
        bundle.putString("title", "是否将该订单删除？")
        alertDialog.arguments = bundle
        alertDialog.setNegtiveClickListener(View.OnClickListener {
            alertDialog.dismiss()
        })
        alertDialog.setPositiveClickListener(View.OnClickListener {
            alertDialog.dismiss()
            presenter!!.deleteOrder(position, retrofit)
        })
        alertDialog.show(ft, "deleteDialog")
    }

    var popupWindow: PopupWindow? = null
    /**
     * Builds a new PopupWindow on every call and stores it in popupWindow. With a background
     * drawable set and outside touches enabled, a tap outside the popup dismisses it.
     */
    fun showPopuwindow(v: View, offset_x: Int, offset_y: Int) {
        var popuview = LayoutInflater.from(activity).inflate(R.layout.popuwindow_share_tips, null)

        popupWindow = PopupWindow(popuview, WRAP_CONTENT, WRAP_CONTENT)
        //设置焦点
        popupWindow!!.isFocusable = true
        //设置能够与之交互
        popupWindow!!.isTouchable = true
        //动画样式
        popupWindow!!.animationStyle = R.style.Animation_Popup_scale
        popupWindow!!.setOutsideTouchable(true)
        popupWindow!!.setBackgroundDrawable(resources.getDrawable(R.drawable.ic_popuwindow_print_setting_tips))
        popupWindow!!.contentView = popuview
        popupWindow!!.showAsDropDown(v, offset_x, offset_y)
    }


    /**
     * Hides the loading indicator from the refund tap and passes the reasons as a parcelable list
     * under "reasonList".
     */
    override fun showDialog(list: java.util.ArrayList<RefundReason>) {
        hideLoading()
        var refundReasonDialog = RefundReasonDialog()
        val bundle = Bundle()
        bundle.putParcelableArrayList("reasonList", list)
        refundReasonDialog.arguments = bundle


        refundReasonDialog.setPositiveListener(View.OnClickListener {
            // The clicked view's tag is read as the reason id, so a tag of "3" sends 3. A tag that
            // is not numeric makes Integer.valueOf throw NumberFormatException.
            presenter!!.refund(orderid, Integer.valueOf(it.tag.toString()), retrofit)

            refundReasonDialog.dismiss()

        })


        val ft = requireFragmentManager().beginTransaction()
        val prev = requireFragmentManager()
                .findFragmentByTag("RefundReasonDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        // Unlike the other dialogs here, this transaction goes on the back stack, so Back pops it.
        ft.addToBackStack(null)

        refundReasonDialog.show(ft, "RefundReasonDialog")
    }

    /**
     * Shows the message only when it is not empty, then reloads from page 1.
     */
    override fun refresh(message: String) {
        if (message != "") showToast(message)
        pagenumber = 0
        presenter!!.getOrderlist(++pagenumber, pagesize, status, retrofit)
    }
}
