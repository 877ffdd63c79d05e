/*
 * Lets the user top up a points balance by picking a preset amount or typing one, then paying with
 * one of five methods that the system config enables. A payment-row click stores a method code in
 * paymethod and asks MyPursePresenter to create an order for the amount. pay() takes an OrderId,
 * remembers it in order_id, and sends it to the matching payment SDK by that code. Results return
 * through Bus receivers, fragment arguments or presenter callbacks. Most paths reset checkTimes
 * and poll the server with checkOrderPay, and the shared CardViewModel's order_third_status then
 * decides success or failure. On success the balance is refreshed and toXinYuan either opens
 * RechargeSuccessActivity or fetches a gift bundle for a CouponDialog.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import cmbapi.CMBApiFactory
import cmbapi.CMBRequest
import cmbapi.CMBResponse

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.Coupon
import cn.edu.brarador.cqutprint.api.domain.OrderItem
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityBgImage
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityStatusResult
import cn.edu.brarador.cqutprint.api.domain.coupon.ActivityJoinRes
import cn.edu.brarador.cqutprint.api.domain.coupon.CouponFirstModel
import cn.edu.brarador.cqutprint.api.domain.coupon.CouponRechargeModel
import cn.edu.brarador.cqutprint.api.domain.ktdomain.AbcTokenID
import cn.edu.brarador.cqutprint.api.domain.ktdomain.unionPaySign
import cn.edu.brarador.cqutprint.api.domain.requestBean.OrderId
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.db.DbManager
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.myorder2.OrderDetailContract
import cn.edu.brarador.cqutprint.module.myorder2.model.OrderDetailModel
import cn.edu.brarador.cqutprint.module.pay.PayFactory
import cn.edu.brarador.cqutprint.module.personalCenter.MyPurseContract
import cn.edu.brarador.cqutprint.module.personalCenter.presenter.MyPursePresenter
import cn.edu.brarador.cqutprint.module.print.ForPrintListConstract
import cn.edu.brarador.cqutprint.uilib.ResizableImageView
import cn.edu.brarador.cqutprint.uilib.dialog.CouponDialog
import cn.edu.brarador.cqutprint.uilib.dialog.RechargeFailedDialog
import cn.edu.brarador.cqutprint.viewmodels.CardViewModel
import cn.edu.brarador.cqutprint.wxapi.WXPayEntryActivity

import com.bumptech.glide.Glide
import com.example.caller.BankABCCaller
import com.google.gson.Gson
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent
import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver
import com.umeng.analytics.MobclickAgent
import com.unionpay.UPPayAssistEx

import java.io.UnsupportedEncodingException
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_my_purse.*

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Acts as the purse view for MyPursePresenter's callbacks, and as the listener that
 * OrderDetailModel.getActivityJoin reports to through onSuccess and onFailed.
 */
class MyPurseFragment : BaseFragment(), MyPurseContract.IMyPurseView, OrderDetailContract.IOrderDetailModule.OngetActivityJoinListener {

    /**
     * The synthetic view properties used below, such as edt_money and rl_alipay, come from this
     * same fragment_my_purse layout.
     */
    override fun getLayoutResouceID(): Int {
        return R.layout.fragment_my_purse
    }

    /**
     * Scoped to the host activity through requireActivity(), so the instance and its
     * order_third_status are shared with everything else in that activity, not owned by this
     * fragment.
     */
    internal lateinit var cardViewModel: CardViewModel
    /**
     * Copied from the "reward" argument; only the value 1 makes the first_recharge entry visible
     * in initView.
     */
    private var isShow: Int = 0
    /**
     * Comes from the "school_id" argument and is 0 when that key is missing. It is sent with
     * countPoints, getRmb2Point and getActivityJoin.
     */
    private var school_id: Int = 0
    private var pursePresenter: MyPursePresenter? = null
    private var orderDetailModel: OrderDetailModel? = null
    /**
     * Set only by pay(). The bank and union-pay Bus receivers dereference it with !!, so they must
     * only arrive after pay() has run in this same fragment instance.
     */
    private var order_id: OrderId? = null
    /**
     * The amount in yuan currently picked from the presets. It starts at 5 to match the 5-yuan
     * pair that viewMap marks in initView. The value 0 (RECHARGE_OTHER) means a typed amount, and
     * the pay clicks then read edt_money instead.
     */
    private var money = 5

