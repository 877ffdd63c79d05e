/*
 * Shows one service package passed in the launching intent, lets the user pay for it with one of
 * the enabled payment methods, and offers a share-reward dialog after a successful purchase. A buy
 * tap asks PaperViewModel for an order; its observer stores check_order_id and passes it to the
 * Alipay, WeChat or bank flow picked in pay_method. Alipay reports through listener callbacks,
 * WeChat through a Bus event, and the bank flow through onResp or Bus events, which then poll the
 * order status through CardViewModel. The fields check_order_id, checkTimes, isChecked and time
 * carry the state of these asynchronous flows between callbacks. Every successful path ends in
 * successToPay, which either requests share details or finishes.
 */
package cn.edu.brarador.cqutprint.module.paper

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cmbapi.CMBApi
import cmbapi.CMBApiFactory
import cmbapi.CMBEventHandler
import cmbapi.CMBRequest
import cmbapi.CMBResponse

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Coupon
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperPackage
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperShare
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.module.pay.PayFactory
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.uilib.MyViewHelper
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.viewmodels.CardViewModel
import cn.edu.brarador.cqutprint.viewmodels.PaperViewModel
import cn.edu.brarador.cqutprint.wxapi.WXPayEntryActivity

import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.utils.ShareBoardlistener

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_paper_dtl.*

class PaperDtlActivity : BaseActivity() , CMBEventHandler {


    private lateinit var cardViewModel: CardViewModel
    // Created only when the bank method is used, so while it is null the handleIntent calls in
    // onResume and onActivityResult do nothing.
    private var cmbApi: CMBApi? = null

    // Share board view, inflated on first use and then reused; its tag is set to true while shown
    // and to false after a share starts, succeeds or fails.
    private var shareboard: View? = null

    // Counts handled WeChat success events for the current request: onWeiXinPaySuccess resets it
    // to 0 before sending, and onWXPayFinish only accepts a success while it is still 0.
    var time = 0


    // True once a bank status poll has started; onResp returns early while it is set, so a CMB
    // response cannot start a second poll on top of a Bus-triggered one.
    private var isChecked: Boolean = false
    override fun getLayoutResouceId(): Int {
        return R.layout.activity_paper_dtl
    }

    var api: IWXAPI? = null


