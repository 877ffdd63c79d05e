/*
 * Shows the outcome of a payment. It reads a pending order ID that was saved in shared preferences
 * under a key chosen by the "type" intent extra, then asks CardViewModel for that order's status.
 * Replies arrive through LiveData observers, which query again after a delay until the status code
 * is 2 or the shared checkTimes budget runs out. They then call successToPay or failToPay, which
 * swap the waiting animation for a result image. On success, card orders offer a share dialog, and
 * paper orders request share data that opens a share board backed by the Umeng share API. The
 * confirm button clears the saved keys and routes to a screen chosen by the same type.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperShare
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.paper.PaperActivity
import cn.edu.brarador.cqutprint.module.personalCenter.view.CardActivity
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyFragmentActivity
import cn.edu.brarador.cqutprint.module.print.view.ToPrintListFragment
import cn.edu.brarador.cqutprint.uilib.MyViewHelper
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog
import cn.edu.brarador.cqutprint.viewmodels.CardViewModel
import cn.edu.brarador.cqutprint.viewmodels.PaperViewModel

import com.mcxiaoke.bus.Bus
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

import pl.droidsonroids.gif.GifImageView

/**
 * Expects the "type" extra to be my_points, paper_store, paper_dlt or prnt_card. Any other value
 * starts no status query, and the confirm button then only closes the progress dialog.
 */
class BankResultWaiting : BaseActivity() {
    /**
     * Share board for paper shares, inflated on the first tap and reused afterwards. Its tag is
     * set true while shown and false after the start, result and error share callbacks hide it.
     */
    internal var shareboard: View? = null
    /**
     * Current card share dialog, kept in a field so the touch handler and the share callbacks can
     * dismiss it later.
     */
    internal var shareBottomView: CoinDialog? = null
    /**
     * ID of the order being polled, parsed from preferences in initView. It is also passed,
     * narrowed to Int, to the paper share and return_package_word requests, and is set back to 0
     * when that return succeeds.
     */
    internal var check_order_id: Long = 0
    /**
     * Count of status replies handled so far. All three status observers share it, but only one
     * query type is started per visit.
     */
    internal var checkTimes = 0
    private lateinit var cardViewModel: CardViewModel
    private lateinit var paperViewModel: PaperViewModel
    override fun getLayoutResouceId(): Int {
        return R.layout.activity_bank_result_waiting
    }

