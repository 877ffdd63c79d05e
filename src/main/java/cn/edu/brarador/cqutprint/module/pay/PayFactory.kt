/*
 * Turns a server order id into the data each payment channel needs and reports the outcome through
 * listener callbacks. Each channel class (AliPay, WeiXinPay, BankPay, IntegralPay) calls one of
 * the private sign helpers or the integral endpoint. Those subscribe to ApiService on a new
 * thread, check the JSON envelope's result code, and either throw ApiException or hand back the
 * body as a Sign or a raw string. The channel class observes on the Android main thread and turns
 * the emission or error into listener calls. AliPay also runs the SDK PayTask on the signed string
 * before reporting, and every entry point returns at once, with the listener called later.
 */
package cn.edu.brarador.cqutprint.module.pay

import androidx.fragment.app.FragmentActivity
import android.text.TextUtils
import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.IntegralOrder
import cn.edu.brarador.cqutprint.api.domain.pay.Sign
import cn.edu.brarador.cqutprint.api.domain.requestBean.IntegralPayOrder
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.utils.alipay.PayResult
import com.alipay.sdk.app.PayTask
import com.mcxiaoke.bus.Bus
import com.tencent.mm.opensdk.modelpay.PayReq
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import rx.Observer
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.io.UnsupportedEncodingException

/**
 * The constructor is private, so instances come only from getInstance. The channel classes are
 * inner classes, so each one holds a reference to this factory and can reach its private sign
 * helpers.
 */
class PayFactory private constructor() {

    /**
     * Each of these four getters builds a new channel object on every read. None of the channel
     * classes has fields, so instances share nothing beyond the enclosing factory and can be kept
     * or thrown away freely.
     */
    val aliPay: AliPay
        get() = AliPay()

    val weiXinPay: WeiXinPay
        get() = WeiXinPay()

    val integralPay: IntegralPay
        get() = IntegralPay()

    val bankPay: BankPay
        get() = BankPay()

    /**
     * Asks the getSignV2 endpoint for the signature of an order and maps the reply into a Sign.
     * The reply must be a JSON object with an integer "result"; on SUCCESS, "body" must itself be
     * a JSON object. AliPay.pay passes type 1 and WeiXinPay.order passes type 2.
     */
    private fun getSign(apiService: ApiService, order_id: Long, type: Int): Observable<Sign> {

        // subscribeOn(Schedulers.newThread()) at the end of this chain means the endpoint is
        // subscribed, and this mapping runs, on a new thread. Consumers only add observeOn to get
        // back to the main thread.
        return apiService.getSignV2(order_id, type, ApiConstants.front_chanel).map(object : Func1<String, Sign> {
            // call either returns a Sign or throws. RxJava's map turns a throw into onError on the
            // chain, which is how every failure below reaches the channel's listener.
            override fun call(s: String): Sign {
                val msg: String
                try {
                    // A reply that is not valid JSON throws JSONException here, and the outer
                    // catch reports it as an ApiException carrying the parser's message.
                    val demoObject = JSONObject(s)
                    // A missing "result" key throws JSONException, so it too ends as ApiException.
                    // An Auth_failed result is checked before the general non-SUCCESS case so that
                    // only it posts the AuthFailed event.
                    if (demoObject.getInt("result") == ApiConstants.Auth_failed) {
                        // Posts HttpRespFunc.AuthFailed on the default bus, with this mapper
                        // registered only for the span of the post. The subscriber of the chain
                        // still sees the failure through the ApiException thrown below.
                        Bus.getDefault().register(this)
                        Bus.getDefault().post(HttpRespFunc.AuthFailed())
                        Bus.getDefault().unregister(this)
                        // If the envelope has no "message", getString throws JSONException. The
                        // caller then receives the parser's message instead of the server's.
                        msg = demoObject.getString("message")
                        throw ApiException(msg)
                    } else if (demoObject.getInt("result") != ApiConstants.SUCCESS) {
                        msg = demoObject.getString("message")
                        throw ApiException(msg)
                    }
                    // getJSONObject requires "body" to be a JSON object; a missing or non-object
                    // body fails through the outer catch.
                    val jsonObject: JSONObject = demoObject.getJSONObject("body")
                    val sign: Sign = Sign()
                    // The presence of "appid" chooses the shape. With it, seven fields are read;
                    // without it, the inner catch reads only "sign".
                    try {
                        sign.appid = jsonObject.getString("appid")
                    }catch (e: JSONException){
                        // no appid: only the signed order string is returned
                        sign.sign = jsonObject.getString("sign")
                        // In this branch every field except sign stays unassigned. If "sign" is
                        // also missing, the JSONException raised inside this catch block falls
                        // through to the outer handler.
                        return sign
                    }
                    // Once appid exists, each of these keys is required. The first missing one
                    // aborts the mapping with ApiException, so a half-filled Sign is never
                    // emitted. The server's "package" key is stored in packageValue.
                    sign.noncestr = jsonObject.getString("noncestr")
                    sign.packageValue = jsonObject.getString("package")
                    sign.partnerid = jsonObject.getString("partnerid")
                    sign.prepayid = jsonObject.getString("prepayid")
                    sign.timestamp = jsonObject.getString("timestamp")
                    sign.sign = jsonObject.getString("sign")
                    return sign
                } catch (e: JSONException) {
                    // Only JSONException is converted here. An ApiException thrown above passes
                    // through unchanged as the chain's error.
                    throw ApiException(e.message)
                }
            }
        }).subscribeOn(Schedulers.newThread())
    }