    private lateinit var viewModel: PaperViewModel
    // Builds both view models, fills the package details, wires the buy button and the order
    // observer, then sets which payment methods are visible and observes the status and share
    // results.
    override fun initView() {
        viewModel = ViewModelProviders.of(this@PaperDtlActivity, ViewModelProvider.AndroidViewModelFactory(application)).get(PaperViewModel::class.java)
        cardViewModel = ViewModelProviders.of(this@PaperDtlActivity, ViewModelProvider.AndroidViewModelFactory(application)).get(CardViewModel::class.java)

        api = WXAPIFactory.createWXAPI(this, null);
        initTopBar("购买服务包")
        topBar.setonLeftBtnClickListener { onBackPressed() }
        try {
            // If the extra is missing, initView returns here, and menuPermission and the status
            // and share observers below are never registered.
            val item_data = intent.getParcelableExtra<PaperPackage>("PaperPackage") ?: return
            item_data.let {
                paper_name.text = it.discount_package_name
                paper_words.text = it.word_count.toString() + "字"
                // Setting the strike-through flag shows the original price as crossed out next to
                // the actual price.
                original_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                original_price.text = "¥" + it.original_price + "元"
                price.text = "¥" + it.price + "元"
                // The vendor name picks the icon, the word-count colour and the description
                // template; any value other than "cqvip" gets the second style.
                if (it.vendor_en_name == "cqvip") {
                    paper_icon.setImageResource(R.drawable.icon_package_vpcs)
                    paper_words.setTextColor(ColorUtil.getColor(this, R.color.paper_vps_blue))
                    text1.text = Html.fromHtml(resources.getString(R.string.paper_dtl_text_vpcs, it.word_count.toString() ))
                } else {
                    paper_icon.setImageResource(R.drawable.icon_package_dd)
                    paper_words.setTextColor(ColorUtil.getColor(this, R.color.paper_dd_red))
                    text1.text = Html.fromHtml(resources.getString(R.string.paper_dtl_text, it.word_count.toString() ))
                }
                val layoutManager = LinearLayoutManager(this)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                paper_gifts.layoutManager = layoutManager
                paper_money.text = "¥" + it.price + "元"
                // The gift list is only built when gift details exist, so a package without gifts
                // leaves paper_gifts with no adapter.
                if (it.gift_detail != null) {
                    val adapter = BaseRecyclerAdapter(this, it.gift_detail!!.coupon_list, R.layout.card_coupon_item, object : ItemHandleCallBack<Coupon> {
                        override fun handle(holder: BaseRecyclerViewHolder, item: Coupon, position: Int) {
                            (holder.getView(R.id.tv_coupon_type) as TextView).setTextColor(ColorUtil.getColor(this@PaperDtlActivity, R.color.white))
                            (holder.getView(R.id.tv_coupon_type) as TextView).text = item.coupon_type_name
                            holder.setText(R.id.coupon_name, item.coupon_name)
                            holder.setText(R.id.use_date, "有效期：" + item.valid_day + "天")
                            // Coupon type 3 is shown as a discount rate with the 折 suffix, for
                            // example 8.5 becomes "8.5折"; every other type is shown as a money
                            // amount in 元.
                            if (item.coupon_type == 3) {
                                holder.setText(R.id.discount_name, "${item.discount_rate}折")
                            } else {
                                holder.setText(R.id.discount_name, "${item.discount_money}元")
                            }
                        }
                    }).apply {
                        // A header row showing the gift points is added only when points are
                        // non-zero.
                        if (it.gift_detail!!.points != 0)
                        {
                            setHeaderViewLayout(R.layout.card_coupon_item_yuzi)
                            setListener(object :BaseRecyclerAdapter.ViewListener{
                                override fun setView(holder: BaseRecyclerViewHolder) {
                                    holder.setText(R.id.tv_points,it.gift_detail!!.points.toString())
                                }

                                override fun clickEmptyView() {
                                }

                            })
                        }
                    }
                    paper_gifts.adapter = adapter
                }
                // throttleFirst keeps the first tap and drops any further taps in the next 2
                // seconds, so a fast double tap creates only one order request.
                RxView.clicks(buy_paper).throttleFirst(2, TimeUnit.SECONDS).subscribe {
                    if (pay_method.checkedRadioButtonId == -1) {
                        showError("请选择支付方式")
                    } else {
                        // Clearing isChecked here lets a CMB response for this new purchase start
                        // a status poll.
                        isChecked=false
                        showProgressDialog()
                        viewModel.paper_order_id(apiContentManager.systemCofig.school_id, item_data.discount_package_id)
                    }

                }
                // once the order exists, pay it with the selected method
                viewModel.paper_order_id.observe(this, Observer {
                    // The stored id is used later by successToPay and by every bank status poll,
                    // so it has to be set before any payment starts.
                    check_order_id = it.check_order_id
                    closeProgressDialog()
                    // Clears the origin flags in shared preferences before a payment starts; the
                    // bank branch then writes its own flag.
                    cleanFlag()
                    if (pay_method.checkedRadioButtonId == pay_method_alipay.id) {
                        PayFactory.getInstance().aliPay.payPaper(this, retrofit.create(ApiService::class.java), it.check_order_id.toLong(),
                                object : PayFactory.OnAliPayFinishListener {
                                    override fun onAliPaySuccess(msg: String) {
                                        successToPay()
                                    }

                                    override fun onAliPayFailed(msg: String) {
                                        failToPay(msg)
                                    }

                                    override fun onAliPayError(msg: String) {
                                        failToPay(msg)
                                    }

                                })
                    } else if (pay_method.checkedRadioButtonId == pay_method_wx.id) {
                        PayFactory.getInstance().weiXinPay.orderPaper(retrofit.create(ApiService::class.java), it.check_order_id.toLong(), object : PayFactory.OnWeiXinAddOrderFinishListener {
                            override fun onWeiXinPaySuccess(req: PayReq) {
                                // Resets the WeChat success counter so that the first success
                                // event for this request is accepted.
                                time = 0
                                api?.sendReq(req)
                            }

                            override fun onWeiXinPayFailed(msg: String) {
                                failToPay(msg)
                            }

                            override fun onWeiXinPayError(msg: String) {
                                failToPay(msg)
                            }

                        })
                    } else if (pay_method.checkedRadioButtonId == pay_method_bank.id) {
                        cmbApi = CMBApiFactory.createCMBAPI(this@PaperDtlActivity, "YOUR_CMB_APP_ID")
                        cleanFlag()
                        PayFactory.getInstance().bankPay.orderPaper(retrofit.create(ApiService::class.java), it.check_order_id.toLong(), object : PayFactory.OnBankAddOrderFinishListener {
                            override fun onBankPaySuccess(req: String) {
                                Log.i("bankpay", "onBankPaySuccess" + req)
                                var request: CMBRequest = CMBRequest();
                                // If the bank app is installed, the order id is saved under
                                // IS_FROM_PAPER_DLT and the request jumps to the app; otherwise it
                                // opens the H5 payment page with a navigation bar.
                                if (cmbApi!!.isCMBAppInstalled()) {
                                    mSharedPreferencesUtil.putString("IS_FROM_PAPER_DLT", it.check_order_id.toString())
                                    // Posts an event carrying cmbApi, so a receiver elsewhere in
                                    // the app gets the same API instance.
                                    Bus.getDefault().post(MainNewActivity.BankCallBack(cmbApi));
                                    request.CMBJumpAppUrl = "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200013&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here";
                                } else {
                                    request.CMBH5Url = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?H5PayJsonSDK";
                                    request.isShowNavigationBar = true;
                                }
                                request.method = "pay";
                                // The JSON returned by the server for this order becomes the
                                // payload of the SDK request.
                                request.requestData = "charset=utf-8&jsonRequestData=" + req;
                                cmbApi?.sendReq(request);
                            }

                            override fun onBankPayFailed(msg: String) {
                                failToPay(msg)
                            }

                            override fun onBankPayError(msg: String) {
                                failToPay(msg)
                            }

                        })
                    }
                })
            }
        } catch (e: Exception) {

        }
        // Shows each payment option only if the system config enables it; this runs after the
        // package setup unless that setup returned early.
        menuPermission()
        val paperDltPayStatus = cardViewModel.paper_dtl_status
        // poll the bank payment status, retrying after 2 s while checkTimes < 2
        paperDltPayStatus.observe(this, Observer {
            // Trace with checkTimes reset to 0: the first unpaid or null result schedules a retry
            // and sets it to 1, the second does the same and sets it to 2, and the third shows the
            // bank error, so at most three queries are made. Status code 2 is treated as paid.
            if (it != null) {
                if (it.order_status_code == 2) {
                    isChecked=false
                    successToPay()
                }else
                if (checkTimes<2) pay_method?.postDelayed({checkOrderPay(check_order_id)},2000)
                else{
                    isChecked=false
                    closeProgressDialog()
                    showError(getString(R.string.error_bank_pay))
                }
                    // The counter is also incremented after a success, which has no effect because
                    // each new poll starts by resetting it.
                    checkTimes++
            }else{
                if (checkTimes<2) pay_method?.postDelayed({checkOrderPay(check_order_id)},2000)
                else{
                    isChecked=false
                    closeProgressDialog()
                    showError(getString(R.string.error_bank_pay))
                }
                checkTimes++
            }
        })
        // A null share result means there is nothing to share, so the activity finishes instead of
        // showing the dialog.
        viewModel.paper_share.observe(this, Observer {
            if (it != null) { showPaperShare(it) } else finishAfterTransition()
        })
    }

