/*
 * Shows a print order's progress and then its per-file outcome, driven by the order number and
 * shop info passed in the Intent. The activity asks PrintShopViewModel for the queue status and
 * re-polls every 4 seconds while the status is 0 or 1, moving StepProgressView through steps 1 to
 * 3. When status 2 arrives, or after ten re-polls, it requests the print result, which replaces
 * the step cards with result cards and a file list. A retry click resets the counters and views
 * and queues the order again; a successful queue response restarts the polling loop.
 */
package cn.edu.brarador.cqutprint.module.printshop

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Path
import android.graphics.PointF
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PrintResult
import cn.edu.brarador.cqutprint.api.domain.ktdomain.QueueDetail
import cn.edu.brarador.cqutprint.api.domain.ktdomain.QueueResponse
import cn.edu.brarador.cqutprint.api.domain.ktdomain.QueueStatus
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.uilib.StepProgressView
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.viewmodels.PrintShopViewModel

import com.jakewharton.rxbinding.view.RxView

import java.util.concurrent.TimeUnit

import rx.functions.Action1

/**
 * Each LiveData observer is bound to this activity, so the 4-second postDelayed callbacks are the
 * only part of the loop that is not tied to the lifecycle.
 */
class PrintStatusActivity : BaseActivity() {

    private lateinit var viewModel: PrintShopViewModel
    private var adapter: BaseRecyclerAdapter? = null
    /**
     * Backing list handed to the adapter at creation; later results reach the list through
     * adapter.changeData rather than by editing this list directly.
     */
    private val files: MutableList<QueueDetail> = mutableListOf()
    private var shop_info: String? = null
    private var order_number: String? = null
    /**
     * Counts delayed re-polls shared by statuses 0 and 1; at 10 the next status emission requests
     * the print result instead, and the retry button resets it to 0.
     */
    var queue_times: Int = 0

    /**
     * RESULT_OK is set before super so the caller receives it when the activity finishes; the top
     * bar back button and continue_print both route through here.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    /**
     * Holds the endless paper animation so paperAnimation can skip restarting it and onDestroy can
     * stop it.
     */
    private var paperAnimator: AnimatorSet? = null

    override fun onDestroy() {
        // Both child animators repeat infinitely, so the set is cancelled here to stop it from
        // running on views that are being destroyed.
        paperAnimator?.cancel()
        super.onDestroy()
    }

    override fun getLayoutResouceId(): Int = R.layout.print_status_activity