    override fun initView() {
        // Both view models are scoped to this activity. All observers are registered before the
        // first status query is issued further down.
        cardViewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(CardViewModel::class.java)
        paperViewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(PaperViewModel::class.java)
        // Reply to the return_package_word request made in failToPay. A result of 1 clears
        // check_order_id and shows a message through showError; any other result, or null, does
        // nothing.
        paperViewModel.return_package_word.observe(this, Observer { baseResp ->
            if (baseResp != null) {
                if (baseResp.result == 1) {
                    check_order_id = 0
                    showError("返回字数成功")
                }
            }
        })
        // Reply to paper_share requests from successToPay and from sharePaper's result and cancel
        // callbacks. Data opens the share dialog again, while null finishes the activity with its
        // exit transition.
        paperViewModel.paper_share.observe(this, Observer { paperShare ->
            if (paperShare != null) {
                showPaperShare(paperShare)
            } else {
                finishAfterTransition()
            }
        })
        // Each status check is retried twice, 2 seconds apart, before reporting failure
        cardViewModel.card_pay_status.observe(this, Observer { orderStatus ->
            if (orderStatus != null) {
                // Status code 2 counts as paid; any other code is retried, as is a null reply.
                // Trace: replies seen at checkTimes 0 and 1 each schedule another query, and the
                // reply at checkTimes 2 calls failToPay, so an order is queried at most three
                // times.
                if (orderStatus.order_status_code == 2) {
                    successToPay()
                } else {
                    if (checkTimes < 2) {
                        Handler().postDelayed({ checkCardOrderPay(check_order_id) }, 2000)
                    } else {
                        failToPay()
                    }
                }
                // The count rises right after the retry is posted, so the delayed retry's reply
                // sees the raised value.
                checkTimes++
            } else {
                // A null reply, such as a failed request, spends the same retry budget as an
                // unpaid status.
                if (checkTimes < 2) {
                    Handler().postDelayed({ checkCardOrderPay(check_order_id) }, 2000)
                } else {
                    failToPay()
                }
                checkTimes++
            }
        })
        // Same polling rule as the card observer, used for both paper_store and paper_dlt orders.
        // Its retries go back through checkPaperOrderPay.
        cardViewModel.paper_dtl_status.observe(this, Observer { orderStatus ->
            if (orderStatus != null) {

                if (orderStatus.order_status_code == 2) {

                    successToPay()
                } else {
                    if (checkTimes < 2) {
                        Handler().postDelayed({ checkPaperOrderPay(check_order_id) }, 2000)
                    } else {
                        failToPay()
                    }
                }
                checkTimes++
            } else {
                if (checkTimes < 2) {
                    Handler().postDelayed({ checkPaperOrderPay(check_order_id) }, 2000)
                } else {
                    failToPay()
                }
                checkTimes++
            }
        })
        // Same polling rule for my_points orders, with retries going through checkOrderPay.
        cardViewModel.order_status.observe(this, Observer { orderStatus ->
            if (orderStatus != null) {
                if (orderStatus.order_status_code == 2) {
                    successToPay()
                } else {
                    if (checkTimes < 2) {
                        Handler().postDelayed({ checkOrderPay(check_order_id) }, 2000)
                    } else {
                        failToPay()
                    }
                }

                checkTimes++

            } else {
                if (checkTimes < 2) {
                    Handler().postDelayed({ checkOrderPay(check_order_id) }, 2000)
                } else {
                    failToPay()
                }

                checkTimes++

            }
        })

        // The type picks which preference key holds the order ID and which status query runs.
        // paper_store and paper_dlt differ only in the key.
        val order_type = intent.getStringExtra("type")
        // Reset so the three-query budget starts fresh each time the view is built.
        checkTimes = 0
        if (order_type == "my_points") {
            // The saved string is parsed with toLong, so it must hold a decimal order ID whenever
            // this type is passed.
            check_order_id = mSharedPreferencesUtil.getString("IS_FROM_WALLET").toLong()
            val order_id = check_order_id
            checkOrderPay(order_id)
            // Clears every saved order key right after the first query. Retries reuse
            // check_order_id instead of reading preferences again.
            cleanFlag()
        } else if (order_type == "paper_store") {
            check_order_id = mSharedPreferencesUtil.getString("IS_FROM_PAPER_STORE").toLong()
            val order_id = check_order_id
            checkPaperOrderPay(order_id)
            cleanFlag()
        } else if (order_type == "paper_dlt") {
            check_order_id = mSharedPreferencesUtil.getString("IS_FROM_PAPER_DLT").toLong()
            val order_id = check_order_id
            checkPaperOrderPay(order_id)
            cleanFlag()
        } else if (order_type == "prnt_card") {
            check_order_id = mSharedPreferencesUtil.getString("IS_FROM_CARD_STORE").toLong()
            val order_id = check_order_id
            checkCardOrderPay(order_id)
            cleanFlag()
        }

        // The confirm button clears the keys again and leaves through backToActivity.
        findViewById<View>(R.id.sure).setOnClickListener { v ->
            cleanFlag()
            backToActivity()
        }
    }

    /**
     * Called only from successToPay for prnt_card orders. Its share button closes this dialog
     * before opening the bottom share board, so the two are not shown together.
     */
    private fun showCardShareDialog() {
        val shareDialog = CoinDialog.getInstance()
        shareDialog.setResourceLayoutId(R.layout.card_share_dialog)
        shareDialog.setHandleView(object : CoinDialog.HandleView {
            override fun handle(view: View) {
                view.findViewById<View>(R.id.share).setOnClickListener { v ->
                    shareDialog.dismiss()
                    showShareBottom()
                }
                view.findViewById<View>(R.id.close).setOnClickListener { v -> shareDialog.dismiss() }
            }
        })
        shareDialog.show(supportFragmentManager, "cardShareDialog")
    }

    /**
     * Builds a new dialog on each call and stores it in shareBottomView. Each of the four targets
     * calls shareCard with its own platform.
     */
    internal fun showShareBottom() {
        shareBottomView = CoinDialog.getInstance()
        shareBottomView!!.setResourceLayoutId(R.layout.layout_share_borad)
        shareBottomView!!.setHandleView(object : CoinDialog.HandleView {
            override fun handle(view: View) {
                view.findViewById<View>(R.id.tv_qq).setOnClickListener { v -> shareCard(SHARE_MEDIA.QQ) }
                view.findViewById<View>(R.id.tv_qq_zone).setOnClickListener { v -> shareCard(SHARE_MEDIA.QZONE) }
                view.findViewById<View>(R.id.tv_weixin).setOnClickListener { v -> shareCard(SHARE_MEDIA.WEIXIN) }
                view.findViewById<View>(R.id.tv_weixin_circle).setOnClickListener { v -> shareCard(SHARE_MEDIA.WEIXIN_CIRCLE) }
                // A touch on the board's root view dismisses the dialog, and returning true
                // consumes the event.
                view.setOnTouchListener { v, event ->
                    if (shareBottomView != null) {
                        shareBottomView!!.dismiss()
                    }
                    true
                }
            }
        })
        shareBottomView!!.show(supportFragmentManager, "shareBottomView")
    }

