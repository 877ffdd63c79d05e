/*
 * Records single- or double-sided printing on the article, then refreshes the print scope, the
 * side label and the price.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.widget.TextView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.uilib.BottomOptionView

internal class PrintSettingActivitySideSelect(
        private val parent: PrintSettingActivitySideClick
) : BottomOptionView.OnItemSelectListener {

    override fun onSelect(s: String?, i: Int) {
        // "单面" sets isduplexpage to 0 and "双面" sets it to 1. Any other label leaves it unchanged
        // but still updates the label and the price.
        if (s == "单面") {
            parent.activity.article!!.isduplexpage = 0
        } else if (s == "双面") {
            parent.activity.article!!.isduplexpage = 1
        }
        parent.activity.updatePrintScope(parent.activity.article)

        parent.activity.findViewById<TextView>(R.id.tv_print_side).text = s
        parent.activity.presenter!!.countMoney(parent.activity.school_id, 0)
    }
}
