/*
 * Opens a bottom sheet of the presenter's print_type options when the sides row is tapped, and
 * hands the choice to PrintSettingActivitySideSelect. Single-page documents that are not images
 * get a toast instead.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.view.View
import android.widget.LinearLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.uilib.BottomOptionView

internal class PrintSettingActivitySideClick(
        val activity: PrintSettingActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.hidekeyboard(activity.applicationContext, activity.findViewById<LinearLayout>(R.id.ly_print_sides))
        val extention = activity.article!!.extention.toLowerCase()
        // A single-page document cannot be printed double-sided, images excepted
        if (activity.article!!.total_pages == 1 && extention != "jpeg" && extention != "jpg" && extention != "png") {
            activity.showShortToast(activity.resources.getString(R.string.single_page_not_set))
            return
        }
        val builder = BottomOptionView(activity)
        builder.setData(activity.presenter!!.print_type)
                .setItemRes(R.layout.list_item_print_setting, R.id.textView)
                .setOnItemSelectListener(PrintSettingActivitySideSelect(this))
                .build()
                .show()
    }
}
