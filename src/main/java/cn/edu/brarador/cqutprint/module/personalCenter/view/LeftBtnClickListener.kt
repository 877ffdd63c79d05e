/*
 * Top bar back-button listener that posts a BackEvent, which MyFragmentActivity receives to finish
 * itself.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import cn.edu.brarador.cqutprint.uilib.TopBar

import com.mcxiaoke.bus.Bus

internal object LeftBtnClickListener : TopBar.onLeftBtnClickListener {
    override fun onLeftBtnClick() {
        //后退
        Bus.getDefault().post(MyFragmentActivity.BackEvent())
    }
}
