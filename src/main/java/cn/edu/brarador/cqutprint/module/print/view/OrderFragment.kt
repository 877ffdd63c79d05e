/*
 * Builds a five-page tabbed screen in which a ViewPager2 and a TabLayout are kept in step by
 * position, and which also reacts to bus events that switch tabs. Page 0 is the to-print list, and
 * pages 1 to 4 are MyOrderFragment instances that each get a different "status" integer argument.
 * A tab tap moves the pager without animation, and a page change selects the matching tab. A
 * SwitchTabOrder event selects a tab by index and, for index 0, also refreshes the to-print list,
 * which is why that fragment is kept in a field.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.base.ViewPager2FragmentStateAdapter
import cn.edu.brarador.cqutprint.module.myorder2.view.MyOrderFragment

import com.google.android.material.tabs.TabLayout
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver

import kotlinx.android.synthetic.main.activity_order.*

class OrderFragment : BaseFragment() {
    // Holds the same instance that is shown at page 0, so switchTab refreshes the list the user
    // actually sees. Because it is lateinit, it can only be used after initView has run.
    private lateinit var toPrintListFragment: ToPrintListFragment

    override fun initView() {
        // The order of this list is the page order, and it must match the tab order in the layout
        // because tabs and pages are linked only by index.
        val list = ArrayList<Fragment>()
        toPrintListFragment = ToPrintListFragment()
        list.add(toPrintListFragment)
        // Each order page differs only by the "status" value in its arguments; the four values
        // here are 2, 7, 1 and 4 in page order.
        list.add(MyOrderFragment().apply { arguments = Bundle().apply { putInt("status",2) } })
        list.add(MyOrderFragment().apply { arguments = Bundle().apply { putInt("status",7) } })
        list.add(MyOrderFragment().apply { arguments = Bundle().apply { putInt("status",1) } })
        list.add(MyOrderFragment().apply { arguments = Bundle().apply { putInt("status",4) } })
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Passing false jumps straight to the page instead of smooth-scrolling through the
                // pages in between.
                viewPager.setCurrentItem(tab.getPosition(), false)
            }
        })
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The selection made here moves the pager to the page it is already on, so no new
                // page event fires and the two listeners do not loop.
                tab_layout.selectTab(tab_layout?.getTabAt(position))
            }
        })
        // Swiping is turned off, so only tab taps and SwitchTabOrder events change the page.
        viewPager.isUserInputEnabled = false
        // The adapter is set after both listeners are registered, and activity!! requires the
        // fragment to be attached at this point.
        viewPager.adapter = ViewPager2FragmentStateAdapter(activity!!, list)


    }
    @BusReceiver
    fun switchTab(event: SwitchTabOrder) {
        // Selecting the tab triggers onTabSelected, which in turn moves the pager, so event.tag is
        // used as a page index from 0 to 4.
        tab_layout.selectTab(tab_layout.getTabAt(event.tag))
        // Only the to-print page is reloaded on switch; the order pages are left as they are.
        if(event.tag==0){
            Log.i("uploader","列表刷新")
            toPrintListFragment.refreshList()
        }
    }

    /**
     * 切换导航栏
     */
    @BusEvent
    class SwitchTabOrder(val tag: Int)

    override fun onResume() {
        super.onResume()
        /**
         * This runs on every resume, so the left button stays hidden and the title comes from the
         * current system config each time the fragment returns.
         */
        topBar.setLeftBtnVisible(View.GONE)
        topBar.setTitle(apiContentManager.systemCofig.printSchoolname)
    }

    override fun getLayoutResouceID(): Int {
        return R.layout.activity_order
    }

}
