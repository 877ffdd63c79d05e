/*
 * Shows the progress and outcome of one print order, taking the machine name, order number and
 * shop type from the launching intent. A first queue-status request starts a loop: while the
 * returned handle_status is 0 or 1 the observer advances the step view and asks again 4 seconds
 * later. At status 2 it requests the print result, whose observer swaps the step layout for the
 * result layout, picks success, partial or failure, and fills the file list. Retry resets the
 * views and calls queue_new, and that observer restarts polling when its result is 1. Each status
 * update also restarts the paper animation, and onDestroy cancels it.
 */
package cn.edu.brarador.cqutprint.module.printshop

import android.app.Activity
import android.content.Intent
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Path
import android.graphics.PointF
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.QueueDetail
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.viewmodels.PrintShopViewModel

import com.jakewharton.rxbinding.view.RxView

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_new_print_status.*

import rx.functions.Action1

/**
 * The activity marks itself RESULT_OK both when going back and after every print-result update.
 */
class NewPrintStatusActivity : BaseActivity() {
    override fun getLayoutResouceId() = R.layout.activity_new_print_status
    /**
     * Assigned in initView, so reading it before initView runs throws because it is lateinit.
     */
    lateinit var viewModel: PrintShopViewModel
    private var machine_name: String? = null
    var order_number: String? = null
    /**
     * Incremented on each scheduled re-poll and reset to 0 by the retry button.
     */
    var queue_times = 0
    var shop_type: String? = null
    /**
     * Null until initView builds it, which is why the result observer checks it before calling
     * changeData.
     */
    var adapter: BaseRecyclerAdapter? = null
    /**
     * Starts empty as the adapter's initial list; later results are pushed in through changeData
     * rather than by editing this list.
     */
    private var files: ArrayList<QueueDetail> = ArrayList()
    /**
     * Kept so a new animation can cancel the running one and onDestroy can stop it.
     */
    private var paperAnimator: AnimatorSet? = null

