package cn.edu.brarador.cqutprint.module.home.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * On the layer over the fish pool of the daily-task screen: a bubble with the pool's fish roe
 * ("+[points]") rises from [from] (the fish) and fades out; then it is removed and [onEnd] runs.
 */
fun ViewGroup.startBubbleAnimation(from: View, points: Int, onEnd: () -> Unit) {
    val bubble = TextView(context)
    bubble.text = "+$points"
    bubble.gravity = Gravity.CENTER
    bubble.setBackgroundColor(0xFF2F80C8.toInt())
    bubble.setTextColor(0xFFFFFFFF.toInt())
    val size = (48 * resources.displayMetrics.density).toInt()
    addView(bubble, ViewGroup.LayoutParams(size, size))
    val here = IntArray(2)
    val there = IntArray(2)
    getLocationInWindow(here)
    from.getLocationInWindow(there)
    bubble.x = (there[0] - here[0]).toFloat()
    bubble.y = (there[1] - here[1]).toFloat()
    val rise = ObjectAnimator.ofFloat(bubble, "translationY", bubble.y, bubble.y - size * 2)
    val fade = ObjectAnimator.ofFloat(bubble, "alpha", 1f, 0f)
    AnimatorSet().apply {
        playTogether(rise, fade)
        duration = 1500L
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                removeView(bubble)
                onEnd()
            }
        })
        start()
    }
}
