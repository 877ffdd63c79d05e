/*
 * A shared delegate that takes no action when a to-pay badge is dragged away.
 */
package cn.edu.brarador.cqutprint.module.home.view

import cn.bingoogolapple.badgeview.BGABadgeable
import cn.bingoogolapple.badgeview.BGADragDismissDelegate

/**
 * 待支付Badge拖拽摧毁监听器
 */
object ToPayBadgeDismissDelegate : BGADragDismissDelegate {
    override fun onDismiss(badgeable: BGABadgeable?) {
        // Do Nothing
    }
}
