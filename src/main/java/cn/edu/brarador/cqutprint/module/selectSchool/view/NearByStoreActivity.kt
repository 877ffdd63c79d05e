/*
 * Lists print stores near the user's position, loaded in pages through NearbyStoreViewModel, and
 * also searches stores by keyword within a province picked in SelectProvinceActivity. Once
 * location permission is granted, a single location fix from LocationManager supplies the
 * coordinates for getStore. Refresh and load-more use page, distance and the searching flag to
 * choose between a nearby request and a search request. Every result comes back through the stores
 * LiveData, which either replaces or extends mList before it reaches the adapter. Tapping a store
 * either posts a SelectSchoolEvent and closes, or, when the launching intent has needSave set to
 * true, asks for confirmation and saves the store as the user's school.
 */
package cn.edu.brarador.cqutprint.module.selectSchool.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.UpdateUserInfoResponse
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Store
import cn.edu.brarador.cqutprint.api.domain.user.UpdateUserInfo
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.base.RxPermissionUtils
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.print.view.ForPrintListFragment
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.ActionSheet
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog
import cn.edu.brarador.cqutprint.utils.gaode.GuideMapUtil
import cn.edu.brarador.cqutprint.utils.gaode.LocationManager
import cn.edu.brarador.cqutprint.viewmodels.NearbyStoreViewModel
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.Bus
import com.tbruyelle.rxpermissions.RxPermissions
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_near_by_store.*
import rx.android.schedulers.AndroidSchedulers

class NearByStoreActivity : BaseActivity() {


    /**
     * Backing list for the adapter. The stores observer replaces it on page 1 and appends to it on
     * later pages.
     */
    private var mList = ArrayList<Store>()
    /**
     * True when the last request was a keyword search. Load-more reads it to repeat the same kind
     * of request for the next page.
     */
    private var searching = false
    /**
     * Store waiting for the save response. The save_action observer reads this field rather than a
     * captured item because that observer is registered only once.
     */
    private var saveItem: Store? = null
    /**
     * Coordinates of the last successful location fix. They stay 0.0 until a fix arrives, and
     * refresh sends whatever they hold.
     */
    var longitude = 0.0
    var latitude = 0.0
    /**
     * 1-based page number. The value 1 tells the stores observer to replace the list instead of
     * appending.
     */
    var page = 1
    /**
     * Distance of the last listed store, sent with getStore as the starting point for the next
     * page. Refresh resets it to 0.
     */
    var distance = 0
    /**
     * Page size. It is also the threshold that decides whether load-more stays enabled after the
     * first page.
     */
    var page_count = 10
    /**
     * Set to 1 when location starts. The permission subscriber acts only while it is not 1. Each
     * failed fix lowers it, and a failed fix at 0 stops location, so the first error brings it to
     * 0 and the second error stops it.
     */
    private var maxTime = 0//最大定位时间

