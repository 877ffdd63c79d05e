/*
 * Forwards Alipay outcomes to ToPrintListFragment: success continues through aliWx, while failure
 * and error both show the message and close the progress dialog.
 */
package cn.edu.brarador.cqutprint.module.print.view

import cn.edu.brarador.cqutprint.module.pay.PayFactory

class AliPayListener(val fragment: ToPrintListFragment): PayFactory.OnAliPayFinishListener {
    override fun onAliPaySuccess(msg: String) {
        fragment.aliWx()
    }

    override fun onAliPayFailed(msg: String) {
        fragment.showError(msg)
        fragment.closeProgressDialog()
    }

    override fun onAliPayError(msg: String) {
        fragment.showError(msg)
        fragment.closeProgressDialog()
    }

}
