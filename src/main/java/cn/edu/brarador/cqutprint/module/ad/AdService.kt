/*
 * Runs ad fetching and ad click-record upload on a background looper owned by an AdEngine.
 * Requests arrive as a start intent flagged "splash" or as local broadcasts (GET_AD_LIST,
 * FEEDBACK_AD_CLICK_INO), and each becomes an AdEngine task posted to mHandler. The engine reports
 * back through the listener methods, which pass results to AdManager: fetched ads are saved and
 * announced, failures reported, and uploaded click records cleared. onCreate must build the
 * manager, engine, handler and receiver in that order before any request is posted, and onDestroy
 * unregisters the receiver before stopping the looper.
 */
package cn.edu.brarador.cqutprint.module.ad

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.edu.brarador.cqutprint.di.application.AppApplication
import cn.edu.brarador.cqutprint.module.ad.domain.Ad
import cn.edu.brarador.cqutprint.module.ad.domain.AdInfo
import cn.edu.brarador.cqutprint.module.ad.domain.AdZoneInfo

class AdService : Service(),AdEngine.OnPostAdZoneInfoListener, AdEngine.OnGetAdListener{

    @Retention(AnnotationRetention.SOURCE)
    annotation class AdActions

    override fun onBind(intent: Intent): IBinder? {
       return null
    }
    companion object {
        const val GET_AD_LIST = "GET_AD_LIST"   //获取新广告列表
        const val FEEDBACK_AD_CLICK_INO = "FEEDBACK_AD_CLICK_INO"  //上传广告点击记录

        private const val TAG = "adporun"
    }

