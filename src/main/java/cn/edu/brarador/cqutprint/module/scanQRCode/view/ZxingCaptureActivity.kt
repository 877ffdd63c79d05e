/*
 * Hosts a camera scanning fragment, takes the decoded text from analyzeCallback, and lets
 * handleQRCode choose a flow by checking the text for substrings in a fixed order. Depending on
 * the match, it starts a shop lookup through PrintShopViewModel, a micro-printer check through
 * MicroMachineModel, a pickup or payment request through SubmitPayModel, a points payment or
 * word-count request through Pay321Code, or opens another screen directly. Results come back in
 * two ways: through LiveData observers registered in initView or handleQRCode, and through the
 * listener callbacks this activity implements. Each result opens a follow-up screen or shows a
 * toast. machine_name and microMachineInfo hold state between calls. The micro-printer info
 * callback must run before the print-list callback, because the print-list callback reads both
 * fields.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode.view

import android.content.Intent
import android.graphics.Bitmap
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.IntegralOrder
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperWordGet
import cn.edu.brarador.cqutprint.api.domain.micro.MicroMachineInfo
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintListInfo
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.faultreport.RefundReportActivity
import cn.edu.brarador.cqutprint.module.pay.PayFactory
import cn.edu.brarador.cqutprint.module.printshop.NewPrintShopActivity
import cn.edu.brarador.cqutprint.module.printshop.PrintShopActivity
import cn.edu.brarador.cqutprint.module.scanQRCode.ScanContract
import cn.edu.brarador.cqutprint.module.scanQRCode.model.MicroMachineModel
import cn.edu.brarador.cqutprint.module.scanQRCode.model.SubmitPayModel
import cn.edu.brarador.cqutprint.module.scores.views.ScoresActivity
import cn.edu.brarador.cqutprint.module.smalldevice.views.DeviceErrorActivity
import cn.edu.brarador.cqutprint.module.smalldevice.views.NoPrintListActivity
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.viewmodels.Pay321Code
import cn.edu.brarador.cqutprint.viewmodels.PrintShopViewModel

import com.umeng.analytics.MobclickAgent
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.zackratos.ultimatebarx.library.UltimateBarX

import java.io.Serializable
import java.math.BigDecimal

// 二维码扫描页面
class ZxingCaptureActivity : BaseActivity(), ScanContract.ISubmitPayModel.OnExtractorListener, PayFactory.OnIntegralPayFinishListener,
    ScanContract.InterfaceMicroMachineModel.GetMicroMachineInfoListener, ScanContract.InterfaceMicroMachineModel.GetPrintListInfoListener {

    /**
     * Set by handleQRCode from the text after "machine_name=". Later micro-printer requests and
     * the intent extras reuse it. It stays empty until a machine code has been scanned.
     */
    private var machine_name = ""
    /**
     * Filled by getMicroMachineInfoSuccess. getMicroMachinePrintListSuccess later reads its first
     * printer_status_detail entry.
     */
    private var microMachineInfo: MicroMachineInfo? = null

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_capture_zxing
    }

    /**
     * These four are assigned in initView. Because they are lateinit, reading any of them before
     * initView runs throws.
     */
    private lateinit var captureFragment: CaptureFragment
    private lateinit var mSubmitPayModel: SubmitPayModel
    private lateinit var viewModel: Pay321Code
    private lateinit var shopViewModel: PrintShopViewModel

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // 设置沉浸式状态栏
        UltimateBarX.create(0)
            .bgColor(ColorUtil.getColor(this, R.color.black_text))
            .fitWindow(true)
            .light(false)
            .apply(this)
        /**
         * 执行扫面Fragment的初始化操作
         */
        captureFragment = CaptureFragment()
        // Puts the custom camera layout into the fragment's arguments. This has to happen before
        // the transaction below attaches the fragment.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera)
        /**
         * 替换我们的扫描控件
         */
        captureFragment.setAnalyzeCallback(analyzeCallback)
        // Replaces whatever is in the container with the scanner fragment. From then on, decoded
        // results reach analyzeCallback.
        supportFragmentManager.beginTransaction().replace(R.id.fl_my_container, captureFragment).commit()

        // 初始化
        mSubmitPayModel = SubmitPayModel()
        // Both view models are obtained through this activity's ViewModelProviders scope, so they
        // share the activity's lifecycle.
        viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(Pay321Code::class.java)
        shopViewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(PrintShopViewModel::class.java)
        viewModel.apply {
            // Runs when a word-count result is posted and closes the progress dialog first. result
            // 1 counts as success. Any other result shows the response message, and a null value
            // shows the fallback toast. In every case the scanner then closes.
            paper_word.observe(this@ZxingCaptureActivity, Observer {
                closeProgressDialog()
                if (it != null && it.result == 1) {
                    showLongToast("获取字数成功")
                } else {
                    it?.apply {
                        showError(it.message)
                    } ?: showLongToast("获取字数失败")
                }
                finishAfterTransition()
            })
        }
        shopViewModel.apply {
            print_shop_status.observe(this@ZxingCaptureActivity, Observer {
                // status_code 0 sends shop_info to PrintShopActivity. Any other code, or a null
                // value, shows the paused-service toast. Both paths close the scanner.
                if (it != null && it.status_code == 0) {
                    // 打开打印店页面
                    val intent = Intent(this@ZxingCaptureActivity, PrintShopActivity::class.java)
                    intent.putExtra("shop_info", it.shop_info)
                    startActivity(intent)
                    finishAfterTransition()
                } else {
                    showLongToast("该打印店已暂停服务,请询问店家")
                    finishAfterTransition()
                }
            })
            school_printer_type.observe(this@ZxingCaptureActivity, Observer {
                // Only the types "epson" and "printshop" open NewPrintShopActivity with the type,
                // machine and school fields. Any other type, or null, leaves the scanner open and
                // shows no message.
                if (it != null &&
                    (it.type == "epson"
                            || it.type == "printshop")
                ) {
                    // 跳转EPSONPRINTER
                    val intent = Intent(this@ZxingCaptureActivity, NewPrintShopActivity::class.java)
                    intent.putExtra("shop_type", it.type)
                    intent.putExtra("machine_name", it.machine_name)
                    intent.putExtra("school_id", it.school_info.school_id)
                    intent.putExtra("school_name", it.school_info.school_name)
                    startActivity(intent)
                    finishAfterTransition()
                }
            })
        }
    }

    /* ============================================================================================= */
    private val analyzeCallback = object : CodeUtils.AnalyzeCallback {
        override fun onAnalyzeFailed() {
            // A failed decode only shows a toast, so the scanner stays active for another attempt.
            mToastUtil.showShortToast(resources.getString(R.string.anasis_faild))
        }

        override fun onAnalyzeSuccess(mBitmap: Bitmap?, result: String?) {
            // The decoded text is cast straight to String and handed to the dispatcher.
            handleQRCode(result as String)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 此方法中包含解析后的二维码内容，以根据扫描的二维码跳转到相应的页面
     */
    private fun handleQRCode(order_str: String) {
        // The whole dispatch runs inside this try. If parsing a malformed code throws, the outer
        // catch ends the scan with no further action.
        try {
            if (TextUtils.isEmpty(order_str)) {
                showShortToast("读取二维码失败~")
            }
            Log.d("lzs","order_str:"+order_str)
            // Branches are tested in order and only the first match runs. A text that contains
            // several markers therefore follows whichever is checked first.
            if (order_str.contains("weixin.vendor.example")) {
                // 易打印取件码
                val datas = order_str.substring(order_str.lastIndexOf("?") + 1)
                    .split("=".toRegex())
                    .toTypedArray()
                val code = datas[1].split("&".toRegex()).toTypedArray()[0]
                Log.i("NEWHIGH_FILE_PICKUP", code)
                shopViewModel.school_printer_type(code)
            } else if (order_str.contains("machine_name")) {
                //打印机扫码取件逻辑
                MobclickAgent.onEvent(this@ZxingCaptureActivity, "scan_pickup")
                try {
                    //去掉两端空格
                    val trimmed = order_str.trim { it <= ' ' }
                    // 截取machine_name=之后的部分
                    machine_name = trimmed.substring(trimmed.lastIndexOf("machine_name=") + 13)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The micro and notouch types follow the same path. Both show the dialog and
                // request machine info with this activity as the listener, so the answer arrives
                // in getMicroMachineInfoSuccess or getMicroMachineInfoFailed.
                if (order_str.contains("type=micro")) {
                    // 微型打印机
                    showProgressDialog()
                    val mMicroMachineModel = MicroMachineModel(retrofit.create(ApiService::class.java))
                    mMicroMachineModel.getMicroMachineInfo(machine_name, this)
                } else if (order_str.contains("type=notouch")) {
                    // 免接触微型打印机
                    showProgressDialog()
                    val mMicroMachineModel = MicroMachineModel(retrofit.create(ApiService::class.java))
                    mMicroMachineModel.getMicroMachineInfo(machine_name, this)
                } else {
                    // 普通打印机
                    mSubmitPayModel.extractor(machine_name, this, retrofit)
                }
            } else if (order_str.startsWith("http://") && order_str.contains("qrcode_type=yinka_login")) {
                //扫码登录逻辑
                val i = Intent(this, ScanLoginActivity::class.java)
                // The query string after the last "?" is passed to ScanLoginActivity unparsed, and
                // the scanner closes.
                val data = order_str.substring(order_str.lastIndexOf("?") + 1)
                i.putExtra("data", data)
                startActivity(i)
                finish()
            } else if (order_str.contains("newhigh_home_id=")) {
                val i = Intent(this, ScoresActivity::class.java)
                val st = "newhigh_home_id="
                // index points just past the marker, so "a?newhigh_home_id=42" yields "42". This
                // branch leaves the scanner in the back stack.
                val index = order_str.indexOf(st) + st.length
                val data = order_str.substring(index)
                Log.i("newhigh_home", data)
                i.putExtra("data", data)
                startActivity(i)
            } else if (order_str.contains("printed-error.vendor.example")) {
                // 退款上报
                MobclickAgent.onEvent(this, "scan_report_error")
                val intent = Intent(this, RefundReportActivity::class.java)
                val datas = order_str.substring(order_str.lastIndexOf("?") + 1)
                    .split("=".toRegex())
                    .toTypedArray()
                // datas[1] is the text between the first and second "=" after the last "?". For
                // example, "?id=7" gives "7".
                intent.putExtra("data", datas[1])
                startActivity(intent)
            } else if (order_str.contains("pay-terminal.vendor.example")) {
                // 支付 -- 扫二维码支付
                MobclickAgent.onEvent(this, "scan_pay")
                showProgressDialog()
                // These two observers form a chain. The orderInfo result triggers points2Pay, and
                // the points2Pay result is turned into an IntegralOrder for onPaySuccess. They are
                // registered each time this branch runs.
                viewModel.points2Pay.observe(this, Observer {
                    if (it != null && viewModel.orderInfo.value != null) {
                        val order = IntegralOrder()
                        val info = viewModel.orderInfo.value
                        order.result = 1
                        order.order_number = info!!.order_number!!.toLong()
                        // The amount is scaled by 100. For example, a payment_amount of 1.5 gives
                        // 150 points and a total_shouldpay of "150.0".
                        order.points = BigDecimal(info.payment_amount!!.toString()).movePointRight(2).toInt()
                        order.total_shouldpay = BigDecimal(info.payment_amount).movePointRight(2).toFloat().toString()
                        onPaySuccess(order)
                    } else {
                        showLongToast(getString(R.string.pay_failed))
                        supportFinishAfterTransition()
                    }
                    closeProgressDialog()
                })
                viewModel.orderInfo.observe(this, Observer {
                    it?.apply {
                        // Status 1 requests the points payment for order_id. Any other status is
                        // reported as already paid and closes the scanner. A null value is
                        // ignored, which leaves the dialog open.
                        if (it.order_status_code == 1) {
                            viewModel.points2Pay(it.order_id)
                        } else {
                            closeProgressDialog()
                            showLongToast(getString(R.string.order_paid_text))
                            supportFinishAfterTransition()
                        }
                    }
                })
                try {
                    Log.i("qrcode", "first=" + order_str.substring(order_str.lastIndexOf("?") + 1))
                    val datas = order_str.substring(order_str.lastIndexOf("?") + 1).split("=".toRegex())
                        .toTypedArray()
                    // The first parameter value is used as the order key. If the text has no "="
                    // after its last "?", this line throws, and the catch closes the dialog and
                    // shows qrcode_error.
                    viewModel.orderInfo(datas[1])
                } catch (e: Exception) {
                    closeProgressDialog()
                    showError(getString(R.string.qrcode_error))
                }
            } else if (order_str.contains("papercheck-package.vendor.example")) {
                // 获取字数
                try {
                    val datas = order_str.substring(order_str.lastIndexOf("?") + 1).split("=".toRegex())
                        .toTypedArray()
                    val word_id = datas[1]
                    // The result reaches the paper_word observer from initView, which closes the
                    // scanner whatever the outcome.
                    viewModel.paper_word(PaperWordGet(word_id))
                } catch (e: Exception) {
                    closeProgressDialog()
                    showError(getString(R.string.qrcode_error))
                }
            } else if (order_str.contains("shop-scan-order.vendor.example")) {
                // 轻印店
                val datas = order_str.substring(order_str.lastIndexOf("?") + 1).split("=".toRegex())
                    .toTypedArray()
                val code = datas[1]
                // The result reaches the print_shop_status observer from initView.
                shopViewModel.print_shop_status(code)
            } else {
                // 普通打印机
                mSubmitPayModel.confirmPay(order_str, 3, retrofit, this)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * A successful pickup opens the print list screen and removes the scanner from the back stack.
     */
    override fun extractorSuccess(msg: String?) {
        showShortToast(msg)
        startActivity(Intent(this, ScanToGetPrintlistActivity::class.java))
        finish()
    }

    override fun extractorFail(msg: String?) {
        // A failed pickup only shows the message and keeps the scanner open.
        showShortToast(msg)
    }

    override fun extractorError() {

    }

    override fun onPaySuccess(integralOrder: IntegralOrder) {
        // Called both as the PayFactory listener and directly by the points2Pay observer. The
        // order is passed as a Serializable extra.
        val intent = Intent(this, PayDetailsActivity::class.java)
        intent.putExtra("order", integralOrder as Serializable?)
        startActivity(intent)
        finish()
    }

    override fun onPayFailed(msg: String) {
        showShortToast(msg)
    }

    override fun onPayError(msg: String) {
        showShortToast(msg)
    }

    // 微型打印机是否可用
    override fun getMicroMachineInfoSuccess(msg: MicroMachineInfo?) {
        Log.i("small==",machine_name + "==msg.getStatus_code()=" + msg!!.status_code)
        microMachineInfo = msg
        // Status 0 means the machine is usable, so the pending print list is requested next.
        // Status 2 opens DeviceErrorActivity with the machine name, and any other nonzero status
        // opens MicroNotAvailableActivity with the code. The scanner is not finished on these
        // error paths.
        if (msg.status_code != 0) {
            closeProgressDialog()
            if (msg.status_code!=2) {
                val intent = Intent(this,MicroNotAvailableActivity::class.java)
                intent.putExtra("statusCode",msg.status_code)
                startActivity(intent)
            }else{
                val intent = Intent(this,DeviceErrorActivity::class.java)
                intent.putExtra("machine_name",machine_name)
                startActivity(intent)
            }

        } else {
            // 获取待打印订单
            val mMicroMachineModel = MicroMachineModel(retrofit.create(ApiService::class.java))
            Log.i("small","获取待打印订单=machine_name="+machine_name)
            // The progress dialog stays open until getMicroMachinePrintListSuccess or
            // getMicroMachinePrintListFailed closes it.
            mMicroMachineModel.getMicroMachinePrintList(machine_name, this)
        }
    }

    override fun getMicroMachineInfoFailed(msg: String?) {
        closeProgressDialog()
        showShortToast(msg)
    }


    override fun getMicroMachinePrintListSuccess(result: MicroPrintListInfo?) {
        closeProgressDialog()
        Log.i("small==", machine_name + "==result.getIs_exist()=" + result!!.is_exist + "===" + result.toString())

        // Both is_exist 1 and a non-empty orderlist are needed. When they hold, the list is
        // forwarded along with the A4 paper, A6 paper and black ink levels from the cached machine
        // info. Only the empty-list path finishes the scanner.
        if (result.is_exist == 1 && result.orderlist.size > 0) {
            val intent = Intent(this,MicroPrintListActivity::class.java)
            intent.putExtra("printList", result as Parcelable)
            intent.putExtra("machine_name",machine_name)
            intent.putExtra("paper_remain",microMachineInfo!!.printer_status_detail[0].a4)
            intent.putExtra("paper_remain6",microMachineInfo!!.printer_status_detail[0].a6)
            intent.putExtra("ink_remain",microMachineInfo!!.printer_status_detail[0].ink_amount_black)
            startActivity(intent)
        } else {
            startActivity(Intent(this,NoPrintListActivity::class.java))
            finish()
        }
    }

    override fun getMicroMachinePrintListFailed(result: String?) {
        closeProgressDialog()
        showShortToast(result)
    }

    companion object {
        init {
            // Loads the native OpenCV library once, when the class is first initialized and before
            // any instance runs.
            System.loadLibrary("opencv_java3")
        }
    }
}
