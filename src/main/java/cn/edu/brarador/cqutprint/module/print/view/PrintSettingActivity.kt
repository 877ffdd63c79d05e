/*
 * Lets the user edit the print settings of one file chosen from a list: copies, sides, paper size,
 * colour mode, page ranges and, for slide files, a scaling layout. initView reads the chosen
 * Article and the file list from the intent. It swaps in the list's own entry with the same
 * file_id, so every edit lands on an element of that list. It then builds a PrintScope from the
 * page count and wires each control to change that Article. Most changes end in
 * presenter.countMoney, and the moneyChange view callback shows the amount for this file.
 * updatePrintScope copies the range text into printScope by colour mode; changeStyle and both exit
 * paths read it to flag or refuse bad ranges before the Article is returned as RESULT_OK.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.base.Constants
import cn.edu.brarador.cqutprint.module.print.PrintScope
import cn.edu.brarador.cqutprint.module.print.PrintSettingConstact
import cn.edu.brarador.cqutprint.module.print.presenter.PrintSettingPresenter
import cn.edu.brarador.cqutprint.uilib.MyViewHelper
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog
import cn.edu.brarador.cqutprint.utils.dpUtils

import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_print_setting.*

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

/**
 * Implements the print-setting view contract, so the presenter reaches this screen through
 * getArticles, getArticle, moneyChange, showOrHideColorfulScope and onSettingChange.
 */
class PrintSettingActivity : BaseActivity(), PrintSettingConstact.IPrintSettingView {

    /**
     * Whole file list from the intent extra "filelist"; getArticles hands it out and asserts it
     * non-null, so it is only usable after initView.
     */
    private var articles: ArrayList<Article>? = null
    /**
     * After initView this is the same object as one element of articles, not a separate copy, so
     * every setting change is visible through the list too.
     */
    private var article: Article? = null
    var presenter: PrintSettingPresenter? = null
    /**
     * Read from the "school_id" extra, 0 when absent; sent with every getPrintorFunction and
     * countMoney call.
     */
    internal var school_id: Int = 0
    /**
     * Created in initView from the file's total_pages and kept in step with the Article's range
     * text by updatePrintScope; every user of it asserts non-null.
     */
    internal var printScope: PrintScope? = null


    /**
     * 根据Article中的scope与colorful_scope填充printScope
     */
    fun updatePrintScope(article: Article?) {
        //黑白打印直接更新
        if (article!!.iscolorful == 0) {
            // Mode 0 sets only the black range; the colour range keeps any earlier value, and the
            // back checks only read the black one in this mode.
            printScope!!.colorEnum = PrintScope.ColorEnum.black
            printScope!!.blackprintScope = article.scope
        }
        //彩色打印直接更新
        else if (article.iscolorful == 1) {
            // Colour-only mode takes its range from scope, the same field the black range uses,
            // because modes 0 and 1 share one input box.
            printScope!!.colorEnum = PrintScope.ColorEnum.colorful
            printScope!!.colorprintScope = article.scope
        }
        //混合打印黑白打印范围与彩色打印范围都要更新
        else {
            Log.d("lzs", "混合打印更新")
            // Any iscolorful other than 0 or 1 lands here. Example: iscolorful 2, scope "1-3",
            // colorful_scope "4-5" gives blackprintScope "1-3" and colorprintScope "4-5".
            printScope!!.colorEnum = PrintScope.ColorEnum.hybird
            printScope!!.blackprintScope = article.scope
            printScope!!.colorprintScope = article!!.colorful_scope
        }
    }

