/*
 * Shows the payment-success screen for a print order: the pickup code, the amount paid in money or
 * points, and a booking summary when the launching intent carries seat-booking data. initView
 * reads the order and school ids from the intent, opens a progress dialog and sends three
 * requests: order details, an activity join and an order-share lookup. Their callbacks fill the
 * views, show a coupon gift dialog and offer a coupon-share dialog. Share, scan, customer-service
 * and finish buttons are click streams throttled to one click per two seconds. An ad page opens
 * two seconds after start if a URL is stored in preferences, and leaving the screen cancels that
 * pending launch.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.Coupon
import cn.edu.brarador.cqutprint.api.domain.OrderItem
import cn.edu.brarador.cqutprint.api.domain.coupon.ActivityJoinRes
import cn.edu.brarador.cqutprint.api.domain.ktdomain.OrderSuccessShare
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PreTimeData
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.module.home.view.AdsActivity
import cn.edu.brarador.cqutprint.module.mylibrary.MyLibContract
import cn.edu.brarador.cqutprint.module.mylibrary.model.MyLibraryModuleImpl
import cn.edu.brarador.cqutprint.module.myorder2.OrderDetailContract
import cn.edu.brarador.cqutprint.module.myorder2.model.OrderDetailModel
import cn.edu.brarador.cqutprint.module.personalCenter.PersonalInfoContract
import cn.edu.brarador.cqutprint.module.personalCenter.model.PersonalInfoModel
import cn.edu.brarador.cqutprint.module.scanQRCode.view.ZxingCaptureActivity
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog
import cn.edu.brarador.cqutprint.uilib.dialog.CouponDialog
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog
import cn.edu.brarador.cqutprint.utils.AdUtil
import cn.edu.brarador.cqutprint.utils.YSOptionsCache
import cn.edu.brarador.cqutprint.viewmodels.OrderViewModel

import com.beizi.ad.NativeAdResponse
import com.beizi.ad.internal.nativead.NativeAdEventListener
import com.beizi.ad.internal.nativead.NativeAdUtil
import com.bumptech.glide.Glide
import com.jakewharton.rxbinding.view.RxView
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.tbruyelle.rxpermissions.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import java.math.BigDecimal
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_paysuccess.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

/**
 * @Description: 支付成功界面
 */

class PaySuccessActivity : BaseActivity(), MyLibContract.IMyLibraryModule.OnShareFileListener, PersonalInfoContract.OnGetPersonalInfoListener, OrderDetailContract.IOrderDetailModule.OnGetOrderDetailListener, OrderDetailContract.IOrderDetailModule.OngetActivityJoinListener {
    private lateinit var personalInfoModel: PersonalInfoModel
    lateinit var modle: MyLibContract.IMyLibraryModule
    private lateinit var orderDetailModel: OrderDetailModel
    private lateinit var viewModel: OrderViewModel
    /**
     * Kept as fields so the click handlers and the share callbacks can dismiss the dialog that is
     * currently open.
     */
    var shareDialog: CoinDialog? = null
    var shareBottomView: CoinDialog? = null
    /**
     * Both ids are read from the intent in initView and default to 0 when the extra is absent;
     * order_id keys every order request.
     */
    private var school_id = 0
    private var order_id = 0
    /**
     * Posts the delayed ad launch; onBackPressed clears it so the ad cannot open after the screen
     * has finished.
     */
    private val handler = Handler()
    override fun showLoading() {

    }

    override fun showError(errormessage: String) {

    }

