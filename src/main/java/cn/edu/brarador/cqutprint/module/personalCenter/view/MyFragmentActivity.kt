/*
 * Hosts one personal-center fragment chosen by the intent's "fragment" extra, and relays bank
 * payment results to MyPurseFragment over the default bus. initView registers the activity on the
 * bus, which is needed before the BankCallBack and BankAbcCallBack events can store the cmbApi
 * handle and the next flag. Results come in through onNewIntent and onActivityResult for cmbApi, a
 * shared-preferences marker for union pay, and onResume for the next flag. Each is reposted as a
 * purse event, and onDestroy unregisters from the bus.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.Fragment

import cmbapi.CMBApi
import cmbapi.CMBEventHandler
import cmbapi.CMBResponse

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseActivity

import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver

class MyFragmentActivity : BaseActivity(), CMBEventHandler {

    override fun getContext(): Context {
        return applicationContext
    }

    /**
     * Set only by the BankCallBack event. While it is non-null a response is awaited, and onResp
     * clears it so each response is forwarded once.
     */
    private var cmbApi: CMBApi? = null
    private var fragment: Fragment? = null
    /**
     * Set by BankAbcCallBack and consumed once in onResume.
     */
    private var next: Boolean = false

    @BusReceiver
    fun setAbcNext(bankAbcCallBack: BankAbcCallBack) {
        next = bankAbcCallBack.next
    }

    @BusReceiver
    fun setCmbApi(bankcallback: BankCallBack) {
        cmbApi = bankcallback.cmbApi
    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_recharge
    }

    override fun initView() {
        //注册事件
        Bus.getDefault().register(this)
        //设置切换动画
        overridePendingTransition(R.anim.activity_default_anim_right_in, R.anim.activity_default_anim_right_out)
        var school_id = 0
        // A missing or unknown fragment name leaves fragment null, so no transaction runs and the
        // content area stays empty.
        if (intent != null && intent.hasExtra("fragment")) {
            if (intent.getStringExtra("fragment") == "mypurse") {
                school_id = apiContentManager.systemCofig.school_id
                fragment = MyPurseFragment()
                val bundle = Bundle()
                bundle.putInt("school_id", school_id)
                // reward defaults to 0 when the extra is absent. order_id is passed on as a
                // string.
                val reward = intent.getIntExtra("reward", 0)
                val orderId = intent.getStringExtra("order_id")
                bundle.putInt("reward", reward)
                bundle.putString("order_id", orderId)
                fragment!!.arguments = bundle
            } else if (intent.getStringExtra("fragment") == "personalInfo") {
                fragment = PersonalInfoFragment()
                val bundle = Bundle()
                //传递打开的类型
                bundle.putInt("displayType", intent.getIntExtra("displayType", 0))
                fragment!!.arguments = bundle
            } else if (intent.getStringExtra("fragment") == "setting") {
                fragment = SettingFragment()
            } else if (intent.getStringExtra("fragment") == "contractUs") {
                fragment = ContactUsFragment()
            } else if (intent.getStringExtra("fragment") == "version") {
                fragment = VersionFragment()
            } else if (intent.getStringExtra("fragment") == "privacy") {
                fragment = PrivacyFragment()
            }
        }
        if (fragment != null) {
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // replace removes whatever fragment is already in fy_content before adding this one.
            transaction.replace(R.id.fy_content, fragment!!).show(fragment!!)
            transaction.commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // Posting here delivers the flag when the user returns to this screen. Resetting it stops
        // later resumes from posting it again.
        if (next) {
            //如果经过了农行充值的回调，则通知钱包页面
            Bus.getDefault().post(MyPurseFragment.BankAbcBackEvent(next))
            next = false
        }
    }

    @BusReceiver
    fun onBackEvent(backEvent: BackEvent) {
        finish()
    }

    override fun onDestroy() {
        Bus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResp(cmbResponse: CMBResponse) {
        //招行返回
        Log.i("bankpay", "MyFragmentActivity handleIntent respCode="
                + cmbResponse.respCode + " respMsg=" + cmbResponse.respMsg)
        // Forwards only while a cmbApi handle is held, so a response that arrives after it was
        // cleared is just logged.
        if (cmbApi != null) {
            Bus.getDefault().post(MyPurseFragment.BankBackEvent(cmbResponse))
            cmbApi = null
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //招行返回
        data?.let { cmbApi?.handleIntent(it, this) }

        //银联返回
        var bankType = false
        // A non-empty IS_UNION_PAY preference marks a pending union pay payment. It is cleared
        // before posting so a later activity result is not taken for one.
        if (mSharedPreferencesUtil.getString("IS_UNION_PAY") != null) {
            val s = mSharedPreferencesUtil.getString("IS_UNION_PAY")
            if (s.isNotEmpty()) {
                bankType = true
            }
        }
        if (bankType) {//如果是银联支付
            //清除银联支付标记
            mSharedPreferencesUtil.putString("IS_UNION_PAY", null)
            data?.apply {
                val str = this.getStringExtra("pay_result")!!
                // The pay_result extra is lowercased before it is posted to the purse fragment.
                val failed = str.toLowerCase()
                Bus.getDefault().post(MyPurseFragment.callBackUnionPayEvent(failed))
            }
        }
    }

    //招行返回结果
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored as the activity's intent so later reads of it see the latest one.
        this.intent = intent
        cmbApi?.handleIntent(this.intent, this)
    }

    /**
     * Empty marker event; receiving it finishes this activity.
     */
    class BackEvent
    @BusEvent
    class BankCallBack(val cmbApi: CMBApi?)

    @BusEvent
    class BankAbcCallBack(val next: Boolean)
}
