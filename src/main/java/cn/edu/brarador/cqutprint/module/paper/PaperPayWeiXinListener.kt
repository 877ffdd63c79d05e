/*
 * Passes WeChat order results to the fragment of a StepTwoAction. On success it resets time and
 * sends the PayReq through api if api is present; failure and error both call failToPay.
 */
package cn.edu.brarador.cqutprint.module.paper

import cn.edu.brarador.cqutprint.module.pay.PayFactory

import com.tencent.mm.opensdk.modelpay.PayReq

internal class PaperPayWeiXinListener(private val observer: StepTwoAction<*>) : PayFactory.OnWeiXinAddOrderFinishListener {
    override fun onWeiXinPaySuccess(req: PayReq) {
        observer.fragment.time = 0
        if (observer.fragment.api !=
            null
        ) observer.fragment.api!!.sendReq(req)
    }

    override fun onWeiXinPayFailed(msg: String) {
        observer.fragment.failToPay(msg)
    }

    override fun onWeiXinPayError(msg: String) {
        observer.fragment.failToPay(msg)
    }
}
