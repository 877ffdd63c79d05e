/*
 * Shows one store passed in the launching intent and lists that store's machines. initView reads
 * the "store" extra and gets the view model. It then fills the labels, sets the click handlers and
 * asks the view model for the store's machines. Last, it builds the recycler adapter that the
 * storeMachines observer later refills through changeData. Without a store extra, only the top bar
 * and an empty machine list are set up. Every click handler reads the shared store field when it
 * fires, not when it is registered.
 */
package cn.edu.brarador.cqutprint.module.selectSchool.view

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Machine
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Store
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.ActionSheet
import cn.edu.brarador.cqutprint.utils.gaode.GuideMapUtil
import cn.edu.brarador.cqutprint.viewmodels.NearbyStoreViewModel

import com.jakewharton.rxbinding.view.RxView
import com.tbruyelle.rxpermissions.RxPermissions

import java.util.concurrent.TimeUnit

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class StoreDtlActivity : BaseActivity() {

    override fun getLayoutResouceId(): Int = R.layout.activity_store_dtl

    /**
     * Stays null unless the intent carries a "store" parcelable, and then every store binding
     * below is skipped.
     */
    var store: Store? = null

    private lateinit var viewModel: NearbyStoreViewModel

    private var adapter: BaseRecyclerAdapter? = null

    /**
     * Starts as an empty list so the adapter has data before any result arrives; each observed
     * update replaces it with the delivered list.
     */
    private var machines: ArrayList<Machine> = ArrayList<Machine>()

    override fun initView() {
        initTopBar(getString(R.string.store_dtl))
        findViewById<TopBar>(R.id.topBar).setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                onBackPressed()
            }
        })
        if (intent.hasExtra("store")) {
            store = intent.getParcelableExtra("store")
        }

        // The view model comes from an AndroidViewModelFactory built on the application, so it is
        // created with the application context rather than the activity.
        this.viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(NearbyStoreViewModel::class.java)
        if (store != null) {
            findViewById<TextView>(R.id.store_name).text = store!!.school_name
            showImg(store!!.logo_oss_addr, findViewById(R.id.store_logo), R.mipmap.icon_fail, R.mipmap.ic_img_loading)
            // An area_attribute of 1, 2 or 3 picks the school, community or store icon; any other
            // value leaves the image the layout already holds.
            if (store!!.area_attribute == 1) {
                findViewById<ImageView>(R.id.store_icon).setImageResource(R.mipmap.icon_school)
            } else if (store!!.area_attribute == 2) {
                findViewById<ImageView>(R.id.store_icon).setImageResource(R.mipmap.icon_community)
            } else if (store!!.area_attribute == 3) {
                findViewById<ImageView>(R.id.store_icon).setImageResource(R.mipmap.icon_store)
            }
            findViewById<TextView>(R.id.support_text).text = store!!.function_info
            // Joins the start and end times with the '至' character, so a start of "08:00" and an
            // end of "22:00" show as "08:00至22:00".
            findViewById<TextView>(R.id.business_time).text = store!!.business_start_time + '至' + store!!.business_end_time
            // Only an operating_status of exactly 1 gives the first label; any other value, zero
            // included, shows the second.
            findViewById<Button>(R.id.status).text = if (store!!.operating_status == 1) "营业中" else "休息中"
            findViewById<TextView>(R.id.store_number).text = getString(R.string.store_number, store!!.telphone)
            findViewById<TextView>(R.id.store_addr).text = getString(R.string.store_addr, store!!.address)
            findViewById<TextView>(R.id.store_doc).text = getString(R.string.store_introduction, store!!.about)
            findViewById<TextView>(R.id.distance).text = store!!.distance_des
            // Tapping the distance opens an action sheet whose three choices travel in its
            // arguments under the "items" key.
            findViewById<TextView>(R.id.distance).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val actionSheet: ActionSheet = ActionSheet.getInstance()
                    var items = ArrayList<String>()
                    items.add("高德地图")
                    items.add("腾讯地图")
                    items.add("百度地图")
                    var arg: Bundle = Bundle()
                    arg.putStringArrayList("items", items)
                    actionSheet.arguments = arg

                    actionSheet.setListener(object : ActionSheet.OnItemClickListener {
                        override fun onItemClick(position: Int, item: String?) {
                            // Positions 0 and 1 choose the first two helpers, and any other
                            // position falls through to the third, which alone also receives the
                            // address. Each helper gets longitude before latitude, both as
                            // strings.
                            if (position == 0) {
                                GuideMapUtil.gaodeGuide(this@StoreDtlActivity, store!!.longitude.toString(), store!!.latitude.toString())
                            } else if (position == 1) {
                                GuideMapUtil.tencentGuide(this@StoreDtlActivity, store!!.longitude.toString(), store!!.latitude.toString())
                            } else {
                                GuideMapUtil.baiduGuide(this@StoreDtlActivity, store!!.longitude.toString(), store!!.latitude.toString(), store!!.address.toString())
                            }
                        }
                    })
                    actionSheet.show(supportFragmentManager, "action_sheet")
                }
            })
            findViewById<TextView>(R.id.price_dtl).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val intent = Intent(this@StoreDtlActivity, StorePriceActivity::class.java)
                    // The price screen gets only the store's school_id as its extra.
                    intent.putExtra("school_id", store!!.school_id)
                    startActivity(intent)
                }
            })
            val rxPermissions = RxPermissions(this)
            // throttleFirst lets only the first tap in each two-second window through. ensure then
            // asks for CALL_PHONE and emits true when it is granted and false when it is not.
            RxView.clicks(findViewById<ImageView>(R.id.phone2store))
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(rxPermissions.ensure(Manifest.permission.CALL_PHONE))
                    .subscribe(object : Action1<Boolean> {
                        override fun call(t: Boolean) {
                            if (t) {
                                // If permission is granted but the store has no phone number, the
                                // tap does nothing.
                                if (store!!.telphone != null) {
                                    call(store!!.telphone!!)
                                }
                            } else {
                                showShortToast(getString(R.string.phone_permission))
                            }
                        }
                    })
            // The machine list is requested by the school id as a string. Results arrive through
            // storeMachines, which is observed with this activity's lifecycle.
            viewModel.getStoreMachines(store!!.school_id.toString())
            viewModel.storeMachines.observe(this, object : Observer<List<Machine>> {
                override fun onChanged(list: List<Machine>?) {
                    if (list != null) {
                        // The field now points at the latest list, and the label shows its size;
                        // for example, three machines put "3" into the availabel_teminal string.
                        // The adapter then receives that same list.
                        machines = list as ArrayList<Machine>
                        findViewById<TextView>(R.id.availabel_teminal).text = getString(R.string.availabel_teminal, list!!.size.toString())
                        adapter!!.changeData(list!!)
                    }
                }

            })
        }
        findViewById<RecyclerView>(R.id.list_view).layoutManager = LinearLayoutManager(this)
        // Each machine row shows the address as its name, the A4 and 4x6 paper counts formatted
        // through page_s, and the function and ink text.
        adapter = BaseRecyclerAdapter(this, machines, R.layout.list_item_machine, object : ItemHandleCallBack<Machine> {
            override fun handle(holder: BaseRecyclerViewHolder, item: Machine, position: Int) {
                holder.getView<TextView>(R.id.machine_name).text = item.address
                holder.getView<TextView>(R.id.a4_value).text = getString(R.string.page_s, item.A4_papers_remain.toString())
                // A support_color of 1 shows the icon in its own colours; any other value tints it
                // gray through a colour filter.
                if (item.support_color == 1) {
                    holder.getView<ImageView>(R.id.machine_icon).clearColorFilter()
                } else {
                    holder.getView<ImageView>(R.id.machine_icon).setColorFilter(Color.GRAY)
                }
                holder.getView<TextView>(R.id.x46_value).text = getString(R.string.page_s, item.papers_remain_4x6.toString())
                holder.getView<TextView>(R.id.feature).text = item.support_function
                holder.getView<TextView>(R.id.ink_value).text = item.ink_remain
            }
        })
        findViewById<RecyclerView>(R.id.list_view).adapter = adapter

    }

    /**
     * ACTION_CALL dials the number directly. It is reached only from the click chain above, after
     * CALL_PHONE has been granted.
     */
    private fun call(phone_number: String) {
        val intent: Intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_number))
        startActivity(intent)
    }
}
