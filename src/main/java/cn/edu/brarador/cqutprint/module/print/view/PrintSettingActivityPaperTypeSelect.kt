/*
 * Writes the chosen paper type to the label and the article, then rebuilds the print scope and
 * recalculates the price.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.text.TextUtils
import android.widget.TextView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.uilib.BottomOptionView

internal class PrintSettingActivityPaperTypeSelect(
        private val parent: PrintSettingActivityPaperTypeClick
) : BottomOptionView.OnItemSelectListener {

    override fun onSelect(s: String?, i: Int) {
        parent.activity.findViewById<TextView>(R.id.tv_print_type).text = if (TextUtils.isEmpty(
                s))
            "A4"
        else
            s

        // Only the "6寸相纸" label is mapped, to "4x6". Any other value is stored as it is, including
        // null, which the label above shows as "A4".
        when (s) {
            "6寸相纸" -> parent.activity.article!!.paper_type = "4x6"
            else -> parent.activity.article!!.paper_type = s
        }
        parent.activity.updatePrintScope(parent.activity.article)
        parent.activity.presenter!!.countMoney(parent.activity.school_id, 0)
    }
}
