/*
 * Callback that binds an item, possibly null, into a ViewPager page.
 */
package cn.edu.brarador.cqutprint.listener

import android.view.View

/**
 * viewPager item处理回调
 */
interface PagerItemHandle<T> {
    fun handle(view:View, item:T?, position: Int)
}
