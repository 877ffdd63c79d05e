/*
 * Feeds a ViewPager from a list of title and fragment pairs, and lets the caller swap the whole
 * list so the pager rebuilds its pages.
 */
package cn.edu.brarador.cqutprint.module.home.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

import java.util.ArrayList

import kotlin.Pair

/**
 * Description:Fragment的Viewpager
 */

class MainFragmentPageAdapter(fm: FragmentManager, listFrags: ArrayList<Pair<String, Fragment>>) : FragmentStatePagerAdapter(fm){
    var mFragmentPair : ArrayList<Pair<String,Fragment>> = listFrags

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentPair[position].first
    }
    override fun getItem(position: Int): Fragment {
        return mFragmentPair[position].second
    }

    override fun getCount(): Int {
        return mFragmentPair.size
    }

    /**
     * 这里复写了这个方法，实现了在外面实时更新Fragment的功能
     */
    override fun getItemPosition(obj: Any): Int {
        // Reporting every page as gone makes notifyDataSetChanged drop and recreate all pages, so
        // the fragments from changeData actually show.
        return PagerAdapter.POSITION_NONE
    }

    /**
     * 改变fragment的数据并刷新
     */
    fun changeData(datas: ArrayList<Pair<String,Fragment>>) {
        // The given list is kept by reference, not copied.
        mFragmentPair = datas
        notifyDataSetChanged()
    }



}
