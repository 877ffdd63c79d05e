/*
 * Polls an order's status after payment. Each OrderItem the view model emits either ends the wait
 * or schedules another order_status request, and after enough tries the code falls back to
 * order_third_status. The try count lives in the fragment's checkTimes, so it carries over between
 * polls unless the fragment resets it.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.widget.Button

import androidx.lifecycle.Observer

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.OrderItem

class OrderStatusObserver(val fragment: ToPrintListFragment) : Observer<OrderItem> {

    override fun onChanged(item: OrderItem?) {
        if (item!=null)
        {
            // Status code 2 ends polling: the dialog closes and payment handling moves on through
            // aliWx.
            if (item.order_status_code == 2) {
                fragment.closeProgressDialog()
                fragment.aliWx()
            } else {
                if (fragment.checkTimes < 3) {
                    // The pay button only serves as a view to post on; the status is requested
                    // again after 2000 ms, and no retry is scheduled if the button is missing.
                    fragment.view!!.findViewById<Button>(R.id.btn_pay)?.postDelayed(
                        object : Runnable {
                            override fun run() {
                                fragment.cardViewModel.order_status(fragment.order_id.toLong())
                            }
                        },2000
                    )
                } else {
                    fragment.cardViewModel.order_third_status(fragment.order_id.toLong(),fragment.pay_method_code)
                }
            }
            // If checkTimes starts at 0, callbacks one to three schedule delayed retries and the
            // fourth calls order_third_status with pay_method_code.
            fragment.checkTimes++
        }else
        {
            // A null item is handled like an unfinished status.
            if (fragment.checkTimes < 3) {
                fragment.view!!.findViewById<Button>(R.id.btn_pay)?.postDelayed(
                    object : Runnable {
                        override fun run() {
                            fragment.cardViewModel.order_status(fragment.order_id.toLong())
                        }
                    },2000
                )
            } else {
                fragment.cardViewModel.order_third_status(fragment.order_id.toLong(),fragment.pay_method_code)
            }
            fragment.checkTimes++
        }
    }

}
