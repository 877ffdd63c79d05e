/*
 * Polls the payment status of the current paper order. Status code 2 means paid and calls
 * successToPay. Any other code, or a null result, schedules checkOrderPay after 2000 ms while
 * checkTimes is below 2. Otherwise it closes the dialog and reports a bank payment failure.
 * checkTimes rises after every result, so starting from 0 the third unpaid result gives up.
 */
package cn.edu.brarador.cqutprint.module.paper

import androidx.lifecycle.Observer

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.paperDltPayStatus
import cn.edu.brarador.cqutprint.uilib.RadioGroupAll

internal class PayStatusObserver<T>(private val fragment: StepFragment) : Observer<paperDltPayStatus?> {
    override fun onChanged(t: paperDltPayStatus?) {
        if (t != null) {
            if (t.order_status_code == 2) {
                fragment.successToPay()
            } else {
                if (fragment.checkTimes < 2) {
                    val radioGroup: RadioGroupAll? = fragment.requireView().findViewById(
                        R.id.pay_method
                    )
                    // The retry is posted on the pay_method view; if that view is absent, no retry
                    // happens.
                    radioGroup?.postDelayed(object : Runnable {
                        override fun run() {
                            fragment.checkOrderPay(fragment.check_order_id)
                        }
                    }, 2000)
                } else {
                    fragment.checkTimes = 0
                    fragment.closeProgressDialog()
                    fragment.failToPay(fragment.getString(R.string.error_bank_pay))
                }
            }
            fragment.checkTimes = fragment.checkTimes + 1
        } else {
            if (fragment.checkTimes < 2) {
                val radioGroup: RadioGroupAll? = fragment.requireView().findViewById(
                    R.id.pay_method
                )
                radioGroup?.postDelayed(object : Runnable {
                    override fun run() {
                        fragment.checkOrderPay(fragment.check_order_id)
                    }
                }, 2000)
            } else {
                fragment.checkTimes = 0
                fragment.closeProgressDialog()
                fragment.failToPay(fragment.getString(R.string.error_bank_pay))
            }
            fragment.checkTimes = fragment.checkTimes + 1
        }
    }
}
