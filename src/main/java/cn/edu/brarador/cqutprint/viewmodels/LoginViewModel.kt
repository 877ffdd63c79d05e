/*
 * Runs login and phone-number requests. Each method sends one request through the inherited
 * repository on a new thread and posts the outcome to its own LiveData. Any error posts null, so
 * observers must treat null as failure. oneClickLogin and verifyNumber pass the reply through
 * HttpRespFunc before it is posted, while exchangeNumber posts the BaseResp as received.
 * repository must be set before any call, because each method dereferences it with !!.
 */
package cn.edu.brarador.cqutprint.viewmodels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.BaseResp
import cn.edu.brarador.cqutprint.api.domain.LoginBean
import cn.edu.brarador.cqutprint.api.domain.OneClickLogin
import cn.edu.brarador.cqutprint.api.domain.ktdomain.ChangePhone
import cn.edu.brarador.cqutprint.api.domain.ktdomain.ExChangePhone
import cn.edu.brarador.cqutprint.base.CommonUtil
import rx.Subscriber
import rx.schedulers.Schedulers

class LoginViewModel(application: Application) :
        BaseViewModel(application) {
    //登录
    val loginInfo = MutableLiveData<LoginBean>()
    fun oneClickLogin(token: String) {
        val quickLoginBody = OneClickLogin(ApiConstants.front_chanel, token, "local")
        // postValue is used because the subscriber runs off the main thread; if several values
        // arrive before delivery, observers see only the latest.
        repository!!.oneClickLogin(
                "https://userapi.example/user/quick/login",
                CommonUtil.getRequstBody(quickLoginBody, OneClickLogin::class.java)
        )
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<LoginBean?>() {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        loginInfo.postValue(null)
                    }

                    override fun onNext(t: LoginBean?) {
                        loginInfo.postValue(t)
                    }
                })
    }

    /**
     * The property and the method share the name verifyNumber; inside the subscriber below,
     * verifyNumber refers to this LiveData.
     */
    val verifyNumber:MutableLiveData<ChangePhone> = MutableLiveData()
    fun verifyNumber(phone:String) {
        // The phone string is passed on as given; an empty number is not rejected here.
        repository!!.verifyNumber("https://userapi.example/user/phone/status",phone, ApiConstants.front_chanel)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<ChangePhone?>() {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        verifyNumber.postValue(null)
                    }

                    override fun onNext(t: ChangePhone?) {
                        verifyNumber.postValue(t)
                    }
                })
    }

    val exchangePhone=MutableLiveData<BaseResp<*>>()
    fun exchangeNumber( code:String,school_id:Int,cellphone:String) {
        val exChangePhone=ExChangePhone(ApiConstants.front_chanel, school_id, code, cellphone)
        // There is no HttpRespFunc step in this chain, so observers of exchangePhone receive the
        // BaseResp wrapper itself.
        repository!!.exchangeNumber("https://userapi.example/user/replace_cellphone/v2",CommonUtil.getRequstBody(exChangePhone,ExChangePhone::class.java))
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<BaseResp<*>?>() {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        exchangePhone.postValue(null)
                    }

                    override fun onNext(t: BaseResp<*>?) {
                        exchangePhone.postValue(t)
                    }
                })
    }
}
