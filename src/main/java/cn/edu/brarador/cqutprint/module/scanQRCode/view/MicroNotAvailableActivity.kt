/*
 * Shows the screen for a scanned micro-print terminal that cannot go straight to printing,
 * choosing texts and buttons from the integer statusCode extra (1 occupied, 2 broken, 3 no order,
 * 4 pay the difference, 5 refund the difference). Codes 4 and 5 also store the order id in
 * order_ids. Their main button then either starts an integral payment through PayFactory or queues
 * the order on the machine through MicroMachineModel. The activity is itself the listener for both
 * calls, so results come back to the callbacks at the end, which open MicroPrintingActivity with
 * order_ids on success or show a toast on failure.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import java.math.BigDecimal

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.IntegralOrder
import cn.edu.brarador.cqutprint.api.domain.micro.TaskStatusInfo
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.pay.PayFactory
import cn.edu.brarador.cqutprint.module.print.view.PrintHomeActivity
import cn.edu.brarador.cqutprint.module.printorNearby.PrintrorNearbyActivity
import cn.edu.brarador.cqutprint.module.scanQRCode.ScanContract
import cn.edu.brarador.cqutprint.module.scanQRCode.model.MicroMachineModel
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroNotAvailableActivity.InterfaceConstants.MACHINE_BREAKDOWN
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroNotAvailableActivity.InterfaceConstants.MACHINE_BREAKDOWN_DESCRIPTION
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroNotAvailableActivity.InterfaceConstants.MACHINE_DISTANCE_PRICE
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroNotAvailableActivity.InterfaceConstants.MACHINE_DISTANCE_PRICE_DESCRIPTION
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroNotAvailableActivity.InterfaceConstants.MACHINE_DISTANCE_REFUND_PRICE
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroNotAvailableActivity.InterfaceConstants.MACHINE_DISTANCE_REFUND_PRICE_DESCRIPTION
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroNotAvailableActivity.InterfaceConstants.MACHINE_NO_ORDER
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroNotAvailableActivity.InterfaceConstants.MACHINE_NO_ORDER_DESCRIPTION
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroNotAvailableActivity.InterfaceConstants.MACHINE_OCCUPY
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroNotAvailableActivity.InterfaceConstants.MACHINE_OCCUPY_DESCRIPTION
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroNotAvailableActivity.InterfaceConstants.POLICY_DESCRIPTION
import cn.edu.brarador.cqutprint.uilib.TopBar
import kotlinx.android.synthetic.main.activity__micro_not_available.*

/**
 * 微打印不可用的页面
 * 枚举状态人为定的1-终端占用 2-终端故障 3-无可用订单 4-补差价 5-退差额
 */
class MicroNotAvailableActivity : BaseActivity(), ScanContract.InterfaceMicroMachineModel.PutOrdersIntoPrintQueueListener, PayFactory.OnIntegralPayFinishListener {

    // Supplies the layout whose views the synthetic accessors used below (topBar, textView1 to
    // textView3, btn_first, btn_second) refer to.
    override fun getLayoutResouceId(): Int {
        return R.layout.activity__micro_not_available
    }

    // Order id read from the intent only in cases 4 and 5; it stays null otherwise. The click
    // handlers and the success callbacks read it later, so it must already be set when they run.
    var order_ids: String? = null


