/*
 * Runs one of three screens in a paper-checking purchase flow, chosen by the integer "Step"
 * argument: choose and upload a document with a check type, then price and pay, then show the
 * result and a share dialog. Every step fetches the same activity-scoped view models, so values
 * posted by one step's fragment are read by the next, and moving between steps happens only by
 * posting to viewModel.step_current. Payment outcomes arrive through LiveData observers and
 * through bus receivers for WeChat and bank callbacks, and end in successToPay or failToPay.
 * check_order_id and isDiscountWord decide whether pre-deducted package words are handed back on
 * cancel, back, failure or destroy, while view tags on uploader and check_types carry the chosen
 * file address and check type id between listeners.
 */
package cn.edu.brarador.cqutprint.module.paper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import cmbapi.CMBResponse
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.MenuItem
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperDoc
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperShare
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.uilib.MyViewHelper
import cn.edu.brarador.cqutprint.uilib.RadioGroupAll
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.viewmodels.CardViewModel
import cn.edu.brarador.cqutprint.viewmodels.FileUploadViewModel
import cn.edu.brarador.cqutprint.viewmodels.PaperViewModel
import cn.edu.brarador.cqutprint.wxapi.WXPayEntryActivity
import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.io.File
import java.util.concurrent.TimeUnit

class StepFragment : BaseFragment() {

    internal lateinit var fileUploadViewModel: FileUploadViewModel
    internal lateinit var viewModel: PaperViewModel
    private lateinit var cardViewModel: CardViewModel
    /**
     * Reset to zero before each payment status query started by onBankPayBack or onBankAbcPayBack.
     */
    var checkTimes = 0
    /**
     * Share callbacks dismiss this view and dereference it with !!, so it must be assigned before
     * share is called; its tag is set to false after start, result and error.
     */
    var shareboard: View? = null

    /**
     * Picks the layout from "Step": 2 gives step two, 3 gives step three, and any other value, a
     * missing key (read as 0) or no arguments gives step one. initView dispatches the same way,
     * and it has to, or the setStep methods would look up ids missing from the inflated layout.
     */
    override fun getLayoutResouceID(): Int {
        return if (arguments != null) {
            val step_num = arguments!!.getInt("Step", 0)
            when (step_num) {
                2 -> R.layout.fragment_step2
                3 -> R.layout.fragment_step3
                else -> R.layout.fragment_step1
            }
        } else {
            R.layout.fragment_step1
        }
    }

    /**
     * Created in initView with a null app id.
     */
    internal var api: IWXAPI? = null
    override fun initView() {
        // The view models are scoped to the host activity rather than this fragment, so each step
        // fragment gets the same instances and their LiveData values carry over between steps.
        fileUploadViewModel = ViewModelProviders
                .of(activity!!, ViewModelProvider
                        .AndroidViewModelFactory(activity!!.application))
                .get(FileUploadViewModel::class.java)
        viewModel = ViewModelProviders
                .of(activity!!,
                        ViewModelProvider.AndroidViewModelFactory(activity!!.application))
                .get(PaperViewModel::class.java)
        cardViewModel = ViewModelProviders.of(activity!!, ViewModelProvider.AndroidViewModelFactory(activity!!.application)).get(CardViewModel::class.java)

        api = WXAPIFactory.createWXAPI(activity, null)

        // Mirrors getLayoutResouceID; getInt defaults to 0 here, so a missing "Step" falls to step
        // one, matching the layout choice.
        if (arguments != null) {
            Log.i("Step", "arguments=" + arguments!!.getInt("Step"))
            when (arguments!!.getInt("Step")) {
                2 -> setStepTwo()
                3 -> setStepThree()
                else -> setStepOne()
            }
        } else {
            setStepOne()
        }

    }