    override fun initView() {
        initTopBar("订单处理")
        findViewById<TopBar>(R.id.topBar).setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                onBackPressed()
            }
        })

        viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application))
                .get(PrintShopViewModel::class.java)

        // If either extra is missing, the else branch shows an error and finishes, so the
        // observers and the adapter are never set up.
        shop_info = intent.getStringExtra("shop_info")
        order_number = intent.getStringExtra("order_number")

        if (shop_info != null && order_number != null) {
            // Only the retry button triggers viewModel.queue, so this observer restarts status
            // polling after a retry succeeds (result == 1); other results leave the result screen
            // showing.
            viewModel.queue.observe(this, object : Observer<QueueResponse> {
                override fun onChanged(response: QueueResponse?) {
                    if (response != null && response.result == 1) {
                        viewModel.queue_status(order_number!!)
                    }
                }
            })

            // Starts the first status request; its answer is delivered to the queue_status
            // observer registered just below.
            viewModel.queue_status(order_number!!)

            viewModel.queue_status.observe(this, object : Observer<QueueStatus> {
                override fun onChanged(status: QueueStatus?) {
                    // This runs for every emission, including null, but the endless AnimatorSet
                    // is started only once on these views.
                    paperAnimation()
                    if (status != null) {
                        when (status.handle_status) {
                            // Status 0: the order is waiting. Progress is pinned at step 1 with
                            // steps 2 and 3 greyed out, but only while progress has not already
                            // passed step 1.
                            0 -> {
                                if (findViewById<StepProgressView>(R.id.stepProgressView).stepCurrent <= 1) {
                                    if (findViewById<StepProgressView>(R.id.stepProgressView).stepCurrent != 1)
                                        findViewById<StepProgressView>(R.id.stepProgressView).stepCurrent = 1

                                    findViewById<TextView>(R.id.step2).setTextColor(ColorUtil.getColor(this@PrintStatusActivity, R.color.light_black_9))
                                    findViewById<TextView>(R.id.step3).setTextColor(ColorUtil.getColor(this@PrintStatusActivity, R.color.light_black_9))

                                    // Example: with queue_times at 9, a poll is scheduled and the
                                    // count becomes 10, so the next status 0 or 1 calls
                                    // print_result instead of polling again.
                                    if (queue_times < 10) {
                                        findViewById<StepProgressView>(R.id.stepProgressView).postDelayed({
                                            queue_times++
                                            viewModel.queue_status(order_number!!)
                                        }, 4000)
                                    } else {
                                        viewModel.print_result(order_number!!)
                                    }
                                } else {
                                    // Reached when status 0 follows progress at step 2 or later;
                                    // no further poll is scheduled, so the loop stops here.
                                    showLongToast("打印机打印失败")
                                }
                            }
                            // Status 1: the order is in progress. Progress moves to step 2 and its
                            // label turns yellow one second later, and polling continues under the
                            // same 10-poll limit as status 0.
                            1 -> {
                                findViewById<TopBar>(R.id.topBar).setTitle("订单处理中")
                                if (findViewById<StepProgressView>(R.id.stepProgressView).stepCurrent != 2)
                                    findViewById<StepProgressView>(R.id.stepProgressView).stepCurrent = 2

                                findViewById<StepProgressView>(R.id.stepProgressView).postDelayed({
                                    findViewById<TextView>(R.id.step2).setTextColor(ColorUtil.getColor(this@PrintStatusActivity, R.color.app_yellow))
                                }, 1000)
                                if (queue_times < 10)
                                    findViewById<StepProgressView>(R.id.stepProgressView).postDelayed({
                                        queue_times++
                                        viewModel.queue_status(order_number!!)

                                    }, 4000)
                                else
                                    viewModel.print_result(order_number!!)
                            }
                            // Status 2: progress jumps to step 3. If it came straight from step 1,
                            // step 2 is still highlighted after one second, step 3 after two, and
                            // the result is fetched after four. Any other handle_status value
                            // schedules nothing, which ends polling.
                            2 -> {
                                if (findViewById<StepProgressView>(R.id.stepProgressView).stepCurrent != 3) {
                                    if (findViewById<StepProgressView>(R.id.stepProgressView).stepCurrent == 1)
                                        findViewById<StepProgressView>(R.id.stepProgressView).postDelayed({
                                            findViewById<TextView>(R.id.step2).setTextColor(ColorUtil.getColor(this@PrintStatusActivity, R.color.app_yellow))
                                        }, 1000)
                                    findViewById<StepProgressView>(R.id.stepProgressView).stepCurrent = 3
                                }
                                findViewById<StepProgressView>(R.id.stepProgressView).postDelayed({
                                    findViewById<TextView>(R.id.step3).setTextColor(ColorUtil.getColor(this@PrintStatusActivity, R.color.app_yellow))
                                }, 2000)
                                findViewById<StepProgressView>(R.id.stepProgressView).postDelayed({
                                    viewModel.print_result(order_number.toString())
                                }, 4000)
                            }
                        }
                    }

                }

            })

            RxView.clicks(findViewById<Button>(R.id.click_retry)).subscribe(object : Action1<Void> {
                override fun call(t: Void?) {
                    // Resetting the counter gives the new attempt a fresh allowance of ten
                    // re-polls.
                    queue_times = 0
                    // Restores the step-view layout and hides every result widget, reversing what
                    // the print_result observer showed.
                    findViewById<StepProgressView>(R.id.stepProgressView).stepCurrent = 0
                    findViewById<CardView>(R.id.step_layout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.step_layout_des).visibility = View.VISIBLE
                    findViewById<CardView>(R.id.printer_result).visibility = View.GONE
                    findViewById<CardView>(R.id.printer_result_list).visibility = View.GONE
                    findViewById<TextView>(R.id.failed_text).visibility = View.GONE
                    findViewById<Button>(R.id.click_retry).visibility = View.GONE
                    findViewById<TextView>(R.id.failed_des).visibility = View.GONE
                    findViewById<TextView>(R.id.refund_bt).visibility = View.GONE

                    if (shop_info != null && order_number != null)
                        viewModel.queue(shop_info.toString(), order_number!!)
                }
            })

            // The starting icon, label and colour are captured before any result arrives, so the
            // success branch can restore them after an earlier failure changed them.
            val default_icon = findViewById<ImageView>(R.id.status_icon).drawable
            val default_name = findViewById<TextView>(R.id.status_name).text
            val default_color = findViewById<TextView>(R.id.status_name).textColors
            viewModel.print_result.observe(this, object : Observer<PrintResult> {
                override fun onChanged(result: PrintResult?) {
                    // The title changes even when the result is null, and setResult below runs in
                    // both cases.
                    findViewById<TopBar>(R.id.topBar).setTitle("订单结果")

                    if (result != null) {
                        findViewById<CardView>(R.id.step_layout).visibility = View.GONE
                        findViewById<TextView>(R.id.step_layout_des).visibility = View.GONE
                        findViewById<CardView>(R.id.printer_result).visibility = View.VISIBLE
                        findViewById<CardView>(R.id.printer_result_list).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.failed_text).visibility = View.VISIBLE

                        // 没有任何文件打印成功
                        if (result.detail?.none { it?.print_status == 1 } == true) {
                            // The failure branch is taken when detail is non-null and no entry has
                            // print_status 1, which includes an empty list. Example: statuses [0,
                            // 0] or [] show the retry and refund controls, and refund opens the
                            // main screen with to_pay set to 1.
                            findViewById<Button>(R.id.click_retry).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.failed_des).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.refund_bt).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.status_icon).setImageResource(R.mipmap.ic_pay_failed)
                            findViewById<TextView>(R.id.status_name).text = "处理失败"
                            findViewById<TextView>(R.id.status_name).setTextColor(ColorUtil.getColor(this@PrintStatusActivity, R.color.light_black_3))
                            findViewById<TextView>(R.id.refund_bt).setOnClickListener {
                                val intent = Intent(this@PrintStatusActivity, MainNewActivity::class.java)
                                intent.putExtra("to_pay", 1)
                                startActivity(intent)
                                this@PrintStatusActivity.finishAfterTransition()
                            }
                        } else {
                            // The success branch is taken when at least one file printed or when
                            // detail is null; a null detail also skips the partial-failure check
                            // below.
                            findViewById<Button>(R.id.click_retry).visibility = View.GONE
                            findViewById<TextView>(R.id.failed_text).visibility = View.GONE
                            findViewById<ImageView>(R.id.status_icon).setImageDrawable(default_icon)
                            findViewById<TextView>(R.id.status_name).text = default_name
                            findViewById<TextView>(R.id.status_name).setTextColor(default_color)
                            // 有文件打印失败
                            if (result.detail?.any { it?.print_status != 1 } == true) {
                                // Partial failure: for statuses [1, 0], refund is shown with
                                // to_pay set to 2. For [1, 1], the refund and failure text stay
                                // hidden.
                                findViewById<TextView>(R.id.refund_bt).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.failed_des).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.refund_bt).setOnClickListener {
                                    val intent = Intent(this@PrintStatusActivity, MainNewActivity::class.java)
                                    intent.putExtra("to_pay", 2)
                                    startActivity(intent)
                                    this@PrintStatusActivity.finishAfterTransition()
                                }
                            } else {
                                findViewById<TextView>(R.id.refund_bt).visibility = View.GONE
                                findViewById<TextView>(R.id.failed_des).visibility = View.GONE
                            }

                            findViewById<TextView>(R.id.printer_number).text = result.printer_no_list
                        }

                        // The list is refreshed only when detail is non-null; otherwise the
                        // adapter keeps its previous rows.
                        if (result.detail != null)
                            adapter?.changeData(result.detail as List<QueueDetail>)
                    } else {
                        showLongToast("获取打印结果失败")
                    }
                    setResult(Activity.RESULT_OK)
                }
            })

            // The adapter binds each QueueDetail row. Entries with print_status 1 show their
            // printer_no followed by the machine suffix in grey; any other status shows the
            // failure text in red.
            findViewById<RecyclerView>(R.id.file_list_status).layoutManager = LinearLayoutManager(this)
            adapter = BaseRecyclerAdapter(this, files, R.layout.printer_item, object : ItemHandleCallBack<QueueDetail> {
                override fun handle(holder: BaseRecyclerViewHolder, item: QueueDetail, position: Int) {
                    (holder.getView<View>(R.id.file_name) as TextView).text = item.filename
                    if (item.print_status == 1) {
                        (holder.getView<View>(R.id.file_status) as TextView).text = "${item.printer_no}号机"
                        (holder.getView<View>(R.id.file_status) as TextView).setTextColor(ColorUtil.getColor(this@PrintStatusActivity, R.color.light_black_6))
                    } else {
                        (holder.getView<View>(R.id.file_status) as TextView).text = "处理失败"
                        (holder.getView<View>(R.id.file_status) as TextView).setTextColor(ColorUtil.getColor(this@PrintStatusActivity, R.color.paper_dd_red))

                    }

                }

            })
            findViewById<RecyclerView>(R.id.file_list_status).adapter = adapter

        } else {
            showError("未找到必要信息")
            finish()
        }

        // throttleFirst passes at most one click per 3-second window, so rapid taps cannot fire
        // onBackPressed repeatedly. This subscription is set up even when the extras were missing.
        RxView.clicks(findViewById<Button>(R.id.continue_print))
                .throttleFirst(3, TimeUnit.SECONDS)
                .subscribe {
                    onBackPressed()
                }
    }

    /**
     * 纸张从手机飞向打印机的动画
     */
    fun paperAnimation() {
        // Every status emission calls this method, so the guard makes sure only the first call
        // builds and starts the set; screen positions are therefore measured once.
        if (paperAnimator?.isStarted == true) return
        val location1 = IntArray(2)
        findViewById<ImageView>(R.id.phone).getLocationOnScreen(location1)
        val location2 = IntArray(2)
        findViewById<ImageView>(R.id.printer_machine).getLocationOnScreen(location2)

        /** 位移 */
        val pointStart = PointF(location1[0].toFloat(), location1[1].toFloat() - findViewById<ImageView>(R.id.phone).height + findViewById<ImageView>(R.id.paper3).height * 2.5f)
        // Both endpoints move up by their view's own height and then down by 2.5 paper heights, so
        // the paper starts and lands at matching offsets relative to the phone and the printer.
        val pointEnd = PointF(location2[0].toFloat(), location2[1].toFloat() - findViewById<ImageView>(R.id.printer_machine).height + findViewById<ImageView>(R.id.paper3).height * 2.5f)
        // The control point sits horizontally midway at y = 0. Because the first cubic control
        // equals the start point, the paper arcs up toward the top of the screen between the phone
        // and the printer.
        val pointControl1 = PointF(location1[0].toFloat() + (location2[0] - location1[0]) / 2, 0f)
        val path = Path()
        path.moveTo(pointStart.x, pointStart.y)
        path.cubicTo(pointStart.x, pointStart.y, pointControl1.x, pointControl1.y, pointEnd.x, pointEnd.y)

        // Uses the two-property Path overload, which moves the view's x and y together along the
        // path's x and y coordinates.
        val oaMove = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.paper3), "x", "y", path)

        oaMove.repeatCount = ValueAnimator.INFINITE
        /** 缩放 0-0.9-1.2-0.9-0 */
        val path2 = Path()
        // The scale path lies on the diagonal, so scaleX always equals scaleY. The linear
        // interpolator progresses by path length: over 4000 ms the scale reaches 0.9 at 1.5 s,
        // peaks at 1.2 at 2 s, returns to 0.9 at 2.5 s and reaches 0 at 4 s.
        path2.moveTo(0f, 0f)
        path2.lineTo(0.9f, 0.9f)
        path2.lineTo(1.2f, 1.2f)
        path2.lineTo(0.9f, 0.9f)
        path2.lineTo(0f, 0f)
        val scaleX = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.paper3), "scaleX", "scaleY", path2)
        scaleX.repeatCount = ValueAnimator.INFINITE

        val set = AnimatorSet()
        set.play(scaleX).with(oaMove)
        // The set's duration is applied to each child, so the movement and the scaling share one
        // 4-second cycle and repeat in step.
        set.duration = 4000
        set.interpolator = LinearInterpolator()
        set.start()
        // Stored only after start, so the isStarted guard above sees this set on later calls.
        paperAnimator = set
    }


}