     // Sets each origin flag to null so that no earlier flow's marker stays in shared preferences
     // while this payment runs.
     fun cleanFlag() {
         mSharedPreferencesUtil.putString("IS_FROM_PAPER_STORE", null)
         mSharedPreferencesUtil.putString("IS_FROM_CARD_STORE", null)
         mSharedPreferencesUtil.putString("IS_FROM_WALLET", null)
         mSharedPreferencesUtil.putString("IS_FROM_PAPER_DLT", null)
         mSharedPreferencesUtil.putString("IS_TO_PRINT_LIST",null)
    }

    // Handles the Bus event from the WeChat pay entry screen: flag 0 succeeds only once per
    // request, flag 2 shows the cancellation message, and flag 3 and any other flags only close
    // the progress dialog.
    @BusReceiver
    fun onWXPayFinish(event: WXPayEntryActivity.WXPayFinishEvent) {
        closeProgressDialog()
        if (event.flag == 0 && time == 0) {
            successToPay()
            time++
        } else if (event.flag == 3) {
        } else if (event.flag == 2)
        {
            closeProgressDialog()
            showError("支付取消")
        }

    }

    // Stays 0 until an order has been created; successToPay treats 0 as no order and finishes
    // directly instead of requesting share details.
    var check_order_id:Int=0

