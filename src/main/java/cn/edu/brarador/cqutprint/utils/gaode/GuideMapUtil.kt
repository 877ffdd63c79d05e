package cn.edu.brarador.cqutprint.utils.gaode

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import cn.edu.brarador.cqutprint.R

import java.net.URISyntaxException

object GuideMapUtil {
    val GAODE_PACKAGENAME = "com.autonavi.minimap"
    val BAIDU_PACKAGENAME = "com.baidu.BaiduMap"
    val TENCENT_PACKAGENAME = "com.tencent.map"

    /**
     * 启动高德地图进行导航。
     * @param longitude 经度
     * @param latitude 纬度
     */
    fun gaodeGuide(context: Context, longitude: String, latitude: String) {
        // Only when the package name appears in the installed list is the androidamap URI used;
        // otherwise control drops to the store fallback.
        if(isAvilible(context, GAODE_PACKAGENAME)){
            try {
                // The query puts lat before lon, names the point with fixed text, and sends the
                // app name as sourceApplication.
                val intent: Intent = Intent.getIntentOld(
                        ("androidamap://navi?sourceApplication="
                                + context.getString(R.string.app_name).toString()
                                + "&poiname=我的目的地&lat="
                                + latitude + "&lon=" + longitude
                                + "&dev=0"))
                context.startActivity(intent)
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(context,"您尚未安装高德地图",Toast.LENGTH_LONG).show()
            val uri = Uri.parse("market://details?id=$GAODE_PACKAGENAME")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        }
    }

    /**
     * 启动腾讯地图进行导航。
     * @param longitude 经度
     * @param latitude 纬度
     */
    fun tencentGuide(context: Context, longitude: String, latitude: String) {
        val stringBuilder = java.lang.StringBuilder()
        stringBuilder.append("routeplan?type=drive")
        stringBuilder.append("&from=" + "&fromcoord=")
        stringBuilder.append("&to=" + "&tocoord=")
        stringBuilder.append(latitude).append(",").append(longitude)
        stringBuilder.append("&policy=1")

        val url = ("qqmap://map/" + stringBuilder) + "&referer=" + context.getResources().getString(R.string.app_name)
        if(isAvilible(context, TENCENT_PACKAGENAME)){
            try {
                // parseUri with flags 0 reads the text as a plain data URI, and it throws
                // URISyntaxException on malformed input, which is only printed.
                val intent = Intent.parseUri(url, 0)
                context.startActivity(intent)
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(context,"您尚未安装腾讯地图",Toast.LENGTH_LONG).show()
            val uri = Uri.parse("market://details?id=$TENCENT_PACKAGENAME")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        }
    }

    /**
     * 启动百度地图进行导航
     * @param longitude 经度
     * @param latitude 纬度
     */
    fun baiduGuide(context: Context, longitude: String, latitude: String, destination_name: String) {
        GpsUtil.gcj02_To_Bd09(latitude.toDouble(), longitude.toDouble())
        val intent: Intent
        if(isAvilible(context, BAIDU_PACKAGENAME)){
            try {
                intent = Intent("android.intent.action.VIEW")
                // destination_name and the coordinates are inserted raw, in latitude,longitude
                // order, with transit mode.
                intent.setData(Uri.parse("baidumap://map/direction?origin=我的位置&destination=name:$destination_name|latlng:$latitude,$longitude&mode=transit&sy=3&index=0&target=1"))
                context.startActivity(intent)
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(context,"您尚未安装百度地图",Toast.LENGTH_LONG).show()
            val uri = Uri.parse("market://details?id=$BAIDU_PACKAGENAME")
            intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        }
    }

    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param packageName：应用包名
     */
    fun isAvilible(context: Context, packageName: String): Boolean {
        val packageManager = context.getPackageManager()

        //获取所有已安装程序的包信息
        val packageInfos = packageManager.getInstalledPackages(0)
        // Names are gathered into a list and then searched with contains, so matching is exact and
        // case-sensitive.
        val packageNames: MutableList<String> = ArrayList<String>()

        // If the package query returns null, the list stays empty and the method returns false.
        if (packageInfos != null) {
            for (i in packageInfos.indices) {
                val packageName: String = packageInfos[i].packageName
                packageNames.add(packageName)
            }
        }
        return packageNames.contains(packageName)
    }
}