    // Reads statusCode once. A missing extra yields 0, which matches no branch, so the layout
    // keeps its default texts and buttons. Each branch sets the title, two or three texts and the
    // buttons, and hides the button it does not use.
    override fun initView() {
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })
        //Tips:枚举状态人为定的1-终端占用 2-终端故障 3-无可用订单 4-补差价 5-退差额
        val intent = intent
        if (intent != null) {
            val bundle = Bundle()
            var statusCode = intent.getIntExtra("statusCode", 0)
            if (statusCode == 1) {
                topBar.setTitle("终端占用")
                textView1.text = MACHINE_OCCUPY
                textView2.text = MACHINE_OCCUPY_DESCRIPTION
                btn_first.text = "刷新"
                btn_second.text = "查看附近终端"
                // Both the occupied and the broken case send the user to the nearby-terminals
                // list.
                btn_second.setOnClickListener {
                    startActivity(Intent(this@MicroNotAvailableActivity, PrintrorNearbyActivity::class.java))
                }

            } else if (statusCode == 2) {
                topBar.setTitle("终端状态")
                textView1.text = MACHINE_BREAKDOWN
                textView2.text = MACHINE_BREAKDOWN_DESCRIPTION
                // Only the second button remains for a broken terminal.
                btn_first.visibility = View.GONE
                btn_second.text = "查看附近终端"
                btn_second.setOnClickListener {
                    startActivity(Intent(this@MicroNotAvailableActivity, PrintrorNearbyActivity::class.java))
                }

            } else if (statusCode == 3) {
                topBar.setTitle("无打印订单")
                textView1.text = MACHINE_NO_ORDER
                textView2.text = MACHINE_NO_ORDER_DESCRIPTION
                btn_second.visibility = View.GONE
                btn_first.text = "去下单"
                // With no order, the remaining button leads to the print home page so that one can
                // be placed.
                btn_first.setOnClickListener {
                    startActivity(Intent(this@MicroNotAvailableActivity, PrintHomeActivity::class.java))
                }
            } else if (statusCode == 4) {
                topBar.setTitle("补差价")
                // Kept in the field because onPaySuccess later forwards it to
                // MicroPrintingActivity.
                order_ids = intent.getStringExtra("order_id")
                val money = intent.getStringExtra("diff_total_shouldpay")
                // Turns the amount string into a 鱼籽 count by moving the decimal point two places.
                // For example, "1.5" becomes 1.5f, then "1.5", then 150, so the button reads ￥1.5
                // and 150 鱼籽. The extra must be present and numeric.
                val conin = String.format("支付并取件 ￥%s（%d鱼籽）", money, BigDecimal(money!!.toFloat().toString()).movePointRight(2).toInt())
                textView1.text = MACHINE_DISTANCE_PRICE
                textView2.text = MACHINE_DISTANCE_PRICE_DESCRIPTION
                textView3.text = POLICY_DESCRIPTION
                btn_second.text = "取消"
                btn_first.text = conin
                // Starts the integral payment for the order, so order_ids must parse as a Long.
                // The activity is passed as the listener, so the outcome arrives in onPaySuccess,
                // onPayFailed or onPayError.
                btn_first.setOnClickListener {
                    //积分支付
                    PayFactory.getInstance().integralPay.pay(3, java.lang.Long.valueOf(order_ids!!), "", this, retrofit.create(ApiService::class.java))
                }
            } else if (statusCode == 5) {
                topBar.setTitle("退差额")
                order_ids = intent.getStringExtra("order_id")
                // Machine name sent with the queue request in the click handler below.
                var machinean = intent.getStringExtra("macine_name")
                val money = intent.getStringExtra("refund_total_shouldpay")
                // Same conversion as in case 4, but only the 鱼籽 count is shown: "2.00" gives 200.
                val conin = String.format("确认取件（退还%d鱼籽）", BigDecimal(money!!.toFloat().toString()).movePointRight(2).toInt())
                textView1.text = MACHINE_DISTANCE_REFUND_PRICE
                textView2.text = MACHINE_DISTANCE_REFUND_PRICE_DESCRIPTION
                textView3.text = POLICY_DESCRIPTION
                btn_second.text = "取消"
                btn_first.text = conin
                btn_first.setOnClickListener {
                    // A new model is built on each click. Passing the activity as listener routes
                    // the result to putOrdersIntoPrintQueueSuccess or
                    // putOrdersIntoPrintQueueFailed.
                    var mmodel = MicroMachineModel(retrofit.create(ApiService::class.java))
                    mmodel.putOrdersIntoPrintQueue(machinean, order_ids, this)
                }
            }
        }
    }

    // Fixed page texts, imported one by one at the top and assigned to textView1 to textView3 for
    // each status code.
    object InterfaceConstants {
        /**
         * 页面数据
         */
        const val MACHINE_OCCUPY = "终端被占用"
        const val MACHINE_OCCUPY_DESCRIPTION = "抱歉！此终端已经有人使用，请稍后再试"
        const val MACHINE_BREAKDOWN = "终端故障"
        const val MACHINE_BREAKDOWN_DESCRIPTION = "抱歉！此终端故障，请到其他终端使用"
        const val MACHINE_NO_ORDER = "抱歉！无可用订单"
        const val MACHINE_NO_ORDER_DESCRIPTION = "请下单后重试"
        const val MACHINE_DISTANCE_PRICE = "需要支付差价"
        const val MACHINE_DISTANCE_PRICE_DESCRIPTION = "亲，你的下单学校和取件学校不一致，需要补足差价才能取件哟！"
        const val MACHINE_DISTANCE_REFUND_PRICE = "退还差价"
        const val MACHINE_DISTANCE_REFUND_PRICE_DESCRIPTION = "亲，你的下单学校和取件学校不一致，差额会以鱼籽退还到流海账户中"
        const val POLICY_DESCRIPTION = "补/退政策说明"


    }

    override fun putOrdersIntoPrintQueueSuccess(result: TaskStatusInfo) {
        // Only task_status 1 moves on to the printing page with status 1 and the stored order id.
        // Any other status leaves the user on this page with no message.
        if (result.task_status == 1) {
            var intent = Intent(this, MicroPrintingActivity::class.java)
            intent.putExtra("status", 1)
            intent.putExtra("order_id", order_ids)
            startActivity(intent)
        }
    }

    // Shows the model's failure text unchanged.
    override fun putOrdersIntoPrintQueueFailed(result: String) {
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
    }

    // A finished payment leads to the printing page the same way a queued order with task_status 1
    // does. The returned IntegralOrder is not read.
    override fun onPaySuccess(integralOrder: IntegralOrder) {
        var intent = Intent(this, MicroPrintingActivity::class.java)
        intent.putExtra("status", 1)
        intent.putExtra("order_id", order_ids)
        startActivity(intent)
    }

    override fun onPayFailed(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    // Errors are reported the same way as failures.
    override fun onPayError(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