    /**
     * Missing extras default to 0, so a broadcast without zone_id still fetches zone 0; only a
     * negative zone id is ignored.
     */
    inner class MyReciever : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action) {
                GET_AD_LIST -> {
                    Log.d(TAG,"收到获取广告列表广播")
                    val schoolId = intent.getIntExtra("school_id",0)
                    val zoneId = intent.getIntExtra("zone_id",0)
                    val materialNum = intent.getIntExtra("material_num",0)
                    if (zoneId >= 0){
                        getAdsList(zoneId,schoolId,materialNum)
                    }
                }
                FEEDBACK_AD_CLICK_INO -> {
                    // Upload is attempted only when check finds updated records; an empty result
                    // posts nothing.
                    val clickList=  check()
                    Log.d(TAG,"查询到新广告播放点击记录" + clickList.size)
                    if (clickList.size > 0)  {
                        val schoolId = intent.getIntExtra("school_id",0)
                        val adzoneInfo = AdZoneInfo()
                        adzoneInfo.school_id = schoolId
                        adzoneInfo.zone_ad_info = clickList
                        // mHandler is set in onCreate before the receiver is registered, so it is
                        // non-null whenever a broadcast arrives.
                        mHandler!!.post(AdEngine.PostAdZoneInfo(adzoneInfo))
                    }
                }
            }
        }
    }
    /**
     * One receiver instance is kept so the same object can be unregistered in onDestroy.
     */
    private val myReciever = MyReciever()

    /**
     * Null until onCreate runs; every use after that relies on onCreate having completed.
     */
    private var mHandler: Handler? = null
    private var adEngine: AdEngine? = null
    private var adManager: AdManager? = null

    override fun onCreate() {
        super.onCreate()
        // AdManager is built on the app component's database manager and backs both stored ads and
        // click records.
        adManager = AdManager.getInstance((AppApplication.get(this).appComponent).getDbManager())
        adEngine = AdEngine("ADENGINE")
        adEngine!!.setOnGetAdListener(this)
        adEngine!!.setOnPostAdZoneInfoListener(this)
        adEngine!!.start()   //开启thread的消息循环loop，必须在handler创建之前调用
        // Binding to the engine's looper makes every posted task run on that background thread,
        // not the main thread.
        mHandler = Handler(adEngine!!.looper,Handler.Callback{ msg: Message ->
        //所有消息都直接视为已处理
            when(msg.what){
            else ->true
            }
        })
//注册广播接收器
        val intentFilter= IntentFilter()
        intentFilter.addAction(GET_AD_LIST)
        intentFilter.addAction(FEEDBACK_AD_CLICK_INO)
        // Registered last, after the handler exists, so no broadcast can reach a null mHandler.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReciever,intentFilter)

        Log.i(TAG,"创建 onCreate")

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG,"onStartCommand")
        // The intent may be null when the system restarts the service; the flag must be present
        // and true to trigger a fetch.
        if (intent != null && intent.hasExtra("splash")
                && intent.getBooleanExtra("splash", false)) {
            //从闪屏页启动的，去请求广告
            val schoolId = intent.getIntExtra("school_id",0)
            val zoneId = intent.getIntExtra("zone_id",0)
            val materialNum = intent.getIntExtra("material_num",0)
            // Same rule as the broadcast path: a missing zone_id reads as 0 and still fetches.
            if (zoneId >= 0){
                getAdsList(zoneId,schoolId,materialNum)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun getAdsList(zoneId : Int, schoolId: Int, materialNum: Int) {
        Log.i(TAG,"getAdsList" + AdEngine.GetAdsList(zoneId, schoolId,materialNum))
        // Posting returns at once; the result comes back later through onGetAdListSuccess or
        // onFaild.
        mHandler!!.post(AdEngine.GetAdsList(zoneId, schoolId,materialNum))
    }

    override fun onUnbind(intent: Intent): Boolean {
        // Drops every task and message still queued, so earlier fetches or uploads that have not
        // run yet never will.
        mHandler!!.removeCallbacksAndMessages(null)
        Log.d(TAG,"onUnbind")
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        // Unregistering first stops broadcasts from posting onto a looper that is quitting; quit
        // also discards tasks still queued.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReciever)
        adEngine?.looper?.quit()
        super.onDestroy()
    }

    /**
     * 取出已更新的广告记录，按zone_id归类
     * */
    private fun check(): List<AdInfo> {
        val updatedList: MutableList<AdInfo> = ArrayList()
        //中间集合，按zone_id归类记录
        val zoneIdMap = HashMap<Int, MutableList<AdInfo.AdInfoBean>>()
        // Example: records for zones 3, 5, 3 give two AdInfo, zone 3 holding two records and zone
        // 5 one.
        val recordList = adManager!!.queryAdInfoUpdated()
        //遍历查询到的更新记录，按zone_id装入相应集合
        for (i in recordList.indices) {
            val zoneId = recordList[i].zone_id
            // The first record seen for a zone creates that zone's list, and later ones append to
            // it.
            if (zoneIdMap.containsKey(zoneId)) {
                zoneIdMap[zoneId]!!.add(recordList[i])
            } else {
                zoneIdMap[zoneId] = ArrayList<AdInfo.AdInfoBean>()
                zoneIdMap[zoneId]!!.add(recordList[i])
            }
        }
        // Output order follows HashMap iteration, not the order the records were queried.
        val iterator = zoneIdMap.iterator()
        //将一个id的更新记录集合装入一个ad_info
        while (iterator.hasNext()) {
            val element = iterator.next()
            val adInfo = AdInfo()
            adInfo.zone_id = element.key
            adInfo.ad_info = element.value
            updatedList.add(adInfo)
        }
        return updatedList
    }
    /**
     * 获取广告数据后的回调，保存更新广告信息
     */
    override fun onGetAdListSuccess(zoneId: Int, adList: List<Ad>) {
        adManager!!.updateAdList(adList) //保存更新
        // Stores the fetched ads first, then tells AdManager that ads for zoneId are ready.
        adManager!!.onNewAdReady(applicationContext, zoneId, adList)
    }

    override fun onFaild(msg: String, zoneId: Int) {
        Log.d(TAG,"获取广告列表失败：$msg   zone_id:$zoneId")
        // On failure nothing is stored; AdManager is only told that this zone's fetch failed.
        adManager!!.onNewAdFailed(applicationContext, zoneId)
    }

    override fun setAdsPart() {
        adManager!!.onSetPartAd(applicationContext)
    }

    override fun onPostAdZoneInfoSuccess(adZoneInfo: AdZoneInfo) {
        //回传成功后清除已回传的记录，从最外层开始遍历AdZoneInfo{}
        for (zoneIdInfo in adZoneInfo.zone_ad_info) {
            // Only records that were in the uploaded batch are cleared, one by one; records added
            // after check ran stay for a later upload.
            for (AdInfo in zoneIdInfo.ad_info) {
                adManager!!.clearAdInfoQueue(AdInfo)
            }
        }
    }

    override fun onPostAdZoneInfoFailed(msg: String) {
        // Nothing is cleared when the upload fails, so the records remain in the database.
        Log.d("lzs", "回传广告展示点击信息失败")
    }
}
