/*
 * A ViewPager adapter that inflates one layout per page and hands it to a PagerItemHandle for
 * binding. In infinite mode it reports a huge count and wraps positions with modulo, so swiping
 * can continue without end. Each page is identified by its own root view.
 */
package cn.edu.brarador.cqutprint.base

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import cn.edu.brarador.cqutprint.listener.PagerItemHandle

class BasePageAdapter<T>(var pages: List<T>, var context: Activity,var layout:Int,var handler:PagerItemHandle<T>) : PagerAdapter(){
    var inflater: LayoutInflater = LayoutInflater.from(context)
    private var isInfinite = true

    fun setIsInfinite(is_infinite: Boolean) {
        isInfinite = is_infinite
    }

    /**
     * An empty list returns size 0 even in infinite mode, which keeps instantiateItem from ever
     * taking a modulo by zero.
     */
    override fun getCount(): Int {
        return if (isInfinite && pages.isNotEmpty()) Int.MAX_VALUE else pages.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view starts as the container and serves as a marker: if it is still the container
        // after a failure, inflation itself failed.
        var view: View = container
        try {
            view = inflater.inflate(layout, null)
            // Positions wrap onto the real pages. For example, with 3 pages, position 7 maps to
            // page 7 % 3 = 1.
            handler.handle(view, pages[(position % pages.size)],position%pages.size)
            container.addView(view)
        } catch (e: Exception) {
            Log.e("BasePageAdapter", "Failed to bind page at position $position", e)
            // A failed inflate is rethrown. A failed bind still adds the inflated view, so the
            // pager has a matching child to destroy later.
            if (view === container) throw e
            container.addView(view)
        }

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View?)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
