/*
 * Runs a paper-checking screen for two vendors. PaperViewModel supplies store entries and word
 * packages: the store entries fill the price and remaining-word labels, and the packages become
 * one card ViewPager per vendor. Tapping a vendor card or a package starts a child activity with a
 * request code, and onActivityResult reloads both lists when that child returns RESULT_OK. The
 * word-transfer dialog keeps its views and a countdown in fields. This lets the QR image that
 * PreviewViewModel later delivers replace the dialog's input layout and start the timer.
 */
package cn.edu.brarador.cqutprint.module.paper

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.CountDownTimer
import android.text.Html
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperDoc
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperPackage
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BasePageAdapter
import cn.edu.brarador.cqutprint.listener.PagerItemHandle
import cn.edu.brarador.cqutprint.module.home.view.Card3Transformer
import cn.edu.brarador.cqutprint.module.personalCenter.view.PointsRecordActivity
import cn.edu.brarador.cqutprint.uilib.ClearEditText
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.utils.dpUtils
import cn.edu.brarador.cqutprint.viewmodels.PaperViewModel
import cn.edu.brarador.cqutprint.viewmodels.PreviewViewModel
import com.bumptech.glide.Glide
import com.jakewharton.rxbinding.view.RxView
import com.zackratos.ultimatebarx.library.UltimateBarX
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_paper.*

class PaperActivity : BaseActivity() {
    // Packages are split by vendor tag in the paper_packages observer, then cleared and refilled
    // on each emission before being given to setViewPager as pager data.
    private val paper_vpcs_packages = ArrayList<PaperPackage>()
    private val paper_dd_packages = ArrayList<PaperPackage>()

    // Holds the last dialog built by showPaperRules, so that the dialog's own close button can
    // dismiss it.
    private var ruleDialog: CoinDialog? = null

    // These views belong to the dialog built in showDocTransWordDialog and are set only when its
    // handle callback runs. Until then they are null, which is why the stream_img observer reaches
    // them through safe calls or inside a try.
    private var words_layout: ConstraintLayout? = null
    private var qr_code_container: ConstraintLayout? = null
    private var qr_code: ImageView? = null

    private var qr_code_des: TextView? = null

