/*
 * Keeps one process-wide wrapper around an AMap location client. init creates the client; a later
 * init call instead stops the running client and detaches the last listener. startLocation then
 * sets high-accuracy updates every 2000 ms and starts them. stopLocation or unbind destroys the
 * client, after which init must run again before startLocation does anything. The listener is held
 * only through a weak reference.
 */
package cn.edu.brarador.cqutprint.utils.gaode;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.lang.ref.WeakReference;

public class LocationManager {

    private static LocationManager locationManager;
    /**
     * Weak, so a listener the caller drops can be garbage-collected.
     */
    private WeakReference<AMapLocationListener> listenerRef;
    private AMapLocationClient mlocationClient = null;


    /**
     * The holder class is loaded on the first getInstance call, so the class loader creates the
     * single instance lazily and thread-safely.
     */
    static class LocationManagerHolder {
        private static LocationManager locationManager = new LocationManager();
    }

    private LocationManager() {

    }

    public static LocationManager getInstance() {
        return  LocationManagerHolder.locationManager;
    }

    //初始化定位
    public LocationManager init(Context context) {
        // Once a client exists, later calls reuse it and ignore the new context.
        if (mlocationClient == null) {
            //初始化定位
            mlocationClient = new AMapLocationClient(context);
        } else if (mlocationClient != null) {
            //停止当前定位并移除已注册的监听
            mlocationClient.stopLocation();
            if (listenerRef != null && listenerRef.get() != null) {
                mlocationClient.unRegisterLocationListener(listenerRef.get());
            }
        }
        return this;
    }


    //开始定位
    public void startLocation(AMapLocationListener mLocationListener) {

        // Stored before the null check, so it is remembered even when no client exists and nothing
        // starts.
        listenerRef = new WeakReference<>(mLocationListener);
        if (mlocationClient != null) {
            AMapLocationClientOption mLocationOption = null;
            //初始化AMapLocationClientOption对象

            mLocationOption = new AMapLocationClientOption();
            //初始化定位参数
            //设置定位监听
            mlocationClient.setLocationListener(listenerRef.get());
            //设置定位模式为Hight_Accuracy高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(2000);
            //设置定位参数
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);// 设置网络请求的协议（http,https）
            // The protocol set just above is a static setting that applies beyond this option
            // object.
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
    }




    //停止定位并销毁
    public void stopLocation() {
        if(mlocationClient!=null){
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
            // Clearing the field lets a later init build a new client.
            mlocationClient = null;
        }

    }

    //解绑定位监听
    public void unbind() {
        if (mlocationClient != null) {
            // Teardown here happens only if startLocation ever stored a listener; otherwise the
            // client stays alive.
            if (listenerRef != null) {
                mlocationClient.unRegisterLocationListener(listenerRef.get());
                mlocationClient.onDestroy();
                mlocationClient = null;
            }
        }
    }

}
