/*
 * Reacts to the result of order creation by starting payment for that order through the method the
 * user picked. A null result or an order_id of 0 ends with an error. Otherwise the id is stored on
 * the fragment, and fragment.pay_choice, which must already hold the chosen control's view id, is
 * compared first with the card checkbox and then with six radio buttons: points, Alipay, WeChat,
 * two bank channels and the UnionPay wallet. Each branch writes its own pay_method_code onto the
 * fragment and hands the order to the card view model or a PayFactory payer. Each payer's listener
 * either launches the external app or SDK, or shows an error, usually after closing the progress
 * dialog. The two bank branches and the wallet branch also save the order id in shared preferences
 * or post a Bus event before control leaves the app.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.util.Log
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.lifecycle.Observer
import cmbapi.CMBApiFactory
import cmbapi.CMBRequest
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.ktdomain.AbcTokenID
import cn.edu.brarador.cqutprint.api.domain.ktdomain.unionPaySign
import cn.edu.brarador.cqutprint.api.domain.requestBean.OrderId
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.pay.PayFactory
import com.example.caller.BankABCCaller
import com.google.gson.Gson
import com.mcxiaoke.bus.Bus
import com.tencent.mm.opensdk.modelpay.PayReq
import com.unionpay.UPPayAssistEx

class ToPrintListOrderObserver(private val fragment: ToPrintListFragment) : Observer<OrderId> {

    /**
     * If pay_choice matches no control, the else branch runs and nothing else happens.
     */
    override fun onChanged(t: OrderId?) {
        // A missing result and an order_id of 0 are both treated as a failed order, and the method
        // returns before any fragment state is changed.
        if (t == null || t.order_id == 0) {
            fragment.showError("生成订单失败")
            return
        }
        // The card call below reads the id back from the fragment. pay_method_code starts at 3
        // here and each branch overwrites it with its own code.
        fragment.order_id = t.order_id
        fragment.pay_method_code = 3
        try {

            val checkBoxCard = fragment.requireView().findViewById<CheckBox>(R.id.pay_method_card)
            // The card path is taken only when, at the pay tap, the box was checked and the promoted
            // amount due was exactly 0.0, so the card covers the whole order. Otherwise the radio
            // checked then decides (fragment.pay_choice).
            if (fragment.pay_choice == checkBoxCard.id) {
                // 进行刷卡支付
                fragment.pay_method_code = 9
                // Card payment goes through cardViewModel with code 9 and the stored order id. The
                // return keeps the radio lookups and the when below from running.
                fragment.cardViewModel.card_pay(9, fragment.order_id.toLong())
                return
            }

            // 支付宝
            val aliPayId = fragment.requireView().findViewById<RadioButton>(R.id.pay_method_alipay).id
            // 微信
            val weiXinId = fragment.requireView().findViewById<RadioButton>(R.id.pay_method_wx).id
            // 预字
            val yuZiId = fragment.requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).id
            // 招行 银联支付
            val bankId = fragment.requireView().findViewById<RadioButton>(R.id.pay_method_bank).id
            // 农行 银联支付
            val bankABCId = fragment.requireView().findViewById<RadioButton>(R.id.pay_method_bank_abc).id
            // 云闪付
            val uPId = fragment.requireView().findViewById<RadioButton>(R.id.pay_method_uppay).id

            // The ids are looked up again from the current view on every call, so pay_choice must
            // be a view id, not a position or a pay code. Branches are tried from top to bottom
            // and the first equal id wins. For example, if pay_choice equals the id of
            // pay_method_wx, the WeChat branch runs and sets pay_method_code to 2.
            when(fragment.pay_choice) {
                yuZiId ->  {
                    // 积分支付
                    fragment.pay_method_code = 3
                    // Points payment passes code 3, an empty string argument, and a new ApiService
                    // built from the fragment's Retrofit instance. The outcome goes to
                    // IntegralPayListener.
                    PayFactory.getInstance().integralPay.pay(
                        fragment.pay_method_code,
                        t.order_id.toLong(),
                        "",
                        IntegralPayListener(fragment),
                        fragment.retrofit.create(
                            ApiService::class.java
                        )
                    )
                }
                aliPayId -> {
                    // 支付宝支付
                    fragment.pay_method_code = 1
                    // Alipay is given the host activity, so it can launch its own flow, and
                    // reports through AliPayListener.
                    PayFactory.getInstance().aliPay.pay(
                        fragment.activity,
                        fragment.retrofit.create(ApiService::class.java),
                        t.order_id.toLong(),
                        AliPayListener(fragment)
                    )
                }
                weiXinId -> {
                    // 微信
                    fragment.pay_method_code = 2
                    // WeChat first asks the server for a prepared request. The PayReq is sent to
                    // WeChat only from the success callback.
                    PayFactory.getInstance().weiXinPay.order(
                        fragment.retrofit.create(ApiService::class.java),
                        t.order_id.toLong(),
                        object : PayFactory.OnWeiXinAddOrderFinishListener {
                            override fun onWeiXinPaySuccess(request: PayReq) {
                                // time is reset to 0 before sending. api is nullable, so when it
                                // is null the request is not sent and no error is shown.
                                fragment.time = 0
                                // 获取成功则开始支付
                                fragment.api?.sendReq(request)
                            }

                            // The failed and error callbacks act the same way: they close the
                            // progress dialog and show the message exactly as received.
                            override fun onWeiXinPayFailed(msg: String) {
                                fragment.closeProgressDialog()
                                fragment.showError(msg)
                            }

                            override fun onWeiXinPayError(msg: String) {
                                fragment.closeProgressDialog()
                                fragment.showError(msg)
                            }

                        }
                    )
                }
                bankId -> {
                    fragment.pay_method_code = 10
                    // 对接移动支付的接口
                    val api = CMBApiFactory.createCMBAPI(
                        fragment.activity,
                        "CMB_MERCHANT_ID"
                    ) //参数2：商户号
                    // The CMB api object is created before the server call, so the success
                    // callback can use the same instance for the Bus event and for sendReq.
                    // cleanFlag runs before the pre-order is requested.
                    fragment.cleanFlag()
                    PayFactory.getInstance().bankPay.order(
                        fragment.retrofit.create(ApiService::class.java),
                        t.order_id.toLong(),
                        object : PayFactory.OnBankAddOrderFinishListener{
                            override fun onBankPaySuccess(bankRequest: String) {
                                // 开始调起招行
                                Log.i("bankpay", "onBankPaySuccess" + bankRequest.toString())
                                val request = CMBRequest()
                                // Both branches save the order id under IS_TO_PRINT_LIST and post
                                // BankCallBack carrying this api instance before the request is
                                // sent. When the bank app is installed, the request opens it
                                // through the jump URL. Otherwise the request goes to the H5 URL
                                // with the navigation bar shown.
                                if (api.isCMBAppInstalled()) {
                                    fragment.mSharedPreferencesUtil.putString("IS_TO_PRINT_LIST", t.order_id.toString())
                                    Bus.getDefault().post(MainNewActivity.BankCallBack(api))
                                    request.CMBJumpAppUrl =
                                        "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid" + "&" + "funcid=200013" + "&" + "serverid=CMBEUserPay" + "&" +
                                                "requesttype=post" + "&" + "cmb_app_trans_parms_start=here"
                                } else {
                                    fragment.mSharedPreferencesUtil.putString("IS_TO_PRINT_LIST", t.order_id.toString())
                                    Bus.getDefault().post(MainNewActivity.BankCallBack(api))
                                    request.CMBH5Url = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?H5PayJsonSDK" //H5支付
                                    request.isShowNavigationBar = true
                                }
                                // 关闭弹框
                                fragment.closeProgressDialog()
                                // requestData wraps the server's reply. For example, a reply
                                // {"a":1} becomes charset=utf-8&jsonRequestData={"a":1}.
                                request.method = "pay" //支付固定为pay

                                // 待签名串前拼接 charset=utf-8&jsonRequestData=;
                                request.requestData = "charset=utf-8" + "&" + "jsonRequestData=" + bankRequest
                                //向银行发送请求
                                api.sendReq(request)
                            }

                            // Both failure callbacks show the same error_back_pre_pay string. Only
                            // the logged text differs.
                            override fun onBankPayFailed(errMsg: String) {
                                // 显示错误信息
                                fragment.closeProgressDialog()
                                fragment.showError(fragment.getString(R.string.error_back_pre_pay))
                                Log.i("bankpay", "onBankPayError=$errMsg")
                            }

                            override fun onBankPayError(errMsg: String) {
                                // 显示错误信息
                                fragment.closeProgressDialog()
                                fragment.showError(fragment.getString(R.string.error_back_pre_pay))
                                Log.i("bankpay", "onBankPayFailed=$errMsg")
                            }

                        }
                    )
                }
                bankABCId -> {
                    // 农业银行
                    fragment.pay_method_code = 11
                    // The ABC app is checked before any server call, so when it is missing no
                    // pre-order is requested and the not-installed message is shown.
                    if (BankABCCaller.isBankABCAvaiable(fragment.activity)) {
                        PayFactory.getInstance().bankPay.orderByAbc(
                            fragment.retrofit.create(ApiService::class.java),
                            t.order_id.toLong(),
                            object : PayFactory.OnBankAddOrderFinishListener{
                                override fun onBankPaySuccess(bankRequest: String) {
                                    // 开始调起农行
                                    try {
                                        // The event is posted before parsing, so it goes out even
                                        // if parsing or launching then fails.
                                        Bus.getDefault().post(MainNewActivity.BankAbcCallBack(true))
                                        Log.i("bankpay_abc", "onBankPaySuccess=" + bankRequest.toString())
                                        // bankRequest must be JSON that maps onto AbcTokenID. A
                                        // parse error, or any exception while launching, falls to
                                        // the catch and shows error_callabc.
                                        val tokenID = Gson().fromJson(bankRequest, AbcTokenID::class.java)
                                        Log.i("bankpay_abc", "onBankPaySuccess tokenID=" + tokenID.token)
                                        // The ABC app is given this app's package and
                                        // MainNewActivity's class name, together with the "pay"
                                        // action and the parsed token.
                                        BankABCCaller.startBankABC(
                                            fragment.activity,
                                            "cn.edu.brarador.cqutprint",
                                            "cn.edu.brarador.cqutprint.module.home.view.MainNewActivity",
                                            "pay",
                                            tokenID.token
                                        )
                                    } catch (e: Exception) {
                                        fragment.showError(fragment.getString(R.string.error_callabc))
                                    }
                                }

                                // Failed and error outcomes both close the dialog and show
                                // error_abc_pre_pay.
                                override fun onBankPayFailed(errMsg: String) {
                                    // 显示错误信息
                                    fragment.closeProgressDialog()
                                    fragment.showError(fragment.getString(R.string.error_abc_pre_pay))
                                    Log.i("bankpay_abc", "onBankPayFailed=" + errMsg)
                                }

                                override fun onBankPayError(errMsg: String) {
                                    // 显示错误信息
                                    fragment.closeProgressDialog()
                                    fragment.showError(fragment.getString(R.string.error_abc_pre_pay))
                                    Log.i("bankpay_abc", "onBankPayError=" + errMsg)
                                }

                            }
                        )
                    } else {
                        fragment.closeProgressDialog()
                        fragment.showError("未安装农业银行APP")
                    }
                }
                uPId -> {
                    fragment.pay_method_code = 12
                    // 银联支付
                    if (UPPayAssistEx.checkWalletInstalled(fragment.context)) {
                        // This pre-order is requested only after checkWalletInstalled reports the
                        // wallet present. Otherwise the else branch closes the dialog and reports
                        // the app as missing.
                        PayFactory.getInstance().bankPay.orderByUnionPay(
                            fragment.retrofit.create(ApiService::class.java),
                            t.order_id.toLong(),
                            object : PayFactory.OnBankAddOrderFinishListener {
                                override fun onBankPaySuccess(bankRequest: String) {
                                    try {
                                        // The order id is saved under IS_UNION_PAY before parsing,
                                        // so it stays saved even if startPay is never reached.
                                        fragment.mSharedPreferencesUtil.putString("IS_UNION_PAY", t.order_id.toString())
                                        val sign = Gson().fromJson(bankRequest, unionPaySign::class.java)
                                        // Only the tn field of the parsed unionPaySign carries
                                        // order data into startPay. The two nulls and the mode
                                        // string are passed exactly as written.
                                        UPPayAssistEx.startPay(fragment.activity, null, null, sign.tn, "00")
                                    } catch (e: Exception) {
                                        // Any exception while parsing or launching shows this
                                        // fixed message.
                                        fragment.showError("调起云闪付")
                                    }
                                }

                                // Failed and error outcomes both close the dialog and show the
                                // same pre-order message.
                                override fun onBankPayFailed(errMsg: String) {
                                    // 显示错误信息
                                    fragment.closeProgressDialog()
                                    fragment.showError("预下单失败")
                                    Log.i("bankpay_abc", "onBankPayFailed=" + errMsg)
                                }

                                override fun onBankPayError(errMsg: String) {
                                    // 显示错误信息
                                    fragment.closeProgressDialog()
                                    fragment.showError("预下单失败")
                                    Log.i("bankpay_abc", "onBankPayError=" + errMsg)
                                }

                            }
                        )
                    } else {
                        fragment.closeProgressDialog()
                        fragment.showError("未安装云闪付APP")
                    }
                }
                fragment.requireView().findViewById<CheckBox>(R.id.pay_method_card).id -> {
                    fragment.pay_method_code = 9
                }
                else -> {
                    // do nothing
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown while this method runs end up here, for example an
            // IllegalStateException from requireView when the fragment has no view, and they show
            // pay_failed.
            fragment.showError(fragment.resources.getString(R.string.pay_failed))
        }

    }

}
