/*
 * Shows a paged list of coupons fetched through ToPrintViewModel and lets the user pick at most
 * one, returning its code_id to the calling activity as the result. initView creates the view
 * model, observes new_coupon, sends the first request, wires pull-to-refresh and load-more to
 * further requests, then builds the adapter. The page field is shared by the request calls and the
 * observer: page 1 replaces the list, and any other page appends to it. The item click listener
 * sets code_id, and both the top bar's left button and key dispatch read it when they put the
 * result intent.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CouponInfoItem
import cn.edu.brarador.cqutprint.api.domain.ktdomain.newCoupon
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.module.BaseRecyclerViewAdapter
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.recyclerview.base.ViewHolder
import cn.edu.brarador.cqutprint.viewmodels.ToPrintViewModel

import kotlinx.android.synthetic.main.activity_coupon.*

class CouponActivity : BaseActivity() {

    // Backing list handed to the adapter by reference; the observer and the click listener change
    // it in place and then call notifyDataSetChanged.
    private val couponList = ArrayList<CouponInfoItem>()
    private lateinit var adapter: BaseRecyclerViewAdapter<CouponInfoItem>
    var defult_total_shouldpay = 0
    //code id of the selected coupon, 0 when none is selected
    private var code_id = 0
    private lateinit var toPrintViewModel: ToPrintViewModel

    // Page of the next request; refresh resets it to 1 and load-more increments it, with
    // page_count items asked for per page.
    var page = 1
    var page_count = 10

    override fun initView() {
        toPrintViewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(this.application)).get(ToPrintViewModel::class.java)
        initTopBar("使用优惠券")
        // Returns the selected code_id, or 0 if none, with RESULT_OK before finishing.
        mtopBar.setonLeftBtnClickListener(object: TopBar.onLeftBtnClickListener{
            override fun onLeftBtnClick() {
                val returnIntent = Intent()
                returnIntent.putExtra("code_id",code_id)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        })

        // Runs for each response and stops both the refresh and the load-more indicators,
        // whichever one started the request. With page 2 after a first page of 10 items, the new
        // items are appended, giving 20 rows.
        toPrintViewModel.new_coupon.observe(this, Observer<newCoupon> {t ->
            t?.run {
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadmore()
                if(page==1) couponList.clear()
                couponList.addAll(t.coupon_info_list)
                adapter.notifyDataSetChanged()
                hideLoading()
            }

        })

        // Both extras are required: getStringExtra with !! throws if either is missing, and
        // toFloat throws if total_shouldpay is not a number. The refresh and load-more listeners
        // repeat these arguments and differ only in page.
        toPrintViewModel.new_coupon(
            apiContentManager.getSystemCofig().school_id,
            intent.getStringExtra("total_shouldpay")!!.toFloat(),
            "2",
            intent.getStringExtra("print_service_id")!!,
            page,
            page_count
            )

        refresh_layout.setOnRefreshListener { refreshLayout ->
            page = 1
            toPrintViewModel.new_coupon(
                apiContentManager.getSystemCofig().school_id,
                intent.getStringExtra("total_shouldpay")!!.toFloat(),
                "2",
                intent.getStringExtra("print_service_id")!!,
                page,
                page_count
            )
        }
        // Incremented before the request, so the observer sees a page above 1 and appends instead
        // of clearing.
        refresh_layout.setOnLoadmoreListener { refreshLayout ->
            page++
            toPrintViewModel.new_coupon(
                apiContentManager.getSystemCofig().school_id,
                intent.getStringExtra("total_shouldpay")!!.toFloat(),
                "2",
                intent.getStringExtra("print_service_id")!!,
                page,
                page_count
            )
        }

        adapter = object: BaseRecyclerViewAdapter<CouponInfoItem>(this, R.layout.list_item_coupon_new, couponList){
            override fun convert(holder: ViewHolder, coupon: CouponInfoItem?, position:Int){
                coupon ?: return
                val tv_select = holder.getView<TextView>(R.id.tv_select)
                val tv_type = holder.getView<TextView>(R.id.tv_coupon_type)

                // Only coupons with status 2 and can_use 1 get the enabled backgrounds; every
                // other combination gets the disabled ones.
                if(coupon.status==2&&coupon.can_use == 1){
                    holder.getView<View>(R.id.right).background = resources.getDrawable(R.drawable.shape_coupon_right)
                    holder.getView<View>(R.id.tv_coupon_type).background = resources.getDrawable(R.drawable.shape_coupon_type)
                    holder.getView<View>(R.id.tv_select).visibility =View.GONE
                }else {
                    holder.getView<View>(R.id.right).background = resources.getDrawable(R.drawable.shape_coupon_right_disable)
                    holder.getView<View>(R.id.tv_coupon_type).background = resources.getDrawable(R.drawable.shape_coupon_type_disable)
                }

                holder.setText(R.id.tv_required, coupon.discount_rules)

                holder.setText(R.id.tv_coupon_type, coupon.coupon_type_name)

                holder.setText(R.id.tv_discount_money, CommonUtil.moneyFormat(coupon.discount_money))

                holder.setText(R.id.tv_time, "有效期:${coupon.start_time}至${coupon.end_time}")

                holder.setText(R.id.tv_print_service_type_name_str, "适用打印:${coupon.print_service_type_name_str}")

                holder.setText(R.id.tv_platform, coupon.region_limit + "/" + coupon.app_name_str)

                // Type 3 replaces the amount set above with discount_rate and uses a different
                // unit symbol; every other type keeps the formatted discount_money.
                if (coupon.coupon_type==3){
                    holder.setText(R.id.tv_discount_money, coupon.discount_rate.toString())
                    holder.setText(R.id.tv_money_symbol,"折")
                }else holder.setText(R.id.tv_money_symbol,"元")
                // Set from isSelected on every bind, overriding the GONE set in the enabled
                // branch, so recycled views show the current selection.
                tv_select.visibility = if(coupon.isSelected) View.VISIBLE else View.GONE
                // Forwards the click, with the bound position, to the listener registered below
                // through ryItemClickListener.
                holder.convertView.setOnClickListener {
                    ryItemClickListener?.onItemClick(it, position)
                }
                tv_type.setTextColor(resources.getColor(R.color.white))
            }
        }
        adapter.setOnRyItemClickListener(object : BaseRecyclerViewAdapter.OnRyItemClickListener{
            override fun onItemClick(itemView: View?, position: Int) {
                // Coupons with can_use 0 cannot be picked. Otherwise the tapped item is toggled
                // and every other item is cleared, so at most one is selected: tapping item 1 of 3
                // with none selected selects it and stores its code_id, and tapping it again
                // clears it and resets code_id to 0.
                if(couponList[position].can_use==0) return
                (0 until couponList.size).forEach { index ->
                    if(position==index) {
                        couponList[index].isSelected = !couponList[position].isSelected
                        code_id = if(couponList[position].isSelected) couponList[index].code_id else 0
                    }
                    else couponList[index].isSelected = false
                }
                adapter.notifyDataSetChanged()
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    // Sets the result on each key event before normal dispatch, so a back press that finishes the
    // activity carries the current code_id.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val returnIntent = Intent()
        returnIntent.putExtra("code_id",code_id)
        setResult(Activity.RESULT_OK, returnIntent)
        return super.dispatchKeyEvent(event)
    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_coupon
    }

}
