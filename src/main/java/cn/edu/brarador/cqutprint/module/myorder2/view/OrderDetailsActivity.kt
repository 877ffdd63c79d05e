/*
 * Shows one print order's details. The order arrives in the intent, either as a normal order under
 * "order" or as a refund work order under "refund_error". Its actions go to an
 * OrderDetailPresenter, which answers through the OrderDetailContract view methods here. The
 * refund flow is a round trip: the refund button asks the presenter for reasons, showDialog lists
 * them, the dialog posts a RefundReasonID on the Bus, and onReasonSelectedEvent sends the refund.
 * The help link works the same way: presenter.getPersonalInfo leads to connectConsumerService,
 * which opens the Unicorn customer-service screen.
 */
package cn.edu.brarador.cqutprint.module.myorder2.view

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.TextView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.OrderItem
import cn.edu.brarador.cqutprint.api.domain.RefundReason
import cn.edu.brarador.cqutprint.api.domain.coupon.ActivityJoinRes
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.api.domain.requestBean.ErrorRefundFile
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BeanAdapter
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.db.DbManager
import cn.edu.brarador.cqutprint.module.faultreport.RefundReportActivity
import cn.edu.brarador.cqutprint.module.identityCardPrint.view.IdentityCardUploadActivity
import cn.edu.brarador.cqutprint.module.myorder2.OrderDetailContract
import cn.edu.brarador.cqutprint.module.myorder2.presenter.OrderDetailPresenter
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog2
import cn.edu.brarador.cqutprint.uilib.dialog.RefundReasonDialog
import cn.edu.brarador.cqutprint.utils.YSOptionsCache
import cn.edu.brarador.cqutprint.utils.dpUtils

import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.umeng.analytics.MobclickAgent

import java.math.BigDecimal

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * presenter and order are assigned only in initView, so the !! dereferences in the click handlers
 * and in onReasonSelectedEvent assume initView found one of the two intent extras.
 */
class OrderDetailsActivity : BaseActivity(), OrderDetailContract.IOrderDetailView {
    private var presenter: OrderDetailPresenter? = null
    /**
     * Set from order_id only in the "order" branch of initView and otherwise stays 0;
     * onReasonSelectedEvent passes it to presenter.refund as the order to refund.
     */
    private var orderid: Int = 0
    private var order: OrderItem? = null

    /**
     * Bus event carrying the chosen refund reason; id is read from the tag of the view clicked in
     * RefundReasonDialog and defaults to 0.
     */
    @BusEvent
    class RefundReasonID {
        var id = 0
    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_order_details
    }

    override fun showActivityJoin(activityJoinRes: ActivityJoinRes) {}
    /**
     * Called by the presenter once refund reasons are loaded; the list reaches the dialog through
     * its arguments under "reasonList".
     */
    override fun showDialog(list: ArrayList<RefundReason>) {
        RefundReasonDialog().let {
            val bundle = Bundle()
            bundle.putParcelableArrayList("reasonList", list)
            it.setArguments(bundle)
            // the confirmed reason goes to onReasonSelectedEvent as a RefundReasonID
            it.setPositiveListener { v ->
                Bus.getDefault().post(RefundReasonID().apply { id = v.tag as Int })
                it.dismiss()
            }
            // Any earlier dialog with the same tag is removed in the same transaction that shows
            // the new one, so repeated refund clicks leave only one dialog on screen.
            var ft = supportFragmentManager.beginTransaction()
            val prev = supportFragmentManager.findFragmentByTag("RefundReasonDialog")
            if (prev != null) {
                ft.remove(prev)
            }
            // Putting the transaction on the back stack lets the back key pop the dialog.
            ft.addToBackStack(null)
            it.show(ft, "RefundReasonDialog")
        }
    }

