/*
 * Lets the user pick a province and hands its name and id back to the caller through setResult,
 * then finishes. initView wires everything: the presenter loads provinces into the shared list and
 * answers through onGetProvinceSuccess or onGetProvinceFailed, while a granted location permission
 * leads to getLocation. The location library then calls onLocationChanged, which leads to
 * onLocationSuccess or onLocationFailed. Those swap the single list header between a
 * located-province row and a retry row. The fields flag and maxTime carry state between these
 * location callbacks.
 */
package cn.edu.brarador.cqutprint.module.selectSchool.view

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.Province
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.RxPermissionUtils
import cn.edu.brarador.cqutprint.module.selectSchool.SelectProvinceContract
import cn.edu.brarador.cqutprint.module.selectSchool.presenter.SelectProvincePresenter2
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.utils.gaode.LocationManager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.tbruyelle.rxpermissions.Permission

import kotlinx.android.synthetic.main.activity_select_city.*

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class SelectProvinceActivity : BaseActivity(),
    SelectProvinceContract.ISelelctProvinceView,
    AMapLocationListener {
    private var progress_bar: ProgressBar? = null
    private var flag=false
    /**
     * Filled only in place by onGetProvinceSuccess and never reassigned, so the instance given to
     * the adapter in initView stays the one being filled.
     */
    private val list = mutableListOf<Province>()
    private lateinit var adapter: SelectProvinceAdapter2
    private lateinit var presenter: SelectProvincePresenter2
    private lateinit var location_view:View
    private lateinit var location_failed_view:View
    private var tv_provinceName:TextView? = null
    /**
     * Counts how many more failed location callbacks are tolerated; getLocation resets it to 1
     * before each attempt.
     */
    private var maxTime=1

    override fun initView() {
        initTopBar("选择省市")
        topBar.setonLeftBtnClickListener(object :TopBar.onLeftBtnClickListener{
            override fun onLeftBtnClick() {
               finish()
            }
        })

        presenter= SelectProvincePresenter2(this)
        adapter= SelectProvinceAdapter2(this,list)


        location_view=View.inflate(this,R.layout.layout_select_province_header,null)
        progress_bar=location_view.findViewById(R.id.progress_bar)
        tv_provinceName=location_view.findViewById<TextView>(R.id.tv_location)
        tv_provinceName?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // Trimming removes leading and trailing whitespace and control characters, so a
                // blank label is ignored by the check below.
                val pName= tv_provinceName!!.text.toString().trim { it <= ' ' }
                if (!TextUtils.isEmpty(pName)){
                    // Matches the first list entry whose name contains the located name. The list
                    // must already be loaded, otherwise -1 comes back and the tap does nothing.
                    val p=findProvincePosition(pName)
                    if (p!=-1){
                        val intent= Intent()
                        intent.putExtra("province_name",pName)
                        intent.putExtra(
                            "province_id",list[p].province_id
                        )
                        setResult(Activity.RESULT_OK,intent)
                        finish()
                    }
                }
            }
        })

        location_failed_view=View.inflate(this, R.layout.layout_select_province_failed_header,null)
        location_failed_view.findViewById<TextView>(R.id.tv_tringLocation).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                getLocation()
            }
        })

        // The header must be added before the adapter is set, because it shifts item positions by
        // one.
        listView.addHeaderView(location_view)
        listView.adapter=adapter
        listView.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 is the single header row. Header swaps remove one header before
                // adding the other, so headerViewsCount stays 1, and a tap at position 3 maps to
                // list[2].
                if (position!=0) {
                    val item_name=list[position-listView.headerViewsCount].province_name
                    if (position-listView.headerViewsCount<list.size
                        &&!TextUtils.isEmpty(item_name)){
                        val name = list[position-listView.headerViewsCount].province_name
                        val intent=Intent()
                        intent.putExtra("province_name",name)
                        intent.putExtra(
                            "province_id",list[position-listView.headerViewsCount].province_id
                        )
                        setResult(Activity.RESULT_OK,intent) //返回省份数据, code:-1 -> ok
                        finish()
                    }
                }
            }
        })

        // The manager is initialised here because getLocation, reached from the permission result
        // below, calls startLocation on it.
        LocationManager.getInstance().init(this)

        presenter.getProvince(retrofit.create(ApiService::class.java))
        refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                presenter.getProvince(retrofit.create(ApiService::class.java))
            }
        })
        // A null permission falls through to the else branch and is treated like a granted one.
        // Any error from the permission stream shows the retry header instead.
        RxPermissionUtils.getLocationPermission(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<Permission> {
                override fun call(permission: Permission?) {
                    if (permission != null && !permission.granted) {  //没有定位权限
                        addLocationFailedHeader()
                    } else {
                        getLocation()
                    }
                }
            },object : Action1<Throwable> {
                override fun call(e: Throwable?) {
                    addLocationFailedHeader()
                }
            })

    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_select_city
    }

    override fun onResume() {
        super.onResume()
    }
    private fun addLocationHeader(){
        // Swaps headers only when the located row is not on screen, so at most one of the two
        // headers is attached at a time.
        if (!location_view.isShown){
            listView.removeHeaderView(location_failed_view)
            listView.addHeaderView(location_view)
        }
    }
    private fun addLocationFailedHeader(){
        if (!location_failed_view.isShown){
            listView.removeHeaderView(location_view)
            listView.addHeaderView(location_failed_view)
        }
    }

    override fun onGetProvinceSuccess(provinceList: List<Province>) {
        list.clear()
        list.addAll(provinceList)
        adapter.notifyDataSetChanged()
        // The same refresh path also serves the first load from initView, when no refresh is
        // running.
        if (refresh_layout.isRefreshing){
            refresh_layout.isRefreshing=false
        }
        if (list.isEmpty()){
            setEmptyView() //设置空视图
        }

    }
    /**
     * The view starts as GONE. ListView.setEmptyView then shows or hides it depending on whether
     * the adapter is empty. It is attached to the list's grandparent, which must be a ViewGroup or
     * the cast throws.
     */
    private fun setEmptyView(){
        val view=View.inflate(this,R.layout.layout_lib_empty_view,null) as ConstraintLayout
        view.layoutParams=RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT)
        view.findViewById<TextView>(R.id.tv_empty).text=resources.getString(R.string.no_school_province)
        view.findViewById<ImageView>(R.id.image).setImageResource(R.mipmap.province_no_school)
        view.visibility= View.GONE

        (listView.parent.parent as ViewGroup).addView(view)
        listView.setEmptyView(view)
    }

    override fun onGetProvinceFailed(msg: String) {
        if (refresh_layout.isRefreshing){
            refresh_layout.isRefreshing=false
        }
    }

    override fun onLocationSuccess(provinceName:String) {
        // When flag is set, the located header replaces a retry header that a failed attempt may
        // have put in its place. getLocation sets flag before every attempt.
        if (flag){
            addLocationHeader()
        }
        tv_provinceName?.text=provinceName
        progress_bar?.visibility=View.GONE
        flag=true
    }

    override fun onLocationFailed() {
        addLocationFailedHeader()
    }

    /**
     * Called from the permission result and from the retry header's click. It shows the spinner
     * until onLocationSuccess hides it.
     */
    private fun getLocation(){
        maxTime=1
        progress_bar?.visibility=View.VISIBLE
        flag=true
       LocationManager.getInstance().startLocation(this)
    }

    /**
     * Only a success stops the location updates early. With maxTime reset to 1, the first failed
     * callback lowers it to 0 and the second one stops updates and shows the retry header, so two
     * failures in a row end the attempt.
     */
    override fun onLocationChanged(aMapLocation: AMapLocation) {
        if (aMapLocation.errorCode== AMapLocation.LOCATION_SUCCESS){
            val province= aMapLocation.province
            onLocationSuccess(province)
            LocationManager.getInstance().stopLocation()
        }else{
            // allow maxTime further failed callbacks before giving up
            if (maxTime>0){
                maxTime--
            } else{
                LocationManager.getInstance().stopLocation()
                onLocationFailed()
            }
        }
    }

    /**
     * A linear scan that skips entries with empty names. For example, a list name "AB" matches a
     * located "A", but a located "AB" does not match a list name "A".
     */
    private fun findProvincePosition(pName: String): Int{
        val length=list.size
        for (i in 0 until length){
            val item: String? = list[i].province_name
            if (!TextUtils.isEmpty(item) && item!!.contains(pName)) return i
        }
        return -1
    }

    /**
     * Case-insensitive lookup of the first province whose index field equals the letter, returning
     * -1 when none does.
     */
    private fun findIndex(letter: String): Int{
        return list.indexOfFirst {
            it.index.equals(letter,ignoreCase = true)
        }
    }
    override fun onDestroy() {
        // Unbinding before the activity is destroyed stops further location callbacks from
        // reaching this instance.
        LocationManager.getInstance().unbind()
        super.onDestroy()
    }

}
