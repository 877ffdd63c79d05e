/*
 * Polls an order's payment state for the purse fragment. A confirmed result closes the progress
 * dialog and reports success. Any other result schedules another check two seconds later while the
 * fragment's checkTimes is below 3. After that, it asks the view model for the order's third-party
 * status.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.os.Handler

import cn.edu.brarador.cqutprint.api.domain.OrderItem
import cn.edu.brarador.cqutprint.module.print.ForPrintListConstract

class CheckOrderPayListener(private val fragment: MyPurseFragment,private val orderId: Int) : ForPrintListConstract.OncheckOrderPayListener {
    override fun onSuccess(orderItem: OrderItem?) {
        // Status code 2 is the only value treated as paid; a null item is retried like an unpaid
        // one.
        if (orderItem != null && orderItem.order_status_code == 2) {
            fragment.closeProgressDialog()
            fragment.onAliyPaySuccess()
        } else {//订单未确认支付成功,重新查询
            if (fragment.checkTimes < 3) {
                Handler().postDelayed({
                    fragment.checkOrderPay(orderId)
                }, 2000L)
                fragment.checkTimes=fragment.checkTimes+1
            }else{
                fragment.cardViewModel.order_third_status(orderId.toLong(),fragment.paymethod)
            }
        }
    }

    override fun onFailed(errorMessage: String?) {
        if (fragment.checkTimes < 3) {
            Handler().postDelayed({
                fragment.checkOrderPay(orderId)
            }, 2000L)
        }else{
            fragment.cardViewModel.order_third_status(orderId.toLong(),fragment.paymethod)
        }
        // Unlike onSuccess, this also counts the final fallback call.
        fragment.checkTimes=fragment.checkTimes+1
    }
}