    /**
     * Shown in place of reprinting when the presenter asks for it. It tells the user the
     * identity-card file was deleted and offers a re-upload.
     */
    override fun showUploadDialog() {
        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag("uploadDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        val dialog = MyAlertDialog2.newInstance()
        val bundle = Bundle()
        bundle.putString("cancle", "知道了")
        bundle.putString("confirm", "重新上传")
        bundle.putString("title", "请重新上传文件")
        bundle.putString("content", "为了保护您的个人隐私安全，身份证文件已被删除，如需再次打印请重新上传")
        dialog.arguments = bundle
        dialog.setNegtiveClickListener({ dialog.dismiss() })
        // Re-upload opens IdentityCardUploadActivity and finishes this screen, so back from the
        // upload page does not return here.
        dialog.setPositiveClickListener({
            dialog.dismiss()
            val intent2 = Intent(this@OrderDetailsActivity, IdentityCardUploadActivity::class.java)
            startActivity(intent2)
            finish()
        })
        dialog.show(ft, "uploadDialog")
    }


    /**
     * 顶部信息
     */
    private fun createFooter(orderItem: OrderItem): View? {
        // Builds the order summary view that initView adds to the list as a footer. Status checks
        // read the order field, while the displayed values come from orderItem; initView passes
        // the same object for both. Exactly one of three layouts is inflated, and its views are
        // filled by id.
        lateinit var mHeaderNemu: View
        // A non-zero refund_work_order_id selects the refund-error layout in the else branch.
        // Otherwise status code 4 selects the refunded layout, and any other status uses the
        // normal one.
        if (order!!.refund_work_order_id == 0) {
            if (order!!.order_status_code != 4) {
                mHeaderNemu = LayoutInflater.from(this@OrderDetailsActivity).inflate(
                    R.layout.header_order_detail,
                    null
                )
            } else {
                mHeaderNemu = LayoutInflater.from(this)
                    .inflate(R.layout.header_order_detail_refunded, null)
                val tv_refund_time: TextView = mHeaderNemu.findViewById(R.id.tv_refund_time)
                val tv_refund_money: TextView = mHeaderNemu.findViewById(R.id.tv_refund_money)
                tv_refund_time.text = orderItem.refundtime
                // Paymethod "积分" or the yuzi string shows refund_points plus the yuzi unit, and
                // "活动免支付" shows 0 in that unit. Any other method shows the money sign and the
                // formatted refund_amount.
                tv_refund_money.text = if (orderItem.paymethod == "积分" ||
                    orderItem.paymethod == resources.getString(R.string.yuzi)
                )
                    orderItem.refund_points.toString() + resources.getString(R.string.yuzi)
                else if (orderItem.paymethod == "活动免支付")
                    "0" + resources.getString(R.string.yuzi)
                else
                    resources.getString(R.string.money_simple) + CommonUtil.moneyFormat(
                        orderItem.refund_amount.toFloat()
                    )

            }
            /*设置值*/
            val tv_order_num: TextView = mHeaderNemu.findViewById(R.id.tv_order_num)
            tv_order_num.text = orderItem.order_number
            val tv_order_time: TextView = mHeaderNemu.findViewById(R.id.tv_order_time)
            tv_order_time.text = orderItem.createtime
            val tv_add_order_type: TextView = mHeaderNemu.findViewById(R.id.tv_add_order_type)
            tv_add_order_type.text = orderItem.order_type_name
            val tv_pay_order_type: TextView = mHeaderNemu.findViewById(R.id.tv_pay_order_type)
            tv_pay_order_type.text = orderItem.paymethod
            val tv_verification_code: TextView = mHeaderNemu.findViewById(R.id.tv_verification_code)
            tv_verification_code.text = orderItem.verification_code

            val tv_youhui: TextView = mHeaderNemu.findViewById(R.id.tv_youhui)
            // Discount is total_shouldpay minus price_after_discount. Both the "0" and "-0"
            // results of moneyFormat are treated as no discount, so a negative-zero result never
            // reaches the screen.
            if (CommonUtil.moneyFormat((orderItem.total_shouldpay - orderItem.price_after_discount).toFloat()) == "0" ||
                CommonUtil.moneyFormat((orderItem.total_shouldpay - orderItem.price_after_discount).toFloat()) == "-0"
            ) {
                tv_youhui.text =
                    resources.getString(R.string.money_simple) + "0"
            } else {
                tv_youhui.text =
                    resources.getString(R.string.money_simple) + CommonUtil.moneyFormat((orderItem.total_shouldpay - orderItem.price_after_discount).toFloat())
            }
            val tv_cha_e: TextView = mHeaderNemu.findViewById(R.id.tv_cha_e)
            tv_cha_e.text = resources.getString(R.string.money_simple) +
                    CommonUtil.moneyFormat(orderItem.difference_in_amount)
            val tv_difference_pay_method: TextView =
                mHeaderNemu.findViewById(R.id.tv_difference_pay_method)
            tv_difference_pay_method.text = orderItem.child_pay_method_name
            val tv_order_school_name: TextView = mHeaderNemu.findViewById(R.id.tv_order_school_name)
            tv_order_school_name.text = orderItem.school_name
            val tv_pay_amount: TextView = mHeaderNemu.findViewById(R.id.tv_pay_amount)
            if (orderItem.paymethod == "积分" || orderItem.paymethod == resources.getString(
                    R.string.yuzi
                )
            ) {

                // For point payments the amount is scaled by 100 and truncated to a whole number.
                // Building the BigDecimal from the decimal string keeps 0.29 as exactly 29; the
                // raw binary value 0.28999… would truncate to 28.
                tv_pay_amount.text = BigDecimal(orderItem.total_shouldpay.toString())
                    .multiply(BigDecimal("100")).toBigInteger().toString() + resources.getString(R.string.yuzi)
            } else {
                tv_pay_amount.text =
                    resources.getString(R.string.money_simple) + CommonUtil.moneyFormat(orderItem.total_shouldpay.toFloat())
            }
            // Status codes other than 2 grey the verification code and show the print start time
            // of the first file. This needs a non-empty file list, which initView checks before
            // calling.
            if (order!!.order_status_code != 2) {
                tv_verification_code.setTextColor(resources.getColor(R.color.light_black_6))
                val tvPrintTime: TextView = mHeaderNemu.findViewById(R.id.tv_print_time)
                tvPrintTime.text = orderItem.getfilelist()!!.get(0).printstarttime
            }
            val tvPrintPlace: TextView = mHeaderNemu.findViewById(R.id.tv_print_place)
            tvPrintPlace.text = orderItem.print_in_school_name
            val txtrefunds: TextView = mHeaderNemu.findViewById(R.id.txt_money)
            // Same points-or-money rule as the pay amount above, applied to price_after_discount.
            if (orderItem.paymethod == "积分" ||
                orderItem.paymethod == resources.getString(R.string.yuzi)
            )
                txtrefunds.text =
                    BigDecimal(orderItem.price_after_discount.toString())
                        .multiply(BigDecimal("100")).toBigInteger().toString() + resources.getString(R.string.yuzi)
            else
                txtrefunds.text =
                    resources.getString(R.string.money_simple) + CommonUtil.moneyFormat(orderItem.price_after_discount)

            //联系客服
            val tv_help: TextView = mHeaderNemu.findViewById(R.id.tv_help)
            // The presenter fetches the user's profile and then calls connectConsumerService.
            tv_help.setOnClickListener {
                presenter!!.getPersonalInfo(retrofit)
            }
        } else {
            // Refund-error layout: it reuses several ids of the normal header, but fills them with
            // different fields.
            mHeaderNemu = LayoutInflater.from(this@OrderDetailsActivity).inflate(
                R.layout.header_error_order_detail,
                null
            )
            val txtOrderNum: TextView = mHeaderNemu.findViewById(R.id.tv_order_num)
            txtOrderNum.text = orderItem.order_number
            val txtCreateTime: TextView = mHeaderNemu.findViewById(R.id.tv_order_time)
            txtCreateTime.text = orderItem.create_time
            // tv_add_order_type shows print_school_name here, tv_pay_order_type shows the order
            // type, and tv_verification_code shows the refund reason.
            val txtOrderType: TextView = mHeaderNemu.findViewById(R.id.tv_add_order_type)
            txtOrderType.text = orderItem.print_school_name
            val txt_pay: TextView = mHeaderNemu.findViewById(R.id.tv_pay_order_type)
            txt_pay.text = orderItem.order_type_name
            val txt_refund_reason_name: TextView =
                mHeaderNemu.findViewById(R.id.tv_verification_code)
            txt_refund_reason_name.text = orderItem.refund_reason_name
            val txt_print_paper_cnt: TextView = mHeaderNemu.findViewById(R.id.tv_youhui)
            // file_list must be non-null here; its size becomes the copy count shown in tv_youhui.
            txt_print_paper_cnt.text = getString(
                R.string.copys_after,
                orderItem.file_list!!.size
            )
            val text_rufund_amount: TextView = mHeaderNemu.findViewById(R.id.tv_cha_e)
            text_rufund_amount.text =
                resources.getString(R.string.money_simple) + CommonUtil.moneyFormat(
                    orderItem.refund_amount.toFloat()
                )
            val txt_order_store_name: TextView = mHeaderNemu.findViewById(R.id.tv_order_store)
            txt_order_store_name.text = orderItem.school_name
            val txt_print_name: TextView = mHeaderNemu.findViewById(R.id.tv_reject_des)
            val tv_reject: TextView = mHeaderNemu.findViewById(R.id.tv_reject)
            // The rejection label and its text are shown only when refund_description is neither
            // null nor empty; otherwise both are GONE, so no empty row is left.
            if (orderItem.refund_description != null && orderItem.refund_description != "") {
                tv_reject.visibility = View.VISIBLE
                txt_print_name.visibility = View.VISIBLE
                txt_print_name.text =
                    orderItem.refund_description
            } else {
                tv_reject.visibility = View.GONE
                txt_print_name.visibility = View.GONE
            }
            val tv_help: TextView = mHeaderNemu.findViewById(R.id.tv_help)
            tv_help.setOnClickListener {
                // presenter is already assigned by initView before this view exists, so the check
                // only matters if the click outlives that setup.
                if (presenter != null) {
                    presenter!!.getPersonalInfo(retrofit)
                }
            }
        }
        return mHeaderNemu
    }

    /**
     * Sets up the top bar, then configures the list and buttons according to which intent extra is
     * present. If neither extra is there, the screen is left with no list content.
     */
    override fun initView() {
        initTopBar(resources.getString(R.string.order_detail))
        mtopBar.setRightBtnVisible(View.INVISIBLE)
        mtopBar.setonLeftBtnClickListener { finish() }
        //如果是正常订单
        if (intent != null && intent.hasExtra("order")) {
            order = intent.getParcelableExtra("order")
            orderid = order!!.order_id
            presenter = OrderDetailPresenter(this, order!!)
            //如果文件列表不为空,就添加顶部信息
            if (!order!!.filelist.isEmpty()) {
                findViewById<ListView>(R.id.listview).addFooterView(createFooter(order!!))
            }
            findViewById<ListView>(R.id.listview).adapter = presenter!!.createAdapter()
            findViewById<TextView>(R.id.tv_refund).setOnClickListener {
                // Status code 7 sends the order id, as a String, to RefundReportActivity. Every
                // other status starts the reason-dialog refund flow through the presenter.
                if (order!!.order_status_code == 7) {
                    val intent = Intent(this@OrderDetailsActivity, RefundReportActivity::class.java)
                    intent.putExtra("order_id", order!!.order_id.toString())
                    startActivity(intent)
                } else {
                    presenter!!.getRefundReason(retrofit)
                }
                // An analytics event is logged for every refund click, whichever path it took.
                MobclickAgent.onEvent(mContext, this.getResources().getString(R.string.my_oder_refund_click))
            }
            findViewById<TextView>(R.id.tv_again_print).setOnClickListener {
                presenter!!.addOrderAgain(order, retrofit)
                MobclickAgent.onEvent(mContext, this.getResources().getString(R.string.my_oder_print_again_click))
            }
            // Status codes 3 and 4 grey out the refund button and disable it, so neither refund
            // path can start.
            when (order!!.order_status_code) {
                //退款按钮置灰且不可点击
                3, 4 -> {
                    findViewById<TextView>(R.id.tv_refund).setBackgroundResource(R.drawable.btn_shape_cancel_n)
                    findViewById<TextView>(R.id.tv_refund).setTextColor(resources.getColor(R.color.light_black_c))
                    findViewById<TextView>(R.id.tv_refund).isEnabled = false
                    findViewById<TextView>(R.id.tv_refund).isClickable = false
                }
            }
            // Order type code 2 gets no item click handler, so its files cannot be previewed.
            if (order!!.order_type_code != 2) {
                //跳转至预览页面
                findViewById<ListView>(R.id.listview).setOnItemClickListener { parent, itemClick, position, id ->
                    try {
                        val intent = Intent(mContext, PreviewActivity::class.java)
                        val article = Article()
                        article.file_id = order!!.filelist[position].file_id
                        article.filename = order!!.filelist[position].filename
                        article.total_pages = order!!.filelist[position].total_pages
                        intent.putExtra("Article", article)
                        startActivity(intent)
                    } catch (e: Exception) {
                        // Clicking the footer row, whose position equals the file count (for
                        // example position 3 with three files), throws on the index and is
                        // ignored. Any other failure shows an error toast.
                        if (position == order!!.filelist.size) {
                        } else {
                            showError("文件异常")
                        }
                    }
                }
            }
        } else if (intent != null && intent.hasExtra("refund_error")) {
            // Refund-error orders do not set orderid, and their buttons get no click handlers in
            // this branch.
            order = intent.getParcelableExtra("refund_error")
            presenter = OrderDetailPresenter(this, order!!)
            // The refund-error footer is added before the adapter is set, whether or not the file
            // list is empty; the adapter is set for an empty list too so the footer shows.
            findViewById<ListView>(R.id.listview).addFooterView(createFooter(order!!))
            // With a null file_list no adapter is set, so the list stays without adapter.
            if (order!!.file_list != null) {
                findViewById<ListView>(R.id.listview).adapter = BeanAdapter(
                    this@OrderDetailsActivity, order!!.file_list, BeanAdapter.ItemHandleCallBack { holder, data, position ->
                        val file = data as ErrorRefundFile
                        // Each row needs at least four text views: name with icon, refund status,
                        // refunded pages and refunded money. Rows with fewer views are left
                        // unfilled.
                        if (holder.tvs.size >= 4) {
                            var drawable: Drawable? = null
                            // file_name must be non-null. It is lower-cased so that extensions
                            // like ".PDF" match the checks below.
                            val name: String = file.file_name!!.toLowerCase()
                            // The extension checks run in sequence with no else, so the last
                            // matching check wins. A name matching none leaves drawable null.
                            if (name.endsWith("doc") || name.endsWith("docx")) {
                                drawable = getContext().resources
                                    .getDrawable(R.mipmap.ic_word)
                            }
                            if (name.endsWith("pdf")) {
                                drawable = getContext().resources
                                    .getDrawable(R.mipmap.ic_pdf)
                            }
                            if (name.endsWith("xls") || name.endsWith("xlsx")) {
                                drawable = getContext().resources
                                    .getDrawable(R.mipmap.ic_excel)
                            }
                            if (name.endsWith("ppt") || name.endsWith("pptx")) {
                                drawable = getContext().resources
                                    .getDrawable(R.mipmap.ic_ppt)
                            }
                            if (name.endsWith("jpeg") || name.endsWith("jpg") || name.endsWith("png")) {
                                drawable = getContext().resources
                                    .getDrawable(R.mipmap.ic_photo)
                            }
                            // The identity-card flag overrides any icon chosen from the extension.
                            if (file.file_flag_code ==
                                Article.CREATOR.idcard
                            ) {
                                drawable = getContext().resources
                                    .getDrawable(R.mipmap.ic_idcard)
                                // Compound drawables need explicit bounds, so each icon is sized
                                // to a 22dp square before setCompoundDrawables.
                                drawable!!.setBounds(
                                    0,
                                    0,
                                    dpUtils.dip2px(
                                        getContext(),
                                        22f
                                    ),
                                    dpUtils.dip2px(
                                        getContext(),
                                        22f
                                    )
                                )
                            } else drawable?.setBounds(
                                0, 0, dpUtils.dip2px(
                                    getContext(), 22f
                                ),
                                dpUtils.dip2px(getContext(), 22f)
                            )
                            // When no icon matched, setBounds is skipped by the safe call and a
                            // null left drawable is set, which clears any icon.
                            holder.tvs.get(0)
                                .setCompoundDrawables(drawable, null, null, null)
                            holder.tvs.get(0).setText(file.file_name)
                            // Every row shows the whole order's refund_status_name, not a per-file
                            // status.
                            holder.tvs.get(1).setText(order!!.refund_status_name)
                            holder.tvs.get(2)
                                .setText(getString(R.string.page_s, file.refund_paper_number.toString()))
                            if (holder.tvs.get(3) != null)
                                holder.tvs.get(3).setText(getString(R.string.money_before, file.refund_money))
                        }
                    }, R.layout.refund_order_dtl_item)
            }
        }
    }

    /**
     * The application context is returned, which the adapter above also uses to load its
     * drawables.
     */
    override fun getContext(): Context = applicationContext

    override fun getDbmanger(): DbManager = dbManager

    override fun startToPrintListActivity() {
    }

    override fun showToast(msg: String) {
        mToastUtil.showShortToast(msg)
    }

    override fun connectConsumerService(userInfo: UserInfo) {
        // The chat screen's look and the user data are customised only when cached options with a
        // uiCustomization exist. The service screen opens either way.
        if (YSOptionsCache.ysfOptions != null && YSOptionsCache.ysfOptions!!.uiCustomization != null) {
            val mysyUserInfo = YSFUserInfo()
            mysyUserInfo.userId = userInfo.nickname
            // The data field is the JSON array from userInfoData as a string, holding nickname,
            // cellphone and the fixed email "未知".
            mysyUserInfo.data = userInfoData(userInfo.nickname, userInfo.cellphone, "未知").toString()
            Unicorn.setUserInfo(mysyUserInfo)
            //修改聊天界面title样式
            YSOptionsCache.ysfOptions!!.uiCustomization.titleBarStyle = 0
            YSOptionsCache.ysfOptions!!.uiCustomization.titleBackgroundResId = R.color.black
            YSOptionsCache.ysfOptions!!.uiCustomization.buttonBackgroundColorList = R.drawable.selector_kefu_color
            //修改消息右侧头像
            YSOptionsCache.ysfOptions!!.uiCustomization.rightAvatar = userInfo.headportrait_addr
            //设置头像形状
            YSOptionsCache.ysfOptions!!.uiCustomization.avatarShape = 0
        }
        // The consult source and screen title are the fixed "示例客服" label, with no source URI or
        // custom field.
        val source = ConsultSource(null, "示例客服", null)
        Unicorn.openServiceActivity(this, "示例客服", source)
    }


    /**
     * Builds an entry array of three objects with keys real_name, mobile_phone and email, in that
     * order.
     */
    private fun userInfoData(name: String?, mobile: String?, email: String?): JSONArray {
        val array = JSONArray()
        array.put(userInfoDataItem("real_name", name, false, -1, null, null))
        array.put(userInfoDataItem("mobile_phone", mobile, false, -1, null, null))
        array.put(userInfoDataItem("email", email, false, -1, null, null))
        return array
    }

    private fun userInfoDataItem(
        key: String,
        value: Any?,
        hidden: Boolean,
        index: Int,
        label: String?,
        href: String?
    ): JSONObject? {
        // Optional keys are written only when meaningful: hidden only if true, index only if zero
        // or more, label and href only if non-empty. The calls above pass none of them, so each
        // object holds just key and value.
        val json = JSONObject()
        try {
            json.put("key", key)
            // With org.json, putting a null value removes the key, so a null nickname or phone
            // yields an entry without "value".
            json.put("value", value)
            if (hidden) {
                json.put("hidden", true)
            }
            if (index >= 0) {
                json.put("index", index)
            }
            if (!TextUtils.isEmpty(label)) {
                json.put("label", label)
            }
            if (!TextUtils.isEmpty(href)) {
                json.put("href", href)
            }
            return json
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    @BusReceiver
    fun onReasonSelectedEvent(refundReasonID: RefundReasonID) {
        // Refunds the order in orderid with the reason id from the dialog event, through the
        // presenter.
        presenter!!.refund(orderid, refundReasonID.id, retrofit)
    }
}
