/*
 * Warns that the order's files must be collected at specific terminals, lists those terminals, and
 * on confirmation creates an order and pays for it with points. All input comes from the launching
 * Intent: school and promotion ids, the machine list and the articles to print. Pressing pay calls
 * the model's addOrder, and onAddOrderSuccess then saves the order id and starts points payment.
 * onPaySuccess builds id strings from the articles. It then either clears the print list and opens
 * the success screen, or opens the pay-type screen when the points result is not a success.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.IntegralOrder
import cn.edu.brarador.cqutprint.api.domain.PrintorSupportBean
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.api.domain.requestBean.OrderId
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.BaseRecyclerViewAdapter
import cn.edu.brarador.cqutprint.module.pay.PayFactory
import cn.edu.brarador.cqutprint.module.print.ForPrintListConstract
import cn.edu.brarador.cqutprint.module.print.model.ForPrintListModle
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.recyclerview.base.ViewHolder
import cn.edu.brarador.cqutprint.uilib.recyclerview.wrapper.HeaderAndFooterWrapper

import com.jakewharton.rxbinding.view.RxView

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_print_pay_tips.*

import rx.Observable

/**
 * 提示订单内的文件必须在特定终端取件，确认后使用积分支付
 */

class PrintPayTipsActivity : BaseActivity(), ForPrintListConstract.OnAddOrderListener, PayFactory.OnIntegralPayFinishListener, ForPrintListConstract.OnDeletePrintList {
    /**
     * Backs the adapter and is filled in place before initAdapter runs, so the adapter and this
     * field share one list.
     */
    private val machineListBeenlist = ArrayList<PrintorSupportBean.MachineListBean>()

    private var school_id: Int = 0

    /**
     * Stays 0 until onAddOrderSuccess sets it; it is later forwarded to the pay-type screen.
     */
    private var orderid = 0


    private var promotion_id: Int = 0

    /**
     * Sent to addOrder as a string, so a value of 5 becomes "5".
     */
    private var promotion_ids: Int = 0

    private var mHeaderAndFooterWrapper: HeaderAndFooterWrapper<*>? = null

    private var model: ForPrintListModle? = null

    private var list: ArrayList<Article>? = null

