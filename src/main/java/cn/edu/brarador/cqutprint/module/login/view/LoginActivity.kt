/*
 * Drives a one-tap phone number login demo screen built on the JVerification SDK. Buttons trigger
 * token fetch, pre-login, cache clearing and the authorization page, and each result code and
 * message is written into tv_log. Each SDK call is guarded by checkVerifyEnable and opens a
 * progress dialog that its callback closes. loginAuth builds a custom page through
 * getPortraitConfig before opening it, then stores its result in savedLoginState so that onResume
 * can show it again. getToken and preLogin clear that state so their own output is not replaced on
 * resume.
 */
package cn.edu.brarador.cqutprint.module.login.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.utils.dpUtils
import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.PreLoginListener
import cn.jiguang.verifysdk.api.VerifyListener

import kotlinx.android.synthetic.main.activity_login.*

import pl.droidsonroids.gif.GifImageView

class LoginActivity : BaseActivity() {

    /**
     * Created anew each time getPortraitConfig runs and handed to the SDK as the authorization
     * page's loading indicator.
     */
    private var loadingView: GifImageView? = null
    /**
     * Holds the content of the last getToken callback with code 2000; any other code leaves the
     * previous value in place.
     */
    var token: String? = null
    /**
     * Debounce flag for the custom button: while true, clicks are ignored until the delayed reset.
     */
    var doubleClick = false

    /**
     * Starts as an empty Bundle, so the first onResume reads no LOGIN_CODE, gets LOGIN_CODE_UNSET
     * and leaves tv_log unchanged.
     */
    var savedLoginState: Bundle? = Bundle()

