/*
 * Input filter that caps a field at four characters by trimming or rejecting inserted text.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.text.InputFilter
import android.text.Spanned

//最多输入4位
internal object LengthFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): String? {
        return if ("" == source.toString()) {
            null//删除等特殊字符，直接返回
        } else {
            val dValue = dest.toString()
            // keep is how many characters still fit once the replaced range is removed. With "12"
            // in the field and nothing selected, keep = 4 - 2 = 2, so pasting "345" keeps "34".
            val keep = 4 - (dValue.length - (dend - dstart))
            return if (null != dValue && dValue.length >= 4) {
                return ""
            } else if (keep < end - start) {
                source.subSequence(start, start + maxOf(keep, 0)).toString()
            } else {
                null
            }
        }
    }

}
