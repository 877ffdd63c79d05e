/*
 * Wires the card guide dialog's two image taps: one closes it and opens the card store, the other
 * only closes it.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.view.View
import android.widget.ImageView
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog

/**
 * Activity and dialog are public so the listeners built in handle can reach them.
 */
class CardGuideHandler(val activity: MainNewActivity,
                       val cardDialog: CoinDialog) : CoinDialog.HandleView {
    override fun handle(view: View) {
        view.findViewById<ImageView>(R.id.imageView44).setOnClickListener(OpenCardStoreListener(this))
        view.findViewById<ImageView>(R.id.imageView42).setOnClickListener(CloseCardGuideListener(this))
    }
}
