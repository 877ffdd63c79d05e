package cn.edu.brarador.cqutprint.viewmodels

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.BaseResp
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PricesResponse
import cn.edu.brarador.cqutprint.api.domain.ktdomain.newCoupon
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.api.domain.pay.OnlineOrder
import cn.edu.brarador.cqutprint.api.domain.requestBean.OrderId
import cn.edu.brarador.cqutprint.api.domain.requestBean.ToPrintListFileBean
import cn.edu.brarador.cqutprint.base.CommonUtil

import rx.Subscriber
import rx.Subscription
import rx.schedulers.Schedulers

/**
 * The to-print list (the cart) and its order. Each method starts one request on a new thread and
 * posts the result to the LiveData of the same name; a failed request posts null.
 */
class ToPrintViewModel(application: Application) : BaseViewModel(application) {
    /**
     * The message of a failed list load.
     */
    val error = MutableLiveData<String>()
    val to_print_list = MutableLiveData<List<Article>>()
    val count_money = MutableLiveData<PricesResponse>()
    /**
     * Holds the whole BaseResp: observers check its result themselves.
     */
    val delete_print_list = MutableLiveData<BaseResp<*>>()
    val new_coupon = MutableLiveData<newCoupon>()
    val add_order = MutableLiveData<OrderId>()

    fun to_print_list() {
        repository.getToPrintList()
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Subscriber<List<Article>>() {
                override fun onNext(articles: List<Article>?) {
                    to_print_list.postValue(articles)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    error.postValue(e?.message)
                    to_print_list.postValue(null)
                }

            })
    }

    private var countMoneyCall: Subscription? = null

    /**
     * Prices the selected files (wallet/pay/filetotalprice/v3). A new request drops the one still
     * running, so only the answer for the latest selection is shown.
     */
    fun count_money(files: ToPrintListFileBean) {
        val requstBody = CommonUtil.getRequstBody(files, ToPrintListFileBean::class.java)
        countMoneyCall?.unsubscribe()
        countMoneyCall = repository.countMoneyNew(requstBody)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Subscriber<PricesResponse>() {
                override fun onNext(prices: PricesResponse?) {
                    count_money.postValue(prices)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    count_money.postValue(null)
                }

            })
    }

    fun delete_print_list(orderDelete: OrderDelete) {
        val requstBody = CommonUtil.getRequstBody(orderDelete, OrderDelete::class.java)
        repository.deleteToPrintList(requstBody)
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Subscriber<BaseResp<*>>() {
                override fun onNext(t: BaseResp<*>?) {
                    delete_print_list.postValue(t)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    delete_print_list.postValue(null)
                }

            })
    }

    /**
     * The coupons usable for an amount of pay_money at the school, page by page.
     */
    fun new_coupon(school_id: Int, pay_money: Float, status: String, print_service_type_code_list: String, page: Int, page_size: Int) {
        repository.getNewCoupons(school_id, ApiConstants.front_chanel, print_service_type_code_list, pay_money, status, page, page_size)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Subscriber<newCoupon>() {
                override fun onNext(newcoupon: newCoupon?) {
                    new_coupon.postValue(newcoupon)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    new_coupon.postValue(null)
                }

            })
    }

    /**
     * Places the order (orders/online/order/v3); the observer goes on to the payment.
     */
    fun add_order(order: OnlineOrder) {
        val requstBody = CommonUtil.getRequstBody(order, OnlineOrder::class.java)
        repository.addOrder(requstBody)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Subscriber<OrderId>() {
                override fun onNext(orderId: OrderId?) {
                    add_order.postValue(orderId)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    add_order.postValue(null)
                }

            })
    }
}