    /**
     * Order-detail callback for the request started in initView; it closes the progress dialog
     * opened there before filling the pickup code and the amount.
     */
    override fun onSuccess(item: OrderItem) {
        closeProgressDialog()
        val spanned: Spanned
        // API 24 and later take the compact-mode flag; older versions only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(getString(R.string.pick_code_before, item.verification_code),
                    Html.FROM_HTML_MODE_COMPACT)
        } else
            spanned = Html.fromHtml(getString(R.string.pick_code_before, item.verification_code))
        tv_code.text = spanned

        val price_after_discount = item.price_after_discount
        // Payment method code 3 is shown in points at 100 per money unit, e.g. a price of 1.5
        // becomes 150; toBigInteger truncates, so 1.505 also gives 150.
        if (item.pay_method_code == 3) {
            //余子支付
            tv_points_paiyed.text = resources.getString(R.string.yuzi_after, BigDecimal(item.price_after_discount.toString()).multiply(BigDecimal("100")).toBigInteger())
        } else {
            tv_points_paiyed.text = getString(R.string.money_before, CommonUtil.moneyFormat(item.price_after_discount))
        }

        //选座支付数据处理
        if (intent.getParcelableExtra<PreTimeData>("pre_time_data") != null) {
            // Replaces the realPay text set in initView with the formatted amount computed above.
            total_money.text = tv_points_paiyed.text
            pre_pick_code.text = spanned

            intent.getParcelableExtra<PreTimeData>("pre_time_data")?.let {
                // The displayed total adds the booking reward back to the discounted price, e.g. a
                // price of 3.0 and a reward of 1.5 give 4.5, shown as 450 points or as 4.5 in
                // money.
                var decimal = BigDecimal(price_after_discount.toString()).add(BigDecimal(it.reward_amount))
                val float = decimal.toFloat()
                // Unlike the check above, this branch picks points display by the method name,
                // either the literal name or the localized string.
                if (item.pay_method_name == "积分" || item.pay_method_name == resources.getString(R.string.yuzi)) {
                    tv_points_paiyed.text = resources.getString(R.string.yuzi_after, BigDecimal(float.toString()).multiply(BigDecimal("100")).toBigInteger())
                } else
                    tv_points_paiyed.text = getString(R.string.money_before, CommonUtil.moneyFormat(float))

                // real_pay mirrors the recomputed total, while total_money keeps the value
                // assigned before the reward was added.
                real_pay.text = tv_points_paiyed.text
            }
        }
    }

    /**
     * Reached after the customer-service button fetches the profile; the service screen opens
     * here, so a failed fetch opens nothing because the failure callbacks are empty.
     */
    override fun onGetPersonalInfoSuccess(userInfo: UserInfo) {
        userInfo.run {
            // The user info and UI options are applied only when the cached options and their UI
            // customization exist; the service activity opens in either case.
            if (YSOptionsCache.ysfOptions != null && YSOptionsCache.ysfOptions.uiCustomization != null) {
                val ysfUserInfo = YSFUserInfo()
                ysfUserInfo.userId = nickname

                // Sends name, phone and a fixed placeholder email as a JSON array string; nickname
                // and cellphone go through toString, so a null value becomes the text "null".
                ysfUserInfo.data = userInfoData(nickname.toString(), cellphone.toString(), "未知").toString()
                Unicorn.setUserInfo(ysfUserInfo)
                YSOptionsCache.ysfOptions.uiCustomization.titleBarStyle = 0
                YSOptionsCache.ysfOptions.uiCustomization.titleBackgroundResId = R.color.white
                YSOptionsCache.ysfOptions.uiCustomization.buttonBackgroundColorList = R.drawable.selector_kefu_color
                YSOptionsCache.ysfOptions.uiCustomization.rightAvatar = headportrait_addr
                YSOptionsCache.ysfOptions.uiCustomization.avatarShape = 0
            }

            val source = ConsultSource(null, "云帆客服", null)
            Unicorn.openServiceActivity(this@PaySuccessActivity, "云帆客服", source)
        }

    }

    override fun onGetPersonalInfoFailed(msg: String) {

    }

    /**
     * Failure callback: shows the message and closes the progress dialog opened in initView, so
     * the spinner does not stay on screen.
     */
    override fun onFailed(message: String) {
        showLongToast(message)
        closeProgressDialog()
    }

    override fun onGetPersonalInfoError(errMsg: String) {

    }

    /**
     * Every exit path (back key, both top-bar buttons and the complete button) comes here, so the
     * caller always receives RESULT_OK.
     */
    override fun onBackPressed() {
        handler.removeCallbacksAndMessages(null)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_paysuccess
    }

    override fun initView() {
        //统计点
        MobclickAgent.onEvent(this, "pay_success_pickup_code")
        initTopBar("支付成功")
        mtopBar.setonLeftBtnClickListener { onBackPressed() }
        // The view model supplies the order-share data observed below; it is created before the
        // observer is registered and before the fetch at the end of setup.
        viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(this.application)).get(OrderViewModel::class.java)
        //选座支付
        if (intent.getParcelableExtra<PreTimeData>("pre_time_data") != null) {
            pre_layout.visibility = View.VISIBLE
            result_success.visibility = View.GONE
            (intent.getParcelableExtra<Parcelable>("pre_time_data") as PreTimeData).let {
                // Initial total from the booking data; onSuccess later overwrites it with the
                // formatted paid amount.
                total_money.text = it.realPay
                pre_waittime.text = Html.fromHtml(getString(R.string.pre_waittime, it.estimated_time))
                terminal_name.text = it.terminal_name
                pre_time.text = "${it.appointment_day} ${it.time_frame_name}"
                gift_money.text = getString(R.string.money_before, it.reward_amount)
            }
        }
        // The comma-separated file ids kept here are parsed only when the user confirms sharing;
        // without the extra shareFileid stays empty.
        if (intent.hasExtra("shareIDs")) {
            val shareIDs = intent.getStringExtra("shareIDs")
            shareFileid = shareIDs.toString()
        }
        school_id = intent.getIntExtra("school_id", 0)//所在学校
        order_id = intent.getIntExtra("order_id", 0)
        modle = MyLibraryModuleImpl()
        personalInfoModel = PersonalInfoModel(dbManager)
        orderDetailModel = OrderDetailModel()
        // The dialog is closed by onSuccess(OrderItem), onFailed or showCouponShare, whichever
        // runs first.
        showProgressDialog()
        orderDetailModel.getOrderDetailById(order_id.toString(), retrofit, this)
        orderDetailModel.getActivityJoin(retrofit, order_id, 1, school_id, ApiConstants.front_chanel, this)//激活优惠券
        // The coupon-share dialog appears only when the response carries a url_key; a null
        // response or a null key shows nothing.
        viewModel.order_success_share.observe(this, Observer<OrderSuccessShare> { t ->
            t?.let {
                if (t!!.url_key != null) {
                    showCouponShare(t!!)
                }
            }

        })
        // Triggers the fetch whose result reaches the observer above, so the observer must be
        // registered first.
        viewModel.order_success_share(order_id.toLong())
        mtopBar.setRightBtnVisible(View.VISIBLE)
        mtopBar.setonRightBtnClickListener { onBackPressed() }
        //打开分享确认框
        RxView.clicks(btn_share).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe({
                    // Removes any earlier dialog with the same tag before showing a new one, so
                    // repeated clicks never stack two confirm dialogs.
                    var ft = supportFragmentManager.beginTransaction()
                    var prev = supportFragmentManager.findFragmentByTag("logoutDialog");

                    if (prev != null) {
                        ft.remove(prev);
                    }

                    var logoutDialog = MyAlertDialog.newInstance();
                    var logOutBundle = Bundle()
                    logOutBundle.putString("cancle", "取消")
                    logOutBundle.putString("confirm", "确定")
                    logOutBundle.putString("title", "保护信息安全\n请确认文档中无个人敏感信息")
                    logoutDialog.arguments = logOutBundle

                    logoutDialog.setNegtiveClickListener(View.OnClickListener { logoutDialog.dismiss() })
                    logoutDialog.setPositiveClickListener(View.OnClickListener {
                        logoutDialog.dismiss()
                        //分享
                        run {
                            // Non-numeric entries are skipped silently, e.g. "3,x,7" yields [3,
                            // 7]; an empty shareFileid yields an empty list.
                            val s = shareFileid.split(",")
                            var index = ArrayList<Int>()
                            for (i in s.toTypedArray()) {
                                try {
                                    index.add(i.toInt())
                                } catch (e: Exception) {
                                }
                            }
                            modle.shareFile(index, this@PaySuccessActivity, retrofit)
                        }

                        //统计点击次数
                        MobclickAgent.onEvent(mContext, resources.getString(R.string.pay_success_share_click))
                    })
                    logoutDialog.show(ft, "logoutDialog")
                }, {

                })

        // 广告链接
        val permissions = RxPermissions(this)
        // The stored ad URL decides between a delayed full-page ad and a popup ad inside
        // ad_parent.
        val shareCode: SharedPreferences = getSharedPreferences("GUANGDIAN_MAOMAO", Context.MODE_PRIVATE) // 获取配置信息
        val AdUrl = shareCode.getString("INTERACTIVE_URL_AFTER_PAY_SUCCESS", "")
        Log.i("adconfig", "url=$AdUrl")
        if (AdUrl != "") {
            var intent_ad = Intent(this, AdsActivity::class.java)
            intent_ad.putExtra("jump_url", AdUrl)
            Log.d("lzs", "广高地址：$AdUrl")
            val h = Runnable {
                startActivity(intent_ad)
            }
            // Launches the ad page two seconds after setup; onBackPressed removes this callback if
            // the user leaves first.
            handler.postDelayed(h, 2000)
        }else {
            //没有广告地址时显示完成页弹窗广告
            val shareForCompleteCover = shareCode.getString("COMPLETE_SCREEN", "") // 获取完成页广告id
            AdUtil.getInstance(this).initAdPopup(shareForCompleteCover!!, ad_parent)
        }
        // Both scan buttons share one stream, so the throttle covers them together; ensure
        // requests the camera permission and emits whether it was granted.
        RxView.clicks(btn_scan).mergeWith(RxView.clicks(pre_btn_scan)).throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose<Boolean>(permissions.ensure(Manifest.permission.CAMERA))
                .subscribe(object : Subscriber<Boolean>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {

                    }
                    override fun onNext(aBoolean: Boolean?) {
                            // A grant opens the scanner and logs a scan event; a denial only shows
                            // a toast telling the user to enable the camera permission.
                            if (aBoolean!!) {
                                startActivity(Intent(this@PaySuccessActivity, ZxingCaptureActivity::class.java))
                                //统计扫描点击
                                MobclickAgent.onEvent(mContext, resources.getString(R.string.scan_click))
                            } else {
                                mToastUtil.showShortToast("无权限访问相机，请在\"权限管理\"中开启相机访问权限")
                            }
                        }
                    })
        // Only starts the profile request; the customer-service screen opens in
        // onGetPersonalInfoSuccess.
        RxView.clicks(tv_kefu).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe({
                    //获取用户个人资料
                    personalInfoModel.getPersonalInfo(retrofit, this)

                }, {

                })
        RxView.clicks(complete).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe({
                    onBackPressed()
                }, {

                })
    }

    /**
     * Loads the first image URL of the native ad into iv_ad and registers tracking on that view;
     * any exception is swallowed, so a bad ad leaves the view unchanged.
     */
    private fun updateView(nativeResponse: NativeAdResponse) {
        try {
            if (nativeResponse.imageUrls != null) {
                //显示图片
                Glide.with(this).load(Uri.parse(nativeResponse.imageUrls[0])).into(iv_ad);
            }
            //注册监听器
            NativeAdUtil.registerTracking(nativeResponse, iv_ad, object : NativeAdEventListener {
                override fun onAdWasClicked() {
                }

                override fun onAdWillLeaveApplication() {
                }
            })
        } catch (e: Exception) {
        }

    }

    /**
     * Only the message is shown; the returned coupons are not used.
     */
    override fun shareFileSuccess(message: String, coupons: List<Coupon>) {
        showShortToast(message)
    }

    /**
     * Activity-join callback for the request sent in initView; its coupons and points are shown in
     * the gift dialog.
     */
    override fun onSuccess(activityJoinRes: ActivityJoinRes) {
        showCouponsDialog(activityJoinRes)
    }

    //下单成功获得优惠券弹窗
    private fun showCouponsDialog(activityJoinRes: ActivityJoinRes) {
        // Builds the gift dialog from the coupon list and the points count; any earlier dialog
        // with the same tag is removed first.
        Log.d("lzs", "showCouponsDialog " + activityJoinRes.coupons_info.size)
        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag("CouponsDialog")
        if (prev != null) {
            ft.remove(prev)
        }

        val logoutDialog = CouponDialog()
        val logOutBundle = Bundle()
        logOutBundle.putString("title", "下单成功")
        logOutBundle.putString("content", "恭喜你获得大礼包")
        logOutBundle.putParcelableArrayList("coupon", activityJoinRes.coupons_info as java.util.ArrayList<Coupon>)
        logOutBundle.putInt("yuzi", activityJoinRes.points)
        logoutDialog.arguments = logOutBundle
        // The transaction is added to the back stack, so the back key closes this dialog before it
        // reaches onBackPressed.
        ft.addToBackStack(null)
        logoutDialog.show(ft, "CouponsDialog")
    }

    override fun shareFileFail(message: String) {
        showShortToast(message)
    }

    override fun shareFileError(message: String) {
        showShortToast(message)
    }

    /**
     * Filled from the "shareIDs" intent extra and split on commas when the user confirms a share.
     */
    private var shareFileid: String = ""
    internal var popupWindow: PopupWindow? = null

    /**
     * Builds three entries, each with only key and value, because hidden is false, index is -1 and
     * label and href are null.
     */
    private fun userInfoData(name: String, mobile: String, email: String): JSONArray {
        val array = JSONArray()
        array.put(userInfoDataItem("real_name", name, false, -1, null, null))
        array.put(userInfoDataItem("mobile_phone", mobile, false, -1, null, null))
        array.put(userInfoDataItem("email", email, false, -1, null, null))
        return array
    }

    /**
     * Optional fields are written only when set: hidden when true, index when zero or more, label
     * and href when non-empty; a JSONException returns null instead of an object.
     */
    private fun userInfoDataItem(key: String, value: Any?, hidden: Boolean, index: Int, label: String?, href: String?): JSONObject? {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("key", key)
            jsonObject.put("value", value)
            if (hidden) {
                jsonObject.put("hidden", true)
            }
            if (index >= 0) {
                jsonObject.put("index", index)
            }
            if (!TextUtils.isEmpty(label)) {
                jsonObject.put("label", label)
            }
            if (!TextUtils.isEmpty(href)) {
                jsonObject.put("href", href)
            }
            return jsonObject
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Set when a share starts and used in onResume to show the coupon-share dialog again after the
     * user returns from the target app.
     */
    private var toshare: OrderSuccessShare? = null
    /**
     * Also closes the progress dialog, since this dialog can appear before the order details
     * arrive; the dialog cannot be cancelled, so only its share or close button ends it.
     */
    private fun showCouponShare(item: OrderSuccessShare) {
        closeProgressDialog()
        shareDialog = CoinDialog.getInstance()
        shareDialog?.setResourceLayoutId(R.layout.share_coupon_dialog)
        shareDialog?.setCancelable(false)
        shareDialog?.setHandleView(object : CoinDialog.HandleView {
            override fun handle(view: View) {
                view.findViewById<Button>(R.id.share).setOnClickListener {
                    shareDialog?.dismiss()
                    showShareBottom(item)
                }
                // 关闭按钮
                view.findViewById<ImageView>(R.id.close).setOnClickListener {
                    shareDialog?.dismiss()
                }
            }
        })
        shareDialog?.show(supportFragmentManager, "share_dialog")
    }

    /**
     * Each of the four buttons shares the same url_key to its platform; touching anywhere else on
     * the sheet's root view dismisses it and consumes the touch.
     */
    private fun showShareBottom(item: OrderSuccessShare) {
        shareBottomView = CoinDialog()
        shareBottomView!!.setResourceLayoutId(R.layout.layout_share_borad)
        shareBottomView!!.setHandleView(object : CoinDialog.HandleView {
            override fun handle(view: View) {
                view.findViewById<View>(R.id.tv_qq).setOnClickListener { share(SHARE_MEDIA.QQ, item) }
                view.findViewById<View>(R.id.tv_qq_zone).setOnClickListener { share(SHARE_MEDIA.QZONE, item) }
                view.findViewById<View>(R.id.tv_weixin).setOnClickListener { share(SHARE_MEDIA.WEIXIN, item) }
                view.findViewById<View>(R.id.tv_weixin_circle).setOnClickListener { share(SHARE_MEDIA.WEIXIN_CIRCLE, item) }
                // 点击空白处关闭
                view.setOnTouchListener { _, _ ->
                    shareBottomView?.dismiss()
                    true
                }
            }
        })
        shareBottomView!!.show(supportFragmentManager, "shareBottomView")
    }

    /**
     * Shows the coupon-share dialog again once after a share has started, then clears toshare so
     * later resumes do not repeat it.
     */
    override fun onResume() {
        super.onResume()
        if (toshare != null) {
            showCouponShare(toshare!!)
            toshare = null
        }
    }

    /**
     * Shares the logo image together with a web link carrying the order's url_key, using a fixed
     * title, description and thumbnail.
     */
    private fun share(platform: SHARE_MEDIA, item: OrderSuccessShare) {
        val image = UMImage(mContext, BitmapFactory.decodeResource(resources, R.mipmap.ic_logo))
        val web = UMWeb("https://app.print-share.example/share?url_key=" + item.url_key)
        web.title = "云帆云印"
        web.description = "领云帆优惠券，打印超划算！"
        web.setThumb(UMImage(this, R.drawable.share_success_bg))
        ShareAction(this).setPlatform(platform).withMedia(image).withMedia(web)
                .setShareboardclickCallback { snsPlatform, share_media -> Log.i("umeng", "snsPlatform=$snsPlatform SHARE_MEDIA=$share_media") }
                .setCallback(object : UMShareListener {
                    override fun onStart(share_media: SHARE_MEDIA) {
                        shareBottomView?.run { dismiss() }
                        // Remembered so onResume can offer the share dialog again when the user
                        // comes back from the target app.
                        toshare = item
                        Log.d("umeng", "onStart")
                    }

                    override fun onResult(share_media: SHARE_MEDIA) {
                        Log.d("umeng", "onResult")
                        mToastUtil.showShortToast("分享成功")

                    }

                    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                        Log.d("umeng", "onError")
                        // Only errors whose message contains this code show the not-installed
                        // toast; other errors are only logged.
                        if (throwable.message!!.contains("2008"))
                            mToastUtil.showShortToast("未安装该应用")
                    }

                    override fun onCancel(share_media: SHARE_MEDIA) {
                        Log.d("umeng", "onCancel")
                        mToastUtil.showShortToast("分享取消")
                    }
                }).share()
        // The sheet is dismissed right after share() is called, whatever the outcome, and onStart
        // dismisses it again when the share begins.
        shareBottomView?.run { dismiss() }


    }

    /**
     * These overrides are left empty; this screen shows progress only through the progress dialog.
     */
    override fun hideLoading() {

    }

    override fun onSuccess() {

    }

    override fun showEmpty() {

    }

    override fun showNetError() {

    }


}
