/*
 * Handles a click on the watch-video entry and enforces a minimum gap between rewarded videos. The
 * time of the last successful view is kept as a formatted string in shared preferences. If that
 * string is missing or empty, the ad dialog opens at once; otherwise it opens only after the
 * configured interval has passed. On ad success, the watch_video view's tag is passed as an Int to
 * obtainTask, and the current time becomes the new last view.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.utils.AdUtil

import com.umeng.analytics.MobclickAgent

import java.text.SimpleDateFormat
import java.util.Date

import rx.functions.Action1

class WatchVideoAction(private val activity: DailyTaskActivity) : Action1<Void> {
    override fun call(v: Void?) {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val preferences = activity.getSharedPreferences("GUANGDIAN_MAOMAO", Context.MODE_PRIVATE)
        val currentTime = preferences.getString("VIDEO_TIME_INTERVAL", "")
        if (currentTime != null && currentTime.isNotEmpty()) {
            // 有保存时间了 需要查看间隔时间是否符合
            val adInterval = preferences.getInt("AD_REWARD_VIDEO_TIME_INTERVAL", 60)
            val nowDate = Date()
            val nowTime = nowDate.time
            // parse throws if the stored string is not in yyyy-MM-dd HH:mm:ss form.
            val last = simpleDateFormat.parse(currentTime)
            val lastTime = last.time
            if ((nowTime - lastTime) >= (adInterval * 1000)) {
                val editor = preferences.edit()
                // The last time is cleared before the ad shows, and only onSuccess with a non-null
                // tag writes it back, so a failed ad leaves the next click unthrottled.
                editor.remove("VIDEO_TIME_INTERVAL")
                editor.apply()
                MobclickAgent.onEvent(activity.mContext, "pure_watch_video_click")
                activity.adUtil!!.showDialog(object : AdUtil.AdListener {
                    override fun onSuccess(ctag: Int) {
                        val tag = activity.findViewById<ConstraintLayout>(R.id.watch_video).tag
                        if (tag != null) {
                            // This reuses the editor created before the dialog, and the new
                            // timestamp starts the next interval.
                            editor.putString("VIDEO_TIME_INTERVAL", simpleDateFormat.format(Date()))
                            editor.apply()
                            MobclickAgent.onEvent(activity.mContext, "pure_watch_video_success")
                            activity.viewModel.obtainTask(tag as Int, "${activity.apiContentManager.systemCofig.school_id}")
                        }
                    }

                    override fun onFail() {

                    }

                })
            } else {
                activity.showShortToast("观看激励视频间隔时间太短了、休息一下再来看吧")
            }
        } else {
            // This is the same dialog flow as the branch above, without the interval check.
            val editor = preferences.edit()
            editor.remove("VIDEO_TIME_INTERVAL")
            editor.apply()
            MobclickAgent.onEvent(activity.mContext, "pure_watch_video_click")
            activity.adUtil!!.showDialog(object : AdUtil.AdListener {
                override fun onSuccess(ctag: Int) {
                    val tag = activity.findViewById<ConstraintLayout>(R.id.watch_video).tag
                    if (tag != null) {
                        editor.putString("VIDEO_TIME_INTERVAL", simpleDateFormat.format(Date()))
                        editor.apply()
                        MobclickAgent.onEvent(activity.mContext, "pure_watch_video_success")
                        activity.viewModel.obtainTask(tag as Int, "${activity.apiContentManager.systemCofig.school_id}")
                    }
                }

                override fun onFail() {

                }

            })
        }
    }
}
