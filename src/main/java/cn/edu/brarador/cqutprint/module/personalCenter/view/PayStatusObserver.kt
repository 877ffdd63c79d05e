/*
 * Handles the result of an order payment check. A status code of 2 marks the card as paid. Any
 * other status, or no order at all, schedules another checkOrderPay after two seconds while
 * checkTimes is below 2. Otherwise it gives up with the bank payment error and clears the
 * activity's flags. checkTimes grows by one on every response.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.os.Handler

import androidx.lifecycle.Observer

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.paperDltPayStatus

internal class PayStatusObserver(
    private val activity: CardStoreActivity
) : Observer<paperDltPayStatus> {
    override fun onChanged(it: paperDltPayStatus?) {
        if (it != null) {
            // 验证成功
            if (it.order_status_code == 2) {
                activity.isChecked = false
                // 成功支付
                activity.successToPay()
            }
            // 验证失败
            else if (activity.checkTimes < 2) {
                Handler().postDelayed({
                    // The retry reads the order id again from viewModel.buy_card, so that value
                    // must still hold the bought order, or !! throws.
                    activity.checkOrderPay(activity.viewModel.buy_card.value!!.order_id)
                }, 2000)
            }
            // 最终失败
            else {
                activity.isChecked = false
                activity.failToPay(activity.getString(R.string.error_bank_pay))
                activity.cleanFlag()
            }
            activity.checkTimes++
        }
        // 未查询到订单
        else {
            if (activity.checkTimes < 2) {
                // The Handler is created on the calling thread's Looper, so the retry runs back on
                // that thread two seconds later.
                Handler().postDelayed({
                    activity.checkOrderPay(activity.viewModel.buy_card.value!!.order_id)
                }, 2000)
            } else {
                activity.isChecked = false
                activity.closeProgressDialog()
                // Unlike the branch for a status that is not paid, this branch closes the progress
                // dialog itself and shows the error directly instead of calling failToPay.
                activity.showError(activity.getString(R.string.error_bank_pay))
                activity.cleanFlag()
            }
            activity.checkTimes++
        }
    }

}