    /**
     * The top bar's left button and continue_print both route through here, so every exit path
     * sets RESULT_OK first.
     */
    override fun onBackPressed() {
        this.setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    /**
     * The animations repeat forever, so they are cancelled here before the activity is torn down.
     */
    override fun onDestroy() {
        paperAnimator?.cancel()
        paperAnimator = null
        super.onDestroy()
    }

    override fun initView() {
        initTopBar("订单处理")
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                onBackPressed()
            }
        })
        viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(PrintShopViewModel::class.java)
        machine_name = intent.getStringExtra("machine_name")
        order_number = intent.getStringExtra("order_number")
        shop_type = intent.getStringExtra("shop_type")
        // In epson mode the printer-number row is hidden, matching the adapter, which shows "成功"
        // instead of a machine number.
        if (shop_type == "epson")
        {
            printer_number.visibility = View.INVISIBLE
            textView141.visibility = View.INVISIBLE
            textView142.visibility = View.INVISIBLE
        }
        // Both extras are required; without either, the else branch shows an error and finishes.
        if (machine_name != null && order_number != null) {
            // queue_new is only called by retry; a result of 1 restarts the status loop, and any
            // other result leaves polling stopped.
            viewModel.queue_new.observe(this, Observer { response ->
                if (response != null) {
                    if (response.result == 1) {
                        viewModel.queue_status_new(order_number!!)
                    }
                }
            })
            // This first request starts the polling loop driven by the observer below.
            viewModel.queue_status_new(order_number!!)
            // Poll the queue status and advance the step view until the print result is requested
            viewModel.queue_status_new.observe(this, Observer {
                // Runs on every emission, even a null one, so the flight restarts from the phone
                // each time a status arrives.
                paperAnimation()
                if (it != null) {
                    when (it.handle_status) {
                        // Status 0 means still waiting. If the step view has already passed step
                        // 1, the status has gone backwards, so a failure toast is shown and no
                        // further poll is scheduled.
                        0 -> {
                            if (stepProgressView.stepCurrent <= 1) {
                                if (stepProgressView.stepCurrent != 1)
                                    stepProgressView.stepCurrent = 1
                                step2.setTextColor(ColorUtil.getColor(this, R.color.light_black_9))
                                step3.setTextColor(ColorUtil.getColor(this, R.color.light_black_9))
                                // The next poll is posted on the view 4 seconds later, which keeps
                                // the loop going while the status stays 0.
                                stepProgressView.postDelayed({
                                    queue_times++
                                    viewModel.queue_status_new(order_number!!)
                                }, 4000)
                            } else {
                                showLongToast("打印机打印失败")
                            }
                        }
                        // Status 1 moves to step 2, turns the step2 label yellow after 1 second,
                        // and polls again after 4 seconds.
                        1 -> {
                            topBar.setTitle("订单处理中")
                            if (stepProgressView.stepCurrent != 2)
                                stepProgressView.stepCurrent = 2
                            stepProgressView.postDelayed({
                                step2.setTextColor(ColorUtil.getColor(this, R.color.app_yellow))
                            }, 1000)
                            stepProgressView.postDelayed({
                                queue_times++
                                viewModel.queue_status_new(order_number!!)
                            }, 4000)
                        }
                        // Status 2 ends polling. If the order jumped straight from step 1, step2
                        // is also coloured at 1 second, so both labels end up yellow. step3 turns
                        // yellow at 2 seconds and the result is fetched at 4 seconds. Any other
                        // status value schedules nothing, so the loop stops silently.
                        2 -> {
                            if (stepProgressView.stepCurrent != 3) {
                                if (stepProgressView.stepCurrent == 1)
                                    stepProgressView.postDelayed({
                                        step2.setTextColor(ColorUtil.getColor(this, R.color.app_yellow))
                                    }, 1000)
                                stepProgressView.stepCurrent = 3
                            }
                            stepProgressView.postDelayed({
                                step3.setTextColor(ColorUtil.getColor(this, R.color.app_yellow))
                            }, 2000)
                            stepProgressView.postDelayed({
                                viewModel.print_result_new(order_number.toString())
                            }, 4000)
                        }
                    }
                }
            })
            // Unlike continue_print, this button is not throttled. It restores the step layout and
            // hides every result view, then requests queue_new so its observer can resume polling.
            RxView.clicks(click_retry)
                    .subscribe(object : Action1 <Void> {
                        override fun call(v: Void?) {
                            queue_times = 0
                            stepProgressView.stepCurrent = 0
                            step_layout.visibility=View.VISIBLE
                            step_layout_des.visibility = View.VISIBLE
                            printer_result.visibility = View.GONE
                            printer_result_list.visibility = View.GONE
                            failed_text.visibility = View.GONE
                            click_retry.visibility = View.GONE
                            failed_des.visibility = View.GONE
                            refund_bt.visibility = View.GONE
                            if (machine_name != null && order_number != null) {
                                viewModel.queue_new(machine_name.toString(), order_number!!)
                            }
                        }
                    })

            // The default icon, name and colour are captured before any result changes them. A
            // success shown after an earlier failure and a retry can then restore the original
            // look.
            val default_icon = status_icon.drawable
            val default_name = status_name.text
            val default_color = status_name.textColors
            // Fires once per print_result_new request, switching the screen from the steps to the
            // result views.
            viewModel.print_result_new.observe(this, Observer {
                topBar.setTitle("订单结果")
                if (it != null) {
                    //如果结果不为空，刷新结果的界面
                    step_layout.visibility=View.GONE
                    step_layout_des.visibility = View.GONE
                    printer_result.visibility = View.VISIBLE
                    printer_result_list.visibility = View.VISIBLE
                    failed_text.visibility = View.VISIBLE
                    // The epson path never offers retry. Any file whose print_status is not 1
                    // means failure; otherwise it is success. A null or empty detail list counts
                    // as success, because any returns false.
                    var shop_bool = shop_type == "epson"
                    if (shop_bool)
                    {
                        click_retry.visibility = View.GONE
                        failed_text.visibility =View.GONE

                        // For example, statuses [1, 0] give failure here but a partial result in
                        // the non-epson branch.
                        if (it.detail != null && it.detail.any { detail -> detail.print_status !=1 }) {
                            refund_bt.visibility = View.GONE
                            failed_des.visibility = View.GONE
                            espson_failed_des.visibility =View.VISIBLE
                            status_icon.setImageResource(R.mipmap.ic_pay_failed)
                            status_name.setText("打印失败")
                            status_name.setTextColor(ColorUtil.getColor(this, R.color.light_black_3))
                        } else {
                            status_name.setText("打印成功")
                            refund_bt.visibility = View.GONE
                            failed_des.visibility = View.GONE
                            espson_success_des_pre.visibility = View.VISIBLE
                            espson_success_des_btn_refund.visibility = View.VISIBLE
                            espson_success_des_after.visibility = View.VISIBLE
                            // The success button opens MainNewActivity with to_pay set to 2 and
                            // closes this screen.
                            espson_success_des_btn_refund.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View?) {
                                    var menuIntent = Intent(this@NewPrintStatusActivity, MainNewActivity::class.java)
                                    menuIntent.putExtra("to_pay",2)
                                    startActivity(menuIntent)
                                    this@NewPrintStatusActivity.finishAfterTransition()
                                }
                            })
                        }
                    }
                     else{
                        // The full-failure case: no file has status 1. An empty detail list also
                        // lands here, because none on an empty list is true. A null detail goes to
                        // the else branch instead.
                        if (it.detail != null && it.detail.none { detail -> detail.print_status ==1}) {
                            //全部打印出错的情况
                            click_retry.visibility = View.VISIBLE
                            failed_des.visibility = View.VISIBLE
                            refund_bt.visibility = View.VISIBLE
                            status_icon.setImageResource(R.mipmap.ic_pay_failed)
                            status_name.setText("处理失败")
                            status_name.setTextColor(ColorUtil.getColor(this, R.color.light_black_3))
                            // A full failure sends to_pay 1, while the partial-failure button
                            // further down sends 2.
                            refund_bt.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View?) {
                                    var menuIntent = Intent(this@NewPrintStatusActivity, MainNewActivity::class.java)
                                    menuIntent.putExtra("to_pay",1)
                                    startActivity(menuIntent)
                                    this@NewPrintStatusActivity.finishAfterTransition()
                                }
                            })
                        } else {
                            // Reached when at least one file printed or detail is null, so the
                            // default success look is restored.
                            click_retry.visibility = View.GONE
                            failed_text.visibility = View.GONE
                            status_icon.setImageDrawable(default_icon)
                            status_name.text = default_name
                            status_name.setTextColor(default_color)
                            // For example, [1, 0] shows the refund button and failure note while
                            // keeping the default success header.
                            if (it.detail != null && it.detail.any { detail -> detail.print_status !=1}) {
                                //部分打印出错的情况
                                refund_bt.visibility = View.VISIBLE
                                failed_des.visibility = View.VISIBLE
                                refund_bt.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        var menuIntent = Intent(this@NewPrintStatusActivity, MainNewActivity::class.java)
                                        menuIntent.putExtra("to_pay",2)
                                        startActivity(menuIntent)
                                        this@NewPrintStatusActivity.finishAfterTransition()
                                    }
                                })
                            } else {
                                refund_bt.visibility = View.GONE
                                failed_des.visibility = View.GONE
                            }
                            // The printer-number text is only filled in on this non-epson success
                            // path; otherwise it keeps its previous value.
                            if (it.printer_no_list!=null){
                                printer_number.text = it.printer_no_list
                            }
                        }
                    }
                    // The list is only replaced when detail is non-null, so a null detail leaves
                    // the earlier rows on screen.
                    if (it.detail != null && adapter != null) {
                        adapter!!.changeData(it.detail)
                    }
                } else {
                    // A null result shows a toast and leaves the step views hidden as already set
                    // above.
                    showLongToast("获取打印结果失败")
                }
                // Set on every emission, whether the result is null or not.
                setResult(Activity.RESULT_OK)
            })
            // The adapter starts with the empty files list and each item is bound by the callback
            // below.
            file_list_status.layoutManager = LinearLayoutManager(this)
            adapter = BaseRecyclerAdapter(this, files, R.layout.printer_item, object : ItemHandleCallBack<QueueDetail> {
                override fun handle(holder: BaseRecyclerViewHolder, item: QueueDetail, position: Int) {
                    holder.getView<TextView>(R.id.file_name).text = item.filename
                    // A status of 1 shows "成功" in epson mode, or the machine number plus "号机" (for
                    // example 3 gives "3号机"). Any other status shows "处理失败" in red.
                    if (item.print_status ==1) {
                        if (shop_type=="epson"){
                            holder.getView<TextView>(R.id.file_status).text =
                                    "成功"
                            holder.getView<TextView>(R.id.file_status)
                                    .setTextColor(ColorUtil.getColor(this@NewPrintStatusActivity, R.color.light_black_6))
                        }
                        else{
                            holder.getView<TextView>(R.id.file_status).text =
                                    item.printer_no.toString() + "号机"
                            holder.getView<TextView>(R.id.file_status)
                                    .setTextColor(ColorUtil.getColor(this@NewPrintStatusActivity, R.color.light_black_6))
                        }
                    } else {
                        holder.getView<TextView>(R.id.file_status).text =
                                "处理失败"
                        holder.getView<TextView>(R.id.file_status)
                                .setTextColor(ColorUtil.getColor(this@NewPrintStatusActivity, R.color.paper_dd_red))
                    }
                }
            })

            file_list_status.adapter = adapter
        } else {
            showError("未找到必要信息")
            finish()
        }

        // Registered even when the extras were missing. Taps within 3 seconds of the first are
        // dropped, and each accepted tap leaves through onBackPressed.
        RxView.clicks(continue_print)
            .throttleFirst(3,TimeUnit.SECONDS)
            .subscribe(object : Action1 <Void> {
                override fun call(v: Void?) {
                    onBackPressed()
                }
            })
    }

    // Moves the paper image from the phone to the printer along a curve while scaling it
    fun paperAnimation() {
        // Both positions are read at call time, so the path follows wherever the phone and printer
        // views currently sit.
        var phoneLoc = IntArray(2)
        phone.getLocationOnScreen(phoneLoc)
        var printerLoc = IntArray(2)
        printer_machine.getLocationOnScreen(printerLoc)
        // The start y is the phone's top minus its height plus 2.5 paper heights. For example, 800
        // − 200 + 2.5 × 40 gives 700.
        val startPoint = PointF(phoneLoc[0].toFloat(), phoneLoc[1].toFloat() - phone.height + paper3.height * 2.5F)
        val endPoint = PointF(printerLoc[0].toFloat(), printerLoc[1].toFloat() - printer_machine.height + paper3.height * 2.5F)
        // The curve's peak sits halfway between the two x positions at y 0, so the paper arcs
        // upward. For example, phone x 100 and printer x 500 give a control x of 300. The
        // difference is halved as an integer before being added.
        val controlPoint1 = PointF(phoneLoc[0].toFloat() + (printerLoc[0] - phoneLoc[0]) / 2, 0f)
        val path = Path()
        path.moveTo(startPoint.x, startPoint.y)
        // The first control point equals the start point, so the curve leaves the phone heading
        // toward the raised midpoint.
        path.cubicTo(startPoint.x,startPoint.y,controlPoint1.x,controlPoint1.y,endPoint.x,endPoint.y)
        val animatorSet = AnimatorSet()
        // Driving "x" and "y" from one path moves the view's position along the curve in a single
        // animator.
        val pathAnimator = ObjectAnimator.ofFloat(paper3, "x", "y", path)
        // The flight repeats until the view goes away.
        pathAnimator.repeatCount = ValueAnimator.INFINITE
        // The scale path runs along the diagonal, so scaleX always equals scaleY. The paper grows
        // from 0 to 0.9, peaks at 1.2, and shrinks back to 0, vanishing at both ends of the
        // flight.
        val scalePath = Path()
        scalePath.moveTo(0f,0f)
        scalePath.lineTo(0.9f,0.9f)
        scalePath.lineTo(1.2f,1.2f)
        scalePath.lineTo(0.9f,0.9f)
        scalePath.lineTo(0f,0f)
        val scaleAnimator = ObjectAnimator.ofFloat(paper3, "scaleX", "scaleY", scalePath)
        scaleAnimator.repeatCount = ValueAnimator.INFINITE

        // Scale and flight run together for 4000 ms, the same as the poll interval, with linear
        // timing so the speed stays even.
        animatorSet.play(scaleAnimator).with(pathAnimator)

        animatorSet.duration = 4000
        animatorSet.interpolator = LinearInterpolator()
        // The previous animation is cancelled so that only one flight ever runs on paper3.
        paperAnimator?.cancel()
        paperAnimator = animatorSet
        animatorSet.start()
    }


}