    override fun initView() {
        initTopBar(resources.getString(R.string.print_setting))
        // The passed Article only supplies a file_id for the lookup below; its own checked flag is
        // set but then discarded when the list entry replaces it.
        article = intent.getParcelableExtra("Article")
        //选中
        article!!.checked = true
        //初始化文件列表 与Article
        articles = intent.getParcelableArrayListExtra("filelist")
        // Swaps in the list element with the same file_id. If none matches, editing continues on
        // the copy from the "Article" extra.
        for (a in articles!!
        ) {
            if (article!!.file_id == a.file_id) {
                article = a
            }
        }
        //记录原选中状态
        isChecked = article!!.checked
        // checked is forced true while editing; isChecked keeps the list entry's earlier value,
        // and both exit paths restore it before returning the Article.
        article!!.checked = true
        //初始化打印颜色范围
        setColor(article!!.iscolorful)
        // setColor just above already ran before printScope exists. That only works because the
        // range fields' text-change streams, which call updatePrintScope, are subscribed further
        // down.
        val total_pages = article!!.total_pages
        //初始化打印范围
        printScope = PrintScope(total_pages)
        // Presenter must exist before the calls below; countMoney and getPrintorFunction are
        // reached from listeners and from initial text-change emissions.
        presenter = PrintSettingPresenter(this, retrofit.create(ApiService::class.java))
        school_id = intent.getIntExtra("school_id", 0)
        //更新数据
        updatePrintScope(article!!)
        // Print type sent to getPrintorFunction: 1 by default, 3 for ppt or pptx, 2 for jpeg, jpg
        // or png. Example: "PNG" lowercases to "png" and gives 2.
        var type = 1
        val ex = article!!.extention.toLowerCase()
        if (ex == "ppt" || ex == "pptx") {
            type = 3
        }
        // Image files hide the colour-range and sides rows.
        if (ex == "jpeg" || ex == "jpg" || ex == "png") {
            type = 2
            ly_print_black.visibility = View.GONE
            ly_print_sides.visibility = View.GONE
        }
        // ID-card files hide the paper, sides and colour rows whatever their extension.
        if (article!!.file_flag_code == Article.idcard) {
            ly_paper_type.visibility = View.GONE
            ly_print_sides.visibility = View.GONE
            ly_print_black.visibility = View.GONE
        }
        // 4x6 paper locks both paper and colour rows and clears their compound drawables, so the
        // rows show no icon and cannot be tapped.
        if (article!!.paper_type == "4x6") {
            ly_paper_type.isEnabled = false
            tv_print_type.setCompoundDrawables(null, null, null, null)
            ly_print_color.isEnabled = false
            tv_print_color.setCompoundDrawables(null, null, null, null)
        }

        // print_service_type_code is passed for both of the middle arguments.
        presenter!!.getPrintorFunction(
            school_id,
            article!!.print_service_type_code,
            article!!.print_service_type_code,
            type
        )
        // Same range validation as the back key in dispatchKeyEvent. Any invalid range for the
        // current mode shows a toast and keeps the screen open; otherwise the Article is returned
        // and the activity finishes.
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                //打印范围设置异常阻止返回
                if (printScope!!.colorEnum == PrintScope.ColorEnum.black)
                    if (!printScope!!.isBlackPrintScopeCorrect()) {
                        showShortToast("打印范围设置不正确")
                        return
                    }
                if (printScope!!.colorEnum == PrintScope.ColorEnum.colorful)
                    if (!printScope!!.isColorPrintScopeCorrect()) {
                        showShortToast("打印范围设置不正确")
                        return
                    }
                if (printScope!!.colorEnum == PrintScope.ColorEnum.hybird) {
                    if (!printScope!!.isColorPrintScopeCorrect()) {
                        showShortToast("打印范围设置不正确")
                        return
                    }
                    if (!printScope!!.isBlackPrintScopeCorrect()) {
                        showShortToast("打印范围设置不正确")
                        return
                    }
                }
                // The returned Article carries the edits plus the restored checked flag.
                val intent = Intent()
                article!!.checked = isChecked
                intent.putExtra("Article", article)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        // Fills the widgets from the Article. Its setText on tv_copes fires the copies watchers
        // below once they are attached.
        onSettingChange(article!!)
        // map bumps copies on every tap, while debounce waits for 500 ms of quiet. Example: three
        // taps within half a second add 3 copies but request one price. debounce emits on another
        // thread, hence observeOn main.
        RxView.clicks(tv_add)
            .map {
                article!!.copies++
                tv_copes.setText(article!!.copies.toString() + "")
            }
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                presenter!!.countMoney(school_id, 0)
            }
        // Copies never go below 1 here. map still emits when copies stays at 1, so a price request
        // still follows.
        RxView.clicks(tv_minus)
            .map {
                if (article!!.copies == 1) return@map
                article!!.copies--
                tv_copes.setText(article!!.copies.toString() + "")
            }
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext {
                Observable.empty()
            }
            .subscribe {
                presenter!!.countMoney(school_id, 0)
            }

