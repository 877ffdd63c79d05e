/*
 * Scales ViewPager pages by an integer bucket of their position and tells an optional listener
 * whether each page counts as before, current or next; only the page in bucket 2 keeps full size.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.view.View
import androidx.viewpager.widget.ViewPager

class Card3Transformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // toInt truncates: position 1.0 gives bucket 2 (current) and 2.0 gives bucket 3 (next),
        // while -2.5 gives -1, which hits else and leaves the page unchanged.
        when ((position + 1).toInt() % 4) {
            0 -> {
                listener?.handleBefore(page)
                page.scaleX = MIN_SCALE
                page.scaleY = MIN_SCALE
            }
            1 -> {
                listener?.handleBefore(page)
                page.scaleX = MIN_SCALE
                page.scaleY = MIN_SCALE
            }
            2 -> {
                listener?.handleCurrent(page)
                page.scaleX = MAX_SCALE
                page.scaleY = MAX_SCALE
            }
            3 -> {
                listener?.handleNext(page)
                page.scaleX = MIN_SCALE
                page.scaleY = MIN_SCALE
            }
            else -> {
            }
        }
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
