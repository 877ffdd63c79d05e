/*
 * Click handler that deliberately ignores clicks on coupon list items.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.view.View

internal object CouponListClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        //点击不做处理
    }
}
