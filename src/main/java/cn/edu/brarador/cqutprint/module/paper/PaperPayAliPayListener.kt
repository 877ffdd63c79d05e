package cn.edu.brarador.cqutprint.module.paper

import cn.edu.brarador.cqutprint.module.pay.PayFactory

/**
 * Alipay callbacks for StepTwoAction. Success marks the paper paid. Failure and error both pass
 * the message to failToPay.
 */
internal class PaperPayAliPayListener(private val observer: StepTwoAction<*>) : PayFactory.OnAliPayFinishListener {
    override fun onAliPaySuccess(msg: String) {
        observer.fragment.successToPay()
    }

    override fun onAliPayFailed(msg: String) {
        observer.fragment.failToPay(msg)
    }

    override fun onAliPayError(msg: String) {
        observer.fragment.failToPay(msg)
    }
}
