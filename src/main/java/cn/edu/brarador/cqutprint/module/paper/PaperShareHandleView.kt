/*
 * Fills the coin dialog's layout with the share word count and packet count, and makes its share
 * button open a bottom share board. Tapping share closes the dialog and inflates the board once,
 * keeping it on the fragment for later taps. Its four platform buttons are then bound to
 * fragment.share with this item, and the board slides up over the activity content view. A touch
 * that reaches the board itself slides it back down, and each share tap logs an analytics event.
 */
package cn.edu.brarador.cqutprint.module.paper

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperShare
import cn.edu.brarador.cqutprint.uilib.MyViewHelper
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog

import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 此coinDialog挂载的视图处理，用于处理分享点击界面
 */
class PaperShareHandleView(var fragment: StepFragment, var item: PaperShare, private val paperDialog: CoinDialog) : CoinDialog.HandleView {

    override fun handle(view: View) {
        view.findViewById<TextView>(R.id.paper_share_word).text = item.share_word_count.toString()
        // The word count and packet count are joined into one sentence; for example, 500 and 10
        // read as 500 words to be split among 10 people.
        view.findViewById<TextView>(R.id.paper_share_words_des).text = "恭喜你获得" + item.share_word_count + "查重字，可供" + item.total_packet + "人瓜分！"
        view.findViewById<ImageView>(R.id.close_dialog).setOnClickListener { paperDialog.dismiss() }
        view.findViewById<TextView>(R.id.click_share).setOnClickListener {
            // The board is inflated once and cached on the fragment, and later clicks reuse it.
            // Its buttons are wired again below, so they share this dialog's item.
            if (fragment.shareboard == null) {
                paperDialog.dismiss()
                fragment.shareboard = View.inflate(fragment.activity, R.layout.layout_share_borad, null)
                // Returning true consumes the touch, so it does not pass to views beneath the
                // board.
                fragment.shareboard!!.setOnTouchListener { _, _ ->
                    val contentView = MyViewHelper.findContentView(fragment.activity)
                    MyViewHelper.dismissViewFromBottom(contentView as ViewGroup, fragment.shareboard)
                    true
                }
            }
            // These buttons are bound again on every tap, not only on inflation, so a cached board
            // shares the item of whichever dialog opened it last.
            fragment.shareboard!!.findViewById<View>(R.id.tv_qq).setOnClickListener { fragment.share(SHARE_MEDIA.QQ, item) }
            fragment.shareboard!!.findViewById<View>(R.id.tv_qq_zone).setOnClickListener { fragment.share(SHARE_MEDIA.QZONE, item) }
            fragment.shareboard!!.findViewById<View>(R.id.tv_weixin).setOnClickListener { fragment.share(SHARE_MEDIA.WEIXIN, item) }
            fragment.shareboard!!.findViewById<View>(R.id.tv_weixin_circle).setOnClickListener { fragment.share(SHARE_MEDIA.WEIXIN_CIRCLE, item) }

            fragment.shareboard!!.tag = true
            val contentView = MyViewHelper.findContentView(fragment.activity)
            MyViewHelper.showViewFromBottom(contentView as ViewGroup, fragment.shareboard)

            MobclickAgent.onEvent(fragment.mContext, "personal_center_sharefriend_click")

            // On the first tap the dialog was already dismissed above; on later taps, with the
            // board cached, this is the only dismissal.
            paperDialog.dismiss()

        }


    }

}
