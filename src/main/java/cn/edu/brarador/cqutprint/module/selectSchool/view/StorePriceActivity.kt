/*
 * Shows a print store's tiered prices as one tab and page per paper-count range. initView builds
 * the view model, asks it for prices for the "school_id" extra, shows a progress dialog and
 * observes storePrice. Each StepPrice becomes a PriceFragment appended to listFrags, which the
 * ViewPager2 adapter already holds, and a TabLayoutMediator then labels the tabs from each tier's
 * paper range. A null or empty result shows an error and closes the activity instead.
 */
package cn.edu.brarador.cqutprint.module.selectSchool.view

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.StepPrice
import cn.edu.brarador.cqutprint.api.domain.ktdomain.StorePrice
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.ViewPager2FragmentStateAdapter
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.viewmodels.NearbyStoreViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.activity_store_price.*

//打印店价格
class StorePriceActivity: BaseActivity() {
    private var mList:List<StorePrice> = ArrayList()
    // The adapter holds this same list, so fragments appended in the observer become pages once
    // the adapter is notified.
    private val listFrags = ArrayList<Fragment>()

    private lateinit var viewModel:NearbyStoreViewModel

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_store_price
    }
    override fun initView() {
        initTopBar(getString(R.string.price_doc))
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
              onBackPressed()
            }
        })
        val factory: ViewModelProvider.Factory =
            ViewModelProvider.AndroidViewModelFactory(application)
        viewModel  = ViewModelProviders.of(this, factory).get(NearbyStoreViewModel::class.java)

        // The adapter is created while listFrags is still empty; the observer fills the list and
        // ends with notifyDataSetChanged so the pages appear.
        viewpager2.adapter = ViewPager2FragmentStateAdapter(this, listFrags)

      // The id is sent as a string, and a missing extra becomes "0".
      viewModel.getStorePrice(intent.getIntExtra("school_id",0).toString())
        showProgressDialog(getString(R.string.loading),true)
        viewModel.storePrice.observe(this, Observer<List<StepPrice>?>{
               if(it!=null&&it.isNotEmpty()){
                   for (i in it){
                       val itemView = PriceFragment.newInstance(i.price_list)
                       listFrags.add(itemView)
                       Log.i("pp","${i.start_paper}-${i.end_paper}张")
                       tablayout2.addTab(tablayout2.newTab())
                   }
                   // With only one price tier there is nothing to switch between, so the tab strip
                   // is hidden.
                   tablayout2.visibility = if(it.size==1) TabLayout.GONE else TabLayout.VISIBLE
                   tablayout2.selectTab(tablayout2.getTabAt(0))

                   viewpager2.offscreenPageLimit = 1
                   val mediator = TabLayoutMediator(tablayout2,viewpager2,true,object : TabLayoutMediator.TabConfigurationStrategy{
                       override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                           // The last tier has no upper bound, so it shows only its start. For
                           // example, tiers 1–10, 11–50 and 51+ are labelled "1-10张", "11-50张" and
                           // "≥51张".
                           if(position ==  it.size-1){
                               tab.text = "≥${it[position].start_paper}张"
                           }else
                           tab.text = "${it[position].start_paper}-${it[position].end_paper}张"

                       }
                   })
                   mediator.attach()
                   // The dialog is closed only on this path; the error path below finishes the
                   // activity instead.
                   closeProgressDialog()
                   (viewpager2.adapter as ViewPager2FragmentStateAdapter).notifyDataSetChanged()
               }else{
                   showError(getString(R.string.store_no_price))
                   finish()
               }
           })

    }
}
