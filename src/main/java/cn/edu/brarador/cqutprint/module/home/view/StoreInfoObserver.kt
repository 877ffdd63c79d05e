/*
 * Fills the home page store card from an observed Store. The progress dialog is closed on every
 * emission, but a null store changes nothing else, leaving the card as it was. A non-null store
 * shows the card and sets icon, name, supported functions, business hours, open status and
 * distance. When a distance description exists, tapping it opens an action sheet whose choice
 * launches navigation in one of three map apps with the store's coordinates.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Store
import cn.edu.brarador.cqutprint.uilib.dialog.ActionSheet
import cn.edu.brarador.cqutprint.utils.TextUtils
import cn.edu.brarador.cqutprint.utils.gaode.GuideMapUtil
import com.jakewharton.rxbinding.view.RxView
import com.umeng.analytics.MobclickAgent

class StoreInfoObserver(private val fragment: HomeNewFragment) : Observer<Store?> {
    override fun onChanged(store: Store?) {
        // Closed before the null check so the dialog also goes away when no store arrives.
        fragment.closeProgressDialog()
        if (store != null) {
            fragment.requireView().findViewById<ConstraintLayout>(R.id.store_info_container).visibility =
                View.VISIBLE

            // area_attribute区域 1：校园 2：社区 3：店铺
            if (store.area_attribute == 1) {
                // Any area_attribute other than 1, 2 or 3 leaves the earlier icon unchanged.
                fragment.requireView().findViewById<ImageView>(R.id.store_icon)
                    .setImageResource(R.mipmap.icon_school)
            } else if (store.area_attribute == 2) {
                fragment.requireView().findViewById<ImageView>(R.id.store_icon)
                    .setImageResource(R.mipmap.icon_community)
            } else if (store.area_attribute == 3) {
                fragment.requireView().findViewById<ImageView>(R.id.store_icon)
                    .setImageResource(R.mipmap.icon_store)
            }
            // An empty or null school name keeps whatever name the view already shows.
            if (!(store.school_name == null || store.school_name == "")) {
                (fragment.requireView().findViewById<View>(R.id.store_name) as TextView).text =
                    store.school_name
            }
            (fragment.requireView().findViewById<View>(R.id.store_support) as TextView).text =
                TextUtils.isEmpty(store.function_info)
            // Hours read as start, 至, end, e.g. 08:00 and 22:00 give 08:00至22:00; only the start
            // time is checked for emptiness.
            if (!(store.business_start_time == null || store.business_start_time == "")) {
                (fragment.requireView().findViewById<View>(R.id.store_atime_text) as TextView).text =
                    store.business_start_time + "至" + store.business_end_time
            } else {
                (fragment.requireView().findViewById<View>(R.id.store_atime_text) as TextView).text =
                    TextUtils.isEmpty(store.business_start_time)
            }
            (fragment.requireView().findViewById<View>(R.id.status) as Button).isEnabled =
                store.operating_status == 1 //启用禁用
            // operating_status 1 both enables the button and labels it open; every other value
            // disables it and labels it resting.
            if (store.operating_status == 1) { //是否营业 1：是
                (fragment.requireView().findViewById<View>(R.id.status) as Button).text =
                    "营业中"
            } else {
                (fragment.requireView().findViewById<View>(R.id.status) as Button).text =
                    "休息中"
            }
            // Only a non-empty distance description gets formatted text and a navigation click
            // handler; otherwise the text comes from TextUtils.isEmpty and no handler is added
            // here.
            if (!(store.distance_des == null || store.distance_des == "")) {
                val distanceText =
                    (fragment.requireView().findViewById<View>(R.id.distance_text) as TextView)
                distanceText.text =
                    fragment.getString(R.string.distance, store.distance_des)
                //点击导航
                RxView.clicks(fragment.requireView().findViewById(R.id.distance_text))
                    .subscribe {
                        MobclickAgent.onEvent(
                            fragment.mContext,
                            "homepage_school_navigation_click"
                        )
                        // The sheet receives its item titles through the items argument; positions
                        // follow list order, 0, 1, 2.
                        val mActionSheet = ActionSheet.getInstance()
                        val list = ArrayList<String>()
                        list.add("高德地图")
                        list.add("腾讯地图")
                        list.add("百度地图")
                        val item = Bundle()
                        item.putStringArrayList("items", list)
                        mActionSheet.setArguments(item)
                        mActionSheet.setListener(object : ActionSheet.OnItemClickListener {
                            override fun onItemClick(position: Int, item: String?) {
                                // Positions 0 and 1 pick the first two apps; any other position
                                // falls to the third, which also receives the address. Longitude
                                // is passed before latitude in every call.
                                if (position == 0) {
                                    GuideMapUtil.gaodeGuide(
                                        fragment.activity!!,
                                        store.longitude.toString(),
                                        store.latitude.toString()
                                    )
                                } else if (position == 1) {
                                    GuideMapUtil.tencentGuide(
                                        fragment.activity!!,
                                        store.longitude.toString(),
                                        store.latitude.toString()
                                    )
                                } else {
                                    GuideMapUtil.baiduGuide(
                                        fragment.activity!!,
                                        store.longitude.toString(),
                                        store.latitude.toString(),
                                        store.address.toString()
                                    )
                                }
                            }
                        })
                        // Each tap builds a new sheet and listener, so no choice carries over
                        // between taps.
                        mActionSheet.show(fragment.fragmentManager!!, "action_sheet")
                    }
            } else {
                (fragment.requireView().findViewById<View>(R.id.distance_text) as TextView).text =
                    TextUtils.isEmpty(store.distance_des)
            }
        }
    }
}
