/*
 * Shows a four-page image guide in a ViewPager, recolouring the status bar and the indicator dots
 * for each page, and hands off from the last page to JVerification one-click phone login. A tap on
 * the last page's image posts HandlerFragmentClick on the event bus, and the activity's receiver
 * starts the login flow. That flow either falls back to LoginActivity2 or installs a custom auth
 * page and calls loginAuth, whose result leads to MainNewActivity, to LoginActivity2 or to closing
 * the task. A FinishAfterStart event or request code 9527 in onActivityResult dismisses the auth
 * page and then finishes this activity.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.module.login.view.LoginActivity2
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.utils.dpUtils
import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.RequestCallback
import cn.jiguang.verifysdk.api.VerifyListener

import com.bumptech.glide.Glide
import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusReceiver
import com.zackratos.ultimatebarx.library.UltimateBarX

import kotlinx.android.synthetic.main.activity_guide_lauch.*

import pl.droidsonroids.gif.GifImageView

class GuideLauchActivity : BaseActivity() {

    /**
     * Guide pages for the adapter, each paired with a string key; filled in initView before the
     * adapter is created.
     */
    private lateinit var listFrags: ArrayList<Pair<String, Fragment>>
    /**
     * Assigned each time getPortraitConfig runs and handed to the auth page as its loading
     * indicator, so it holds nothing until oneClickLogin has built a config.
     */
    private lateinit var loadingView: GifImageView

    /**
     * Guard for the custom other-number button: set on a tap, cleared by a runnable posted 1000 ms
     * later, and reset whenever a new auth config is built.
     */
    var doubleClick = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    /**
     * Event with no fields, posted by the last guide page when tapped; the bus routes it by class
     * to oneClickLogin(event).
     */
    class HandlerFragmentClick

    /**
     * Event with no fields; receiving it dismisses the auth page and finishes this activity.
     */
    class FinishAfterStart

    override fun initView() {

        listFrags = ArrayList()
        // Builds four pages with indices 0 to 3, and each fragment reads its index argument to
        // pick its image. The key is listFrags.size read before add, so the keys run "0" to "3" in
        // step with i.
        for (i in 0..3) {
            val fragment = ImageFragment()
            val args = Bundle()
            args.putInt("index", i) //key可自己定义，通过他再获取它的值
            fragment.arguments = args
            listFrags.add(Pair(listFrags.size.toString(), fragment))
        }
        view_pager.adapter = MainFragmentPageAdapter(supportFragmentManager, listFrags)


        view_pager.currentItem = 0

        // The page listener is attached only after page 0 is selected, so page 0's status bar
        // colour is applied here directly, with the same values as the position-0 branch below.
        UltimateBarX.create(0)
            .bgColor(
                Color.parseColor("#FF4C4C")
            )
            .fitWindow(true)
            .light(false)
            .apply(this)

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                Log.i("viewpage", "${state}")
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                Log.i("viewpage", "$position $positionOffset $positionOffsetPixels")
            }

            override fun onPageSelected(position: Int) {
                Log.i("viewpage", "$position ")
                // For positions 0 to 3, each branch gives the status bar that page's colour and
                // checks exactly one of the four dots, so the dots track the selected page. Any
                // other position changes nothing.
                when (position) {
                    0 -> {
                        UltimateBarX.create(0)
                            .bgColor(
                                Color.parseColor("#FF4C4C")
                            )
                            .fitWindow(true)
                            .light(false)
                            .apply(this@GuideLauchActivity)
                        idot1.isChecked = true
                        idot2.isChecked = false
                        idot3.isChecked = false
                        idot4.isChecked = false

                    }
                    1 -> {
                        UltimateBarX.create(0)
                            .bgColor(
                                Color.parseColor("#3DCC98")
                            )
                            .fitWindow(true)
                            .light(false)
                            .apply(this@GuideLauchActivity)
                        idot1.isChecked = false
                        idot2.isChecked = true
                        idot3.isChecked = false
                        idot4.isChecked = false
                    }
                    2 -> {
                        UltimateBarX.create(0)
                            .bgColor(
                                Color.parseColor("#FF9945")
                            )
                            .fitWindow(true)
                            .light(false)
                            .apply(this@GuideLauchActivity)
                        idot1.isChecked = false
                        idot2.isChecked = false
                        idot3.isChecked = true
                        idot4.isChecked = false
                    }

                    3 -> {
                        UltimateBarX.create(0)
                            .bgColor(
                                Color.parseColor("#42AFF4")
                            )
                            .fitWindow(true)
                            .light(false)
                            .apply(this@GuideLauchActivity)
                        idot1.isChecked = false
                        idot2.isChecked = false
                        idot3.isChecked = false
                        idot4.isChecked = true
                    }

                }
            }

        })
        // A limit of 3 on each side keeps all four pages attached, so no guide fragment is torn
        // down and reloaded while the user swipes.
        view_pager.offscreenPageLimit = 3


    }

    /**
     * When checkVerifyEnable returns false, opens LoginActivity2 and finishes without calling
     * loginAuth. Otherwise it installs the custom auth layout first and then calls loginAuth,
     * which reports back through the VerifyListener.
     */
    private fun oneClickLogin() {
        if (!JVerificationInterface.checkVerifyEnable(this)) {
            startActivity(Intent(this, LoginActivity2::class.java))
            finish()
            return
        } else {
            JVerificationInterface.setCustomUIWithConfig(getPortraitConfig(false))
        }
        JVerificationInterface.loginAuth(
            this,
            false,
            object : VerifyListener {
                override fun onResult(code: Int, content: String?, openId: String?) {
                    Log.i("一键授权", "code=${code} operator=${openId}")
                    // Code 6000 passes content to MainNewActivity as the token extra and keeps
                    // this activity open. 6002 finishes the whole task, and 6004 is ignored. Any
                    // other code closes the progress dialog, opens LoginActivity2 and finishes.
                    when (code) {
                        6000 -> {
                            showProgressDialog()
                            val intent = Intent(this@GuideLauchActivity, MainNewActivity::class.java)
                            intent.putExtra("token", content)
                            startActivity(intent)
                        }
                        6002 -> {
                            finishAffinity()
                        }
                        6004 -> {
                        }
                        else -> {
                            closeProgressDialog()

                            startActivity(
                                Intent(
                                    this@GuideLauchActivity,
                                    LoginActivity2::class.java
                                )
                            )
                            finish()
                        }
                    }
                }
            },
            object : AuthPageEventListener() {
                override fun onEvent(cmd: Int, msg: String) {
                    Log.d("一键授权", "[onEvent]. [" + cmd + "]message=" + msg)
                }
            })
    }

    /**
     * The event parameter lets the bus find this receiver by the HandlerFragmentClick type; it
     * only forwards to the private flow.
     */
    @BusReceiver
    fun oneClickLogin(event: HandlerFragmentClick) {
        oneClickLogin()
    }

    /**
     * Builds the auth page. It adds the SDK login button and a custom other-number button below it
     * with a 330 top margin, plus a 62 by 62 GIF loading view with a 185 top margin, all sizes
     * converted by dpUtils.dip2px. The privacy checkbox is shown and starts unticked.
     */
    private fun getPortraitConfig(isDialogMode: Boolean): JVerifyUIConfig {
        var params: RelativeLayout.LayoutParams
        // 自定义授权布局
        val uiConfigBuilder = JVerifyUIConfig.Builder()
        val crossBtn = Button(applicationContext)
        crossBtn.text = "其他手机号码登录"
        // Reset here so a flag left set by an earlier config cannot block the button built now.
        doubleClick = false
        crossBtn.setTextColor(ColorUtil.getColor(this, R.color.app_yellow))
        crossBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        crossBtn.background = getDrawable(R.drawable.shape_border_app_yellow_sign)
        params = RelativeLayout.LayoutParams(
            dpUtils.dip2px(this@GuideLauchActivity, 284f),
            dpUtils.dip2px(this@GuideLauchActivity, 40f)
        )
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.topMargin = dpUtils.dip2px(this@GuideLauchActivity, 330f)
        crossBtn.layoutParams = params

        loadingView = GifImageView(applicationContext)
        loadingView.setImageResource(R.mipmap.ic_loading_gif)
        params = RelativeLayout.LayoutParams(
            dpUtils.dip2px(this@GuideLauchActivity, 62f),
            dpUtils.dip2px(this@GuideLauchActivity, 62f)
        )
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.topMargin = dpUtils.dip2px(this@GuideLauchActivity, 185f)

        loadingView.layoutParams = params
        val animation =
            AnimationUtils.loadAnimation(applicationContext, R.anim.umcsdk_anim_loading)

        // The privacy X offset centres the 300-wide privacy text by halving the screen width in dp
        // minus 300. A 360 dp wide screen gives (360 - 300) / 2 = 30. The hint toast carries the
        // message asking the user to tick the privacy agreement.
        uiConfigBuilder
            .setStatusBarColorWithNav(true).setNavReturnImgPath("ic_action_back_black")
            .setNavReturnBtnHidden(true)
            .setNavReturnBtnWidth(14)
            .setNavReturnBtnHeight(20)
            .setNavColor(Color.parseColor("#FFFFFF"))
            .setLogoImgPath("ic_login_logo")
            .setLogoWidth(120)
            .setLogoHeight(48)
            .setNavText("")
            .setNumberColor(Color.parseColor("#000000"))
            .setNumFieldOffsetY(140)
            .setSloganOffsetY(170)
            .setSloganTextColor(Color.parseColor("#343434"))
            .setNumberTextBold(true)
            .setNumberSize(18)
            .setLogBtnImgPath("shape_gradien_appyellow")
            .setLogBtnWidth(284)
            .setLogBtnHeight(40)
            .setLogBtnText("本机号码一键登录")
            .setLogBtnTextSize(17)
            .addCustomView(crossBtn, false,
                JVerifyUIClickCallback { context, view ->
                    if (!doubleClick) {
                        // The first tap opens LoginActivity2 and blocks further taps for 1000 ms,
                        // so a quick double tap starts only one activity.
                        doubleClick = true
                        crossBtn.postDelayed({ doubleClick = false }, 1000)

                        // Inside this lambda, this is still the activity, because the callback's
                        // own parameters are named context and view.
                        startActivity(Intent(this, LoginActivity2::class.java))
                    }
                })
            .setLoadingView(loadingView, animation)
            .setPrivacyOffsetY(100)
            .setPrivacyOffsetX(((getSmallestWidthDp(
                this@GuideLauchActivity,
                true
            ) - 300) / 2).toInt())
            .enableHintToast(
                true, Toast.makeText(
                    getContext(), "请勾选同意隐私声明", Toast.LENGTH_SHORT
                )
            )
            .setPrivacyTextWidth(300)
            .setPrivacyCheckboxHidden(false)
            .setPrivacyState(false)
            .setPrivacyTextSize(14)
            .setPrivacyCheckboxSize(16)
            .setAppPrivacyOne(getString(R.string.privacy_one), "https://user-policy.printshop.example")
            .setAppPrivacyTwo(getString(R.string.privacy_two), "https://privacy-policy.printshop.example")
            .setPrivacyNavColor(Color.parseColor("#FB9251"))
            .setPrivacyStatusBarColorWithNav(true)
            .setAppPrivacyColor(Color.parseColor("#343434"), Color.parseColor("#5F8CBF"))
        return uiConfigBuilder.build()
    }


    /**
     * Returns the full display width in dp, or the height when isWidth is false, by dividing
     * pixels by density. For example, 1080 px at density 3.0 gives 360. From API 17 it reads
     * getRealMetrics, which counts the system bar areas; older versions use getMetrics.
     */
    private fun getSmallestWidthDp(activity: Activity, isWidth: Boolean): Float {
        val displayMetrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        } else {
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        val widthDp = displayMetrics.widthPixels / displayMetrics.density
        val heightDp = displayMetrics.heightPixels / displayMetrics.density
        return if (isWidth) {
            widthDp
        } else {
            heightDp
        }
    }

    /**
     * Layout holding view_pager and the four idot indicators used by the synthetic view references
     * above.
     */
    override fun getLayoutResouceId(): Int {
        return R.layout.activity_guide_lauch
    }

    /**
     * Guide page that reads its index argument and loads the matching drawable into R.id.single.
     * Only index 3 gets a click listener, and its tap posts HandlerFragmentClick so the host
     * starts login.
     */
    class ImageFragment : BaseFragment() {
        override fun initView() {
            Log.i("viewpage", "arguments=${arguments!!.getInt("index")}")
            if (arguments != null) {
                if (arguments!!.containsKey("index")) {
                    when (arguments!!.getInt("index")) {
                        // Glide.with(this) ties each load to this fragment's lifecycle. view!!
                        // requires initView to run after the fragment's view exists.
                        0 -> {
                            Glide.with(this).load(R.drawable.guide_one).into(view!!.findViewById<ImageView>(R.id.single))

                        }
                        1 -> {
                            Glide.with(this).load(R.drawable.guide_two).into(view!!.findViewById<ImageView>(R.id.single))

                        }
                        2 -> {
                            Glide.with(this).load(R.drawable.guide_three).into(view!!.findViewById<ImageView>(R.id.single))

                        }
                        3 -> {
                            Glide.with(this).load(R.drawable.guide_four).into(view!!.findViewById<ImageView>(R.id.single))
                            view!!.setOnClickListener {
                                Bus.getDefault().post(HandlerFragmentClick())
                            }
                        }
                    }
                }
            }
        }

        /**
         * Single-image layout whose R.id.single view receives the Glide load.
         */
        override fun getLayoutResouceID(): Int {
            return R.layout.single_image
        }

    }

    /**
     * Copies the token from SplashActivity's event into the current system config and writes the
     * config back, so its other fields are kept.
     */
    @BusReceiver
    fun onTokenEvent(event: SplashActivity.TokenSetEvent) {
        val systemCofig = apiContentManager.systemCofig
        systemCofig.token = event.access_token
        apiContentManager.updateSystemConfig(systemCofig)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 9527 is handled. finish runs inside the dismiss callback, so the
        // activity closes only after the SDK reports on the dismiss.
        if (requestCode == 9527) {
            JVerificationInterface.dismissLoginAuthActivity(false, object : RequestCallback<String> {
                override fun onResult(i: Int, t: String?) {
                    Log.i("一键授权", "i=${i} t=${t}")
                    finish()
                }
            })
        }
    }

    /**
     * Same dismiss-then-finish sequence as onActivityResult, started by a FinishAfterStart event
     * instead of a request code.
     */
    @BusReceiver
    fun finishAfterStartActivity(start: FinishAfterStart) {
        JVerificationInterface.dismissLoginAuthActivity(false, object : RequestCallback<String> {
            override fun onResult(i: Int, t: String?) {
                Log.i("一键授权", "i=${i} t=${t}")
                finish()
            }
        })
    }
}