    // Number of status queries already made in the current bank poll; the CMB response and
    // bank-return handlers reset it to 0.
    var checkTimes:Int=0

    // The result is set to RESULT_OK before any finish, so the caller sees a success even when the
    // share dialog is shown first.
    fun successToPay() {
        closeProgressDialog()
        setResult(Activity.RESULT_OK)
        showLongToast("购买成功")
        if(check_order_id!=0){
            viewModel.paper_share(check_order_id)
        }
        else
        finishAfterTransition()
    }

    fun failToPay(msg: String) {
        closeProgressDialog()
        showError(msg)
    }

    // Scans the configured function items once; each payment control is visible only if its key is
    // present, so a config with none of the three keys hides all of them.
    private fun menuPermission() {
        var hasAlipay = false
        var hasWechat = false
        var hasBank = false
        apiContentManager.systemCofig.functionItems.forEach {
            if (it.name_key == "ALIPAY") {
                hasAlipay = true
            }
            if (it.name_key == "WECHATPAY") {
                hasWechat = true
            }
            if (it.name_key == "APPCMBPAYMENT") {
                hasBank = true
            }
        }
        if (hasAlipay) {
            pay_method_alipay.visibility = View.VISIBLE
        } else {
            pay_method_alipay.visibility = View.GONE
        }
        if (hasWechat) {
            pay_method_wx.visibility = View.VISIBLE
        } else {
            pay_method_wx.visibility = View.GONE
        }
        if (hasBank) {
            pay_method_bank_container.visibility = View.VISIBLE
        } else {
            pay_method_bank_container.visibility = View.GONE
        }
    }

    // Bus event received when the user comes back from a bank payment; it starts a fresh status
    // poll.
    @BusEvent
    class BankAbcBackEvent(val next: Boolean)
    @BusReceiver
    fun onBankAbcPayBack(event: BankAbcBackEvent) {
        checkTimes=0
        showProgressDialog("支付结果查询中...",true)
        checkOrderPay(check_order_id)
    }


    @BusEvent
    class BankBackEvent(val cmbResponse: CMBResponse)
    // Starts a fresh status poll for a CMB response delivered over the Bus, the same way as
    // onResp.
    @BusReceiver
    fun onBankPayBack(event: BankBackEvent) {
        checkTimes=0
        showProgressDialog("支付结果查询中...",true)
        checkOrderPay(check_order_id)
    }

    // Marks the poll as started before the query, so that a response arriving later is ignored by
    // onResp.
    fun checkOrderPay(order_id:Int){
        isChecked=true
        cardViewModel.paper_dtl_status(order_id.toLong())
    }

    // The dialog cannot be dismissed by tapping outside or pressing back; it closes only through
    // the close button or the share button.
    private fun showPaperShare(item: PaperShare) {
        val instance = CoinDialog.getInstance()
        instance.setResourceLayoutId(R.layout.paper_share_dialgo)
        instance.isCancelable = false
        instance.setHandleView(object : CoinDialog.HandleView {
            override fun handle(view: View) {
                view.findViewById<TextView>(R.id.paper_share_word).text=item.share_word_count.toString()
                view.findViewById<TextView>(R.id.paper_share_words_des).text="恭喜你获得"+item.share_word_count+"查重字，可供"+item.total_packet+"人瓜分！"
                view.findViewById<ImageView>(R.id.close).setOnClickListener { instance.dismiss() }
                view.findViewById<TextView>(R.id.click_share).setOnClickListener {
                    // Inflates the share board on first use and registers the platform click
                    // handlers once; a touch anywhere else on the board slides it out again.
                    if (shareboard == null) {
                        shareboard = View.inflate(this@PaperDtlActivity, R.layout.layout_share_borad, null)
                        shareboard!!.findViewById<View>(R.id.tv_qq).setOnClickListener { share(SHARE_MEDIA.QQ,item) }
                        shareboard!!.findViewById<View>(R.id.tv_qq_zone).setOnClickListener { share(SHARE_MEDIA.QZONE,item) }
                        shareboard!!.findViewById<View>(R.id.tv_weixin).setOnClickListener { share(SHARE_MEDIA.WEIXIN,item) }
                        shareboard!!.findViewById<View>(R.id.tv_weixin_circle).setOnClickListener { share(SHARE_MEDIA.WEIXIN_CIRCLE,item) }
                        shareboard!!.setOnTouchListener { v, event -> MyViewHelper.dismissViewFromBottom(MyViewHelper.findContentView(this@PaperDtlActivity) as ViewGroup, shareboard); true }
                    }
                    shareboard!!.tag = true
                    MyViewHelper.showViewFromBottom(MyViewHelper.findContentView(this@PaperDtlActivity) as ViewGroup, shareboard)

                    MobclickAgent.onEvent(mContext, "personal_center_sharefriend_click")
                    instance.dismiss() }
            }
        })
        // Any exception from showing the dialog is caught, so the activity keeps running without
        // the dialog.
        try {
            instance.show(this.getSupportFragmentManager(), "paperDialog") }catch (e:Exception){}
    }

