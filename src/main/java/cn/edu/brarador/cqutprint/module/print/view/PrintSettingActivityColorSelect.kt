/*
 * Applies the colour mode picked in the bottom sheet to the activity's article and printScope,
 * then refreshes the page. Each known label sets iscolorful (2 mixed, 1 colour, 0 black) and the
 * matching ColorEnum. It also toggles the ly_print_suoyin row for ppt and pptx files and shows the
 * colorful-scope input only for mixed. The shared tail then stores the index, rebuilds the print
 * scope and recalculates the price.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.module.print.PrintScope
import cn.edu.brarador.cqutprint.uilib.BottomOptionView

internal class PrintSettingActivityColorSelect(
        private val parent: PrintSettingActivityColorClick
) : BottomOptionView.OnItemSelectListener {

    override fun onSelect(data: String, i: Int) {
        when (data) {
            "混合" -> {
                // The extension is lower-cased, so "JPG" or "PPTX" still match the checks below.
                val extention = parent.activity.article!!.extention.toLowerCase()
                // A single-page document cannot be mixed, images excepted
                if (parent.activity.article!!.total_pages == 1 && extention != "jpeg"
                        && extention != "jpg" && extention != "png") {
                    parent.activity.showShortToast(parent.activity.resources
                            .getString(R.string.single_page_not_set))
                    // Returning here skips the shared tail below, so the colour index, scope and
                    // price stay as they were.
                    return
                }
                // For ppt and pptx files the ly_print_suoyin row is hidden while mixed is chosen;
                // the other two branches show it again.
                if ("ppt" == parent.activity.article!!.extention.toLowerCase()) {
                    parent.activity.findViewById<LinearLayout>(R.id.ly_print_suoyin).visibility = View.GONE
                } else if ("pptx" == parent.activity.article!!.extention.toLowerCase()) {
                    parent.activity.findViewById<LinearLayout>(R.id.ly_print_suoyin).visibility = View.GONE
                }
                parent.activity.article!!.scaling_rules = "1:1:P"
                parent.activity.article!!.iscolorful = 2
                //修改打印范围类中的颜色信息
                parent.activity.printScope!!.colorEnum = PrintScope.ColorEnum.hybird

                parent.activity.showOrHideColorfulScope(true)
            }
            "彩色" -> {
                if ("ppt" == parent.activity.article!!.extention.toLowerCase()) {
                    parent.activity.findViewById<LinearLayout>(R.id.ly_print_suoyin).visibility = View.VISIBLE
                } else if ("pptx" == parent.activity.article!!.extention.toLowerCase()) {
                    parent.activity.findViewById<LinearLayout>(R.id.ly_print_suoyin).visibility = View.VISIBLE
                }
                parent.activity.article!!.iscolorful = 1
                // Colour and black copy the trimmed text of edt_black_print_scope into scope, e.g.
                // " 1-3 " becomes "1-3".
                val nowScope = parent.activity.findViewById<EditText>(R.id.edt_black_print_scope).text.toString()
                parent.activity.article!!.scope = nowScope.trim()
                //修改打印范围类中的颜色信息
                parent.activity.printScope!!.colorEnum = PrintScope.ColorEnum.colorful
                parent.activity.showOrHideColorfulScope(false)
            }
            "黑白" -> {
                if ("ppt" == parent.activity.article!!.extention.toLowerCase()) {
                    parent.activity.findViewById<LinearLayout>(R.id.ly_print_suoyin).visibility = View.VISIBLE
                } else if ("pptx" == parent.activity.article!!.extention.toLowerCase()) {
                    parent.activity.findViewById<LinearLayout>(R.id.ly_print_suoyin).visibility = View.VISIBLE
                }
                parent.activity.article!!.iscolorful = 0
                val nowScope = parent.activity.findViewById<EditText>(R.id.edt_black_print_scope).text.toString()
                parent.activity.article!!.scope = nowScope.trim()
                // Only black clears colorful_scope; colour keeps whatever it held.
                parent.activity.article!!.colorful_scope = ""
                //修改打印范围类中的颜色信息
                parent.activity.printScope!!.colorEnum = PrintScope.ColorEnum.black
                parent.activity.showOrHideColorfulScope(false)
            }
        }

        // Runs for every label, including one that matches no branch. It runs after the branch, so
        // the article passed to updatePrintScope already carries the new fields.
        parent.activity.setColor(i)
        parent.activity.updatePrintScope(parent.activity.article)
        parent.activity.presenter!!.countMoney(parent.activity.school_id, 0)
    }
}
