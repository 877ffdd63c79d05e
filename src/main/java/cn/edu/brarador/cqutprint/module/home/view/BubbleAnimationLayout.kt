package cn.edu.brarador.cqutprint.module.home.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * The layer over the fish pool of the daily-task screen: a bubble with the pool's fish roe rises
 * from a view (the fish) and fades out.
 */
class BubbleAnimationLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Shows "+[points]" at [from]'s place, lets it rise and fade, removes it and then runs [onEnd].
     */
    fun startBubbleAnimation(from: android.view.View, points: Int, onEnd: () -> Unit) {
        val bubble = TextView(context)
        bubble.text = "+$points"
        bubble.gravity = Gravity.CENTER
        bubble.setBackgroundColor(0xFF2F80C8.toInt())
        bubble.setTextColor(0xFFFFFFFF.toInt())
        val size = (48 * resources.displayMetrics.density).toInt()
        addView(bubble, LayoutParams(size, size))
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
}
