/*
 * Runs the payment screen for a print order, or for an appointment order when a pre_time_data
 * extra is present, and serves as the view that ForPrintListPresenter calls back into. initView
 * reads the params extra for the starting coupon id and file list, builds the presenter and wires
 * the pay button and payment-method sheet, then asks the presenter to count the price; results
 * come back through onCountMoneySuccess and the two setCoupons overloads. The chosen payment
 * method is kept in the tag of the paymethod_status view (null for points, 1 for Alipay, 2 for
 * WeChat), and the price in points is kept in the tag of tv_real_pay_points, so these views carry
 * state between callbacks. After an order is added, the flow moves on to SwitchPayTypeActivity,
 * PaySuccessActivity or a micro print list, and onActivityResult chains request codes 5555, 456
 * and 678 into recounting, the success screen and finishing with RESULT_OK.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.content.Intent
import android.os.Parcelable
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.Coupon
import cn.edu.brarador.cqutprint.api.domain.PrintorSupportBean
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PreMachineParams
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PreTimeData
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintListInfo
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.module.print.ForPrintListConstract
import cn.edu.brarador.cqutprint.module.print.presenter.ForPrintListPresenter
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroPrintListActivity
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.ActionSheetDialog
import com.jakewharton.rxbinding.view.RxView
import com.pizidea.imagepicker.Util
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class PreOrderPayActivity : BaseActivity(), ForPrintListConstract.IForPrintListView {

    override fun showQuestionWarn(v: View?) {
        TODO("not implemented")
    }

    override fun isDataEmpty(flag: Boolean) {
        TODO("not implemented")
    }

    /**
     * Makes the coupon row open CouponActivity, and a tap does nothing while the presenter's
     * coupon list is empty. Before launching, every coupon whose code_id equals the current
     * promotion_ids is flagged selected, so the picker opens with the current choice marked. The
     * picked id comes back under request code 5555.
     */
    override fun createListFooter() {
        val coupon_layout = findViewById<RelativeLayout>(R.id.rl_coupon)
        coupon_layout.setOnClickListener {
            if (printListPresenter.coupons.isEmpty()) {
                return@setOnClickListener
            }
            val intent = Intent(this, CouponActivity::class.java)
            for (index in 0 until printListPresenter.coupons.size) {
                if (printListPresenter.coupons[index].code_id == promotion_ids) {
                    printListPresenter.coupons[index].isSelected = true
                }
            }
            // The cast needs the presenter's list to be a java.util.ArrayList; any other
            // MutableList implementation would throw ClassCastException here.
            intent.putParcelableArrayListExtra("coupon", printListPresenter.coupons as java.util.ArrayList<out Parcelable?>)
            startActivityForResult(intent, 5555)
        }
    }
    override fun createListHeader(): View {
        TODO("not implemented")
    }

    lateinit var printListPresenter: ForPrintListPresenter
    override fun getSchoolid(): Int {
        return apiContentManager.systemCofig.school_id
    }

    override fun previewImage(url: String?) {
        TODO("not implemented")
    }

    override fun previewFile(article: Article?) {
        TODO("not implemented")
    }
    override fun gotoPrintSettingActivity(article: Article?) {
        TODO("not implemented")
    }

    /**
     * Selected coupon id, where 0 means no coupon. It is set from the params extra in initView,
     * reset by setCoupons(coupons), replaced by the picker result in onActivityResult, and passed
     * to every countMoney call.
     */
    private var promotion_ids: Int = 0
    fun getPromotion_ids_2(): Int {
        return promotion_ids
    }

    fun setPromotion_ids(promotionIds: Int) {
        promotion_ids = promotionIds
    }

    override fun getPromotion_id(): Int {
        return promotion_ids
    }

    /**
     * The same id as text, e.g. 12 gives "12", and no coupon gives "0".
     */
    override fun getPromotion_ids(): String {
        return promotion_ids.toString()
    }
    /**
     * While a coupon is applied, the row shows the discount as "-¥" plus the formatted money.
     * Otherwise it counts coupons with can_use == 1, e.g. can_use values 1, 0, 1 show 2 usable,
     * and an empty list hides the coupon row. The list is dereferenced with !! only in the
     * no-coupon branch, so a null list throws only there.
     */
    override fun setCoupons(money: Float, coupons: MutableList<Coupon>?) {
        if (promotion_ids != 0) {
            val count : TextView = findViewById(R.id.tv_coupon_count)
            count.setText("-¥" + CommonUtil.moneyFormat(money))
            // An analytics event is logged each time an applied coupon's discount is shown.
            MobclickAgent.onEvent(mContext, getResources().getString(R.string.pay_select_coupon))

        } else {
            if (coupons!!.size > 0) {
                val coupon_list_available = java.util.ArrayList<Coupon>()
                for (item: Coupon in coupons) {
                    if (item.can_use == 1) {
                        coupon_list_available.add(item)
                    }
                }
                val count: TextView = findViewById(R.id.tv_coupon_count)
                count.setText("" + coupon_list_available.size + "项优惠券可用")
                val coupon_layout: RelativeLayout = findViewById(R.id.rl_coupon)
                coupon_layout.visibility = View.VISIBLE
            } else {
                val count: TextView = findViewById(R.id.tv_coupon_count)
                count.setText("无优惠券可用")
                val coupon_layout: RelativeLayout = findViewById(R.id.rl_coupon)
                coupon_layout.setVisibility(View.GONE)
            }
        }
    }
    /**
     * Acts only when the layout has tv_coupon_count. It first resets promotion_ids to 0, which
     * drops any applied coupon, then shows the count of can_use == 1 coupons or hides the row when
     * the list is empty.
     */
    override fun setCoupons(coupons: MutableList<Coupon>?) {
        val countView: TextView? = findViewById(R.id.tv_coupon_count)

        if (countView!=null) {
            promotion_ids = 0
            if (coupons!!.size > 0) {
                val coupon_list_available = java.util.ArrayList<Coupon>()
                for (item: Coupon in coupons) {
                    if (item.can_use == 1) {
                        coupon_list_available.add(item)
                    }
                }
                val count: TextView = findViewById(R.id.tv_coupon_count)
                count.setText("" + coupon_list_available.size + "项优惠券可用")
                val coupon_layout: RelativeLayout = findViewById(R.id.rl_coupon)
                coupon_layout.visibility = View.VISIBLE
            } else {
                val count: TextView = findViewById(R.id.tv_coupon_count)
                count.setText("无优惠券可用")
                val coupon_layout: RelativeLayout = findViewById(R.id.rl_coupon)
                coupon_layout.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Passes the detail ids, point balance, amount due, order id and file ids on. A RESULT_OK for
     * request code 456 leads to the success screen in onActivityResult.
     */
    override fun gotoSwitchPayTypeActivity(pre_queue_detail_ids: String?, points: String?, should_pay: String?, fileIDs: String?, orderid: Long) {
         closeProgressDialog()
        val intent = Intent(this, SwitchPayTypeActivity::class.java)
        intent.putExtra("pre_queue_detail_ids", pre_queue_detail_ids)
        intent.putExtra("remainPoints", points)
        intent.putExtra("shouldPayPonits", should_pay)
        intent.putExtra("order_id", orderid)
        intent.putExtra("shareFileID", fileIDs)
        startActivityForResult(intent, 456)
    }

    /**
     * If the launching intent carries machine_name, the flow fetches the micro print list for that
     * machine instead of opening the success screen. The progress dialog shown here is closed in
     * setMicroToPrintList.
     */
    override fun gotoPaySuccessActivity(code: String?, total_shouldpay: String?, shareFileid: String?) {
         closeProgressDialog()
        //打印列表中带有机器名的需要的智能打印列表
        if (intent.getStringExtra("machine_name")!=null) {
            val machine_name =intent.getStringExtra("machine_name")!!
            printListPresenter.getMicroToPrintList(machine_name)
            showProgressDialog()
        }else{
            // This local intent shadows the activity's own intent, which is why pre_time_data
            // below is read through getIntent().
            val intent = Intent(this, PaySuccessActivity::class.java)
            intent.putExtra("total_shouldpay", total_shouldpay)
            intent.putExtra("code", code)
            intent.putExtra("shareIDs", shareFileid)
            intent.putExtra("school_id", apiContentManager.systemCofig.school_id)
            // The Long order id is narrowed to Int, so ids outside the Int range would wrap.
            intent.putExtra("order_id", printListPresenter.orderid.toInt())
            intent.putExtra("pre_time_data",getIntent().getParcelableExtra<PreTimeData>("pre_time_data"))
            startActivityForResult(intent, 678)
        }
    }

    /**
     * Converts the real price to points at 100 points per money unit, e.g. 1.25 gives 125. The
     * result is stored as the tag that the Alipay and WeChat sheet items check. A zero price
     * forces the method back to points (tag null), since those items refuse a zero price.
     */
    override fun onCountMoneySuccess(moneyShouldPay: Float, moneyRealPay: Float, fileCount: Int, totalPages: Int) {
        // Going through the float's decimal string into BigDecimal keeps binary float error out of
        // the multiply. toBigInteger drops any fraction, e.g. 0.005 gives 0.
        findViewById<TextView>(R.id.tv_real_pay_points).setTag(BigDecimal(java.lang.Float.toString(moneyRealPay)).multiply(BigDecimal("100")).toBigInteger())
        if (findViewById<TextView>(R.id.tv_real_pay_points).getTag().toString().toInt() === 0 ){
            findViewById<TextView>(R.id.paymethod_status).setTag(null)
            findViewById<TextView>(R.id.paymethod_status).setText(getResources().getString(R.string.yuzi_pay))
            val payicon = getResources().getDrawable(R.mipmap.ic_pay_coin)
            val jump = getResources().getDrawable(R.mipmap.ic_btn_right)
            payicon.setBounds(0, 0, Util.dp2px(getContext(), 30f), Util.dp2px(getContext(), 30f))
            jump.setBounds(0, 0, Util.dp2px(getContext(), 10f), Util.dp2px(getContext(), 15f))
            findViewById<TextView>(R.id.paymethod_status).setCompoundDrawables(payicon, null, jump, null)
        }
        findViewById<TextView>(R.id.tv_real_pay_points).setText(getResources().getString(R.string.yuzi_after, BigDecimal(moneyRealPay.toString()).multiply(BigDecimal("100")).toBigInteger()))
        // A null method tag means points, so the total is shown in points; with tag 1 or 2 it is
        // shown as formatted money.
        if (findViewById<TextView>(R.id.paymethod_status).getTag()==null){
            findViewById<TextView>(R.id.tv_real_pay).setText(getResources().getString(R.string.yuzi_after, BigDecimal(moneyRealPay.toString()).multiply(BigDecimal("100")).toBigInteger()))
        }else{
            findViewById<TextView>(R.id.tv_real_pay).setText(getString(R.string.money_before,CommonUtil.moneyFormat(moneyRealPay)))
        }
        // For an appointment order, total_money takes the displayed price before the reward.
        // tv_real_pay is then rewritten to the price plus reward_amount, e.g. 1.25 and 0.50 give
        // 1.75, shown as 175 points or as money depending on the method tag.
        if (getIntent().getParcelableExtra<PreTimeData>("pre_time_data") != null) {
            findViewById<TextView>(R.id.total_money).setText(findViewById<TextView>(R.id.tv_real_pay).getText())
            val preTimeData: PreTimeData? = getIntent().getParcelableExtra<PreTimeData>("pre_time_data")
            if (preTimeData != null) {
                val sum = BigDecimal(moneyRealPay.toString()).add(BigDecimal(preTimeData.reward_amount)).toFloat()
                if (findViewById<TextView>(R.id.paymethod_status).getTag()==null){
                    findViewById<TextView>(R.id.tv_real_pay).setText(getResources().getString(R.string.yuzi_after, BigDecimal(sum.toString()).multiply(BigDecimal("100")).toBigInteger()))
                }else{
                    findViewById<TextView>(R.id.tv_real_pay).setText(getString(R.string.money_before,CommonUtil.moneyFormat(sum)))
                }

            }
        }
    }

    /**
     * promotion_id and promotion_ids carry the same coupon id under two keys. The machine list
     * cast needs an ArrayList, just like the coupon list.
     */
    override fun gotoPrintTipsActivity(articleList: MutableList<Article>?, machineListBeen: MutableList<PrintorSupportBean.MachineListBean>?) {
        val intent = Intent(this,PrintPayTipsActivity::class.java)
        intent.putExtra("ActicleList", articleList as java.io.Serializable)
        intent.putExtra("school_id",apiContentManager.systemCofig.school_id)
        intent.putExtra("promotion_id",getPromotion_id())
        intent.putExtra("promotion_ids",promotion_ids)
        intent.putParcelableArrayListExtra("printorSupportBean", machineListBeen as java.util.ArrayList<out android.os.Parcelable>)
        startActivity(intent)
    }

    /**
     * Closes the dialog opened in gotoPaySuccessActivity and forwards the fetched list together
     * with the same machine_name extra.
     */
    override fun setMicroToPrintList(microPrintListInfo: MicroPrintListInfo?) {
        closeProgressDialog()
        val intent = Intent(this,MicroPrintListActivity::class.java)
        intent.putExtra("printList",microPrintListInfo as Parcelable?)
        intent.putExtra("machine_name",getIntent().getStringExtra("machine_name"))
        startActivity(intent)
    }

    override fun getFragmentManagerOne(): FragmentManager {
        return supportFragmentManager
    }

    override fun getPreTimeData(): PreTimeData? {
        return getIntent().getParcelableExtra<PreTimeData>("pre_time_data")
    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_pre_order_pay
    }

    /**
     * Order matters here: promotion_ids and printListPresenter are assigned before the click
     * handlers are wired and before the final countMoney call, which uses the coupon id taken from
     * params. A missing params extra, or a null file_list, throws on the !! operators.
     */
    override fun initView() {
        val linearLayout :RelativeLayout = findViewById(R.id.rl_files)
        linearLayout.visibility =View.GONE
        // An appointment order hides the warning block, shows the appointment panel and fills it
        // from pre_time_data. Any other order hides that panel.
        if (getIntent().getParcelableExtra<PreTimeData>("pre_time_data") != null){
            val linearLayout : ConstraintLayout = findViewById(R.id.warn_attention)
            linearLayout.visibility =View.GONE
            val layout: ConstraintLayout = findViewById(R.id.pre_layout)
            layout.visibility = View.VISIBLE
            initTopBar(getString(R.string.pre_success))
            // The extra is read again and cast; the if above has already checked that it is
            // non-null.
            val preTimeData: PreTimeData = getIntent().getParcelableExtra<Parcelable>("pre_time_data") as PreTimeData
            findViewById<TextView>(R.id.total_money).setText(preTimeData.realPay)
            findViewById<TextView>(R.id.pre_waittime).setText(Html.fromHtml(getString(R.string.pre_waittime,preTimeData.estimated_time)))
            findViewById<TextView>(R.id.terminal_name).setText(preTimeData.terminal_name)
            // The appointment day and time frame are joined with one space.
            findViewById<TextView>(R.id.pre_time).setText(preTimeData.appointment_day + " " + preTimeData.time_frame_name)
            findViewById<TextView>(R.id.gift_money).setText(getString(R.string.money_before,preTimeData.reward_amount))
        }else{
            val layout: ConstraintLayout = findViewById(R.id.pre_layout)
            layout.visibility = View.GONE
            initTopBar(getString(R.string.no_pre_pay))
        }
        val params: PreMachineParams? = getIntent().getParcelableExtra<PreMachineParams>("params")
        promotion_ids = params!!.coupon_id
        val layout_coupon: View = findViewById(R.id.layout_coupon)
        // The coupon block is hidden on both paths.
        layout_coupon.visibility =View.GONE
        val topBar : TopBar = findViewById(R.id.topBar)
        topBar.setonLeftBtnClickListener(TopBar.onLeftBtnClickListener {
            this.supportFinishAfterTransition()
        })
        val apiService: ApiService = retrofit.create(ApiService::class.java)
        val filelist = getIntent().getParcelableExtra<PreMachineParams>("params")?.file_list

        printListPresenter = ForPrintListPresenter(this, this, apiService,filelist!!)
        // throttleFirst ignores further taps for 5 seconds after one is handled, so a quick double
        // tap cannot add two orders. An order is added only if at least one modelListData item is
        // checked. The method code sent is 3 when the tag is null (points), or the tag value 1 or
        // 2. The empty error handler swallows stream errors.
        RxView.clicks(findViewById<Button>(R.id.btn_pay)).throttleFirst(5, TimeUnit.SECONDS).subscribe({
             showProgressDialog()
            var selectItem = false
            for (index in 0 until printListPresenter.modelListData.size) {
                if (printListPresenter.modelListData[index].checked) {
                    selectItem = true
                }
            }
            if (selectItem) {
                printListPresenter.addOrder(if (findViewById<TextView>(R.id.paymethod_status).getTag() === null) 3 else findViewById<TextView>(R.id.paymethod_status).getTag().toString().toInt())
                MobclickAgent.onEvent(mContext, getResources().getString(R.string.to_print_list_page_pay_and_share))
            } else {
                closeProgressDialog()
                showLongToast(getResources().getString(R.string.please_select))
            }
        }, {
        })
        // Each tap opens a fresh sheet whose cancel text, first item and second item are labelled
        // points, Alipay and WeChat. The third listener resets the method to points.
        RxView.clicks(findViewById<TextView>(R.id.paymethod_status)).subscribe{
            val mDialog = ActionSheetDialog.newInstance()
            mDialog.setCancelText(getResources().getString(R.string.yuzi_pay))
            mDialog.setFirstText(getResources().getString(R.string.alipay_text))
            mDialog.setSecondText(getResources().getString(R.string.wechat_pay))
            mDialog.setActionFirstOnClickListener(View.OnClickListener {
                // Reads the tag onCountMoneySuccess sets (null until then). At zero the method
                // stays on points.
                if (findViewById<TextView>(R.id.tv_real_pay_points).getTag()?.toString()?.toInt() == 0) {
                    showLongToast(getResources().getString(R.string.zero_only_yuzi))
                } else {
                    // Tag 1 is the code the pay button later passes to addOrder for Alipay.
                    findViewById<TextView>(R.id.paymethod_status).setTag(1)
                    findViewById<TextView>(R.id.paymethod_status).setText(getResources().getString(R.string.alipay_text))
                    val payicon = getResources().getDrawable(R.mipmap.ic_alipay)
                    val jump = getResources().getDrawable(R.mipmap.ic_btn_right)
                    payicon.setBounds(0, 0, Util.dp2px(getContext(), 30f), Util.dp2px(getContext(), 30f))
                    jump.setBounds(0, 0, Util.dp2px(getContext(), 10f), Util.dp2px(getContext(), 15f))
                    findViewById<TextView>(R.id.paymethod_status).setCompoundDrawables(payicon, null, jump, null)
                }
            })
            mDialog.setActionSecondOnClickListener(View.OnClickListener {
                // Same zero-price guard as the Alipay item, so WeChat cannot be chosen for a free
                // order.
                if (findViewById<TextView>(R.id.tv_real_pay_points).getTag()?.toString()?.toInt() == 0) {
                    showLongToast(getResources().getString(R.string.zero_only_yuzi))
                } else {
                    // Tag 2 is the code passed to addOrder for WeChat.
                    findViewById<TextView>(R.id.paymethod_status).setTag(2)
                    findViewById<TextView>(R.id.paymethod_status).setText(getResources().getString(R.string.wechat_pay))
                    val payicon = getResources().getDrawable(R.mipmap.ic_wx_pay)
                    val jump = getResources().getDrawable(R.mipmap.ic_btn_right)
                    payicon.setBounds(0, 0, Util.dp2px(getContext(), 30f), Util.dp2px(getContext(), 30f))
                    jump.setBounds(0, 0, Util.dp2px(getContext(), 10f), Util.dp2px(getContext(), 15f))
                    findViewById<TextView>(R.id.paymethod_status).setCompoundDrawables(payicon, null, jump, null)
                }
            })
            mDialog.setActionRhirdOnClickListener(View.OnClickListener {
                // A null tag restores points, which the pay button sends as code 3.
                findViewById<TextView>(R.id.paymethod_status).setTag(null)
                findViewById<TextView>(R.id.paymethod_status).setText(getResources().getString(R.string.yuzi_pay))
                val payicon = getResources().getDrawable(R.mipmap.ic_pay_coin)
                val jump = getResources().getDrawable(R.mipmap.ic_btn_right)
                payicon.setBounds(0, 0, Util.dp2px(getContext(), 30f), Util.dp2px(getContext(), 30f))
                jump.setBounds(0, 0, Util.dp2px(getContext(), 10f), Util.dp2px(getContext(), 15f))
                findViewById<TextView>(R.id.paymethod_status).setCompoundDrawables(payicon, null, jump, null)
            })
            mDialog.show(supportFragmentManager, "paymethod")
        }
        // Initial price count with the coupon id from params. The result arrives in
        // onCountMoneySuccess, and the activity details are requested after it.
        printListPresenter.countMoney(apiContentManager.systemCofig.school_id, promotion_ids)
        printListPresenter.getActivityDetailBySchoolID(apiContentManager.systemCofig.school_id)
    }

    override fun showLoading(msg: String) {
         showProgressDialog(msg, true)
    }

    /**
     * Chains the screens. Request 5555 recounts the price with the picked coupon, 456 (pay type
     * done) opens the success screen under 678, and 678 reports RESULT_OK to the launching screen
     * and closes this one. Other codes, and results that are not OK, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing code_id falls back to 0, which means no coupon, and the total is recounted.
        if (requestCode == 5555 && resultCode === RESULT_OK) {
            promotion_ids =data!!.getIntExtra("code_id",0)
            printListPresenter.countMoney(apiContentManager.systemCofig.school_id,promotion_ids)
        } else if (requestCode == 456 && resultCode === RESULT_OK) {
            // Unlike gotoPaySuccessActivity, this path passes no code, total or share ids, only
            // the school, order and pre_time_data.
            val intent = Intent(this, PaySuccessActivity::class.java)
            intent.putExtra("school_id", apiContentManager.systemCofig.school_id)
            intent.putExtra("order_id", printListPresenter.orderid.toInt())
            intent.putExtra("pre_time_data",getIntent().getParcelableExtra<Parcelable>("pre_time_data"))
            startActivityForResult(intent, 678)
        } else if (requestCode == 678 && resultCode === RESULT_OK) {
            // The RESULT_OK tells whoever launched this screen that payment finished.
            setResult(RESULT_OK)
            supportFinishAfterTransition()
        }
    }

    override fun menuPermission() {
    }

}
