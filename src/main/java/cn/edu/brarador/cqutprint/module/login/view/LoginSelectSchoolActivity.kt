/*
 * Lets a user pick a school, optionally enter an inviting phone number, and then submit the login
 * body passed in through the launching intent. The register button stays disabled until a
 * SelectSchoolEvent with a non-empty name and a positive id arrives over the bus. That event also
 * writes the school id into the shared body. Clicks on the button are throttled and hand the body
 * to LoginPresenterImpl. The ILoginView methods below supply the body and Retrofit and, when
 * called, store the returned user data and open the main screen.
 */
package cn.edu.brarador.cqutprint.module.login.view

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.Coupon
import cn.edu.brarador.cqutprint.api.domain.LoginBean
import cn.edu.brarador.cqutprint.api.domain.requestBean.LoginBody
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.login.LoginContract
import cn.edu.brarador.cqutprint.module.login.presenter.LoginPresenterImpl
import cn.edu.brarador.cqutprint.module.print.view.ForPrintListFragment
import cn.edu.brarador.cqutprint.module.selectSchool.view.NearByStoreActivity
import cn.edu.brarador.cqutprint.uilib.ClearEditText
import cn.edu.brarador.cqutprint.uilib.dialog.AgreementDialog

import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.annotation.BusReceiver

import java.util.concurrent.TimeUnit

import retrofit2.Retrofit

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

class LoginSelectSchoolActivity : BaseActivity(), LoginContract.ILoginView {

    /**
     * Login request built by the previous screen; it is changed here with the school id and the
     * invite phone before it goes to the presenter.
     */
    private var body: LoginBody? = null
    private var mLoginPresenterImpl: LoginPresenterImpl? = null
    /**
     * Data URI of the launching intent, kept only so it can be forwarded to MainNewActivity after
     * login.
     */
    private var uri: Uri? = null
    private val edit_school_request_code = 1002

    override fun getLayoutResouceId(): Int {
        return R.layout.login_select_school_activity
    }

    override fun initView() {
        body = intent.getParcelableExtra("loginbody")
        mLoginPresenterImpl = LoginPresenterImpl(this)

        uri = if (intent == null) {
            null
        } else intent.data

        val btn_rigster = findViewById<Button>(R.id.btn_rigster)

        // Starts disabled and greyed; onSelectSchoolEvent enables it and swaps in the active
        // colour and selector once a valid school is chosen.
        btn_rigster.isEnabled = false
        findViewById<Button>(R.id.btn_rigster).setBackgroundResource(R.drawable.shape_sendsmd_bg_pressed)
        findViewById<Button>(R.id.btn_rigster).setTextColor(resources.getColor(R.color.light_black_c))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }


        val ly_select_school = findViewById<LinearLayout>(R.id.ly_select_school)
        ly_select_school.setOnClickListener {
            val intent = Intent(this@LoginSelectSchoolActivity, NearByStoreActivity::class.java)
            startActivityForResult(intent, edit_school_request_code)
        }

        val string = SpannableString("注册即表示您已阅读，并同意《用户注册协议》")
        // Colours only the agreement title: indexes 14 to length-1 (20 of 21 chars) cover 用户注册协议,
        // so both book-title brackets keep the default colour.
        string.setSpan(ForegroundColorSpan(Color.parseColor("#fd8420")), 14, string.length - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val tv_agreement = findViewById<TextView>(R.id.tv_agreement)
        tv_agreement.text = string

        // Tapping the sentence opens the full text of app_agreement in a dialog whose single
        // button has an empty handler.
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            val dialog = AgreementDialog(this)
            dialog.builder()
            dialog.setTitle("颇闰服务协议")
            dialog.setMsg(resources.getString(R.string.app_agreement))
            dialog.setNegativeButton("阅读完毕") { }
            dialog.show()
        }

        // throttleFirst lets the first click through and drops further clicks for 2 seconds, so a
        // double tap sends one login. Errors become an empty completion, which is why onError is
        // left empty.
        RxView.clicks(findViewById<Button>(R.id.btn_rigster)).throttleFirst(2, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext { _ -> Observable.empty() }
                .subscribe(object : Subscriber<Void>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(aVoid: Void?) {
                        val code = findViewById<ClearEditText>(R.id.edt_phone).getText().toString()

                        // An empty invite field leaves invite_phone as it came in the body; login
                        // is sent either way.
                        if (!TextUtils.isEmpty(code)) {
                            if (body != null)
                                body!!.setInvite_phone(code)
                        }
                        mLoginPresenterImpl!!.login(body, retrofit)
                    }
                })
    }

    /**
     * Receives the chosen school over the event bus; a blank name or a non-positive id is ignored
     * and leaves the button disabled.
     */
    @BusReceiver
    fun onSelectSchoolEvent(event: ForPrintListFragment.SelectSchoolEvent) {
        val school_name = event.school_name
        val school_id = event.school_id
        if (!TextUtils.isEmpty(school_name) && school_id > 0) {
            body!!.setSchool_id(school_id)
            findViewById<TextView>(R.id.tv_school).text = school_name
            val btn_rigster = findViewById<Button>(R.id.btn_rigster)
            btn_rigster.isEnabled = true
            findViewById<Button>(R.id.btn_rigster).setTextColor(resources.getColor(R.color.theme))
            findViewById<Button>(R.id.btn_rigster).setBackgroundResource(R.drawable.btn_selector_sendsms)
        }

    }

    override fun getLoginBody(): LoginBody {
        // Expects the body to have been delivered in the launch intent.
        return body!!
    }

    override fun gotoSelectSchoolAtivity() {

    }

    override fun gotoMainActivity(packageInfoBean: LoginBean.PackageInfoBean) {
        val intent = Intent(this, MainNewActivity::class.java)
        // Coupons are attached only when the list is non-null and non-empty; points travel under
        // the "yuzi" key.
        if (packageInfoBean.coupons_info != null && packageInfoBean.coupons_info!!.size > 0) {
            intent.putParcelableArrayListExtra("coupon", packageInfoBean.coupons_info as ArrayList<Coupon>)
        }
        intent.putExtra("yuzi", packageInfoBean.points)
        if (uri != null) {
            intent.data = uri
        }
        startActivity(intent)
        // Finishing here keeps back navigation from returning to this screen.
        finish()
    }

    override fun showTips(tips: String) {

    }

    override fun startCountdown() {

    }

    override fun resetStatus() {

    }

    override fun getRetrofit(): Retrofit {
        return retrofit
    }

    /**
     * Copies the login result into the system config and hands it back to apiContentManager. The
     * phone is only overwritten when the body carries a non-empty cellphone, and the school id is
     * written to both printSchoolID and school_id.
     */
    override fun saveLoginInfo(bean: LoginBean) {
        //综合端用户配置信息文件
        val configInfoMap = apiContentManager.systemCofig
        //保存登录手机号码
        if (!TextUtils.isEmpty(body?.cellphone)) {
            configInfoMap.loginPhone = body!!.cellphone
        }
        configInfoMap.uid = bean.user_id
        configInfoMap.nickName = bean.nickname.toString()
        configInfoMap.printSchoolID = bean.school_id
        configInfoMap.printSchoolname = bean.school_name
        //保存用户学校信息
        configInfoMap.province_id = bean.province_id
        configInfoMap.province_name = bean.province
        configInfoMap.school_id = bean.school_id
        configInfoMap.setAutoUpdate(true)
        apiContentManager.updateSystemConfig(configInfoMap)
    }
}
