/*
 * Renders the fish pool: it shows today's total and adds one bouncing bubble view per product_list
 * entry to the pool layout. A bubble click stores the bubble in activity.mBubble and opens
 * adUtil's gain-points flow. On success that flow sets the product's obtain_type and calls
 * viewModel.actionPoolYuzi. A single actionPoolYuzi observer, registered on the first non-null
 * result, then toasts the amount, adds it to the total, removes the bubble and refreshes points.
 * currentRes hands the latest pool result to that observer.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.BounceInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import cn.bingoogolapple.badgeview.BGABadgeViewUtil
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PoolRes
import cn.edu.brarador.cqutprint.utils.AdUtil

import com.umeng.analytics.MobclickAgent

import java.util.Random

class PoolResObserver(private val activity: DailyTaskActivity) : Observer<PoolRes?> {
    private var currentRes: PoolRes? = null
    /**
     * Set once the actionPoolYuzi observer exists, so later pool updates do not register a second
     * one.
     */
    private var observingYuzi = false

    override fun onChanged(res: PoolRes?) {
        if (res != null) {
            currentRes = res
            val todayReceive = activity.findViewById<TextView>(R.id.today_receive)
            todayReceive.text = "${res.total_amount}"
            // A single observer is added, reading the latest res. The clicked
            // bubble's tag indexes its product_list.
            if (!observingYuzi) {
            observingYuzi = true
            activity.viewModel.actionPoolYuzi.observe(activity, Observer {
                val res = currentRes ?: return@Observer
                // A result of 0, a null mBubble or an untagged bubble all show the error. A result
                // of 1 toasts the plain amount, and any other non-zero value toasts double. For
                // example, amount 5 with result 2 toasts 10.
                if (it != 0 && activity.mBubble != null && activity.mBubble!!.tag != null) {
                    val receiveNumberInt: Int = if (it != null && it == 1)
                        res.product_list[activity.mBubble!!.tag as Int].amount
                    else {
                        res.product_list[activity.mBubble!!.tag as Int].amount * 2
                    }
                    activity.showShortToast(activity.getString(R.string.gong_xi, "$receiveNumberInt"))
                    // The label must parse as an Int. Starting from "10" with amount 5 it becomes
                    // "+15", and the next parse reads "+15" back as 15.
                    todayReceive.text = "+${todayReceive.text.toString().toInt() + res.product_list[activity.mBubble!!.tag as Int].amount}"
                    val pool = activity.findViewById<ConstraintLayout>(R.id.pool)
                    pool.removeView(activity.mBubble)
                    // Clearing mBubble means a later result that arrives without a new click takes
                    // the error branch.
                    activity.mBubble = null
                    activity.refreshPoints()
                } else {
                    activity.showError("收取鱼籽失败")
                }
            })
            }
            for (i in 0 until res.product_list.size) {
                val bubbleView = activity.layoutInflater.inflate(R.layout.bubbles_item, null)
                // Bubbles sit 70dp apart from a 20dp start. For i = 2, x is 160dp and y is 200dp
                // plus 0 to 38dp, because the random 0–19 is multiplied by i.
                bubbleView.x = BGABadgeViewUtil.dp2px(activity, 20f + i * 70f).toFloat()
                bubbleView.y = BGABadgeViewUtil.dp2px(activity, 200f + i * Random().nextInt(20)).toFloat()
                bubbleView.findViewById<TextView>(R.id.yuzi_p).text = "${res.product_list[i].amount}鱼籽"
                bubbleView.findViewById<TextView>(R.id.bubble_name).text = res.product_list[i].aquatic_product_source_type_name
                val pool = activity.findViewById<ConstraintLayout>(R.id.pool)
                pool.addView(bubbleView)
                // With a single target value, the animator runs from the current translationY to
                // the bubble's y plus 30dp. It reverses forever over 2 × duration_time, and starts
                // 300ms later per index, so i = 3 waits 900ms.
                val sjAnimation = ObjectAnimator.ofFloat(bubbleView, "translationY", bubbleView.y + BGABadgeViewUtil.dp2px(activity, 30f))
                sjAnimation.duration = 2 * activity.duration_time
                sjAnimation.interpolator = BounceInterpolator()
                sjAnimation.repeatCount = ValueAnimator.INFINITE
                sjAnimation.repeatMode = ValueAnimator.REVERSE
                sjAnimation.startDelay = (i * 300).toLong()
                sjAnimation.start()
                // The observer reads this index back as the position in currentRes.product_list.
                bubbleView.tag = i
                bubbleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        activity.mBubble = v as ConstraintLayout?
                        MobclickAgent.onEvent(activity.mContext, "fish_pool_collect_fish_coin_click")
                        // The click changes this pass's res. adUtil must be non-null by now. On
                        // failure nothing happens: the bubble stays and mBubble keeps pointing at
                        // it.
                        activity.adUtil!!.showGainPoints(res.product_list[i], object : AdUtil.AdListener {
                            override fun onSuccess(code: Int) {
                                // 1001: collected directly; otherwise collected after watching a video
                                if (code == 1001) {
                                    MobclickAgent.onEvent(activity.mContext, "fish_pool_collect_fish_coin_obtain_click")
                                    res.product_list[i].obtain_type = 1
                                    activity.viewModel.actionPoolYuzi(res.product_list[i])
                                } else {
                                    res.product_list[i].obtain_type = 2
                                    MobclickAgent.onEvent(activity.mContext, "fish_pool_collect_fish_coin_watch_video_success")
                                    activity.viewModel.actionPoolYuzi(res.product_list[i])
                                }
                            }

                            override fun onFail() {
                            }
                        })
                    }
                })
            }
        }
    }
}
