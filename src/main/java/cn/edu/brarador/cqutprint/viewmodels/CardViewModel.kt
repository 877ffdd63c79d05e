/*
 * Exposes server data about cards, coupons, points, activities, orders and paper checks to
 * observers through LiveData fields. Each public method starts one request on the repository
 * inherited from BaseViewModel. It runs that request on a fresh thread via subscribeOn and
 * publishes the result with postValue into the LiveData named after the method; paper_words
 * instead picks one of two fields. A failure publishes null into the same field, so observers read
 * null as the error case. Calls are independent: they share only the repository, and the
 * subscriptions are neither kept nor cancelled.
 */
package cn.edu.brarador.cqutprint.viewmodels

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.BaseResp
import cn.edu.brarador.cqutprint.api.domain.Coupon
import cn.edu.brarador.cqutprint.api.domain.OrderItem
import cn.edu.brarador.cqutprint.api.domain.PointRecord
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityStatus
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Card
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CardBuy
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CardBuyResponse
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CardHistory
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CardInfo
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CardPay
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperCheckHistory
import cn.edu.brarador.cqutprint.api.domain.ktdomain.newCoupon
import cn.edu.brarador.cqutprint.api.domain.ktdomain.paperDltPayStatus
import cn.edu.brarador.cqutprint.base.CommonUtil

import rx.Subscriber
import rx.schedulers.Schedulers

/**
 * The only state is the LiveData fields, and each new result replaces the old value. Because
 * postValue keeps only the latest pending value, two quick calls of one method may deliver just
 * the second result.
 */
class CardViewModel(application: Application) : BaseViewModel(application) {
    val card_info = MutableLiveData<CardInfo>()
    val card_goods = MutableLiveData<List<Card>>()
    val buy_card = MutableLiveData<CardBuyResponse>()
    val card_history = MutableLiveData<CardHistory>()
    val coupons = MutableLiveData<List<Coupon>>()

    val activity_status  = MutableLiveData<ActivityStatus>()
    val points_history = MutableLiveData<PointRecord>()

    val order_status = MutableLiveData<OrderItem>()
    /**
     * paper_dtl_status and card_pay_status share the paperDltPayStatus type but are filled by
     * different requests, so observers tell them apart only by field.
     */
    val paper_dtl_status = MutableLiveData<paperDltPayStatus>()
    val card_pay_status = MutableLiveData<paperDltPayStatus>()


    /**
     * Holds the whole BaseResp from card_pay, because that method skips the HttpRespFunc mapping
     * that the other requests apply.
     */
    val card_pay = MutableLiveData<BaseResp<*>>()

    val new_coupon = MutableLiveData<newCoupon>()
    val order_third_status = MutableLiveData<OrderItem>()
    /**
     * paper_words fills paper_words_dd when its tag equals "paperdd" and paper_words_vps for every
     * other tag.
     */
    val paper_words_vps = MutableLiveData<PaperCheckHistory>()
    val paper_words_dd = MutableLiveData<PaperCheckHistory>()

