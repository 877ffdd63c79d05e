/*
 * Handles JPush callbacks. When the user taps a push notification, it reads "newhigh" from the
 * notification extras, opens MainNewActivity with that value as an extra, posts a
 * SplashActivity.FinishAfterStart event on the default Bus and records a "push_click" analytics
 * event. Custom messages are only logged.
 */
package cn.edu.brarador.cqutprint.jpush

import android.content.Context
import android.content.Intent
import android.util.Log

import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.home.view.SplashActivity
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.mcxiaoke.bus.Bus
import com.umeng.analytics.MobclickAgent

import org.json.JSONObject

class JPushReceiver : JPushMessageReceiver() {
    override fun onNotifyMessageOpened(
        context: Context,
        notificationMessage: NotificationMessage
    ) {
        super.onNotifyMessageOpened(context, notificationMessage)
        Log.i("jpush", "onNotifyMessageOpened context=$context notificationMessage=$notificationMessage")
        // Missing or malformed extras fall back to an empty object, so optString yields an empty
        // string and the activity still opens.
        val json=try { JSONObject(notificationMessage.notificationExtras) } catch (e: Exception) { JSONObject() }
        val routestr=json.optString("newhigh")
        val it=Intent(context,MainNewActivity::class.java)
        // A receiver's context is not an Activity, so startActivity needs the new-task flag here.
        it.flags= Intent.FLAG_ACTIVITY_NEW_TASK//启动方式
        Log.i("jpush","routestr=$routestr has="+routestr.contains("mywallet",true))
        it.putExtra("newhigh",routestr)
        context.startActivity(it)
        Bus.getDefault().post(SplashActivity.FinishAfterStart())
        MobclickAgent.onEvent(context,"push_click")
    }
    override fun onMessage(context: Context, customMessage: CustomMessage) {
        super.onMessage(context, customMessage)
        Log.i("jpush", "onNotifyMessageOpened context=$context customMessage=$customMessage")
    }
}
