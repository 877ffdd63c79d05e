/*
 * Opens a bottom sheet of the presenter's colorfulData options when the colour row is tapped,
 * hiding the keyboard first. The chosen item goes to PrintSettingActivityColorSelect, which
 * reaches the activity through this listener's activity field.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.view.View
import android.widget.LinearLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.uilib.BottomOptionView

internal class PrintSettingActivityColorClick(
        val activity: PrintSettingActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.hidekeyboard(activity.applicationContext,
                activity.findViewById<LinearLayout>(R.id.ly_print_color))
        val builder = BottomOptionView(activity)
        builder.setData(activity.presenter!!.colorfulData)
                .setItemRes(R.layout.list_item_print_setting, R.id.textView)
                .setOnItemSelectListener(PrintSettingActivityColorSelect(this))
                .build()
                .show()
    }
}
