/*
 * Loads a school's printer function info and hands it to a NormalListener. The request runs on the
 * IO scheduler and is unwrapped by HttpRespFunc. Its result is delivered on the Android main
 * thread, and errors are passed on as the ApiException message.
 */
package cn.edu.brarador.cqutprint.module.print.model

import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PrinterFunction

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PrintHomeModel(private val apiService: ApiService) {

    interface NormalListener {
        fun onSuccess(printerFunction: PrinterFunction)
        fun onError(message: String)
    }

    fun getFunctionInfoSchool(school_id: Int, listener: NormalListener) {

        apiService.getPrinterfunctionAll(school_id, 0).map(HttpRespFunc<PrinterFunction>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<PrinterFunction?>() {
                override fun onNext(printerFunction: PrinterFunction?) {
                    // A null item is dropped, so the listener may get neither callback.
                    if (printerFunction != null) listener.onSuccess(printerFunction)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable) {
                    // Errors whose ApiException has a null message are not reported to the
                    // listener.
                    if (ApiException(e).message != null) {
                        ApiException(e).message?.let { listener.onError(it) }
                    }
                }
            })

    }
}
