/*
 * Closes the card guide dialog and then starts the card store screen from the handler's activity.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.content.Intent
import android.view.View
import cn.edu.brarador.cqutprint.module.personalCenter.view.CardStoreActivity

class OpenCardStoreListener(private val handler: CardGuideHandler) : View.OnClickListener {
    override fun onClick(v: View?) {
        handler.cardDialog.dismiss()
        handler.activity.startActivity(Intent(handler.activity,
                CardStoreActivity::class.java))
    }

}
