/*
 * Shows the list of files waiting to be paid for and printed, and lets the user select files, pick
 * a coupon and a payment method, then pay or go to a pre-order screen. The fragment is the view
 * side of a presenter created in initView; the presenter owns the file list (modelListData), the
 * coupons and the order id, and calls back into the overridden view methods. Each price recount
 * ends in onCountMoneySuccess, which stores the price in yuzi units on the tag of
 * tv_real_pay_points and the total page count on the tag of tv_file_count. The pay and pre-order
 * buttons later read those tags as shared state. Sub-screens report back through onActivityResult
 * by request code, which usually refreshes the list or triggers another recount.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.Coupon
import cn.edu.brarador.cqutprint.api.domain.PrintorSupportBean
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PreMachineParams
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PreTimeData
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintListInfo
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyFragmentActivity
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity
import cn.edu.brarador.cqutprint.module.preview.view.PreviewImageFragment
import cn.edu.brarador.cqutprint.module.print.ForPrintListConstract
import cn.edu.brarador.cqutprint.module.print.presenter.ForPrintListPresenter
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroPrintListActivity
import cn.edu.brarador.cqutprint.module.selectSchool.view.StorePriceActivity
import cn.edu.brarador.cqutprint.uilib.RadioGroupAll
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.utils.SharedPreferencesUtil
import cn.edu.brarador.cqutprint.utils.dpUtils

import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent

import java.io.Serializable
import java.math.BigDecimal
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Every UI lookup goes through requireView(), so each method here may run only while the fragment
 * has a view, which holds from initView onward.
 */
class ForPrintListFragment : BaseFragment(), ForPrintListConstract.IForPrintListView {

    override fun getLayoutResouceID(): Int {
        return R.layout.activity_print_list
    }

    /**
     * Assigned only in initView; every other method reads it, so none of them may run before
     * initView.
     */
    private lateinit var printListPresenter: ForPrintListConstract.IForPrintListPresenter

    /**
     * Holds the most recent popup from showQuestionWarn and is replaced on each call; its own
     * click listener dismisses it.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Zero means no coupon is chosen; setCoupons(money, list) tests for that before it shows a
     * discount. It is reset to 0 after payment and whenever a fresh coupon list arrives.
     */
    private var coupon_id = 0
    /**
     * Starts from the stored print school in initView and is replaced by SelectSchoolEvent; price
     * recounts and the price and settings screens receive it.
     */
    private var school_id = 0
    private var school_name: String? = null
    private var preTimeData: PreTimeData? = null
    /**
     * The pay_method_yuzi button's original text colors, captured once before the first greying
     * and restored when the balance covers the price again; null until that first greying.
     */
    private var yuziTextColors: ColorStateList? = null

    /**
     * Event type for the bus; the id keeps its default 0 unless the sender sets it, and such
     * events are ignored by the receiver below.
     */
    @BusEvent
    class SelectSchoolEvent {
        var school_name: String? = null
        var school_id: Int = 0
    }

    /**
     * Applies a school picked elsewhere, but only when the name is non-empty and the id is
     * positive, so a default-built event changes nothing. The choice is written to the shared
     * system config, so initView on a later start reads it back. Activity details and price are
     * then reloaded for the new school, and the payment options are re-filtered.
     */
    @BusReceiver
    fun onSelectSchoolEvent(selectSchoolEvent: SelectSchoolEvent) {
        val school_name = selectSchoolEvent.school_name
        val school_id = selectSchoolEvent.school_id
        if (!TextUtils.isEmpty(school_name) && school_id > 0) {
            this.school_id = school_id
            this.school_name = school_name
            val systemCofig = apiContentManager.systemCofig
            systemCofig.printSchoolname = school_name
            systemCofig.printSchoolID = school_id
            apiContentManager.updateSystemConfig(systemCofig)

            printListPresenter.getActivityDetailBySchoolID(school_id)
            printListPresenter.countMoney(school_id, coupon_id)

            menuPermission()
        }
    }

