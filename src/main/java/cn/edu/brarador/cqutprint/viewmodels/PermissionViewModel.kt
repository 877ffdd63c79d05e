package cn.edu.brarador.cqutprint.viewmodels

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.LoginBean
import cn.edu.brarador.cqutprint.api.domain.OneClickLogin
import cn.edu.brarador.cqutprint.api.domain.ktdomain.BigGiftPackage
import cn.edu.brarador.cqutprint.api.domain.ktdomain.MenuItem
import cn.edu.brarador.cqutprint.base.CommonUtil

import rx.Subscriber
import rx.schedulers.Schedulers

/**
 * What the main screen asks at start: the school's menu (which drives the tabs and the payment
 * methods), the gift packs, the push registration and the one-click sign-in. Each method starts
 * one request on a new thread and posts the result to the LiveData of the same name; a failed
 * request posts null.
 */
class PermissionViewModel(application: Application) : BaseViewModel(application) {
    val userPermission = MutableLiveData<List<MenuItem>>()
    val bigGift = MutableLiveData<BigGiftPackage>()
    val freshGift = MutableLiveData<BigGiftPackage>()
    val loginInfo = MutableLiveData<LoginBean>()

    /**
     * The function menu of the school (common/menu/v2).
     */
    fun getMenuPermission(school_id: String) {
        repository.userPermission(school_id, ApiConstants.front_chanel)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Subscriber<List<MenuItem>>() {
                override fun onNext(items: List<MenuItem>?) {
                    userPermission.postValue(items)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    userPermission.postValue(null)
                }

            })
    }

    /**
     * Binds the device's push registration id to the user (user/jpush); nothing waits for the
     * answer.
     */
    fun registration(registrationID: String) {
        repository.registrationSave(registrationID)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Subscriber<String>() {
                override fun onNext(result: String?) {
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                }

            })
    }

    /**
     * The app gift pack of the school (monetizing/app/gift/v2); no event is named.
     */
    fun bigGift(school_id: String) {
        repository.bigGiftPackage(school_id, null, ApiConstants.front_chanel)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Subscriber<BigGiftPackage>() {
                override fun onNext(pack: BigGiftPackage?) {
                    bigGift.postValue(pack)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    bigGift.postValue(null)
                }

            })
    }

    /**
     * The new-user gift pack of the school (new/user/activity).
     */
    fun freshGift(school_id: String) {
        repository.freshGiftPackage(school_id, ApiConstants.front_chanel)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Subscriber<BigGiftPackage>() {
                override fun onNext(pack: BigGiftPackage?) {
                    freshGift.postValue(pack)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    freshGift.postValue(null)
                }

            })
    }

    /**
     * Signs in with the one-click sign-in token; the answer's session cookie carries the access
     * token.
     */
    fun oneClickLogin(token: String) {
        val quickLoginBody = OneClickLogin(ApiConstants.front_chanel, token, "local")
        repository.oneClickLogin(
            "https://userapi.example/user/quick/login",
            CommonUtil.getRequstBody(quickLoginBody, OneClickLogin::class.java)
        )
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Subscriber<LoginBean>() {
                override fun onNext(t: LoginBean?) {
                    loginInfo.postValue(t)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    loginInfo.postValue(null)
                }

            })
    }
}
