/*
 * Fills the home card pager once category data arrives: a non-empty list gets a card adapter, a 20
 * dp page margin and a start page in the middle of its range, and touches on the surrounding
 * container are routed into the pager. A null or empty list leaves the pager untouched.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ClassifyInfo
import cn.edu.brarador.cqutprint.base.ViewPagerCardAdapter
import cn.edu.brarador.cqutprint.utils.dpUtils

internal class ClassifyObserver<T>( private val fragment: HomeNewFragment) :
    Observer<List<ClassifyInfo>> {
    override fun onChanged(classifyInfo: List<ClassifyInfo>?) {
        classifyInfo?.let {
            if (it.isNotEmpty()) {
                // fragment.activity!! throws if the fragment is no longer attached when the data
                // arrives.
                val adapater = ViewPagerCardAdapter(it, fragment.activity!!)
                fragment.requireView().findViewById<ViewPager>(R.id.vp_card).adapter = adapater
                fragment.requireView().findViewById<ViewPager>(R.id.vp_card).offscreenPageLimit = 3
                fragment.requireView().findViewById<ViewPager>(R.id.vp_card).pageMargin = dpUtils.dip2px(fragment.activity, 20f)
                fragment.requireView().findViewById<ViewPager>(R.id.vp_card).clipChildren = false
                // The start index is the list size times 50, so 4 categories give page 200;
                // ViewPager clamps it to the adapter's count.
                fragment.requireView().findViewById<ViewPager>(R.id.vp_card).currentItem = it.size*100/2
                // Forward touches on the container to the card pager
                fragment.requireView().findViewById<ConstraintLayout>(R.id.vp_container).setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        return fragment.requireView().findViewById<ViewPager>(R.id.vp_card).dispatchTouchEvent(event)
                    }
                })
            }
        }
    }
}
