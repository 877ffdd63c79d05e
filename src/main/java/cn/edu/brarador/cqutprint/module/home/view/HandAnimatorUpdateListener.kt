package cn.edu.brarador.cqutprint.module.home.view

import android.animation.ValueAnimator
import android.graphics.Point
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PoolRes

/**
 * Shows the hand hints only when isPermission is true and the animated value is between 201 and
 * points.x.
 */
class HandAnimatorUpdateListener(private val isPermission: Boolean,
                                 private val activity: DailyTaskActivity,
                                 private val points: Point) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Negative values are skipped, so visibility stays as the last update left it.
        if (!animation.animatedValue.toString().contains("-")) {
            if (isPermission) {
                val max=points.x
                // With points.x at 500, values 201 to 500 show the hints, and 200 or 501
                // hide them. The value is truncated, so 200.9 counts as 200.
                if (200+1<=animation.animatedValue.toString().toDouble().toInt() && max>= animation.animatedValue.toString().toDouble().toInt()){
                    activity.findViewById<ImageView>(R.id.hand).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.hand_hint).visibility = View.VISIBLE
                    // hint_yuzi appears only when pool rewards exist, but the else branch always
                    // hides it.
                    if(activity.viewModel!=null&&activity.viewModel.yuziRewards.value!=null&&!(activity.viewModel.yuziRewards.value as PoolRes).product_list.isEmpty()){
                        activity.findViewById<TextView>(R.id.hint_yuzi).visibility = View.VISIBLE
                    }
                }else{
                    activity.findViewById<ImageView>(R.id.hand).visibility = View.GONE
                    activity.findViewById<TextView>(R.id.hand_hint).visibility = View.GONE
                    activity.findViewById<TextView>(R.id.hint_yuzi).visibility = View.GONE
                }
            }
        }
    }

}
