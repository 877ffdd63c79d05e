/*
 * Runs a login screen that accepts either a phone number with a 4-character SMS code, or
 * authorization through Umeng's WEIXIN or QQ platforms, and passes the result to
 * LoginPresenterImpl. All three paths write into one shared LoginBody before they call the
 * presenter. The activity is the presenter's view: the presenter reads the body and Retrofit
 * through getters and calls back to start the resend countdown, reset the send button, show tips,
 * save login info, or move to school selection or the main screen. initView must run first,
 * because it creates the presenter and sets the body's type and channel. The launching intent's
 * data Uri is forwarded to whichever screen comes next.
 */
package cn.edu.brarador.cqutprint.module.login.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CompoundButton

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.Coupon
import cn.edu.brarador.cqutprint.api.domain.LoginBean
import cn.edu.brarador.cqutprint.api.domain.requestBean.LoginBody
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.home.view.AdsActivity
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.home.view.SplashActivity
import cn.edu.brarador.cqutprint.module.login.LoginContract
import cn.edu.brarador.cqutprint.module.login.presenter.LoginPresenterImpl
import cn.jiguang.verifysdk.api.JVerificationInterface

import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.mcxiaoke.bus.annotation.BusReceiver
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_login2.*

import retrofit2.Retrofit

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * 登录页面
 */
class LoginActivity2 : BaseActivity(), LoginContract.ILoginView {

    companion object {
        /**
         * Request code used by both startActivityForResult calls. onActivityResult finishes this
         * screen when either one returns RESULT_OK.
         */
        private const val request_select_school = 9999
    }

    /**
     * Created in initView. Every later use force-unwraps it, so any callback that runs before
     * initView would throw.
     */
    private var mLoginPresenterImpl: LoginPresenterImpl? = null

    /**
     * Holds the running countdown, so a new countdown can cancel the old one and onDestroy can
     * stop it.
     */
    private var subscription: Subscription? = null

    /**
     * Data Uri from the launching intent, copied onto the intent for the next screen when it is
     * present.
     */
    private var uri: Uri? = null
    var filePath = ""
    /**
     * Shared by the SMS, WEIXIN and QQ paths. Each path overwrites only the fields it uses (the
     * SMS path clears openid and access_token), so the path that runs last decides what the
     * presenter sends.
     */
    var body = LoginBody()

    override fun initView() {
        // The back arrow is shown only when JVerificationInterface reports verification is
        // available. onBackPressed checks the same condition, returning normally in that case and
        // otherwise closing the whole task.
        if (JVerificationInterface.checkVerifyEnable(this)) {
            back_icon.visibility = View.VISIBLE
            back_icon.setOnClickListener {
                onBackPressed()
            }
        } else {
            back_icon.visibility = View.GONE
        }
        mLoginPresenterImpl = LoginPresenterImpl(this)
        body.type = ApiConstants.type
        body.front_channel = ApiConstants.front_chanel

        uri = if (intent == null) null else intent.data

        /*初始化状态*/
        btn_getCode.isEnabled = false
        // The send button starts disabled. It becomes usable only when the phone field holds
        // exactly 11 characters and the privacy box is checked.
        btn_getCode.setBackgroundResource(R.drawable.shape_sendsmd_bg_pressed)
        btn_getCode.setTextColor(resources.getColor(R.color.light_black_c))

        /*获取本地已保存手机号*/
        val definfo = apiContentManager.systemCofig
        // Prefills the phone number that saveLoginInfo stored after an earlier login.
        if (definfo != null && !TextUtils.isEmpty(definfo.loginPhone)) {
            edt_phone.setText(definfo.loginPhone)
        }
        edt_phone.requestFocus()

        /*发送验证码控件状态监听*/
        RxTextView.textChanges(edt_phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ charSequence ->
                    //确定控件可用
                    if (charSequence.length == 11 && privacy_checked.isChecked) {
                        // Example: typing the 11th digit with the box checked enables the button.
                        // Deleting one digit leaves 10 characters, so the else branch disables it
                        // again.
                        btn_getCode.setClickable(true)
                        btn_getCode.isEnabled = true
                        btn_getCode.setTextColor(resources.getColor(R.color.theme))
                        btn_getCode.setBackgroundResource(R.drawable.btn_selector_sendsms)
                        //检测验证码文本框是否已完成输入
                        if (edt_code.text.length == 4) {
                            // If a 4-character code was already typed, validation starts as soon
                            // as the phone reaches 11 characters, without waiting for the code
                            // field to change.
                            val code = edt_code.text.toString()
                            val phone = edt_phone.text.toString()
                            //开始验证验证码
                            body.cellphone = phone
                            body.verification_code = code
                            body.openid = ""
                            body.access_token = null
                            body.setType(ApiConstants.type)
                            // Same call as in the code watcher below. Both first fill body with
                            // SMS fields, so a later login through the presenter sees the phone
                            // and code rather than stale OAuth values.
                            mLoginPresenterImpl!!.validateCode(phone, code, retrofit)
                        }
                    } else {
                        btn_getCode.isEnabled = false
                        btn_getCode.setBackgroundResource(R.drawable.shape_sendsmd_bg_pressed)
                        btn_getCode.setTextColor(resources.getColor(R.color.light_black_c))
                    }
                }, { })