    /**
     * A non-empty "order_id" argument means an order is already waiting for its result; initView
     * then starts polling that order instead of waiting for a new payment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = arguments
        if (b != null) {
            school_id = b.getInt("school_id")
            isShow = b.getInt("reward")
            isFromWallet = b.getString("order_id", "")
            Log.i("bankpay", "onCreate isFromWallet=" + isFromWallet)
        }
    }

    /**
     * Property initializers run at construction, before onCreate, so the argument value assigned
     * in onCreate is not overwritten by this empty default. Empty means no pending order.
     */
    private var isFromWallet: String = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * This runs after the view exists, because subscribeRvent, setYuanListener and most helpers
     * use requireView(). The presenter and the models are created first, since the calls and
     * listeners below use them.
     */
    override fun initView() {
        cardViewModel = ViewModelProviders.of(requireActivity(), ViewModelProvider.AndroidViewModelFactory(activity!!.application)).get(CardViewModel::class.java)
        orderDetailModel = OrderDetailModel()
        pursePresenter = MyPursePresenter(this)
        // These three requests return asynchronously through the view contract, for example
        // setWishStatus and setActivityImageBg below.
        pursePresenter?.getIntegration(retrofit)
        pursePresenter?.getWishStatus(retrofit, "1", apiContentManager.systemCofig.school_id.toString())
        pursePresenter?.getActivityImageBg(retrofit)
        subscribeRvent()
        // lengthfilter replaces any filters set on the field, so input is limited only by the
        // MyUtils checks.
        edt_money.filters = arrayOf(lengthfilter)
        disableAutoScrollToBottom()
        topBar.setTitle("我的钱包")
        topBar.setonLeftBtnClickListener {
            // The back button does not pop anything here; it posts a BackEvent and leaves
            // navigation to whoever receives it on the Bus.
            Bus.getDefault().post(MyFragmentActivity.BackEvent())
        }
        topBar.setRightText("鱼籽记录")
        topBar.setRightBtnVisible(View.VISIBLE)
        topBar.setonRightBtnClickListener { this@MyPurseFragment.startIntent(PointsRecordActivity::class.java) }
        // Hides the soft keyboard once the amount field loses focus, for example when a preset row
        // is tapped.
        edt_money.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    hidekeyboard(this@MyPurseFragment.activity, requireView().findViewById(R.id.edt_money))
                }
            }
        }


        // viewMap holds all twelve label views (six amounts and their six points texts). This
        // seeds the 5-yuan pair as selected to match money = 5. Colors are not applied until the
        // first selectPayMoney call runs changeTextColor.
        viewMap[tv_5_yuan] = true
        viewMap[tv_5_yuan_points] = true

        viewMap[tv_10_yuan] = false
        viewMap[tv_10_yuan_points] = false

        viewMap[tv_20_yuan] = false
        viewMap[tv_20_yuan_points] = false

        viewMap[tv_30_yuan] = false
        viewMap[tv_30_yuan_points] = false

        viewMap[tv_50_yuan] = false
        viewMap[tv_50_yuan_points] = false

        viewMap[tv_other] = false
        viewMap[tv_other_points] = false
        // The gift list shows whatever adapter the presenter owns. If the presenter were absent
        // the adapter would simply be null.
        gift_list.adapter = pursePresenter?.adapter
        if (isShow == 1) {
            first_recharge.visibility = View.VISIBLE
        } else {
            first_recharge.visibility = View.GONE
        }
        // Tapping the first-recharge entry only requests the coupon list; nothing is shown until
        // the presenter responds.
        first_recharge.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pursePresenter?.getCouponList(retrofit)
            }
        })

        menuPermission()

        setYuanListener()

        // Pending-order recovery: clear the stored return flags, restart the retry count at 0, and
        // poll the order id taken from the arguments. The id must be a decimal integer, because
        // toInt() has no fallback here.
        Log.i("bankpay", "isFromWallet=" + isFromWallet)
        if (isFromWallet.length > 0) {
            cleanFlag()
            checkTimes = 0
            showProgressDialog("支付结果查询中...")
            checkOrderPay(isFromWallet.toInt())
        }

        // Final verdict for polled orders. Only order_status_code 2 counts as paid and runs the
        // success path; any other code, or a null item, shows the bank-pay error. Every branch
        // closes the progress dialog opened before polling.
        cardViewModel.order_third_status.observe(this, Observer { item ->

            if (item != null) {
                if (item.order_status_code == 2) {
                    closeProgressDialog()
                    onAliyPaySuccess()
                } else {
                    closeProgressDialog()
                    showError(getString(R.string.error_bank_pay))
                }
            } else {
                closeProgressDialog()
                showError(getString(R.string.error_bank_pay))
            }
        })

    }

    /**
     * Runs on every edit of edt_money through the MyUtils checks. The lambda returns the value of
     * its last call, limitTo4Digit.
     */
    var lengthfilter: InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        //限制只取整数
        MyUtils.intFilter(dest, dstart, dend, source)
        //限制长度
        MyUtils.limitTo4Digit(dest, dstart, dend, source)
    }


    /**
     * A payment row is visible only when functionItems holds its exact name_key; an empty list
     * hides every row. Duplicate keys just set the same flag again. For APPUNIONPAY, menu_desc is
     * taken from the last matching item.
     */
    private fun menuPermission() {
        var union_pay_show = false
        var union_pay_description = ""
        var alipay_show = false
        var wxpay_show = false
        var cmb_show = false
        var abc_show = false
        var yuzi_show = false
        //菜单权限控制
        for (item in apiContentManager.systemCofig.functionItems) {

            if (item.name_key == "ALIPAY") {
                alipay_show = true
            }
            if (item.name_key == "WECHATPAY") {
                wxpay_show = true
            }
            if (item.name_key == "APPCMBPAYMENT") {
                cmb_show = true
            }
                if (item.name_key == "APPABCHINAPAY") {
                abc_show = true
            }
            if(item.name_key == "FISHCOINPURCHASE"){
                yuzi_show =true
            }
            if (item.name_key == "APPUNIONPAY") {
                union_pay_show = true
                union_pay_description = item.menu_desc
            }

        }
        // The union-pay row also shows the config's description text when the row is enabled.
        if(!union_pay_show){
            rl_union_pay.visibility = View.GONE
        }else{
            rl_union_pay.visibility = View.VISIBLE
            union_bank_des.text =union_pay_description
        }

        if (alipay_show) {
            rl_alipay.visibility = View.VISIBLE
        } else {
            rl_alipay.visibility = View.GONE
        }
        if (wxpay_show) {
            rl_wxpay.visibility = View.VISIBLE
        } else {
            rl_wxpay.visibility = View.GONE
        }

        if (cmb_show) {
            rl_bankpay.visibility = View.VISIBLE
        } else {
            rl_bankpay.visibility = View.GONE
        }

        if (abc_show) {
            rl_abc_bankpay.visibility = View.VISIBLE
        } else {
            rl_abc_bankpay.visibility = View.GONE
        }

        // FISHCOINPURCHASE controls the whole points top-up container, not a single payment row.
        if(yuzi_show){
            yuzi_charge_container.visibility =View.VISIBLE
        }else{
            yuzi_charge_container.visibility =View.GONE
        }

    }

    /**
     * Wires the amount field's text stream and the five payment-row click streams. All of them are
     * subscribed for the fragment's lifetime and never unsubscribed here.
     */
    private fun subscribeRvent() {
        // observeOn is placed before map, so the mapping step, which reads and changes views, runs
        // on the main thread.
        RxTextView.textChangeEvents(requireView().findViewById(R.id.edt_money))
                .observeOn(AndroidSchedulers.mainThread())
                .map(object : Func1<TextViewTextChangeEvent, Int> {
                    override fun call(textViewTextChangeEvent: TextViewTextChangeEvent): Int {
                        val start = textViewTextChangeEvent.start()
                        val before = textViewTextChangeEvent.before()
                        val count = textViewTextChangeEvent.count()
                        // RxBinding emits the field's current state on subscribe with start,
                        // before and count all 0. Mapping that to -1 lets onNext ignore it.
                        if (start == 0 && before == 0 && count == 0) {
                            return -1
                        } else if ((start == 0 && before == 1) || TextUtils.isEmpty(textViewTextChangeEvent.text())) {
                            selectPayMoney(this@MyPurseFragment.money)
                            requireView().findViewById<LinearLayout>(R.id.ly_other).isSelected = false
                            return 0
                        } else {
                            // Any other edit switches the selection to "other", which sets
                            // this.money to 0, and emits the typed number. For example, "12" maps
                            // to 12.
                            selectPayMoney(0)
                            requireView().findViewById<LinearLayout>(R.id.ly_other).isSelected = true
                            return requireView().findViewById<EditText>(R.id.edt_money).text.toString().toInt()
                        }
                    }
                })
                .debounce(1, TimeUnit.SECONDS)
                .subscribe(object : Subscriber<Int>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(money: Int) {
                        if (money > 0) {
                            pursePresenter?.countPoints(school_id, money, retrofit)
                        }
                    }
                })

        // throttleFirst keeps the first tap and drops further taps on the same row for 5 seconds,
        // so one press cannot create several orders.
        RxView.clicks(rl_alipay)
                .throttleFirst(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Void>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(v: Void?) {
                        // paymethod must be set before addPointsOrder, because pay() reads it
                        // later to choose the SDK. Code 1 selects aliPay in pay().
                        paymethod = 1
                        try {
                            // With an empty field the preset in the money field is charged;
                            // otherwise the typed value is charged. A 0 from either source shows a
                            // toast and creates no order. A parse failure is caught and only
                            // printed.
                            if (TextUtils.isEmpty(edt_money.text)) {
                                if (0 == money) {
                                    mToastUtil.showShortToast("请输入充值金额")
                                    return
                                }
                                pursePresenter?.addPointsOrder(retrofit, money.toFloat())
                            } else {
                                val money = edt_money.text.toString().toInt()
                                if (0 == money) {
                                    mToastUtil.showShortToast("请输入充值金额")
                                    return
                                }
                                pursePresenter?.addPointsOrder(retrofit, money.toFloat())

                            }
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }

                    }
                })
        RxView.clicks(rl_wxpay)
                .throttleFirst(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Void>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(v: Void?) {
                        // Same flow with code 2, which pay() sends to weiXinPay.
                        paymethod = 2
                        try {
                            if (TextUtils.isEmpty(edt_money.text)) {
                                if (0 == money) {
                                    mToastUtil.showShortToast("请输入充值金额")
                                    return
                                }
                                pursePresenter?.addPointsOrder(retrofit, money.toFloat())
                            } else {
                                val money = edt_money.text.toString().toInt()
                                if (0 == money) {
                                    mToastUtil.showShortToast("请输入充值金额")
                                    return
                                }
                                pursePresenter?.addPointsOrder(retrofit, money.toFloat())

                            }
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }

                    }
                })


        RxView.clicks(rl_bankpay)
                .throttleFirst(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Void>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(v: Void?) {
                        // Same flow with code 10, which pay() handles with the CMB API.
                        paymethod = 10
                        try {
                            if (TextUtils.isEmpty(edt_money.text)) {
                                if (0 == money) {
                                    mToastUtil.showShortToast("请输入充值金额")
                                    return
                                }
                                pursePresenter?.addPointsOrder(retrofit, money.toFloat())
                            } else {
                                val money = edt_money.text.toString().toInt()
                                if (0 == money) {
                                    mToastUtil.showShortToast("请输入充值金额")
                                    return
                                }
                                pursePresenter?.addPointsOrder(retrofit, money.toFloat())

                            }
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }

                    }
                })

        RxView.clicks(rl_abc_bankpay)
                .throttleFirst(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Void>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(v: Void?) {
                        // Same flow with code 11, which pay() handles with BankABCCaller.
                        paymethod = 11
                        try {
                            if (TextUtils.isEmpty(edt_money.text)) {
                                if (0 == money) {
                                    mToastUtil.showShortToast("请输入充值金额")
                                    return
                                }
                                pursePresenter?.addPointsOrder(retrofit, money.toFloat())
                            } else {
                                val money = edt_money.text.toString().toInt()
                                if (0 == money) {
                                    mToastUtil.showShortToast("请输入充值金额")
                                    return
                                }
                                pursePresenter?.addPointsOrder(retrofit, money.toFloat())

                            }
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }

                    }
                })

        RxView.clicks(rl_union_pay)
                .throttleFirst(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Void>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(v: Void?) {
                        // Code 12 maps to UPPayAssistEx in pay(). Unlike the other rows, this one
                        // opens a progress dialog before ordering, and the union-pay branch of
                        // pay() closes it on every outcome.
                        paymethod = 12
                        try {
                            if (TextUtils.isEmpty(edt_money.text)) {
                                if (0 == money) {
                                    mToastUtil.showShortToast("请输入充值金额")
                                    return
                                }
                                showProgressDialog()
                                pursePresenter?.addPointsOrder(retrofit, money.toFloat())
                            } else {
                                val money = edt_money.text.toString().toInt()
                                if (0 == money) {
                                    mToastUtil.showShortToast("请输入充值金额")
                                    return
                                }
                                showProgressDialog()
                                pursePresenter?.addPointsOrder(retrofit, money.toFloat())

                            }
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }

                    }
                })
    }

    /**
     * Each setter below rewrites one label by id, adding a unit suffix to the number. Each needs
     * the view to exist, because requireView() throws once it is gone.
     */
    fun setMyPoints(points: Int) {
        (requireView().findViewById<View>(R.id.tv_personal_points) as TextView).text = "" + points.toString()
    }

    fun setTv5yuan(money: Int) {
        (requireView().findViewById<View>(R.id.tv_5_yuan) as TextView).text = money.toString() + "元"
    }

    fun setTv5yuanPoints(points: Int) {
        (requireView().findViewById<View>(R.id.tv_5_yuan_points) as TextView).text = points.toString() + "鱼籽"
    }

    fun setTv10yuan(money: Int) {
        (requireView().findViewById<View>(R.id.tv_10_yuan) as TextView).text = money.toString() + "元"
    }

    fun setTv10yuanPoints(points: Int) {
        (requireView().findViewById<View>(R.id.tv_10_yuan_points) as TextView).text = points.toString() + "鱼籽"
    }

    fun setTv20yuan(money: Int) {
        (requireView().findViewById<View>(R.id.tv_20_yuan) as TextView).text = money.toString() + "元"
    }

    fun setTv20yuanPoints(points: Int) {
        (requireView().findViewById<View>(R.id.tv_20_yuan_points) as TextView).text = points.toString() + "鱼籽"
    }

    fun setTv30yuan(money: Int) {
        (requireView().findViewById<View>(R.id.tv_30_yuan) as TextView).text = money.toString() + "元"
    }

    fun setTv30yuanPoints(points: Int) {
        (requireView().findViewById<View>(R.id.tv_30_yuan_points) as TextView).text = points.toString() + "鱼籽"
    }

    fun setTv50yuan(money: Int) {
        (requireView().findViewById<View>(R.id.tv_50_yuan) as TextView).text = money.toString() + "元"
    }

    fun setTv50yuanPoints(points: Int) {
        (requireView().findViewById<View>(R.id.tv_50_yuan_points) as TextView).text = points.toString() + "鱼籽"
    }

    /**
     * Keys are the label TextView instances themselves. View does not override equals, so the same
     * instances found by id replace the existing entries instead of adding new keys.
     */
    private val viewMap: MutableMap<TextView?, Boolean> = HashMap()

    /**
     * Clears every highlight, marks the pair that matches money, stores it in this.money and tells
     * the presenter which preset to price. For example, 20 highlights the 20-yuan pair and calls
     * setPoints(20). Any value that is not a preset, 0 included, highlights the "other" pair, sets
     * this.money to 0 and calls no setPoints.
     */
    private fun selectPayMoney(money: Int) {
        resetViewMap(viewMap)
        if (RECHARGE_FIVE == money) {
            this.money = RECHARGE_FIVE
            viewMap[requireView().findViewById<View>(R.id.tv_5_yuan) as TextView] = true
            viewMap[requireView().findViewById<View>(R.id.tv_5_yuan_points) as TextView] = true
            pursePresenter?.setPoints(RECHARGE_FIVE)
        } else if (RECHARGE_TEN == money) {
            this.money = RECHARGE_TEN
            viewMap[requireView().findViewById<View>(R.id.tv_10_yuan) as TextView] = true
            viewMap[requireView().findViewById<View>(R.id.tv_10_yuan_points) as TextView] = true
            pursePresenter?.setPoints(RECHARGE_TEN)
        } else if (RECHARGE_TWEENTY == money) {
            this.money = RECHARGE_TWEENTY
            viewMap[requireView().findViewById<View>(R.id.tv_20_yuan) as TextView] = true
            viewMap[requireView().findViewById<View>(R.id.tv_20_yuan_points) as TextView] = true
            pursePresenter?.setPoints(RECHARGE_TWEENTY)
        } else if (RECHARGE_THIRTY == money) {
            this.money = RECHARGE_THIRTY
            viewMap[requireView().findViewById<View>(R.id.tv_30_yuan) as TextView] = true
            viewMap[requireView().findViewById<View>(R.id.tv_30_yuan_points) as TextView] = true
            pursePresenter?.setPoints(RECHARGE_THIRTY)
        } else if (RECHARGE_FIFTY == money) {
            this.money = RECHARGE_FIFTY
            viewMap[requireView().findViewById<View>(R.id.tv_50_yuan) as TextView] = true
            viewMap[requireView().findViewById<View>(R.id.tv_50_yuan_points) as TextView] = true
            pursePresenter?.setPoints(RECHARGE_FIFTY)
        } else {
            viewMap[requireView().findViewById<View>(R.id.tv_other) as TextView] = true
            viewMap[requireView().findViewById<View>(R.id.tv_other_points) as TextView] = true
            this.money = RECHARGE_OTHER
        }
        changeTextColor(viewMap)
    }

    /**
     * Uses Entry.setValue so only the flags change; the key set stays the same for
     * changeTextColor.
     */
    private fun resetViewMap(viewMap: MutableMap<TextView?, Boolean>) {

        val iterators = viewMap.entries.iterator()
        while (iterators.hasNext()) {
            val entry = iterators.next()
            entry.setValue(false)
        }
    }

    /**
     * Repaints all twelve labels each time: selected labels in orange_light, all others in
     * common_black.
     */
    private fun changeTextColor(viewMap: Map<TextView?, Boolean>) {

        for ((key, isChecked) in viewMap) {
            if (isChecked) {
                key?.setTextColor(resources.getColor(R.color.orange_light))
            } else {
                key?.setTextColor(resources.getColor(R.color.common_black))
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Asks again on every resume for the points each of the five presets earns. The list
        // matches the RECHARGE_ constants.
        pursePresenter?.getRmb2Point(school_id, "5,10,20,30,50", retrofit)
    }

    override fun onDestroyView() {
        // Both steps run before super, while requireView() still returns the view the keyboard is
        // attached to. Unregistering stops the Bus receivers from firing after the view is gone.
        hidekeyboard(activity, requireView().findViewById(R.id.edt_money))
        (Bus.getDefault().unregister(this))
        super.onDestroyView()
    }

    /**
     * Reveals the two main content blocks, ly1 and ly2.
     */
    override fun showLayout() {
        requireView().findViewById<LinearLayout>(R.id.ly1).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly2).visibility = View.VISIBLE
    }

    val dbManager: DbManager
        get() = super.dbManager

    /**
     * Shows the failure form of the result dialog, with the given message and a fixed suffix, and
     * logs a failed-recharge analytics event.
     */
    override fun onAliyPayFaild(msg: String) {
        showRechargeDialog(false, msg + "，充值失败", "如有疑问请联系客服")
        MobclickAgent.onEvent(mContext, "mywallet_recharge_failed")
    }

    /**
     * This is also the path taken when the CardViewModel reports order_third_status 2, so it
     * serves every polled payment method and not one SDK alone.
     */
    override fun onAliyPaySuccess() {

        pursePresenter?.getIntegration(retrofit)
        MobclickAgent.onEvent(mContext, "mywallet_recharge_success")
        mToastUtil.showShortToast("恭喜您，充值成功")
        toXinYuan()
    }

    /**
     * Retry counter shared with CheckOrderPayListener. Each caller in this fragment sets it to 0
     * just before calling checkOrderPay: initView, callBackUnionPay, onBankAbcPayBack and
     * onBankPayBack.
     */
    var checkTimes = 0

    /**
     * Polls the server for this order's state instead of trusting the payment app's own result;
     * CheckOrderPayListener retries an unpaid answer and then asks for the third-party status.
     * Callers must reset checkTimes to 0 first, or the earlier count shortens the retries.
     */
    internal fun checkOrderPay(order_id: Int) {
        Log.i("bankpay", "checkTimes=" + checkTimes + " order_id=" + order_id)
        // A new listener is created per call and carries both this fragment and the order id, so
        // retries keep polling the same order.
        pursePresenter?.checkOrderPay(retrofit, order_id, CheckOrderPayListener(this, order_id))
    }

    override fun showIntegration(points: Int) {

    }

    /**
     * Opens the progress dialog for a payment that has started.
     */
    override fun onAliyPayStart() {
        showProgressDialog("支付中......")
    }

    /**
     * Payment method code: 1, 2, 10, 11 or 12, set by the row click streams. It stays 0 until a
     * row is tapped, and with 0 the when in pay() matches no branch and does nothing.
     */
    internal var paymethod: Int = 0

    /**
     * Sets five return-flag preference keys to null. One of them, IS_FROM_WALLET, is the key the
     * CMB branch writes before handing off to the bank.
     */
    private fun cleanFlag() {
        mSharedPreferencesUtil.putString("IS_FROM_PAPER_STORE", null)
        mSharedPreferencesUtil.putString("IS_FROM_CARD_STORE", null)
        mSharedPreferencesUtil.putString("IS_FROM_WALLET", null)
        mSharedPreferencesUtil.putString("IS_FROM_PAPER_DLT", null)
        mSharedPreferencesUtil.putString("IS_TO_PRINT_LIST", null)
    }

    /**
     * Stores the order so the later result receivers and toXinYuan can use it, clears the return
     * flags, then starts the SDK flow chosen by paymethod.
     */
    fun pay(orderId: OrderId) {
        order_id = orderId
        cleanFlag()
        when (paymethod) {
            // The presenter is passed as the payment callback target; an
            // UnsupportedEncodingException from the SDK call is ignored.
            1 -> try {
                pursePresenter?.let {
                    PayFactory.getInstance().aliPay.pay(activity, retrofit.create(ApiService::class.java), orderId.order_id.toLong(), it)
                }
            } catch (e: UnsupportedEncodingException) {

            }
            // No polling is started here; the outcome arrives later as a WXPayFinishEvent handled
            // by onWXPayEvent.
            2 -> {
                pursePresenter?.let {
                    PayFactory.getInstance().weiXinPay.order(retrofit.create(ApiService::class.java), orderId.order_id.toLong(), it)
                }
            }
            12->{//云闪付
                // When the wallet app is missing, no order request is sent at all; the progress
                // dialog opened by the click is closed and a toast is shown.
                if(UPPayAssistEx.checkWalletInstalled(context)){
                    PayFactory.getInstance().bankPay.orderByUnionPay(retrofit.create(ApiService::class.java),orderId.order_id.toLong(), object : PayFactory.OnBankAddOrderFinishListener{
                        override fun onBankPaySuccess(req: String) {


                            try{
                                // The order id is saved under IS_UNION_PAY before leaving the app.
                                // The server reply is parsed as JSON into unionPaySign, and only
                                // its tn field goes to startPay. A parse or launch failure closes
                                // the dialog and shows a toast.
                                mSharedPreferencesUtil.putString("IS_UNION_PAY",orderId.order_id.toString())
                                val sign : unionPaySign = Gson().fromJson(req, unionPaySign::class.java)

                                UPPayAssistEx.startPay(activity,null,null,sign.tn,"00")
                                closeProgressDialog()
                            }catch (e:Exception){
                                closeProgressDialog()
                                showError("调起云闪付失败")


                            }

                        }

                        override fun onBankPayFailed(msg: String) {
                            closeProgressDialog()
                            showError("预下单失败")
                            Log.i("bankpay_abc", "onBankPayFailed=" + msg)
                        }

                        override fun onBankPayError(msg: String) {
                            closeProgressDialog()
                            showError("预下单失败")
                            Log.i("bankpay_abc", "onBankPayError=" + msg)
                        }

                    })
                }else{
                    closeProgressDialog()
                    showError("未安装云闪付APP")
                }
            }
            10 -> {
                // The CMB API instance is captured by the callback below, and the same instance is
                // posted on the Bus so a receiver can handle the bank's response.
                val cmbApi = CMBApiFactory.createCMBAPI(activity, "YOUR_CMB_APP_ID")
                cleanFlag()
                PayFactory.getInstance().bankPay.order(retrofit.create(ApiService::class.java), orderId.order_id.toLong(),
                        object : PayFactory.OnBankAddOrderFinishListener {
                            override fun onBankPaySuccess(req: String) {
                                Log.i("bankpay", "onBankPaySuccess" + req)
                                val req0 = CMBRequest()
                                // With the bank app installed, the order id is saved under
                                // IS_FROM_WALLET and the request jumps to the app, announced to
                                // MainNewActivity. Otherwise the web payment page is used with a
                                // navigation bar, announced to MyFragmentActivity. Both routes
                                // then send method "pay" with the server reply appended to
                                // requestData.
                                if (cmbApi.isCMBAppInstalled) {
                                    mSharedPreferencesUtil.putString("IS_FROM_WALLET", orderId.order_id.toString())
                                    req0.CMBJumpAppUrl = "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200013&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here"
                                    Bus.getDefault().post(MainNewActivity.BankCallBack(cmbApi))
                                } else {
                                    Bus.getDefault().post(MyFragmentActivity.BankCallBack(cmbApi))
                                    req0.CMBH5Url = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?H5PayJsonSDK"
                                    req0.isShowNavigationBar = true
                                }
                                req0.method = "pay"
                                req0.requestData = "charset=utf-8&jsonRequestData=" + req
                                cmbApi.sendReq(req0)
                            }

                            // Order-creation failures only show a toast; this branch opens no
                            // progress dialog, so there is none to close.
                            override fun onBankPayFailed(msg: String) {
                                showError("预下单失败")
                            }

                            override fun onBankPayError(msg: String) {
                                showError("预下单失败")
                            }
                        })
            }
            //农行支付
            11 -> {
                // BankAbcCallBack(true) is posted before the order request. The server reply is
                // parsed into AbcTokenID, and its token is handed to startBankABC together with
                // this app's package and MyFragmentActivity's class name. Parse or launch errors
                // show the call-failed toast.
                if (BankABCCaller.isBankABCAvaiable(activity)) {
                    Bus.getDefault().post(MyFragmentActivity.BankAbcCallBack(true))
                    PayFactory.getInstance().bankPay.orderByAbc(retrofit.create(ApiService::class.java), orderId.order_id.toLong(), object : PayFactory.OnBankAddOrderFinishListener {
                        override fun onBankPayFailed(msg: String) {
                            showError(getString(R.string.error_callabc))
                            Log.i("bankpay_abc", "onBankPayFailed=" + msg)
                        }

                        override fun onBankPaySuccess(req: String) {
                            try {
                                Log.i("bankpay_abc", "onBankPaySuccess=" + req)
                                val abcTokenID = Gson().fromJson(req, AbcTokenID::class.java)
                                Log.i("bankpay_abc", "onBankPaySuccess tokenID=" + abcTokenID.token)
                                BankABCCaller.startBankABC(this@MyPurseFragment.activity, "cn.edu.brarador.cqutprint", "cn.edu.brarador.cqutprint.module.personalCenter.view.MyFragmentActivity", "pay", abcTokenID.token)
                            } catch (e: Exception) {
                                showError(getString(R.string.error_callabc))
                            }
                        }

                        override fun onBankPayError(msg: String) {
                            showError(getString(R.string.error_callabc))
                            Log.i("bankpay_abc", "onBankPayError=" + msg)
                        }
                    })
                } else {
                    // If the bank app is unavailable, no order request is sent; a toast is shown
                    // and any progress dialog is closed.
                    showError(resources.getString(R.string.abc_not_install))
                    closeProgressDialog()
                }
            }
        }
    }

    /**
     * Carries the union-pay outcome string. callBackUnionPay handles only "success", "fail" and
     * "cancel" and ignores any other value.
     */
    @BusEvent
    class callBackUnionPayEvent (val result: String)

    /**
     * Its next flag is not read by onBankAbcPayBack; the event's arrival alone starts polling.
     */
    @BusEvent
    class BankAbcBackEvent(val next: Boolean)

    /**
     * Only the arrival of this event matters to onBankPayBack, which just logs the event object.
     */
    @BusEvent
    class BankBackEvent(val cmbResponse: CMBResponse?) {
    }

    @BusReceiver
    fun callBackUnionPay(event: callBackUnionPayEvent){
        if(event.result.equals("success")){
            checkTimes = 0
            showProgressDialog("支付结果查询中...", false)
            checkOrderPay(order_id!!.order_id)
        }else if(event.result.equals("fail")){
            showError("支付失败")
        }else if(event.result.equals("cancel")){
            showError("支付取消")
        }

    }


    @BusReceiver
    fun onWXPayEvent(wxEvent: WXPayEntryActivity.WXPayFinishEvent) {
        if (0 == wxEvent.flag) {
            pursePresenter?.getIntegration(retrofit)
            mToastUtil.showShortToast("恭喜您，充值成功")
            MobclickAgent.onEvent(mContext, "mywallet_recharge_success")
            toXinYuan()
        } else if (3 == wxEvent.flag) {
            showRechargeDialog(false,  "对不起，充值失败", "如有疑问请联系客服")
            MobclickAgent.onEvent(mContext, "mywallet_recharge_failed")
        } else if (2 == wxEvent.flag) {
            showRechargeDialog(false, "支付取消，充值失败", "如有疑问请联系客服")
        }
    }

    /**
     * With flag true the coupon list for a successful recharge is requested instead of showing a
     * dialog. Every caller in this fragment passes false, so they all reach the plain result
     * dialog.
     */
    private fun showRechargeDialog(flag: Boolean, title: String, content: String) {
        if (flag) {
            pursePresenter?.getCouponRechargeSuccessList(retrofit)
        } else {
            showRechargeResultDialog(flag, title, content)
        }
    }

    class RechargeRule {
        var scope: String? = null
        var points: String? = null
    }

    /**
     * Shows nothing when coupons_ids is empty. The content formats recharge_amount to one decimal,
     * so 20 becomes "20.0". The cast does not copy, so a points bonus is appended to the model's
     * own list as a Coupon with coupon_type 0 and the points stored in discount_money.
     */
    fun setCouponListDisplay(model: CouponRechargeModel) {

        if (model.coupons_ids.size > 0) {
            val ft = activity!!.supportFragmentManager.beginTransaction()
            val dialog = CouponDialog()
            val bundle = Bundle()
            bundle.putString("title", "首充奖励")
            val str = String.format("首次充值满%.1f元获得额外奖励", model.recharge_amount)
            bundle.putString("content", str)
            bundle.putInt("type", 1)
            val list = model.coupons_ids as ArrayList<Coupon>
            if(model.points>0){
                val item = Coupon()
                item.coupon_type = 0
                item.discount_money = model.points
                list.add(item)
            }
            bundle.putParcelableArrayList("coupon", list)

            dialog.arguments = bundle
            dialog.setOnComfirmClickListener(View.OnClickListener {
            })
            ft.addToBackStack(null)
            dialog.show(ft, "CouponsDialog")
        }
    }

    /**
     * Despite the name, this shows the success form of the result dialog (flag true), with no
     * content text.
     */
    fun rechargeFaildDisplay() {
        showRechargeResultDialog(true, "恭喜您，充值成功", "")
    }

    /**
     * Same dialog building as setCouponListDisplay, but its confirm button opens MyCouponActivity.
     * An empty coupon list falls back to the plain success dialog.
     */
    fun setRechargeSuccessCouponListDisplay(model: CouponFirstModel) {
        if (model.coupons_ids.size > 0) {
            val ft = activity!!.supportFragmentManager.beginTransaction()
            val dialog = CouponDialog()
            val bundle = Bundle()
            bundle.putString("title", "充值成功")
            bundle.putString("content", "首充奖励已奉上，请主人笑纳")
            val list = model.coupons_ids as ArrayList<Coupon>
            if(model.points>0){
                val item = Coupon()
                item.coupon_type = 0
                item.discount_money = model.points
                list.add(item)
            }
            bundle.putParcelableArrayList("coupon", list)
            dialog.arguments = bundle
            dialog.setOnComfirmClickListener(View.OnClickListener {

                startIntent(MyCouponActivity::class.java)

            })
            ft.addToBackStack(null)
            dialog.show(ft, "CouponsDialog")
        } else {
            showRechargeResultDialog(true, "恭喜您，充值成功", "")
        }
    }

    /**
     * A stale dialog with the same tag is removed in the same transaction that will show the new
     * one. That transaction is only committed if the fragment is resumed; otherwise the dialog is
     * dropped without notice.
     */
    private fun showRechargeResultDialog(flag: Boolean, title: String, content: String) {
        val dialog = RechargeFailedDialog()
        val b = Bundle()
        b.putString("title", title)
        b.putString("content", content)
        b.putBoolean("flag", flag)
        dialog.arguments = b
        val ft = activity!!.supportFragmentManager.beginTransaction()
        val prev = activity!!.supportFragmentManager.findFragmentByTag("RechargeFailedDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)

        // Waits about one second for the fragment to be resumed before showing the dialog
        Observable.create(object : Observable.OnSubscribe<Boolean> {
            override fun call(subscriber: Subscriber<in Boolean>) {
                // f stays true once any of the ten 100 ms checks sees the fragment resumed. The
                // loop never exits early, so the result comes after the full ten sleeps.
                var i = 10
                var f = false
                while (i-- > 0) {
                    try {
                        Thread.sleep(100)
                    } catch (e: InterruptedException) {
                        subscriber.onError(e)
                        e.printStackTrace()
                    }

                    if (this@MyPurseFragment!!.isResumed) {
                        f = true
                    }
                }
                subscriber.onNext(f)
            }

        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Boolean>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(aBoolean: Boolean) {
                        if (aBoolean) {
                            // Checked again on the main thread, because the fragment may have
                            // paused after the worker's last check. A commit after state is saved
                            // would throw.
                            if (this@MyPurseFragment!!.isResumed) {
                                dialog.show(ft, "RechargeFailedDialog")
                            }
                        }
                    }
                })

    }

    /**
     * Selects the 5-yuan row and hides the custom amount input, then applies the preset through
     * selectPayMoney.
     */
    fun performClick5Yuan() {
        requireView().findViewById<LinearLayout>(R.id.ly_5yuan).isSelected = true
        showEditText(false)
        this@MyPurseFragment.selectPayMoney(RECHARGE_FIVE)
    }

    /**
     * There are three outcomes. A known order with the activity enabled opens
     * RechargeSuccessActivity with order_number. A known order otherwise requests the activity
     * gift, and the result arrives in onSuccess or onFailed. With no order but a pending
     * isFromWallet id, the same request uses that id. Without either id, nothing happens.
     */
    private fun toXinYuan() {
        if (order_id != null && activityXinYuanEnable) {
            val intent = Intent(activity, RechargeSuccessActivity::class.java)
            intent.putExtra("order_number", order_id!!.order_id.toString())
            startActivity(intent)
        } else if (order_id != null) {
            showProgressDialog()
            if (orderDetailModel != null) {
                orderDetailModel!!.getActivityJoin(retrofit, order_id!!.order_id, 2, school_id, ApiConstants.front_chanel, this)
            }
        } else if (isFromWallet.length>0){
            showProgressDialog()
            if (orderDetailModel != null) {
                orderDetailModel!!.getActivityJoin(retrofit, isFromWallet.toInt(), 2, school_id, ApiConstants.front_chanel, this)
            }
        }

    }

    override fun setActivityImageBg(activityImageBg: ActivityBgImage) {
        // An empty url leaves the activity containers as they are. setWishStatus loads into the
        // same activity_dtl view, so whichever response arrives last decides the image shown.
        if (activityImageBg.promotion_material_url != "") {
            Glide.with(activity!!).load(activityImageBg.promotion_material_url).into(requireView().findViewById<ResizableImageView>(R.id.activity_dtl))
            requireView().findViewById<LinearLayout>(R.id.activities_charge).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.activities_charge_dtl).visibility = View.VISIBLE
        }

    }

    private var activityXinYuanEnable: Boolean = false
    /**
     * activityXinYuanEnable is true only for status 2. toXinYuan reads it to choose
     * RechargeSuccessActivity over the gift request.
     */
    override fun setWishStatus(activityStatusResult: ActivityStatusResult) {
        activityXinYuanEnable = activityStatusResult.status == 2
        if (activityXinYuanEnable) {
            requireView().findViewById<LinearLayout>(R.id.activities_charge).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.activities_charge_dtl).visibility = View.VISIBLE
            Glide.with(activity!!).load(R.drawable.activity_details).into(requireView().findViewById<ResizableImageView>(R.id.activity_dtl))

        }

    }

    /**
     * Clears the selection state of all six rows before wiring them. Each preset click empties the
     * field first, then selects its row and applies its amount.
     */
    fun setYuanListener() {
        requireView().findViewById<LinearLayout>(R.id.ly_other).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ly_5yuan).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ly_10yuan).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ly_20yuan).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ly_30yuan).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ly_50yuan).isSelected = false

        requireView().findViewById<LinearLayout>(R.id.ly_5yuan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<EditText>(R.id.edt_money).setText("")
                requireView().findViewById<LinearLayout>(R.id.ly_5yuan).isSelected = true
                this@MyPurseFragment.selectPayMoney(RECHARGE_FIVE)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.ly_10yuan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<EditText>(R.id.edt_money).setText("")
                requireView().findViewById<LinearLayout>(R.id.ly_10yuan).isSelected = true
                this@MyPurseFragment.selectPayMoney(RECHARGE_TEN)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.ly_20yuan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<EditText>(R.id.edt_money).setText("")
                requireView().findViewById<LinearLayout>(R.id.ly_20yuan).isSelected = true
                this@MyPurseFragment.selectPayMoney(RECHARGE_TWEENTY)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.ly_30yuan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<EditText>(R.id.edt_money).setText("")
                requireView().findViewById<LinearLayout>(R.id.ly_30yuan).isSelected = true
                this@MyPurseFragment.selectPayMoney(RECHARGE_THIRTY)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.ly_50yuan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<EditText>(R.id.edt_money).setText("")
                requireView().findViewById<LinearLayout>(R.id.ly_50yuan).isSelected = true
                this@MyPurseFragment.selectPayMoney(RECHARGE_FIFTY)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.ly_other).setOnClickListener(object : View.OnClickListener {
            // The "other" row zeroes money, clears the field, resets the points display to 0 with
            // the gift line hidden, shows the input and marks the "other" pair. After this, the
            // pay clicks read whatever the user types.
            override fun onClick(v: View?) {
                money = 0
                requireView().findViewById<EditText>(R.id.edt_money).setText("")
                requireView().findViewById<LinearLayout>(R.id.ly_other).isSelected = true
                money = 0
                this@MyPurseFragment.setGetPoints(0, 0)
                this@MyPurseFragment.showEditText(true)
                this@MyPurseFragment.selectPayMoney(RECHARGE_OTHER)
            }
        })


    }

    /**
     * Keeps the ScrollView from taking focus in any mode.
     */
    private fun disableAutoScrollToBottom() {
        requireView().findViewById<ScrollView>(R.id.scrollView).setFocusable(false)
        requireView().findViewById<ScrollView>(R.id.scrollView).setFocusableInTouchMode(false)
    }


    /**
     * Shows the custom amount input when true and removes it from layout (GONE) when false.
     */
    private fun showEditText(bool: Boolean) {
        if (bool) {
            requireView().findViewById<RelativeLayout>(R.id.rl_input_money).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl_input_money).visibility = View.GONE
        }
    }

    /**
     * The gift line appears only for a non-zero bonus. For example, (120, 20) shows 120 as the
     * points earned plus a "+20" gift line, and (0, 0) hides the gift line.
     */
    fun setGetPoints(points: Int, giftPoints: Int) {
        requireView().findViewById<TextView>(R.id.tv_equas_points).text = "获得鱼籽:" + points.toString() + "鱼籽"
        if (giftPoints != 0) {
            requireView().findViewById<TextView>(R.id.tv_git_points).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_git_points).text = "+" + giftPoints.toString() + "(赠送鱼籽)"
        } else if (giftPoints == 0) {
            requireView().findViewById<TextView>(R.id.tv_git_points).visibility = View.GONE
        }
    }

    /**
     * Every error path in this fragment ends in this short toast.
     */
    override fun showError(errormessage: String) {
        mToastUtil.showShortToast(errormessage)
    }

    /**
     * Result of getActivityJoin started in toXinYuan. It closes that call's progress dialog,
     * replaces any open dialog tagged "CouponsDialog" with the gift dialog, passes the points as
     * "yuzi", and refreshes the balance. The cast needs coupons_info to be an ArrayList at
     * runtime.
     */
    override fun onSuccess(activityJoinRes: ActivityJoinRes) {
        closeProgressDialog()
        Log.d("lzs", "showCouponsDialog " + activityJoinRes.coupons_info.size)
        val ft = activity!!.supportFragmentManager.beginTransaction()
        val prev = activity!!.supportFragmentManager.findFragmentByTag("CouponsDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        val dialog = CouponDialog()
        val bundle = Bundle()
        bundle.putString("title", "充值成功")
        bundle.putString("content", "恭喜你获得大礼包")
        bundle.putParcelableArrayList("coupon", activityJoinRes.coupons_info as ArrayList<out Coupon>)
        bundle.putInt("yuzi", activityJoinRes.points)

        dialog.arguments = bundle
        ft.addToBackStack(null)
        dialog.show(ft, "CouponsDialog")
        pursePresenter?.getIntegration(retrofit)

    }

    /**
     * Closes the progress dialog opened in toXinYuan and shows the message as a toast.
     */
    override fun onFailed(message: String) {
        closeProgressDialog()
        mToastUtil.showShortToast(message)
    }

    override fun onWxPayStart() {

    }

    override fun onWxPaySuccess() {

    }

    override fun onWxPayFailed(msg: String) {

    }

    override fun onAddOrderSuccess() {

    }

    override fun onAddOrderStart() {

    }

    override fun onAddOrderFailed(msg: String) {

    }

    @BusReceiver
    fun onBankAbcPayBack(event: BankAbcBackEvent) {
        checkTimes = 0
        showProgressDialog("支付结果查询中...")
        checkOrderPay(order_id!!.order_id)
    }

    @BusReceiver
    fun onBankPayBack(event: MyPurseFragment.BankBackEvent) {
        Log.i("bankpay", "onBankPayBack=" + event.toString())
        cleanFlag()
        checkTimes = 0
        showProgressDialog("支付结果查询中...")
        checkOrderPay(order_id!!.order_id)
    }

    /**
     * The preset amounts in yuan. RECHARGE_OTHER, which is 0, marks a typed amount in
     * selectPayMoney, and the pay clicks refuse it with a toast when the field is empty.
     */
    companion object {
        private const val RECHARGE_FIFTY = 50
        private const val RECHARGE_FIVE = 5
        private const val RECHARGE_OTHER = 0
        private const val RECHARGE_TEN = 10
        private const val RECHARGE_THIRTY = 30
        private const val RECHARGE_TWEENTY = 20
    }
}
