/*
 * Shows a bottom sheet of paper types when the paper-type row is tapped. The choice goes to
 * PrintSettingActivityPaperTypeSelect, which reaches the activity through this listener's activity
 * field.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.view.View
import android.widget.LinearLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.uilib.BottomOptionView

internal class PrintSettingActivityPaperTypeClick(
        val activity: PrintSettingActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val data = activity.presenter!!.getPaperTypeData()

        // A null list from getPaperTypeData makes the tap do nothing: the keyboard stays open and
        // no sheet appears.
        if (data != null) {
            activity.hidekeyboard(activity.applicationContext,
                    activity.findViewById<LinearLayout>(R.id.ly_paper_type))

            val builder = BottomOptionView(activity)
            builder.setData(data)
                    .setItemRes(R.layout.list_item_print_setting, R.id.textView)
                    .setOnItemSelectListener(PrintSettingActivityPaperTypeSelect(this))
                    .build()
                    .show()
        }
    }
}