        /*验证码输入完毕监听*/
        edt_code.setmTextWatcher(object : Subscriber<CharSequence>() {
            override fun onCompleted() {

            }

            override fun onError(e: Throwable) {

            }

            // Only an exact length of 4 starts validation; any other length clears the tip text.
            // Unlike the phone listener, this path checks only that the phone is non-empty, not
            // its length or the privacy box.
            override fun onNext(charSequence: CharSequence) {
                // Any exception in this handler is caught and dropped, so a failure leaves the
                // screen as it was.
                try {
                    val code = charSequence.toString()
                    if (code != null && code.length == 4) {
                        val pnoneNumber = edt_phone.text.toString()
                        if (TextUtils.isEmpty(pnoneNumber)) {
                            showShortToast("请输入手机号")
                            return
                        }
                        body.cellphone = pnoneNumber
                        body.verification_code = code
                        body.openid = ""
                        body.access_token = null
                        body.setType(ApiConstants.type)
                        mLoginPresenterImpl!!.validateCode(pnoneNumber, code, retrofit)
                    } else {
                        showTips("")
                    }
                } catch (e: Exception) {

                }

            }
        })

        /*发送验证码点击事件监听*/
        RxView.clicks(btn_getCode)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Void>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        //出错时恢复按钮可用
                        btn_getCode.isEnabled = true
                    }

                    // throttleFirst above lets one tap through and drops any further taps within
                    // the next two seconds.
                    override fun onNext(aVoid: Void?) {
                        var phoneNumber = edt_phone.text.toString()
                        if (TextUtils.isEmpty(phoneNumber)) {
                            showShortToast("请输入手机号")
                            return
                        }

                        //发送验证码请求
                        edt_phone.isEnabled = false
                        // The phone field and button stay locked until startCountdown completes or
                        // errors, or the presenter calls resetStatus.
                        btn_getCode.isEnabled = false

                        mLoginPresenterImpl!!.sendCode(1, ApiConstants.loginGetCode, phoneNumber, retrofit)
                    }
                })

        // QQ taps are throttled to one per two seconds; the WEIXIN listener below allows one per
        // second.
        RxView.clicks(ly_qq_login)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Void>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(aVoid: Void?) {
                        qqLogin(this@LoginActivity2)
                    }
                })

        RxView.clicks(ly_weixin_login)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Void>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(aVoid: Void?) {
                        weixinLogin(this@LoginActivity2)
                    }
                })

        // Both policy links open AdsActivity and pass the page address under the "jump_url" extra.
        RxView.clicks(privacy_one)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(object : Subscriber<Void>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(aVoid: Void?) {
                        val intent = Intent(this@LoginActivity2, AdsActivity::class.java)
                        intent.putExtra("jump_url", "https://user-policy.print-app.example")
                        startActivity(intent)
                    }
                })

        RxView.clicks(privacy_two)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(object : Subscriber<Void>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(aVoid: Void?) {
                        val intent = Intent(this@LoginActivity2, AdsActivity::class.java)
                        intent.putExtra("jump_url", "https://privacy-policy.print-app.example")
                        startActivity(intent)
                    }
                })
        // Applies the same 11-characters-and-checked rule from the checkbox side, so the button
        // matches both conditions whichever one changes last. This listener never starts code
        // validation.
        privacy_checked.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, b: Boolean) {
                if (edt_phone.text.toString().length == 11 && b) {
                    btn_getCode.setClickable(true)
                    btn_getCode.isEnabled = true
                    btn_getCode.setTextColor(resources.getColor(R.color.theme))
                    btn_getCode.setBackgroundResource(R.drawable.btn_selector_sendsms)
                } else {
                    btn_getCode.setClickable(false)
                    btn_getCode.isEnabled = false
                    btn_getCode.setBackgroundResource(R.drawable.shape_sendsmd_bg_pressed)
                    btn_getCode.setTextColor(resources.getColor(R.color.light_black_c))
                }
            }
        })
    }

    /**
     * 微信登录
     * @param activity
     */
    private fun weixinLogin(activity: Activity) {
        // Starts Umeng OAuth for WEIXIN. The result arrives in the listener after onActivityResult
        // forwards it to UMShareAPI.
        val platform = SHARE_MEDIA.WEIXIN
        UMShareAPI.get(activity).doOauthVerify(activity, platform, object : UMAuthListener {
            override fun onStart(share_media: SHARE_MEDIA) {

            }

            override fun onComplete(share_media: SHARE_MEDIA, i: Int, map: Map<String, String>) {
                // WEIXIN success is judged by a non-empty "openid" and the token is read from
                // "access_token". The QQ path instead checks and reads "accessToken".
                if (!TextUtils.isEmpty(map["openid"])) {
                    val openId = map["openid"]
                    val accessToken = map["access_token"]
                    body.openid = openId
                    body.access_token = accessToken
                    body.setType(ApiConstants.type_weixin)
                    // Marks the presenter's login as third-party before sending. This class only
                    // ever sets the flag to true.
                    mLoginPresenterImpl!!.setThreePartLogin(true)
                    mLoginPresenterImpl!!.login(body, retrofit)
                }
            }

            override fun onError(share_media: SHARE_MEDIA, i: Int, throwable: Throwable) {
                if (!TextUtils.isEmpty(throwable.message)) {
                    // Only messages containing "2008" produce the not-installed toast; every other
                    // error and every cancel is ignored.
                    if (throwable.message!!.contains("2008")) {
                        showShortToast("未安装微信")
                    }
                }
            }

            override fun onCancel(share_media: SHARE_MEDIA, i: Int) {

            }
        })
    }

    /**
     * qq登录
     * @param activity
     */

    private fun qqLogin(activity: Activity) {
        // Same flow as weixinLogin, but with the QQ platform, QQ type constant and QQ map keys.
        val platform = SHARE_MEDIA.QQ
        UMShareAPI.get(activity).doOauthVerify(activity, platform, object : UMAuthListener {
            override fun onStart(share_media: SHARE_MEDIA) {

            }

            override fun onComplete(share_media: SHARE_MEDIA, i: Int, map: Map<String, String>) {
                if (!TextUtils.isEmpty(map["accessToken"])) {
                    body.openid = map["openid"]
                    body.access_token = map["accessToken"]
                    body.setType(ApiConstants.type_qq)
                    mLoginPresenterImpl!!.setThreePartLogin(true)
                    mLoginPresenterImpl!!.login(body, retrofit)
                }
            }

            override fun onError(share_media: SHARE_MEDIA, i: Int, throwable: Throwable) {
                Log.d("lzs", "throwable:" + throwable.message)
                if (!TextUtils.isEmpty(throwable.message)) {
                    // Same "2008" check as the WEIXIN path; other errors are only logged.
                    if (throwable.message?.contains("2008")!!) {
                        showShortToast("未安装QQ")
                    }
                }
            }

            override fun onCancel(share_media: SHARE_MEDIA, i: Int) {

            }
        })
    }

    /**
     * The presenter reads the shared body through this getter, so it sees whatever the last login
     * path wrote.
     */
    override fun getLoginBody(): LoginBody {
        return body
    }

    override fun getRetrofit(): Retrofit {
        return retrofit
    }

    /**
     * Hands the current body to the school picker under "loginbody" and forwards the deep-link
     * Uri. The picker is started for a result so that RESULT_OK can close this screen.
     */
    override fun gotoSelectSchoolAtivity() {
        val intent = Intent(this, LoginSelectSchoolActivity::class.java)
        intent.putExtra("loginbody", body)
        if (uri != null) {
            intent.data = uri
        }
        startActivityForResult(intent, request_select_school)
    }

    /**
     * Coupons are attached only when the list is non-null and non-empty. Points always go under
     * "yuzi", even if there are no coupons.
     */
    override fun gotoMainActivity(packageInfoBean: LoginBean.PackageInfoBean) {
        val intent = Intent(this, MainNewActivity::class.java)
        val coupons = packageInfoBean.coupons_info
        if (coupons != null && !coupons.isEmpty()) {
            intent.putParcelableArrayListExtra("coupon", coupons as ArrayList<Coupon>)
        }
        intent.putExtra("yuzi", packageInfoBean.points)

        if (uri != null) {
            intent.data = uri
        }
        // The main screen is started and then supportFinishAfterTransition closes this activity
        // right away.
        startActivityForResult(intent, request_select_school)
        overridePendingTransition(R.anim.alpha, R.anim.alpha)
        supportFinishAfterTransition()
    }

    /**
     * Cancels any earlier countdown first, so sending a code twice never runs two timers. interval
     * emits 0, 1, 2… once per second, and take(60) completes after the 60th tick. Example: tick 0
     * shows "60秒后重发", tick 59 shows "1秒后重发", then onCompleted shows "重新发送".
     */
    override fun startCountdown() {
        unSubscribe(subscription)
        subscription = Observable
                .interval(1, TimeUnit.SECONDS)
                .take(60)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Long>() {
                    override fun onCompleted() {
                        btn_getCode.text = "重新发送"
                        btn_getCode.setTextColor(resources.getColor(R.color.theme))
                        btn_getCode.setBackgroundResource(R.drawable.btn_selector_sendsms)
                        btn_getCode.isEnabled = true
                        btn_getCode.setClickable(true)
                        edt_phone.isEnabled = true
                    }

                    // On error the button returns to its original "发送验证码" label instead of the
                    // resend label.
                    override fun onError(e: Throwable) {
                        btn_getCode.text = "发送验证码"
                        btn_getCode.setTextColor(resources.getColor(R.color.theme))
                        btn_getCode.setBackgroundResource(R.drawable.btn_selector_sendsms)
                        btn_getCode.isEnabled = true
                        btn_getCode.setClickable(true)
                        edt_phone.isEnabled = true
                    }

                    override fun onNext(aLong: Long) {
                        btn_getCode.setBackgroundResource(R.drawable.shape_sendsmd_bg_pressed)
                        btn_getCode.setTextColor(resources.getColor(R.color.light_black_c))
                        btn_getCode.text = (60 - aLong).toString() + "秒后重发"
                        if (aLong > 60) {
                            subscription!!.unsubscribe()
                        }
                    }

                    override fun onStart() {
                    }
                })
    }

    override fun resetStatus() {
        // Re-enables the button and phone field but keeps the current label and does not cancel a
        // running countdown.
        if (btn_getCode != null) {
            btn_getCode.setTextColor(resources.getColor(R.color.theme))
            btn_getCode.setBackgroundResource(R.drawable.btn_selector_sendsms)
            btn_getCode.isEnabled = true
            btn_getCode.setClickable(true)
            edt_phone.isEnabled = true
        }
    }

    override fun showTips(tips: String) {
        if (tv_tips != null) {
            tv_tips.text = tips
        }
    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_login2
    }

    /**
     * 保存当前登录信息
     */
    override fun saveLoginInfo(bean: LoginBean) {
        // Saves the phone only when the field is non-empty, so a WEIXIN or QQ login with an empty
        // field keeps the previously saved number. school_id is written to both printSchoolID and
        // school_id.
        val nowConfig = apiContentManager.systemCofig
        val loginPhone = edt_phone.text.toString()
        if (!TextUtils.isEmpty(loginPhone)) {
            nowConfig.loginPhone = loginPhone
        }
        nowConfig.uid = bean.user_id
        nowConfig.nickName = bean.nickname.toString()
        nowConfig.printSchoolID = bean.school_id
        nowConfig.printSchoolname = bean.school_name
        nowConfig.province_id = (bean.province_id)
        nowConfig.province_name = (bean.province)
        nowConfig.school_id = (bean.school_id)
        nowConfig.isAutoUpdate = true
        apiContentManager.updateSystemConfig(nowConfig)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to UMShareAPI before the request-code check, so results for
        // OAuth requests are never filtered out here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        if (requestCode == request_select_school && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    /**
     * Receives TokenSetEvent from the bus and stores its access_token in the system config,
     * replacing any earlier token.
     */
    @BusReceiver
    fun onTokenEvent(event: SplashActivity.TokenSetEvent) {
        Log.d("lzs", "接收到token")

        val systemCofig = apiContentManager.systemCofig
        systemCofig.token = event.access_token
        apiContentManager.updateSystemConfig(systemCofig)
    }

    override fun onDestroy() {
        // Stops the countdown before destruction, so its callbacks no longer update this screen's
        // views.
        unSubscribe(subscription)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // When verification is unavailable, finishAffinity closes this activity and those below it
        // in the task, instead of returning to the previous screen.
        if (JVerificationInterface.checkVerifyEnable(this)) {
            super.onBackPressed()
        } else {
            finishAffinity()
        }
    }
}
