/*
 * Shows or hides the home page fish-roe collection area from a list of task items, reading only
 * the first item. The area is shown only for a non-empty list, a config granting
 * GAINFISHCOINHOMEPAGE and remaining times above zero. Then the item's interval goes to the
 * fragment's gift timer and the timer's click listener is rebuilt. An unready timer opens a
 * warning dialog that shows an ad and obtains the task on ad success, while a ready one asks the
 * view model to receive coins.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.TaskItem
import cn.edu.brarador.cqutprint.uilib.CircleProgress
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog
import cn.edu.brarador.cqutprint.utils.AdUtil
import com.jakewharton.rxbinding.view.RxView
import com.umeng.analytics.MobclickAgent
import java.util.concurrent.TimeUnit

class GiftTaskObserver(private val fragment: HomeNewFragment) : Observer<List<TaskItem>?> {
    override fun onChanged(taskItems: List<TaskItem>?) {
        // True only if some function item in the config carries this exact name_key; with no match
        // the area is hidden whatever the list holds.
        val hasPermission = fragment.apiContentManager.systemCofig.functionItems.any { it.name_key == "GAINFISHCOINHOMEPAGE" }
        // 不为空则绘制区域
        if (taskItems != null && taskItems.isNotEmpty() && hasPermission) {
            // An exhausted task (zero or negative remaining times) hides the area and returns
            // before any timer or listener is set.
            if (taskItems[0].remain_times <= 0) {
                // 关闭收鱼籽功能
                fragment.requireView().findViewById<ConstraintLayout>(R.id.pick_yuzi).visibility =
                    View.GONE
                return
            }
            Log.i("收鱼籽", "isPermission=$hasPermission remain_times=${taskItems[0].remain_times}")
            fragment.requireView().findViewById<ConstraintLayout>(R.id.pick_yuzi).visibility =
                View.VISIBLE
            Log.i(
                "timer",
                "time=" + taskItems[0].time_interval + " dtime" + taskItems[0].daily_time + " rtime=" + taskItems[0].remain_times
            ) //设置收取时间
            // Hands the first task's interval to the fragment before the click listener below is
            // installed.
            fragment.setGiftTimer(taskItems[0].time_interval)
            //设置收取鱼子监听
            fragment.requireView().findViewById<CircleProgress>(R.id.gift_timer)
                .setOnClickListener {
                    // The timer's tag picks the branch: null or a boxed 0 opens the warning
                    // dialog, any other value collects coins. The listener captures this
                    // emission's taskItems, and each onChanged replaces it.
                    if (fragment.requireView().findViewById<CircleProgress>(R.id.gift_timer).tag == null
                        || fragment.requireView().findViewById<CircleProgress>(R.id.gift_timer).tag == 0
                    ) { //没准备好
                        // Any earlier dialog tagged warn_dialog is removed in the same transaction
                        // that shows the new one, so repeated taps do not stack dialogs.
                        fragment.activity!!.supportFragmentManager.beginTransaction()
                            .also { ft ->
                                val prev =
                                    fragment.activity!!.supportFragmentManager.findFragmentByTag("warn_dialog")
                                if (prev != null) {
                                    ft.remove(prev)
                                }
                                val dialog = CoinDialog.getInstance()
                                dialog.setResourceLayoutId(R.layout.coin_dialog_warn)
                                // Runs with the dialog's inflated view: fills daily_much with
                                // interval and daily time as HTML, then wires the close and cancel
                                // buttons.
                                dialog.setHandleView(object : CoinDialog.HandleView {
                                    override fun handle(view: View) {
                                        (view.findViewById<View>(R.id.daily_much) as TextView).text =
                                            Html.fromHtml(
                                                fragment.getString(
                                                    R.string.warm_info_yuzi_receive,
                                                    taskItems[0].time_interval,
                                                    taskItems[0].daily_time
                                                )
                                            )
                                        val close = view.findViewById<View>(R.id.bt_close)
                                        // throttleFirst lets only the first tap in each two-second
                                        // window through, so one burst of taps starts the ad flow
                                        // once.
                                        RxView.clicks(close)
                                            .throttleFirst(2, TimeUnit.SECONDS)
                                            .subscribe {
                                                //准备开始积累鱼子
                                                fragment.adUtil!!.showDialog(object :
                                                    AdUtil.AdListener {
                                                    // Only a successful ad obtains the task, sending the
                                                    // first task id and the school id as a string;
                                                    // onFail does nothing.
                                                    override fun onSuccess(tag: Int) {
                                                        //获取任务
                                                        fragment.taskViewModel!!.obtainTask(
                                                            taskItems[0].task_id,
                                                            fragment.apiContentManager.systemCofig.printSchoolID.toString()
                                                        )
                                                    }

                                                    override fun onFail() {}
                                                })
                                                //关闭dialog
                                                dialog.dismiss()
                                            }
                                        view.findViewById<ImageView>(R.id.bt_cancel)
                                            .setOnClickListener { dialog.dismiss() }
                                    }
                                })
                                // Putting the transaction on the back stack lets the back key pop
                                // the dialog.
                                ft.addToBackStack(null)
                                // Create and show the dialog.
                                try {
                                    // Any exception thrown while showing is discarded, so the tap
                                    // then just shows no dialog.
                                    dialog.show(ft, "warn_dialog")
                                } catch (ignore: Exception) {
                                }
                            }
                    } else {
                        // Ready branch: logs an analytics event, stores the task id as the area's
                        // tag, then asks the view model to receive coins.
                        MobclickAgent.onEvent(fragment.mContext, "collect_fish_coin_click")
                        // 点击执行领鱼子任务
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.pick_yuzi).tag =
                            taskItems[0].task_id
                        // 运行收集鱼子
                        fragment.taskViewModel!!.coinReceive(
                            fragment.apiContentManager.systemCofig.printSchoolID.toString(),
                            taskItems[0].task_id.toString()
                        )
                    }
                }
        } else {
            // 关闭收鱼籽功能
            fragment.requireView().findViewById<ConstraintLayout>(R.id.pick_yuzi).visibility =
                View.GONE
        }
    }

}
