/*
 * Runs the print-card store screen: it loads cards for the user's school into a ViewPager, shows
 * the selected card's prices, validity dates and gifts, and lets the user pick a payment method
 * and buy. A purchase goes through CardViewModel.card_buy, and CardBuyObserver receives the
 * result. The payment outcome then arrives by one of three paths: WeChat bus events, bank bus
 * events and CMBApi callbacks, or order-status queries observed through PayStatusObserver. The
 * selected card_id and detail_id are stored as view tags, and the flags time, isChecked and
 * isShareDialog coordinate these paths so success and status queries are handled once.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cmbapi.CMBApi
import cmbapi.CMBEventHandler
import cmbapi.CMBResponse

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiContentManager
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Card
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Coupons_info
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Detail
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.uilib.RadioGroupAll
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.utils.YSOptionsCache
import cn.edu.brarador.cqutprint.viewmodels.CardViewModel
import cn.edu.brarador.cqutprint.wxapi.WXPayEntryActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.zackratos.ultimatebarx.library.UltimateBarX

import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 打印卡商城
 */
class CardStoreActivity : BaseActivity(), CMBEventHandler {
    /**
     * Read from the launching intent (0 when absent) and passed unchanged to card_buy as the
     * sharer id.
     */
    private var share_user_id: Int = 0
    /**
     * Any nonzero value switches the page wording from purchase to renewal; otherwise it is only
     * read in initView.
     */
    private var user_card_id: Int = 0
    /**
     * Counts handled WeChat success events. Only a flag-0 event arriving while this is 0 calls
     * successToPay, so later success events are ignored while the activity lives.
     */
    var time: Int = 0
    /**
     * Set by showCardShareDialog and cleared before each purchase. While true, onResp re-shows the
     * share dialog instead of querying the order.
     */
    private var isShareDialog: Boolean = false
    /**
     * Kept so the share callbacks in share() can dismiss the share board.
     */
    var shareBottomView: CoinDialog? = null

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_card_store
    }

    lateinit var viewModel: CardViewModel

    lateinit var api: IWXAPI

    /**
     * Order matters: the view model must exist before its LiveData are observed, and the intent
     * ids must be read before the title and notice label are built from them.
     */
    override fun initView() {
        api = WXAPIFactory.createWXAPI(applicationContext, null)
        UltimateBarX.create(0).fitWindow(true)
                .bgColor(ColorUtil.getColor(this, R.color.home_bg))
                .light(false)
                .apply(this)
        // Uses the application-backed factory, so one CardViewModel is scoped to this activity and
        // survives configuration changes.
        viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application))
                .get(CardViewModel::class.java)

        user_card_id = intent.getIntExtra("user_card_id", 0)
        share_user_id = intent.getIntExtra("share_user_id", 0)

        // Example: user_card_id 0 gives "购卡"; any other value gives "续卡", so the label reads
        // 点击查看《续卡须知》.
        var card_name = "购卡"
        if (user_card_id != 0) {
            card_name = "续卡"
        }

        findViewById<TextView>(R.id.card_doc).text = "点击查看《" + card_name + "须知》"

        // 顶部导航栏
        initTopBar(card_name)
        findViewById<TopBar>(R.id.topBar).setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })

        // 活动说明
        findViewById<TextView>(R.id.card_doc).setOnClickListener(CardDocClickListener(this, card_name))

        // 获取打印卡轮播数据
        this.viewModel.card_goods(this.apiContentManager.getSystemCofig().school_id)

        // Maps a page position to a card by modulo, so positions past the list length wrap. With 3
        // cards, position 7 selects cards[1]. Does nothing until card_goods has a value.
        findViewById<ViewPager>(R.id.vp_card).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Every page change rewrites the price, the tags and the lists through setCardInfo, so
            // the next purchase uses the card on screen.
            override fun onPageSelected(position: Int) {
                var cards = viewModel.card_goods.value
                if (cards != null) {
                    val card = cards[position % cards.size]
                    setCardInfo(card)
                }
            }
        })

        //打印卡商品列表获取监听
        viewModel.card_goods.observe(this, CardListObserver(this))

        //打印卡购买监听
        viewModel.buy_card.observe(this, CardBuyObserver(this))


        // Styling and user info are applied only when the cached options and their UI
        // customization exist, but the service screen opens in either case. loginPhone is
        // force-unwrapped, so a null phone throws here.
        findViewById<TextView>(R.id.kefu).setOnClickListener {

            if (YSOptionsCache.ysfOptions != null && YSOptionsCache.ysfOptions.uiCustomization != null) {
                val userInfo = YSFUserInfo()
                userInfo.userId = this@CardStoreActivity.apiContentManager.systemCofig.nickName
                // The JSON array from userInfoData is serialized to a string because the user-info
                // data field takes text.
                userInfo.data = this@CardStoreActivity.userInfoData(this@CardStoreActivity.apiContentManager.systemCofig.nickName,
                        this@CardStoreActivity.apiContentManager.systemCofig.loginPhone!!,
                        this@CardStoreActivity.apiContentManager.systemCofig.email).toString()
                Unicorn.setUserInfo(userInfo)
                //设置聊天界面标题栏样式
                YSOptionsCache.ysfOptions.uiCustomization.titleBarStyle = 0
                YSOptionsCache.ysfOptions.uiCustomization.titleBackgroundResId = R.color.white
                //设置聊天界面按钮图标颜色
                YSOptionsCache.ysfOptions.uiCustomization.buttonBackgroundColorList = R.drawable.selector_kefu_color
                //设置客服头像框样式
                YSOptionsCache.ysfOptions.uiCustomization.rightAvatar = this@CardStoreActivity.apiContentManager.systemCofig.headAvatar
                YSOptionsCache.ysfOptions.uiCustomization.avatarShape = 0
            }
            val source = ConsultSource(null, "示例客服", null)
            Unicorn.openServiceActivity(this@CardStoreActivity, "示例客服", source)
            MobclickAgent.onEvent(mContext, resources.getString(R.string.feedback_click))
        }

        //支付状态监听
        viewModel.card_pay_status.observe(this, PayStatusObserver(this))


        // throttleFirst drops taps for 3 seconds after an accepted one, so rapid taps cannot
        // submit several orders.
        RxView.clicks(findViewById<Button>(R.id.buy_card))
                .throttleFirst(3, TimeUnit.SECONDS)
                .subscribe {

                    // The card_money tag holds the detail_id written by setCardInfo. A null or 0
                    // tag means no price detail has been chosen yet.
                    if (findViewById<TextView>(R.id.card_money).tag == null || findViewById<TextView>(R.id.card_money).tag == 0) {
                        showError("貌似数据未加载完...")
                        return@subscribe
                    }
                    // -1 means no payment radio is checked. The view scrolls to the bottom, where
                    // the payment options are.
                    if (findViewById<RadioGroupAll>(R.id.pay_method).checkedRadioButtonId == -1) {
                        findViewById<ScrollView>(R.id.card_scroll_view).fullScroll(View.FOCUS_DOWN);
                        showError("请选择支付方式")
                    } else {
                        // Resets state before a new order: origin flags are cleared, isChecked is
                        // set false so the next onResp starts a status query, and isShareDialog is
                        // set false so onResp does not re-show the share dialog.
                        cleanFlag()

                        isChecked = false
                        isShareDialog = false

                        showProgressDialog("调起支付中...", true)
                        // card_id comes from the card_type_name tag and detail_id from the
                        // card_money tag. Both casts throw if the tags are not Int.
                        viewModel.card_buy(share_user_id, findViewById<TextView>(R.id.card_type_name).tag as Int,
                                findViewById<TextView>(R.id.card_money).tag as Int,
                                this.apiContentManager.systemCofig.school_id)
                    }


                }


        menuPermission()
    }

    /**
     * Writes null to all five navigation-origin preference keys.
     */
    fun cleanFlag() {
        mSharedPreferencesUtil.putString("IS_FROM_PAPER_STORE", null)
        mSharedPreferencesUtil.putString("IS_FROM_CARD_STORE", null)
        mSharedPreferencesUtil.putString("IS_FROM_WALLET", null)
        mSharedPreferencesUtil.putString("IS_FROM_PAPER_DLT", null)
        mSharedPreferencesUtil.putString("IS_TO_PRINT_LIST", null)
    }

    /**
     * RESULT_OK tells the caller the purchase succeeded; the share dialog then opens and sets
     * isShareDialog.
     */
    fun successToPay() {
        closeProgressDialog()
        showLongToast(resources.getString(R.string.pay_success))
        setResult(RESULT_OK)
        showCardShareDialog()
    }

    fun failToPay(msg: String?) {
        closeProgressDialog()
        showError(msg ?: resources.getString(R.string.pay_failed))
    }

    private fun cancelPay() {
        closeProgressDialog()
        showError("支付取消")
    }

    /**
     * Flag 0 counts as success only once, through time; 3 is failure and 2 is cancel. Any other
     * flag, or a repeat flag 0, does nothing.
     */
    @BusReceiver
    fun onWXPayFinish(event: WXPayEntryActivity.WXPayFinishEvent) {
        if (event.flag == 0 && time == 0) {
            successToPay()
            time++
        } else if (event.flag == 3) {
            failToPay(null)
        } else if (event.flag == 2) {
            cancelPay()
        }
    }

    /**
     * While this is null, onResume and onActivityResult skip bank intent handling.
     */
    var cmbApi: CMBApi? = null
    /**
     * Bus event carrying a bank SDK response; onBankPayBack ignores its contents and only queries
     * the order.
     */
    @BusEvent
    class BankBackEvent(val cmbResponse: CMBResponse)
    @BusEvent
    class BankAbcBackEvent(val next: Boolean)

    /**
     * Passes the activity's intent to the bank SDK on every resume, so a returning payment reaches
     * onResp.
     */
    override fun onResume() {
        super.onResume()
        if (cmbApi != null) {
            cmbApi!!.handleIntent(intent, this)
        }
    }

    /**
     * Both bank receivers reset checkTimes and query the status of the last bought order.
     * buy_card.value is force-unwrapped, so it must already hold a card_buy result.
     */
    @BusReceiver
    fun onBankAbcPayBack(event: BankAbcBackEvent) {
        checkTimes = 0
        showProgressDialog("支付结果查询中...", true)
        checkOrderPay(viewModel.buy_card.value!!.order_id)
    }

    @BusReceiver
    fun onBankPayBack(event: BankBackEvent) {
        checkTimes = 0
        showProgressDialog("支付结果查询中...", true)
        checkOrderPay(viewModel.buy_card.value!!.order_id)
    }

    var date_adapter: BaseRecyclerAdapter? = null
    var gift_adapter: BaseRecyclerAdapter? = null

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The bank SDK sees the result before the base class handles it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (cmbApi != null) {
            cmbApi!!.handleIntent(data, this)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reset to 0 before each status query sequence starts.
     */
    var checkTimes: Int = 0
    /**
     * Sets isChecked first so a later onResp does not start a second query. The status arrives on
     * the card_pay_status observer.
     */
    fun checkOrderPay(order_id: Long) {
        isChecked = true
        viewModel.card_pay_status(order_id)
    }

    var isChecked = false
    /**
     * Checks run in order: share-dialog state first, then the progress dialog is shown, then a
     * query already in flight stops it. Only otherwise does it start checkOrderPay.
     */
    override fun onResp(cmbResponse: CMBResponse?) {
        if (isShareDialog) {
            showCardShareDialog()
            return
        }
        showProgressDialog("支付结果查询中...", false)
        if (isChecked) {
            return
        }
        checkTimes = 0
        checkOrderPay(viewModel.buy_card.value!!.order_id)
    }

    /**
     * The card_id is kept in the card_type_name tag for card_buy.
     */
    fun setCardInfo(card: Card) {
        // The "说明" suffix labels the card's rules section, and the tag below is the id read on
        // purchase.
        findViewById<TextView>(R.id.card_type_name).text = card.card_type_name + "说明"

        findViewById<TextView>(R.id.card_type_name).tag = card.card_id

        findViewById<TextView>(R.id.description_1).text = "有效期内，免费打印${card.printable_pages}页"
        findViewById<TextView>(R.id.description_2).text = "限${card.printable_restrict}-文档打印"
        // The restriction sentence is completed by Card.card_adapter_type from the card's type id.
        findViewById<TextView>(R.id.description_3).text = "每人限购一张，" + Card.card_adapter_type(card.card_type_id)

        // Without price details the dates section is hidden. Otherwise its list is filled by a
        // runnable posted 100 ms later, and the gifts list by one posted 1000 ms later.
        if (card.detail.size == 0) {
            findViewById<ConstraintLayout>(R.id.card_dates_layout).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.card_dates_layout).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.card_dates).postDelayed(CardStoreDatesRunnable(this, card), 100)
        }


        //礼品列表
        if (card.package_info.coupons_info.isEmpty()) {
            findViewById<ConstraintLayout>(R.id.card_gifts_layout).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.card_gifts_layout).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.card_gifts).postDelayed(CardStoreGiftsRunnable(this, card), 1000)
        }


        //信息默认填充
        val detaila = card.detail.filter { it.checked }
        // Default selection: if no detail is checked, the first one is shown and marked checked so
        // later redraws keep it. For details [A, B] with none checked, A's price and id are used;
        // with B checked, B's are used.
        if (detaila.isNullOrEmpty() && card.detail.isNotEmpty()) {
            findViewById<TextView>(R.id.card_money).tag = card.detail[0].detail_id
            findViewById<TextView>(R.id.card_money).text = card.detail[0].price
            findViewById<TextView>(R.id.card_money_origin).text = card.detail[0].original_price

            card.detail[0].checked = true
        } else if (detaila.isNotEmpty()) {


            findViewById<TextView>(R.id.card_money).text = detaila[0].price
            findViewById<TextView>(R.id.card_money).tag = detaila[0].detail_id
            findViewById<TextView>(R.id.card_money_origin).text = detaila[0].original_price
        }
        // Assigning flags replaces all paint flags with strike-through only, marking the original
        // price as crossed out.
        findViewById<TextView>(R.id.card_money_origin).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
    }


    /**
     * Scans functionItems for three keys. Each payment option is visible only if its key is
     * present, and APPCMBPAYMENT controls the whole bank radio group. Duplicate keys just set the
     * same flag again.
     */
    private fun menuPermission() {


        var flagAlipay = false
        var flagWeChat = false
        var flagAppcmbpayment = false

        for (m in this.apiContentManager.systemCofig.functionItems) {
            if (m.name_key == "ALIPAY") flagAlipay = true
            if (m.name_key == "WECHATPAY") flagWeChat = true
            if (m.name_key == "APPCMBPAYMENT") flagAppcmbpayment = true
        }


        if (flagAlipay) {
            findViewById<RadioButton>(R.id.pay_method_alipay).visibility = View.VISIBLE
        } else {
            findViewById<RadioButton>(R.id.pay_method_alipay).visibility = View.GONE
        }

        if (flagWeChat) {
            findViewById<RadioButton>(R.id.pay_method_wx).visibility = View.VISIBLE
        } else {
            findViewById<RadioButton>(R.id.pay_method_wx).visibility = View.GONE
        }

        if (flagAppcmbpayment) {
            findViewById<RadioGroupAll>(R.id.pay_method_bank_container).visibility = View.VISIBLE
        } else {
            findViewById<RadioGroupAll>(R.id.pay_method_bank_container).visibility = View.GONE
        }

    }

    /**
     * Marks the share dialog as shown so a later onResp re-shows it instead of querying the order
     * again.
     */
    private fun showCardShareDialog() {
        isShareDialog = true
        CoinDialog.getInstance().apply {
            setResourceLayoutId(R.layout.card_share_dialog)
            setHandleView(CardStoreCardShareHandleView(this@CardStoreActivity, this))
        }.show(supportFragmentManager, "cardShareDialog")
    }

    /**
     * Stores the dialog in shareBottomView so share() and its onStart callback can dismiss it.
     */
    fun showShareBottom() {
        shareBottomView = CoinDialog.getInstance().apply {
            setResourceLayoutId(R.layout.layout_share_borad)
            setHandleView(CardStoreShareBottomHandleView(this@CardStoreActivity))
        }
        shareBottomView!!.show(supportFragmentManager, "shareBottomView")
    }

    /**
     * Shares the logo image and a web link whose share_user_id parameter is the current user's
     * uid. The link has its own title, description and thumbnail, and the callbacks report the
     * result with toasts.
     */
    fun share(share_media: SHARE_MEDIA) {
        //初始化图片资源
        val image = UMImage(mContext, BitmapFactory.decodeResource(resources, R.mipmap.ic_logo))

        //初始化网址资源
        val web = UMWeb("https://app.print-share.example/share?share_user_id=" + apiContentManager.systemCofig.uid)
        web.setTitle("示例云打印")//标题
        web.setDescription("购云打印卡，打印超划算！")//描述
        web.setThumb(UMImage(this, R.drawable.card_thumb_img))



        //分享
        ShareAction(this).apply {
                    setPlatform(share_media).withMedia(image).withMedia(web)
                            .setShareboardclickCallback(CardStoreShareListener)
                            .setCallback(object : UMShareListener {
                                override fun onResult(share_media: SHARE_MEDIA) {
                                    Log.d("umeng", "onResult")
                                    mToastUtil.showShortToast("分享成功")
                                }

                                override fun onStart(share_media: SHARE_MEDIA) {
                                    shareBottomView?.dismiss()
                                    Log.d("umeng", "onStart")
                                }

                                override fun onCancel(share_media: SHARE_MEDIA) {
                                    Log.d("umeng", "onCancel")
                                    mToastUtil.showShortToast("分享取消")
                                }

                                // The message is force-unwrapped, so a null message throws here. A
                                // toast appears only when the message contains "2008".
                                override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                                    Log.d("umeng", "onError")
                                    if (throwable.message!!.contains("2008")) {
                                        mToastUtil.showShortToast("未安装该应用")
                                    }
                                }
                            })

                }.share()


        // The board is dismissed right after share() is called, as well as in onStart; dismiss is
        // null-safe through ?.
        shareBottomView?.dismiss()

    }

    /**
     * Builds three key/value entries in the fixed order name, mobile, email for the
     * customer-service user data.
     */
    private fun userInfoData(name: String, mobile: String, email: String): JSONArray {
        val array = JSONArray()
        array.put(userInfoDataItem("real_name", name, false, -1, null, null))
        array.put(userInfoDataItem("mobile_phone", mobile, false, -1, null, null))
        array.put(userInfoDataItem("email", email, false, -1, null, null))
        return array
    }

    /**
     * Optional fields are added only when hidden is true, index is 0 or more, or label or href is
     * non-empty. Every call here passes false, -1, null, null, so each object holds just key and
     * value. Returns null if a put throws JSONException.
     */
    private fun userInfoDataItem(key: String, value: Any, hidden: Boolean, index: Int, label: String?, href: String?): JSONObject? {
        val object1 = JSONObject()
        try {
            object1.put("key", key)
            object1.put("value", value)
            if (hidden) {
                object1.put("hidden", true)
            }
            if (index >= 0) {
                object1.put("index", index)
            }
            if (!TextUtils.isEmpty(label)) {
                object1.put("label", label)
            }
            if (!TextUtils.isEmpty(href)) {
                object1.put("href", href)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }

        return object1
    }
}
