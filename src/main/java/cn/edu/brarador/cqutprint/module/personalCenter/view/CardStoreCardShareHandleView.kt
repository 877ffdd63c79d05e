/*
 * Wires the two buttons of the card share dialog: the share button closes the dialog and opens the
 * activity's share bottom sheet, while the back button closes the dialog and finishes the activity
 * with its exit transition.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.view.View
import android.widget.ImageView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog

class CardStoreCardShareHandleView(val activity: CardStoreActivity, val cardShareDialog: CoinDialog) : CoinDialog.HandleView {
    override fun handle(view: View) {
        view.findViewById<ImageView>(R.id.share).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Dismissing first keeps this dialog from staying on top of the bottom
                        // sheet that showShareBottom brings up.
                        cardShareDialog.dismiss()
                        activity.showShareBottom()
                    }
                })

        view.findViewById<ImageView>(R.id.back_iv).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        cardShareDialog.dismiss()
                        activity.finishAfterTransition()
                    }
                })
    }
}
