/*
 * Hosts a tabbed file browser with four tabs, each backed by its own FileListFragment in a
 * ViewPager2 whose swiping is turned off, so selecting a tab is the only way to change pages. The
 * optional filePath extra is passed to every fragment and also decides which tab opens first.
 * FileUploadViewModel is obtained here with the activity as its owner.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.ViewPager2FragmentStateAdapter
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.viewmodels.FileUploadViewModel

import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_local_file.*

class LocalFileActivity : BaseActivity() {
    // Null when the caller passed no filePath extra; then the first tab opens, otherwise the
    // third.
    private var filepath:String? = null


    private lateinit var fileUploadViewModel: FileUploadViewModel


    override fun initView() {
        initTopBar("手机文档")
        filepath = intent.getStringExtra("filePath")
        mtopBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener{
            override fun onLeftBtnClick()  = onBackPressed()
        })
        fileUploadViewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(FileUploadViewModel::class.java)

        // Tab positions, fragment indexes and the current_tab argument all follow this list's
        // order.
        val tabs = arrayListOf<String>("QQ文件", "微信文件", "全部文件", "文件夹")
        val fragments = mutableListOf<Fragment>()
        tabs.forEach {
            val tab = tabLayout.newTab()
            tab.text = it
            tabLayout.addTab(tab)
            val fragment = FileListFragment()
            fragment.arguments = Bundle().apply {
                putString("filepath", filepath)
                // fragments.size is read before the add below, so the four fragments get
                // current_tab 0, 1, 2 and 3, matching their tab positions.
                putInt("current_tab", fragments.size)
            }
            fragments.add(fragment)
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }
            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }
            override fun onTabSelected(p0: TabLayout.Tab?) {
                // Switches pages without animation; the pager index equals the tab position
                // because tabs and fragments were built in the same loop.
                p0?.let { file_view_pager.setCurrentItem(it.position, false) }
            }
        })

        file_view_pager.adapter = ViewPager2FragmentStateAdapter(this, fragments)
        file_view_pager.isUserInputEnabled = false

        // Tab and pager are both set so that the tab indicator and the page shown agree from the
        // start.
        if (filepath == null){
            tabLayout.selectTab(tabLayout.getTabAt(0))
            file_view_pager.setCurrentItem(0)
        } else {
            tabLayout.selectTab(tabLayout.getTabAt(2))
            file_view_pager.setCurrentItem(2)
        }
    }

    // Also reached from the top bar's left button, which calls this method directly.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_local_file
    }
}