    /**
     * Uses the same endpoint and result-code checks as getSign, AuthFailed event included, but
     * emits "body" as text without parsing it further. BankPay.order uses it with type 10,
     * orderByAbc with 11 and orderByUnionPay with 12.
     */
    private fun getSignV2(apiService: ApiService, order_id: Long, type: Int): Observable<String> {

        return apiService.getSignV2(order_id, type, ApiConstants.front_chanel).map(object : Func1<String, String> {
            override fun call(s: String): String {
                val msg: String
                try {
                    val demoObject = JSONObject(s)
                    if (demoObject.getInt("result") == ApiConstants.Auth_failed) {
                        Bus.getDefault().register(this)
                        Bus.getDefault().post(HttpRespFunc.AuthFailed())
                        Bus.getDefault().unregister(this)
                        msg = demoObject.getString("message")
                        throw ApiException(msg)
                    } else if (demoObject.getInt("result") != ApiConstants.SUCCESS) {
                        msg = demoObject.getString("message")
                        throw ApiException(msg)
                    }
                    // The body string is handed on as read. A missing "body" raises JSONException
                    // and is reported as ApiException.
                    val jsonObject: String = demoObject.getString("body")
                    return jsonObject
                } catch (e: JSONException) {
                    throw ApiException(e.message)
                }
            }
        }).subscribeOn(Schedulers.newThread())
    }

    /**
     * Parses the reply exactly like getSign, including the appid-dependent shape, but calls the
     * getCardSign endpoint. AliPay.payCard uses it with type 1 and WeiXinPay.orderCard with type
     * 2.
     */
    private fun getCardTransSign(apiService: ApiService, order_id: Long, type: Int): Observable<Sign> {

        return apiService.getCardSign(order_id, type, ApiConstants.front_chanel).map(object : Func1<String, Sign> {
            override fun call(s: String): Sign {
                val msg: String
                try {
                    val demoObject = JSONObject(s)
                    if (demoObject.getInt("result") == ApiConstants.Auth_failed) {
                        Bus.getDefault().register(this)
                        Bus.getDefault().post(HttpRespFunc.AuthFailed())
                        Bus.getDefault().unregister(this)
                        msg = demoObject.getString("message")
                        throw ApiException(msg)
                    } else if (demoObject.getInt("result") != ApiConstants.SUCCESS) {
                        msg = demoObject.getString("message")
                        throw ApiException(msg)
                    }
                    val jsonObject: JSONObject = demoObject.getJSONObject("body")
                    val sign: Sign = Sign()
                    try {
                        sign.appid = jsonObject.getString("appid")
                    }catch (e: JSONException){
                        // no appid: only the signed order string is returned
                        sign.sign = jsonObject.getString("sign")
                        return sign
                    }
                    sign.noncestr = jsonObject.getString("noncestr")
                    sign.packageValue = jsonObject.getString("package")
                    sign.partnerid = jsonObject.getString("partnerid")
                    sign.prepayid = jsonObject.getString("prepayid")
                    sign.timestamp = jsonObject.getString("timestamp")
                    sign.sign = jsonObject.getString("sign")
                    return sign
                } catch (e: JSONException) {
                    throw ApiException(e.message)
                }
            }
        }).subscribeOn(Schedulers.newThread())
    }

