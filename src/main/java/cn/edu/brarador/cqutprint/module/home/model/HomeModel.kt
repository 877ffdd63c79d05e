package cn.edu.brarador.cqutprint.module.home.model

import android.util.Log
import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.domain.PreQueue
import cn.edu.brarador.cqutprint.module.home.HomeContract
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HomeModel(private val apiService: ApiService) : HomeContract.IHomeModel {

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
                        l.getPrintCountSuccess(preQueue)
                        unsubscribe()
                    }
                })
    }
}
