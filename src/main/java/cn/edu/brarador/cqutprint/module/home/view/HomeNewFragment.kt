/*
 * Runs the home screen of a printing app: entry buttons for scanning, file, ID-card and photo
 * printing, daily tasks, customer service and store pages, plus the current store card, the point
 * balance, a timed coin reward and an ad banner. initView wires the click streams, the observers
 * on the two ViewModels and the animations, then getStoreInfo picks a store either from a location
 * fix (getLocation, then getStoreInfoByLocation) or, without location permission, from a query at
 * coordinates -1.0. A chosen store is written into apiContentManager.systemCofig and saved to the
 * user profile. Banner ads arrive by local broadcast at MyAdReceiver, are merged in mergeAd and
 * handed to the adapter; the receiver is registered in initView and removed in onDestroyView.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.Manifest
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.SignTimes
import cn.edu.brarador.cqutprint.api.domain.user.UpdateUserInfo
import cn.edu.brarador.cqutprint.base.BannerViewAdapter
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.base.RxPermissionUtils
import cn.edu.brarador.cqutprint.module.ad.domain.Ad
import cn.edu.brarador.cqutprint.module.home.HomeContract
import cn.edu.brarador.cqutprint.module.home.presenter.HomePresenter2
import cn.edu.brarador.cqutprint.module.mymessage.view.MyMsgActivity
import cn.edu.brarador.cqutprint.module.paper.PaperActivity
import cn.edu.brarador.cqutprint.module.print.view.PrintHomeActivity
import cn.edu.brarador.cqutprint.module.scanQRCode.view.ZxingCaptureActivity
import cn.edu.brarador.cqutprint.module.selectSchool.view.NearByStoreActivity
import cn.edu.brarador.cqutprint.module.selectSchool.view.StoreDtlActivity
import cn.edu.brarador.cqutprint.module.selectSchool.view.StorePriceActivity
import cn.edu.brarador.cqutprint.uilib.CircleProgress
import cn.edu.brarador.cqutprint.uilib.dialog.SignActivityDialog
import cn.edu.brarador.cqutprint.uilib.dialog.SignSuccessDialog
import cn.edu.brarador.cqutprint.utils.AdUtil
import cn.edu.brarador.cqutprint.utils.YSOptionsCache
import cn.edu.brarador.cqutprint.utils.gaode.LocationManager
import cn.edu.brarador.cqutprint.viewmodels.NearbyStoreViewModel
import cn.edu.brarador.cqutprint.viewmodels.TaskViewModel

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.Bus
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.tbruyelle.rxpermissions.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.home_new_fragment.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import rx.android.schedulers.AndroidSchedulers

class HomeNewFragment : BaseFragment(), HomeContract.IHomeView {
    /**
     * Last successful location fix; both stay 0.0 until getLocation gets one.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private lateinit var mHomepresenter: HomePresenter2
    lateinit var taskViewModel: TaskViewModel
    private lateinit var adapter: BannerViewAdapter
    private lateinit var viewModel: NearbyStoreViewModel
    /**
     * The list the banner adapter is built with; mergeAd clears and refills it in place instead of
     * replacing it.
     */
    private val adList = ArrayList<Ad>()
    /**
     * Replaced by the ad_list extra of each accepted ad broadcast, then merged into adList.
     */
    private var selfAdList: List<Ad> = ArrayList()
    /**
     * When set, mergeAd places this ad right after the first entry of selfAdList.
     */
    private var adhub: Ad? = null
    var adUtil: AdUtil? = null
    /**
     * Set to 1 when location starts and counted down on each failed fix, never below 0.
     */
    var maxTime = 0
    /**
     * One receiver per fragment instance, so the same object is registered in registerReceiver and
     * unregistered in unRegisterReceiver.
     */
    private val myAdReciever = MyAdReceiver()
    override fun getLayoutResouceID() = R.layout.home_new_fragment

    companion object {

        fun newInstance(): HomeNewFragment {
            return HomeNewFragment()
        }
    }

    override fun initView() {
        // onResume calls mHomepresenter.getPrintCount, so it depends on this assignment having run
        // first.
        mHomepresenter = HomePresenter2(this, retrofit!!.create(ApiService::class.java))
        // throttleFirst lets through only the first click in each 2-second window: taps at 0 s and
        // 1.5 s open one screen, a tap at 2.1 s opens another. Like most entries here, it is
        // blocked while systemCofig.school_id is 0.
        RxView.clicks(bt_scan).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if (!ensureSchoolId()) {
                this.showMessage(getString(R.string.no_school))
            } else {
                val intent = Intent(activity, PaperActivity::class.java)
                startActivity(intent)
            }
        }
        RxView.clicks(bt_print).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if (!ensureSchoolId()) {
                this.showMessage(getString(R.string.no_school))
            } else {
                val intent = Intent(activity, PrintHomeActivity::class.java)
                // The three PrintHomeActivity buttons differ only in this support extra and in
                // their analytics event name.
                intent.putExtra("support", PrintHomeActivity.FILE_PRINT)
                startActivity(intent)
                MobclickAgent.onEvent(mContext, "homepage_print_click")
            }
        }
        RxView.clicks(bt_copy).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if (!ensureSchoolId()) {
                this.showMessage(getString(R.string.no_school))
            } else {
                val intent = Intent(activity, PrintHomeActivity::class.java)
                intent.putExtra("support", PrintHomeActivity.IDCARD_PRINT)
                startActivity(intent)
                MobclickAgent.onEvent(mContext, "homepage_copy_click")
            }
        }
        RxView.clicks(bt_pic).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if (!ensureSchoolId()) {
                this.showMessage(getString(R.string.no_school))
            } else {
                val intent = Intent(activity, PrintHomeActivity::class.java)
                intent.putExtra("support", PrintHomeActivity.PIC_PHTOT_PRINT)
                startActivity(intent)
                MobclickAgent.onEvent(mContext, "homepage_photo_click")
            }
        }
        // User info and chat styling are pushed to Unicorn only when the cached options and their
        // uiCustomization both exist; in either case the service screen is then opened.
        to_service.setOnClickListener {
            if (YSOptionsCache.ysfOptions != null && YSOptionsCache.ysfOptions.uiCustomization != null) {
                val info = YSFUserInfo()
                //设置用户id
                info.userId = apiContentManager.systemCofig.nickName
                // The !! on loginPhone and email means the click throws if either is null.
                info.data = userInfoData(
                    apiContentManager.systemCofig.nickName, apiContentManager.systemCofig.loginPhone!!, apiContentManager.systemCofig.email!!
                ).toString()
                Unicorn.setUserInfo(info)
                YSOptionsCache.ysfOptions.uiCustomization.titleBarStyle = 0
                YSOptionsCache.ysfOptions.uiCustomization.titleBackgroundResId = R.color.white
                YSOptionsCache.ysfOptions.uiCustomization.buttonBackgroundColorList = R.drawable.selector_kefu_color
                YSOptionsCache.ysfOptions.uiCustomization.rightAvatar = apiContentManager.systemCofig.headAvatar
                YSOptionsCache.ysfOptions.uiCustomization.avatarShape = 0
            }

            val source = ConsultSource(null, "青禾客服", null)
            Unicorn.openServiceActivity(activity, "青禾客服", source)
            MobclickAgent.onEvent(mContext, resources.getString(R.string.feedback_click))
        }
        // ensure(CAMERA) asks for the permission on every click that passes the throttle and emits
        // true only if it is granted.
        val rxPermission = RxPermissions(activity!!)
        RxView.clicks(to_print).throttleFirst(2, TimeUnit.SECONDS)
            .compose(rxPermission.ensure(Manifest.permission.CAMERA)).subscribe { granted ->
                if (granted) {
                    if (!ensureSchoolId()) {
                        this.showMessage(getString(R.string.no_school))
                    } else {
                        val intent = Intent(activity, ZxingCaptureActivity::class.java)
                        startActivity(intent)
                        MobclickAgent.onEvent(mContext, resources.getString(R.string.scan_click))
                    }
                } else {
                    mToastUtil.showShortToast("无权限访问相机，请在\"权限管理\"中开启相机访问权限")
                }
            }
        // Messages open without a throttle and without needing a school id.
        message_container.setOnClickListener {
            MobclickAgent.onEvent(mContext, "homepge_notify_click")
            val iMessage = Intent(activity, MyMsgActivity::class.java)
            startActivity(iMessage)
            MobclickAgent.onEvent(mContext, resources.getString(R.string.message_click))
        }
        // The nearby-store list opens even with no school id.
        RxView.clicks(nearby_store).throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                MobclickAgent.onEvent(mContext, "homepage_school_nearby_click")
                val intent = Intent(activity, NearByStoreActivity::class.java)
                intent.putExtra("needSave", true)
                startActivity(intent)
                MobclickAgent.onEvent(mContext, resources.getString(R.string.change_school))
            }
        RxView.clicks(daily_task).throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                if (!ensureSchoolId()) {
                    this.showMessage(getString(R.string.no_school))
                } else {
                    MobclickAgent.onEvent(mContext, "home_daily_task_click")
                    val intent = Intent(activity, DailyTaskActivity::class.java)
                    startActivity(intent)
                }
            }
        // Seven views of the store card feed one stream with one throttle, so taps on two of them
        // within 2 seconds open the detail page once. Both a school id and a loaded store_info are
        // needed; if either is missing the no_school message is shown.
        RxView.clicks(store_text).mergeWith(RxView.clicks(store_name)).mergeWith(RxView.clicks(status))
            .mergeWith(RxView.clicks(store_icon)).mergeWith(RxView.clicks(store_atime_icon))
            .mergeWith(RxView.clicks(store_atime_text)).mergeWith(RxView.clicks(store_support_icon))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                if (ensureSchoolId() && viewModel.store_info.value != null) {
                    MobclickAgent.onEvent(mContext, "homepage_school_detail_click")
                    val intent = Intent(activity, StoreDtlActivity::class.java)
                    intent.putExtra("store", viewModel.store_info.value!!)
                    startActivity(intent)
                    MobclickAgent.onEvent(mContext, resources.getString(R.string.terminal_detail_click))
                } else {
                    this.showMessage(getString(R.string.no_school))
                }
            }
        // The price page has no throttle and receives the current school_id as its school_id
        // extra.
        price_dtl.setOnClickListener {
            if (ensureSchoolId()) {
                MobclickAgent.onEvent(mContext, "homepage_school_price_click")
                val intent = Intent(activity, StorePriceActivity::class.java)
                intent.putExtra("school_id", apiContentManager.systemCofig.school_id)
                startActivity(intent)
            } else {
                this.showMessage(getString(R.string.no_school))
            }
        }
        // The adapter is built before the receiver is registered because MyAdReceiver calls
        // adapter.setDatas, and adapter is lateinit.
        this.initPageAdapter()
        //registerReceiver
        this.registerReceiver()
        // Both ViewModels are scoped to this fragment and created with the application-backed
        // factory.
        taskViewModel = ViewModelProviders.of(
            this,
            ViewModelProvider.AndroidViewModelFactory(activity!!.application)
        ).get(TaskViewModel::class.java)
        viewModel = ViewModelProviders.of(
            this,
            ViewModelProvider.AndroidViewModelFactory(activity!!.application)
        ).get(NearbyStoreViewModel::class.java)
        // The store lookup starts before its observers are attached; LiveData hands the latest
        // value to a new observer, so a result posted in between still reaches them.
        getStoreInfo()
        viewModel.totalPoints()
        // A null store_info means no store was found and shows no_store; any other value shows the
        // card with the store name and support icon.
        viewModel.store_info.observe(
            this,
            Observer {
                this.closeProgressDialog()
                if (it == null) {
                    MobclickAgent.onEvent(mContext, "homepage_school_no_nearby_school")
                    no_store?.visibility = View.VISIBLE
                    store_info_container?.visibility = View.GONE
                } else {
                    no_store?.visibility = View.GONE
                    store_info_container?.visibility = View.VISIBLE
                    store_name.text = it.school_name
                    store_support_icon.visibility = View.VISIBLE

                }

            })
        viewModel.store_info.observe(this, StoreInfoObserver(this))
        viewModel.totalPoints.observe(this, Observer {
            rest_points.text = getString(R.string.rest_yuzi, it.points)
        })
        // The gift task is requested only when a school is set and AD_REJECT is 0, which is also
        // the value used when the key is missing.
        val preferences = activity!!.getSharedPreferences("GUANGDIAN_MAOMAO", Context.MODE_PRIVATE)

        val adReject = preferences.getInt("AD_REJECT", 0)
        if (ensureSchoolId() && adReject == 0) {
            // tasks1 fills from this request; the gainCoin observer below reads its first entry's
            // time_interval.
            taskViewModel.getTaskByType(apiContentManager.systemCofig.school_id.toString(), "1")
            taskViewModel.tasks1.observe(this, GiftTaskObserver(this))
        }
        taskViewModel.taskComplete.observe(this, Observer {
            if (it != null) {
                // adUtil is asserted non-null but assigned a few lines below, so this relies on it
                // being set before taskComplete delivers a value.
                adUtil!!.showGainPoints(it, EmptyAdListener(), 4)
            }
        })
        adUtil = AdUtil.getInstance(activity as BaseActivity)
        taskViewModel.coinReceive.observe(this, CoinReceiveObserver<Any>(this))
        // Each coin result cancels the pulsing animator kept in gift_timer.tag, resets the tag to
        // 0, shows the gained points and refreshes the total.
        taskViewModel.gainCoin.observe(this, Observer {
            //获取任务返回数据
            closeProgressDialog()
            // The tag holds either an ObjectAnimator from setGiftTimer or 0, so the type check
            // guards the cast.
            if (gift_timer.tag is ObjectAnimator) {
                val animator: ObjectAnimator = gift_timer.tag as ObjectAnimator
                animator.cancel()
            }
            gift_timer.tag = 0
            if (it != null) {
                adUtil!!.showGainPoints(it, EmptyAdListener(), 4)
                taskViewModel.totalPoints()
                // With times left the countdown restarts: remain_times 2 and time_interval 30 give
                // setGiftTimer(30), which starts the timer with 3000. With none left, or on
                // failure, the pick button is hidden.
                if (it.remain_times > 0) {
                    // Assumes tasks1 holds at least one task, which holds only if the gift task
                    // request above was made.
                    setGiftTimer(taskViewModel.tasks1.value!![0].time_interval)
                } else {
                    pick_yuzi.visibility = View.GONE
                }
            } else {
                pick_yuzi.visibility = View.GONE
                showMessage("任务失败或达到次数限制")
            }
        })
        taskViewModel.msg.observe(this, Observer {
            if (it != null) {
                // Only the newest entry is shown; an empty list leaves the previous title and time
                // in place.
                if (it.data.isNotEmpty()) {
                    message.text = it.data[0].title
                    msg_time.text = it.data[0].createtime
                }
            }
        })
        // The path from (0.8, 0.8) to (1.0, 1.0) drives scaleX and scaleY together, so coin_go
        // pulses between 80% and 100% size over 1 second, reversing forever.
        val path = Path()
        path.moveTo(0.8f, 0.8f)
        path.lineTo(1.0f, 1.0f)
        ObjectAnimator.ofFloat(coin_go, "scaleX", "scaleY", path).apply {
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            interpolator = AccelerateInterpolator()
            duration = 1000L
        }.start()
        viewModel.getCategories(2)
        viewModel.category.observe(this, ClassifyObserver<Any>(this))
        // Posting to banner_view runs the ad request on a later main-thread pass, after initView
        // returns.
        banner_view.post { updateAd() }
    }

    /**
     * Starts the gift countdown with time multiplied by 100; when it ends, pick_yuzi gets the same
     * pulse as coin_go, and the animator is stored in gift_timer.tag so the gainCoin observer can
     * cancel it.
     */
    fun setGiftTimer(time: Int) {
        gift_timer.startTimer(time * 100, object : CircleProgress.TimerListener {
            override fun onfinish() {
                val path = Path()
                path.moveTo(0.8f, 0.8f)
                path.lineTo(1.0f, 1.0f)
                val animator: ObjectAnimator = ObjectAnimator.ofFloat(pick_yuzi, "scaleX", "scaleY", path).apply {
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.REVERSE
                    interpolator = AccelerateInterpolator()
                    duration = 1000L
                }
                animator.start()
                gift_timer.tag = animator
            }
        })
    }

    /**
     * Either the fine or the coarse location grant is enough to locate at once. Otherwise
     * permission is requested once (take(1)), and ensure emits true only if both are granted.
     */
    fun getStoreInfo() {
        val rxPermission = RxPermissions(activity!!)
        if (rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) || rxPermission.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            getLocation()
        } else {
            RxPermissionUtils.getLocationPermission(activity!!).take(1).compose(
                rxPermission.ensure(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it) {
                        getLocation()
                    } else {
                        // Without location, stores are queried at -1.0, -1.0 and the first one
                        // returned is adopted as the user's school.
                        viewModel.getStore("-1.0", "-1.0", 1, 10, 0)
                        viewModel.stores.observe(this, Observer {
                            if (it != null && !it.isEmpty()) {
                                var systemConfig = apiContentManager.systemCofig
                                // The first store becomes both the print school and the profile
                                // school. store_info is posted so the card observers update, and
                                // the config is saved.
                                systemConfig.printSchoolID = it[0].school_id
                                systemConfig.school_id = it[0].school_id
                                systemConfig.printSchoolname = it[0].school_name
                                viewModel.store_info.postValue(it[0])
                                apiContentManager.updateSystemConfig(systemConfig)
                                // The profile is rebuilt with the new school id and the current
                                // profile fields. An exception while reading them is dropped, and
                                // saveStore still runs with whatever fields were set before it.
                                var updateUserInfo = UpdateUserInfo()
                                updateUserInfo.school_id = systemConfig.school_id
                                try {
                                    updateUserInfo.birthday = apiContentManager.systemCofig.birthday
                                    updateUserInfo.email = apiContentManager.systemCofig.email
                                    updateUserInfo.graduation_year = apiContentManager.systemCofig.graduation_year
                                    updateUserInfo.major_name =
                                            if (apiContentManager.systemCofig.school == null) "" else apiContentManager.systemCofig.school!!.major_name
                                    updateUserInfo.name = apiContentManager.systemCofig.name
                                    updateUserInfo.nickname = apiContentManager.systemCofig.nickName
                                    updateUserInfo.sex = apiContentManager.systemCofig.sex
                                    updateUserInfo.school_year = apiContentManager.systemCofig.school_year
                                } catch (e: Exception) {

                                }
                                viewModel.saveStore(updateUserInfo)
                                // Once the store is saved, the school's menu is asked for again.
                                viewModel.save_action.observe(this@HomeNewFragment, UserPermissionObserver)

                            } else {
                                MobclickAgent.onEvent(mContext, "homepage_school_no_nearby_school")
                                no_store?.visibility = View.VISIBLE
                                store_info_container?.visibility = View.GONE
                            }
                        })
                    }
                }
        }

    }

    fun getLocation() {
        // Each call resets the failure counter to 1.
        maxTime = 1
        LocationManager.getInstance().init(activity).startLocation(
            object : AMapLocationListener {
                override fun onLocationChanged(amapLocation: AMapLocation?) {
                    if (amapLocation != null) {
                        Log.i("location", "定位服务----返回errorCode=${amapLocation.errorCode} errorInfo=${amapLocation.errorInfo}")
                        // On success the coordinates are kept and the store lookup runs; location
                        // is stopped whether or not that lookup throws.
                        if (amapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                            Log.i("location", "定位服务----成功errorCode=${amapLocation.errorCode}")
                            try {
                                latitude = amapLocation.latitude
                                longitude = amapLocation.longitude
                                getStoreInfoByLocation(latitude, longitude)
                                LocationManager.getInstance().stopLocation()
                            } catch (e: Exception) {
                                LocationManager.getInstance().stopLocation()
                            }

                        } else {
                            // Error code 13 shows the gps_turnoff message and leaves location
                            // running; any other error code stops it.
                            if (amapLocation.errorCode == 13) {
                                var msg = getString(R.string.gps_turnoff)
                                showMessage(msg)
                            } else {
                                LocationManager.getInstance().stopLocation()
                            }
                            if (maxTime > 0) {
                                maxTime--
                            }

                        }
                    }
                }

            }
        )

    }

    /**
     * With a print school already set, the store info is fetched for the current school_id.
     * Otherwise the nearest stores are queried and the first is adopted, as in the
     * permission-denied path. Longitude is passed before latitude in both calls.
     */
    private fun getStoreInfoByLocation(latitude: Double, longitude: Double) {
        if (apiContentManager.systemCofig.printSchoolID != 0) {
            viewModel.getStoreInfo(longitude.toString(), latitude.toString(),apiContentManager.systemCofig.school_id.toString())
        }else{
            viewModel.getStore(longitude.toString(), latitude.toString(), 1, 10, 0)
            viewModel.stores.observe(this, Observer {
                // An empty or null result only shows no_store and returns before systemCofig is
                // touched.
                if (it == null || it.isEmpty()) {
                    MobclickAgent.onEvent(mContext, "homepage_school_no_nearby_school")
                    no_store.visibility = View.VISIBLE
                    store_info_container.visibility = View.GONE
                    return@Observer
                }
                var systemConfig = apiContentManager.systemCofig
                systemConfig.printSchoolID = it[0].school_id
                systemConfig.school_id = it[0].school_id
                systemConfig.printSchoolname = it[0].school_name
                viewModel.store_info.postValue(it[0])
                apiContentManager.updateSystemConfig(systemConfig)
                var updateUserInfo = UpdateUserInfo()
                updateUserInfo.school_id = systemConfig.school_id
                try {
                    updateUserInfo.birthday = apiContentManager.systemCofig.birthday
                    updateUserInfo.email = apiContentManager.systemCofig.email
                    updateUserInfo.graduation_year = apiContentManager.systemCofig.graduation_year
                    updateUserInfo.major_name =
                            if (apiContentManager.systemCofig.school == null) "" else apiContentManager.systemCofig.school!!.major_name
                    updateUserInfo.name = apiContentManager.systemCofig.name
                    updateUserInfo.nickname = apiContentManager.systemCofig.nickName
                    updateUserInfo.sex = apiContentManager.systemCofig.sex
                    updateUserInfo.school_year = apiContentManager.systemCofig.school_year
                } catch (e: Exception) {

                }
                viewModel.saveStore(updateUserInfo)
                viewModel.save_action.observe(this@HomeNewFragment, UserPermissionObserver)

            })
        }

    }

    private fun initPageAdapter() {
        Log.i("adporun", "初始化====》")
        // The adapter is built over adList, which mergeAd later refills in place.
        adapter = BannerViewAdapter(adList, context!!)
        //添加生命周期观察者
        banner_view.addBannerLifecycleObserver(this)
        (banner_view as Banner<Ad, BannerViewAdapter>).setAdapter(adapter)
        // Adds a rectangle indicator to mark the current banner page.
        banner_view.setIndicator(RectangleIndicator(context))
    }

    private fun registerReceiver() {
        Log.i("adporun", "registerReceiver action=UPDATE_AD_ACTION")
        // Only local broadcasts with this exact action string reach myAdReciever.
        val filter = IntentFilter()
        filter.addAction("update_ad_action")
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(myAdReciever, filter)
    }

    /**
     * A non-null sign whose signtype is not 1 opens SignActivityDialog under the tag
     * activityDialog. Every other case, including a null sign, opens SignSuccessDialog under the
     * tag signdialog. Any dialog already holding the tag is removed in the same transaction, so
     * only one copy shows.
     */
    override fun showSignSuccesDialog(sign: SignTimes?, isAreadySigned: Boolean) {
        val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
        if (sign != null && sign.signtype != 1) {
            val prev = activity!!.supportFragmentManager.findFragmentByTag("activityDialog")
            if (prev != null) {
                // 如果之前有Fragment对象，需要先移除这些Fragment对象
                fragmentTransaction.remove(prev)
            }
            val dialogFragment = SignActivityDialog()
            val bundle = Bundle()
            bundle.putInt("continuoussign", sign.continuoussign)
            // The coupon and activity lists are cast to ArrayList so they can be stored as
            // Parcelable lists.
            bundle.putParcelableArrayList("coupon", sign.coupons_info as ArrayList<out Parcelable>?)
            bundle.putInt("yuzi", sign.points)
            bundle.putParcelableArrayList("signActive", sign.signactive as ArrayList<out Parcelable>?)
            // The message is passed on only when it is not an empty string.
            if (sign.message != "") {
                bundle.putString("message", sign.message)
            }
            dialogFragment.arguments = bundle
            fragmentTransaction.addToBackStack(null)
            dialogFragment.show(fragmentTransaction, "activityDialog")
        } else {
            val prev = activity!!.supportFragmentManager.findFragmentByTag("signdialog")
            if (prev != null) {
                // 如果之前有Fragment对象，需要先移除这些Fragment对象
                fragmentTransaction.remove(prev)
            }
            val dialogFragment = SignSuccessDialog()
            val bundle = Bundle()
            // A null sign still opens the dialog, with signtimes 0 and no points or coupons.
            if (sign != null) {
                bundle.putInt("signtimes", sign.signtimes)
                bundle.putInt("points", sign.points)
                if (sign.coupons_info != null) {
                    bundle.putParcelableArrayList("coupons", sign.coupons_info as ArrayList<out Parcelable>?)
                }
            } else {
                bundle.putInt("signtimes", 0)
            }
            bundle.putBoolean("isSigned", isAreadySigned)
            dialogFragment.arguments = bundle
            fragmentTransaction.addToBackStack(null)
            dialogFragment.show(fragmentTransaction, "signdialog")
        }

    }

    override fun setSignDays(days: Int) {}

    /**
     * A non-zero msgCount puts dot backgrounds on the message title and time, and 0 removes them.
     * The print-list count is posted on the Bus as MainNewActivity.SetToPayCount. Nothing happens
     * if the message view is null.
     */
    override fun setPrintCount(msgCount: Int, printlistCount: Int) {
        if (message != null) {
            if (msgCount == 0) {
                message.background = null
                msg_time.background = null
            } else {
                message.background = activity!!.getDrawable(R.drawable.bg_idot)
                msg_time.background = activity!!.getDrawable(R.drawable.bg_idot_app_yellow)
            }
            Bus.getDefault().post(MainNewActivity.SetToPayCount(printlistCount))

        }
    }

    override fun showMessage(message: String) {
        mToastUtil.showShortToast(message)
    }

    /**
     * A school_id of 0 means no school is chosen; the print, task, store and price entries check
     * this first.
     */
    private fun ensureSchoolId(): Boolean {
        return apiContentManager.systemCofig.school_id != 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with registerReceiver in initView.
        this.unRegisterReceiver()
    }

    private fun unRegisterReceiver() {
        if (myAdReciever != null) {
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(myAdReciever)
        }
    }

    /**
     * Rebuilds adList from selfAdList and adhub. Entries with a null filename or one specific
     * filename are dropped, and adhub goes in right after the first entry. For example, self ads
     * [A, B, C] with adhub H give [A, H, B, C]; if A is dropped, H comes first. An empty
     * selfAdList gives an empty list, so adhub is not added either.
     */
    private fun mergeAd() {
        try {
            Log.i("adporun", "合并adhub和自身的广告url adList=" + adList.size)
            adList.clear()
            // The merged list is built in adhubsortList first and then copied into adList in
            // place. The banner adapter keeps its own copy, so the receiver hands it adList again.
            var adhubsortList = ArrayList<Ad>()
            for (i in 0 until selfAdList.size) {
                if (selfAdList[i].filename != null && selfAdList[i].filename != "流海传媒-立夏.jpg")
                    adhubsortList.add(selfAdList[i])
                if (i == 0 && adhub != null) {
                    adhubsortList.add(adhub!!)
                }
            }
            adList.addAll(adhubsortList)
            banner_parent.visibility = View.VISIBLE
            // When exactly two ads remain and the first has banner_id -1, that one is removed;
            // with no ads left the banner area is hidden.
            if (adList.size == 2 && adList[0].banner_id == -1) {
                adList.removeAt(0)
            } else if (adList.size == 0) {
                banner_parent.visibility = View.GONE
            }
            // banner_view follows the parent's visibility, and the exposure event is sent only
            // when the banner shows.
            banner_view.visibility = banner_parent.visibility
            if (banner_parent.visibility == View.VISIBLE) {
                MobclickAgent.onEvent(activity, "homepage_banner_exposure")
            }
            home_layout.requestLayout()
            Log.i("adporun", "合并adhub和自身的广告url adList=" + adList.size)
        } catch (e: Exception) {
            Log.d("lzs", "e:" + e.message)
        }

    }

    override fun onResume() {
        super.onResume()
        // Each resume refreshes the print count, the latest message and the task point total.
        mHomepresenter.getPrintCount()
        taskViewModel.msgLive()
        taskViewModel.totalPoints()
        // Earlier observers are removed before a new one is added, so repeated resumes keep one
        // observer on taskViewModel.totalPoints.
        taskViewModel.totalPoints.removeObservers(this)
        taskViewModel.totalPoints.observe(this, Observer { t ->
            if (t != null) {
                var systemConfig = apiContentManager.systemCofig
                // The total is written into systemCofig.points and saved before it is displayed.
                systemConfig.points = t.points
                apiContentManager.updateSystemConfig(systemConfig)
                rest_points.text = getString(R.string.rest_yuzi, t.points)
            }
        })
        if (store_name != null)
            if (apiContentManager.systemCofig.printSchoolname != null) {
                // If the saved school name differs from the displayed one, the store is looked up
                // again; the name is then shown underlined.
                if (!apiContentManager.systemCofig.printSchoolname.equals(store_name.text)) {
                    getStoreInfo()
                }
                store_name.paintFlags = store_name.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                store_name.text = apiContentManager.systemCofig.printSchoolname
            }

    }

    inner class MyAdReceiver : BroadcastReceiver() {
        /**
         * Ignores any broadcast whose zone_id is not 24; a missing zone_id reads as 0 and is
         * ignored. The ad_list extra is asserted non-null, and the merged adList is then pushed to
         * the adapter.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val zoneid = intent.getIntExtra("zone_id", 0)
            if (zoneid != 24) return
            //更新广告数据
            Log.d("adporun", "收到更新广告广播")
            selfAdList = intent.getParcelableArrayListExtra<Ad>("ad_list")!!
            this@HomeNewFragment.mergeAd()
            adapter.setDatas(adList)
        }
    }

    /**
     * Requests ads for the current school in zone 24, the only zone MyAdReceiver accepts.
     */
    private fun updateAd() {
        Log.i("adporun", "updateAd")
        CommonUtil.getAdList(activity, apiContentManager.systemCofig.school_id, 24, 0)
    }
    override fun onPause() {
        super.onPause()
        // Ad feedback is sent on pause only when a school is set.
        if (ensureSchoolId()) {
            CommonUtil.feedbackAdInfo(activity, apiContentManager.systemCofig.school_id)
        }
    }




    /**
     * Builds the three customer-service profile items. With hidden false, index -1 and null label
     * and href, each item carries only key and value, such as
     * {"key":"mobile_phone","value":<mobile>}.
     */
    private fun userInfoData(name: String, mobile: String, email: String): JSONArray {
        var array = JSONArray()
        array.put(this.userInfoDataItem("real_name", name, false, -1, null, null))
        array.put(this.userInfoDataItem("mobile_phone", mobile, false, -1, null, null))
        array.put(this.userInfoDataItem("email", email, false, -1, null, null))
        return array
    }

    /**
     * hidden, index, label and href are added only when set, non-negative or non-empty; a
     * JSONException returns null instead of the item.
     */
    private fun userInfoDataItem(
        key: String,
        value: Any?,
        hidden: Boolean,
        index: Int,
        label: String?,
        href: String?
    ): JSONObject? {
        var item = JSONObject()
        try {
            item.put("key", key)
            item.put("value", value)
            if (hidden) {
                item.put("hidden", true)
            }
            if (index >= 0) {
                item.put("index", index)
            }
            if (!TextUtils.isEmpty(label)) {
                item.put("label", label)
            }
            if (!TextUtils.isEmpty(href)) {
                item.put("href", href)
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
            return null
        }
        return item
    }
}
