/*
 * Lets the user replace the account's phone number in three steps: enter a new number, request an
 * SMS code, then submit the code. An 11-digit entry that differs from the stored login phone is
 * looked up through LoginViewModel.verifyNumber, and the verifyNumber LiveData result decides
 * whether a warning panel appears. The get-code button runs an Rx chain that locks the inputs,
 * calls getCodeV2 on an io thread and, on success, starts a 60-second countdown kept in the
 * subscription field. A 4-character code or a tap on confirm calls changePhone, and the
 * exchangePhone LiveData result saves the new loginPhone and finishes with RESULT_OK.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.BaseResp
import cn.edu.brarador.cqutprint.api.domain.ktdomain.ChangePhone
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.uilib.ClearEditText
import cn.edu.brarador.cqutprint.uilib.SpaceEdittext
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.viewmodels.LoginViewModel

import com.jakewharton.rxbinding.view.RxView

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class VerificatePhoneActivity:BaseActivity(){
    /**
     * Holds only the countdown subscription; it is replaced on each startCountDown and released in
     * onDestroy so the timer stops writing to the button.
     */
    private var subscription: Subscription? = null
    /**
     * Assigned in initView; every use goes through ?., so calls made while it is null are skipped
     * silently.
     */
    private var viewModel: LoginViewModel? = null
    override fun getLayoutResouceId(): Int {
        return R.layout.activity_verticate_phone
    }

    override fun initView() {
        // ViewModelProviders scopes the LoginViewModel to this activity, so the same instance and
        // its LiveData survive configuration changes.
        viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(LoginViewModel::class.java)
        initTopBar(getString(R.string.phone_change))
        mtopBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener{
            override fun onLeftBtnClick() {
                this@VerificatePhoneActivity.finish()
            }
        })
        val tvCurrentPhone = findViewById<TextView>(R.id.current_phone)
        val phone = "当前手机号：" + intent.getStringExtra("phone")
        tvCurrentPhone.text = phone
        // The get-code button starts disabled with the grey style and is enabled only by a valid
        // new number in the text watcher.
        findViewById<Button>(R.id.btn_getCode).isEnabled = false
        findViewById<Button>(R.id.btn_getCode).setBackgroundResource(R.drawable.shape_sendsmd_bg_pressed)
        findViewById<Button>(R.id.btn_getCode).setTextColor(resources.getColor(R.color.light_black_c))
        // Decides from the lookup flags whether to warn. Null, deleted or unregistered numbers
        // return with no panel. Registered but unbound gets the first tip, registered and bound
        // gets the second. A value of 2 in either flag returns before the panel shows; for example
        // is_register=1, is_binded=2 matches neither tip branch and returns at the check below.
        viewModel?.verifyNumber?.observe(this, object : Observer<ChangePhone?> {
            override fun onChanged(phone: ChangePhone?) {
                if(phone == null || phone.is_delete== 1 ||phone.is_register == 0){
                    return
                }else if (phone.is_register == 1 && phone.is_binded == 0){
                    findViewById<TextView>(R.id.tv_tips).text = "您输入的手机号已注册，变更后，该手机号原注册账户的信息将不保留。"
                }else if (phone.is_binded== 1 && phone.is_register ==1){
                    findViewById<TextView>(R.id.tv_tips).text = "您输入的手机号已注册并绑定微信号，变更后，该手机号将与该微信号解绑并登记为本账号手机信息（原微信号账户信息保留不变）。"
                }
                if (phone.is_register == 2 || phone.is_binded ==2 ){
                    return
                }
                // Reached only in the two registered cases, which have already set the tip text.
                findViewById<ConstraintLayout>(R.id.change_phone_already_register).visibility = View.VISIBLE
                hidekeyboard(this@VerificatePhoneActivity,findViewById<ClearEditText>(R.id.edt_phone))
            }
        })
        findViewById<ClearEditText>(R.id.edt_phone).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Only exactly 11 characters count as a full number; a 10-digit entry goes to the
                // else branch, which disables get-code and hides the panel.
                if (s.toString().length == 11){
                    // The stored login phone is the number being replaced, so entering it again
                    // shows an error and the "already bound" tip instead of a lookup.
                    if (findViewById<ClearEditText>(R.id.edt_phone).text.toString() != apiContentManager.systemCofig.loginPhone){
                        // The lookup is asynchronous; get-code is enabled right away, before the
                        // verifyNumber observer has answered.
                        viewModel?.verifyNumber(findViewById<ClearEditText>(R.id.edt_phone).text.toString())
                        findViewById<Button>(R.id.btn_getCode).isEnabled = true
                        findViewById<Button>(R.id.btn_getCode).setTextColor(resources.getColor(R.color.theme))
                        findViewById<Button>(R.id.btn_getCode).setBackgroundResource(R.drawable.btn_selector_sendsms)

                    }else{
                        findViewById<Button>(R.id.btn_getCode).isEnabled = false
                        findViewById<Button>(R.id.btn_getCode).setBackgroundResource(R.drawable.shape_sendsmd_bg_pressed)
                        findViewById<Button>(R.id.btn_getCode).setTextColor(resources.getColor(R.color.light_black_c))
                        showError(getString(R.string.current_phone))
                        findViewById<ConstraintLayout>(R.id.change_phone_already_register).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_tips).text = "您输入的手机号已绑定此账号。"
                        hidekeyboard(this@VerificatePhoneActivity,findViewById<ClearEditText>(R.id.edt_phone))

                    }
                }else{
                    findViewById<Button>(R.id.btn_getCode).isEnabled = false
                    findViewById<Button>(R.id.btn_getCode).setBackgroundResource(R.drawable.shape_sendsmd_bg_pressed)
                    findViewById<Button>(R.id.btn_getCode).setTextColor(resources.getColor(R.color.light_black_c))
                    findViewById<ConstraintLayout>(R.id.change_phone_already_register).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // SpaceEdittext feeds each text change to this Subscriber's onNext.
        findViewById<SpaceEdittext>(R.id.edt_code).setmTextWatcher(object : Subscriber<CharSequence?>(){
            override fun onError(e: Throwable?) {

            }

            override fun onNext(t: CharSequence?) {
                try {
                    val code = t.toString()
                    // A 4-character code submits at once with no tap needed; confirm is enabled so
                    // the same code can be resent, and any other length disables it.
                    if (code.length == 4) {
                        val phone = findViewById<ClearEditText>(R.id.edt_phone).text.toString()
                        if (TextUtils.isEmpty(phone)) {
                            showShortToast("请输入手机号")
                            return
                        }
                        // The dialog is closed by the exchangePhone observer once the server
                        // answers.
                        showProgressDialog("变更中", true)
                        changePhone(phone, code)
                        findViewById<Button>(R.id.confirm).isEnabled = true
                    } else {
                        findViewById<Button>(R.id.confirm).isEnabled = false
                    }
                }catch (e:Exception){
                    Log.d("lzs","e:" + e.message)
                }
            }

            override fun onCompleted() {
            }
        })
        findViewById<Button>(R.id.confirm).isEnabled = false
        // throttleFirst passes the first tap and drops any further taps within the next 2 seconds,
        // so one tap sends one request.
        RxView.clicks(findViewById<Button>(R.id.confirm)).throttleFirst(2,TimeUnit.SECONDS).subscribe(object : Action1<Void?>{
            override fun call(t: Void?) {
                showProgressDialog()
                val phone = findViewById<ClearEditText>(R.id.edt_phone).text.toString()
                if (TextUtils.isEmpty(phone)) {
                    showShortToast("请输入手机号")
                    return
                }
                val code = findViewById<SpaceEdittext>(R.id.edt_code).text
                changePhone(phone,code)
            }

        })
                //获取验证码
        RxView.clicks(findViewById<Button>(R.id.btn_getCode)).throttleFirst(2,TimeUnit.SECONDS).map(object : Func1<Void?,Void?>{
            override fun call(t: Void?): Void? {
                if(TextUtils.isEmpty(findViewById<ClearEditText>(R.id.edt_phone).text.toString())){
                    showShortToast("请输入手机号")
                }
                // Locking the phone field means the number cannot be edited while a code is
                // requested or counted down; it is unlocked on failure or when the countdown ends.
                findViewById<ClearEditText>(R.id.edt_phone).isEnabled = false
                findViewById<Button>(R.id.btn_getCode).isEnabled = false
                findViewById<Button>(R.id.btn_getCode).setBackgroundResource(R.drawable.shape_sendsmd_bg_pressed)
                findViewById<Button>(R.id.btn_getCode).setTextColor(resources.getColor(R.color.light_black_c))
                return null
            }

        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()).flatMap(object : Func1<Void?, Observable<out BaseResp<*>>?> {
            override fun call(t: Void?): Observable<out BaseResp<*>>? {
                val phone = findViewById<ClearEditText>(R.id.edt_phone).text.toString()
                val clientType = ""
                return retrofit.create(ApiService::class.java).getCodeV2(phone,clientType,ApiConstants.Exchange_cellphoneGetCode)
            }

        }).observeOn(AndroidSchedulers.mainThread()).doOnError(object : Action1<Throwable?>{
            override fun call(e: Throwable?) {
                Log.d("lzs","onError:" + e?.message)
                findViewById<Button>(R.id.btn_getCode).isEnabled = true
                findViewById<ClearEditText>(R.id.edt_phone).isEnabled = true
                showShortToast(ApiException(e).message)
            }
        }).retry().subscribe(object : Subscriber<BaseResp<*>?>(){
            // Same restore steps as the doOnError above, for errors that reach the subscriber.
            override fun onError(e: Throwable?) {
                Log.d("lzs","onError:" + e?.message)
                findViewById<Button>(R.id.btn_getCode).isEnabled = true
                findViewById<ClearEditText>(R.id.edt_phone).isEnabled = true
                showShortToast(ApiException(e).message)
            }

            override fun onNext(t: BaseResp<*>?) {
                t?.let {base->
                    if (base.result == ApiConstants.SUCCESS){
                        startCountDown()
                    }else{
                        findViewById<Button>(R.id.btn_getCode).isEnabled = true
                        findViewById<ClearEditText>(R.id.edt_phone).isEnabled = true
                        showShortToast(base.message)
                    }
                }
            }

            override fun onCompleted() {
            }

        })

        // A result of 1 counts as success: the new number becomes loginPhone, so later entries are
        // compared with it at the same-number check, and the caller receives RESULT_OK.
        viewModel?.exchangePhone?.observe(this, object : Observer<BaseResp<*>?> {
            override fun onChanged(data: BaseResp<*>?) {
                closeProgressDialog()
                if(data != null && data.result == 1){
                    val systemCofig = apiContentManager.systemCofig
                    systemCofig.loginPhone = findViewById<ClearEditText>(R.id.edt_phone).text.toString()
                    apiContentManager.updateSystemConfig(systemCofig)
                    setResult(Activity.RESULT_OK)
                    finish()
                }else{
                    // A null response or any other result keeps the screen open with an error.
                    showError(getString(R.string.change_phone_failed))
                }

            }

        })
    }

    override fun onDestroy() {
        // Unsubscribing before super.onDestroy stops the countdown from touching views of a
        // destroyed activity.
        unSubscribe(subscription)
        super.onDestroy()
    }

    /**
     * 倒计时
     */
    private fun startCountDown(){
        // Cancels any running countdown first so two timers never write to the button at once.
        unSubscribe(subscription)
        // interval emits 0, 1, 2… once a second and take(60) ends the stream after 60 ticks; tick
        // 0 shows 60 seconds and tick 59 shows 1, then onCompleted runs.
        subscription = Observable.interval(1,TimeUnit.SECONDS).take(60).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Subscriber<Long?>(){
            override fun onStart() {
            }

            // Runs after the last tick: the button shows the resend label in the theme style and
            // both controls are unlocked.
            override fun onCompleted() {
                findViewById<Button>(R.id.btn_getCode).text = "重新发送"
                findViewById<Button>(R.id.btn_getCode).setTextColor(resources.getColor(R.color.theme))
                findViewById<Button>(R.id.btn_getCode).setBackgroundResource(R.drawable.btn_selector_sendsms)
                findViewById<Button>(R.id.btn_getCode).isEnabled = true
                findViewById<Button>(R.id.btn_getCode).isClickable = true
                findViewById<ClearEditText>(R.id.edt_phone).isEnabled = true
            }

            // On a timer error the button returns to its first "send code" label rather than the
            // resend label.
            override fun onError(e: Throwable?) {
                findViewById<Button>(R.id.btn_getCode).text = "发送验证码"
                findViewById<Button>(R.id.btn_getCode).setTextColor(resources.getColor(R.color.theme))
                findViewById<Button>(R.id.btn_getCode).setBackgroundResource(R.drawable.btn_selector_sendsms)
                findViewById<Button>(R.id.btn_getCode).isEnabled = true
                findViewById<Button>(R.id.btn_getCode).isClickable = true
                findViewById<ClearEditText>(R.id.edt_phone).isEnabled = true
            }

            override fun onNext(t: Long?) {
                t?.let {
                    findViewById<Button>(R.id.btn_getCode).setTextColor(resources.getColor(R.color.light_black_c))
                    findViewById<Button>(R.id.btn_getCode).text = "" + (60-t) + "秒后重发"
                    if (t > 60){
                        subscription?.unsubscribe()
                    }
                }
            }

        })
    }

    /**
     * Argument order is code, school ID, phone; nothing is returned, and the outcome arrives
     * through the exchangePhone LiveData.
     */
    private fun changePhone(phone: String, code: String) {
        viewModel?.exchangeNumber(code,apiContentManager.systemCofig.printSchoolID,phone)
    }
}