    override fun initView() {
        findViewById<Button>(R.id.btn_get_token).setOnClickListener { getToken() }
        findViewById<Button>(R.id.btn_pre_login).setOnClickListener { preLogin() }
        findViewById<Button>(R.id.btn_del_pre_login_cache).setOnClickListener { delPreLoginCache() }
        // Dialog mode is read from the checkbox at click time, so toggling it only affects the
        // next page built.
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            val cbDialogMode = findViewById<CheckBox>(R.id.cb_dialog_mode)
            loginAuth(cbDialogMode.isChecked)
        }
    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_login
    }

    @SuppressLint("SetTextI18n")
    private fun getToken() {
        // When verification is unavailable, an error tagged 2016 is shown and no dialog is opened,
        // so nothing needs closing.
        if (!JVerificationInterface.checkVerifyEnable(this)) {
            tv_log.text = "[2016],msg = 当前网络环境不支持认证"
            return
        }
        tv_log.text = null
        showProgressDialog()
        // The SDK waits up to 5000 ms, and the callback posts to tv_log so the text change and
        // dialog close run on the UI thread.
        JVerificationInterface.getToken(this, 5000, VerifyListener { code, content, operator ->
            savedLoginState = null
            tv_log.post {
                // Only code 2000 counts as success and stores the token; other codes only show the
                // message.
                if (code == 2000) {
                    token = content
                    tv_log.text = "[$code]token=$content, operator=$operator"
                } else {
                    tv_log.text = "[$code]message=$content"
                }

                closeProgressDialog()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Shows the result that the loginAuth callback saved again, for example when this activity
        // returns to the front after the authorization page.
        if (savedLoginState != null) {
            initLoginResult(savedLoginState!!)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // intent is asserted non-null, and non-null extras go through the same formatter as a
        // saved login result.
        if (intent!!.extras != null) {
            initLoginResult(intent.extras ?: return)
        }
    }


    @SuppressLint("SetTextI18n")
    private fun initLoginResult(extras: Bundle) {
        // A missing LOGIN_CODE key returns the sentinel, which marks the bundle as holding no
        // result.
        val integer = extras.getInt(LOGIN_CODE, LOGIN_CODE_UNSET)
        if (integer != LOGIN_CODE_UNSET) {
            val content = extras.getString(LOGIN_CONTENT)
            val operator = extras.getString(LOGIN_OPERATOR)

            if (tv_log != null){
                tv_log.text = "[$integer]message=$content, operator=$operator"
            }
        }
    }


    @SuppressLint("SetTextI18n")
    private fun preLogin() {
        if (!JVerificationInterface.checkVerifyEnable(this)) {
            tv_log!!.text = "[2016],msg = 当前网络环境不支持认证"
            return
        }
        showProgressDialog()

        // Uses the same 5000 ms timeout and UI-thread posting as getToken, but preLogin reports
        // only a code and message, with no operator.
        JVerificationInterface.preLogin(this, 5000, PreLoginListener { code, content ->
            savedLoginState = null
            tv_log.post {
                tv_log.text = "[$code]message=$content"
                closeProgressDialog()
            }
        })
    }

    /**
     * 授权登录接口
     */
    @SuppressLint("SetTextI18n")
    private fun loginAuth(isDialogMode: Boolean) {
        val enable = JVerificationInterface.checkVerifyEnable(this)
        if (!enable) {
            tv_log!!.text = "[2016],msg = 当前网络环境不支持认证"
            return
        }

        showProgressDialog()
        // The custom UI config is set before loginAuth opens the page, so the page is built with
        // this style.
        setUIConfig(isDialogMode)
        // 是否在授权完成后自动关闭授权页
        JVerificationInterface.loginAuth(this, cb_auto_finish.isChecked, VerifyListener { code, content, operator ->
            val bundle = Bundle()
            bundle.putInt(LOGIN_CODE, code)
            bundle.putString(LOGIN_CONTENT, content)
            bundle.putString(LOGIN_OPERATOR, operator)

            // Saving the bundle lets onResume show this result again even if the screen was not
            // visible when the callback fired.
            savedLoginState = bundle
            tv_log.post {
                tv_log.text = "[$code]message=$content, operator=$operator"
                closeProgressDialog()
            }

        }, object : AuthPageEventListener() {
            // Page events are only logged; they do not touch tv_log or the dialog.
            override fun onEvent(cmd: Int, msg: String) {
                Log.d("一键授权", "[onEvent]. [$cmd]message=$msg")
            }
        })


    }

    /**
     * 授权界面
     *
     * @param isDialogMode 是否是弹窗样式
     */
    private fun setUIConfig(isDialogMode: Boolean) {
        // 设置授权界面样式
        JVerificationInterface.setCustomUIWithConfig(getPortraitConfig(isDialogMode))
    }


    private fun getPortraitConfig(isDialogMode: Boolean): JVerifyUIConfig {
        val uiConfigBuilder = JVerifyUIConfig.Builder()

        // 创建自定义布局按钮
        val customButton = Button(applicationContext)
        customButton.text = "其他手机号码登录"
        // A fresh button is created for every config, so the flag is reset here to keep an earlier
        // page's state from blocking the new one.
        doubleClick = false
        customButton.setTextColor(ColorUtil.getColor(this, R.color.app_yellow))
        customButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        customButton.background = getDrawable(R.drawable.shape_border_app_yellow_sign)
        // Size and top margin are given in dp and converted to pixels by dpUtils, so the button
        // matches the 284 by 40 login button configured below.
        val linkButtonLayoutParams = RelativeLayout.LayoutParams(dpUtils.dip2px(this, 284f), dpUtils.dip2px(this, 40f))
        linkButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        linkButtonLayoutParams.topMargin = dpUtils.dip2px(this, 330f)
        customButton.layoutParams = linkButtonLayoutParams

        loadingView = GifImageView(applicationContext)
        loadingView!!.setImageResource(R.mipmap.ic_loading_gif)
        val lp = RelativeLayout.LayoutParams(dpUtils.dip2px(this, 62f), dpUtils.dip2px(this, 62f))
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        lp.topMargin = dpUtils.dip2px(this, 185f)
        loadingView!!.layoutParams = lp
        // The animation is passed with loadingView to setLoadingView, so the SDK can play it while
        // the page is busy.
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.umcsdk_anim_loading)

        uiConfigBuilder.setStatusBarColorWithNav(true)
            .setNavReturnImgPath("ic_action_back_black")
            .setNavReturnBtnHidden(true)
            .setNavReturnBtnWidth(14)
            .setNavReturnBtnHeight(20)
            .setNavColor(Color.parseColor("#FFFFFF"))
            // 设置Logo
            .setLogoImgPath("ic_login_logo")
            .setLogoWidth(120)
            .setLogoHeight(48)
            .setNavText("")

            .setNumberColor(Color.parseColor("#000000"))
            // 设置号码栏相对于授权界面居中位置偏移。 单位:dp
            .setNumFieldOffsetY(140)
            // 预留接口：设置标语相对于授权界面居中位置偏移。 单位:dp
            .setSloganOffsetY(170)
            // 预留接口：设置标语字体颜色
            .setSloganTextColor(Color.parseColor("#343434"))
            // 预留接口：设置号码栏字体加粗
            .setNumberTextBold(true)
            .setNumberSize(18)
            // 设置登录按钮 android:drawable 图片资源(shape,selector,png)都可以
            .setLogBtnImgPath("shape_gradien_appyellow")
            .setLogBtnWidth(284)
            .setLogBtnHeight(40)
            .setLogBtnText("本机号码一键登录")
            .setLogBtnTextSize(17)
            // 添加自定义按钮，点击跳转到其他手机号码登录，1 秒内防重复点击
            .addCustomView(customButton, false, JVerifyUIClickCallback { ctx, v ->
                if (!doubleClick) {
                    doubleClick = true
                    // postDelayed on the button clears the flag after 1000 ms, so a second click
                    // within that window does nothing.
                    customButton.postDelayed({
                        doubleClick = false
                    }, 1000)
                    // Starts LoginActivity2 from this activity, not from the callback's ctx.
                    startActivity(Intent(this, LoginActivity2::class.java))
                }
            })
            .setLoadingView(loadingView, animation)
            .setPrivacyOffsetY(getSmallestWidthDp(this,false).toInt() / 4)
            .setPrivacyOffsetX(((getSmallestWidthDp(this,true) - 300) / 2).toInt())
            .setPrivacyTextWidth(300)

            .setPrivacyCheckboxHidden(true)
            .setPrivacyState(true)
            .setPrivacyTextSize(14)
            .setPrivacyCheckboxSize(16)
            .setAppPrivacyOne(getString(R.string.privacy_one), "https://user-policy.example")
            .setAppPrivacyTwo(getString(R.string.privacy_two), "https://privacy-policy.example")
            .setPrivacyNavColor(Color.parseColor("#FB9251"))
            .setPrivacyStatusBarColorWithNav(true)
            .setAppPrivacyColor(Color.parseColor("#343434"), Color.parseColor("#5F8CBF"))

        // The privacy offsets come from the screen size in dp. For a 1080 by 2340 pixel display at
        // density 3, the width is 360 dp, so offset X is (360 - 300) / 2 = 30, which centers the
        // 300 dp text. The height of 780 dp gives offset Y 780 / 4 = 195.
        return uiConfigBuilder.build()
    }

    /**
     * 获取设备屏幕宽高信息
     *
     * @param isWidth true 为获取宽度，false 获取高度
     * @return 像素 dp
     */
    private fun getSmallestWidthDp(activity: Activity,isWidth: Boolean): Float {
        // Returns either the full width or the full height in dp, chosen by isWidth.
        val displayMetrics = DisplayMetrics()
        // From API 17 the real metrics include the status bar and navigation bar; older versions
        // fall back to getMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        //横竖屏都包含状态栏和虚拟按键
            activity.windowManager.defaultDisplay.getRealMetrics(
                displayMetrics
            )
        else {
            // 横屏去除状态栏和虚拟按键
            activity.windowManager.defaultDisplay.getMetrics(
                displayMetrics
            )
        }
        // Dividing pixels by density gives dp, for example 1080 / 3 = 360.
        val widthDp = displayMetrics.widthPixels / displayMetrics.density    // 当前屏幕宽度包含状态栏和虚拟按键，并且为像素值转dp 1dp=1px/density
        val heightDp = displayMetrics.heightPixels / displayMetrics.density
        return if (isWidth) {
            widthDp
        } else {
            heightDp
        }
    }

    /**
     * 像素转换
     *
     * @param context Context
     * @param dpVal   dp 值
     * @return 像素值
     */
    private fun dp2Pix(context: Context, dpVal: Float): Int {
        try {
            return (dpVal * context.resources.displayMetrics.density + 0.5f).toInt()
        } catch (e: Exception) {
        }
        return dpVal.toInt()
    }

    /**
     * 删除 preLogin 缓存
     */
    private fun delPreLoginCache() {
        // Clears the SDK's pre-login cache and sets the confirmation text right away, without
        // waiting for any callback.
        JVerificationInterface.clearPreLoginCache()
        tv_log!!.text = "删除成功"
    }

    /**
     * Bundle keys shared between the loginAuth callback that writes results and initLoginResult
     * that reads them.
     */
    val LOGIN_CODE = "login_code"
    val LOGIN_CONTENT = "login_content"
    val LOGIN_OPERATOR = "login_operator"
    /**
     * Default for getInt when LOGIN_CODE is absent; a real code equal to this value would also be
     * ignored.
     */
    private val LOGIN_CODE_UNSET = -1562

}
