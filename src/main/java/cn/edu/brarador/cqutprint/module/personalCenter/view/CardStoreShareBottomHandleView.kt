/*
 * Wires the share bottom sheet: each of the four platform buttons hands its SHARE_MEDIA value to
 * the activity's share method. Any touch that reaches the sheet's root view dismisses the
 * activity's shareBottomView.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.view.MotionEvent
import android.view.View

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog

import com.umeng.socialize.bean.SHARE_MEDIA

class CardStoreShareBottomHandleView(val activity: CardStoreActivity) : CoinDialog.HandleView {
    override fun handle(view: View) {
        view.findViewById<View>(R.id.tv_qq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity.share(SHARE_MEDIA.QQ)
            }
        })
        view.findViewById<View>(R.id.tv_qq_zone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity.share(SHARE_MEDIA.QZONE)
            }
        })
        view.findViewById<View>(R.id.tv_weixin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity.share(SHARE_MEDIA.WEIXIN)
            }
        })
        view.findViewById<View>(R.id.tv_weixin_circle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity.share(SHARE_MEDIA.WEIXIN_CIRCLE)
            }
        })
        // Returning true consumes the touch. Touches that no child button handles reach this
        // listener and close the sheet on the first event, so tapping outside the buttons closes
        // it.
        view.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                activity.shareBottomView?.dismiss()
                return true
            }
        })
    }
}
