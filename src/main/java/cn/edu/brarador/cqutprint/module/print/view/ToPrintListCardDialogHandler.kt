/*
 * Fills the card-offer dialog's view: shows the fragment's deduction amount followed by 元, and
 * wires two taps that both dismiss the fragment's shareDialog, where only the open button then
 * calls goToBuyCardBottom.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog

class ToPrintListCardDialogHandler(private val fragment: ToPrintListFragment) : CoinDialog.HandleView {

    override fun handle(view: View) {
        val textView = view.findViewById<TextView>(R.id.textView146)
        textView.text = "${fragment.print_card_deduction_amount}元"
        view.findViewById<Button>(R.id.click_open_card).setOnClickListener {
            // The dismiss uses a safe call, so when shareDialog is null nothing is dismissed but
            // the purchase step still runs.
            fragment.shareDialog?.dismiss()
            fragment.goToBuyCardBottom()
        }
        view.findViewById<ImageView>(R.id.close_card).setOnClickListener {
            fragment.shareDialog?.dismiss()
        }
    }

}
