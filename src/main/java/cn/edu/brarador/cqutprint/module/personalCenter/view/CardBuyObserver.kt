/*
 * Handles the result of a card purchase request. When an order id comes back, it reads the checked
 * payment radio button and passes the order to the matching helper from PayFactory (Alipay, WeChat
 * or bank), with callbacks that report back to CardStoreActivity. Only the Alipay listener calls
 * successToPay. The WeChat and bank listeners only launch the external payment with the server's
 * request data, or call failToPay. The activity is the shared state here: its time, flags, cmbApi
 * and preferences are written from these callbacks. A null response or an order id of 0 is
 * reported as the user already owning a card.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.util.Log
import android.widget.RadioButton

import androidx.lifecycle.Observer

import cmbapi.CMBApiFactory
import cmbapi.CMBRequest

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CardBuyResponse
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.pay.PayFactory
import cn.edu.brarador.cqutprint.uilib.RadioGroupAll

import com.mcxiaoke.bus.Bus
import com.tencent.mm.opensdk.modelpay.PayReq

internal class CardBuyObserver(
    private val activity: CardStoreActivity
) : Observer<CardBuyResponse> {
    override fun onChanged(t: CardBuyResponse?) {
        // A null response and a zero order id take the same else branch, so both show the "already
        // own a card" error.
        if (t != null && t.order_id != 0L) {
            // Resets the activity's time counter and flags before any payment route starts; the
            // WeChat success callback resets time again just before launching.
            activity.time = 0
            activity.cleanFlag()
            // The three ids below are compared in turn; if no button or some other button is
            // checked, no branch runs and nothing more happens for this order.
            val checkedRadioButtonId = activity.findViewById<RadioGroupAll>(R.id.pay_method)
                .checkedRadioButtonId
            // 支付宝
            if (checkedRadioButtonId == activity.findViewById<RadioButton>(R.id.pay_method_alipay).id) {
                // 生成支付宝支付实例
                val aliPay = PayFactory.getInstance().aliPay
                // 获取ApiService
                val service = activity.retrofit.create(ApiService::class.java)
                // 结果回掉
                aliPay.payCard(
                    activity,
                    service,
                    t.order_id,
                    object : PayFactory.OnAliPayFinishListener {
                        // This is the only path in this observer that completes a purchase
                        // directly through successToPay.
                        override fun onAliPaySuccess(orderId: String) {
                            activity.successToPay()
                        }

                        // A refusal and an error from Alipay are handled the same way, and the
                        // message is passed straight to failToPay.
                        override fun onAliPayFailed(failedMessage: String) {
                            activity.failToPay(failedMessage)
                        }

                        override fun onAliPayError(errorMessage: String) {
                            activity.failToPay(errorMessage)
                        }
                    })
            }
            // 微信支付
            else if (checkedRadioButtonId == activity.findViewById<RadioButton>(R.id.pay_method_wx).id) {
                // 生成WeiXinPay
                val weiXinPay =
                    PayFactory.getInstance().weiXinPay
                // 添加监听
                val service = activity.retrofit.create(ApiService::class.java)
                weiXinPay.orderCard(service, t.order_id, object :
                    PayFactory.OnWeiXinAddOrderFinishListener {
                    // The PayReq built from the server's order is sent unchanged through the
                    // activity's WeChat API; this listener receives no payment outcome after that.
                    override fun onWeiXinPaySuccess(req: PayReq) {
                        activity.time = 0
                        // 开启微信支付
                        activity.api.sendReq(req)
                    }

                    override fun onWeiXinPayFailed(failedMessage: String) {
                        activity.failToPay(failedMessage)
                    }

                    override fun onWeiXinPayError(errorMessage: String) {
                        activity.failToPay(errorMessage)
                    }
                })
            }
            // 银行卡
            else if (checkedRadioButtonId == activity.findViewById<RadioButton>(R.id.pay_method_bank).id) {
                // A new bank API object is created for each bank payment and kept on the activity,
                // so the callback below and the bus message use the same instance.
                activity.cmbApi = CMBApiFactory.createCMBAPI(activity, "YOUR_CMB_APP_ID")
                // 清空标志
                activity.cleanFlag()
                // 获得银行卡支付工厂类
                val bankPay =
                    PayFactory.getInstance().bankPay
                // 获取ApiService
                val service = activity.retrofit.create(ApiService::class.java)
                // 进行下单支付
                bankPay.orderCard(service, t.order_id, object :
                    PayFactory.OnBankAddOrderFinishListener {
                    // The server's JSON request data is wrapped as
                    // "charset=utf-8&jsonRequestData=<json>" and sent with method "pay", either to
                    // the installed bank app or to the H5 page.
                    override fun onBankPaySuccess(jsonRequestData: String) {
                        Log.i("bankpay", "onBankPaySuccess$jsonRequestData")
                        val bizParams =
                            jsonRequestData
                        val req = CMBRequest()
                        // Only the native app route stores the order id under IS_FROM_CARD_STORE
                        // and posts BankCallBack; the H5 route skips both and shows a navigation
                        // bar instead.
                        if (activity.cmbApi!!.isCMBAppInstalled()) {
                            // 给为调起方配置的参数
                            activity.mSharedPreferencesUtil.putString(
                                "IS_FROM_CARD_STORE",
                                t.order_id.toString()
                            )
                            // 用于支付时的回调
                            Bus.getDefault().post(
                                MainNewActivity.BankCallBack(
                                    activity.cmbApi
                                )
                            )
                            // Native路线（掉起手机上的招行一网通APP）
                            req.CMBJumpAppUrl =
                                "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200013&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here"
                        } else {
                            // H5路线（掉起手机上的网页版一网通）
                            req.CMBH5Url =
                                "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?H5PayJsonSDK"

                            // 选择是否需要导航
                            req.isShowNavigationBar = true
                        }
                        // 请求method
                        req.method =
                            "pay"

                        // 请求数据
                        req.requestData =
                            "charset=utf-8&jsonRequestData=$bizParams"
                        // 调起招行支付
                        activity.cmbApi?.sendReq(req)
                    }

                    override fun onBankPayError(errorMessage: String) {
                        // Errors and failures from bank ordering are logged under the "bankpay"
                        // tag and then reported through failToPay.
                        Log.i("bankpay", "onBankPayError=$errorMessage")
                        activity.failToPay(errorMessage)
                    }

                    override fun onBankPayFailed(failedMessage: String) {
                        Log.i("bankpay", "onBankPayFailed=$failedMessage")
                        activity.failToPay(failedMessage)
                    }
                })
            }

        } else {
            // The progress dialog is closed before the error is shown, because no payment route
            // was started.
            activity.closeProgressDialog()
            activity.showError("您已拥有一张正常使用的打印卡，不能重复购买")
        }
    }

}
