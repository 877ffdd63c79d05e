package cn.edu.brarador.cqutprint.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

/**
 * Pages a fixed list of fragments in a ViewPager2, one page per fragment in list order. The list
 * is read on every call, so a caller that changes it calls notifyDataSetChanged. When a page is
 * selected, the fragments already added are told through setUserVisibleHint which one is shown.
 */
class ViewPager2FragmentStateAdapter(activity: FragmentActivity, private val fragments: List<Fragment>) :
        FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    private var pager: ViewPager2? = null
    private var pageCallback: ViewPager2.OnPageChangeCallback? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val viewPager = recyclerView.parent as ViewPager2
        val callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                fragments.forEachIndexed { i, f -> if (f.isAdded) f.userVisibleHint = i == position }
            }
        }
        viewPager.registerOnPageChangeCallback(callback)
        pager = viewPager
        pageCallback = callback
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        pageCallback?.let { pager?.unregisterOnPageChangeCallback(it) }
        pager = null
        pageCallback = null
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
