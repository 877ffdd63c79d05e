/*
 * Lets the user pick a school, either from the list for the stored province or from up to three
 * nearby schools found by a location fix and an AMap cloud search within 10000 of the fix.
 * initView wires the views, asks the presenter for the province's schools and the user's profile,
 * requests location permission, and opens the province picker when no province is stored. Tapping
 * either list posts a SelectSchoolEvent on the bus; with the "needSave" extra it also sends an
 * UpdateUserInfo built from the cached profile, otherwise it finishes. Presenter callbacks fill
 * the lists and the profile cache, and setSchoolSuccess copies the chosen school into the system
 * config.
 */
package cn.edu.brarador.cqutprint.module.selectSchool.view

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.UpdateUserInfoResponse
import cn.edu.brarador.cqutprint.api.domain.school.School
import cn.edu.brarador.cqutprint.api.domain.user.UpdateUserInfo
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo
import cn.edu.brarador.cqutprint.api.domain.user.School as UserSchool
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BeanAdapter
import cn.edu.brarador.cqutprint.base.RxPermissionUtils
import cn.edu.brarador.cqutprint.module.print.view.ForPrintListFragment
import cn.edu.brarador.cqutprint.module.selectSchool.SelectSchoolContract
import cn.edu.brarador.cqutprint.module.selectSchool.presenter.SelectSchoolPresenter
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.utils.gaode.LocationManager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.cloud.CloudItemDetail
import com.amap.api.services.cloud.CloudResult
import com.amap.api.services.cloud.CloudSearch
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver
import com.tbruyelle.rxpermissions.Permission

import kotlinx.android.synthetic.main.activity_select_school.*
import kotlinx.android.synthetic.main.layout_select_school_header.*

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

class SelectSchoolActivity : BaseActivity(), SelectSchoolContract.ISelectSchoolView, CloudSearch.OnCloudSearchListener, AMapLocationListener {

