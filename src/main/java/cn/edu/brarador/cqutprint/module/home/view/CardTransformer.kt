/*
 * Shrinks ViewPager pages the farther they are from the centre and reports pages outside the
 * visible range, or exactly centred, to an optional listener.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.view.View
import androidx.viewpager.widget.ViewPager

class CardTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        if (position >= -1 && position <= 1) {
            // Example: position 0.5 gives (1 - 0.5) * 0.2 + 0.8 = 0.9 and a translationX of -1.8;
            // at position 0 the page keeps full scale and its translation is left as it was.
            val scale = (MAX_SCALE - Math.abs(position)) * (MAX_SCALE - MIN_SCALE) + MIN_SCALE
            page.scaleX = scale
            if (position > 0) page.translationX = -(2 * scale)
            else if (position < 0) page.translationX = 2 * scale
            page.scaleY = scale
        } else {
            page.scaleX = MIN_SCALE
            page.scaleY = MIN_SCALE
        }
        // Pages between -1 and 1 other than 0 fall into the empty branch and trigger no callback.
        if (position < -1)
            listener?.handleBefore(page)
        else if (position >= -1 && position < 0 || (position > 0 && position <= 1))
        else if (position == 0f)
            listener?.handleCurrent(page)
        else
            listener?.handleNext(page)
    }

    private var listener: HandleTransFormer? = null

    fun setListener(listener: HandleTransFormer?) {
        this.listener = listener
    }

    interface HandleTransFormer {
        fun handleBefore(before: View)

        fun handleCurrent(page: View)

        fun handleNext(next: View)
    }

    companion object {
        private const val MAX_SCALE = 1.0f
        private const val MIN_SCALE = 0.8f
    }
}
