/*
 * Wraps the home-screen network calls: each method issues one ApiService request, maps its
 * response through HttpRespFunc, runs the request on a new thread and delivers results on the
 * Android main thread. The caller's listener receives the unwrapped payload from onNext. No state
 * is kept between calls, so the methods can be called any number of times and in any order. Only
 * getPrintCount and sign report failures; the other subscribers ignore onError, so their listeners
 * hear nothing when a request fails.
 */
package cn.edu.brarador.cqutprint.module.home.model

import android.util.Log
import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.PreQueue
import cn.edu.brarador.cqutprint.api.domain.SignTimes
import cn.edu.brarador.cqutprint.api.domain.ktdomain.WenKu
import cn.edu.brarador.cqutprint.api.domain.requestBean.SignInBody
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.module.home.HomeContract
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HomeModel(private val apiService: ApiService) : HomeContract.IHomeModel {

    /**
     * The result is only written to the debug log; nothing reaches the caller, and errors are
     * dropped.
     */
    override fun bindUserByRegistrationID(registrationID: String) {
        apiService
                .bindUserRegistrationID(registrationID)
                .map(HttpRespFunc<String>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<String>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {
                    }

                    override fun onNext(result: String?) {
                        result?.let({ Log.d("bind result:", it) })
                    }
                })
    }

    /**
     * Failures reach the listener as the message of an ApiException built from the thrown error.
     */
    override fun getPrintCount(l: HomeContract.IHomeModel.OnGetPrintCountListener) {
        apiService
                .getPrintCount()
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<PreQueue?>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {
                        l.getPrintCountError(ApiException(e).message)
                    }

                    override fun onNext(preQueue: PreQueue?) {
                        // A null payload is skipped, so in that case the listener gets neither a
                        // success nor an error call.
                        preQueue?.let { l.getPrintCountSuccess(it) }
                        // Ends the subscription after the first value, so any later emission is
                        // not delivered.
                        unsubscribe()
                    }
                })
    }

    override fun getSignDays(l: HomeContract.IHomeModel.OnGetSignDaysListener) {
        // The sign-day query is scoped by the front channel constant, the same one that sign puts
        // in its request body.
        apiService
                .showSignDay(ApiConstants.front_chanel)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<SignTimes?>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {
                    }

                    override fun onNext(signTimes: SignTimes?) {
                        signTimes?.let { l.getSignDaysSuccess(it) }
                    }
                })
    }

    override fun sign(l: HomeContract.IHomeModel.onSignFinishListener) {
        // The body carries only the channel name and is serialised by CommonUtil.getRequstBody
        // against the SignInBody class.
        val body = SignInBody()
        body.front_channel_name = ApiConstants.front_chanel
        apiService
                .sign(CommonUtil.getRequstBody(body, SignInBody::class.java))
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<SignTimes?>() {
                    override fun onCompleted() {

                    }

                    // Code 10026 is the server's refusal of a second sign-in the same day; any
                    // other failure is only reported as text.
                    override fun onError(e: Throwable?) {
                        if (e is ApiException && e.code == 10026) {
                            l.onSignFailed(e.message)
                        } else {
                            // An ApiException is reported as it is; any other throwable is first
                            // wrapped so that the listener still gets a message string.
                            l.onSignError(if (e is ApiException) e.message else ApiException(e).message)
                        }
                    }

                    override fun onNext(signTimes: SignTimes?) {
                        // Called even when the payload is null; the listener then gets a null
                        // message and null sign times.
                        l.onSignSuccess(signTimes?.message, signTimes)
                    }
                })
    }

    override fun getWenKuRecommend(l: HomeContract.IHomeModel.OnGetWenKuRecommendListener) {
        apiService
                .getWenKuRecommend()
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<WenKu>?>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {
                    }

                    override fun onNext(wenKus: List<WenKu>?) {
                        // A null list is skipped; an empty list is still passed on.
                        wenKus?.let { l.getWenKuRecommendSuccess(it) }
                    }
                })
    }
}
