/*
 * Dismisses the card guide dialog held by the given handler when clicked.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.view.View

class CloseCardGuideListener(private val handler: CardGuideHandler) : View.OnClickListener {
    override fun onClick(v: View?) {
        handler.cardDialog.dismiss()
    }
}