    override fun initView() {
        initTopBar("温馨提示")
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })
        school_id = intent.getIntExtra("school_id", 0)
        promotion_id = intent.getIntExtra("promotion_id", 0)
        promotion_ids = intent.getIntExtra("promotion_ids", 0)

        // If the extra is missing, the list stays empty and the recycler shows no rows.
        val printorSupportBeens = intent.getParcelableArrayListExtra<PrintorSupportBean.MachineListBean>("printorSupportBean")
        if (printorSupportBeens != null) {
            machineListBeenlist.clear()
            machineListBeenlist.addAll(printorSupportBeens)

        }


        model = ForPrintListModle(retrofit.create(ApiService::class.java))
        // The same articles are handed to the model so that onPaySuccess reads them back through
        // getArticleList.
        list = intent.getSerializableExtra("ActicleList")as java.util.ArrayList<Article>
        model!!.setArticleList(list)
        val spannable: Spannable = SpannableString("对不起，由于您订单的文件包含彩色/A4/6寸相纸设置，导致订单内所有文件必须在特定终端取件。")

        // Highlights characters from index 14 to index 23 in orange.
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#fd8420")), 14, 24, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tv_tips.text = spannable

        tv_cancle.setOnClickListener { finish() }
        // throttleFirst lets only the first tap in each two-second window through, so quick repeat
        // taps do not create duplicate orders.
        RxView.clicks(tv_pay)
                .throttleFirst(2, TimeUnit.SECONDS)
                .onErrorResumeNext({ Observable.empty() })
                .subscribe {
                    // The first article's print_service_id is used for the whole order. The result
                    // comes back to this activity through onAddOrderSuccess or onAddOrderFailed.
                    model!!.addOrder(list!![0].print_service_id, 0, school_id, promotion_id, "" + (promotion_ids), null, null, this@PrintPayTipsActivity)
                }
        // This must run before the adapter assignment below, because mHeaderAndFooterWrapper is
        // null until initAdapter sets it.
        initAdapter()

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mHeaderAndFooterWrapper


    }


    /**
     * 初始化列表适配器
     */
    private fun initAdapter() {
        val adapter = object : BaseRecyclerViewAdapter<PrintorSupportBean.MachineListBean>(this, R.layout.list_item_special_machine, machineListBeenlist) {
            override fun convert(holder: ViewHolder, machineListBean: PrintorSupportBean.MachineListBean, position: Int) {
                // If binding a row throws, the error is only logged, and the row may be left
                // partly filled.
                try {
                    holder.setText(R.id.tv_place, if (machineListBean.address == null) "" else machineListBean.address)
                    holder.setText(R.id.tv_left_papers, machineListBean.papers_remain.toString() + "")
                    // Ink is shown as a percentage, so 80 is displayed as "80%".
                    holder.setText(R.id.tv_left_ink, machineListBean.ink_remain.toString() + "%")
                    holder.setText(R.id.tv_function, if (machineListBean.support_printer_type != null) machineListBean.support_printer_type else "")
                } catch (e: Exception) {
                    Log.d("lzs", e.message.toString())
                }

            }

        }
        mHeaderAndFooterWrapper = HeaderAndFooterWrapper<BaseRecyclerViewAdapter<PrintorSupportBean.MachineListBean>>(adapter)

    }




    override fun onAddOrderSuccess(orderId: OrderId) {
        Log.d("lzs","onAddOrderSuccess")
        // The id is stored so that the insufficient-points branch of onPaySuccess can forward it.
        // Points payment then starts with this activity as its listener.
        orderid = orderId.order_id
        //调起支付
        PayFactory.getInstance().integralPay.pay(3, orderid.toLong(), "", this, retrofit.create(ApiService::class.java))

    }
    override fun onAddOrderFailed(msg: String) {
    }



    override fun onPaySuccess(integralOrder: IntegralOrder) {
        // ids collects every article's pre_queue_detail_id, and sharedIDs collects file_id only
        // for articles whose lowercased name is not empty and does not end in png, jpeg or jpg.
        // Example: a.pdf (detail 11, file 21) and b.JPG (detail 12, file 22) give ids "11,12" and
        // sharedIDs "21".
        var ids = ""
        var sharedIDs=""
        model!!.getArticleList().forEach {
            ids += (it.pre_queue_detail_id).toString() + ","
            val filename=it.filename.toLowerCase()
            // The suffix check has no dot, so a name such as "xpng" is also excluded.
            if(!TextUtils.isEmpty(filename)&&!filename.endsWith("png")&&!filename.endsWith("jpeg")&&!filename.endsWith("jpg")) {
                sharedIDs += (it.file_id).toString() + ","

            }
        }

        // Removes the trailing comma from each list; an empty string is left unchanged.
        try {
            if(!TextUtils.isEmpty(ids)){
                val i=ids.lastIndexOf(",")
                ids=ids.substring(0,i)
            }
            if(!TextUtils.isEmpty(sharedIDs)){
                val i=sharedIDs.lastIndexOf(",")
                sharedIDs=sharedIDs.substring(0,i)
            }

        } catch (e: Exception) {

        }

        // On SUCCESS, the print list is cleared by calling deletePrintList with position -1 and
        // the collected ids. Any other result goes to the pay-type screen together with the
        // remaining points.
        if (integralOrder.result == ApiConstants.SUCCESS) {//积分够，支付成功
            //进入成功页面
            model!!.deletePrintList(-1, ids, this, sharedIDs)//清空打印列表

            // The success screen receives the verification code, the amount and the non-image file
            // ids.
            gotoPaySuccessActivity(integralOrder.verification_code, integralOrder.total_shouldpay, sharedIDs)

        } else {
            // Unlike the success path, this keeps the activity open, so going back returns to this
            // screen.
            gotoSwitchPayTypeActivity(ids, integralOrder.points.toString() + "",
                    integralOrder.total_shouldpay, sharedIDs, orderid)
        }
    }

    override fun onPayFailed(msg: String) {
    }

    override fun onPayError(msg: String) {
    }



    private fun gotoPaySuccessActivity(verification_code: String, total_shouldpay: String,fileIDs:String) {
        val intent = Intent(this@PrintPayTipsActivity, PaySuccessActivity::class.java)
        intent.putExtra("total_shouldpay", total_shouldpay)
        intent.putExtra("code", verification_code)
        intent.putExtra("shareIDs",fileIDs)
        startActivity(intent)
        // Finishing here removes this screen from the back stack once payment has succeeded.
        finish()

    }

    /**
     * 跳转选择支付方式界面
     */
    private fun gotoSwitchPayTypeActivity(pre_queue_detail_ids: String, points: String, should_pay: String, fileIDs: String, orderid: Int) {
        // The total the user should pay is sent under the key "shouldPayPonits", and the remaining
        // points are sent under "remainPoints".
        val intent = Intent(this@PrintPayTipsActivity, SwitchPayTypeActivity::class.java)
        intent.putExtra("pre_queue_detail_ids", pre_queue_detail_ids)
        intent.putExtra("remainPoints", points)
        intent.putExtra("shouldPayPonits", should_pay)
        intent.putExtra("order_id", orderid)
        intent.putExtra("shareFileID", fileIDs)
        startActivity(intent)
    }



    override fun onDeleteFailed(msg: String) {
    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_print_pay_tips
    }

    override fun onDeleteSuccess(msg: String, position: Int, fileIDs: String) {

    }


}