    /**
     * Sends the logo image plus a web link carrying the user's uid from the system config to the
     * chosen platform. systemCofig must be non-null at this point.
     */
    internal fun shareCard(share_media: SHARE_MEDIA) {
        val bmp = BitmapFactory.decodeResource(resources, R.mipmap.ic_logo)
        val image = UMImage(mContext, bmp)
        val shareURL = "https://app.printshare.example/share?share_user_id=" + apiContentManager.systemCofig!!.uid
        val web = UMWeb(shareURL)
        web.title = "彩虹打印"
        web.description = "购云打印卡，打印超划算！"
        web.setThumb(UMImage(this, R.drawable.card_thumb_img))
        ShareAction(this)
                .setPlatform(share_media)
                .withMedia(image)
                .withMedia(web)
                .setShareboardclickCallback(object:ShareBoardlistener{
                    override fun onclick(snsPlatform: SnsPlatform, share_media: SHARE_MEDIA) {
                        Log.i("umeng", "snsPlatform=$snsPlatform SHARE_MEDIA=$share_media")
                    }
                })
                .setCallback(object : UMShareListener {
                    override fun onStart(share_media: SHARE_MEDIA) {
                        if (shareBottomView != null) {
                            shareBottomView!!.dismiss()
                        }
                        Log.d("umeng", "onStart")
                    }

                    override fun onResult(share_media: SHARE_MEDIA) {
                        Log.d("umeng", "onResult")
                        mToastUtil.showShortToast("分享成功")
                    }

                    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                        Log.d("umeng", "onError")
                        // Only errors whose message contains this code get a toast; all other
                        // errors are only logged.
                        if (throwable.message!!.contains("2008")) {
                            mToastUtil.showShortToast("未安装该应用")
                        }
                    }

                    override fun onCancel(share_media: SHARE_MEDIA) {
                        Log.d("umeng", "onCancel")
                        mToastUtil.showShortToast("分享取消")
                    }
                })
                .share()
        // The dialog is dismissed here, after share() returns, as well as in onStart, so the board
        // closes even if onStart is not called.
        if (shareBottomView != null) {
            shareBottomView!!.dismiss()
        }
    }

    /**
     * Builds a non-cancelable dialog showing the shared word count and the packet total. Tapping
     * share opens the bottom board and logs an analytics event; tapping close only dismisses the
     * dialog.
     */
    private fun showPaperShare(paperShare: PaperShare) {
        val shareDialog = CoinDialog.getInstance()
        shareDialog.setResourceLayoutId(R.layout.paper_share_dialgo)
        shareDialog.setCancelable(false)
        shareDialog.setHandleView(object : CoinDialog.HandleView {
            override fun handle(view: View) {
                val share_word = view.findViewById<TextView>(R.id.paper_share_word)
                share_word.text = paperShare.share_word_count.toString()
                val share_words_des = view.findViewById<TextView>(R.id.paper_share_words_des)
                // The description reuses the count text set just above, so both views show the
                // same number.
                share_words_des.text = "恭喜你获得" + share_word.text.toString() + "查重字，可供" + paperShare.total_packet + "人瓜分！"
                view.findViewById<View>(R.id.close).setOnClickListener { v -> shareDialog.dismiss() }
                view.findViewById<View>(R.id.click_share).setOnClickListener(View.OnClickListener { v ->
                    if (shareboard == null) {
                        shareboard = View.inflate(this@BankResultWaiting, R.layout.layout_share_borad, null)
                        shareboard!!.findViewById<View>(R.id.tv_qq).setOnClickListener { v -> sharePaper(SHARE_MEDIA.QQ, paperShare) }
                        shareboard!!.findViewById<View>(R.id.tv_qq_zone).setOnClickListener { v -> sharePaper(SHARE_MEDIA.QZONE, paperShare) }
                        shareboard!!.findViewById<View>(R.id.tv_weixin).setOnClickListener { v -> sharePaper(SHARE_MEDIA.WEIXIN, paperShare) }
                        shareboard!!.findViewById<View>(R.id.tv_weixin_circle).setOnClickListener { v -> sharePaper(SHARE_MEDIA.WEIXIN_CIRCLE, paperShare) }
                        shareboard!!.setOnTouchListener { v, event ->
                            MyViewHelper.dismissViewFromBottom(MyViewHelper.findContentView(this@BankResultWaiting) as ViewGroup,
                                    shareboard)
                            true
                        }
                    }
                    shareboard!!.tag = true
                    MyViewHelper.showViewFromBottom(MyViewHelper.findContentView(this@BankResultWaiting) as ViewGroup,
                            shareboard)
                    MobclickAgent.onEvent(mContext, "personal_center_sharefriend_click")
                    shareDialog.dismiss()
                })
            }
        })
        // Any exception thrown by show is caught and dropped, leaving no dialog on screen.
        try {
            shareDialog.show(supportFragmentManager, "paperDialog")
        } catch (e: Exception) {
        }

    }

    /**
     * The link carries the share ID, word count and packet total from paperShare. Unlike
     * shareCard, each callback here also hides the board through MyViewHelper.
     */
    internal fun sharePaper(share_media: SHARE_MEDIA, paperShare: PaperShare) {
        val bmp = BitmapFactory.decodeResource(resources, R.mipmap.ic_logo)
        val image = UMImage(mContext, bmp)
        val shareURL = "https://app.printshare.example/share?share_id=" + paperShare.share_id + "&words=" + paperShare.share_word_count + "&numbers=" + paperShare.total_packet
        val web = UMWeb(shareURL)
        web.title = "彩虹打印"
        web.description = "瓜分" + paperShare.share_word_count + "字数,抢免费字数" //描述
        web.setThumb(UMImage(this, R.drawable.share_message_bg))
        ShareAction(this)
                .setPlatform(share_media).withMedia(image)
                .withMedia(web)
                .setShareboardclickCallback(object : ShareBoardlistener {
                    override fun onclick(snsPlatform: SnsPlatform, share_media: SHARE_MEDIA) {
                        Log.i("umeng", "snsPlatform=$snsPlatform SHARE_MEDIA=$share_media")
                    }
                })
                .setCallback(object : UMShareListener {
                    override fun onStart(share_media: SHARE_MEDIA) {
                        Log.d("umeng", "onStart")
                        MyViewHelper.dismissViewFromBottom(MyViewHelper.findContentView(this@BankResultWaiting) as ViewGroup,
                                shareboard)
                        shareboard!!.tag = false
                    }

                    // A successful share requests paper_share again. Its observer then reopens the
                    // share dialog with the new data, or finishes the activity when the reply is
                    // null.
                    override fun onResult(share_media: SHARE_MEDIA) {
                        Log.d("umeng", "onResult")
                        mToastUtil.showShortToast("分享成功")
                        MyViewHelper.dismissViewFromBottom(MyViewHelper.findContentView(this@BankResultWaiting) as ViewGroup,
                                shareboard)
                        shareboard!!.tag = false
                        paperViewModel.paper_share(check_order_id.toInt())
                    }

                    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                        Log.d("umeng", "onError")
                        if (throwable.message!!.contains("2008")) {
                            mToastUtil.showShortToast("未安装该应用")
                        }
                        MyViewHelper.dismissViewFromBottom(MyViewHelper.findContentView(this@BankResultWaiting) as ViewGroup,
                                shareboard)
                        shareboard!!.tag = false
                    }

                    // Cancel, like a successful share, requests fresh share data after hiding the
                    // board.
                    override fun onCancel(share_media: SHARE_MEDIA) {
                        Log.d("umeng", "onCancel")
                        mToastUtil.showShortToast("分享取消")
                        MyViewHelper.dismissViewFromBottom(MyViewHelper.findContentView(this@BankResultWaiting) as ViewGroup,
                                shareboard)
                        paperViewModel.paper_share(check_order_id.toInt())
                    }
                }).share()
    }

    /**
     * Writes null to all five keys, including IS_TO_PRINT_LIST, which this screen never reads, so
     * no saved order ID remains for the next read.
     */
    private fun cleanFlag() {
        mSharedPreferencesUtil.putString("IS_FROM_PAPER_STORE", null)
        mSharedPreferencesUtil.putString("IS_FROM_CARD_STORE", null)
        mSharedPreferencesUtil.putString("IS_FROM_WALLET", null)
        mSharedPreferencesUtil.putString("IS_FROM_PAPER_DLT", null)
        mSharedPreferencesUtil.putString("IS_TO_PRINT_LIST", null)
    }

    /**
     * The three check methods only fire the matching view model query. Results come back through
     * the observers in initView, which call these methods again for retries.
     */
    internal fun checkCardOrderPay(order_id: Long) {

        cardViewModel.card_pay_status(order_id)
    }

    internal fun checkPaperOrderPay(order_id: Long) {
        cardViewModel.paper_dtl_status(order_id)
    }

    internal fun checkOrderPay(order_id: Long) {
        cardViewModel.order_status(order_id)
    }

    /**
     * Returns true when the system config holds a nonzero print school ID. systemCofig must be
     * non-null here.
     */
    private fun ensureSchoolId(): Boolean {
        return apiContentManager.systemCofig!!.printSchoolID != 0
    }


    /**
     * Routes by type: my_points goes to the purse fragment, the paper types to PaperActivity, and
     * prnt_card to CardActivity. Each falls back to MainNewActivity when no school ID is set, and
     * this activity finishes in every matched case.
     */
    private fun backToActivity() {
        closeProgressDialog()
        val order_type = intent.getStringExtra("type")
        if (order_type == "my_points") {

            if (ensureSchoolId()) {
                val intent_wallet = Intent(this, MyFragmentActivity::class.java)
                intent_wallet.putExtra("fragment", "mypurse")
                intent_wallet.putExtra("reward", false)
                startActivity(intent_wallet)
                finish()
            } else {

                val intnet = Intent(this, MainNewActivity::class.java)
                startActivity(intnet)
                finish()
            }
        } else if (order_type == "paper_store" || order_type == "paper_dlt") {

            if (ensureSchoolId()) {
                val intent_wallet = Intent(this, PaperActivity::class.java)
                startActivity(intent_wallet)
                finish()
            } else {
                val intnet = Intent(this, MainNewActivity::class.java)
                startActivity(intnet)
                finish()
            }
        } else if (order_type == "prnt_card") {

            if (ensureSchoolId()) {
                // The refresh event is posted on the default bus in both prnt_card branches,
                // before the next screen starts.
                Bus.getDefault().post(ToPrintListFragment.goToRefreshListEvent())
                val intent_wallet = Intent(this, CardActivity::class.java)
                startActivity(intent_wallet)
                finish()
            } else {
                Bus.getDefault().post(ToPrintListFragment.goToRefreshListEvent())
                val intnet = Intent(this, MainNewActivity::class.java)
                startActivity(intnet)
                finish()
            }

        }
    }

    /**
     * Called by a status observer once code 2 arrives. It sets the message by type and starts the
     * type's share follow-up. It then hides the waiting animation and shows the success image and
     * the confirm button.
     */
    internal fun successToPay() {
        if (intent.getStringExtra("type") == "paper_store") {
            (findViewById<View>(R.id.tv_loading) as TextView).text = "支付成功，请在5-10分钟后检测报告中查看您的查重结果"
        } else {
            (findViewById<View>(R.id.tv_loading) as TextView).text = "支付成功"
        }
        if (intent.getStringExtra("type") == "prnt_card") {
            showCardShareDialog()
        }
        if (intent.getStringExtra("type") == "paper_dlt" || intent.getStringExtra("type") == "paper_store") {
            // The ID is narrowed with toInt for this request, and the reply lands in the
            // paper_share observer.
            paperViewModel.paper_share(check_order_id.toInt())
        }
        findViewById<View>(R.id.sure).visibility = View.VISIBLE
        (findViewById<View>(R.id.waiting) as GifImageView).visibility = View.GONE
        (findViewById<View>(R.id.result) as ImageView).setImageResource(R.mipmap.ic_pay_success_check)
        (findViewById<View>(R.id.result) as ImageView).visibility = View.VISIBLE
    }

    /**
     * Called when the third status reply is still unpaid or null. For paper_store it also issues
     * return_package_word for the order, and the observer in initView handles the reply.
     */
    internal fun failToPay() {
        if (intent.getStringExtra("type") == "paper_store") {
            paperViewModel.return_package_word(check_order_id.toInt())
        }
        findViewById<View>(R.id.sure).visibility = View.VISIBLE
        (findViewById<View>(R.id.waiting) as GifImageView).visibility = View.GONE
        (findViewById<View>(R.id.result) as ImageView).setImageResource(R.mipmap.ic_pay_failed)
        (findViewById<View>(R.id.result) as ImageView).visibility = View.VISIBLE
        (findViewById<View>(R.id.tv_loading) as TextView).text = "未查询到支付结果或您取消了支付,如有疑问请联系客服"
    }
}
