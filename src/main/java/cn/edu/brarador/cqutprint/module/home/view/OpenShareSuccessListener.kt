/*
 * Opens the share-success screen with the handler's link share item under the key link_share, then
 * dismisses the dialog.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.content.Intent
import android.os.Parcelable
import android.view.View
import cn.edu.brarador.cqutprint.module.print.view.ShareSuccessActivity

class OpenShareSuccessListener(private val handler: ShareSuccessHandler) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(handler.activity, ShareSuccessActivity::class.java)
        // The cast requires the LinkShare item to be Parcelable, or the click throws
        // ClassCastException.
        intent.putExtra("link_share", handler.item as Parcelable)
        handler.activity.startActivity(intent)
        handler.shareSuccessDialog.dismiss()
    }

}
