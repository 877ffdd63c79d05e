/*
 * Manages the signed-in user's stored data. It reads cached user info from the database, resets
 * the saved system configuration on logout, revokes QQ and WeChat authorizations, and reads or
 * toggles the auto-update flag. Both fields are injected after construction, so they must be
 * filled before any method that uses them runs.
 */
package cn.edu.brarador.cqutprint.api

import android.app.Activity
import android.util.Log
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo
import cn.edu.brarador.cqutprint.db.DbManager
import cn.edu.brarador.cqutprint.di.application.AppApplication
import com.google.gson.Gson
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import javax.inject.Inject
import rx.Observable

/**
 * Description: 用户相关信息管理类
 */
class UserManager @Inject constructor():Any(){

    /**
     * Injected after construction; reading either field before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var dbManager: DbManager
    @Inject lateinit var apiContentManager: ApiContentManager


    fun savePartner(partner: String) {
    }

    fun saveSeller(seller: String) {
    }

    fun savePrivatekey(privatekey: String) {
    }

    fun saveUserInfo(info: UserInfo) {
    }

    fun getUserInfo() : Observable<UserInfo>{
        // Looks up the rows stored under this key path; only the first row's JSON content is used.
        val result = dbManager.getContent("/user/info")
        // When at least one row exists, this emits the parsed UserInfo and then completes. When
        // there are no rows, it signals an ApiException error instead.
        return result.flatMap<UserInfo>{ list -> Observable.create { subscriber ->
            if (list.size > 0) {
                val content = list[0].content
                subscriber.onNext(Gson().fromJson(content, UserInfo::class.java))
            } else {
                subscriber.onError(ApiException(""))
            }
            subscriber.onCompleted()

            }
        }
    }


    fun userLogin(info: UserInfo) {
    }

    fun reLogin(){
    }

    fun userLogout(activity: Activity) {
        // Clears the token, school, province, first-visit flags and auto-update flag, then saves
        // the config before revoking third-party logins.
        val systemConfig = apiContentManager.systemCofig
        // The global token is cleared first so that the saved config copies the null value.
        AppApplication.token = null
        systemConfig.token = AppApplication.token
        systemConfig.printSchoolID = 0
        systemConfig.printSchoolname = ""
        systemConfig.isFirstIntoMyOrder = false
        systemConfig.isFirstIntoMyLib = false
        systemConfig.isFirstIntoPrintList = false
        systemConfig.isAutoUpdate = false
        systemConfig.province_id = 0
        systemConfig.province_name = ""
        systemConfig.firstCreateOrder =""
        apiContentManager.updateSystemConfig(systemConfig)
        //注销QQ
        if (UMShareAPI.get(activity).isAuthorize(activity, SHARE_MEDIA.QQ)) {
            // Revocation runs only when QQ is currently authorized. Its outcome arrives through
            // this listener, which logs completion and ignores errors and cancellation.
            UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.QQ, object : UMAuthListener {
                override fun onStart(share_media: SHARE_MEDIA) {

                }

                override fun onComplete(share_media: SHARE_MEDIA, i: Int, map: Map<String, String>) {
                    Log.d("UserManager","QQ deleteOauth onComplete")
                }

                override fun onError(share_media: SHARE_MEDIA, i: Int, throwable: Throwable) {

                }

                override fun onCancel(share_media: SHARE_MEDIA, i: Int) {

                }
            })
        }

        //注销微信
        if (UMShareAPI.get(activity).isAuthorize(activity, SHARE_MEDIA.WEIXIN)) {
            // The same revocation for WeChat runs independently of the QQ result and uses the same
            // log-only handling.
            UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                override fun onStart(share_media: SHARE_MEDIA) {

                }

                override fun onComplete(share_media: SHARE_MEDIA, i: Int, map: Map<String, String>) {
                    Log.d("UserManager","WEIXIN deleteOauth onComplete")
                }

                override fun onError(share_media: SHARE_MEDIA, i: Int, throwable: Throwable) {

                }

                override fun onCancel(share_media: SHARE_MEDIA, i: Int) {

                }
            })
        }

    }
    val privateKey: String?
        get() = null

    val seller: String?
        get() = null

    /**
     * Changes and saves only the auto-update flag; if no config is available, nothing is changed.
     */
    fun switchAutoUpdate(auto:Boolean) {
        val systemConfig = apiContentManager.systemCofig
        if (systemConfig != null)
        {
            systemConfig.isAutoUpdate = auto
            apiContentManager.updateSystemConfig(systemConfig)
        }
    }

     /**
      * Returns false when no config is available, so auto-update defaults to off.
      */
     fun checkAutoUpdate():Boolean {
         val systemConfig = apiContentManager.systemCofig
         return if (systemConfig != null)
         {
             systemConfig.isAutoUpdate
         }
         else
         {
             false
         }
    }
}
