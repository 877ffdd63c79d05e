package cn.edu.brarador.cqutprint.module.paper

import cn.edu.brarador.cqutprint.module.pay.PayFactory

/**
 * Alipay callbacks for PaperPayObserver. Success marks the paper paid. Failure and error both pass
 * the message to failToPay.
 */
class PaperPayAliPayListener(private val observer: PaperPayObserver) : PayFactory.OnAliPayFinishListener {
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
