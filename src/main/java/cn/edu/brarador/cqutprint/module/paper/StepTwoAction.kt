/*
 * Handles the step two button using fragment state. With no parsed paper it shows an error. With
 * no order yet it requests one for the parsed file. Otherwise it starts the payment chosen in the
 * pay method group for check_order_id. Alipay and WeChat results go to listeners that hold this
 * action. Bank payment first fetches request data through bankPay.orderPaper. On success it posts
 * a callback wrapping the CMB API on the bus, stores the order id under IS_FROM_PAPER_STORE, and
 * sends either an app jump or an H5 request.
 */
package cn.edu.brarador.cqutprint.module.paper

import android.util.Log
import android.widget.RadioButton

import cmbapi.CMBApiFactory
import cmbapi.CMBRequest

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.pay.PayFactory
import cn.edu.brarador.cqutprint.uilib.RadioGroupAll

import com.mcxiaoke.bus.Bus

import rx.functions.Action1

/**
 * 第二步的点击事件,会根据不同的步骤做不同的事
 */
internal class StepTwoAction<T> internal
constructor(internal val fragment: StepFragment) : Action1<Void> {

    // The argument is ignored; only the fragment's view model, order id and checked radio button
    // decide what happens.
    override fun call(aVoid: Void?) {
        if (fragment.viewModel!!.paper_parse!!.value != null) {
            // A check_order_id of 0 means no order exists, so this tap only asks for one using the
            // school id and the parsed check_file_id.
            if (fragment.check_order_id == 0) {
                fragment.showProgressDialog("加载中...")

                fragment.viewModel!!.paper_order_file(fragment.apiContentManager!!.systemCofig!!.school_id,
                    fragment.viewModel!!.paper_parse!!.value!!.check_file_id)

            } else {
                //先清除发的所有支付成功标记
                fragment.cleanFlag()

                // Any non-zero discount word count turns the flag on; for example, 0 gives false
                // and 300 gives true.
                fragment.isDiscountWord = fragment.discount_package_pay_word_count != 0

                /**
                 * 点击支付按钮会发生支付相关的业务
                 */
                val mMethodId = fragment.requireView().findViewById<RadioGroupAll>(R.id.pay_method).checkedRadioButtonId
                // Each pay button is found in the fragment view and its id compared with the
                // checked one; if none of the four matches, no payment starts.
                if (mMethodId == fragment.requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).id) {

                    // Points payment takes the order id as Int, while the other three methods pass
                    // it as Long.
                    fragment.viewModel!!.paper_points_pay(fragment.check_order_id)

                } else if (mMethodId == fragment.requireView().findViewById<RadioButton>(R.id.pay_method_alipay).id) {
                    //支付宝支付
                    PayFactory.getInstance().aliPay.payPaper(fragment.activity,
                        fragment.retrofit!!.create(ApiService::class.java),
                        fragment.check_order_id.toLong(),
                        PaperPayAliPayListener(this))

                } else if (mMethodId == fragment.requireView().findViewById<RadioButton>(R.id.pay_method_wx).id) {
                    //微信支付
                    PayFactory.getInstance().weiXinPay.orderPaper(fragment.retrofit!!.create(ApiService::class.java),
                        fragment.check_order_id.toLong(),
                        PaperPayWeiXinListener(this))

                } else if (mMethodId == fragment.requireView().findViewById<RadioButton>(R.id.pay_method_bank).id) {
                    //招商银行支付
                    val cmbApi = CMBApiFactory.createCMBAPI(fragment.activity, "YOUR_CMB_APP_ID")

                    fragment.cleanFlag()

                    PayFactory.getInstance().bankPay.orderPaper(
                        fragment.retrofit!!.create(ApiService::class.java),
                        fragment.check_order_id.toLong(),
                        //回调接口的实现
                        object : PayFactory.OnBankAddOrderFinishListener {

                            // req is the data returned by the bank order call; it is embedded in
                            // the request below.
                            override fun onBankPaySuccess(req: String) {

                                fragment.closeProgressDialog()

                                Log.i("bankpay", "onBankPaySuccess$req")

                                // The two branches set different targets on this request; method
                                // and request data are set for both afterwards.
                                val request = CMBRequest()

                                //cmbApi.isCMBAppInstalled ---- 该方法为判断“一网通”app是否为客户端安装状态
                                if (cmbApi.isCMBAppInstalled) {
                                    //已安装一网通app,跳转到app支付
                                    request.CMBJumpAppUrl =
                                        "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200013&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here"

                                    //先保存订单id
                                    fragment.mSharedPreferencesUtil!!.putString("IS_FROM_PAPER_STORE", fragment.check_order_id.toString() + "")
                                    // The installed app path posts MainNewActivity.BankCallBack,
                                    // while the H5 path posts PaperCheckActivity.BankCallBack;
                                    // both wrap the same cmbApi.
                                    val payBankData = MainNewActivity.BankCallBack(cmbApi)
                                    Bus.getDefault().post(payBankData)

                                } else {
                                    //未安装一网通app,走H5支付
                                    Bus.getDefault().post(PaperCheckActivity.BankCallBack(cmbApi))

                                    //先保存订单id
                                    fragment.mSharedPreferencesUtil!!.putString("IS_FROM_PAPER_STORE", fragment.check_order_id.toString() + "")

                                    // Without the app, the request targets the H5 payment page and
                                    // shows a navigation bar instead of using the jump URL.
                                    request.CMBH5Url = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?H5PayJsonSDK"
                                    request.isShowNavigationBar = true
                                }

                                request.method = "pay"
                                // req is appended as-is after the charset, so req {"a":1} gives
                                // charset=utf-8&jsonRequestData={"a":1}.
                                request.requestData = "charset=utf-8&jsonRequestData=$req"
                                //回调跳转一网通
                                cmbApi.sendReq(request)

                            }

                            // Both failure callbacks act the same way: they close the progress
                            // dialog and show the same pre-pay error text.
                            override fun onBankPayError(msg: String) {
                                fragment.closeProgressDialog()
                                fragment.showError(fragment.getString(R.string.error_back_pre_pay))
                                Log.i("bankpay", "onBankPayFailed=$msg")
                            }

                            override fun onBankPayFailed(msg: String) {
                                fragment.closeProgressDialog()
                                fragment.showError(fragment.getString(R.string.error_back_pre_pay))
                                Log.i("bankpay", "onBankPayError=$msg")
                            }
                        })
                }
            }
        } else {

            // Reached when the paper parse has no value, so no order or payment is attempted.
            fragment.showError("论文解析失败了")
        }
    }
}