    /**
     * Raw-string counterpart of getCardTransSign: it checks the envelope and emits "body"
     * unparsed. BankPay.orderCard uses it with type 10.
     */
    private fun getCardSign(apiService: ApiService, order_id: Long, type: Int): Observable<String> {

        return apiService.getCardSign(order_id, type, ApiConstants.front_chanel).map(object : Func1<String, String> {
            override fun call(s: String): String {
                val msg: String
                try {
                    val demoObject = JSONObject(s)
                    if (demoObject.getInt("result") == ApiConstants.Auth_failed) {
                        Bus.getDefault().register(this)
                        Bus.getDefault().post(HttpRespFunc.AuthFailed())
                        Bus.getDefault().unregister(this)
                        msg = demoObject.getString("message")
                        throw ApiException(msg)
                    } else if (demoObject.getInt("result") != ApiConstants.SUCCESS) {
                        msg = demoObject.getString("message")
                        throw ApiException(msg)
                    }
                    val jsonObject: String = demoObject.getString("body")
                    return jsonObject
                } catch (e: JSONException) {
                    throw ApiException(e.message)
                }
            }
        }).subscribeOn(Schedulers.newThread())
    }

    /**
     * Raw-string variant for the paperSign endpoint, with the same envelope checks as getSignV2.
     * BankPay.orderPaper uses it with type 10.
     */
    private fun getPaperSign(apiService: ApiService, order_id: Long, type: Int): Observable<String> {

        return apiService.paperSign(order_id, type, ApiConstants.front_chanel).map(object : Func1<String, String> {
            override fun call(s: String): String {
                val msg: String
                try {
                    val demoObject = JSONObject(s)
                    if (demoObject.getInt("result") == ApiConstants.Auth_failed) {
                        Bus.getDefault().register(this)
                        Bus.getDefault().post(HttpRespFunc.AuthFailed())
                        Bus.getDefault().unregister(this)
                        msg = demoObject.getString("message")
                        throw ApiException(msg)
                    } else if (demoObject.getInt("result") != ApiConstants.SUCCESS) {
                        msg = demoObject.getString("message")
                        throw ApiException(msg)
                    }
                    val jsonObject: String = demoObject.getString("body")
                    return jsonObject
                } catch (e: JSONException) {
                    throw ApiException(e.message)
                }
            }
        }).subscribeOn(Schedulers.newThread())
    }

    /**
     * Parses the paperSign reply into a Sign exactly as getSign does. AliPay.payPaper uses it with
     * type 1 and WeiXinPay.orderPaper with type 2.
     */
    private fun getPaperTransSign(apiService: ApiService, order_id: Long, type: Int): Observable<Sign> {

        return apiService.paperSign(order_id, type, ApiConstants.front_chanel).map(object : Func1<String, Sign> {
            override fun call(s: String): Sign {
                val msg: String
                try {
                    val demoObject = JSONObject(s)
                    if (demoObject.getInt("result") == ApiConstants.Auth_failed) {
                        Bus.getDefault().register(this)
                        Bus.getDefault().post(HttpRespFunc.AuthFailed())
                        Bus.getDefault().unregister(this)
                        msg = demoObject.getString("message")
                        throw ApiException(msg)
                    } else if (demoObject.getInt("result") != ApiConstants.SUCCESS) {
                        msg = demoObject.getString("message")
                        throw ApiException(msg)
                    }
                    val jsonObject: JSONObject = demoObject.getJSONObject("body")
                    val sign: Sign = Sign()
                    try {
                        sign.appid = jsonObject.getString("appid")
                    }catch (e: JSONException){
                        // no appid: only the signed order string is returned
                        sign.sign = jsonObject.getString("sign")
                        return sign
                    }
                    sign.noncestr = jsonObject.getString("noncestr")
                    sign.packageValue = jsonObject.getString("package")
                    sign.partnerid = jsonObject.getString("partnerid")
                    sign.prepayid = jsonObject.getString("prepayid")
                    sign.timestamp = jsonObject.getString("timestamp")
                    sign.sign = jsonObject.getString("sign")
                    return sign
                } catch (e: JSONException) {
                    throw ApiException(e.message)
                }
            }
        }).subscribeOn(Schedulers.newThread())
    }

