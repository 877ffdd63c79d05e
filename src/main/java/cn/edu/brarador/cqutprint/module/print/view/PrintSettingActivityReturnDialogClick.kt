/*
 * Click listener that dismisses the MyAlertDialog it was built with and does nothing else.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.view.View

import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog

internal class PrintSettingActivityReturnDialogClick(
        private val alertDialog: MyAlertDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