    // Created in the word dialog's handle callback and started only when a QR image arrives. It is
    // cancelled and cleared when another word dialog opens or the activity is destroyed.
    private var counter: CountDownTimer? = null

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops onTick and onFinish from touching dialog views after the activity
        // has gone.
        counter?.cancel()
        counter = null
    }

    override fun initView() {
        UltimateBarX.create(0)
                .fitWindow(true)
                .bgColor(ColorUtil.getColor(this, R.color.home_bg))
                .light(false)
                .apply(this)

        // Both view models are obtained for this activity, so their LiveData outlives
        // configuration changes and the observers below are tied to this activity's lifecycle.
        viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(PaperViewModel::class.java)
        previewViewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(PreviewViewModel::class.java)

        initTopBar("论文服务")
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                onBackPressed()
            }
        })

        // Each store entry is matched by vendor_en_name to one of two label sets, and entries with
        // any other tag are ignored. The transfer button appears only while the entry has discount
        // words left: 0 hides it, while 500 shows it and opens showDocTransWordDialog for that
        // entry.
        viewModel.paper_store.observe(this, Observer { it ->
            closeProgressDialog()
            it?.let {
                for (item in it) {
                    if (item.vendor_en_name == "cqvip") {
                        text1.text = "剩余字数：${item.discount_package_word_count}字"
                        vpcs_word.text = "¥${item.unit_price}元"
                        if (item.discount_package_word_count != 0) {
                            trans_word.visibility = View.VISIBLE
                            trans_word.setOnClickListener {
                                showDocTransWordDialog(item)
                            }
                        } else {
                            trans_word.visibility = View.GONE
                        }
                    } else if (item.vendor_en_name == "paperdd") {
                        text3.text = "剩余字数：${item.discount_package_word_count}字"

                        paper_dd_word.text = "¥${item.unit_price}元"

                        if (item.discount_package_word_count != 0) {
                            trans_word_dd.visibility = View.VISIBLE
                            trans_word_dd.setOnClickListener {
                               showDocTransWordDialog(item)
                            }
                        } else {
                            trans_word_dd.visibility = View.GONE
                        }
                    }
                }
            }
        })

        // Unlike the store observer, any package whose tag is not the first vendor tag goes into
        // the second list. A null value leaves both lists as they were, yet both pagers are still
        // rebuilt from them.
        viewModel.paper_packages.observe(this, Observer {
            it?.let {
                paper_vpcs_packages.clear()
                paper_dd_packages.clear()
                for (item in it) {
                    if (item.vendor_en_name == "cqvip") {
                        paper_vpcs_packages.add(item)
                    } else {
                        paper_dd_packages.add(item)
                    }
                }
            }
            setViewPager(findViewById(R.id.paper_packages), paper_vpcs_packages, paper_packages_layout)
            setViewPager(findViewById(R.id.paperdd_packages), paper_dd_packages, paperdd_packages_layout)
        })

        // The progress dialog is shown before both requests but is closed only by the store
        // observer.
        showProgressDialog()
        viewModel.paper_store()
        viewModel.paper_packages()

        // The vendor cards pick store entries by position, index 0 and index 1, not by
        // vendor_en_name. They rely on the store list holding both entries in card order, and the
        // extra is null while no value has arrived.
        RxView.clicks(vpcs).throttleFirst(2, TimeUnit.SECONDS).subscribe { it ->
            val intent = Intent(this, PaperCheckActivity::class.java)
            intent.putExtra("PaperDoc" ,viewModel.paper_store.value?.get(0))
            // Request code 9530 is answered in onActivityResult by reloading and opening
            // PaperResultActivity.
            startActivityForResult(intent, 9530)
        }

        RxView.clicks(paper_dd).throttleFirst(2, TimeUnit.SECONDS).subscribe { it ->
            val intent = Intent(this, PaperCheckActivity::class.java)
            intent.putExtra("PaperDoc" ,viewModel.paper_store.value?.get(1))
            startActivityForResult(intent, 9530)
        }
        // throttleFirst(2, SECONDS) passes the first tap and drops further taps for two seconds,
        // so a double tap launches one activity.
        RxView.clicks(paper_history).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            val intent = Intent(this, PointsRecordActivity::class.java)
            intent.putExtra("word_history", true)
            startActivity(intent)
        }
        RxView.clicks(paper_intro).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            showPaperRules()
        }
        RxView.clicks(paper_result_bt).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            startActivity(Intent(this, PaperResultActivity::class.java))
        }
        // Fires after send_number in the word dialog calls stream_img. It starts the countdown,
        // hides the keyboard, loads the bitmap into qr_code with Glide, and swaps the input layout
        // for the QR container. Any exception is swallowed, including the one thrown when qr_code
        // was never bound.
        previewViewModel.stream_img.observe(this, Observer { it ->
            it?.let { bitmap ->
                try {
                    counter?.start()
                    this@PaperActivity.hidekeyboard(this, words_layout)
                    val target = Glide.with(this)
                            .load(bitmap)
                    target.into(qr_code!!)
                    words_layout?.visibility = View.GONE
                    qr_code_container?.visibility = View.VISIBLE
                } catch (e: Exception) {
                }
            }
        })
        // The request is sent before the observer is attached. LiveData hands the latest value to
        // a new observer, so a result that arrives early is still delivered.
        viewModel.paper_tag()
        viewModel.paper_tag.observe(this, Observer {
            it?.let {
                // A flag of 1 opens the unclaimed form of the tag dialog.
                if (it.new_user_flag == 1) {
                    showPaperTagDialog(false)
                }
            }
        })
        // On result 1 the store is reloaded, so the remaining-word labels include the claimed
        // words, and the dialog reopens in its claimed form. Otherwise the server message is
        // shown, or a fallback text when the value is null.
        viewModel.obtain_paper_tag.observe(this, Observer {
            if (it?.result == 1) {
                viewModel.paper_store()
                showPaperTagDialog(true)
            } else {
                showLongToast(if (it != null) it.message else "领取字数失败")
            }
        })
    }

    // When flag is false the dialog shows the unclaimed background and its button calls
    // obtain_paper_tag. When flag is true it shows the claimed background and text, and its button
    // performs a click on the paper_dd card, opening the check for store entry 1. Removing any
    // fragment already tagged paperTagDialog in the same transaction keeps one copy on screen.
    // Exceptions, such as a commit after state has been saved, are swallowed.
    private fun showPaperTagDialog(flag: Boolean) {
        try {
            val ft = supportFragmentManager.beginTransaction()
            val prev = supportFragmentManager.findFragmentByTag("paperTagDialog")
            if (prev != null) {
                ft.remove(prev)
            }
            val dialog = CoinDialog.getInstance()
            dialog.setResourceLayoutId(R.layout.paper_tag_dialog)
            dialog.setHandleView(object : CoinDialog.HandleView {
                override fun handle(view: View) {
                   if (!flag) {
                       view.findViewById<ConstraintLayout>(R.id.paper_tag_bg).setBackgroundResource(R.drawable.paper_tag_bg)
                       view.findViewById<TextView>(R.id.click_obtain).setOnClickListener {
                           if (!flag) {
                               viewModel.obtain_paper_tag()
                           }
                           dialog.dismiss()
                       }
                   } else {
                       view.findViewById<ConstraintLayout>(R.id.paper_tag_bg).setBackgroundResource(R.drawable.paper_tag_obtain_bg)
                       view.findViewById<TextView>(R.id.click_obtain).text = "立即使用"
                       view.findViewById<TextView>(R.id.paperdd_word).text = Html.fromHtml(getString(R.string.paper_tag_obtain_text))
                       view.findViewById<TextView>(R.id.click_obtain).setOnClickListener {
                           dialog.dismiss()
                           findViewById<CardView>(R.id.paper_dd).performClick()
                       }
                   }
                    view.findViewById<ImageView>(R.id.detail_dialog_close).setOnClickListener {
                        dialog.dismiss()
                    }
                }
            })
            dialog.show(ft, "paperTagDialog")
        } catch (e: Exception) {
        }
    }

    // Binds one vendor's packages to a pager and sets it up as a centred card strip. Each card
    // shows word count, price, original price and optional gift text, and both the buy button and
    // the card itself open PaperDtlActivity.
    fun setViewPager(view_pager: ViewPager, datas: List<PaperPackage>, view_pager_layout: ConstraintLayout) {
        view_pager.adapter = BasePageAdapter(datas, this, R.layout.list_paper_item, object : PagerItemHandle<PaperPackage> {
            override fun handle(view: View, item: PaperPackage?, position: Int) {
                if (item == null) return
                view.findViewById<TextView>(R.id.words).text = "${item.word_count}字"
                view.findViewById<TextView>(R.id.package_price).text = "¥${item.price}"
                // Draws the original price struck through, next to the current price.
                view.findViewById<TextView>(R.id.origin_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                view.findViewById<TextView>(R.id.origin_price).text = "¥${item.original_price}"
                // The gift tag and text are hidden with INVISIBLE rather than GONE, so cards
                // without a gift keep the same layout height.
                if (item.gift_content != null && item.gift_content!!.isNotEmpty()) {
                    view.findViewById<TextView>(R.id.gift_text).text = item.gift_content
                    view.findViewById<TextView>(R.id.gift_tag).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.gift_text).visibility = View.VISIBLE
                } else {
                    view.findViewById<TextView>(R.id.gift_tag).visibility = View.INVISIBLE
                    view.findViewById<TextView>(R.id.gift_text).visibility = View.INVISIBLE
                }

                // Marks cards whose position is a multiple of the list size. With 3 packages,
                // positions 150, 153 and so on qualify, which includes the starting card.
                if (position % datas.size == 0) {
                    view.findViewById<TextView>(R.id.intro_tag).visibility = View.VISIBLE
                } else {
                    view.findViewById<TextView>(R.id.intro_tag).visibility = View.GONE
                }

                // Each package card opens PaperDtlActivity with request code 9529, whose RESULT_OK
                // reloads store and packages.
                RxView.clicks(view.findViewById<View>(R.id.pucharse)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                    val intent = Intent(this@PaperActivity, PaperDtlActivity::class.java)
                    intent.putExtra("PaperPackage", item)
                    startActivityForResult(intent, 9529)
                }

                RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).subscribe { it ->
                    val intent = Intent(this@PaperActivity, PaperDtlActivity::class.java)
                    intent.putExtra("PaperPackage", item)
                    startActivityForResult(intent, 9529)
                }


            }
        })
        // A limit equal to the package count keeps neighbouring pages attached for the transformer
        // to restyle. The 25dp margin and unclipped children let the side cards show.
        view_pager.offscreenPageLimit = datas.size
        view_pager.pageMargin = dpUtils.dip2px(this, 25f)
        view_pager.clipChildren = (false)
        // Starts at the middle of size times 100: with 3 packages that is 150, and 150 % 3 == 0,
        // so the first visible card carries the intro tag.
        view_pager.currentItem = datas.size * 100 / 2

        // Forward touches on the surrounding layout to the pager so the side cards can be swiped
        view_pager_layout.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return view_pager.dispatchTouchEvent(event)
            }
        })


        // The current page gets the gradient background and a filled yellow buy button with white
        // text. The pages before and after get white cards with a bordered button in the theme
        // colour. Which pages count as current, next or before is decided by Card3Transformer.
        val card = Card3Transformer()
        card.setListener(object : Card3Transformer.HandleTransFormer {
            override fun handleCurrent(page: View) {
                page?.setBackgroundResource(R.drawable.shape_gradien_theme_mask)
                page?.findViewById<TextView>(R.id.pucharse)?.setBackgroundResource(R.drawable.shape_gradien_appyellow)
                page?.findViewById<TextView>(R.id.pucharse)?.setTextColor(ColorUtil.getColor(this@PaperActivity, R.color.white))
            }

            override fun handleNext(next: View) {
                next?.setBackgroundResource(R.drawable.shape_corner_white)
                next?.findViewById<TextView>(R.id.pucharse)?.setBackgroundResource(R.drawable.shape_border_app_yellow)
                next?.findViewById<TextView>(R.id.pucharse)?.setTextColor(ColorUtil.getColor(this@PaperActivity, R.color.theme))
            }

            override fun handleBefore(before: View) {
                before?.setBackgroundResource(R.drawable.shape_corner_white)
                before?.findViewById<TextView>(R.id.pucharse)?.setBackgroundResource(R.drawable.shape_border_app_yellow)
                before?.findViewById<TextView>(R.id.pucharse)?.setTextColor(ColorUtil.getColor(this@PaperActivity, R.color.theme))
            }
        })
        // Passing true reverses the drawing order of the pages while the transformer runs.
        view_pager.setPageTransformer(true, card)
    }

    // Replaces any earlier rules dialog and adds the transaction to the back stack, so Back closes
    // it. It is also cancelable by touch outside.
    private fun showPaperRules() {
        try {
            val ft = supportFragmentManager.beginTransaction()
            val prev = supportFragmentManager.findFragmentByTag("paper_rule")
            if (prev != null) {
                ft.remove(prev)
            }
            ruleDialog = CoinDialog.getInstance()
            ruleDialog?.setResourceLayoutId(R.layout.paper_rule_dialog)
            ruleDialog?.setHandleView(object : CoinDialog.HandleView {
                override fun handle(view: View) {
                    view.findViewById<TextView>(R.id.muiltext1).text = Html.fromHtml(resources.getString(R.string.paper_rule_text1))
                    view.findViewById<TextView>(R.id.muiltext2).text = Html.fromHtml(resources.getString(R.string.paper_rule_text2))
                    view.findViewById<ImageView>(R.id.muli_close).setOnClickListener {
                        ruleDialog?.dismiss()
                    }
                }
            })
            ft.addToBackStack(null)
            ruleDialog?.isCancelable = true
            ruleDialog?.show(ft, "paper_rule")
        } catch (e: Exception) {
        }
    }

    // Both request codes refresh the store and the packages after RESULT_OK, since a purchase or
    // check can change remaining words and offers. Code 9530 also opens PaperResultActivity with
    // the paper_tab extra from the result, which is null when no data came back.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9529 && resultCode == Activity.RESULT_OK) {
            viewModel.paper_store()
            viewModel.paper_packages()
        } else if (requestCode == 9530 && resultCode == Activity.RESULT_OK) {
            viewModel.paper_store()
            viewModel.paper_packages()

            val intent = Intent(this, PaperResultActivity::class.java);
            intent.putExtra("paper_tab", data?.getStringExtra("paper_tab"));
            startActivity(intent);
        }
    }

    private lateinit var viewModel: PaperViewModel
    private lateinit var previewViewModel: PreviewViewModel

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_paper
    }

    // Cancels the previous countdown first, because its onFinish would dismiss the old dialog and
    // its ticks write to the shared qr_code_des. The handle callback then rebinds the shared view
    // fields to this dialog and builds a fresh timer, which starts only when stream_img delivers
    // an image.
    fun showDocTransWordDialog(item: PaperDoc) {
        counter?.cancel()
        counter = null
        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag("word_dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        val dialog = CoinDialog.getInstance()
        dialog.setResourceLayoutId(R.layout.words_dialog)

        dialog.setHandleView(object : CoinDialog.HandleView {
            override fun handle(view: View) {
                // The lower-cased vendor tag selects the first logo for the first vendor tag and
                // the other logo for anything else.
                if (item.vendor_en_name!!.toLowerCase() == "cqvip") {
                    view.findViewById<ImageView>(R.id.paper_logo).setImageResource(R.drawable.paper_vpcs_logo)
                } else {
                    view.findViewById<ImageView>(R.id.paper_logo).setImageResource(R.drawable.paper_pdd_logo)
                }

                words_layout = view.findViewById<ConstraintLayout>(R.id.words_layout)
                qr_code_container = view.findViewById<ConstraintLayout>(R.id.qr_code_container)

                val word_et = view.findViewById<ClearEditText>(R.id.paper_number)
                qr_code = view.findViewById<ImageView>(R.id.qr_code)
                qr_code_des = view.findViewById<TextView>(R.id.qr_code_des)

                word_et.requestFocus()
                view.findViewById<TextView>(R.id.send_number).setOnClickListener {
                    // Input is checked in order: blank or zero is rejected, then any count above
                    // the entry's discount_package_word_count. With 500 words left, 600 is refused
                    // and 300 goes on to the request.
                    if (word_et.text == null || word_et.text.toString().isBlank() || word_et.text.toString().toInt() == 0) {
                        this@PaperActivity.showError("请输入字数")
                        return@setOnClickListener
                    }

                    if(word_et.text.toString().toInt() > item.discount_package_word_count){
                        this@PaperActivity.showError("字数不足")
                        return@setOnClickListener
                    }

                    // The URL carries the entry's paper_check_method_id and the typed count. The
                    // image fetched by stream_img is then shown by the observer in initView.
                    val url = "https://api.paperservice.example/papercheck/package/presented-url?paper_check_method_id=${item.paper_check_method_id}&word_count=${word_et.text.toString()}"
                    Log.i("qrcode",url);
                    previewViewModel.stream_img(url)
                }
                view.findViewById<TextView>(R.id.qr_code_close).setOnClickListener {
                    dialog.dismiss()
                }

                // Runs for 60,000 ms with 1,000 ms ticks and closes the dialog when it finishes. A
                // tick at 42,300 ms shows 42 seconds. The text is posted to the view's queue and
                // written through the activity field, so it targets the current dialog's label.
                counter = object : CountDownTimer((60 * 1000).toLong(), 1000) {
                    override fun onFinish() {
                        dialog.dismiss()
                    }

                    override fun onTick(time: Long) {
                        qr_code_des?.run {
                            post {
                                this@PaperActivity.qr_code_des?.text = Html.fromHtml(getString(R.string.qrcode_des, (time / 1000).toInt()))
                            }
                        }
                    }
                }
            }
        })
        // Backed up so Back pops the dialog. show is wrapped because committing after state is
        // saved throws.
        ft.addToBackStack(null)
        try {
            dialog.show(ft, "word_dialog")
        } catch (e: Exception) {
        }
    }
}
