/*
 * Dismisses the share-success dialog held by the given handler when clicked, opening nothing.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.view.View

class CloseShareSuccessListener(private val handler: ShareSuccessHandler) : View.OnClickListener {
    override fun onClick(v: View?) {
        handler.shareSuccessDialog.dismiss()
    }

}