    /**
     * Its message is fixed text saying the payment order signing failed. Being an inner class, it
     * can only be created through a PayFactory instance.
     */
    inner class PaySignException : RuntimeException() {
        override val message: String?
            get() = "支付订单签名失败！"
    }

    inner class PaySettingException : RuntimeException() {
        override val message: String?
            get() = "支付配置信息错误！"
    }

    //----------------------------------------------------------------------------------

    inner class IntegralPay {

        /**
         * Sends the order id, pay method code and order_str as a request body built by
         * CommonUtil.getRequstBody, and lets HttpRespFunc map the reply to an IntegralOrder.
         * order_str may be null and is stored on the request object as given.
         */
        @Throws(PaySettingException::class)
        fun pay(pay_method_code: Int, order_id: Long, order_str: String?, l: OnIntegralPayFinishListener, service: ApiService) {
            val order = IntegralPayOrder()
            order.setOrder_id(order_id)
            order.setPay_method_code(pay_method_code)
            order.setOrder_str(order_str)
            // The request is subscribed on a new thread and delivered on the main thread, so the
            // listener's callbacks run where they can update views.
            service.integralPay(CommonUtil.getRequstBody(order, IntegralPayOrder::class.java))
                    .map<IntegralOrder>(HttpRespFunc())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<IntegralOrder>() {
                        // Nothing happens on completion; the listener hears only from onNext or
                        // onError.
                        override fun onCompleted() {

                        }

                        // Every error reaches onPayError. When the message is null, the fixed
                        // "支付失败" message is reported instead.
                        override fun onError(e: Throwable) {
                            try {
                                // A throwable that is not an ApiException makes this cast throw
                                // ClassCastException, which the catch below answers with the
                                // generic failure text.
                                val e1 = e as ApiException
                                l.onPayError(e1.message ?: "支付失败")
                            } catch (e1: Exception) {
                                l.onPayError("支付失败")
                            }

                        }

                        // Each IntegralOrder the server returns goes straight to onPaySuccess.
                        override fun onNext(order: IntegralOrder) {
                            l.onPaySuccess(order)
                        }
                    })
        }

    }

    /**
     * Callbacks for integral payment. onPaySuccess gets the order returned by the server and
     * onPayError gets a message ready to show.
     */
    interface OnIntegralPayFinishListener {
        fun onPaySuccess(order: IntegralOrder)
        fun onPayError(msg: String)
        fun onPayFailed(msg: String)
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Description:添加订单的结果回调
     */
    interface OnAliPayFinishListener {
        /**
         * onAliPaySuccess carries fixed success text. onAliPayError carries the message of an
         * exception from fetching the sign or running the task. onAliPayFailed carries the text
         * picked from the SDK's resultStatus.
         */
        fun onAliPaySuccess(msg: String)
        fun onAliPayError(msg: String)
        fun onAliPayFailed(msg: String)
    }

    /**
     * Its three entry points differ only in which sign helper they call (order, card or paper).
     * Each passes type 1 and handles the SDK result the same way.
     */
    inner class AliPay {
        @Throws(PaySettingException::class, PaySignException::class, UnsupportedEncodingException::class)
        fun pay(activity: FragmentActivity?, apiService: ApiService, order_id: Long, l: OnAliPayFinishListener) {
            // getSign emits on its new thread, and flatMap subscribes the inner Observable on that
            // same thread. The PayTask.pay call therefore runs off the main thread, and only the
            // final callbacks switch to it.
            getSign(apiService, order_id, 1)
                    .flatMap { sign ->
                        Observable.create<String> { subscriber ->
                            // 构造 PayTask 对象
                            val alipay = PayTask(activity)
                            // 调用支付接口，获取支付结果
                            val result = alipay.pay(sign.sign, true)
                            // The inner Observable emits the SDK's result string once and then
                            // completes, so onNext below runs at most once per call.
                            subscriber.onNext(result)
                            subscriber.onCompleted()
                        }
                    }
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<String> {
                        override fun onCompleted() {

                        }

                        // A throwable whose message is null produces no callback at all. In that
                        // case the listener gets neither success nor error.
                        override fun onError(e: Throwable) {
                            e.message?.let { l.onAliPayError(it) }
                        }

                        override fun onNext(result: String) {
                            // PayResult parses the raw SDK string; only its resultStatus is used
                            // here.
                            val payResult = PayResult(result)
                            val resultStatus = payResult.resultStatus
                            // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                            when {
                                // Mapping: "9000" goes to onAliPaySuccess; "4000", "6001" and
                                // "6002" go to onAliPayFailed with failed, cancelled and
                                // network-error texts. "8000", any other code and null make no
                                // call. TextUtils.equals is null-safe, so a missing status cannot
                                // throw.
                                TextUtils.equals(resultStatus, "9000") -> l.onAliPaySuccess("支付成功！")
                                TextUtils.equals(resultStatus, "8000") -> {
                                }
                                TextUtils.equals(resultStatus, "4000") -> l.onAliPayFailed("支付失败")
                                TextUtils.equals(resultStatus, "6001") -> l.onAliPayFailed("支付取消")
                                TextUtils.equals(resultStatus, "6002") -> l.onAliPayFailed("网络错误")
                            }
                        }
                    })
        }

        /**
         * Same flow and result handling as pay, except that the signed string comes from the card
         * endpoint through getCardTransSign.
         */
        @Throws(PaySettingException::class, PaySignException::class, UnsupportedEncodingException::class)
        fun payCard(activity: FragmentActivity?, apiService: ApiService, order_id: Long, l: OnAliPayFinishListener) {
            getCardTransSign(apiService, order_id, 1)
                    .flatMap { sign ->
                        Observable.create<String> { subscriber ->
                            // 构造 PayTask 对象
                            val alipay = PayTask(activity)
                            // 调用支付接口，获取支付结果
                            val result = alipay.pay(sign.sign, true)
                            subscriber.onNext(result)
                            subscriber.onCompleted()
                        }
                    }
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<String> {
                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable) {
                            // Same null-message rule as in pay: only a non-null message reaches
                            // onAliPayError.
                            e.message?.let { l.onAliPayError(it) }
                        }

                        override fun onNext(result: String) {
                            val payResult = PayResult(result)
                            val resultStatus = payResult.resultStatus
                            // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                            when {
                                TextUtils.equals(resultStatus, "9000") -> l.onAliPaySuccess("支付成功！")
                                TextUtils.equals(resultStatus, "8000") -> {
                                }
                                TextUtils.equals(resultStatus, "4000") -> l.onAliPayFailed("支付失败")
                                TextUtils.equals(resultStatus, "6001") -> l.onAliPayFailed("支付取消")
                                TextUtils.equals(resultStatus, "6002") -> l.onAliPayFailed("网络错误")
                            }
                        }
                    })
        }

        /**
         * Same flow as pay, with the signed string taken from the paperSign endpoint through
         * getPaperTransSign.
         */
        @Throws(PaySettingException::class, PaySignException::class, UnsupportedEncodingException::class)
        fun payPaper(activity: FragmentActivity?, apiService: ApiService, order_id: Long, l: OnAliPayFinishListener) {
            getPaperTransSign(apiService, order_id, 1)
                    .flatMap { sign ->
                        Observable.create<String> { subscriber ->
                            // 构造 PayTask 对象
                            val alipay = PayTask(activity)
                            // 调用支付接口，获取支付结果
                            val result = alipay.pay(sign.sign, true)
                            subscriber.onNext(result)
                            subscriber.onCompleted()
                        }
                    }
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<String> {
                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable) {
                            e.message?.let { l.onAliPayError(it) }
                        }

                        override fun onNext(result: String) {
                            // Status handling matches pay exactly, so a change to the codes must
                            // be made in all three methods.
                            val payResult = PayResult(result)
                            val resultStatus = payResult.resultStatus
                            // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                            when {
                                TextUtils.equals(resultStatus, "9000") -> l.onAliPaySuccess("支付成功！")
                                TextUtils.equals(resultStatus, "8000") -> {
                                }
                                TextUtils.equals(resultStatus, "4000") -> l.onAliPayFailed("支付失败")
                                TextUtils.equals(resultStatus, "6001") -> l.onAliPayFailed("支付取消")
                                TextUtils.equals(resultStatus, "6002") -> l.onAliPayFailed("网络错误")
                            }
                        }
                    })
        }


    }

    //--------------------------------------------------------------------------------------------------------

    interface OnWeiXinAddOrderFinishListener {
        /**
         * onWeiXinPaySuccess receives a fully copied PayReq. Nothing in this file passes it on to
         * the WeChat SDK; that is left to the listener.
         */
        fun onWeiXinPaySuccess(req: PayReq)
        fun onWeiXinPayError(msg: String)
        fun onWeiXinPayFailed(msg: String)
    }

    /**
     * Each method fetches a Sign with type 2 from the order, card or paper endpoint and copies it
     * field by field into a PayReq for the listener.
     */
    inner class WeiXinPay {
        @Throws(PaySettingException::class)
        fun order(apiService: ApiService, order_id: Long, l: OnWeiXinAddOrderFinishListener) {
            // getSign already subscribes on a new thread, so only observeOn is added here to
            // deliver the callbacks on the main thread.
            getSign(apiService, order_id, 2).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Sign>() {
                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable) {
                            // The throwable is wrapped in a new ApiException before its message is
                            // read. If that message is null, the listener is not called.
                            ApiException(e).message?.let { l.onWeiXinPayError(it) }
                        }

                        override fun onNext(sign: Sign) {
                            // The copy is one to one, with Sign.packageValue (the server's
                            // "package" key) going to PayReq.packageValue. If the server sent no
                            // appid, the Sign carries only sign, and the other PayReq fields
                            // receive the unset Sign fields.
                            val req = PayReq()
                            req.appId = sign.appid
                            req.partnerId = sign.partnerid
                            req.prepayId = sign.prepayid
                            req.nonceStr = sign.noncestr
                            req.timeStamp = sign.timestamp
                            req.packageValue = sign.packageValue
                            req.sign = sign.sign
                            l.onWeiXinPaySuccess(req)
                        }
                    })
        }

        @Throws(PaySettingException::class)
        fun orderCard(apiService: ApiService, order_id: Long, l: OnWeiXinAddOrderFinishListener) {
            // Same as order, but the Sign comes from the card endpoint through getCardTransSign.
            getCardTransSign(apiService, order_id, 2).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Sign>() {
                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable) {
                            ApiException(e).message?.let { l.onWeiXinPayError(it) }
                        }

                        override fun onNext(sign: Sign) {
                            val req = PayReq()
                            req.appId = sign.appid
                            req.partnerId = sign.partnerid
                            req.prepayId = sign.prepayid
                            req.nonceStr = sign.noncestr
                            req.timeStamp = sign.timestamp
                            req.packageValue = sign.packageValue
                            req.sign = sign.sign
                            l.onWeiXinPaySuccess(req)
                        }
                    })
        }

        @Throws(PaySettingException::class)
        fun orderPaper(apiService: ApiService, order_id: Long, l: OnWeiXinAddOrderFinishListener) {
            // Same as order, but the Sign comes from the paperSign endpoint through
            // getPaperTransSign.
            getPaperTransSign(apiService, order_id, 2).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Sign>() {
                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable) {
                            ApiException(e).message?.let { l.onWeiXinPayError(it) }
                        }

                        override fun onNext(sign: Sign) {
                            val req = PayReq()
                            req.appId = sign.appid
                            req.partnerId = sign.partnerid
                            req.prepayId = sign.prepayid
                            req.nonceStr = sign.noncestr
                            req.timeStamp = sign.timestamp
                            req.packageValue = sign.packageValue
                            req.sign = sign.sign
                            l.onWeiXinPaySuccess(req)
                        }
                    })
        }
    }

    /**
     * Each method forwards the server's raw "body" string unchanged to onBankPaySuccess. order,
     * orderCard and orderPaper send type 10 to the order, card and paper endpoints. orderByAbc and
     * orderByUnionPay send types 11 and 12 to the order endpoint.
     */
    inner class BankPay{
        @Throws(PaySettingException::class)
        fun order(apiService: ApiService, order_id: Long, l: OnBankAddOrderFinishListener) {
            // Type 10 through getSignV2; a failure of the envelope check surfaces in onError
            // below.
            getSignV2(apiService, order_id, 10).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<String>() {
                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable) {
                            // As in WeiXinPay, the error is wrapped in ApiException, and a null
                            // message means no callback.
                            ApiException(e).message?.let { l.onBankPayError(it) }
                        }

                        override fun onNext(sign: String) {
                            // The string is passed on as received; this class does not inspect its
                            // contents.
                            l.onBankPaySuccess(sign)
                        }
                    })
        }

        @Throws(PaySettingException::class)
        fun orderCard(apiService: ApiService, order_id: Long, l: OnBankAddOrderFinishListener) {
            // Same as order, but against the card endpoint via getCardSign.
            getCardSign(apiService, order_id, 10).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<String>() {
                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable) {
                            ApiException(e).message?.let { l.onBankPayError(it) }
                        }

                        override fun onNext(sign: String) {
                            l.onBankPaySuccess(sign)
                        }
                    })
        }

        @Throws(PaySettingException::class)
        fun orderPaper(apiService: ApiService, order_id: Long, l: OnBankAddOrderFinishListener) {
            // Same as order, but against the paperSign endpoint via getPaperSign.
            getPaperSign(apiService, order_id, 10).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<String>() {
                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable) {
                            ApiException(e).message?.let { l.onBankPayError(it) }
                        }

                        override fun onNext(sign: String) {
                            l.onBankPaySuccess(sign)
                        }
                    })
        }

        /**
         * Differs from order only in sending type 11 instead of 10.
         */
        fun orderByAbc(apiService: ApiService, order_id: Long, l: OnBankAddOrderFinishListener){
            getSignV2(apiService, order_id, 11).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<String>() {
                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable) {
                            ApiException(e).message?.let { l.onBankPayError(it) }
                        }

                        override fun onNext(sign: String) {
                            l.onBankPaySuccess(sign)
                        }
                    })
        }

        /**
         * Differs from order only in sending type 12 instead of 10.
         */
        fun orderByUnionPay(apiService: ApiService, order_id: Long, l: OnBankAddOrderFinishListener){
            getSignV2(apiService, order_id, 12).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<String>() {
                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable) {
                            ApiException(e).message?.let { l.onBankPayError(it) }
                        }

                        override fun onNext(sign: String) {
                            l.onBankPaySuccess(sign)
                        }
                    })
        }
    }

    /**
     * onBankPaySuccess receives the raw body string from the sign endpoint. onBankPayError
     * receives the wrapped exception's message.
     */
    interface OnBankAddOrderFinishListener {
        fun onBankPaySuccess(req: String)
        fun onBankPayError(msg: String)
        fun onBankPayFailed(msg: String)
    }

    companion object {
        /**
         * Stays null until the first getInstance call and is never set back to null after that.
         */
        private var mPayFactory: PayFactory? = null
        @JvmStatic
        fun getInstance(): PayFactory {
                // The factory is created on first access and then reused for every later call.
                if (mPayFactory == null) {
                    mPayFactory = PayFactory()
                }
                // The field is never reset, so the non-null assertion holds once the check above
                // has run.
                return mPayFactory!!
            }
    }
}
