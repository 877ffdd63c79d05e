/*
 * Shows a map that finds the user's position once and marks nearby printers that other code sends
 * in by local broadcast. initView registers a receiver for "MARK_POINT" intents, binds the map's
 * click and info-window callbacks to this fragment, and starts high-accuracy location every 2
 * seconds. The first successful fix centres the camera at zoom 16, stops location and adds a
 * blinking position marker. Each printer marker carries its MachineInfo, which getInfoWindow reads
 * to build a custom window. The fragment's lifecycle callbacks are passed on to the MapView, and
 * onDestroyView releases the receiver, the location client and the map.
 */
package cn.edu.brarador.cqutprint.module.printorNearby

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.MachineInfo
import cn.edu.brarador.cqutprint.base.BaseFragment

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

import java.util.ArrayList

class PrintorNearbyFragment : BaseFragment(), AMapLocationListener, AMap.OnMarkerClickListener,
    AMap.InfoWindowAdapter {

    /**
     * Set in initView and cleared in onDestroyView; the camera and marker helpers use it with !!,
     * so they must only run between those two points.
     */
    private var aMap: AMap? = null

    //声明mlocationClient对象
    private var mlocationClient: AMapLocationClient? = null

    //声明mLocationOption对象
    var mLocationOption: AMapLocationClientOption? = null

    private var markerReciever: MarkerReciever? = null

    private val maxTime = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Starts the MapView lifecycle with the saved state; onResume, onPause and onDestroyView pass
     * on the later stages.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //获取地图控件引用
        view!!.findViewById<MapView>(R.id.mapView)?.onCreate(savedInstanceState)
    }

    override fun initView() {
        //注册广播接收者
        markerReciever = MarkerReciever()
        // The action string must match the one the sender puts on its intent, or no printer marker
        // is ever drawn.
        val intentFilter = IntentFilter("MARK_POINT")
        // LocalBroadcastManager delivers only within this app's process; onDestroyView unregisters
        // the same instance.
        LocalBroadcastManager.getInstance(activity!!.applicationContext)
            .registerReceiver(markerReciever!!, intentFilter)
        //初始化地图控制器对象
        view!!.findViewById<MapView>(R.id.mapView)?.let {
            aMap = it.map
            aMap!!.uiSettings.logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_RIGHT
            //设置Marker点击事件监听
            aMap!!.setOnMarkerClickListener(this)
            //设置自定义信息
            aMap!!.setInfoWindowAdapter(this)
        }
        //初始化定位
        mlocationClient = AMapLocationClient(activity)
        //初始化定位参数
        mLocationOption = AMapLocationClientOption()
        //设置定位监听
        mlocationClient?.setLocationListener(this)
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式
        mLocationOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        //设置定位间隔为2秒
        mLocationOption?.interval = 2000L
        //设置定位参数
        mlocationClient?.setLocationOption(mLocationOption)
        // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
        // 注意设置合适的定位时间的间隔（最小间隔支持为1000ms），并且在合适时间调用stopLocation()方法来取消定位请求
        //启动定位
        mlocationClient?.startLocation()
    }


    /**
     * scare is used directly as the zoom level, so 16 gives a street-level view; moveCamera jumps
     * there without animation.
     */
    private fun setLocation(centerPoint: LatLng, scare: Int) {
        aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(centerPoint, scare.toFloat()))
    }

    //添加位置图标
    private fun markPersonPoint(latLng: LatLng, title: String, makerImg: Int) {
        // The two bitmaps are cycled by icons() with period(10) so the marker blinks, and zIndex
        // 100 keeps it above printer markers, which use 3.
        val giflist = ArrayList<BitmapDescriptor>()
        giflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_location))
        giflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.ic_location_white))
        aMap!!.addMarker(MarkerOptions().position(latLng).title(title).icons(giflist).period(10).zIndex(100f))
    }

    //打印机坐标
    private fun markPrintorPoint(machineInfo: MachineInfo) {
        val markerOptions = MarkerOptions()
        markerOptions.position(LatLng(machineInfo.latitude, machineInfo.longitude))
        // A function string containing "彩色" gets the _p icon and any other text gets _n; a null
        // string also falls back to _n.
        machineInfo.support_printer_function?.let {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(if (it.contains("彩色"))R.mipmap.ic_near_by_printer_p else R.mipmap.ic_near_by_printer_n))
        }?:run{
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_near_by_printer_n))
        }
        markerOptions.zIndex(3f)
        markerOptions.title(machineInfo.address)
        // Attaching the MachineInfo here is what lets getInfoWindow tell printer markers from the
        // position marker.
        aMap!!.addMarker(markerOptions).`object` = machineInfo
    }

    inner class MarkerReciever : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The sender must put a parcelable MachineInfo under "machineinfo"; if it is missing,
            // the !! throws inside onReceive.
            val machineInfo = intent.getParcelableExtra<MachineInfo>("machineinfo")!!
            machineInfo.let {
                markPrintorPoint(it)
                //设置地图聚焦指定位置
                if (intent.getBooleanExtra("center", false)) {
                    val latLng = LatLng(it.latitude, it.longitude)
                    setLocation(latLng, 16)
                }
            }
        }
    }

    override fun getLayoutResouceID(): Int {
        return R.layout.fragment_printor_nearby
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<MapView>(R.id.mapView).onResume()
    }

    /**
     * The receiver is removed first so no marker can be added to a map that is being torn down.
     * The location client is stopped and unhooked before its own onDestroy. The map reference is
     * cleared last.
     */
    override fun onDestroyView() {
        if (markerReciever != null)
            LocalBroadcastManager.getInstance(activity!!.applicationContext)
                .unregisterReceiver(markerReciever!!)
        if (mlocationClient != null) {
            mlocationClient?.stopLocation()
            mlocationClient?.unRegisterLocationListener(this)
            mlocationClient?.onDestroy()
        }
        view!!.findViewById<MapView>(R.id.mapView)?.onDestroy()
        aMap = null
        super.onDestroyView()
    }

    override fun onPause() {
        view!!.findViewById<MapView>(R.id.mapView).onPause()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Returning false leaves AMap's default handling in place, so a tap still opens the info
     * window.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        return false
    }

    override fun onLocationChanged(amapLocation: AMapLocation) {
        amapLocation.let {
            // Only error code 0 is treated as a fix; failures are ignored, so the client keeps
            // polling every 2 seconds until one succeeds.
            if (it.errorCode == 0) {
                //定位成功回调信息，设置相关消息

                val locationType = it.locationType//获取当前定位结果来源，如网络定位结果，详见定位类型表
                val latitude = it.latitude//获取纬度
                val longitude = it.longitude//获取经度
                val accuracy = it.accuracy//获取精度信息

                val lntlng = LatLng(latitude, longitude)
                setLocation(lntlng, 16)
                // Stopping here makes location one-shot, so the camera is centred and the position
                // marker added only once per start.
                mlocationClient!!.stopLocation() //  定位回调后停止定位
                markPersonPoint(lntlng, "当前位置", R.mipmap.ic_location)

            }
        }
    }

    /**
     * Returns null for markers without a MachineInfo, such as the current-position marker, which
     * makes AMap fall back to getInfoContents and then its default window.
     */
    override fun getInfoWindow(marker: Marker): View? {
        // 当前位置的标记没有附带打印机信息，此时使用默认信息窗
        val machineInfo = marker.`object` as MachineInfo?
        if (machineInfo != null) {
            val infoWindow = LayoutInflater.from(activity).inflate(R.layout.infowindow, null)
            val tv_title = infoWindow.findViewById<TextView>(R.id.tv_title)
            tv_title.text = machineInfo.address
            val tv_ink = infoWindow.findViewById<TextView>(R.id.tv_ink)
            tv_ink.text = "剩余墨量:  ${machineInfo.ink_remain}%"
            val tv_papers = infoWindow.findViewById<TextView>(R.id.tv_papers)
            tv_papers.text = "剩余纸张:  ${machineInfo.papers_remain}"
            val tv_function = infoWindow.findViewById<TextView>(R.id.tv_function)
            tv_function.text = "支持${machineInfo.support_printer_function}"
            // Tapping the custom window closes it.
            infoWindow.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    marker.hideInfoWindow()
                }
            })
            return infoWindow
        }
        return null
    }

    /**
     * Also returning null here means markers without printer data get AMap's stock window showing
     * their title.
     */
    override fun getInfoContents(marker: Marker): View? {
        return null
    }


}
