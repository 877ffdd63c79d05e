/*
 * Shown after a payment fails, this screen lets the user pay the same order again with Alipay or
 * WeChat Pay, or open the recharge page. initView reads the order and queue ids from the intent
 * and wires the buttons. A successful Alipay callback or a WeChat success event calls
 * deletePrintList, and its callbacks close the screen. WeChat works in two steps: order() returns
 * a PayReq that is sent through api, and the outcome arrives later as a bus event. inRecharge is
 * shared by the recharge click, the WeChat order callback and that event.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.content.Intent
import android.util.Log
import android.view.View

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.pay.PayFactory
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyFragmentActivity
import cn.edu.brarador.cqutprint.module.print.ForPrintListConstract
import cn.edu.brarador.cqutprint.module.print.model.ForPrintListModle
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.wxapi.WXPayEntryActivity

import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.annotation.BusReceiver
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_switch_paytype.*

import rx.functions.Action1

/**
 * 支付失败后切换支付方式页面
 */
class SwitchPayTypeActivity : BaseActivity(), PayFactory.OnAliPayFinishListener, PayFactory.OnWeiXinAddOrderFinishListener, ForPrintListConstract.OnDeletePrintList {
    /**
     * Only this path sets RESULT_OK, so the calling screen learns of a paid order only after its
     * queue entries have been removed.
     */
    override fun onDeleteSuccess(msg: String, position: Int, fileIDs: String) {
        //成功支付之后将对应的fileId从待打印队列删掉之后
        setResult(RESULT_OK, null)
        finish()
    }

    /**
     * Finishes without setting a result, so the caller receives the default cancelled result even
     * though payment succeeded.
     */
    override fun onDeleteFailed(msg: String) {
        //删除待打印队列fileId失败
        finish()
    }

    /**
     * Created in initView and dereferenced with !! in onWeiXinPaySuccess.
     */
    private var api: IWXAPI? = null
    private var pre_queue_detail_ids: String? = null
    private var remainPoints: String? = null
    private var money: Float = 0f
    private var shouldPayPonits: String? = null
    /**
     * Defaults to 0 when the extra is missing and is passed unchanged to both payment calls.
     */
    private var order_id: Long = 0
    private var model: ForPrintListConstract.IForPrintListModle? = null
    /**
     * Set true when the recharge page is opened and cleared when a WeChat order from this screen
     * is sent.
     */
    private var inRecharge: Boolean = false
    private var shareFileID = ""

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_switch_paytype
    }

    override fun initView() {
        initTopBar("支付失败")
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })
        pre_queue_detail_ids = intent.getStringExtra("pre_queue_detail_ids")
        remainPoints = intent.getStringExtra("remainPoints")
        shouldPayPonits = intent.getStringExtra("shouldPayPonits")
        order_id = intent.getLongExtra("order_id", 0)
        shareFileID = intent.getStringExtra("shareFileID") ?: ""
        api = WXAPIFactory.createWXAPI(getApplicationContext(), null)
        // Must be assigned before any payment can succeed, because both success paths call
        // model!!.
        model = ForPrintListModle(retrofit.create<ApiService>(ApiService::class.java))
        //支付宝支付
        RxView.clicks(rl_alipay).throttleFirst(2, TimeUnit.SECONDS).subscribe(object : Action1<Void> {
            override fun call(v: Void?) {
                MobclickAgent.onEvent(mContext, "pay_failed_pay")
                try {
                    PayFactory.getInstance().aliPay.pay(this@SwitchPayTypeActivity, retrofit.create<ApiService>(ApiService::class.java), order_id, this@SwitchPayTypeActivity)
                } catch (e: Exception) {
                    Log.d("lzs", "支付宝支付失败:" + e.message)
                }

            }
        })
        //微信支付
        RxView.clicks(rl_wxpay).throttleFirst(2, TimeUnit.SECONDS).subscribe(object : Action1<Void> {
            override fun call(v: Void?) {
                MobclickAgent.onEvent(mContext, "pay_failed_pay")
                PayFactory.getInstance().weiXinPay.order(retrofit.create<ApiService>(ApiService::class.java), order_id, this@SwitchPayTypeActivity)
            }
        })
        //跳转余额充值
        RxView.clicks(rl_recharge).throttleFirst(2, TimeUnit.SECONDS).subscribe(object : Action1<Void> {
            override fun call(v: Void?) {
                val intent = Intent(this@SwitchPayTypeActivity, MyFragmentActivity::class.java)
                intent.putExtra("fragment", "mypurse")
                startActivity(intent)
                // Marks that a later WeChat success event may belong to a recharge rather than
                // this order.
                inRecharge = true
                MobclickAgent.onEvent(mContext, "pay_failed_recharge")
            }
        })
        //从配置文件中获得支付按钮的显示方式
        val functionItems = apiContentManager.systemCofig.functionItems
        var needALiPay = false
        var needWeiXinPay = false
        for (item in functionItems) {
            if ("ALIPAY" == item.name_key) {
                needALiPay = true
            } else if ("WECHATPAY" == item.name_key) {
                needWeiXinPay = true
            }
        }
        if (needALiPay) {
            rl_alipay.setVisibility(View.VISIBLE)
        } else {
            rl_alipay.setVisibility(View.GONE)
        }
        if (needWeiXinPay) {
            rl_wxpay.setVisibility(View.VISIBLE)
        } else {
            rl_wxpay.setVisibility(View.GONE)
        }

    }

    override fun onAliPaySuccess(msg: String) {
        showShortToast("支付成功")
        // Removes the paid queue entries; onDeleteSuccess or onDeleteFailed then closes the
        // screen.
        model!!.deletePrintList(-1,
                pre_queue_detail_ids, this, "")

    }

    /**
     * Failures only show a toast and keep the screen open for another try.
     */
    override fun onAliPayFailed(msg: String) {
        showShortToast(msg)
    }

    override fun onAliPayError(msg: String) {
        showShortToast(msg)
    }

    override fun onWeiXinPaySuccess(req: PayReq) {
        // Cleared before sending so that the success event for this order deletes the queue.
        inRecharge = false
        api!!.sendReq(req)
    }

    override fun onWeiXinPayFailed(msg: String) {
        showShortToast(msg)
    }

    override fun onWeiXinPayError(msg: String) {
        showShortToast(msg)
    }

    @BusReceiver
    fun onWXPayFinish(event: WXPayEntryActivity.WXPayFinishEvent) {
        // Flag 0 deletes the queue entries, flag 2 shows a toast, and any other flag is ignored.
        if (event.flag == 0) {
            // After the recharge screen has been opened, inRecharge stays true until a WeChat order
            // is sent from this screen, so a recharge success event does not delete the print queue.
            if (!inRecharge) {
                model!!.deletePrintList(-1,
                        pre_queue_detail_ids, this, "")
            }

        } else if (event.flag == 2) {
            showShortToast("支付失败")
        }
    }
}
