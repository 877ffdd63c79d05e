/*
 * Shows the user's pending print orders for one shop as an expandable list, with each order as a
 * group and its files as children, and lets the user send one selected order to the print queue.
 * Pages of orders arrive through the print_shop_list LiveData into the shared mDatas list, which
 * the adapter, the tap handlers and the queue logic all read. Queuing either opens
 * PrintStatusActivity or, when the server returns a price difference body, shows a dialog whose
 * confirmation starts a WeChat payment through queue_difference. The payment result comes back as
 * a Bus event, which reloads the list and queues the order again using difference_order_number.
 * The create_order button takes a separate path: it saves the shop's school, then the user's
 * store, then updates the cached system config and leaves the screen.
 */
package cn.edu.brarador.cqutprint.module.printshop

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.OrderItem
import cn.edu.brarador.cqutprint.api.domain.ktdomain.QueueDifference
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.api.domain.user.UpdateUserInfo
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.base.MyExpandAdapter
import cn.edu.brarador.cqutprint.listener.ChildItem
import cn.edu.brarador.cqutprint.listener.ItemChildHandleCallBack
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.pay.PayFactory
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity
import cn.edu.brarador.cqutprint.module.selectSchool.view.StorePriceActivity
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.viewmodels.NearbyStoreViewModel
import cn.edu.brarador.cqutprint.viewmodels.PrintShopViewModel
import cn.edu.brarador.cqutprint.wxapi.WXPayEntryActivity