    /**
     * Shows or hides each payment option depending on whether its key appears in the config's
     * functionItems. For example, keys ALIPAY and APPABCHINAPAY alone leave Alipay and the ABC
     * button visible and hide WeChat and the CMB container.
     */
    override fun menuPermission() {
        val systemConfig = apiContentManager.systemCofig
        var hasAlipay = false
        var hasWechat = false
        var hasBankCmb = false;  var hasBankAbc =false
        systemConfig.functionItems.forEach {
            if(it.name_key=="ALIPAY") hasAlipay=true
            if(it.name_key=="WECHATPAY") hasWechat=true
            if(it.name_key=="APPCMBPAYMENT")hasBankCmb=true
            if(it.name_key=="APPABCHINAPAY")hasBankAbc=true
        }
        if(hasAlipay) requireView().findViewById<RadioButton>(R.id.pay_method_alipay).visibility=View.VISIBLE else requireView().findViewById<RadioButton>(R.id.pay_method_alipay).visibility=View.GONE
        if(hasWechat) requireView().findViewById<RadioButton>(R.id.pay_method_wx).visibility=View.VISIBLE else requireView().findViewById<RadioButton>(R.id.pay_method_wx).visibility=View.GONE
        if(hasBankCmb) requireView().findViewById<RadioGroupAll>(R.id.pay_method_bank_container).visibility=View.VISIBLE else requireView().findViewById<RadioGroupAll>(R.id.pay_method_bank_container).visibility=View.GONE
        if(hasBankAbc) requireView().findViewById<RadioButton>(R.id.pay_method_bank_abc).visibility=View.VISIBLE else requireView().findViewById<RadioButton>(R.id.pay_method_bank_abc).visibility=View.GONE
        // A bank preselection happens only when a bank option exists. With exactly one bank type
        // that bank is checked; with both the yuzi button is checked instead; with neither, the
        // current selection is kept.
        if(hasBankCmb||hasBankAbc){
            when {
                hasBankAbc && !hasBankCmb -> requireView().findViewById<RadioGroupAll>(R.id.pay_method).check(requireView().findViewById<RadioButton>(R.id.pay_method_bank_abc).id)
                !hasBankAbc && hasBankCmb ->  requireView().findViewById<RadioGroupAll>(R.id.pay_method).check(requireView().findViewById<RadioButton>(R.id.pay_method_bank).id)
                else ->  requireView().findViewById<RadioGroupAll>(R.id.pay_method).check(requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).id)
            }
        }
    }

    override fun createListHeader(): View? = null

    /**
     * Wires every button, loads the first data and chooses between the pay and pre-order layouts;
     * it is the point from which the presenter and all listeners exist.
     */
    override fun initView() {

        requireView().findViewById<Button>(R.id.to_preorder).setOnClickListener {
            // When the price tag in yuzi units exceeds the point balance and yuzi is the selected
            // method, the tap is redirected to the wallet (the recharge container's click handler)
            // rather than starting a pre-order. A null tag means no price has been counted yet,
            // and the check is skipped.
            if(requireView().findViewById<TextView>(R.id.tv_real_pay_points).tag!=null&&(requireView().findViewById<TextView>(R.id.tv_real_pay_points).tag.toString()).toInt() > apiContentManager.systemCofig.points) {
                val payMethod = requireView().findViewById<RadioGroupAll>(R.id.pay_method)
                val alipay = requireView().findViewById<RadioButton>(R.id.pay_method_yuzi)
                if (payMethod.checkedRadioButtonId === alipay.id) {
                    requireView().findViewById<ConstraintLayout>(R.id.recharge_discount_container).callOnClick()
                    return@setOnClickListener
                }
            }
            // The page-count tag comes from onCountMoneySuccess; a null or zero count shows the
            // page_zero error, so a pre-order needs at least one counted page.
            if (requireView().findViewById<TextView>(R.id.tv_file_count).tag != null && (requireView().findViewById<TextView>(R.id.tv_file_count).tag.toString()).toInt() != 0) {
                val intent = Intent(requireActivity(), PreOrderActivity::class.java)
                // The pre-order screen gets the presenter's whole file list, the config school id,
                // the page total and the current coupon; a RESULT_OK on 9528 refreshes the list.
                val pmp = PreMachineParams()
                pmp.file_list = printListPresenter.modelListData
                pmp.school_id = apiContentManager.systemCofig.school_id
                pmp.total_page = (requireView().findViewById<TextView>(R.id.tv_file_count).tag.toString()).toInt()
                pmp.coupon_id = coupon_id
                intent.putExtra("params", pmp as Parcelable)
                startActivityForResult(intent, 9528)
            } else
                showError(getString(R.string.page_zero))
        }

        // The to_preorder listener above reads the presenter only when tapped, so assigning it
        // here, after that listener, still comes before any use.
        printListPresenter = ForPrintListPresenter(getActivity() as BaseActivity, this, retrofit.create(ApiService::class.java))

        school_id = apiContentManager.systemCofig.printSchoolID
        school_name = apiContentManager.systemCofig.printSchoolname
        printListPresenter.getToPrintList()
        printListPresenter.getActivityDetailBySchoolID(school_id)


        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = printListPresenter.initAdapter(apiContentManager, getActivity(), R.layout.list_item_print_list)

        // throttleFirst lets the first tap through and drops any further taps in the next 5
        // seconds, so one payment can't be started twice by a double tap.
        RxView.clicks(requireView().findViewById(R.id.btn_pay)).throttleFirst(5, TimeUnit.SECONDS)
                .subscribe { void ->
                    if(requireView().findViewById<TextView>(R.id.tv_real_pay_points).tag!=null&&(requireView().findViewById<TextView>(R.id.tv_real_pay_points).tag.toString()).toInt() > apiContentManager.systemCofig.points){
                        val payMethod=requireView().findViewById<RadioGroupAll>(R.id.pay_method)
                        val alipay =requireView().findViewById<RadioButton>(R.id.pay_method_yuzi)
                        if (payMethod.checkedRadioButtonId == alipay.id) {
                            requireView().findViewById<ConstraintLayout>(R.id.recharge_discount_container).callOnClick()
                            return@subscribe
                        }
                    }
                    showProgressDialog()
                    var checked: Boolean
                    checked = false
                    // At least one file in the presenter's list must be checked; otherwise the
                    // please_select error is shown instead of creating an order.
                    for (i in 0 until printListPresenter.modelListData.size) {
                        if (printListPresenter.modelListData[i].checked) {
                            checked = true
                            break
                        }
                    }
                    if (checked) {
                        // A null price tag means the recount has not finished, so the literal wait
                        // message is shown instead of ordering.
                        if (requireView().findViewById<TextView>(R.id.tv_real_pay_points).tag!=null) {
                            // Maps the checked option to the order code: Alipay 1, WeChat 2, yuzi
                            // 3, CMB 10, ABC 11, e-card 9, and 3 when nothing matches. Each branch
                            // except e-card also logs its own analytics event.
                            var pay_method = 1
                            val alipay = requireView().findViewById<RadioButton>(R.id.pay_method_alipay)
                            val wxpay = requireView().findViewById<RadioButton>(R.id.pay_method_wx)
                            val bankpay = requireView().findViewById<RadioButton>(R.id.pay_method_bank)
                            val bankAbcPay = requireView().findViewById<RadioButton>(R.id.pay_method_bank_abc)
                            val ecard = requireView().findViewById<CheckBox>(R.id.pay_method_card)
                            val payMethod = requireView().findViewById<RadioGroupAll>(R.id.pay_method)
                            if (payMethod.checkedRadioButtonId == alipay.id) {
                                pay_method = 1
                                MobclickAgent.onEvent(mContext, "waitpay_pay_alipay")
                            } else if (payMethod.checkedRadioButtonId == wxpay.id) {
                                pay_method = 2
                                MobclickAgent.onEvent(mContext, "waitpay_pay_wechat")
                            } else if (payMethod.checkedRadioButtonId == requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).id) {
                                pay_method = 3

                                MobclickAgent.onEvent(mContext, "waitpay_pay_fishcoin")
                            } else if (payMethod.checkedRadioButtonId == bankpay.id) {
                                pay_method = 10//招商
                                MobclickAgent.onEvent(mContext, "waitpay_pay_cmb")
                            } else if (payMethod.checkedRadioButtonId == bankAbcPay.id) {
                                pay_method = 11//农行
                                MobclickAgent.onEvent(mContext, "waitpay_pay_abc")
                            } else if (payMethod.checkedRadioButtonId == ecard.id) {
                                pay_method = 9
                            } else {
                                pay_method = 3
                            }
                            printListPresenter.addOrder(pay_method)
                            MobclickAgent.onEvent(mContext, resources.getString(R.string.to_print_list_page_pay_and_share))
                        } else {
                            showError("正在计算价格，请稍后")
                        }

                    } else {
                        showError(resources.getString(R.string.please_select))
                    }
                }

        // Footer listeners (select all, coupon row, price row) need the presenter, so this call
        // comes after it is built.
        createListFooter()

        // Picks the pay or pre-order layout from the config's function items.
        orNotPreOrder()

        // Opens the personal-center screen on its wallet fragment, passing on the host activity's
        // reward extra (0 when absent). The pay and pre-order buttons also reach this handler
        // through callOnClick.
        requireView().findViewById<ConstraintLayout>(R.id.recharge_discount_container).setOnClickListener {
            val intent = Intent(requireActivity(), MyFragmentActivity::class.java)
            intent.putExtra("fragment", "mypurse")
            intent.putExtra("reward", getActivity()!!.intent.getIntExtra("reward", 0))
            startActivity(intent)
            MobclickAgent.onEvent(mContext, "personal_center_mywallet")
        }

        // Any change of payment method triggers a recount, so the total is redrawn in yuzi or in
        // currency to match. This call passes the config's school_id, not the field school_id.
        requireView().findViewById<RadioGroupAll>(R.id.pay_method).setOnCheckedChangeListener(object : RadioGroupAll.OnCheckedChangeListener { override fun onCheckedChanged(group: RadioGroupAll, checkedId: Int) { printListPresenter.countMoney(apiContentManager.systemCofig.school_id, coupon_id) } })

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            refreshList()
        }
        // Pull-to-refresh reloads the list through refreshList; paging by load-more is switched
        // off.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadmore(false)
    }

    /**
     * Pre-order mode is on exactly when some function item has the key SCHOOLAPPOINTPRINT; the
     * loop stops at the first match.
     */
    private fun orNotPreOrder() {
        var ornot = false
        for (functionItem in apiContentManager.systemCofig.functionItems) {
            if (functionItem.name_key == "SCHOOLAPPOINTPRINT") {
                ornot = true
                break
            }
        }
        switchToPreOrder(ornot)
    }

    /**
     * true hides the payment section, the total and btn_pay and shows to_preorder; false does the
     * reverse, so exactly one of the two action buttons is visible.
     */
    private fun switchToPreOrder(ornot: Boolean) {
        if (ornot) {
            requireView().findViewById<ConstraintLayout>(R.id.pay_method_layout).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.tv1).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_real_pay).visibility = View.GONE

            requireView().findViewById<Button>(R.id.btn_pay).visibility = View.GONE
            requireView().findViewById<Button>(R.id.to_preorder).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.pay_method_layout).visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.tv1).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_real_pay).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_real_pay).visibility = View.VISIBLE

            requireView().findViewById<Button>(R.id.btn_pay).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.to_preorder).visibility = View.GONE
        }
    }

    /**
     * Shows the popuwindow_share_file layout next to v. Being focusable and outside-touchable, it
     * closes on a tap outside or on the popup itself.
     */
    override fun showQuestionWarn(v: View) {
        val inflater = LayoutInflater.from(getActivity())
        val view = inflater.inflate(R.layout.popuwindow_share_file, null)
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        popupWindow!!.isFocusable = true
        popupWindow!!.isTouchable = true
        popupWindow!!.animationStyle = R.style.Animation_Popup
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.contentView = view
        view.setOnClickListener { popupWindow!!.dismiss() }

        // The popup is moved 155dp left (converted to pixels for this screen) and 20 raw pixels up
        // from the default drop-down position under v.
        val xOff = -dpUtils.dip2px(getActivity(), 155.0f)
        val yOff = -20

        popupWindow!!.showAsDropDown(v, xOff, yOff)
    }

    /**
     * Called when the list load finishes. It publishes the list size to MainNewActivity through
     * the bus, ends the refresh animation, then hides or shows the payment sections. In the empty
     * case it also zeroes the totals in yuzi or currency depending on the selected method, and it
     * always resizes the list.
     */
    override fun isDataEmpty(flag: Boolean) {
        Bus.getDefault().post(MainNewActivity.SetToPayCount(printListPresenter.modelListData.size))
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        if (flag) {
            requireView().findViewById<ConstraintLayout>(R.id.pay_method_layout).visibility = View.GONE
            requireView().findViewById<View>(R.id.layout_coupon).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl1).visibility = View.GONE
            // Clearing only the text keeps the old price tag, so the buttons' affordability checks
            // still see the last counted price.
            requireView().findViewById<TextView>(R.id.tv_real_pay_points).text = ""
            val alipay = requireView().findViewById<RadioButton>(R.id.pay_method_yuzi)
            val payMethod = requireView().findViewById<RadioGroupAll>(R.id.pay_method)
            if (payMethod.checkedRadioButtonId == alipay.id) {
                requireView().findViewById<TextView>(R.id.tv_real_pay).text = "0" + resources.getString(R.string.yuzi)
            } else {
                requireView().findViewById<TextView>(R.id.tv_real_pay).text = "¥" + CommonUtil.moneyFormat(0.0f)
            }
            requireView().findViewById<TextView>(R.id.tv_file_count).text = "（共0个文件）"
            requireView().findViewById<TextView>(R.id.tv_money).text = "¥" + CommonUtil.moneyFormat(0.0f)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl1).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.pay_method_layout).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.layout_coupon).visibility = View.VISIBLE
        }
        setDynamicHeight()
    }

    /**
     * Gives the list a minimum height of 135dp per file, capped at three rows. For example, 2
     * files give 270dp and 5 files give 405dp; the list then scrolls inside that height.
     */
    private fun setDynamicHeight() {
        if (printListPresenter.modelListData.size > 3) {
            val layoutParams = requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutParams as ConstraintLayout.LayoutParams
            layoutParams.matchConstraintMinHeight = dpUtils.dip2px(getActivity(), 3 * 135f)
        } else {
            val layoutParams = requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutParams as ConstraintLayout.LayoutParams
            layoutParams.matchConstraintMinHeight = dpUtils.dip2px(getActivity(), 135f * printListPresenter.modelListData.size)
        }
        // Changing layout params alone does not re-measure, so both the container and the list are
        // asked to lay out again.
        requireView().findViewById<ConstraintLayout>(R.id.for_list_container).requestLayout()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).requestLayout()
    }

    /**
     * Wires the select-all toggle, the coupon row and the price row; called once from initView.
     */
    override fun createListFooter() {
        RxView.clicks(requireView().findViewById<TextView>(R.id.all_check)).subscribe {
            //判断文件文是否一致
            if (!printListPresenter.modelListData.isEmpty()) {
                val print_service_id = printListPresenter.modelListData[0].print_service_id
                // Selecting all is allowed only when every file shares the first file's
                // print_service_id. For example, ids [4, 4, 7] fail, the print_type_not_unique
                // error is shown, and nothing is checked.
                val isAllSame = printListPresenter.modelListData.all {
                    it.print_service_id == print_service_id
                }

                if (isAllSame) {
                    var drawable: Drawable = resources.getDrawable(R.mipmap.ic_unchecked)
                    // The select-all state lives in the tag: null means not all checked and true
                    // means all checked. Each tap flips it and picks the matching icon.
                    if (requireView().findViewById<TextView>(R.id.all_check).tag == null) {  //未选中
                        requireView().findViewById<TextView>(R.id.all_check).tag = true
                        drawable = resources.getDrawable(R.mipmap.ic_checked)
                    } else {
                        requireView().findViewById<TextView>(R.id.all_check).tag = null
                        drawable = resources.getDrawable(R.mipmap.ic_unchecked)

                        requireView().findViewById<TextView>(R.id.all_check).setCompoundDrawables(resources.getDrawable(R.mipmap.ic_unchecked), null, null, null)
                    }
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so its
                    // intrinsic minimum size is applied first.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    requireView().findViewById<TextView>(R.id.all_check).setCompoundDrawables(drawable, null, null, null)

                    // Every file's checked flag is copied from the new tag state, then deletion
                    // mode is turned off and the price is recounted for the new selection.
                    for (i in printListPresenter.modelListData.indices) {
                        printListPresenter.modelListData[i].checked = requireView().findViewById<TextView>(R.id.all_check).tag != null
                    }
                    printListPresenter.enableDelete(false)

                    //重新计算金额
                    printListPresenter.countMoney(school_id, coupon_id)
                } else
                    showError(getString(R.string.print_type_not_unique))
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_coupon).setOnClickListener {
            MobclickAgent.onEvent(mContext, "waitpay_choose_promotion")
            // With no coupons loaded the row does nothing. Otherwise every coupon whose code_id
            // equals the current coupon_id is flagged selected before the list goes to
            // CouponActivity, and its choice returns on request 5555.
            if (printListPresenter.coupons.size == 0)
                return@setOnClickListener
            val intent = Intent(requireActivity(), CouponActivity::class.java)

            for (i in printListPresenter.coupons.indices) {
                if (printListPresenter.coupons[i].code_id === coupon_id) {
                    printListPresenter.coupons[i].isSelected = true
                }
            }
            intent.putParcelableArrayListExtra("coupon", printListPresenter.coupons as ArrayList<out Parcelable?>)
            startActivityForResult(intent, 5555)
        }


        // Tapping the price opens the school's price list; taps within 2 seconds of the last
        // accepted one are dropped.
        RxView.clicks(requireView().findViewById<TextView>(R.id.tv_money)).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    MobclickAgent.onEvent(mContext, "waitpay_price_preview_click")
                    val intent = Intent(requireActivity(), StorePriceActivity::class.java)
                    intent.putExtra("school_id", school_id)
                    startActivity(intent)
                }

    }

    override fun getSchoolid(): Int = school_id

    /**
     * Shows the image in a PreviewImageFragment dialog. Any dialog already tagged
     * PreviewImageDialog is removed in the same transaction, so at most one stays open.
     * addToBackStack lets Back undo the transaction and close the dialog.
     */
    override fun previewImage(url: String) {

        MobclickAgent.onEvent(mContext, "waitpay_preview_file")

        val piDialog = PreviewImageFragment()

        val bundle = Bundle()
        bundle.putString("url", url)
        piDialog.setArguments(bundle)

        val ft = requireFragmentManager().beginTransaction()
        val prev = requireFragmentManager().findFragmentByTag("PreviewImageDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        piDialog.show(ft, "PreviewImageDialog")
    }

    /**
     * Opens the full preview screen for a document; the toPrintList extra tells that screen it was
     * opened from this list.
     */
    override fun previewFile(article: Article) {
        MobclickAgent.onEvent(mContext, "waitpay_preview_file")
        val intent = Intent(getActivity(), PreviewActivity::class.java)
        intent.putExtra("Article", article as Parcelable)
        intent.putExtra("toPrintList", "toPrintList")
        startActivity(intent)
    }

    override fun getPromotion_id(): Int = coupon_id

    /**
     * The single current coupon id as a string; with no coupon chosen this is "0".
     */
    override fun getPromotion_ids(): String = "" + coupon_id.toString()

    /**
     * Updates the coupon row after a recount. With a coupon chosen it shows the discount amount as
     * a negative currency value. Without one it counts coupons whose can_use is 1; for example, 3
     * coupons of which 2 have can_use 1 produce a count of 2. An empty list hides the row.
     */
    override fun setCoupons(money: Float, list: List<Coupon>) {
        if (coupon_id != 0) {
            requireView().findViewById<TextView>(R.id.tv_coupon_count).text = "-¥" + CommonUtil.moneyFormat(money)
            MobclickAgent.onEvent(mContext, resources.getString(R.string.pay_select_coupon))
        } else {
            if (list.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_coupon_count).text = "无优惠券可用"
                requireView().findViewById<RelativeLayout>(R.id.rl_coupon).visibility = View.GONE
            } else {
                val list_can_use = ArrayList<Coupon>()
                for (coupon in list) {
                    if (coupon.can_use == 1) {
                        list_can_use.add(coupon)
                    }
                }

                requireView().findViewById<TextView>(R.id.tv_coupon_count).text = list_can_use.size.toString() + "项优惠券可用"
                requireView().findViewById<RelativeLayout>(R.id.rl_coupon).visibility = View.VISIBLE

            }
        }

    }

    /**
     * Handles a freshly loaded coupon list: any earlier choice is dropped by resetting coupon_id
     * to 0, then the row shows the usable count or is hidden when the list is empty.
     */
    override fun setCoupons(list: List<Coupon>) {
        if (requireView().findViewById<TextView>(R.id.tv_coupon_count) != null) {
            coupon_id = 0
            if (list.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_coupon_count).text = "无优惠券可用"
                requireView().findViewById<RelativeLayout>(R.id.rl_coupon).visibility = View.GONE
            } else {
                val list_can_use = ArrayList<Coupon>()
                for (coupon in list) {
                    if (coupon.can_use == 1) {
                        list_can_use.add(coupon)
                    }
                }

                requireView().findViewById<TextView>(R.id.tv_coupon_count).text = list_can_use.size.toString() + "项优惠券可用"
                requireView().findViewById<RelativeLayout>(R.id.rl_coupon).visibility = View.VISIBLE

            }

        }
    }

    /**
     * Marks the article checked before opening its print settings, and also sends the whole file
     * list and the school. The edited article comes back on request_code_setting and is handed to
     * the presenter.
     */
    override fun gotoPrintSettingActivity(article: Article) {
        article.checked = true
        val intent = Intent(getActivity(), PrintSettingActivity::class.java)
        intent.putParcelableArrayListExtra("filelist", printListPresenter.modelListData)
        intent.putExtra("Article", article as Parcelable)
        intent.putExtra("school_id", school_id)
        startActivityForResult(intent, request_code_setting)
        MobclickAgent.onEvent(mContext, resources.getString(R.string.to_print_list_print_settings_click))
    }

    /**
     * Opens the alternative payment screen with the order details as extras; closing the progress
     * dialog first lets that screen be used. A RESULT_OK on 456 is treated as a successful
     * payment.
     */
    override fun gotoSwitchPayTypeActivity(pre_queue_detail_ids: String, points: String, should_pay: String, fileIDs: String, orderid: Long) {
        MobclickAgent.onEvent(mContext, "waitpay_pay_failed")
        closeProgressDialog()
        val intent = Intent(getActivity(), SwitchPayTypeActivity::class.java)
        intent.putExtra("pre_queue_detail_ids", pre_queue_detail_ids)
        intent.putExtra("remainPoints", points)
        intent.putExtra("shouldPayPonits", should_pay)
        intent.putExtra("order_id", orderid)
        intent.putExtra("shareFileID", fileIDs)
        startActivityForResult(intent, 456)
    }


    /**
     * When the host activity was started with a machine_name extra, a successful payment loads
     * that machine's micro print list; setMicroToPrintList then closes the progress dialog and
     * opens it. Otherwise the coupon is cleared and the success screen opens on request 678.
     */
    override fun gotoPaySuccessActivity(code: String?, total_shouldpay: String?, shareFileid: String) {
        MobclickAgent.onEvent(mContext, "waitpay_pay_success")
        closeProgressDialog()
        if (getActivity()!!.intent.getStringExtra("machine_name") != null) {
            printListPresenter.getMicroToPrintList(getActivity()!!.intent.getStringExtra("machine_name"))
            showProgressDialog()
        } else {
            coupon_id = 0
            val intent = Intent(getActivity(), PaySuccessActivity::class.java)
            intent.putExtra("total_shouldpay", total_shouldpay)
            intent.putExtra("code", code)
            intent.putExtra("shareIDs", shareFileid)
            intent.putExtra("school_id", school_id)
            intent.putExtra("order_id", printListPresenter.orderid.toInt())
            startActivityForResult(intent, 678)
        }
    }

    override fun getPreTimeData(): PreTimeData? = preTimeData

    override fun showLoading(message: String) {
        showProgressDialog(message)
    }

    /**
     * Exposes this fragment's FragmentManager so the presenter can show dialogs here.
     */
    override fun getFragmentManagerOne(): FragmentManager = requireFragmentManager()

    override fun getmSharedPreferencesUtil(): SharedPreferencesUtil {
        return mSharedPreferencesUtil
    }

    /**
     * Routes each sub-screen's result by request code. Only RESULT_OK results are acted on; a
     * cancel or other result leaves all state unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Kept outside the else-if chain below; its request code differs from all of theirs, so at
        // most one branch runs.
        if (requestCode == request_code_setting && resultCode == RESULT_OK) {
            val article = data!!.getParcelableExtra<Article>("Article")
            printListPresenter.updateFile(article)
        }
        if (requestCode == 5555 && resultCode == RESULT_OK) {         //选择优惠券后返回
            showProgressDialog()
            // A missing code_id extra reads as 0, which recounts the price with no coupon.
            coupon_id = data!!.getIntExtra("code_id", 0)
            printListPresenter.countMoney(school_id, coupon_id)
        } else if (requestCode == 456 && resultCode == RESULT_OK) {//跳入支付成功页面
            // The alternate payment succeeded: the coupon is spent, the list is reloaded, then the
            // success screen opens on 678 just as after a direct payment.
            coupon_id = 0
            refreshList()
            val intent = Intent(getActivity(), PaySuccessActivity::class.java)
            intent.putExtra("school_id", school_id)
            intent.putExtra("order_id", printListPresenter.orderid.toInt())
            startActivityForResult(intent, 678)
        } else if (requestCode == 678 && resultCode == RESULT_OK) {
            // Returning from the success screen reloads the list and asks the order fragment,
            // through the bus, to switch to tab 1.
            refreshList()
            Bus.getDefault().post(OrderFragment.SwitchTabOrder(1))
        } else if (requestCode == 9528 && resultCode == RESULT_OK) {
            refreshList()
        } else if (requestCode == 9529 && resultCode == RESULT_OK) {
            orNotPreOrder()
        }
    }

    /**
     * Applies a finished price recount to every price label and button. Currency is turned into
     * yuzi by multiplying by 100 through BigDecimal built from the Float's decimal text. For
     * example, 1.5 gives 150 and 0.1 gives exactly 10, where multiplying the binary Float directly
     * could round off. requireView throws when the view is gone, and the catch at the end absorbs
     * that.
     */
    override fun onCountMoneySuccess(moneyShouldPay: Float, moneyRealPay: Float, fileCount: Int, totalPages: Int) {
        try {
            closeProgressDialog()
            requireView().findViewById<TextView>(R.id.tv_real_pay_points).tag = (BigDecimal(moneyRealPay.toString() + "").multiply(BigDecimal("100")).toInt())
            // A zero total forces the yuzi method, so a free order goes through the yuzi branch
            // when paid.
            if((requireView().findViewById<TextView>(R.id.tv_real_pay_points).tag.toString()).toInt()==0) requireView().findViewById<RadioGroupAll>(R.id.pay_method).check(requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).id)
            requireView().findViewById<TextView>(R.id.tv_real_pay_points).text = " (" + BigDecimal(moneyRealPay.toString() + "").multiply(BigDecimal("100")).toInt() + "鱼籽)"
            val alipay = requireView().findViewById<RadioButton>(R.id.pay_method_yuzi)
            val payMethod = requireView().findViewById<RadioGroupAll>(R.id.pay_method)
            if (payMethod.checkedRadioButtonId == alipay.id) {
                requireView().findViewById<TextView>(R.id.tv_real_pay).text = BigDecimal(moneyRealPay.toString() + "").multiply(BigDecimal("100")).toInt().toString() + resources.getString(R.string.yuzi)
            } else {
                requireView().findViewById<TextView>(R.id.tv_real_pay).text = "¥" + CommonUtil.moneyFormat(moneyRealPay)
            }
            // The file count is displayed, while the page total is kept as the tag that the
            // pre-order button reads.
            requireView().findViewById<TextView>(R.id.tv_file_count).text = "（共" + fileCount + "个文件）"
            requireView().findViewById<TextView>(R.id.tv_file_count).tag = totalPages
            requireView().findViewById<TextView>(R.id.tv_money).text = "¥" + CommonUtil.moneyFormat(moneyShouldPay)
            var drawable: Drawable = resources.getDrawable(R.mipmap.ic_unchecked)
            // The select-all icon and tag follow whether the counted files equal the whole list.
            // When fewer are counted, both buttons stay enabled only while at least one file is
            // counted.
            if (fileCount == printListPresenter.modelListData.size) {
                requireView().findViewById<TextView>(R.id.all_check).tag = true
                drawable = resources.getDrawable(R.mipmap.ic_checked)
                requireView().findViewById<Button>(R.id.btn_pay).isEnabled = true
                requireView().findViewById<Button>(R.id.to_preorder).isEnabled = true
            } else {
                requireView().findViewById<TextView>(R.id.all_check).tag = null
                drawable = resources.getDrawable(R.mipmap.ic_unchecked)
                requireView().findViewById<TextView>(R.id.all_check).setCompoundDrawables(resources.getDrawable(R.mipmap.ic_unchecked), null, null, null)
                if (fileCount != 0)
                    requireView().findViewById<Button>(R.id.btn_pay).isEnabled = true
                else
                    requireView().findViewById<Button>(R.id.btn_pay).isEnabled = false

                if (fileCount != 0)
                    requireView().findViewById<Button>(R.id.to_preorder).isEnabled = true
                else
                    requireView().findViewById<Button>(R.id.to_preorder).isEnabled = false

            }
            // Bounds are needed before setCompoundDrawables will draw the icon.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            requireView().findViewById<TextView>(R.id.all_check).setCompoundDrawables(drawable, null, null, null)

            // When the price in yuzi exceeds the balance, the wallet entry is shown, the yuzi
            // option is relabelled and greyed (its original colors are kept first), and both
            // action buttons are disabled if yuzi is selected. For example, a price of 150 against
            // 100 points takes this branch.
            if(requireView().findViewById<TextView>(R.id.tv_real_pay_points).tag.toString().toInt() > apiContentManager.systemCofig.points){
                requireView().findViewById<ConstraintLayout>(R.id.recharge_discount_container).visibility = View.VISIBLE
                requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).text = this.getString(R.string.yuzi_not_afford_quat)
                val activity = this.activity
                if (activity != null) {
                    if (yuziTextColors == null) yuziTextColors = requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).textColors
                    requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).setTextColor(ColorUtil.getColor(activity, R.color.light_black_9))
                }
                if(requireView().findViewById<RadioGroupAll>(R.id.pay_method).checkedRadioButtonId ==requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).id){
                    requireView().findViewById<Button>(R.id.btn_pay).isEnabled = false
                    requireView().findViewById<Button>(R.id.to_preorder).isEnabled = false
                }
            }else{
                // The label is restored only if it was changed before, by comparing it with the
                // not-afford text, so a price that was always affordable leaves the styling alone.
                if(requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).text==getString(R.string.yuzi_not_afford_quat)) {
                    requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).text = this.getString(R.string.yuzi)
                    requireView().findViewById<ConstraintLayout>(R.id.recharge_discount_container).visibility = View.GONE
                    val activity = this.activity
                    if (activity != null) {
                        yuziTextColors?.let { requireView().findViewById<RadioButton>(R.id.pay_method_yuzi).setTextColor(it) }
                    }
                }
            }

        } catch (ignored: Exception) {
        }


    }

    /**
     * Passes the current coupon under both promotion keys as an Int, along with the articles and
     * the machines to the tips screen.
     */
    override fun gotoPrintTipsActivity(list: List<Article>, machineListBeenlist: List<PrintorSupportBean.MachineListBean>) {
        val intent = Intent(getActivity(), PrintPayTipsActivity::class.java)
        intent.putExtra("ActicleList", list as Serializable)
        intent.putExtra("school_id", school_id)
        intent.putExtra("promotion_id", coupon_id)
        intent.putExtra("promotion_ids", coupon_id)
        intent.putParcelableArrayListExtra("printorSupportBean", machineListBeenlist as ArrayList<out Parcelable?>)
        startActivity(intent)
    }

    /**
     * NEED_REFRESH is a one-shot flag in shared preferences: it is cleared before refreshing, so
     * each time it is set causes exactly one reload when the fragment next resumes.
     */
    override fun onResume() {
        super.onResume()
        if (mSharedPreferencesUtil.getBoolean("NEED_REFRESH")) {
            mSharedPreferencesUtil.putBoolean("NEED_REFRESH", false)
            refreshList()
        }
    }

    /**
     * Reloads the file list and the school's activity details, then re-filters the payment options
     * against the current config.
     */
    fun refreshList() {
        printListPresenter.getToPrintList()
        printListPresenter.getActivityDetailBySchoolID(school_id)
        menuPermission()
    }

    /**
     * Finishes the flow started in gotoPaySuccessActivity: closes its progress dialog and opens
     * the machine's list, passing on the host activity's machine_name extra.
     */
    override fun setMicroToPrintList(microPrintListInfo: MicroPrintListInfo) {
        closeProgressDialog()
        val intent = Intent(getActivity(), MicroPrintListActivity::class.java)
        intent.putExtra("printList", microPrintListInfo as Parcelable)
        intent.putExtra("machine_name", getActivity()!!.intent.getStringExtra("machine_name"))
        startActivity(intent)
    }

    companion object {

        /**
         * Request code for the print-settings screen, matched in onActivityResult.
         */
        private val request_code_setting = 3333
    }
}
