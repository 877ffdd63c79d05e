/*
 * Binds the share-success dialog's controls: the open button launches the share-success screen for
 * item and dismisses, the close image only dismisses.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.LinkShare
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog

/**
 * Fields are public because both listeners read them back through this handler.
 */
class ShareSuccessHandler(val activity: MainNewActivity,
                          val item: LinkShare,
                          val shareSuccessDialog: CoinDialog) : CoinDialog.HandleView {
    override fun handle(view: View) {
        view.findViewById<Button>(R.id.click_open).setOnClickListener(OpenShareSuccessListener(this))
        view.findViewById<ImageView>(R.id.imageView42).setOnClickListener(CloseShareSuccessListener(this))
    }

}
