/*
 * Downloads an update APK in a started service and hands it to the system package installer.
 * onStartCommand reads an UpdateInfo extra, derives the save path from its version code and keeps
 * the expected MD5. An existing file at that path whose MD5 matches goes straight to
 * onDownLoadFinish; otherwise UpdateUtil starts a download with this service as listener. The
 * callbacks then show a progress notification on start and update it on progress. On finish they
 * check the MD5 before installing, and delete the file and report failure when the check fails.
 */
package cn.edu.brarador.cqutprint.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.UpdateInfo
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.utils.DownloadUtil
import cn.edu.brarador.cqutprint.utils.MD5Util
import cn.edu.brarador.cqutprint.utils.ToastUtils
import cn.edu.brarador.cqutprint.utils.UpdateUtil
import java.io.File
import java.io.IOException

class DownLoadService: Service(), DownloadUtil.DownLoadListener {
    /**
     * Channel id used both when creating the channel and on the Android O builder.
     */
    private val channel="download_channel"
    private var mContext: Context? = null
    private lateinit var mNotification: NotificationManager
    private lateinit var builder: NotificationCompat.Builder
    /**
     * savePath and expectedMd5 are set in onStartCommand before any download begins and are read
     * again when onDownLoadFinish runs.
     */
    private var savePath:String=""
    private var expectedMd5:String?=null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        mContext=this@DownLoadService
        intent?.let {
            val updateInfo = intent.getParcelableExtra<UpdateInfo>("updateInfo")
            updateInfo?.let {
                // For example, version_code 12 gives the update directory path followed by 12.apk.
                savePath = CommonUtil.getUpdateApkPath() + it.version_code + ".apk"
                expectedMd5 = it.new_md5
                val file=File(savePath)
                if(file.exists()){
                    var md5:String?=null
                    try {
                        md5 = MD5Util.getFileMD5String(file)
                    }catch (e:IOException){}
                    // Both the computed and the expected hash must be non-empty, and the
                    // comparison ignores case.
                    if(!TextUtils.isEmpty(md5)&& !TextUtils.isEmpty(it.new_md5)&&md5.equals(it.new_md5,true)){
                        //md5校验成功后 直接安装
                        onDownLoadFinish()
                        // Leaves only the let block, so the download is skipped but
                        // super.onStartCommand still runs.
                        return@let
                    }

                }
                CommonUtil.makeDir()
                Log.i("version","开始下载")
                UpdateUtil.startDownLoad(it.apk_url,savePath,this)
            }

        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 初始化通知
     */
    private fun initNotification(){
        Log.i("version","初始化通知")
        // mNotification and builder are lateinit and assigned only here, so onProgressUpdate
        // depends on onDownLoadStart having run first.
        mNotification= getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        //创建NotificationChannel兼容8.0
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            val importance=NotificationManager.IMPORTANCE_HIGH
            val mChannel= NotificationChannel(channel,"下载",importance)
            mNotification.createNotificationChannel(mChannel)

            builder=NotificationCompat.Builder(this,channel)
                .setContentTitle("新版流海下载")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("下载进度：0%")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setChannelId(channel)
                .setProgress(100,0,false)
        }else{
            builder=NotificationCompat.Builder(this)
                .setContentTitle("新版流海下载")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("下载进度：0%")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setProgress(100,0,false)
        }
        // Id 1001 is shared by every notify and cancel call, so they all act on one notification.
        mNotification.notify(1001,builder.build())

    }
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * 下载回调
     */
    override fun onDownLoadStart() {
       //通知栏
       initNotification()

    }

    override fun onProgressUpdate(pro: Int) {
        Log.i("version","下载进度：$pro%")
        builder.setContentText("下载进度：$pro%")
        builder.setProgress(100,pro,false)
        mNotification.notify(1001,builder.build())
        //进度为100 取消通知
        if (pro==100){
            // At 100 the notification is shown once more and then removed immediately.
            mNotification.cancel(1001)
        }
    }

    override fun onDownLoadFinish() {
        //md5校验不通过则不安装
        if (!isApkValid(savePath)) {
            File(savePath).delete()
            onDownLoadFaild()
            return
        }
        //安装
        installApk(savePath)

    }

    private fun isApkValid(path:String):Boolean{
        val expected = expectedMd5
        // An absent or empty expected hash skips verification and accepts the file.
        if (TextUtils.isEmpty(expected)) return true
        val md5: String? = try {
            MD5Util.getFileMD5String(File(path))
        } catch (e: IOException) {
            null
        }
        // A computed ABC1 against an expected abc1 passes because case is ignored; an unreadable
        // file yields null and fails.
        return !TextUtils.isEmpty(md5) && md5.equals(expected, true)
    }

    override fun onDownLoadFaild() {
        //提示下载失败
        ToastUtils.showToast(this,"更新应用失败")
    }

    /**
     * 安装
     */
    private fun installApk(path:String){
        //安装
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            // From Android N a content URI from the FileProvider authority replaces the file URI;
            // the read grant lets the installer open it.
            val uri = FileProvider.getUriForFile(this, "cn.edu.brarador.cqutprint.fileprovider", File(path))
            val intent = Intent(Intent.ACTION_VIEW)
            // NEW_TASK is needed because the activity is started from a service context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            startActivity(intent)
        }else{
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val url = "file://$path"
            val uri=Uri.parse(url)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            startActivity(intent)
        }
    }
}
