/*
 * Shows the user's coupons in a paged, pull-to-refresh list split across two tabs. Each page is
 * requested through cardViewModel.new_coupon(status, page, page_count), and results arrive through
 * its new_coupon LiveData. status and page are shared state: tab changes and refresh reset page to
 * 1, load-more increments it, and the observer uses page==1 to decide whether to replace or append
 * couponList. The adapter wraps couponList itself, so the observer only mutates that list and
 * calls notifyDataSetChanged. initAdapter's binder styles each row by its status and coupon_type.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CouponInfoItem
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.viewmodels.CardViewModel
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_my_coupon.*

class MyCouponActivity:BaseActivity() {
    private var adapter: BaseRecyclerAdapter? = null
    private val couponList = ArrayList<CouponInfoItem>()
    private lateinit var cardViewModel : CardViewModel
    // Filter sent with each request: "2" for the first tab and "4,3" for the second, matching the
    // binder, where 2 is drawn active and 3 gets the used label.
    var status:String = "2"
    // 1-based page number; page_count is the page size sent with every request.
    var page = 1
    var page_count = 10
    override fun getLayoutResouceId(): Int {
        return R.layout.activity_my_coupon
    }

    override fun initView() {
        // The model is scoped to this activity and built by the AndroidViewModelFactory using the
        // application.
        cardViewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application))[CardViewModel::class.java]

        initTopBar(resources.getString(R.string.my_coupons_text))
        mtopBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }

        })
        mtopBar.setRightText("保存")
        // Both tabs are added before the listener is attached, so selecting the first one here
        // triggers no request.
        tablayout.newTab().setText("可用优惠券")?.let { tablayout.addTab(it,true) }
        tablayout.newTab().setText("失效优惠券")?.let { tablayout.addTab(it,false) }
        tablayout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            // Position 0 maps to "2" and any other position to "4,3"; page resets to 1, so the
            // observer clears the list before showing the new tab's coupons.
            override fun onTabSelected(tab: TabLayout.Tab) {
                if(tab.position==0){
                    status="2"
                }else{
                    status="4,3"
                }
                page=1
                cardViewModel.new_coupon(status,page,page_count)
            }
        })
        refresh_layout.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page=1
                cardViewModel.new_coupon(status,page,page_count)
            }
        })
        refresh_layout.setOnLoadmoreListener(object :OnLoadmoreListener{
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                // page is raised before the request, so the observer appends the result instead of
                // replacing the list.
                page++
                cardViewModel.new_coupon(status,page,page_count)
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        initAdapter()
        recyclerView.adapter = adapter
        // Tab 0 is already selected, so this select() counts as a reselect and onTabSelected does
        // not run; the explicit call below performs the first load.
        tablayout.getTabAt(0)?.select()
            //加载优惠券数据
        cardViewModel.new_coupon(status,page,page_count)
        // Every emission finishes both the refresh and load-more indicators, whichever one
        // triggered it. A null result clears the list. Otherwise page 1 replaces the list and
        // later pages append to it. The empty state is checked on the merged list, and INVISIBLE
        // keeps the recycler's layout space.
        cardViewModel.new_coupon.observe(this, Observer {
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadmore()
            if(it!=null){
                if(page==1)
                    couponList.clear()
                couponList.addAll(it.coupon_info_list)
                if(couponList.size==0) {
                    var drawable = resources.getDrawable(R.mipmap.ic_no_coupon);
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set to its intrinsic size.
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight);
                    tv_empty.setCompoundDrawables(null, drawable, null, null)
                    tv_empty.text = "暂时还没有优惠券哦"
                    tv_empty.visibility = View.VISIBLE
                    recyclerView.visibility = View.INVISIBLE
                }else{
                    tv_empty.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            }
            else
                couponList.clear()
            adapter!!.notifyDataSetChanged()
            hideLoading()
        })

    }
    private fun initAdapter() {
        adapter = BaseRecyclerAdapter(this, couponList, R.layout.list_item_coupon_new,
            object : ItemHandleCallBack<CouponInfoItem> {
                // Both branches set the backgrounds and tv_select, so recycled holders never keep
                // an earlier row's styling. Status 2 gets the active shapes and no label. Any
                // other status gets the disabled shapes, and only status 3 shows the used text;
                // e.g. status 4 is drawn disabled with tv_select gone.
                override fun handle(holder: BaseRecyclerViewHolder, item: CouponInfoItem, position: Int) {
                    holder.getView<TextView>(R.id.tv_coupon_type).setTextColor(resources.getColor(R.color.white))
                    if(item.status==2){
                        holder.getView<View>(R.id.right).background = resources.getDrawable(R.drawable.shape_coupon_right)
                        holder.getView<View>(R.id.tv_coupon_type).background = resources.getDrawable(R.drawable.shape_coupon_type)
                        holder.getView<View>(R.id.tv_select).visibility = View.GONE
                    }else{
                        holder.getView<View>(R.id.right).background = resources.getDrawable(R.drawable.shape_coupon_right_disable)
                        holder.getView<View>(R.id.tv_coupon_type).background = resources.getDrawable(R.drawable.shape_coupon_type_disable)
                        holder.setText(R.id.tv_select,if(item.status==3) resources.getString(R.string.used_text) else ""  )
                        holder.getView<View>(R.id.tv_select).visibility = if(item.status==3) View.VISIBLE else View.GONE
                    }
                    holder.setText(R.id.tv_info,item.discount_rules)
                    holder.setText(R.id.tv_coupon_type,item.coupon_type_name)
                    holder.setText(R.id.tv_money,CommonUtil.moneyFormat(item.discount_money))
                    holder.setText(R.id.tv_time,"有效期:"+item.start_time+"至"+item.end_time)
                    holder.setText(R.id.tv_scope,"适用打印:"+item.print_service_type_name_str)
                    holder.setText(R.id.tv_platform,item.region_limit+"/"+item.app_name_str)

                    // Type 3 overwrites the amount set above with discount_rate and its own unit
                    // symbol; e.g. a rate of 8.5 shows "8.5". Every other type keeps the formatted
                    // discount_money with 元.
                    if(item.coupon_type==3){
                        holder.setText(R.id.tv_money,""+item.discount_rate.toString())
                        holder.setText(R.id.tv_money_symbol,"折")
                    }
                    else {
                        holder.setText(R.id.tv_money_symbol,"元")
                    }
                }
            })
    }
}
