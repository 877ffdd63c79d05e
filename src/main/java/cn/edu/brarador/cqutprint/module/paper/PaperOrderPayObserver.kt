/*
 * Pays for a newly created paper-check order using the method the user picked. When the order id
 * arrives, it records on StepFragment whether a word discount applies and what the order id is. It
 * then reads the priced amount from the fragment's view model. A non-zero amount shows the
 * pay_method group and dispatches on the checked button to points, Alipay, WeChat or bank payment.
 * A zero amount settles the order through paper_word_pay. A null order shows an error. Payment
 * outcomes reach the fragment through successToPay, failToPay, showError and closeProgressDialog.
 */
package cn.edu.brarador.cqutprint.module.paper

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.RadioButton

import androidx.lifecycle.Observer

import cmbapi.CMBApiFactory
import cmbapi.CMBRequest

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperOrderId
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.pay.PayFactory
import cn.edu.brarador.cqutprint.uilib.RadioGroupAll

import com.mcxiaoke.bus.Bus
import com.tencent.mm.opensdk.modelpay.PayReq

/**
 * Observes the order id emitted after an order is created. The fragment's paper_price must already
 * hold a value, because it is dereferenced with !!.
 */
internal class PaperOrderPayObserver<T>(private val fragment: StepFragment) : Observer<PaperOrderId?> {
    override fun onChanged(t: PaperOrderId?) {
        if (t != null) {
            // isDiscountWord is true exactly when the discount package word count is non-zero,
            // e.g. 0 gives false and 500 gives true.
            this.fragment.isDiscountWord = this.fragment.discount_package_pay_word_count != 0
            // Stored so that later status polling (checkOrderPay in PayStatusObserver) checks the
            // same order.
            this.fragment.check_order_id = t.check_order_id
            // Only an amount of exactly 0f skips choosing a pay method; any other value, however
            // small, needs a method. This throws if paper_price has not been loaded.
            if (this.fragment.viewModel.paper_price.value!!.actual_pay_amount != 0f) {
                // The group is made visible before the selection is checked, so a user who has
                // chosen nothing yet can now pick a method.
                fragment.requireView().findViewById<RadioGroupAll>(R.id.pay_method).visibility = View.VISIBLE
                // -1 means no button is checked. The order is left unpaid and the user is asked to
                // choose.
                if (fragment.requireView().findViewById<RadioGroupAll>(R.id.pay_method).checkedRadioButtonId == -1) {
                    fragment.showError("请选择支付方式")
                } else {
                    // Each branch compares the checked id with a button id looked up at runtime,
                    // so those buttons must exist in the fragment's view. A checked id that
                    // matches none of them does nothing.
                    when (fragment.requireView().findViewById<RadioGroupAll>(R.id.pay_method).checkedRadioButtonId) {
                        // Points payment goes through the view model, so its outcome is handled
                        // wherever that result is observed, not by a callback here.
                        fragment.requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).id -> fragment.viewModel.paper_points_pay(
                            t
                                .check_order_id
                        )

                        fragment.requireView().findViewById<RadioButton>(R.id.pay_method_alipay).id -> {
                            val aliPay = PayFactory.getInstance().aliPay
                            // Alipay reports back through this listener: success finishes the
                            // payment, and both failure and error pass their message to failToPay.
                            aliPay.payPaper(
                                fragment.activity,
                                fragment.retrofit.create(ApiService::class.java),
                                t.check_order_id.toLong(),
                                object : PayFactory.OnAliPayFinishListener {
                                    override fun onAliPaySuccess(msg: String) {
                                        fragment.successToPay()
                                    }

                                    override fun onAliPayFailed(msg: String) {
                                        fragment.failToPay(msg)
                                    }

                                    override fun onAliPayError(msg: String) {
                                        fragment.failToPay(msg)
                                    }
                                })
                        }

                        fragment.requireView().findViewById<RadioButton>(R.id.pay_method_wx).id -> {
                            val weiXinPay = PayFactory.getInstance().weiXinPay
                            // A WeChat payment first places an order through the API service. On
                            // success, the returned PayReq is handed to the fragment's WeChat api.
                            weiXinPay.orderPaper(
                                fragment.retrofit.create(ApiService::class.java),
                                t.check_order_id.toLong(),
                                object : PayFactory.OnWeiXinAddOrderFinishListener {
                                    override fun onWeiXinPaySuccess(req: PayReq) {
                                        fragment.time = 0
                                        // When api is null the request is not sent and no error is
                                        // shown.
                                        if (fragment.api != null) fragment.api!!.sendReq(req)
                                    }

                                    override fun onWeiXinPayFailed(msg: String) {
                                        fragment.failToPay(msg)
                                    }

                                    override fun onWeiXinPayError(msg: String) {
                                        fragment.failToPay(msg)
                                    }
                                })
                        }

                        fragment.requireView().findViewById<RadioButton>(R.id.pay_method_bank).id -> {
                            // The CMB API is created before the server order is placed, so the
                            // success callback can capture this same instance, post it on the bus
                            // and send through it.
                            val cmbApi = CMBApiFactory.createCMBAPI(
                                fragment.activity as Activity?,
                                "YOUR_CMB_APP_ID"
                            )
                            fragment.cleanFlag()
                            val bankPay = PayFactory.getInstance().bankPay
                            bankPay.orderPaper(
                                fragment.retrofit.create(ApiService::class.java),
                                t.check_order_id.toLong(),
                                object : PayFactory.OnBankAddOrderFinishListener {
                                    // jsonData from the server becomes the payload of the CMB
                                    // request built below.
                                    override fun onBankPaySuccess(jsonData: String) {
                                        fragment.closeProgressDialog()
                                        Log.i("bankpay", "onBankPaySuccess$jsonData")
                                        /**开始支付  */
                                        val req = CMBRequest()
                                        // If the bank app is installed, the request jumps into it
                                        // by URL. Otherwise it opens the H5 payment page with a
                                        // navigation bar. In both cases the order id is saved
                                        // under IS_FROM_PAPER_STORE, and the API is posted as a
                                        // BankCallBack: MainNewActivity's in the first case,
                                        // PaperCheckActivity's in the second.
                                        if (cmbApi.isCMBAppInstalled) {
                                            req.CMBJumpAppUrl =
                                                "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200013&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here"
                                            fragment.mSharedPreferencesUtil.putString(
                                                "IS_FROM_PAPER_STORE",
                                                t.check_order_id.toString()
                                            )
                                            Bus.getDefault().post(MainNewActivity.BankCallBack(cmbApi))
                                        } else {
                                            Bus.getDefault().post(PaperCheckActivity.BankCallBack(cmbApi))
                                            fragment.mSharedPreferencesUtil.putString(
                                                "IS_FROM_PAPER_STORE",
                                                t.check_order_id.toString()
                                            )
                                            req.CMBH5Url =
                                                "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?H5PayJsonSDK"
                                            req.isShowNavigationBar = true
                                        }
                                        req.method = "pay"
                                        // The payload is form-encoded, with a charset pair
                                        // followed by the raw server JSON, e.g.
                                        // charset=utf-8&jsonRequestData={...}.
                                        req.requestData = "charset=utf-8&jsonRequestData=$jsonData"
                                        cmbApi.sendReq(req)
                                    }

                                    // Failure and error behave the same: close the dialog, show
                                    // the same pre-pay error string, then log the message.
                                    override fun onBankPayFailed(msg: String) {
                                        fragment.closeProgressDialog()
                                        fragment.showError(fragment.getString(R.string.error_back_pre_pay))
                                        Log.i("bankpay", "onBankPayError=$msg")
                                    }

                                    override fun onBankPayError(msg: String) {
                                        fragment.closeProgressDialog()
                                        fragment.showError(fragment.getString(R.string.error_back_pre_pay))
                                        Log.i("bankpay", "onBankPayFailed=$msg")
                                    }
                                })
                        }
                    }
                }
            } else {
                // A zero amount is settled by the view model without any payment method.
                fragment.viewModel.paper_word_pay(t.check_order_id)
            }
        } else {
            // A null order id means order creation failed, so no payment is attempted.
            fragment.showError("生成论文订单失败")
        }
    }
}