        // Keeps the copies field positive: a number at or below zero, or text that fails to parse,
        // is replaced by "1" and copies set to 1. Empty text is allowed while typing.
        tv_copes.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val str = s.toString()
                try {
                    if (!TextUtils.isEmpty(str)) {
                        if (str.toInt() <= 0) {
                            tv_copes.setText("1")
                            article!!.copies=1
                        }
                    }
                } catch (e: Exception) {
                    // Non-numeric text or a value outside Int range, e.g. "99999999999", ends
                    // here.
                    tv_copes.setText("1")
                    article!!.copies=1
                }
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
            }
        })
        // Empty text is only filled back to "1" when the field loses focus, so the user can clear
        // it and type a new count.
        tv_copes.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (TextUtils.isEmpty(tv_copes.getText())) {
                        tv_copes.setText("1")
                        article!!.copies=1
                    }
                }
            }
        }

        // Any non-zero duplex value counts as double-sided and flips to 0.
        ly_print_sides.setOnClickListener {
            if (article!!.isduplexpage == 0) article!!.isduplexpage = 1
            else article!!.isduplexpage = 0
            onSettingChange(article!!)
            presenter!!.countMoney(school_id, 0)
        }
        ly_paper_type.setOnClickListener {
            // Any paper type other than "A4", including empty, becomes "A4"; only A4 flips to A3.
            if (article!!.paper_type == "A4") article!!.paper_type = "A3"
            else article!!.paper_type = "A4"
            onSettingChange(article!!)
            presenter!!.countMoney(school_id, 0)
        }
        //打印颜色切换 范围0:黑白范围1:彩色范围
        ly_print_color.setOnClickListener {
            // Cycles 0 → 1 → 2 → 0; any other stored value restarts at 0.
            if (article!!.iscolorful == 0) {
                article!!.iscolorful = 1
            } else if (article!!.iscolorful == 1) {
                article!!.iscolorful = 2
            } else {
                article!!.iscolorful = 0
            }
            // setColor calls setText on the range fields, which fires their text-change streams;
            // that is what reruns updatePrintScope and changeStyle for the new mode.
            setColor(article!!.iscolorful)
            presenter!!.countMoney(school_id, 0)
        }

        iv_more_tips.setOnClickListener {
            // Shifts the tip popup 140 dp left of the anchor icon.
            showPopuwindow(iv_more_tips, -dpUtils.dip2px(this, 140f), 0)
        }

        // RxBinding emits the current text on subscribe, so this runs once at setup too. map
        // stores the trimmed range, updates printScope and recolours on every keystroke; the price
        // request waits for 500 ms of quiet.
        RxTextView.textChanges(edt_colorful_print_scope)
            .map { s ->
                var ts = s.trim().toString()
                article!!.colorful_scope = ts
                updatePrintScope(article!!)
                changeStyle()
                s
            }
            .debounce(500, TimeUnit.MILLISECONDS)
            .onErrorResumeNext {
                Observable.empty()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<CharSequence>() {
                override fun onNext(t: CharSequence) {
                    // A price request is made only when the colour range is valid; invalid input
                    // just stays highlighted by changeStyle.
                    if (printScope!!.isColorPrintScopeCorrect())
                        if (presenter != null) {
                            Log.d("lzs", "彩色范围设置正确:" + t)
                            presenter!!.countMoney(school_id, 0)
                        }
                }

                override fun onCompleted() {
                }

                override fun onError(e: Throwable) {
                }

            })

        // Same flow as the colour stream, for the range that serves black mode, colour mode and
        // the black part of mixed mode.
        RxTextView.textChanges(edt_black_print_scope)
            .map { s ->
                var ts = s.trim().toString()
                article!!.scope = ts
                updatePrintScope(article!!)
                changeStyle()
                s
            }
            .debounce(500, TimeUnit.MILLISECONDS)
            .onErrorResumeNext {
                Observable.empty()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<CharSequence>() {
                override fun onNext(t: CharSequence) {
                    // Only a valid black range triggers a price request.
                    if (printScope!!.isBlackPrintScopeCorrect())
                        if (presenter != null) presenter!!.countMoney(school_id, 0)
                }

                override fun onCompleted() {
                }

                override fun onError(e: Throwable) {
                    Log.d("lzs", "e:" + e.message)
                }
            })
        edt_black_print_scope.setOnClickListener {
            //do nothing
        }

        // Parses copies on each change. Text that cannot be parsed maps to 0 without touching
        // copies, and onNext skips 0, so no price request is made for it.
        RxTextView.textChanges(tv_copes)
            .map { s ->
                var c = 0
                try {
                    c = s.toString().toInt()
                    article!!.copies = c
                } catch (e: Exception) {
                    c = 0
                }
                c
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<Int>() {
                override fun onNext(copes: Int) {
                    // Also skips a typed "0"; the TextWatcher above then resets the field to "1",
                    // which comes back through here as 1.
                    if (copes == 0) return
                    presenter!!.countMoney(school_id, 0)
                }

                override fun onCompleted() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * Original checked state of the edited list entry, saved in initView and put back on exit.
     */
    private var isChecked = true

    /**
     * Shows the colour range row for mixed mode and relabels the other row to name it as the black
     * range; when hidden, that row gets the generic range label.
     */
    override fun showOrHideColorfulScope(flag: Boolean) {
        if (flag) {
            ly_print_colorful.visibility = View.VISIBLE
            tv_print_black.text = "黑白"
        } else {
            ly_print_colorful.visibility = View.GONE
            tv_print_black.text = "范围"
        }
    }

    /**
     * Asserted non-null, so it is only valid after initView.
     */
    override fun getArticles(): ArrayList<Article> {
        return articles!!
    }

    /**
     * Returns the list entry being edited, not the copy from the intent extra.
     */
    override fun getArticle(): Article {
        return article!!
    }

    /**
     * Redraws the file row, amount, paper, sides and copies from the Article. For ppt and pptx it
     * also shows the scaling row, rebuilds the scaling panel and restores the chosen rule's label.
     */
    override fun onSettingChange(article: Article) {
        tv_file_name.text = article.filename
        var drawable: Drawable? = null
        when (article.extention.toLowerCase()) {
            "ppt" -> drawable = resources.getDrawable(R.mipmap.ic_ppt)
            "xls" -> drawable = resources.getDrawable(R.mipmap.ic_excel)
            "doc" -> drawable = resources.getDrawable(R.mipmap.ic_word)
            "pdf" -> drawable = resources.getDrawable(R.mipmap.ic_pdf)
            "pptx" -> drawable = resources.getDrawable(R.mipmap.ic_ppt)
            "xlsx" -> drawable = resources.getDrawable(R.mipmap.ic_excel)
            "docx" -> drawable = resources.getDrawable(R.mipmap.ic_word)
            "png" -> drawable = resources.getDrawable(R.mipmap.ic_photo)
            "jpg" -> drawable = resources.getDrawable(R.mipmap.ic_photo)
            "jpeg" -> drawable = resources.getDrawable(R.mipmap.ic_photo)
        }
        if (article!!.file_flag_code == Article.idcard) {
            drawable = resources.getDrawable(R.mipmap.ic_idcard)
        }
        // The drawable stays null for an extension outside the list above unless the file is an ID
        // card, and the file name then shows no icon.
        drawable?.setBounds(
            0, 0,
            dpUtils.dip2px(this, 22F), dpUtils.dip2px(this, 22F)
        )
        //设置图标
        tv_file_name.setCompoundDrawables(drawable, null, null, null)
        // Shows the Article's own payment_amount; later totals arrive through moneyChange.
        tv_money.text = "¥" + CommonUtil.moneyFormat(article.payment_amount)
        // Empty paper type shows as "A4" and "4x6" gets the photo-paper label; anything else is
        // shown as stored.
        tv_print_type.text = if (TextUtils.isEmpty(article.paper_type)) "A4" else
            if (article.paper_type == "4x6") "6寸相纸" else article.paper_type
        tv_print_side.text = if (article.isduplexpage == 0) "单面" else "双面"
        var iscolor = article.iscolorful
        // Writing copies here fires both copies watchers, so each call also leads to a price
        // request.
        tv_copes.setText("" + article.copies + "")
        // Each call inflates a new scaling panel and replaces smallPptSettingView and its image
        // views.
        if (article.extention.toLowerCase() == "ppt"||
            article.extention.toLowerCase() == "pptx") {
            ly_print_suoyin.visibility = View.VISIBLE
            initSmallPptSettingView()
            ly_print_suoyin.setOnClickListener {
                MyViewHelper.showViewFromBottom(
                    MyViewHelper.findContentView(this) as ViewGroup,
                    smallPptSettingView
                )
                // The panel's tag is its open flag, read by dispatchKeyEvent to close the panel on
                // back.
                smallPptSettingView!!.tag=true
            }
            // A scaling_rules value not in Constants.pptRules gives -1 and leaves the label
            // unchanged.
            val index= Constants.pptRules.indexOf(article.scaling_rules)
            if (index>=0){
                tv_suoyin.text= Constants.pptRulesName[index]
            }
            // Reapplies the ranges and their colours after the panel rebuild.
            updatePrintScope(article)
            changeStyle()
        }
    }

    /**
     * 设置打印颜色
     */
    fun setColor(iscolor: Int) {
        // Modes 0 and 1 share the black scope field and hide the colour row. Mode 2 also fills the
        // colour field and shows its row.
        when (iscolor) {
            0 -> {
                tv_print_color.text = "黑白"
                showOrHideColorfulScope(false)
                // setText here fires the black range's text-change stream, which reruns
                // updatePrintScope with the mode just chosen.
                edt_black_print_scope.setText(article!!.scope)
            }
            1 -> {
                tv_print_color.text = "彩色"
                showOrHideColorfulScope(false)
                edt_black_print_scope.setText(article!!.scope)
            }
            2 -> {
                tv_print_color.text = "混合"
                tv_print_black.text = "黑白"
                edt_black_print_scope.setText(article!!.scope)
                // Mixed mode fills both fields, so both streams run and printScope gets both
                // ranges.
                edt_colorful_print_scope.setText(article!!.colorful_scope)
                ly_print_colorful.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Scans the returned list for this file's file_id and shows that entry's amount; other entries
     * are ignored, and nothing changes if none matches.
     */
    override fun moneyChange(articles: ArrayList<Article>) {
        for (a in articles!!
        ) {
            if (a.file_id == article!!.file_id) {
                tv_money.text = "￥" + CommonUtil.moneyFormat(a.payment_amount)
            }
        }
    }

    /**
     * 改变打印范围样式
     */
    private fun changeStyle() {
        // Orange marks an invalid range and grey a valid one. In colour mode the black field is
        // recoloured, since that field holds the colour range there.
        if (printScope!!.colorEnum == PrintScope.ColorEnum.black) {
            if (!printScope!!.isBlackPrintScopeCorrect())
                edt_black_print_scope.setTextColor(Color.parseColor("#fd8420"))
            else
                edt_black_print_scope.setTextColor(Color.parseColor("#666666"))
        } else if (printScope!!.colorEnum == PrintScope.ColorEnum.colorful) {
            if (!printScope!!.isColorPrintScopeCorrect())
                edt_black_print_scope.setTextColor(Color.parseColor("#fd8420"))
            else
                edt_black_print_scope.setTextColor(Color.parseColor("#666666"))
        } else if (printScope!!.colorEnum == PrintScope.ColorEnum.hybird) {
            if (!printScope!!.isColorPrintScopeCorrect())
                edt_colorful_print_scope.setTextColor(Color.parseColor("#fd8420"))
            else
                edt_colorful_print_scope.setTextColor(Color.parseColor("#666666"))
            if (!printScope!!.isBlackPrintScopeCorrect())
                edt_black_print_scope.setTextColor(Color.parseColor("#fd8420"))
            else
                edt_black_print_scope.setTextColor(Color.parseColor("#666666"))
        }
    }

    /**
     * Holds the last tip popup; each tap builds a new one.
     */
    var popupWindow: PopupWindow? = null
    private fun showPopuwindow(v: View, offsetX: Int, offsetY: Int) {
        var view = LayoutInflater.from(this)
            .inflate(R.layout.popuwindow_print_setting_tips, null)
        popupWindow = PopupWindow(
            view,
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Focusable plus outside-touchable, with a background drawable set, lets a tap outside the
        // popup close it.
        popupWindow!!.isFocusable = true
        popupWindow!!.isTouchable = true
        popupWindow!!.animationStyle = R.style.Animation_Popup_scale
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setBackgroundDrawable(
            resources
                .getDrawable(R.drawable.ic_popuwindow_print_setting_tips)
        )
        popupWindow!!.contentView = view
        popupWindow!!.showAsDropDown(v, offsetX, offsetY)

    }

    /**
     * Slide-scaling panel, present only for ppt or pptx files. Its tag is a Boolean open flag:
     * false after inflation, true while shown.
     */
    private var smallPptSettingView:View?=null
    var ivClose:ImageView?=null
    var iv0:ImageView?=null
    var iv1:ImageView?=null
    var iv2:ImageView?=null
    var iv3:ImageView?=null
    var iv4:ImageView?=null
    var iv5:ImageView?=null
    var iv6:ImageView?=null
    var iv7:ImageView?=null
    var iv8:ImageView?=null
    var iv9:ImageView?=null
    var iv10:ImageView?=null
    var iv11:ImageView?=null
    /**
     * Holds iv0 to iv11 in order; index i lines up with normalResID[i], pressResID[i],
     * Constants.pptRules[i] and Constants.pptRulesName[i].
     */
    var imageViewList:MutableList<ImageView?> =ArrayList()
    private fun initSmallPptSettingView() {
        smallPptSettingView=LayoutInflater.from(this)
            .inflate(R.layout.layout_small_ppt,null)
        // Starts closed so dispatchKeyEvent's cast to Boolean finds a value.
        smallPptSettingView!!.tag=false
        ivClose=smallPptSettingView!!.findViewById(R.id.iv_close) as ImageView
        ivClose!!.setOnClickListener{
            // Closing by the icon clears the open flag like the back key does.
            MyViewHelper.dismissViewFromBottom(MyViewHelper.findContentView(this) as ViewGroup,
                smallPptSettingView!!)
            smallPptSettingView!!.tag=false
        }

        iv0=smallPptSettingView!!.findViewById(R.id.iv0) as ImageView
        iv0!!.setOnClickListener {
            if (iv0!!.tag!=null&&iv0!!.tag as Boolean)
            {iv0!!.tag=false
                iv0!!.setImageResource(R.mipmap.ic_ppt_crosswise1_p)
            }
            else {iv0!!.tag=true
                iv0!!.setImageResource(R.mipmap.ic_ppt_crosswise1_p)
            }

        }
        // Cleared before refilling because onSettingChange rebuilds the panel on every call, which
        // would otherwise add twelve more ids each time.
        pressResID.clear()
        normalResID.clear()
        // First six entries are the crosswise layouts and the last six the vertical ones, matching
        // iv0 to iv11.
        pressResID.add(R.mipmap.ic_ppt_crosswise1_p)
        pressResID.add(R.mipmap.ic_ppt_crosswise2_p)
        pressResID.add(R.mipmap.ic_ppt_crosswise3_p)
        pressResID.add(R.mipmap.ic_ppt_crosswise4_p)
        pressResID.add(R.mipmap.ic_ppt_crosswise5_p)
        pressResID.add(R.mipmap.ic_ppt_crosswise6_p)
        pressResID.add(R.mipmap.ic_ppt_vertical1_p)
        pressResID.add(R.mipmap.ic_ppt_vertical2_p)
        pressResID.add(R.mipmap.ic_ppt_vertical3_p)
        pressResID.add(R.mipmap.ic_ppt_vertical4_p)
        pressResID.add(R.mipmap.ic_ppt_vertical5_p)
        pressResID.add(R.mipmap.ic_ppt_vertical6_p)

        normalResID.add(R.mipmap.ic_ppt_crosswise1)
        normalResID.add(R.mipmap.ic_ppt_crosswise2)
        normalResID.add(R.mipmap.ic_ppt_crosswise3)
        normalResID.add(R.mipmap.ic_ppt_crosswise4)
        normalResID.add(R.mipmap.ic_ppt_crosswise5)
        normalResID.add(R.mipmap.ic_ppt_crosswise6)
        normalResID.add(R.mipmap.ic_ppt_vertical1)
        normalResID.add(R.mipmap.ic_ppt_vertical2)
        normalResID.add(R.mipmap.ic_ppt_vertical3)
        normalResID.add(R.mipmap.ic_ppt_vertical4)
        normalResID.add(R.mipmap.ic_ppt_vertical5)
        normalResID.add(R.mipmap.ic_ppt_vertical6)
        iv0=smallPptSettingView!!.findViewById(R.id.iv0) as ImageView
        iv1=smallPptSettingView!!.findViewById(R.id.iv1) as ImageView
        iv2=smallPptSettingView!!.findViewById(R.id.iv2) as ImageView
        iv3=smallPptSettingView!!.findViewById(R.id.iv3) as ImageView
        iv4=smallPptSettingView!!.findViewById(R.id.iv4) as ImageView
        iv5=smallPptSettingView!!.findViewById(R.id.iv5) as ImageView
        iv6=smallPptSettingView!!.findViewById(R.id.iv6) as ImageView
        iv7=smallPptSettingView!!.findViewById(R.id.iv7) as ImageView
        iv8=smallPptSettingView!!.findViewById(R.id.iv8) as ImageView
        iv9=smallPptSettingView!!.findViewById(R.id.iv9) as ImageView
        iv10=smallPptSettingView!!.findViewById(R.id.iv10) as ImageView
        iv11=smallPptSettingView!!.findViewById(R.id.iv11) as ImageView
        // Cleared so the list only holds this panel's views.
        imageViewList.clear()
        imageViewList.add(iv0)
        imageViewList.add(iv1)
        imageViewList.add(iv2)
        imageViewList.add(iv3)
        imageViewList.add(iv4)
        imageViewList.add(iv5)
        imageViewList.add(iv6)
        imageViewList.add(iv7)
        imageViewList.add(iv8)
        imageViewList.add(iv9)
        imageViewList.add(iv10)
        imageViewList.add(iv11)
        // Each view's tag is its selected flag: null or false means not selected.
        for (i in 0 until imageViewList.size){
            val imgview=imageViewList[i]!!
            imgview.setOnClickListener {
                if (imgview.tag!=null){
                    // Tapping the selected layout deselects it and falls back to the rule and
                    // label at index 6; no price request is made on this path.
                    if (imgview.tag as Boolean==true){
                        //取消
                        tv_suoyin.text=Constants.pptRulesName[6]
                        article!!.scaling_rules= Constants.pptRules[6]
                        imgview.tag=false
                        imgview.setImageResource(normalResID[i])
                    }else{
                        // Selecting one layout deselects and resets the image of every other view,
                        // so at most one is pressed, then asks for a new price.
                        imgview.tag=true
                        article!!.scaling_rules= Constants.pptRules[i]
                        for (j in 0 until imageViewList.size){
                            if (imageViewList[j]!=imgview){
                                imageViewList[j]!!.tag=false
                                imageViewList[j]!!.setImageResource(normalResID[j])
                            }
                        }
                        imgview.setImageResource(pressResID[i])
                        tv_suoyin.text=Constants.pptRulesName[i]
                        presenter!!.countMoney(school_id, 0)
                    }
                }
                else{
                    // A view never tapped before has a null tag and is selected the same way.
                    imgview.tag=true
                    article!!.scaling_rules= Constants.pptRules[i]
                    for (j in 0 until imageViewList.size){
                        if (imageViewList[j]!=imgview){
                            imageViewList[j]!!.tag=false
                            imageViewList[j]!!.setImageResource(normalResID[j])
                        }
                    }
                    imgview.setImageResource(pressResID[i])
                    tv_suoyin.text=Constants.pptRulesName[i]
                    presenter!!.countMoney(school_id, 0)
                }
            }
        }
        // Reselects the saved rule by clicking its view, which marks it pressed, sets the label
        // and requests a price. Example: rule equal to Constants.pptRules[7] clicks iv7.
        if (Constants.pptRules.contains(article!!.scaling_rules)){
            val index=Constants.pptRules.indexOf(article!!.scaling_rules)
            imageViewList[index]!!.performClick()
        }
    }

    /**
     * Back key handling. An open scaling panel is closed first; otherwise the ranges are checked
     * as in the top-bar handler before the result is set.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
       if (smallPptSettingView!=null){
           // Cast is safe only while the tag holds a Boolean, which initSmallPptSettingView and
           // the open and close paths ensure.
           val isOpen=smallPptSettingView!!.tag as Boolean
           if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK
               ) {
               if (isOpen) {
                   MyViewHelper.dismissViewFromBottom(
                       MyViewHelper.findContentView(this) as ViewGroup,
                       smallPptSettingView!!
                   )
                   smallPptSettingView!!.tag = false
                   // Returning without calling super stops the key here, so the activity stays
                   // open and only the panel closes.
                   return false
               }
           }
       }
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
            //打印范围设置异常阻止返回
            if (printScope!!.colorEnum == PrintScope.ColorEnum.black)
                if (!printScope!!.isBlackPrintScopeCorrect()) {
                    showShortToast("打印范围设置不正确")
                    // Same stop: the invalid range keeps the user on this screen.
                    return false
                }
            if (printScope!!.colorEnum == PrintScope.ColorEnum.colorful)
                if (!printScope!!.isColorPrintScopeCorrect()) {
                    showShortToast("打印范围设置不正确")
                    return  false
                }
            if (printScope!!.colorEnum == PrintScope.ColorEnum.hybird) {
                if (!printScope!!.isColorPrintScopeCorrect()) {
                    showShortToast("打印范围设置不正确")
                    return false
                }
                if (!printScope!!.isBlackPrintScopeCorrect()) {
                    showShortToast("打印范围设置不正确")
                    return false
                }
            }
            // Result is set here and then super runs the normal back handling, which finishes the
            // activity with it.
            val intent = Intent()
            article!!.checked = isChecked
            intent.putExtra("Article", article)
            setResult(Activity.RESULT_OK, intent)
        }
        return super.dispatchKeyEvent(event)
    }
    /**
     * 显示返回操作提示框
     */
    private fun showReturnDialog() {
        // Any earlier dialog under the "ReturnDialog" tag is removed in the same transaction, so
        // only one is shown.
        val transaction = fm.beginTransaction()
        val prev = fm.findFragmentByTag("ReturnDialog")
        if (prev != null) {
            transaction.remove(prev)
        }
        val alertDialog = MyAlertDialog
            .newInstance()
        val bundle = Bundle()
        bundle.putString("title", "确认保存打印设置？")
        bundle.putString("cancel", "确认放弃")
        bundle.putString("confirm", "我再想想")
        alertDialog.arguments = bundle
        // The negative listener closes the screen without setting a result; the positive one only
        // closes the dialog.
        alertDialog.setNegtiveClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                alertDialog.dismiss()
                finish()
            }

        })
        alertDialog.setPositiveClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                alertDialog.dismiss()
            }
        })
        alertDialog.show(transaction, "ReturnDialog")
    }

    /**
     * Layout whose views the synthetic imports bind, used by BaseActivity.
     */
    override fun getLayoutResouceId(): Int {
        return R.layout.activity_print_setting
    }


    /**
     * 图标资源id
     */
    var pressResID:MutableList<Int> =ArrayList()
    /**
     * Normal and pressed image ids for the twelve layouts, refilled in initSmallPptSettingView in
     * the same order as imageViewList.
     */
    var normalResID:MutableList<Int> =ArrayList()
}
