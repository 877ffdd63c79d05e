/*
 * Click listener whose onClick ignores the click and does nothing.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.view.View

internal object PrintSettingActivityInitView19 : View.OnClickListener {
    override fun onClick(v: View?) {}
}