    private fun setStepOne() {

        // throttleFirst keeps the first tap and drops further taps for two seconds, so the picker
        // opens once per burst.
        RxView.clicks(requireView().findViewById<ImageView>(R.id.uploader))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    openDocuments("wps")
                }
        // Clearing uploader.tag is what makes step1_next refuse to continue once the file card is
        // closed.
        RxView.clicks(requireView().findViewById<ImageView>(R.id.file_close))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    val uploader = requireView().findViewById<ImageView>(R.id.uploader)
                    uploader.tag = null
                    val file_layout = requireView().findViewById<CardView>(R.id.file_layout)
                    file_layout.visibility = View.GONE
                }
        // With a null or empty store list, only the picker and close button get wired; rest words,
        // check types, the next button and all three observers below are skipped.
        if (viewModel.paper_store.value == null) {
            return
        }
        if (viewModel.paper_store.value!!.isEmpty()) {
            return
        }
        val rest_word = requireView().findViewById<TextView>(R.id.rest_word)
        rest_word.text = "*剩余服务字数:${viewModel.paper_store.value!![0].discount_package_word_count}字"
        // Element 0 of paper_store is the package used throughout; its method id requests check
        // types here and is sent again with the upload.
        viewModel.paper_types(viewModel.paper_store.value!![0].paper_check_method_id)

        RxView.clicks(requireView().findViewById<TextView>(R.id.check_types))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(PaperTypeSheetAction<Any>(this@StepFragment))

        RxView.clicks(requireView().findViewById<Button>(R.id.step1_next))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    val uploader = requireView().findViewById<ImageView>(R.id.uploader)
                    // The fileUploader observer sets this tag to the server address only when
                    // every file has finished, so null means no completed file.
                    if (uploader.tag == null) {
                        showError("请选择文件")
                        return@subscribe
                    }

                    val check_types = requireView().findViewById<TextView>(R.id.check_types)
                    if (check_types.tag == null) {
                        showError("请选择检测类型")
                        return@subscribe
                    }

                    // The progress dialog is closed by the paper_upload observer below, for both a
                    // result and a null.
                    showProgressDialog("解析中...")
                    val file_name = requireView().findViewById<TextView>(R.id.file_name)
                    viewModel.paper_upload(file_name.text.toString(),
                            viewModel.paper_store.value!![0].paper_check_method_id, check_types.tag as Int, uploader.tag.toString())

                }

        // With one type the selector stays as laid out, but the first type's id still goes into
        // the tag, so the next button passes without the user choosing. With several, the layout
        // is shown and the first is preselected. With null or empty, the layout is hidden and the
        // tag is left as it was.
        viewModel.paper_types.observe(this, Observer { t ->
            if (t != null && t.isNotEmpty()) {
                if (t.size == 1) {
                    //只有一个就不用选择啦
                } else {
                    val check_type_layout = requireView().findViewById<ConstraintLayout>(R.id.check_type_layout)
                    check_type_layout.visibility = View.VISIBLE
                }
                val check_types = requireView().findViewById<TextView>(R.id.check_types)
                check_types.tag = viewModel.paper_types.value!![0].paper_check_type_id
                val check_types_text = requireView().findViewById<TextView>(R.id.check_types)
                check_types_text.text = viewModel.paper_types.value!![0].paper_check_type_name
            } else {
                val check_type_layout = requireView().findViewById<ConstraintLayout>(R.id.check_type_layout)
                check_type_layout.visibility = View.GONE
            }
        })

        // A non-null upload result moves to step two by posting 2; null shows a parse failure
        // message.
        viewModel.paper_upload.observe(this, Observer { t ->
            closeProgressDialog()
            if (t != null) {
                viewModel.step_current.postValue(2)
            } else {
                showError("解析失败")
            }
        })
        // Acts only when no file in the list is incomplete; for example, with two files and one
        // still uploading, the filter yields one element and nothing is shown. Only the first
        // file's address and name are used.
        fileUploadViewModel.fileUploader.observe(this, Observer { t ->
            if (t != null) {
                Log.i("oss", "it.filter { file -> return@filter !file.isComplete }.isEmpty()=" + t.filter { file -> return@filter !file.isComplete }.isEmpty().toString())
                if (t.filter { file -> return@filter !file.isComplete }.isEmpty()) {
                    val uploader = requireView().findViewById<ImageView>(R.id.uploader)
                    uploader.tag = t[0].ossServerAddress
                    val file_layout = requireView().findViewById<CardView>(R.id.file_layout)
                    file_layout.visibility = View.VISIBLE
                    val file_name = requireView().findViewById<TextView>(R.id.file_name)
                    file_name.text = t[0].file_name
                }
            }
        })

    }

    /**
     * Order whose pre-deducted words may be returned; 0 means none, and canclePay, onDestroy and
     * onWXPayFinish then do nothing. It is reset to 0 after a successful word return and when
     * going back from step two.
     */
    internal var check_order_id: Int = 0


    /**
     * Reset to 0 each time a new parse is started from an upload result.
     */
    internal var parseTimes = 0
    internal var discount_package_pay_word_count: Int = 0
    /**
     * Set only by the price observer, when cash is owed and discount package words are also
     * deducted. Together with a nonzero check_order_id it makes going back and onDestroy return
     * those words.
     */
    internal var isDiscountWord: Boolean = false
    private fun setStepTwo() {
        menuPermission()
        // Cleared on entry so a flag left from an earlier price cannot trigger a word return.
        isDiscountWord = false
        // Any response clears the discount flag; only result 1 also clears check_order_id, so a
        // failed return can still be retried by canclePay.
        viewModel.return_package_word.observe(this, Observer { t ->
            closeProgressDialog()
            isDiscountWord = false
            if (t != null && t.result == 1) {
                check_order_id = 0
                showError("返回字数成功")
            } else {
                showError("返回预扣字数失败，请联系客服")
            }
        })
        cardViewModel.paper_dtl_status.observe(this, PayStatusObserver<Any>(this@StepFragment))
        // Parse results are handled by ParseResultObserver.
        viewModel.paper_parse.observe(this, ParseResultObserver<Any>(this@StepFragment))
        // Two layouts depending on actual_pay_amount: nonzero shows the partial-payment breakdown
        // and the pay methods, and zero means the package covers all words, so the pay methods are
        // hidden. The check type rows appear only when step one offered more than one type.
        viewModel.paper_price.observe(this, Observer { t ->
            if (t != null) {
                if (viewModel.paper_types.value != null && viewModel.paper_types.value!!.size > 1) {
                    requireView().findViewById<TextView>(R.id.step2_check_type).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.step2_check_type_text).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.step2_check_type).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.step2_check_type_text).visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.step2_check_type).text = t.paper_check_type_name

                if (t.actual_pay_amount != 0f) {
                    requireView().findViewById<ConstraintLayout>(R.id.step2_not_offer_layout).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.step2_need_pay_words_layout).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.step2_not_offer_word).text = Html.fromHtml(getString(R.string.paper_not_offer, t.cash_pay_word_count))
                    requireView().findViewById<TextView>(R.id.step2_no_rest_words).text = "${t.already_buy_word_count}字"
                    requireView().findViewById<TextView>(R.id.step2_no_paied_words).text = "${t.discount_package_pay_word_count}字"
                    discount_package_pay_word_count = t.discount_package_pay_word_count
                    if (t.discount_package_pay_word_count != 0) {
                        isDiscountWord = true
                    }
                    requireView().findViewById<TextView>(R.id.step2_no_need_buy).text = "需购买字数：${t.cash_pay_word_count}字"
                    requireView().findViewById<TextView>(R.id.step2_no_need_pay_money).text = "¥${t.actual_pay_amount}"
                    requireView().findViewById<RadioGroupAll>(R.id.pay_method).visibility = View.VISIBLE
                    val fishcoin = t.actual_pay_amount_fishcoin
                    // The fishcoin price is compared with the points in the system config; for
                    // example, a price of 120 against 100 points disables that radio button, greys
                    // it and shows the not-afford notice.
                    if (fishcoin > apiContentManager.systemCofig.points) {
                        requireView().findViewById<TextView>(R.id.not_afford).visibility=View.VISIBLE
                        requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).isEnabled = false
                        requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).setTextColor(ColorUtil.getColor(activity!!,R.color.gray))
                    } else {
                        requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).isEnabled = true
                        requireView().findViewById<TextView>(R.id.not_afford).visibility=View.GONE
                        requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).setTextColor(ColorUtil.getColor(activity!!,R.color.light_black_6))

                    }
                } else {
                    requireView().findViewById<RadioGroupAll>(R.id.pay_method).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.step2_not_offer_layout).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.step2_need_pay_words).text = "${t.need_pay_word_total_count}字"
                    requireView().findViewById<ConstraintLayout>(R.id.step2_need_pay_words_layout).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.step2_rest_word).text = "*剩余服务字数:${t.already_buy_word_count}字"
                }
            } else {
                showError("获取价格失败")
            }
        })
        // Order ids are delivered to PaperOrderPayObserver.
        viewModel.paper_order_id.observe(this, PaperOrderPayObserver<Any>(this@StepFragment))
        viewModel.paper_word_pay.observe(this, Observer { t ->
            if (t != null) {
                successToPay()
            } else {
                failToPay("字数支付失败")
            }
        })
        // In step two an upload result starts parsing of check_file_id, and the progress dialog
        // changes from the upload message to the parse message.
        viewModel.paper_upload.observe(this, Observer { t ->
            closeProgressDialog()
            if (t != null) {
                showProgressDialog("解析中...")
                viewModel.paper_parse(t.check_file_id)

                parseTimes = 0
            } else {
                showError("解析失败")
            }
        })

        RxView.clicks(requireView().findViewById<Button>(R.id.step2_before))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // Leaving with an open order that used discount words first asks for the words
                    // back; either way the flow returns to step one.
                    if (check_order_id != 0 && isDiscountWord) {
                        canclePay()
                        check_order_id = 0
                        viewModel.step_current.postValue(1)

                    } else {
                        viewModel.step_current.postValue(1)
                    }
                }
        // Confirm clicks are throttled and handled by StepTwoAction.
        RxView.clicks(requireView().findViewById<Button>(R.id.step2_confirm))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(StepTwoAction<Any>(this@StepFragment))


    }

    /**
     * Payment options are shown only if their key appears among functionItems in the system
     * config; a missing key hides the option, and duplicate keys just set the same flag again.
     */
    private fun menuPermission() {
        var aliPay = 0
        var WECHATPAY = 0
        var APPCMBPAYMENT = 0
        apiContentManager.systemCofig.functionItems.forEach { functionItem: MenuItem ->
            when (functionItem.name_key) {
                "ALIPAY" -> aliPay = 1
                "WECHATPAY" -> WECHATPAY = 1
                "APPCMBPAYMENT" -> APPCMBPAYMENT = 1
            }
        }
        if (aliPay != 0) {
            requireView().findViewById<RadioButton>(R.id.pay_method_alipay).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RadioButton>(R.id.pay_method_alipay).visibility = View.GONE

        }
        if (WECHATPAY != 0) {
            requireView().findViewById<RadioButton>(R.id.pay_method_wx).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RadioButton>(R.id.pay_method_wx).visibility = View.GONE

        }
        if (APPCMBPAYMENT != 0) {
            requireView().findViewById<RadioGroupAll>(R.id.pay_method_bank_container).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RadioGroupAll>(R.id.pay_method_bank_container).visibility = View.GONE

        }

    }

    /**
     * Requests the pay result for the current order before moving to step three, whose
     * paper_pay_result observer on the shared view model fills in the summary.
     */
    fun successToPay() {
        closeProgressDialog()
        viewModel.paper_pay_result(check_order_id)
        viewModel.step_current.postValue(3)
    }

    /**
     * Calls canclePay after the error so any pre-deducted package words are handed back.
     */
    fun failToPay(msg: String) {
        closeProgressDialog()
        showError(msg)
        canclePay()
    }

    /**
     * Returns words only when an order exists and the paid-words text set by the price observer is
     * not "0字", meaning some package words were deducted. The non-cancelable dialog stays up until
     * the return_package_word observer closes it.
     */
    private fun canclePay() {
        if (check_order_id != 0) {
            if (requireView().findViewById<TextView>(R.id.step2_no_paied_words).text != "0字") {
                showProgressDialog("正在返回预扣字数，请稍后", false)
                viewModel.return_package_word(check_order_id)
            }
        }

    }

    /**
     * Counts handled WeChat successes; only a flag 0 event while this is 0 calls successToPay, so
     * a repeated success event does not request the result twice.
     */
    internal var time = 0

    /**
     * WeChat pay results arrive through the bus. Without an order the event is ignored after the
     * dialog closes; flag 3 does nothing, flag 2 cancels and returns words, and any other flag
     * only closes the dialog.
     */
    @BusReceiver
    fun onWXPayFinish(event: WXPayEntryActivity.WXPayFinishEvent) {
        closeProgressDialog()

        if (check_order_id == 0) {
            return
        }


        if (event.flag == 0 && time == 0) {
            successToPay()
            time++
        } else if (event.flag == 3) {
        } else if (event.flag == 2) {
            showError("支付取消")
            canclePay()

        }
    }


    /**
     * Fills the summary from the pay result, then requests share data for the same order, and a
     * non-null share result opens the share dialog.
     */
    private fun setStepThree() {
        viewModel.paper_share.observe(this, Observer { t ->
            if (t != null) {
                showPaperShare(t)
            }
        })

        viewModel.paper_pay_result.observe(this, Observer { t ->
            if (t != null) {
                requireView().findViewById<TextView>(R.id.step3_file_name).text = t.file_name
                requireView().findViewById<TextView>(R.id.step3_check_type).text = t.paper_check_type_name
                requireView().findViewById<TextView>(R.id.step3_check_word).text = "${t.paper_word_count}字"
                requireView().findViewById<TextView>(R.id.step3_check_time).text = "${t.paper_check_time}"
                viewModel.paper_share(t.check_order_id)
            }
        })
        // Hands the PaperDoc's vendor_en_name back as the activity result. Any exception, such as
        // a missing extra hitting !!, is swallowed, so the activity still finishes.
        requireView().findViewById<Button>(R.id.step3_confirm).setOnClickListener {
            try {
                if (activity != null) {
                    val intent = Intent()
                    val paperDoc = activity!!.intent.getParcelableExtra<PaperDoc>("PaperDoc")!!
                    intent.putExtra("paper_tab", paperDoc.vendor_en_name)
                    activity!!.setResult(Activity.RESULT_OK, intent)
                }

            } catch (e: Exception) {

            }
            if (activity != null) {
                activity!!.finish()
            }

        }
    }

    /**
     * Starts the word return before teardown when an order that used discount words is still open.
     */
    override fun onDestroy() {
        if (check_order_id != 0 && isDiscountWord) {
            showProgressDialog("正在返回预扣字数，请稍后", false)
            viewModel.return_package_word(check_order_id)
        }
        super.onDestroy()
    }

    /**
     * The wildcard type is narrowed by EXTRA_MIME_TYPES to Word, PDF, PowerPoint and Excel
     * documents, and the type argument is only the chooser title. The chooser is started from the
     * activity, so its result goes to the activity and not to this fragment's onActivityResult.
     */
    private fun openDocuments(type: String) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        val root = Environment.getExternalStorageDirectory().path + File.separator

        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        val mimetypes = arrayOf("application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/pdf", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/vnd.ms-excel", "application/x-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes)
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION

        try {
            // ActivityNotFoundException, raised when no app can pick a file, is caught and shown
            // as an error.
            activity!!.startActivityForResult(Intent.createChooser(intent, type), 222)
        } catch (ex: ActivityNotFoundException) {
            showError("亲，木有文件管理器啊-_-!!")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }

    @BusEvent
    class BankBackEvent(val cmbResponse: CMBResponse?)

    /**
     * Acts only when IS_FROM_PAPER_STORE is set. The origin flags are cleared before querying, so
     * a repeated event finds the flag null and returns.
     */
    @BusReceiver
    fun onBankPayBack(event: BankBackEvent) {
        if (mSharedPreferencesUtil.getString("IS_FROM_PAPER_STORE") == null) {
            return
        }

        cleanFlag()
        checkTimes = 0
        showProgressDialog("支付结果查询中...", false)
        checkOrderPay(check_order_id)
    }

    /**
     * Writes null to each origin flag that bank payment returns are checked against.
     */
    internal fun cleanFlag() {
        mSharedPreferencesUtil.putString("IS_FROM_PAPER_STORE", null)
        mSharedPreferencesUtil.putString("IS_FROM_CARD_STORE", null)
        mSharedPreferencesUtil.putString("IS_FROM_WALLET", null)
        mSharedPreferencesUtil.putString("IS_FROM_PAPER_DLT", null)
        mSharedPreferencesUtil.putString("IS_TO_PRINT_LIST", null)
    }

    @BusEvent
    class BankAbcBackEvent(val next: Boolean)

    /**
     * Unlike onBankPayBack, this has no origin-flag check and shows a cancelable progress dialog.
     */
    @BusReceiver
    fun onBankAbcPayBack(event: BankAbcBackEvent) {
        checkTimes = 0
        showProgressDialog("支付结果查询中...")
        checkOrderPay(check_order_id)
    }

    /**
     * The status comes back through paper_dtl_status, which setStepTwo observes with
     * PayStatusObserver.
     */
    internal fun checkOrderPay(order_id: Int) {
        cardViewModel.paper_dtl_status(order_id.toLong())
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, and any exception from show is
     * swallowed.
     */
    private fun showPaperShare(item: PaperShare) {
        val dialog = CoinDialog.getInstance()

        dialog.setResourceLayoutId(R.layout.paper_share_dialgo)
        dialog.setHandleView(PaperShareHandleView(this, item, dialog))
        dialog.isCancelable = false
        try {
                dialog.show(fragmentManager!!, "paperDialog")
        } catch (e: Exception) {
        }
    }

    /**
     * The web link carries the share id, share word count and packet total, and both the logo
     * image and the web item are attached as media.
     */
    internal fun share(share_media: SHARE_MEDIA, item: PaperShare) {
        var image = UMImage(mContext, BitmapFactory.decodeResource(resources, R.mipmap.ic_logo))
        val web = UMWeb("https://share.example/share?share_id=" + item.share_id + "&words=" + item.share_word_count + "&numbers=" + item.total_packet)
        //创建UMWeb对象，url跳转网页地址
        web.title = "打印分享"
        web.description = "瓜分" + item.share_word_count + "字数,抢免费字数"
        web.setThumb(UMImage(activity, R.drawable.share_message_bg))
        // Board clicks go to ShareBoardLogListener.
        ShareAction(activity)
                .setPlatform(share_media)
                .withMedia(image)
                .withMedia(web)
                .setShareboardclickCallback(ShareBoardLogListener)
                .setCallback(object : UMShareListener {
                    // Each callback hides the share board from the activity's content view.
                    override fun onStart(share_media: SHARE_MEDIA) {
                        Log.d("umeng", "onStart")
                        MyViewHelper.dismissViewFromBottom(MyViewHelper.findContentView(activity) as ViewGroup, shareboard)

                        shareboard!!.tag = false
                    }

                    override fun onResult(arg0: SHARE_MEDIA) {
                        Log.d("umeng", "onResult")
                        mToastUtil.showShortToast("分享成功")
                        MyViewHelper.dismissViewFromBottom(MyViewHelper.findContentView(activity) as ViewGroup, shareboard)

                        shareboard!!.tag = false
                    }

                    override fun onError(arg0: SHARE_MEDIA, throwable: Throwable) {
                        Log.d("umeng", "onError")
                        // A toast is shown only when the error message contains that code; the
                        // board is hidden for every error.
                        if (throwable.message!!.contains("2008")) {
                            mToastUtil.showShortToast("未安装该应用")
                        }
                        MyViewHelper.dismissViewFromBottom(MyViewHelper.findContentView(activity) as ViewGroup, shareboard)

                        shareboard!!.tag = false

                    }

                    override fun onCancel(arg0: SHARE_MEDIA) {
                        Log.d("umeng", "onCancel")
                        mToastUtil.showShortToast("分享取消")
                        MyViewHelper.dismissViewFromBottom(MyViewHelper.findContentView(activity) as ViewGroup, shareboard)

                    }
                })
                .share()
    }
}
