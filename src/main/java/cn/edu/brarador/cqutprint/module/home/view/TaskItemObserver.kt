/*
 * Reacts to each TaskItem emitted on the daily task screen by requesting the type "2" task list
 * for the configured school. When the item is non-null, it offers a gain-points ad. A successful
 * ad continues the task with code 302, and a failed one shows a toast.
 */
package cn.edu.brarador.cqutprint.module.home.view

import androidx.lifecycle.Observer

import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.ktdomain.ContinueTask
import cn.edu.brarador.cqutprint.api.domain.ktdomain.TaskItem
import cn.edu.brarador.cqutprint.utils.AdUtil

import com.umeng.analytics.MobclickAgent

class TaskItemObserver(private val activity: DailyTaskActivity) : Observer<TaskItem?> {
    override fun onChanged(item: TaskItem?) {
        // 刷新任务列表
        activity.viewModel.getTaskByType(activity.apiContentManager.systemCofig.school_id.toString(), "2")
        if (item != null) {
            activity.adUtil!!.showGainPoints(item, object : AdUtil.AdListener {
                override fun onSuccess(tag: Int) {
                    MobclickAgent.onEvent(activity.mContext, "pure_watch_double_video_success")
                    // The reward is doubled, e.g. an item with this_obtained_points 5 is continued
                    // with 10 points.
                    activity.viewModel.continueTask(
                        ContinueTask(item.this_obtained_points * 2, 302,
                            activity.apiContentManager.systemCofig.school_id,
                            ApiConstants.front_chanel)
                    )
                }

                override fun onFail() {
                    activity.showShortToast("处理失败了")
                }

            })
        }
        // This runs right after showGainPoints returns, so it does not wait for either listener
        // callback, and it also runs when item is null.
        activity.refreshPoints()
    }
}