    /**
     * No observeOn is applied, so onNext and onError run on the new thread. postValue rather than
     * setValue is needed there, since LiveData.setValue throws when called off the main thread.
     */
    fun card_info() {
        repository.cardInfo()
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Subscriber<CardInfo>() {
                override fun onNext(cardinfo: CardInfo?) {
                    card_info.postValue(cardinfo)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    // Posting null lets an observer tell failure from success; the Throwable
                    // itself is dropped.
                    card_info.postValue(null)

                }

            })
    }

    fun card_goods(school_id: Int) {
        // Sends the fixed ApiConstants.front_chanel value with the school id. A null list posted
        // on error is distinct from any empty list the server may return.
        repository.cardGoods(school_id, ApiConstants.front_chanel)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Subscriber<List<Card>>() {
                override fun onNext(cards: List<Card>?) {
                    card_goods.postValue(cards)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    card_goods.postValue(null)
                }

            })
    }

    fun card_buy(share_user_id: Int, card_id: Int, detail_id: Int, school_id: Int) {
        // The parameters reach CardBuy in a different order: card_id, detail_id, school_id, then
        // share_user_id, then the channel constant. The resulting request body is what buyCard
        // sends.
        val requstBody = CommonUtil.getRequstBody(
            CardBuy(card_id, detail_id, school_id, share_user_id, ApiConstants.front_chanel),
            CardBuy::class.java
        )
        repository.buyCard(requstBody)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Subscriber<CardBuyResponse>() {
                override fun onNext(response: CardBuyResponse?) {
                    buy_card.postValue(response)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    buy_card.postValue(null)
                }

            })
    }

    /**
     * page_number, page_size and user_card_id reach cardHistory unchanged. Each page replaces the
     * previous value in card_history rather than being appended to it.
     */
    fun card_history(page_number: Int, page_size: Int, user_card_id: Int) {
        repository.cardHistory(page_number, page_size, user_card_id)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Subscriber<CardHistory>() {
                override fun onNext(cardhistory: CardHistory?) {
                    card_history.postValue(cardhistory)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    card_history.postValue(null)
                }

            })
    }

    fun new_coupon(status: String, page: Int, page_size: Int) {
        repository.getNewCoupons(status, page, page_size)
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

    fun coupons(status: Int) {
        // The Int status is sent as its decimal string, for example 2 becomes "2", because
        // getCoupons takes a String.
        repository.getCoupons(status.toString())
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Subscriber<List<Coupon>>() {
                override fun onNext(couponList: List<Coupon>?) {
                    coupons.postValue(couponList)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    coupons.postValue(null)
                }

            })
    }

    fun activity_status() {
        // The constant argument 1 is sent on every call; the method takes no parameters.
        repository.getActivityStatus(1)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object :Subscriber<ActivityStatus>(){
                override fun onNext(t: ActivityStatus?) {
                    activity_status.postValue(t)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    activity_status.postValue(null)
                }

            })

    }

    fun points_history( page_number:Int,page_size:Int){
        // The repository receives page_size before page_number, the reverse of this method's own
        // parameter order.
        repository.getPointRecord(page_size, page_number)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object :Subscriber<PointRecord>(){
                override fun onNext(t: PointRecord?) {
                    points_history.postValue(t)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    points_history.postValue(null)
                }

            })
    }

    fun order_status(order_id:Long){
        // order_status and order_third_status both deliver OrderItem into separate fields. This
        // one queries with the channel constant, while order_third_status passes the caller's
        // pay_method_code.
        repository.orderPayStatus(order_id,ApiConstants.front_chanel)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object :Subscriber<OrderItem>(){
                override fun onNext(order: OrderItem?) {
                    order_status.postValue(order)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    order_status.postValue(null)
                }

            })
    }

    fun order_third_status(order_id: Long,pay_method_code:Int){
        repository.orderThirdPayStatus(order_id, pay_method_code)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object :Subscriber<OrderItem>(){
                override fun onNext(order: OrderItem?) {
                    order_third_status.postValue(order)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    order_third_status.postValue(null)
                }

            })
    }

    fun paper_dtl_status(order_id: Long) {
        // paper_dtl_status and card_pay_status differ only in the repository call and the field
        // they fill.
        repository.PaperDtlPayStatus(order_id,ApiConstants.front_chanel)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object :Subscriber<paperDltPayStatus>(){
                override fun onNext(order: paperDltPayStatus) {
                    paper_dtl_status.postValue(order)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    paper_dtl_status.postValue(null)
                }

            })

    }

    fun card_pay_status(order_id: Long) {
        repository.cardPayStatus(order_id,ApiConstants.front_chanel)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object :Subscriber<paperDltPayStatus>(){
                override fun onNext(order: paperDltPayStatus) {
                    card_pay_status.postValue(order)

                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    card_pay_status.postValue(null)
                }

            })

    }

    /**
     * Unlike every other request here, the response is not passed through HttpRespFunc. card_pay
     * therefore receives the whole BaseResp, and observers must inspect it themselves; null still
     * means the request failed.
     */
    fun card_pay( pay_method_code:Int,order_id:Long){
        // CardPay is built with the payment method code first and the order id second, matching
        // the parameter order.
        var requstBody= CommonUtil.getRequstBody(CardPay(pay_method_code, order_id), CardPay::class.java)
        repository.cardPay(requstBody)
            .subscribeOn(Schedulers.newThread())
            .subscribe(object :Subscriber<BaseResp<*>>(){
                override fun onNext(t: BaseResp<*>?) {
                    card_pay.postValue(t)
                }

                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    card_pay.postValue(null)
                }

            })
    }

    /**
     * tag is both sent to paperHistory and used to pick the target LiveData. This lets the dd and
     * vps histories load together without overwriting each other.
     */
    fun paper_words( tag:String,page:Int,page_size:Int) {
     repository.paperHistory(tag, page, page_size)
            .map(HttpRespFunc())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object :Subscriber<PaperCheckHistory>(){
                override fun onNext(t: PaperCheckHistory?) {
                    // Only the exact string "paperdd" selects paper_words_dd; any other tag,
                    // including an unexpected one, goes to paper_words_vps.
                    if(tag=="paperdd")
                        paper_words_dd.postValue(t)
                    else
                        paper_words_vps.postValue(t)
                }

                override fun onCompleted() {
                }

                override fun onError(e: Throwable?) {
                    // Errors route by the same tag test, so a failure lands in the field the
                    // caller observes for that tag.
                    if(tag=="paperdd")
                        paper_words_dd.postValue(null)
                    else
                        paper_words_vps.postValue(null)
                }

            })
    }

}
