/*
 * Forwards integral payment outcomes to ToPrintListFragment in the same way as the Alipay
 * listener: failure and error show the message and close the progress dialog.
 */
package cn.edu.brarador.cqutprint.module.print.view

import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.IntegralOrder
import cn.edu.brarador.cqutprint.module.pay.PayFactory

class IntegralPayListener(val fragment: ToPrintListFragment): PayFactory.OnIntegralPayFinishListener {
    override fun onPaySuccess(integralOrder: IntegralOrder) {
        // Only a result equal to ApiConstants.SUCCESS continues to aliWx; any other result takes
        // no action here.
        if (integralOrder.result == ApiConstants.SUCCESS)
        {
            fragment.aliWx()
        }
    }

    override fun onPayFailed(msg: String) {
        fragment.showError(msg)
        fragment.closeProgressDialog()
    }

    override fun onPayError(msg: String) {
        fragment.showError(msg)
        fragment.closeProgressDialog()
    }

}