import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusReceiver
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.print_shop_activity.*

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class PrintShopActivity : BaseActivity() {

    lateinit var viewModel: PrintShopViewModel
    /**
     * Backing list handed to the adapter and mutated in place; each order's checked flag is the
     * selection, and every action here uses the first checked order it finds.
     */
    var mDatas: ArrayList<OrderItem> = ArrayList()

    /**
     * One-based page index. Page 1 replaces the list, higher pages append, and a failed load-more
     * steps it back.
     */
    var page_number = 1
    var page_size = 10

    private lateinit var nearViewModel: NearbyStoreViewModel

    /**
     * Required intent extra, passed to queue, queue_difference, shop_save_school and on to
     * PrintStatusActivity.
     */
    var shop_info = ""

    var adapter: MyExpandAdapter<OrderItem, Article>? = null

    override fun getLayoutResouceId(): Int {
        return R.layout.print_shop_activity

    }

    override fun initView() {
        initTopBar("待打印订单")
        findViewById<TopBar>(R.id.topBar).setonLeftBtnClickListener { this.finish() }
        try {
            // The !! throws when the extra is missing, which lands in the catch. The next line
            // clears the stored "shop_info" preference, and a create_order tap writes it back.
            shop_info = intent.getStringExtra("shop_info")!!
            mSharedPreferencesUtil.putString("shop_info", null)
        } catch (E: Exception) {
            showError("文印店信息有误")
            this.finish()
        }

        viewModel = ViewModelProviders.of(
                this,
                ViewModelProvider.AndroidViewModelFactory(application)).get(PrintShopViewModel::class.java)
        nearViewModel = ViewModelProviders.of(
                this,
                ViewModelProvider.AndroidViewModelFactory(application)).get(NearbyStoreViewModel::class.java)
        adapter = MyExpandAdapter(mDatas, this, R.layout.shop_group_item, R.layout.shop_child_item,
                object : ItemHandleCallBack<OrderItem> {
                    override fun handle(holder: BaseRecyclerViewHolder, item: OrderItem, position: Int) {
                        if (item.checked)
                            holder.getView<ImageView>(R.id.check_icon).setImageResource(R.mipmap.ic_checked)
                        else
                            holder.getView<ImageView>(R.id.check_icon).setImageResource(R.mipmap.ic_unchecked)
                        // Only one order can be selected at a time
                        holder.getView<ImageView>(R.id.check_icon).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // A tap on the already-checked order does nothing, so one order
                                // always stays selected. The loop variable shadows item, so after
                                // the loop item is again the tapped order, flipped from false to
                                // true.
                                if (!item.checked) {
                                    for (item in mDatas) {
                                        item.checked = false
                                    }
                                    item.checked = !item.checked
                                    adapter?.notifyDataSetChanged()
                                }
                            }

                        })
                        holder.getView<TextView>(R.id.order_number).text = "云打印订单：" + item.order_number

                    }
                }, object : ItemChildHandleCallBack<Article> {
            override fun handle(holder: BaseRecyclerViewHolder, item: Article, groupPosition: Int, childPosition: Int) {
                // Lowercasing makes the extension match case-insensitive, so "Report.PDF" becomes
                // "report.pdf" and gets the pdf icon. Any unmatched extension keeps the word icon
                // set just above.
                val filename = item.filename.toLowerCase()
                var iconRes = R.mipmap.ic_word
                if (filename.endsWith("doc") || filename.endsWith("docx")) {
                    iconRes = R.mipmap.ic_word
                } else if (filename.endsWith("pdf")) {
                    iconRes = R.mipmap.ic_pdf
                } else if (filename.endsWith("xls") || filename.endsWith("xlsx")) {
                    iconRes = R.mipmap.ic_excel
                } else if (filename.endsWith("ppt") || filename.endsWith("pptx")) {
                    iconRes = R.mipmap.ic_ppt
                } else if (filename.endsWith("jpeg") || filename.endsWith("jpg") || filename.endsWith("png")) {
                    iconRes = R.mipmap.ic_photo
                }
                holder.getView<ImageView>(R.id.file_icon).setImageResource(iconRes)
                holder.getView<TextView>(R.id.file_money).text = "¥" + item.payment_amount
                holder.getView<TextView>(R.id.file_name).text = item.filename
                val view = holder.getView<ImageView>(R.id.file_preview)
                view.setOnClickListener {
                    val intent = Intent(context, PreviewActivity::class.java)
                    // putExtra only accepts an object like Article when it is Parcelable or
                    // Serializable.
                    intent.putExtra("Article", item)
                    startActivity(intent)
                }

                // The last file of an order also shows the order totals
                if (mDatas[groupPosition].filelist.size - 1 == childPosition) {
                    holder.getView<ConstraintLayout>(R.id.child_container).setBackgroundResource(R.drawable.shape_my_order_item_last)
                    holder.getView<ConstraintLayout>(R.id.last_layout).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.total_files).text = "共" + mDatas[groupPosition].filelist.size + "个文件"
                    holder.getView<TextView>(R.id.total_money).text = "¥" + mDatas[groupPosition].price_after_discount
                } else {
                    holder.getView<ConstraintLayout>(R.id.child_container).setBackgroundResource(R.color.white)
                    holder.getView<ConstraintLayout>(R.id.last_layout).visibility = View.GONE
                }
            }
        }, object : ChildItem<Article> {
            // Child counts and items come straight from each order's filelist, so the adapter
            // always reflects the current mDatas.
            override fun count(groupPosition: Int): Int {
                return mDatas[groupPosition].filelist.size
            }

            override fun item(groupPosition: Int, childPosition: Int): Article {
                return mDatas[groupPosition].filelist[childPosition]
            }
        })
        order_list.setAdapter(adapter)
        showProgressDialog()
        // Groups are kept expanded
        order_list.setOnGroupCollapseListener { order_list.expandGroup(it) }
        viewModel.print_shop_list.observe(this,
                Observer {
                    // One observer serves both refresh and load-more and tells them apart by
                    // page_number. A null value means the request failed.
                    closeProgressDialog()

                    if (it != null) {
                        // A first page replaces everything and preselects order 0, so to_print has
                        // a target right away. Later pages append and keep the existing selection.
                        if (page_number == 1) {
                            refresh_layout.finishRefresh()
                            mDatas.clear()
                            mDatas.addAll(it.orderlist)
                            if (!mDatas.isEmpty()) {
                                mDatas[0].checked = true
                            }
                        } else {
                            refresh_layout.finishLoadmore()
                            mDatas.addAll(it.orderlist)
                        }
                        adapter?.changeData(mDatas)

                        // With no orders, create_order becomes the main filled button and the
                        // print button is hidden. Otherwise it turns into an outlined secondary
                        // button.
                        if (mDatas.isEmpty()) {
                            create_order.text = "去下单"
                            create_order.setTextColor(ColorUtil.getColor(this, R.color.white))
                            create_order.setBackgroundResource(R.drawable.shape_splash_login_btn)
                            to_print.visibility = View.GONE
                            empty_view.visibility = View.VISIBLE
                        } else {
                            create_order.text = "新建订单"
                            create_order.setTextColor(ColorUtil.getColor(this, R.color.app_yellow))
                            create_order.setBackgroundResource(R.drawable.shape_border_app_yellow)
                            to_print.visibility = View.VISIBLE
                            empty_view.visibility = View.GONE
                        }

                        // Expands group indices 0 to size - 1 after each data change, so every
                        // order's file rows are visible.
                        var i = 0
                        for (item in mDatas) {
                            order_list.expandGroup(i)
                            i++
                        }
                    } else {
                        if (page_number == 1) {
                            refresh_layout.finishRefresh()
                        } else {
                            refresh_layout.finishLoadmore()
                            // Undoes the increment made by the load-more listener, so the next
                            // attempt requests the same page again.
                            page_number--
                        }
                    }
                })
        viewModel.print_shop_list(page_number, page_size, "printorder", 2)

        refresh_layout.setOnRefreshListener {
            page_number = 1
            viewModel.print_shop_list(page_number, page_size, "printorder", 2)
        }
        refresh_layout.setEnableLoadmore(true)
        refresh_layout.setOnLoadmoreListener {
            // Incremented before the request; the observer reverts it if the result is null.
            page_number++
            viewModel.print_shop_list(page_number, page_size, "printorder", 2)
        }
        // throttleFirst takes the first tap and drops further taps for 3 seconds, which prevents
        // duplicate queue requests.
        RxView.clicks(to_print).throttleFirst(3, TimeUnit.SECONDS).subscribe {
            var checked_list = ArrayList<OrderItem>()
            for (item in mDatas) {
                if (item.checked) {
                    checked_list.add(item)
                }
            }
            if (!checked_list.isEmpty()) {
                // Cleared so the queue observer sends the checked order's number rather than one
                // left over from an earlier difference payment.
                difference_order_number = ""
                viewModel.queue(shop_info, checked_list[0].order_number.toString())
            }
        }
        RxView.clicks(create_order).throttleFirst(3, TimeUnit.SECONDS).subscribe {
            // Asks the server to set this shop's school and stores shop_info in preferences again.
            // The shop_save_school observer continues the chain.
            viewModel.shop_save_school(shop_info)
            mSharedPreferencesUtil.putString("shop_info", shop_info)
        }
        viewModel.shop_save_school.observe(this, Observer {
            if (it != null) {
                // Every profile field is copied from the cached systemCofig, and only school_id
                // comes from the response, so saveStore changes the school while resending the
                // rest unchanged.
                val userinfo = UpdateUserInfo()
                userinfo.school_id = it.school_id
                userinfo.birthday = apiContentManager.systemCofig.birthday
                userinfo.email = apiContentManager.systemCofig.email
                userinfo.graduation_year = apiContentManager.systemCofig.graduation_year
                userinfo.major_name = apiContentManager.systemCofig.major_name
                userinfo.name = apiContentManager.systemCofig.name
                userinfo.nickname = apiContentManager.systemCofig.nickName
                userinfo.sex = apiContentManager.systemCofig.sex
                userinfo.school_year = apiContentManager.systemCofig.school_year
                nearViewModel.saveStore(userinfo)
            } else {
                showLongToast("设置文印店失败")
            }
        })
        nearViewModel.save_action.observe(this, Observer {
            // Needs both the store save and the school result. It then writes the school name and
            // id into the cached config, posts UserPermission on the Bus and closes this screen.
            if (it != null && viewModel.shop_save_school.value != null) {
                val systemConfig = apiContentManager.systemCofig
                systemConfig.printSchoolname = viewModel.shop_save_school.value!!.school_name
                systemConfig.school_id = viewModel.shop_save_school.value!!.school_id
                systemConfig.printSchoolID = viewModel.shop_save_school.value!!.school_id
                apiContentManager.updateSystemConfig(systemConfig)
                Bus.getDefault().post(MainNewActivity.UserPermission())
                onBackPressed()
            } else {
                showLongToast("去下单/新建订单失败")
            }
        })

        viewModel.queue.observe(this, Observer {
            if (it != null) {
                // A result of 1 means queued, so the status screen opens. Any other result with a
                // body is a price difference that the user must confirm.
                if (it.result == 1) {
                    val intent = Intent(this, PrintStatusActivity::class.java)
                    intent.putExtra("shop_info", shop_info)
                    // A pending difference order number takes priority over the checked order and
                    // is consumed here, so it is used only once.
                    if (difference_order_number.isNotEmpty()) {
                        intent.putExtra("order_number", difference_order_number)
                        difference_order_number = ""
                    } else {
                        var checked_list = ArrayList<OrderItem>()
                        for (item in mDatas) {
                            if (item.checked) {
                                checked_list.add(item)
                            }
                        }
                        if (!checked_list.isEmpty()) {
                            intent.putExtra("order_number", checked_list[0].order_number)
                        }
                    }
                    // 9529 is the request code that onActivityResult checks before it reloads.
                    startActivityForResult(intent, 9529)
                } else if (it.body != null) {
                    showDifferencePrice(it.body)
                }
            }
        })

        api = WXAPIFactory.createWXAPI(this, null)

        // Reloads page 1 even when the value is null. With a value, it remembers the order number
        // for re-queuing after payment and requests a WeChat pay order for its order_id.
        viewModel.queue_difference.observe(this, Observer {
            page_number = 1
            viewModel.print_shop_list(page_number, page_size, "printorder", 2)
            if (it != null) {
                difference_order_number = it.order_number
                PayFactory.getInstance().weiXinPay.order(retrofit.create(ApiService::class.java), it.order_id,
                        object : PayFactory.OnWeiXinAddOrderFinishListener {
                            override fun onWeiXinPaySuccess(req: PayReq) {
                                // Resets the counter so that the next flag-0 pay event is handled
                                // once.
                                time = 0
                                api?.sendReq(req)
                            }

                            override fun onWeiXinPayFailed(msg: String) {
                                closeProgressDialog()
                                showError(msg)
                            }

                            override fun onWeiXinPayError(msg: String) {
                                closeProgressDialog()
                                showError(msg)
                            }

                        }
                )
            }
        })
    }

    /**
     * Handles payment result events posted on the Bus. Flag 0 is acted on only while time is 0, so
     * repeated events for one payment reload and re-queue only once. The re-queue's result then
     * reaches the queue observer, which passes difference_order_number to PrintStatusActivity.
     */
    @BusReceiver
    @Suppress("UNUSED")
    fun onWXPayFinish(event: WXPayEntryActivity.WXPayFinishEvent) {
        closeProgressDialog()
        if (event.flag == 0 && time == 0) {
            page_number = 1
            viewModel.print_shop_list(page_number, page_size, "printorder", 2)
            if (difference_order_number.isNotEmpty()) {
                viewModel.queue(shop_info, difference_order_number)
            }
            time++
        } else if (event.flag == 3) {
        } else if (event.flag == 2) {
            closeProgressDialog()

            showError("支付取消")
        }
    }

    /**
     * Counts handled flag-0 pay events since the last PayReq was sent; it is reset to 0 right
     * before sendReq.
     */
    var time = 0
    private var api: IWXAPI? = null
    /**
     * Set from the queue_difference result, read after payment, and cleared by the queue observer
     * or by a new to_print tap.
     */
    var difference_order_number = ""

    /**
     * Builds a CoinDialog comparing the order's school with the pickup school. Tapping either
     * school name or its price button opens StorePriceActivity for that school id. Confirming
     * calls queue_difference for the first checked order. If none is checked, the dialog stays
     * open and nothing is sent.
     */
    private fun showDifferencePrice(item: QueueDifference) {
        val dialog = CoinDialog.getInstance()
        dialog.setResourceLayoutId(R.layout.difference_dialog)
        dialog.setHandleView(object : CoinDialog.HandleView {
                    override fun handle(view: View) {
                        view.findViewById<TextView>(R.id.order_school_name).text = item.school_name
                        view.findViewById<TextView>(R.id.pick_school_name).text = item.print_school_name
                        RxView.clicks(view.findViewById<View>(R.id.price_check))
                                .mergeWith(RxView.clicks(view.findViewById<View>(R.id.order_school_name)))
                                .subscribe {
                                    val intent = Intent(this@PrintShopActivity, StorePriceActivity::class.java)
                                    intent.putExtra("school_id", item.school_id)
                                    startActivity(intent)
                                }
                        RxView.clicks(view.findViewById<View>(R.id.price_check_1))
                                .mergeWith(RxView.clicks(view.findViewById<View>(R.id.pick_school_name)))
                                .subscribe {
                                    val intent = Intent(this@PrintShopActivity, StorePriceActivity::class.java)
                                    intent.putExtra("school_id", item.print_school_id)
                                    startActivity(intent)
                                }

                        view.findViewById<TextView>(R.id.dialog_cancel).setOnClickListener {
                            dialog.dismiss()
                        }

                        view.findViewById<TextView>(R.id.sure).setOnClickListener {
                            var checked_list = ArrayList<OrderItem>()
                            for (item in mDatas) {
                                if (item.checked) {
                                    checked_list.add(item)
                                }
                            }
                            if (!checked_list.isEmpty()) {
                                showProgressDialog("处理中", true)
                                viewModel.queue_difference(checked_list[0].order_id.toLong(), shop_info)
                                dialog.dismiss()
                            }
                        }

                        // Shows the amount originally paid next to the amount the current shop
                        // charges, so the user can see the difference before confirming.
                        view.findViewById<TextView>(R.id.refund_price).text = "¥" + item.original_payment_amount
                        view.findViewById<TextView>(R.id.pay_amount).text = "¥" + item.current_payment_amount

                    }

                })
        dialog.show(supportFragmentManager, "differenceDialog")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the print status screen reloads the first page
        if (requestCode == 9529 && resultCode == Activity.RESULT_OK) {
            page_number = 1
            viewModel.print_shop_list(page_number, page_size, "printorder", 2)
        }
    }
}