    // Shares a web link with the logo image, a thumbnail and a description built from the share
    // item; every callback except onStart slides the share board out again.
    fun share(share_media: SHARE_MEDIA,item:PaperShare) {
        val umImage = UMImage(mContext, BitmapFactory.decodeResource(resources, R.mipmap.ic_logo))
        // The link carries the share id, word count and packet count from the item, so the landing
        // page can show the same numbers as the dialog.
        val share = UMWeb("https://app.share-host.example/share?share_id=${item.share_id}&words=${item.share_word_count}&numbers=${item.total_packet}")
        share.title = "示例应用"
        share.setDescription("瓜分" + item.share_word_count + "字数,抢免费字数")
        share.setThumb(UMImage(this@PaperDtlActivity, R.drawable.share_message_bg))
        ShareAction(this@PaperDtlActivity).setPlatform(share_media)
            .withMedia(umImage)
            .withMedia(share).setShareboardclickCallback(ShareBoardlistener { snsPlatform, SHARE_MEDIA -> Log.i("umeng", "snsPlatform=" + snsPlatform + " SHARE_MEDIA=" + SHARE_MEDIA) })
            .setCallback(object : UMShareListener {
                override fun onStart(share_media: SHARE_MEDIA) {
                    Log.d("umeng", "onStart")
                    MyViewHelper.dismissViewFromBottom(MyViewHelper.findContentView(this@PaperDtlActivity) as ViewGroup, shareboard)
                    shareboard!!.tag = false
                }

                override fun onResult(share_media: SHARE_MEDIA) {
                    Log.d("umeng", "onResult")
                    mToastUtil.showShortToast("分享成功")
                    MyViewHelper.dismissViewFromBottom(MyViewHelper.findContentView(this@PaperDtlActivity) as ViewGroup, shareboard)
                    shareboard!!.tag = false
                }

                override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                    Log.d("umeng", "onError")
                    // Only errors whose message contains "2008" show the not-installed toast;
                    // other errors just dismiss the board.
                    if (throwable.message!!.contains("2008")) {
                        mToastUtil.showShortToast("未安装该应用")
                    }
                    MyViewHelper.dismissViewFromBottom(MyViewHelper.findContentView(this@PaperDtlActivity) as ViewGroup, shareboard)
                    shareboard!!.tag = false
                }

                override fun onCancel(share_media: SHARE_MEDIA) {
                    Log.d("umeng", "onCancel")
                    mToastUtil.showShortToast("分享取消")
                    MyViewHelper.dismissViewFromBottom(MyViewHelper.findContentView(this@PaperDtlActivity) as ViewGroup, shareboard)
                }
            }).share()
    }



    // The board is dismissed after the default back handling, and only if it has been inflated.
    override fun onBackPressed() {
        super.onBackPressed()
        if (shareboard != null) {
            MyViewHelper.dismissViewFromBottom(MyViewHelper.findContentView(this@PaperDtlActivity) as ViewGroup, shareboard)
        }
    }



    // Passes the activity intent to the CMB SDK with this activity as handler, so a result
    // delivered when the user returns reaches onResp.
    protected override fun onResume() {
        super.onResume()
        cmbApi?.handleIntent(intent, this);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes the result data to the CMB handler.
        cmbApi?.handleIntent(data, this);
        super.onActivityResult(requestCode, resultCode, data)
    }


    // Starts a status poll with a reset counter, unless a poll for the current purchase has
    // already started.
    override fun onResp(cmbResponse: CMBResponse) {
        if (isChecked) return
        showProgressDialog("支付结果查询中...",false)
        checkTimes=0
        checkOrderPay(check_order_id)
    }
}