    private lateinit var adapter: BaseRecyclerAdapter

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_near_by_store
    }

    private lateinit var viewModel: NearbyStoreViewModel
    override fun initView() {
        initTopBar(getString(R.string.nearby_store))
        topBar.setonLeftBtnClickListener(object: TopBar.onLeftBtnClickListener{
            override fun onLeftBtnClick() {
                onBackPressed()
            }
        })

        // The AndroidViewModelFactory lets the view model receive the Application, and the view
        // model is scoped to this activity.
        viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(getApplication()))
                .get(NearbyStoreViewModel::class.java)

        val permissions = RxPermissions(this)
        // If permission is granted, location starts once. If it is denied, a toast is shown and
        // the screen is left.
        RxPermissionUtils.getLocationPermission(this)
                .compose(permissions.ensure(Manifest.permission.ACCESS_FINE_LOCATION))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it && maxTime != 1) {
                        maxTime = 1
                        getLocation()
                    } else if (maxTime != 1) {
                        showShortToast(getString(R.string.no_permission_location))
                        onBackPressed()
                    }
                }

        initAdapter()

        // Pull-to-refresh starts over from page 1 and distance 0. It searches only when a province
        // name is shown, its tag is set and not 0, and the keyword is non-empty. Otherwise it
        // reloads nearby stores from the stored coordinates.
        refresh_layout.setOnRefreshListener {
            page = 1
            distance = 0
            if (province_bt.text.isNotEmpty() && province_bt.tag != null && province_bt.tag != 0 && clear_edit_text.text.isNotEmpty()) {
                searching = true
                viewModel.searchStore(province_bt.tag.toString(), clear_edit_text.text.toString(), page, page_count)
            } else {
                searching = false
                viewModel.getStore(longitude.toString(), latitude.toString(), page, page_count, distance)
            }
        }

        // Load-more advances the page and repeats the last kind of request. For nearby requests,
        // distance already holds the last store's distance, set by the stores observer.
        refresh_layout.setOnLoadmoreListener {
            page++
            if (searching) {
                viewModel.searchStore(province_bt.tag.toString(), clear_edit_text.text.toString(), page, page_count)
            } else {
                viewModel.getStore(longitude.toString(), latitude.toString(), page, page_count, distance)
            }
        }


        clear_edit_text.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                when (p1) {
                    // The keyboard search action hides the keyboard and rejects an empty keyword.
                    // It consumes the event by returning true, while any other action returns
                    // false so default handling still runs.
                    EditorInfo.IME_ACTION_SEARCH -> {                                              //隐藏键盘
                        hidekeyboard(this@NearByStoreActivity, clear_edit_text)
                        page = 1
                        if (p0!!.text.toString().length == 0) {
                            showError(getString(R.string.store_search_key_word))
                            return true
                        }
                        // With no province chosen the layout's tag "0" searches all provinces.
                        searching = true
                        viewModel.searchStore(province_bt.tag.toString(), p0.text.toString(), page, page_count)
                        return true
                    }
                    else -> {
                        return false
                    }
                }
            }
        })


        province_bt.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // The request code 9527 must match the check in onActivityResult, or the chosen
                // province is ignored.
                startActivityForResult(Intent(this@NearByStoreActivity, SelectProvinceActivity::class.java), 9527)
            }
        })

        search.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                //隐藏键盘
                hidekeyboard(this@NearByStoreActivity, clear_edit_text)
                // This checks the same empty keyword as the keyboard action, but here page is
                // reset only after the check passes.
                if (clear_edit_text.text.toString().length == 0) {
                    showError(getString(R.string.store_search_key_word))
                    return
                }
                page = 1
                searching = true
                viewModel.searchStore(province_bt.tag.toString(), clear_edit_text.text.toString(), page, page_count)
            }
        })

    }

    /**
     * Sets up the store rows and the stores observer. It must run after viewModel is assigned,
     * because the observer is attached to viewModel.stores.
     */
    private fun initAdapter() {

        list_view.layoutManager = LinearLayoutManager(this)

        adapter = BaseRecyclerAdapter(
                this, mList, R.layout.list_item_store,
                object : ItemHandleCallBack<Store> {
                    @SuppressLint("SetTextI18n")
                    override fun handle(holder: BaseRecyclerViewHolder, item: Store, position: Int) {
                        // Picks the row icon from area_attribute 1, 2 or 3. Any other value sets
                        // no icon in this method.
                        if(item.area_attribute == 1) {
                            (holder.getView(R.id.address_icon) as ImageView).setImageResource(R.mipmap.icon_school)
                        } else if(item.area_attribute == 2) {
                            (holder.getView(R.id.address_icon) as ImageView).setImageResource(R.mipmap.icon_community)
                        }
                        else if(item.area_attribute == 3) {
                            (holder.getView(R.id.address_icon) as ImageView).setImageResource(R.mipmap.icon_store)
                        }

                        // The same loading image is used both as the placeholder and as the error
                        // image for the logo.
                        showImg(item.logo_oss_addr, (holder.getView(R.id.store_logo) as ImageView), R.mipmap.ic_img_loading, R.mipmap
                                .ic_img_loading)

                        (holder.getView(R.id.store_name) as TextView).paintFlags = (holder.getView(R.id.store_name) as TextView).paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        (holder.getView(R.id.store_name) as TextView).text = getString(R.string.under_line_text, item.school_name)
                        (holder.getView(R.id.support_print) as TextView).text = item.function_info
                        (holder.getView(R.id.atime_text) as TextView).text = item.business_start_time + "至" + item
                                .business_end_time
                        (holder.getView(R.id.status) as TextView).isEnabled = item.operating_status == 1
                        // The status view is enabled and labelled as open only when
                        // operating_status is 1. Every other value counts as resting.
                        if (item.operating_status == 1) {
                            (holder.getView(R.id.status) as TextView).text = "营业中"
                        } else {
                            (holder.getView(R.id.status) as TextView).text = "休息中"
                        }
                        //距离
                        (holder.getView(R.id.distance_text) as TextView).text = getString(R.string.distance, item.distance_des)
                        //网点价目表
                        (holder.getView(R.id.bt_price) as TextView).setOnClickListener(object: View.OnClickListener{
                            override fun onClick(p0: View?) {
                                // Opens the price list for this store, passing its school_id.
                                val intent = Intent(this@NearByStoreActivity, StorePriceActivity::class.java)
                                intent.putExtra("school_id", item.school_id)
                                startActivity(intent)
                            }
                        })
                        // Taps on the row and on its status label are merged, and throttleFirst
                        // keeps only the first tap in any 2-second window, so a quick double tap
                        // triggers the action once.
                        RxView.clicks(holder.getView(R.id.store_item_container)).mergeWith(RxView.clicks(holder.getView(R.id.status)))
                                .throttleFirst(2, TimeUnit.SECONDS).subscribe {
                                    // A launch intent with needSave true turns the tap into a
                                    // confirmed save of the user's school. Without it, the choice
                                    // is only posted as an event and the screen closes.
                                    if (intent.hasExtra("needSave") && intent.getBooleanExtra("needSave", false)) {
                                        showChangeDialog(item)
                                    } else {
                                        val selectSchoolEvent = ForPrintListFragment.SelectSchoolEvent()
                                        selectSchoolEvent.school_id = item.school_id
                                        selectSchoolEvent.school_name = item.school_name
                                        Bus.getDefault().post(selectSchoolEvent)
                                        finish()
                                    }

                                }

                        (holder.getView(R.id.distance_text) as TextView).setOnClickListener(object: View.OnClickListener{
                            override fun onClick(p0: View?) {
                                // Shows a sheet of three map apps for navigating to the store's
                                // coordinates.
                                var actionSheet: ActionSheet = ActionSheet.getInstance()
                                val ActionSheetitems = java.util.ArrayList<String>()
                                ActionSheetitems.add("高德地图")
                                ActionSheetitems.add("腾讯地图")
                                ActionSheetitems.add("百度地图")
                                val ActionSheetbundle = Bundle()
                                ActionSheetbundle.putStringArrayList("items", ActionSheetitems)
                                actionSheet.setArguments(ActionSheetbundle)
                                actionSheet.setListener(object :
                                    ActionSheet.OnItemClickListener {
                                    override fun onItemClick(position: Int, s: String?) {
                                        // Positions follow the order in which the items were
                                        // added. Any position other than 0 or 1 goes to the third
                                        // app, which also receives the address.
                                        if (position == 0) {//高德地图
                                            GuideMapUtil.gaodeGuide(this@NearByStoreActivity, item.longitude.toString(), item.latitude.toString())
                                        } else if (position == 1) {//腾讯地图
                                            GuideMapUtil.tencentGuide(this@NearByStoreActivity, item.longitude.toString(), item.latitude.toString())
                                        } else {//百度地图
                                            GuideMapUtil.baiduGuide(this@NearByStoreActivity, item.longitude.toString(), item.latitude.toString(),
                                                item.address.toString()
                                            )
                                        }
                                    }
                                })

                                actionSheet.show(
                                    this@NearByStoreActivity.supportFragmentManager,
                                    "action_sheet"
                                )
                            }

                        })


                        (holder.getView(R.id.store_name) as TextView).setOnClickListener(object: View.OnClickListener{
                            override fun onClick(p0: View?) {
                                val intent = Intent(this@NearByStoreActivity, StoreDtlActivity::class.java)
                                // The store is passed as a Parcelable extra, so this cast requires
                                // Store to implement Parcelable.
                                intent.putExtra("store", item as Parcelable)
                                startActivity(intent)
                            }
                        })

                    }


                }
        )
        list_view.adapter = adapter


        viewModel.stores.observe(this, object : Observer<List<Store>> {
            override fun onChanged(it: List<Store>) {
                closeProgressDialog()
                // On page 1 the emitted list itself becomes mList through a cast, so it must be an
                // ArrayList. Later pages are appended into that same list.
                if (page == 1) {
                    mList = it as ArrayList<Store>
                    refresh_layout.finishRefresh()
                } else {
                    mList.addAll(it)
                    refresh_layout.finishLoadmore()
                }

                // Load-more is enabled when this response is non-empty and is either a later page
                // or a full first page. For example, a first page of 10 enables it and a first
                // page of 7 disables it. An empty later page disables it, while a later page of 3
                // keeps it on.
                refresh_layout.setEnableLoadmore((it.isNotEmpty() && (page != 1 || it.size >= page_count)))
                if (mList.size != 0)
                    // The last store's distance becomes the starting point for the next nearby
                    // page, and an empty list resets it to 0.
                    distance = mList[mList.size - 1].distance
                else
                    distance = 0
                adapter.changeData(mList)
            }
        })

    }

    /**
     * Asks the user to confirm, then saves the tapped store as their school. Any dialog already
     * tagged logoutDialog is removed in the same transaction that shows the new one.
     */
    fun showChangeDialog(item: Store) {
        var ft = supportFragmentManager.beginTransaction()
        var prev = supportFragmentManager.findFragmentByTag("logoutDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        // Create and show the dialog.
        val dialog = MyAlertDialog.newInstance()
        val bundle = Bundle()
        bundle.putString("cancle", getString(R.string.cancel_text))
        bundle.putString("confirm", getString(R.string.confirm))
        bundle.putString("title", getString(R.string.are_you_sure))
        dialog.setArguments(bundle)
        dialog.setNegtiveClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                dialog.dismiss()
            }

        })
        dialog.setPositiveClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                dialog.dismiss()
                // The request copies every profile field from the stored config and changes only
                // school_id, so the save keeps the other fields unchanged.
                val updateUserInfoRequest = UpdateUserInfo()
                updateUserInfoRequest.school_id = item.school_id
                updateUserInfoRequest.birthday = apiContentManager.systemCofig.birthday
                updateUserInfoRequest.email = apiContentManager.systemCofig.email

                updateUserInfoRequest.graduation_year = apiContentManager.systemCofig.graduation_year
                updateUserInfoRequest.major_name = apiContentManager.systemCofig.major_name
                updateUserInfoRequest.name = apiContentManager.systemCofig.name
                updateUserInfoRequest.nickname = apiContentManager.systemCofig.nickName

                updateUserInfoRequest.sex = apiContentManager.systemCofig.sex
                updateUserInfoRequest.school_year = apiContentManager.systemCofig.school_year
                Log.i(
                    "userinfo",
                    "updateUserInfo=" + updateUserInfoRequest + " school_id=" + updateUserInfoRequest.school_id
                )
                saveItem = item
                viewModel.saveStore(updateUserInfoRequest)
                // The observer is attached only once, and later confirmations reuse it. That is
                // why it reads the store from saveItem instead of from this call's item.
                if (!viewModel.save_action.hasObservers()) viewModel.save_action.observe(this@NearByStoreActivity, object : Observer<UpdateUserInfoResponse> {
                    override fun onChanged(it: UpdateUserInfoResponse?) {
                        // A null response means the save failed. The screen stays open so the user
                        // can try again.
                        if (it == null) {
                            showShortToast(getString(R.string.failed_update))
                        } else {
                            val item = saveItem!!
                            // On success, the local config gets the new school under both the
                            // school and print-school fields. A UserPermission event is then
                            // posted, and the screen closes.
                            val systemConfig = apiContentManager.systemCofig
                            systemConfig.printSchoolname = item.school_name
                            systemConfig.school_id = item.school_id
                            systemConfig.printSchoolID = item.school_id
                            apiContentManager.updateSystemConfig(systemConfig)
                            Bus.getDefault().post(MainNewActivity.UserPermission())
                            finish()
                        }
                    }

                })
            }

        })
        dialog.show(ft, "logoutDialog")

    }

    /**
     * Starts location updates and loads stores from the first successful fix, using the current
     * page and distance (1 and 0 on first entry). The progress dialog shown here is closed by the
     * stores observer.
     */
    private fun getLocation() {
        maxTime = 1
        LocationManager.getInstance().init(applicationContext).startLocation(object : AMapLocationListener {
            override fun onLocationChanged(amapLocation: AMapLocation?) {
                if (amapLocation != null) {
                    // Error code 0 marks a successful fix. Location is stopped after the request
                    // is made, and also if anything inside the try throws.
                    if (amapLocation.getErrorCode() == 0) {
                        //解析定位结果
                        try {
                            showProgressDialog()
                            latitude = amapLocation.latitude
                            longitude = amapLocation.longitude
                            viewModel.getStore(amapLocation.longitude.toString(), amapLocation.latitude.toString(), page, page_count, distance)
                            LocationManager.getInstance().stopLocation()
                        } catch (e: Exception) {
                            LocationManager.getInstance().stopLocation()
                        }
                    } else {
                        // Failed fixes are tolerated while maxTime is above 0, and the next
                        // failure at 0 stops location.
                        if (maxTime > 0) {
                            maxTime--

                        } else LocationManager.getInstance().stopLocation()
                    }
                }
            }

        })


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 9527 is applied. The province id is kept in the button's
        // tag, defaulting to 0 when the extra is missing, and refresh treats 0 as no province.
        if(resultCode == Activity.RESULT_OK && requestCode == 9527){
            province_bt.text = data!!.getStringExtra("province_name")
            province_bt.tag = data.getIntExtra("province_id", 0)
        }
    }
}
