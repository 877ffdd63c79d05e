/*
 * Shows the user's queue of files waiting to be printed, prices the checked files and lets the
 * user pay for them or book them in advance. Each load of the list flows through observers: the
 * first load after a refresh fetches card info, and that observer then asks for a price. Each
 * price result updates the rows, the totals, the coupon line and which payment buttons are
 * enabled. Paying builds an order from the checked files; success arrives through a card-pay
 * result, a bank-order status or bus events, and ends in aliWx, which opens a result screen and
 * deletes the paid files.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.RadioButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PreMachineParams
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.api.domain.pay.OnlineOrder
import cn.edu.brarador.cqutprint.api.domain.requestBean.ToPrintListFileBean
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.module.personalCenter.view.CardStoreActivity
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyFragmentActivity
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity
import cn.edu.brarador.cqutprint.module.preview.view.PreviewImageFragment
import cn.edu.brarador.cqutprint.module.printshop.NewPrintShopActivity
import cn.edu.brarador.cqutprint.module.printshop.PrintShopActivity
import cn.edu.brarador.cqutprint.module.selectSchool.view.StorePriceActivity
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog
import cn.edu.brarador.cqutprint.uilib.RadioGroupAll
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.utils.dpUtils
import cn.edu.brarador.cqutprint.viewmodels.CardViewModel
import cn.edu.brarador.cqutprint.viewmodels.OrderDelete
import cn.edu.brarador.cqutprint.viewmodels.ToPrintViewModel
import cn.edu.brarador.cqutprint.wxapi.WXPayEntryActivity

import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_print_list.*

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * 打印列表
 */
class ToPrintListFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so the list, price, coupon, order and delete results live only as
     * long as this screen.
     */
    lateinit var viewModel: ToPrintViewModel
    /**
     * Scoped to the activity rather than the fragment, so card info and card, bank and
     * order-status results are shared with whatever else in that activity uses the same model.
     */
    lateinit var cardViewModel: CardViewModel
    /**
     * Id of the chosen coupon; 0 means none. It goes both into each price request and into the
     * order as promotion_id and coupon_code_id. Choosing the card, resetting the coupon result or
     * a finished payment sets it back to 0.
     */
    private var coupon_id = 0
    /**
     * Tells whether card info has been requested since the last reload. While it is false, a list
     * result fetches card info instead of asking for a price, and the card observer then asks for
     * the price. This keeps a price from being computed before the card state is known.
     */
    private var need_card = false

    /**
     * Copied from each price result; the card discount text for an expired card reads it from the
     * price result itself.
     */
    var print_card_deduction_amount = "0.00"
    /**
     * Service type code of the first file in the last loaded list. Only files of this type are
     * checked on load, and select-all is refused while the list holds other types. The card is
     * allowed only when this is 1.
     */
    var print_service_id: Int = 0

    /**
     * Undiscounted total from the last price result, kept so the coupon screen can be opened with
     * the amount the coupons apply to.
     */
    private var total_shouldpay = "0.00"
    /**
     * The yuzi button's own text colors, saved the first time they are greyed out so they can be
     * restored once the balance is enough again.
     */
    private var yuziTextColors: ColorStateList? = null

    /**
     * Kept in a field so the card-offer dialog can still be reached after showCardDialog returns.
     */
    var shareDialog: CoinDialog? = null

    private lateinit var adapter: BaseRecyclerAdapter
    /**
     * The one list handed to the adapter at creation; later results are passed in through
     * changeData.
     */
    private val articles = ArrayList<Article>()


    override fun getLayoutResouceID(): Int = R.layout.activity_print_list

    /**
     * The order matters here. Every observer is registered before viewModel.to_print_list() is
     * called, so the first result is not missed. menuPermission and orNotPreOrder run once here
     * and again after every card result, so the payment buttons and the pre-order mode follow the
     * current function items.
     */
    override fun initView() {
        cleanFlag()
        // The factory is given the application rather than the activity, so the view models hold
        // no reference to a screen.
        viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(activity!!.application)).get(ToPrintViewModel::class.java)
        cardViewModel = ViewModelProviders.of(requireActivity(), ViewModelProvider.AndroidViewModelFactory(activity!!.application)).get(CardViewModel::class.java)
        // Created without an app id; this file only keeps the handle, and WeChat results reach it
        // through the callBackWxPay bus event.
        api = WXAPIFactory.createWXAPI(activity, null)
        recyclerView.layoutManager = LinearLayoutManager(activity!!)
        adapter = BaseRecyclerAdapter(activity!!, articles, R.layout.list_item_print_list, ToPrintListItemHandler(this))
        recyclerView.adapter = adapter
        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                refreshList()
            }

        })
        // Only pull-to-refresh is used, which reloads the whole list through refreshList.
        refresh_layout.setEnableLoadmore(false)
        // Any error the view model reports is shown as it is. A null value, such as before the
        // first error, shows nothing.
        viewModel.error.observe(this, Observer {
            if (it != null) {
                showError(it)
            }
        })
        // Runs after each list load. A non-empty list shows the coupon and payment sections,
        // checks the files and, unless card info still has to be fetched, asks for a price. An
        // empty list hides these sections but still fetches card info once.
        viewModel.to_print_list.observe(this, Observer {
            refresh_layout.finishRefresh()
            if (it != null) {
                if (it.isNotEmpty()) {
                    layout_coupon.visibility = View.VISIBLE
                    pay_method_layout.visibility = View.VISIBLE
                    rl1.visibility = View.VISIBLE
                    // Example: for files of types [1, 1, 2], print_service_id becomes 1 and the
                    // first two are checked. The third keeps whatever checked flag it already had,
                    // because flags are only ever set to true here.
                    print_service_id = it[0].print_service_type_code
                    for (i in it) {
                        if (i.print_service_type_code == print_service_id) {
                            i.checked = true
                        }
                    }
                    // Sized from the freshly loaded value, which the view model already holds when
                    // its observer runs.
                    setDynamicHeight()
                    // On the first load after a refresh, the price waits for the card result,
                    // whose observer calls setCountMoney. On later loads the card state is already
                    // known, so the price is asked for at once.
                    if (!need_card) {
                        cardViewModel.card_info()
                        need_card = true
                    } else {
                        setCountMoney(it)
                    }
                } else {
                    if (!need_card) {
                        cardViewModel.card_info()
                        need_card = true
                    }
                    guide_card_layout.visibility = View.GONE
                    layout_coupon.visibility = View.GONE
                    pay_method_layout.visibility = View.GONE
                    rl1.visibility = View.GONE
                }
                // Rows are redrawn in every non-empty or empty case, so an emptied queue clears
                // the list.
                adapter.changeData(it)
            }
        })
        // Applies a price result. A null result shows the failure message. Otherwise per-file
        // prices are merged into the loaded list, and the totals, coupon, all-check state and
        // payment buttons are set from the new amounts. Any exception thrown inside is caught, and
        // the observer then returns without showing anything.
        viewModel.count_money.observe(this, Observer {
            if (it != null) {
                try {
                    print_card_deduction_amount = it.print_card_deduction_amount
                    // Only checked files can match, since only checked files were sent in the
                    // request. Matching is by file_id, so a file that is missing from the result
                    // keeps its old prices.
                    for (i in viewModel.to_print_list.value!!) {
                        if (i.checked) {
                            for (j in it.files) {
                                if (j.file_id == i.file_id) {
                                    i.payment_amount = j.payment_amount
                                    i.original_price = j.original_price
                                    i.file_message = j.file_message
                                    i.group_discounts = j.group_discounts
                                    i.file_totalpage = j.file_totalpage
                                }
                            }
                        }
                    }
                    adapter.changeData(viewModel.to_print_list.value)
                    // Page total, kept as a tag so the pre-order button can send it and refuse
                    // when it is zero.
                    tv_file_count.tag = it.page_count
                    // The payable amount in points: the decimal string times 100, truncated to an
                    // int. For example, "1.25" becomes 125. The pay and pre-order buttons compare
                    // this tag with the user's points balance.
                    tv_real_pay_points.tag = BigDecimal(it.promotion_total_shouldpay).multiply(BigDecimal("100")).toInt()
                    tv_money.text = "¥" + CommonUtil.moneyFormat(it.total_shouldpay.toFloat())
                    // When nothing is left to pay, a checked card clears the radio group, so the
                    // card alone covers the order. Otherwise yuzi is selected, because a zero
                    // order may only be paid in yuzi.
                    if (tv_real_pay_points.tag.toString().toInt() == 0 || BigDecimal(it.promotion_total_shouldpay).multiply(BigDecimal("100")).toInt() == 0) {
                        if (pay_method_card.isChecked) {
                            pay_method.clearCheck()
                        } else {
                            pay_method.check(pay_method_yuzi.id)
                        }
                    }
                    // Yuzi shows the amount as a count of points; every other method shows yuan
                    // with the currency sign.
                    if (pay_method.checkedRadioButtonId == pay_method_yuzi.id) {
                        tv_real_pay.text = BigDecimal(it.promotion_total_shouldpay).multiply(BigDecimal("100")).toInt().toString() + resources.getString(R.string.yuzi)
                    } else {
                        tv_real_pay.text = "¥" + CommonUtil.moneyFormat(it.promotion_total_shouldpay.toFloat())
                    }
                    // A card order hides the coupon row, since coupons and the card are not
                    // combined. Otherwise coupons are fetched again for the new total.
                    if (pay_method_card.isChecked) {
                        rl_coupon.visibility = View.GONE
                    } else {
                        total_shouldpay = it.total_shouldpay
                        // Both the undiscounted total and print_service_id are sent, so the coupon
                        // list depends on the amount and on the service type.
                        viewModel.new_coupon(apiContentManager.systemCofig.school_id, it.total_shouldpay.toFloat(), "2", print_service_id.toString(), 1, 10)
                    }
                    var drawable = resources.getDrawable(R.mipmap.ic_unchecked)
                    // The result lists only the checked files, so equal sizes mean every file in
                    // the queue is checked. Example: 3 queued, 3 priced, so select-all shows as
                    // checked. With 3 queued and 2 priced, it shows unchecked but paying stays
                    // possible.
                    if (it.files.size == viewModel.to_print_list.value!!.size) {
                        all_check.tag = true
                        drawable = resources.getDrawable(R.mipmap.ic_checked)
                        btn_pay.isEnabled = true
                        to_preorder.isEnabled = true
                    } else {
                        all_check.tag = null
                        drawable = resources.getDrawable(R.mipmap.ic_unchecked)
                        all_check.setCompoundDrawables(resources.getDrawable(R.mipmap.ic_unchecked), null, null, null)
                        btn_pay.isEnabled = it.files.isNotEmpty()
                        to_preorder.isEnabled = it.files.isNotEmpty()
                    }
                    drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    all_check.setCompoundDrawables(drawable, null, null, null)
                    // With the card on and no radio checked, paying is allowed only when the card
                    // covers everything, that is when the points tag is 0 or less.
                    if (pay_method_card.isChecked) {
                        if (pay_method.checkedRadioButtonId == -1) {
                            btn_pay.isEnabled = tv_real_pay_points.tag.toString().toInt() <= 0
                        }
                    }
                    // If the order costs more points than the balance, for example 300 against
                    // 120, a recharge link is shown and the yuzi button is relabelled and greyed.
                    // Choosing yuzi then disables both buttons; any other checked radio enables
                    // them.
                    if (tv_real_pay_points.tag.toString().toInt() > apiContentManager.systemCofig.points) {
                        recharge_discount_container.visibility = View.VISIBLE
                        pay_method_yuzi.text = getString(R.string.yuzi_not_afford_quat)
                        activity?.let {
                            // The colors are saved only once, so a second greying does not
                            // overwrite the originals with the grey.
                            if (yuziTextColors == null) yuziTextColors = pay_method_yuzi.textColors
                            val R_color = ColorUtil.getColor(it, R.color.light_black_9)
                            pay_method_yuzi.setTextColor(R_color)
                        }
                        if (pay_method.checkedRadioButtonId == pay_method_yuzi.id) {
                            btn_pay.isEnabled = false
                            to_preorder.isEnabled = false
                        } else {
                            if (pay_method.checkedRadioButtonId != -1) {
                                btn_pay.isEnabled = true
                                to_preorder.isEnabled = true
                            }
                        }
                    } else {
                        // The button is restored only if it had been marked unaffordable before.
                        // This check stops a healthy button from being reset on every result.
                        if (pay_method_yuzi.text == getString(R.string.yuzi_not_afford_quat)) {
                            pay_method_yuzi.text = getString(R.string.yuzi)
                            recharge_discount_container.visibility = View.GONE
                            yuziTextColors?.let { pay_method_yuzi.setTextColor(it) }
                        }
                    }
                    // With a coupon chosen, the row shows the saving as the undiscounted total
                    // minus the promotion total. For example, 5.00 minus 3.50 shows -¥1.50.
                    if (coupon_id != 0) {
                        tv_coupon_count.text = "-¥" + CommonUtil.moneyFormat(it.total_shouldpay.toFloat() - it.promotion_total_shouldpay.toFloat())
                    }
                    // A card with status 2 shows how much it would save. With status 0, the
                    // deducted pages and amount are shown while the card is the chosen method.
                    // Otherwise the text is cleared unless the card has no pages left.
                    if (cardViewModel.card_info.value != null) {
                        if (cardViewModel.card_info.value!!.status == 2) {
                            card_discount.text = "*立省¥" + viewModel.count_money.value!!.print_card_deduction_amount
                        } else if (cardViewModel.card_info.value!!.status == 0) {
                            if (pay_method_card.isChecked) {
                                card_status.text = "*扣" + it.print_card_deduction_page_count + "页" + "(-¥" + it.print_card_deduction_amount + ")"
                                card_status.setTextColor(ColorUtil.getColor(activity!!, R.color.app_yellow))
                            } else {
                                if (cardViewModel.card_info.value!!.printable_pages != 0) {
                                    card_status.text = ""
                                }
                            }
                        }
                    }
                    // Last rule: with no card and no radio checked there is no way to pay,
                    // whatever the earlier steps enabled.
                    if (!pay_method_card.isChecked && pay_method.checkedRadioButtonId == -1) {
                        btn_pay.isEnabled = false
                    }

                } catch (e: Exception) {
                }
                // A non-null result ends here even after a caught exception, so the failure
                // message below is shown only for a null result.
                return@Observer
            }
            // Reached only when the price result is null.
            showError("价格计算失败")
        })
        // A successful delete, with result 1, reloads the queue, so the paid files disappear from
        // it.
        viewModel.delete_print_list.observe(this, Observer {

            if (it != null && it.result == 1) {
                viewModel.to_print_list()
            } else {
                showError("删除失败")
            }
        })
        // The coupon row is shown only when coupons exist and the card is not chosen. A count is
        // written only while none is picked, so a chosen coupon keeps its saving text. Any other
        // case drops the chosen coupon.
        viewModel.new_coupon.observe(this, Observer {
            // The same check covers a null result, an empty list and a chosen card.
            if (it != null && it.coupon_info_list.isNotEmpty() && !pay_method_card.isChecked) {
                if (coupon_id == 0) {
                    tv_coupon_count.text = "${it.count}项优惠券可用"
                }
                rl_coupon.visibility = View.VISIBLE
            } else {
                coupon_id = 0
                tv_coupon_count.text = "无优惠券可用"
                rl_coupon.visibility = View.GONE
            }
        })
        // Results of viewModel.add_order are handled by ToPrintListOrderObserver, which is given
        // this fragment.
        viewModel.add_order.observe(this, ToPrintListOrderObserver(this))
        // Sets the card controls from card info. A user_card_id of 0 is treated the same as having
        // no card. After the controls are set, the menus and pre-order mode are applied again and
        // the price is recomputed, which completes the first-load flow started by the list
        // observer.
        cardViewModel.card_info.observe(this, Observer {
            if (it != null && it.user_card_id != 0) {
                guide_card_layout.visibility = View.GONE
                pay_method_card.visibility = View.VISIBLE
                card_status.visibility = View.VISIBLE

                // A card with status 2 cannot pay; it shows its status name and a renew button.
                if (it.status == 2) {
                    card_status.text = "(" + it.status_name + ")"
                    card_discount.visibility = View.VISIBLE
                    renew_bt.visibility = View.VISIBLE
                    card_status.setTextColor(ColorUtil.getColor(activity!!, R.color.light_black_9))
                    pay_method_card.isEnabled = false
                } else if (it.printable_pages == 0) {
                    card_status.visibility = View.VISIBLE
                    renew_bt.visibility = View.GONE
                    card_discount.visibility = View.GONE
                    card_status.text = "(已用完)"
                    card_status.setTextColor(ColorUtil.getColor(activity!!, R.color.light_black_9))
                    if (pay_method_card.isChecked) {
                        pay_method_card.isChecked = false
                    }
                    pay_method_card.isEnabled = false
                } else if (it.printable_pages > 0) {
                    pay_method_card.isEnabled = true
                    card_discount.visibility = View.GONE
                    renew_bt.visibility = View.GONE
                    if (viewModel.to_print_list.value != null) {
                        // Example: print_service_id 1 with every checked file at iscolorful 0 and
                        // type 1 checks the card. One colour file among the checked ones leaves it
                        // unchecked.
                        pay_method_card.isChecked = print_service_id == 1 && !viewModel.to_print_list.value!!.any { !(it.iscolorful == 0 && it.print_service_type_code == 1) && it.checked }
                    }
                }

            } else {
                // Without a card, the card offer is shown only when there are files to pay for.
                pay_method_card.visibility = View.GONE
                card_discount.visibility = View.GONE
                renew_bt.visibility = View.GONE
                card_status.visibility = View.GONE

                if (viewModel.to_print_list.value != null && viewModel.to_print_list.value!!.size != 0) {
                    guide_card_layout.visibility = View.VISIBLE
                } else {
                    guide_card_layout.visibility = View.GONE
                }
            }
            // menuPermission may check a radio or uncheck the card, which fires the listeners
            // below. setCountMoney therefore runs after it, so the price uses the final choice.
            menuPermission()
            orNotPreOrder()
            if (viewModel.to_print_list.value != null) {
                setCountMoney(viewModel.to_print_list.value!!)
            }
        })
        // A card payment with result 1 counts as paid. Any other result, including null, shows the
        // failure and keeps the files in the queue.
        cardViewModel.card_pay.observe(this, Observer {
            closeProgressDialog()
            if (it != null && it.result == 1) {
                aliWx()
            } else {
                showError("月卡支付失败")
            }
        })
        cardViewModel.order_third_status.observe(this, Observer {
            if (it != null) {

                // Order status 2 counts as paid. Every other status, and a null result, shows the
                // bank payment error.
                if (it.order_status_code == 2) {
                    closeProgressDialog()
                    aliWx()
                } else {
                    closeProgressDialog()
                    showError(getString(R.string.error_bank_pay))
                }

            } else {
                closeProgressDialog()
                showError(getString(R.string.error_bank_pay))
            }
        })
        // Results of the order-status query started by checkOrderPay are handled by
        // OrderStatusObserver, which is given this fragment.
        cardViewModel.order_status.observe(this, OrderStatusObserver(this))

        // The first load. Its result starts the chain of list result, card info and then price.
        viewModel.to_print_list()
        // Toggles every file between checked and unchecked. The tag on all_check is the state:
        // non-null means all checked. Nothing happens while the list is missing or empty. A mixed
        // list is refused, because an order holds one service type.
        RxView.clicks(all_check).subscribe { v ->

            if (viewModel.to_print_list.value == null) {
                return@subscribe
            }
            if (viewModel.to_print_list.value!!.isEmpty()) {
                return@subscribe
            }
            // Example: types [1, 2] with print_service_id 1 show the error, and no flags change.
            if (viewModel.to_print_list.value!!.any { it.print_service_type_code != print_service_id }) {
                showError(getString(R.string.print_type_not_unique))
                return@subscribe
            }
            var drawable = resources.getDrawable(R.mipmap.ic_unchecked)
            // The first tap on an unchecked box checks everything; the next tap unchecks
            // everything.
            if (all_check.tag == null) {
                drawable = resources.getDrawable(R.mipmap.ic_checked)
                all_check.tag = true
            } else {
                drawable = resources.getDrawable(R.mipmap.ic_unchecked)
                all_check.tag = null
                all_check.setCompoundDrawables(resources.getDrawable(R.mipmap.ic_unchecked), null, null, null)
            }
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            all_check.setCompoundDrawables(drawable, null, null, null)
            // Every file gets the same flag, so an earlier partial selection is replaced.
            for (i in viewModel.to_print_list.value!!) {
                i.checked = all_check.tag != null
            }

            // With all files unchecked, setCountMoney sends no request and disables paying
            // instead.
            setCountMoney(viewModel.to_print_list.value!!)
        }

        // Taps are throttled to one per two seconds, so repeated taps do not open the price screen
        // twice.
        RxView.clicks(tv_money).throttleFirst(2, TimeUnit.SECONDS).subscribe { v ->
            MobclickAgent.onEvent(mContext, "waitpay_price_preview_click")
            startActivity(Intent(activity, StorePriceActivity::class.java).putExtra("school_id", apiContentManager.systemCofig.school_id))
        }

        // Builds an order from the checked files and sends it. Yuzi without enough points sends
        // the user to recharge instead. Once per day, a user without a card is offered the card
        // and the tap stops there. The five-second throttle keeps one order from being sent twice.
        RxView.clicks(btn_pay).throttleFirst(5, TimeUnit.SECONDS).subscribe { v ->
            if (tv_real_pay_points.tag != null && tv_real_pay_points.tag.toString().toInt() > apiContentManager.systemCofig.points) {
                if (pay_method.checkedRadioButtonId == pay_method_yuzi.id) {
                    recharge_discount_container.callOnClick()
                    return@subscribe
                }
            }

            // If no file is checked, the tap only shows the please-select message.
            if (viewModel.to_print_list.value != null && viewModel.to_print_list.value!!.any { it.checked }) {

                val date = Date()
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                //只保留日期，去掉时分秒
                val t = sdf.parse(sdf.format(date)).toString()
                // The stored value is compared with today's date, with the time of day at zero, so
                // the dialog appears at most once per calendar day. Users who have a card, so that
                // the card option is visible, never see it.
                if ((apiContentManager.systemCofig.isFirstCreateOrder() == null) || (apiContentManager.systemCofig.isFirstCreateOrder() != t)) {
                    if (pay_method_card.visibility != View.VISIBLE) {
                        showCardDialog()
                        val systemConfig = apiContentManager.systemCofig
                        systemConfig.setFirstCreateOrder(t)
                        apiContentManager.updateSystemConfig(systemConfig)
                        return@subscribe
                    }
                }
                // The progress dialog stays open until a payment result handler closes it.
                showProgressDialog()
                when {
                    pay_method.checkedRadioButtonId == pay_method_alipay.id -> {
                        MobclickAgent.onEvent(mContext, "waitpay_pay_alipay")
                    }
                    pay_method.checkedRadioButtonId == pay_method_wx.id -> {
                        MobclickAgent.onEvent(mContext, "waitpay_pay_wechat")
                    }
                    pay_method.checkedRadioButtonId == pay_method_yuzi.id -> {
                        MobclickAgent.onEvent(mContext, "waitpay_pay_fishcoin")
                    }
                    pay_method.checkedRadioButtonId == pay_method_bank.id -> {
                        MobclickAgent.onEvent(mContext, "waitpay_pay_cmb")
                    }
                    pay_method.checkedRadioButtonId == pay_method_bank_abc.id -> {
                        MobclickAgent.onEvent(mContext, "waitpay_pay_abc")
                    }
                    pay_method.checkedRadioButtonId == pay_method_uppay.id -> {

                    }
                }

                // use_card_flg and user_card_id are set only when the card is checked and its info
                // is loaded. Otherwise the order is priced without the card.
                val order = OnlineOrder()
                if (pay_method_card.isChecked) {
                    if (cardViewModel.card_info.value != null) {
                        val cardInfo = cardViewModel.card_info.value
                        order.user_card_id = cardInfo!!.user_card_id
                        order.use_card_flg = 1
                    }
                }
                val front_channel_name = ApiConstants.front_chanel
                order.front_channel_name = front_channel_name
                order.ordertype = ApiConstants.ordertype
                order.print_service_id = print_service_id
                order.school_id = apiContentManager.systemCofig.school_id
                // The same coupon id fills both fields; 0 means no coupon.
                order.promotion_id = coupon_id
                order.coupon_code_id = coupon_id
                order.destination = ""

                // Each checked file carries its own settings and service type. The file name and
                // print type are worked out as in setCountMoney.
                var order_filelist: MutableList<OnlineOrder.OrderFileBean> = mutableListOf()
                for (it in viewModel.to_print_list.value!!) {
                    if (it.checked) {
                        val orderFileBean = order.OrderFileBean()
                        orderFileBean.isduplexpage = it.isduplexpage
                        orderFileBean.scope = it.scope
                        orderFileBean.copies = it.copies
                        orderFileBean.iscolorful = it.iscolorful
                        orderFileBean.file_id = it.file_id
                        orderFileBean.pages2page = it.pages2page
                        orderFileBean.colorful_scope = it.colorful_scope
                        orderFileBean.scaling_rules = it.scaling_rules
                        orderFileBean.print_service_id = it.print_service_type_code
                        orderFileBean.filename = it.filename
                        orderFileBean.paper_type = it.paper_type
                        // Article.idcard files go out as print type 2 and all others as 1, the
                        // same rule used when pricing.
                        if (it.file_flag_code == Article.idcard) {
                            orderFileBean.print_type = 2
                        } else {
                            orderFileBean.print_type = 1
                        }
                        // Only codes 1 to 3 get a name; any other code leaves the name unset.
                        when (it.print_service_type_code) {
                            1 -> orderFileBean.print_service_type_name = "打印"
                            2 -> orderFileBean.print_service_type_name = "复印"
                            3 -> orderFileBean.print_service_type_name = "扫描"
                        }
                        order_filelist.add(orderFileBean)
                    }
                }
                order.filelist = order_filelist
                // Clears the guards in checkOrderPay and callBackWxPayFunc so this new order's
                // status can be queried and its WeChat result acted on.
                isCheck = false
                time = 0
                // Worked case: the card is checked and the promotion total parses to 0.0, so
                // pay_choice is the card's id. When the price is still null, the comparison is
                // false and the checked radio's id, possibly -1, is used.
                pay_choice = if (pay_method_card.isChecked && viewModel.count_money.value?.promotion_total_shouldpay?.toDouble() == 0.0) pay_method_card.id else pay_method.checkedRadioButtonId
                // This is sent only after pay_choice, isCheck and time are set, so the order
                // result observer sees the values for this order.
                viewModel.add_order(order)
                MobclickAgent.onEvent(mContext, resources.getString(R.string.to_print_list_page_pay_and_share));
            } else {
                showError(resources.getString(R.string.please_select))
            }
        }



        // The same yuzi check as paying, then opens the pre-order screen. It refuses when the
        // priced page total is missing or zero, for example before any price has come back.
        RxView.clicks(to_preorder).throttleFirst(5, TimeUnit.SECONDS).subscribe { v ->
            if (tv_real_pay_points.tag != null && tv_real_pay_points.tag.toString().toInt() > apiContentManager.systemCofig.points) {
                if (pay_method.checkedRadioButtonId == pay_method_yuzi.id) {
                    recharge_discount_container.callOnClick()
                    return@subscribe
                }
            }
            // The tag holds the page_count of the last price result, so it reflects only the files
            // that were checked at that time.
            if (tv_file_count.tag != null && tv_file_count.tag.toString().toInt() != 0) {
                val pmp = PreMachineParams()
                // The full file list goes to the pre-order screen, which keeps the checked files,
                // along with the page total and coupon. Its result (9528) reloads the list.
                pmp.file_list = viewModel.to_print_list.value?.toMutableList()
                pmp.school_id = apiContentManager.systemCofig.school_id
                pmp.total_page = tv_file_count.tag.toString().toInt()
                pmp.coupon_id = coupon_id
                startActivityForResult(Intent(activity, PreOrderActivity::class.java).putExtra("params", pmp as Parcelable), 9528)
            } else {
                showError(getString(R.string.page_zero))
            }
        }

        // Opens coupon selection only when coupons were found; its result (5555) returns code_id
        // and reprices.
        RxView.clicks(rl_coupon).throttleFirst(2, TimeUnit.SECONDS).subscribe { v ->
            MobclickAgent.onEvent(mContext, "waitpay_choose_promotion")
            if(viewModel.new_coupon.value != null && viewModel.new_coupon.value!!.coupon_info_list.isNotEmpty()){
                val intent = Intent(activity, CouponActivity::class.java)
                intent.putExtra("total_shouldpay", total_shouldpay)
                intent.putExtra("print_service_id", print_service_id.toString())
                startActivityForResult(intent, 5555)
            }
        }
        // Renewal sends the current card id and reloads card info on return (9529). Card info must
        // be loaded for this button to be visible.
        RxView.clicks(renew_bt).throttleFirst(3, TimeUnit.SECONDS).subscribe { v ->
            startActivityForResult(Intent(activity, CardStoreActivity::class.java).putExtra("user_card_id", cardViewModel.card_info.value!!.user_card_id), 9529)
        }
        // order_id is cleared before leaving, so a late WeChat callback is ignored and the wallet
        // visit does not count as paying this order.
        RxView.clicks(recharge_discount_container).throttleFirst(3, TimeUnit.SECONDS).subscribe {
            order_id = 0
            startActivity(Intent(activity, MyFragmentActivity::class.java).putExtra("fragment", "mypurse").putExtra("reward", activity!!.intent.getIntExtra("reward", 0)))
            MobclickAgent.onEvent(mContext, "personal_center_mywallet")
        }
        // Buying a card returns with request code 9529, which reloads card info.
        RxView.clicks(guide_card_layout).throttleFirst(3, TimeUnit.SECONDS).subscribe {
            order_id = 0
            startActivityForResult(Intent(activity, CardStoreActivity::class.java), 9529)
        }
        // Runs on every change of the card button, including changes made in code. When the card
        // is turned on for a queue that does not qualify, it unchecks itself, which fires this
        // listener again with isChecked false. That second pass reprices and disables the pay
        // button.
        pay_method_card.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && viewModel.to_print_list.value != null) {
                // 打印卡只能用于黑白文档打印
                val judge = print_service_id != 1 || viewModel.to_print_list.value!!.any { !(it.iscolorful == 0 && it.print_service_type_code == 1) && it.checked }
                // Example: print_service_id 2 is refused at once. With type 1, a single checked
                // colour file is enough to refuse.
                if (judge) {
                    showError("打印卡仅限A4/黑白-文档打印")
                    pay_method_card.isChecked = false

                    return@setOnCheckedChangeListener
                }
            }
            // Turning the card on drops any coupon. When the card covers the full amount, the
            // radio group is cleared so no second method is charged. Then the order is repriced
            // with the card.
            if (isChecked && viewModel.count_money.value != null && cardViewModel.card_info.value != null) {

                if (coupon_id != 0) {
                    coupon_id = 0
                    showError("打印卡不能使用优惠券")
                }
                // This uses the price from before the card was applied, so a radio may stay
                // checked until the new result clears it.
                if (viewModel.count_money.value!!.promotion_total_shouldpay.toDouble() == 0.0) {

                    pay_method.clearCheck()
                }
                if (viewModel.to_print_list.value != null) {
                    setCountMoney(viewModel.to_print_list.value!!)
                }
            } else {
                // Turning the card off, or turning it on before price and card info are loaded,
                // reprices and disables the pay button. The next price result decides whether
                // paying is possible.
                if (viewModel.to_print_list.value != null) {
                    setCountMoney(viewModel.to_print_list.value!!)
                }
                btn_pay.isEnabled = false
            }

        }

        // Reacts to a new payment radio. When a method other than yuzi is picked for an order
        // whose points tag is 0 and no card is checked, the order is repriced and yuzi is forced.
        // In every other case the price is recomputed so the totals follow the method.
        pay_method.setOnCheckedChangeListener(object : RadioGroupAll.OnCheckedChangeListener { override fun onCheckedChanged(group: RadioGroupAll, checkedId: Int) {
            var rb: RadioButton? = null
            when {
                checkedId == pay_method_yuzi.id -> rb = pay_method_yuzi
                checkedId == pay_method_alipay.id -> rb = pay_method_alipay
                checkedId == pay_method_wx.id -> rb = pay_method_wx
                checkedId == pay_method_bank.id -> rb = pay_method_bank
                checkedId == pay_method_bank_abc.id -> rb = pay_method_bank_abc
                checkedId == pay_method_uppay.id -> rb = pay_method_uppay
            }
            // An id outside the six known buttons, such as -1 after clearCheck, leaves rb null and
            // does nothing.
            if (rb != null) {
                if (rb.isChecked) {
                    if (rb != pay_method_yuzi) {

                        // The tag is null until the first price result, so before that no method
                        // is overridden.
                        if (tv_real_pay_points.tag != null) {
                            if (tv_real_pay_points.tag.toString().toInt() == 0) {

                                if (!pay_method_card.isChecked) {
                                    if (viewModel.to_print_list.value != null) {
                                        setCountMoney(viewModel.to_print_list.value!!)
                                    }
                                    if (viewModel.to_print_list.value != null) {
                                        if (viewModel.to_print_list.value!!.filter { it.checked }.isNotEmpty() && viewModel.count_money.value != null) {
                                            showError("订单金额为0，只能使用鱼籽支付")
                                            pay_method.check(pay_method_yuzi.id)
                                        }
                                    }
                                    // Nothing further is done here, because forcing yuzi fires
                                    // this listener again for the yuzi button.
                                    return
                                }

                            }
                        }
                    }
                    // With the card checked and nothing left to pay, the card is unchecked rather
                    // than keeping two methods for a zero order. Its listener then reprices.
                    if (rb != null && rb.isChecked) {
                        if (viewModel.count_money.value != null && cardViewModel.card_info.value != null) {

                            if (pay_method_card.isChecked) {
                                if (viewModel.count_money.value!!.promotion_total_shouldpay.toDouble() == 0.0) {
                                    pay_method_card.isChecked = false
                                } else {
                                    if (viewModel.to_print_list.value != null) {
                                        setCountMoney(viewModel.to_print_list.value!!)
                                    }
                                }
                            } else {
                                if (viewModel.to_print_list.value != null) {
                                    setCountMoney(viewModel.to_print_list.value!!)
                                }

                            }
                        }
                    }
                }
            }
        } })
        // These run here too, so the buttons are set even before the first card result arrives.
        menuPermission()
        orNotPreOrder()
    }

    /**
     * Clears five stored return markers by writing null under each key.
     */
    internal fun cleanFlag() {
        mSharedPreferencesUtil.putString("IS_FROM_PAPER_STORE", null)
        mSharedPreferencesUtil.putString("IS_FROM_CARD_STORE", null)
        mSharedPreferencesUtil.putString("IS_FROM_WALLET", null)
        mSharedPreferencesUtil.putString("IS_FROM_PAPER_DLT", null)
        mSharedPreferencesUtil.putString("IS_TO_PRINT_LIST", null)

    }

    /**
     * Shows the card offer, which cannot be cancelled by tapping outside it. Its buttons are
     * handled by ToPrintListCardDialogHandler.
     */
    private fun showCardDialog() {
        shareDialog = CoinDialog.getInstance()

        shareDialog?.apply {
            setResourceLayoutId(R.layout.buy_print_card_dialog)
        }
        shareDialog?.apply {
            setCancelable(false)
        }
        shareDialog?.apply {
            setHandleView(ToPrintListCardDialogHandler(this@ToPrintListFragment))
        }
        shareDialog?.apply {
            show(childFragmentManager, "buy_print_card_dialog")
        }
    }

    /**
     * Opens the card store with request code 9529, so returning reloads card info.
     */
    internal fun goToBuyCardBottom() {
        startActivityForResult(Intent(activity, CardStoreActivity::class.java), 9529)
    }

    /**
     * Sets the list's minimum height from the file count: 135 dp per file, capped at 405 dp once
     * there are more than three. For example, 2 files give 270 dp. Both views are asked to lay out
     * again so the new minimum takes effect.
     */
    private fun setDynamicHeight() {
        // More than three files always get 405 dp, so a long queue scrolls inside a fixed space.
        if (viewModel.to_print_list.value != null && viewModel.to_print_list.value!!.size > 3) {
            var h = (recyclerView.layoutParams as ConstraintLayout.LayoutParams)
            h.matchConstraintMinHeight = dpUtils.dip2px(activity, 405f)
            for_list_container.requestLayout()
            recyclerView.requestLayout()
            return
        }
        if (viewModel.to_print_list.value != null) {
            var h = (recyclerView.layoutParams as ConstraintLayout.LayoutParams)
            h.matchConstraintMinHeight = dpUtils.dip2px(activity, 135f * viewModel.to_print_list.value!!.size)
        }
        for_list_container.requestLayout()
        recyclerView.requestLayout()
    }

    /**
     * Asks the server for the price of the checked files in list. A card that is checked for a
     * queue that does not qualify is switched off and yuzi is chosen, with no request sent. With
     * no file checked, no request is sent and paying is disabled. The price arrives in the
     * count_money observer.
     */
    internal fun setCountMoney(list: List<Article>) {
        var req_bean = ToPrintListFileBean()
        // This repeats the card rule so every path that prices an order applies it, not just the
        // card button.
        if (pay_method_card.isChecked) {
            if (viewModel.to_print_list.value != null
                    && (viewModel.to_print_list.value!!.any { !(it.iscolorful == 0 && it.print_service_type_code == 1) && it.checked } || print_service_id != 1)) {
                showError("打印卡仅限A4/黑白-文档打印")
                pay_method_card.isChecked = false
                pay_method.check(pay_method_yuzi.id)
                return
            }
        }
        // The card fields are sent only when card info is loaded, so an early price is computed
        // without the card.
        if (pay_method_card.isChecked) {
            if (cardViewModel.card_info.value != null) {
                req_bean.setUse_card_flg(1)
                req_bean.setUser_card_id(cardViewModel.card_info.value!!.user_card_id)
            }
        }
        req_bean.setSchool_id(apiContentManager.systemCofig.school_id)
        req_bean.setCoupon_code_id(coupon_id)
        // One entry per checked file; unchecked files are not priced.
        val l = ArrayList<ToPrintListFileBean.PrintFileBean>()
        for (article in list) {
            if (article.checked) {
                val printFileBean = req_bean.PrintFileBean()
                printFileBean.setCopies(article.copies)
                printFileBean.setIscolorful(article.iscolorful)
                printFileBean.setIsduplexpage(article.isduplexpage)
                printFileBean.setPaper_type(article.paper_type)
                printFileBean.setScope(article.scope)
                printFileBean.setTotal_page(article.total_pages)
                printFileBean.setPrint_service_type_code(article.print_service_type_code)
                printFileBean.setFile_id(article.file_id)
                printFileBean.setColorful_scope(article.colorful_scope)
                printFileBean.setScaling_rules(article.scaling_rules)
                // Files with file_flag_code 1 are priced as pdf. Others use the lower-cased text
                // after the last dot. For example, "notes.DOCX" gives "docx", while a name with no
                // dot gives the whole name lower-cased.
                if (article.file_flag_code == 1) {
                    printFileBean.setFile_type("pdf")
                } else {
                    printFileBean.setFile_type(article.filename.substring(article.filename.lastIndexOf(".") + 1).toLowerCase())
                }
                // Same rule as the order: Article.idcard gives print type 2, and everything else
                // gives 1.
                if (article.file_flag_code == Article.idcard) {
                    printFileBean.setPrint_type(2)
                } else {
                    printFileBean.setPrint_type(1)
                }

                l.add(printFileBean)
            }
        }
        req_bean.setFiles(l)
        tv_file_count.text = "(共" + l.size + "个文件)"
        // The file count text is set before the request, so it shows at once even though the price
        // comes later.
        if (l.isNotEmpty()) {
            viewModel.count_money(req_bean)
        } else {
            // With nothing checked, select-all is shown unchecked and both buttons are disabled,
            // because no price result will arrive to set them.
            var drawable = resources.getDrawable(R.mipmap.ic_unchecked)
            all_check.tag = null
            all_check.setCompoundDrawables(resources.getDrawable(R.mipmap.ic_unchecked), null, null, null)
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            all_check.setCompoundDrawables(drawable, null, null, null)
            btn_pay.isEnabled = l.isNotEmpty()
            to_preorder.isEnabled = l.isNotEmpty()

        }
        // Rows are redrawn at once, so check marks change before the price comes back.
        adapter.changeData(viewModel.to_print_list.value)

    }

    /**
     * Shows a payment button only when a function item with its name_key exists, then picks a
     * default method. APPUNIONPAY always wins. Exactly one of the two bank items picks that bank.
     * Both bank items pick yuzi unless the card is checked. With neither, the choice is left as it
     * is. Each forced choice unchecks the card.
     */
    private fun menuPermission() {

        var bankAbc = false
        var union = false
        var aliPay = false
        var wxPay = false
        var abcPay = false
        var unionBankMeu = ""
        // A repeated APPUNIONPAY item leaves the menu_desc of the last one as the label.
        for (i in apiContentManager.systemCofig.functionItems) {
            if (i.name_key == "ALIPAY") {
                aliPay = true
            }
            if (i.name_key == "WECHATPAY") {
                wxPay = true
            }
            if (i.name_key == "APPCMBPAYMENT") {
                abcPay = true
            }
            if (i.name_key == "APPABCHINAPAY") {
                bankAbc = true
            }
            if (i.name_key == "APPUNIONPAY") {
                union = true
                unionBankMeu = i.menu_desc
            }


        }

        if (union) {
            pay_method_uppay.visibility = View.VISIBLE
            union_bank.visibility = View.VISIBLE
            union_bank.text = unionBankMeu
        } else {
            pay_method_uppay.visibility = View.GONE
            union_bank.visibility = View.GONE
        }
        if (aliPay) {
            pay_method_alipay.visibility = View.VISIBLE
        } else {
            pay_method_alipay.visibility = View.GONE
        }
        if (wxPay) {
            pay_method_wx.visibility = View.VISIBLE
        } else {
            pay_method_wx.visibility = View.GONE
        }
        //招行
        if (abcPay) {
            pay_method_bank_container.visibility = View.VISIBLE
        } else {
            pay_method_bank_container.visibility = View.GONE
        }
        //农行
        if (bankAbc) {
            pay_method_bank_abc.visibility = View.VISIBLE
        } else {
            pay_method_bank_abc.visibility = View.GONE
        }
        // Checking a radio here fires the pay_method listener, which may reprice.
        if (union) {
            pay_method.check(pay_method_uppay.id)
            pay_method_card.isChecked = false
        } else {
            if (bankAbc || abcPay) {
                if (bankAbc && !abcPay) {
                    pay_method.check(pay_method_bank_abc.id)
                    pay_method_card.isChecked = false
                } else if (!bankAbc && abcPay) {
                    pay_method.check(pay_method_bank.id)
                    pay_method_card.isChecked = false
                } else {
                    // Example: both APPCMBPAYMENT and APPABCHINAPAY are present and the card is
                    // unchecked, so yuzi is selected.
                    if (!pay_method_card.isChecked) {
                        pay_method.check(pay_method_yuzi.id)
                    }
                }
            }
        }

    }

    /**
     * Turns on pre-order mode when any function item has the SCHOOLAPPOINTPRINT key, and turns it
     * off otherwise.
     */
    private fun orNotPreOrder() {

        var ornot = false
        for (i in apiContentManager.systemCofig.functionItems) {
            if (i.name_key == "SCHOOLAPPOINTPRINT") {
                ornot = true
                break
            }
        }
        switchToPreOrder(ornot)
    }

    /**
     * Pre-order mode hides the payment choice, the amount and the pay button and shows the
     * pre-order button; the other mode does the reverse.
     */
    private fun switchToPreOrder(ornot: Boolean) {
        if (ornot) {
            pay_method_layout.visibility = View.GONE
            tv1.visibility = View.GONE
            tv_real_pay.visibility = View.GONE
            btn_pay.visibility = View.GONE
            to_preorder.visibility = View.VISIBLE
        } else {
            pay_method_layout.visibility = View.VISIBLE
            tv1.visibility = View.VISIBLE
            tv_real_pay.visibility = View.VISIBLE
            tv_real_pay.visibility = View.VISIBLE
            btn_pay.visibility = View.VISIBLE
            to_preorder.visibility = View.GONE
        }
    }

    /**
     * Opens the file preview with the article and a marker telling the preview it came from this
     * list.
     */
    internal fun previewFile(article: Article) {
        MobclickAgent.onEvent(mContext, "waitpay_preview_file")
        val intent = Intent(activity, PreviewActivity::class.java)
        intent.putExtra("Article", article as Parcelable)
        intent.putExtra("toPrintList", "toPrintList")
        startActivity(intent)
    }

    /**
     * Sends the whole queue and the chosen file to print settings. The changed file comes back
     * under request code 3333.
     */
    internal fun gotoPrintSettingActivity(article: Article) {
        val intent = Intent(activity, PrintSettingActivity::class.java)
        intent.putParcelableArrayListExtra("filelist", viewModel.to_print_list.value as ArrayList<Article>)
        intent.putExtra("Article", article as Parcelable)
        intent.putExtra("school_id", apiContentManager.systemCofig.school_id)
        startActivityForResult(intent, 3333)
        MobclickAgent.onEvent(mContext, resources.getString(R.string.to_print_list_print_settings_click))
    }

    /**
     * Removes any open image preview with the same tag before showing the new one, so two previews
     * never stack. The preview is added to the back stack, so back closes it.
     */
    internal fun previewImage(url: String) {
        MobclickAgent.onEvent(mContext, "waitpay_preview_file")
        val frag = PreviewImageFragment()
        val bundle = Bundle()
        bundle.putString("url", url)
        frag.arguments = bundle
        val tran = requireFragmentManager().beginTransaction()
        // It is looked up in the parent's fragment manager, the same one the new preview is shown
        // in.
        val prev = requireFragmentManager().findFragmentByTag("PreviewImageDialog")
        if (prev != null) {
            tran.remove(prev)
        }
        tran.addToBackStack(null)
        frag.show(tran, "PreviewImageDialog")

    }

    /**
     * Handles returns from screens started here, and acts only on RESULT_OK. A cancelled return
     * does nothing, and even unknown codes do not reach super then.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode == Activity.RESULT_OK) {

            when (requestCode) {
                // Copies the returned settings onto the queued file with the same file_id, then
                // redraws and reprices. Nothing happens if the list is not loaded.
                3333 -> {
                    if (data != null) {
                        if (viewModel.to_print_list.value != null) {
                            val parcelableExtra = data.getParcelableExtra<Article>("Article")
                            for (i in viewModel.to_print_list.value!!) {
                                if (i.file_id == parcelableExtra!!.file_id) {
                                    i.copies = parcelableExtra.copies
                                    i.iscolorful = parcelableExtra.iscolorful
                                    i.paper_type = parcelableExtra.paper_type
                                    i.scope = parcelableExtra.scope
                                    i.colorful_scope = parcelableExtra.colorful_scope
                                    i.scaling_rules = parcelableExtra.scaling_rules
                                    i.isduplexpage = parcelableExtra.isduplexpage
                                }
                            }
                            adapter.changeData(viewModel.to_print_list.value)
                            setCountMoney(viewModel.to_print_list.value!!)
                        }
                    }
                }
                // A coupon was picked. Its code_id defaults to 0 when absent, which means no
                // coupon, and the order is priced again.
                5555 -> {
                    if (data != null) {
                        if (viewModel.to_print_list.value != null) {
                            coupon_id = data.getIntExtra("code_id", 0)
                            setCountMoney(viewModel.to_print_list.value!!)
                        }
                    }
                }
                // The card store or renewal closed, so card info is fetched again and its observer
                // reprices.
                9529 -> {
                    cardViewModel.card_info()
                }
                // The pre-order screen finished, so the queue is reloaded.
                9528 -> refreshList()
                // The pay-success screen closed. The coupon is dropped, the queue reloads and the
                // order tab is switched to tab 1 over the bus.
                678 -> {
                    coupon_id = 0
                    refreshList()
                    Bus.getDefault().post(OrderFragment.SwitchTabOrder(1))
                }
                else -> super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Forces card info to be fetched again after the load, so the price always reflects current
     * card state.
     */
    fun refreshList() {
        need_card = false
        viewModel.to_print_list()
    }


    /**
     * Another screen can set NEED_REFRESH to get this list reloaded. The flag is cleared before
     * reloading, so it is acted on once.
     */
    override fun onResume() {
        super.onResume()
        if (mSharedPreferencesUtil.getBoolean("NEED_REFRESH")) {
            need_card = false
            mSharedPreferencesUtil.putBoolean("NEED_REFRESH", false)
            refreshList()
        }
    }

    /**
     * Counts WeChat success results handled for the current order.
     */
    internal var time = 0
    /**
     * WeChat handle created in initView; it must exist before anything reads it.
     */
    lateinit var api: IWXAPI

    /**
     * Handles the WeChat result sent over the bus. It is ignored when no order is pending, that is
     * when order_id is 0. Flag 2 reports a cancel, while flag 3 and other values do nothing.
     */
    @BusReceiver
    fun callBackWxPayFunc(event: callBackWxPay) {

        if (order_id == 0) {
            return
        }
        closeProgressDialog()
        // A flag of 0 is success. Because time is reset only when a new order is created, only the
        // first success for each order is acted on.
        if (event.wxCallback.flag == 0 && time == 0) {
            aliWx()
            time++//微信返回 0 为成功
        } else if (event.wxCallback.flag != 3) {
            if (event.wxCallback.flag == 2) {
                closeProgressDialog()

                showError("支付取消")
            }
        }
    }


    /**
     * Bus event carrying the WeChat payment result.
     */
    @BusEvent
    class callBackWxPay(val wxCallback: WXPayEntryActivity.WXPayFinishEvent)


    /**
     * Handles the union payment result, given as text. Success does not finish the order here; it
     * asks the server for the order's status through checkOrderPay. "fail" and "cancel" only show
     * a message, and any other text is ignored.
     */
    @BusReceiver
    fun callBackUnionPay(event: callBackUnionPayEvent) {
        if (event.result == "success") {
            checkTimes = 0
            showProgressDialog("支付结果查询中...", false)
            checkOrderPay(order_id)
        } else if (event.result == "fail") {
            showError("支付失败")
        } else if (event.result == "cancel") {
            showError("支付取消")
        }

    }


    /**
     * Bus event with the union payment result text.
     */
    @BusEvent
    class callBackUnionPayEvent(val result: String)


    /**
     * Opens the screen that follows a payment, then clears the coupon and the pending order. A
     * stored shop_info goes first, then is_print_shop. Otherwise the pay-success screen opens with
     * the order id, and its return (678) reloads the queue.
     */
    private fun gotoPaySuccessActivity() {
        closeProgressDialog()
        MobclickAgent.onEvent(mContext, "waitpay_pay_success")
        /**
         * A null value and an empty value both count as unset.
         */
        if (mSharedPreferencesUtil.getString("shop_info") != null && mSharedPreferencesUtil.getString("shop_info") != "") {
            startActivity(Intent(activity, PrintShopActivity::class.java)
                    .putExtra("shop_info", mSharedPreferencesUtil.getString("shop_info")))
        } else if (mSharedPreferencesUtil.getString("is_print_shop") != null && mSharedPreferencesUtil.getString("is_print_shop") != "") {
            startActivity(Intent(activity, NewPrintShopActivity::class.java)
                    .putExtra("shop_type", mSharedPreferencesUtil.getString("shop_type"))
                    .putExtra("machine_name", mSharedPreferencesUtil.getString("machine_name"))
                    .putExtra("school_id", mSharedPreferencesUtil.getString("school_id").toInt())
                    .putExtra("school_name", mSharedPreferencesUtil.getString("school_name"))
            )
        } else {
            // order_id is read here, before it is cleared below.
            startActivityForResult(Intent(activity, PaySuccessActivity::class.java).putExtra("order_id", order_id), 678)
        }
        /**
         * Clearing order_id also makes later WeChat callbacks for this order do nothing.
         */
        coupon_id = 0
        order_id = 0
    }

    /**
     * Id of the order being paid; 0 means none pending. The WeChat handler and status query read
     * it, and leaving for the wallet or the card store clears it.
     */
    var order_id = 0

    /**
     * Finishes a paid order: it opens the next screen, then deletes the checked files from the
     * queue. The delete observer reloads the list. It does nothing when the list is not loaded.
     */
    internal fun aliWx() {
        if (viewModel.to_print_list.value == null) {
            return
        }
        need_card = false
        gotoPaySuccessActivity()
        // The checked files' queue ids are joined with commas and the trailing comma is removed.
        // For example, ids 12 and 15 give "12,15". With nothing checked, the string stays empty.
        var s = ""
        for (i in viewModel.to_print_list.value!!) {
            if (i.checked) {
                s = s + i.pre_queue_detail_id + ","
            }
        }
        if (!TextUtils.isEmpty(s)) {
            s = s.substring(0, s.lastIndexOf(","))
        }
        // The delete is sent even when the id string is empty.
        viewModel.delete_print_list(OrderDelete("DELETE", s))


    }

    /**
     * Posting this event over the bus reloads the queue.
     */
    @BusEvent
    class goToRefreshListEvent

    @BusEvent
    class BankBackEvent


    /**
     * Both bank returns reset checkTimes and ask for the order status. Only this one lets the
     * progress dialog be cancelled, since the other passes false.
     */
    @BusReceiver
    fun onBankAbcPayBack(event: BankAbcBackEvent) {
        checkTimes = 0
        showProgressDialog("支付结果查询中...")
        checkOrderPay(order_id)
    }

    @BusEvent
    class BankAbcBackEvent(val next: Boolean)

    /**
     * The return from the other bank payment; its status query starts the same way.
     */
    @BusReceiver
    fun onBankPayBack(event: BankBackEvent) {
        checkTimes = 0
        showProgressDialog("支付结果查询中...", false)
        checkOrderPay(order_id)
    }


    /**
     * Reset to 0 before each status query starts.
     */
    var checkTimes: Int = 0

    /**
     * Set when a status query is sent, so further calls for the same order do nothing. It is reset
     * only when a new order is built at the pay tap.
     */
    private var isCheck = false
    var pay_method_code: Int = 0
    /**
     * How the order being made is paid, as chosen at the pay tap: pay_method_card's id when the card
     * covers it all, else the checked radio's id. A reload before the order comes back resets the
     * screen's choice, not this one.
     */
    var pay_choice: Int = 0


    /**
     * Starts at most one status query per order, sent as a Long. Its result goes to
     * OrderStatusObserver.
     */
    private fun checkOrderPay(order_id: Int) {

        if (isCheck) {
            return
        }
        isCheck = true
        cardViewModel.order_status(order_id.toLong())
    }

    /**
     * Reloads the queue when the refresh event is posted.
     */
    @BusReceiver
    fun onRefreshListEvent(event: goToRefreshListEvent) {
        refreshList()
    }

    /**
     * Saves a newly chosen print school and reloads the queue for it. An empty name or an id of 0
     * or less is ignored, so the stored school stays as it is.
     */
    @BusReceiver
    fun onSelectSchoolEvent(event: ForPrintListFragment.SelectSchoolEvent) {
        val newSchoolName = event.school_name
        val newSchoolId = event.school_id
        if (TextUtils.isEmpty(newSchoolName) || newSchoolId <= 0) {
            return
        }
        val systemCofig = apiContentManager.getSystemCofig()
        systemCofig.setPrintSchoolname(newSchoolName)
        systemCofig.setPrintSchoolID(newSchoolId)
        apiContentManager.updateSystemConfig(systemCofig)
        refreshList()
    }


}