    /**
     * Its coordinates are overwritten by locationSuccess before cloudSearch reads them, so the 0,0
     * start value never reaches a query.
     */
    private val mCenterPoint = LatLonPoint(0.0, 0.0)//中心点
    private var mCloudSearch: CloudSearch? = null //云检索
    private var mQuery: CloudSearch.Query? = null
    /**
     * Shared by reference with SelectSchoolAdapter2, so it is cleared and refilled in place rather
     * than replaced.
     */
    private val schoolList = mutableListOf<School>()
    /**
     * Backing list of nearByAdpter; onCloudSearched leaves at most three entries in it.
     */
    private val schoolNearByList = mutableListOf<School>()
    /**
     * 0 means no province is chosen yet, which makes initView open the province picker.
     */
    private var provinceID: Int = 0
    private var province_name: String? = null
    private var presenter: SelectSchoolPresenter? = null
    private var adapter: SelectSchoolAdapter2? = null
    private var nearByAdpter: BeanAdapter? = null
    /**
     * Filled by getUserInfo; every save request copies its fields, and onFinishEvent returns early
     * while it is null.
     */
    private var userInfo: UserInfo? = null
    /**
     * Inflated once by setEmptyView and reused on later calls.
     */
    private var reNoContent: ConstraintLayout? = null
    /**
     * Remaining location retries. initView and getLocation set it to 1, so onLocationChanged
     * tolerates one failed fix (1 becomes 0) and reports failure on the second.
     */
    private var maxTime: Int = 2//定位失败时的重试次数

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_select_school
    }

    override fun initView() {
        // The province is read before the top bar is built because its right button shows the
        // province name.
        provinceID = apiContentManager.systemCofig.province_id
        province_name = apiContentManager.systemCofig.province_name
        initTopBar(getString(R.string.choose_school))
        topBar.setRightBtnVisible(View.VISIBLE)
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })
        topBar.setRightText(province_name)
        topBar.setonRightBtnClickListener(object : TopBar.onRightBtnClickListener {
            override fun onRightBtnClick() {
                val intent = Intent(this@SelectSchoolActivity, SelectProvinceActivity::class.java)
                startActivityForResult(intent, select_province_requst_code)
            }
        })
        search_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@SelectSchoolActivity, SearchSchoolActivity::class.java)
                // Forwards "needSave" so the search screen runs in the same save-or-close mode.
                intent.putExtra("needSave", getIntent().getBooleanExtra("needSave", false))
                startActivity(intent)
            }
        })
        adapter = SelectSchoolAdapter2(this, schoolList)
        listView.adapter = adapter
        // listView has no header, so position indexes schoolList directly.
        listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, clickedView: View?, position: Int, id: Long) {
                try {
                    val event = ForPrintListFragment.SelectSchoolEvent()
                    event.school_id = schoolList[position].school_id
                    event.school_name = schoolList[position].school_name
                    // The event is posted before the save branch, so listeners get the choice
                    // whatever the save request later returns.
                    Bus.getDefault().post(event)
                    if (intent.getBooleanExtra("needSave", false)) {
                        // Every profile field is copied from userInfo so the update changes only
                        // school_id; major_name falls back to "" when the user has no school
                        // record.
                        val info = UpdateUserInfo()
                        info.school_id = schoolList[position].school_id
                        info.birthday = userInfo!!.birthday
                        info.email = userInfo!!.email
                        info.graduation_year = userInfo!!.graduation_year
                        info.major_name = if (userInfo!!.school == null) "" else userInfo!!.school!!.major_name
                        info.name = userInfo!!.name
                        info.nickname = userInfo!!.nickname
                        info.sex = userInfo!!.sex
                        info.school_year = userInfo!!.school_year
                        // The local copy is updated before the request so setSchoolSuccess() can
                        // copy this school's id and name into the system config; a user with no
                        // school record yet gets one here.
                        if (userInfo!!.school == null) userInfo!!.school = UserSchool(null, null, 0, null, 0, null)
                        userInfo!!.school!!.school_id = schoolList[position].school_id
                        userInfo!!.school!!.school_name = schoolList[position].school_name
                        showLoading()
                        presenter!!.postSetSchool(info, retrofit.create(ApiService::class.java))
                    } else {
                        finish()
                    }
                } catch (e: Exception) {

                }
            }
        })

        //附近学校
        val headerView = View.inflate(this, R.layout.layout_select_school_header, null)
        // The header takes position 0 in listViewNearby, which shifts item positions by one.
        listViewNearby.addHeaderView(headerView)
        nearByAdpter = BeanAdapter(this, schoolNearByList, object : BeanAdapter.ItemHandleCallBack {
            override fun handle(holder: BeanAdapter.ViewHolder, item: Any?, position: Int) {
                // Only the name is bound; an empty name leaves the row's existing text unchanged.
                val item = item as School
                val name = item.school_name
                if (!TextUtils.isEmpty(name)) {
                    holder.tvs[0].text = name
                }
            }
        }, R.layout.list_item_nearby_school)

        listViewNearby.setOnItemClickListener { parent, view, position, id ->
            try {
                val event = ForPrintListFragment.SelectSchoolEvent()
                // Position 1 maps to schoolNearByList[0]; a tap on the header gives -1, whose
                // lookup throws and is absorbed by the catch below.
                val index = position - 1
                event.school_id = schoolNearByList[index].school_id
                event.school_name = schoolNearByList[index].school_name
                Bus.getDefault().post(event)

                if (intent.getBooleanExtra("needSave", false)) {
                    val info = UpdateUserInfo()
                    info.school_id = schoolNearByList[index].school_id
                    info.birthday = userInfo!!.birthday
                    info.email = userInfo!!.email
                    info.graduation_year = userInfo!!.graduation_year
                    info.major_name = if (userInfo!!.school == null) "" else userInfo!!.school!!.major_name
                    info.name = userInfo!!.name
                    info.nickname = userInfo!!.nickname
                    info.sex = userInfo!!.sex
                    info.school_year = userInfo!!.school_year
                    if (userInfo!!.school == null) userInfo!!.school = UserSchool(null, null, 0, null, 0, null)
                    userInfo!!.school!!.school_id = schoolNearByList[index].school_id
                    userInfo!!.school!!.school_name = schoolNearByList[index].school_name
                    showLoading()
                    presenter!!.postSetSchool(info, retrofit.create(ApiService::class.java))
                } else {
                    finish()
                }
            } catch (e: Exception) {
            }
        }
        listViewNearby.adapter = nearByAdpter

        // The presenter is created before the requests below, which all go through it.
        presenter = SelectSchoolPresenter(this)
        // Closed by onGetSchoolSuccess or onGetSchoolFailed.
        showProgressDialog()

        presenter!!.getSchoolByProvinceID(provinceID, retrofit.create(ApiService::class.java))

        // The result arrives in getUserInfo and is needed before any save.
        presenter!!.getUserInfo(retrofit.create(ApiService::class.java))

        RxPermissionUtils.getLocationPermission(this).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Subscriber<Permission>() {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
            }

            override fun onNext(permission: Permission?) {
                if (permission == null || permission.granted) {
                    // Location starts only when maxTime is not already 1, so a second emission
                    // right after the first does not start it again.
                    if (maxTime != 1) {
                        maxTime = 1
                        getLocation()
                    }
                }
            }

        })


        // When this branch runs, the school request above has already gone out with province id 0;
        // the picker's result reloads the list.
        if (provinceID == 0 || TextUtils.isEmpty(province_name)) {
            topBar.setRightText("选择省份")
            //首次进入，默认跳转到省份列表
            val intent = Intent(this, SelectProvinceActivity::class.java)
            startActivityForResult(intent, select_province_requst_code)
        }

    }

    /**
     * 定位
     */
    private fun getLocation() {
        // Resets the retry budget so a manual retry from tv_reLocation gets the same one-failure
        // tolerance.
        maxTime = 1
        // This activity is the listener, so fixes arrive in onLocationChanged.
        LocationManager.getInstance().init(applicationContext).startLocation(this)
    }

    /**
     * 定位监听
     */
    override fun onLocationChanged(amapLocation: AMapLocation) {
        val errorCode = amapLocation.errorCode
        // An errorCode of 0 marks a successful fix.
        if (errorCode == 0) {//定位成功回调信息，设置相关消息
            val lat = amapLocation.latitude
            val lon = amapLocation.longitude
            val native = amapLocation.province
            locationSuccess(lat, lon, native)
            // Location stops after the first good fix, so one fix leads to one cloud search.
            LocationManager.getInstance().stopLocation()
        } else {
            //定位失败
            if (maxTime > 0) {
                // Spends the retry and waits for the next callback from the still-running locator.
                maxTime--
            } else {
                locationFailed(errorCode)
                LocationManager.getInstance().stopLocation()
            }
        }
    }

    /**
     * Shows the failure banner and makes its button restart location; onGetSchoolFailed reuses the
     * same banner with its own listener, and the last listener set is the one that runs.
     */
    override fun locationFailed(errorCode: Int) {
        //定位失败
        location_failed.visibility = View.VISIBLE
        tv_reLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                //重试
                getLocation()
            }
        })
    }

    override fun locationSuccess(lat: Double, lon: Double, provinceName: String) {
        mCenterPoint.latitude = lat
        mCenterPoint.longitude = lon
        // The province name of the fix becomes the search keyword.
        cloudSearch(provinceName)
    }

    private fun cloudSearch(provinceName: String) {
        /**
         * 构建云检索对象
         */
        mCloudSearch = CloudSearch(this)
        //设置监听回调
        mCloudSearch!!.setOnCloudSearchListener(this)
        /**
         * 设置云检索的范围：以中心点为圆心，半径10000
         */
        val mBound = CloudSearch.SearchBound(LatLonPoint(mCenterPoint.latitude, mCenterPoint.longitude), 10000)
        try {
            /**
             * 第一个参数是云图数据表id
             * 第二个参数是检索关键字（省份名称）
             * 第三个参数是检索范围
             */
            mQuery = CloudSearch.Query("YOUR_AMAP_CLOUD_TABLE_ID", provinceName, mBound)
            //设置排序规则
            mQuery!!.setSortingrules(CloudSearch.Sortingrules(1))
        } catch (e: AMapException) {
        }
        // The result is delivered to onCloudSearched.
        mCloudSearch!!.searchCloudAsyn(mQuery)//异步搜索
    }

    /**
     * 检索成功回调
     *
     */
    override fun onCloudSearchSuccess() {
        // Hides any failure banner from an earlier attempt before showing the refreshed nearby
        // list.
        location_failed.visibility = View.GONE
        nearByAdpter!!.notifyDataSetChanged()
        listViewNearby.visibility = View.VISIBLE
    }

    /**
     * Each cloud item becomes a School named by its toString() with an id parsed from the
     * "school_id" custom field. Items whose id does not parse are skipped, and the size check runs
     * before each add. For ids "12", "x", "7", "9", "4" the list becomes 12, 7, 9: "x" is skipped
     * and the loop breaks at "4".
     */
    override fun onCloudSearched(cloudResult: CloudResult, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            val result = cloudResult.clouds
            val list = result
            schoolNearByList.clear()
            for (i in list.indices) {
                val item = list[i]
                val customField = item.customfield
                val temp = School()
                temp.school_name = item.toString()
                try {
                    temp.school_id = Integer.valueOf(customField["school_id"]!!)
                } catch (e: NumberFormatException) {
                    continue
                }

                //最多显示三所附近学校
                if (schoolNearByList.size >= 3) {
                    break
                }
                schoolNearByList.add(temp)
            }
            // Called here directly, so the list refresh happens on every successful result,
            // including an empty one.
            onCloudSearchSuccess()
        } else {
            //请求失败
            locationFailed(rCode)
        }
    }

    override fun onCloudItemDetailSearched(cloudItemDetail: CloudItemDetail, rCode: Int) {}

    override fun onCloudSearchFailed() {}

    /**
     * Refilled in place for the shared adapter; an empty result attaches the empty view and a
     * non-empty one removes it.
     */
    override fun onGetSchoolSuccess(schools: List<School>) {
        closeProgressDialog()
        schoolList.clear()
        schoolList.addAll(schools)
        adapter!!.notifyDataSetChanged()
        if (schoolList.isEmpty()) {
            setEmptyView(false)
        } else {
            setEmptyView(true)
        }
    }

    /**
     * With false, the lazily built view is added once to listView's parent and set as its
     * emptyView, so the ListView shows it while the adapter is empty. With true, it is detached
     * and emptyView is cleared.
     */
    private fun setEmptyView(isDismiss: Boolean) {
        if (reNoContent == null) {
            reNoContent = View.inflate(this, R.layout.layout_lib_empty_view, null) as ConstraintLayout
            reNoContent!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            (reNoContent!!.findViewById(R.id.tv_empty) as TextView).text = resources.getString(R.string.no_school_province)
            (reNoContent!!.findViewById(R.id.image) as ImageView).setImageResource(R.mipmap.province_no_school)
            // Starts hidden; the ListView changes its visibility once it becomes the emptyView.
            reNoContent!!.visibility = View.GONE
        }
        if (!isDismiss) {
            if (reNoContent!!.parent == null) {
                (listView.parent as ViewGroup).addView(reNoContent)
            }
            listView.emptyView = reNoContent
            return
        }
        (listView.parent as ViewGroup).removeView(reNoContent)
        listView.emptyView = null
    }

    /**
     * Reuses the location failure banner as a retry for the province's school list.
     */
    override fun onGetSchoolFailed() {
        closeProgressDialog()
        location_failed.visibility = View.VISIBLE
        tv_reLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                location_failed.visibility = View.GONE
                showProgressDialog()
                presenter!!.getSchoolByProvinceID(provinceID, retrofit.create(ApiService::class.java))
            }
        })
    }

    override fun setSchoolSuccess(response: UpdateUserInfoResponse) {
        val systemCofig = apiContentManager.systemCofig
        // The school comes from userInfo.school, which the click handler or onFinishEvent set
        // before sending the request.
        systemCofig.school_id = userInfo!!.school!!.school_id
        systemCofig.printSchoolID = userInfo!!.school!!.school_id
        systemCofig.printSchoolname = userInfo!!.school!!.school_name
        // Persists the change, so the school id and the print school id and name all hold the new
        // choice.
        apiContentManager.updateSystemConfig(systemCofig)
    }

    override fun setSchoolFailed(error: String) {
        mToastUtil.showShortToast(error)
    }

    override fun getUserInfo(userInfo: UserInfo) {
        // Replaces the cached profile that later save requests copy from.
        this.userInfo = userInfo
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A province is accepted only on RESULT_OK with a non-empty name; a missing province_id
        // reads as 0.
        if (resultCode == Activity.RESULT_OK && requestCode == select_province_requst_code && data != null && !TextUtils.isEmpty(data.getStringExtra("province_name"))) {
            province_name = data.getStringExtra("province_name")
            topBar.setRightText(province_name)
            provinceID = data.getIntExtra("province_id", 0)
            val systemCofig = apiContentManager.systemCofig
            systemCofig.province_id = provinceID
            systemCofig.province_name = province_name
            // The new province is stored before the reload, so later launches start from it.
            apiContentManager.updateSystemConfig(systemCofig)
            presenter!!.getSchoolByProvinceID(provinceID, retrofit.create(ApiService::class.java))
        }
    }

    /**
     * Receives the choice made on the search screen. In save mode it is ignored until userInfo has
     * arrived; unlike the list clicks, it posts no SelectSchoolEvent.
     */
    @BusReceiver
    fun onFinishEvent(event: FinishEvent) {
        if (intent.getBooleanExtra("needSave", false)) {
            if (userInfo == null) return
            showLoading()
            val info = UpdateUserInfo()
            info.school_id = event.school_id
            info.birthday = userInfo!!.birthday
            info.email = userInfo!!.email
            info.graduation_year = userInfo!!.graduation_year
            info.major_name = if (userInfo!!.school == null) "" else userInfo!!.school!!.major_name
            info.name = userInfo!!.name
            info.nickname = userInfo!!.nickname
            info.sex = userInfo!!.sex
            info.school_year = userInfo!!.school_year
            if (userInfo!!.school == null) userInfo!!.school = UserSchool(null, null, 0, null, 0, null)
            userInfo!!.school!!.school_id = event.school_id
            userInfo!!.school!!.school_name = event.school_name.toString()
            presenter!!.postSetSchool(info, retrofit.create(ApiService::class.java))
        } else {
            finish()
        }

    }

    //选中学校的后接收事件
    @BusEvent
    class FinishEvent {
        /**
         * The fields are exposed as plain Java fields so the sender can set them directly.
         */
        @JvmField
        var school_id: Int = 0
        @JvmField
        var school_name: String? = null
    }

    override fun onDestroy() {
        // Location is stopped and the manager unbound before super.onDestroy(), so no fix arrives
        // after the activity is gone.
        LocationManager.getInstance().stopLocation()
        LocationManager.getInstance().unbind()
        super.onDestroy()
    }

    companion object {
        /**
         * Tags the province picker's result in onActivityResult.
         */
        private const val select_province_requst_code = 666
    }
}
