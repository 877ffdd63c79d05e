/*
 * After a successful ad, and only when the watch_video view carries a tag, this stores the current
 * time (formatted by format) under VIDEO_TIME_INTERVAL and logs an event. It then asks the
 * viewModel to obtain the task whose id is that tag, which must be an Int, for the configured
 * school. A failed ad does nothing.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.content.SharedPreferences

import androidx.constraintlayout.widget.ConstraintLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.utils.AdUtil

import com.umeng.analytics.MobclickAgent

import java.text.SimpleDateFormat
import java.util.Date

class WatchVideoAdListener(private val activity: DailyTaskActivity,
                           private val editor: SharedPreferences.Editor,
                           private val format: SimpleDateFormat):AdUtil.AdListener {
    override fun onSuccess(code: Int) {
        if (activity.findViewById<ConstraintLayout>(R.id.watch_video).tag != null) {
            editor.putString("VIDEO_TIME_INTERVAL", format.format(Date()))
            editor.apply()
            MobclickAgent.onEvent(activity.mContext, "pure_watch_video_success")
            activity.viewModel.obtainTask(activity.findViewById<ConstraintLayout>(R.id.watch_video).tag as Int,
                activity.apiContentManager.systemCofig.school_id.toString())
        }
    }

    override fun onFail() {
    }
}
