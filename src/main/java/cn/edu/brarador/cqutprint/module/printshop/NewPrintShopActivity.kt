/*
 * Shows the pending cloud-print orders for one print machine, lets the user pick one and send it
 * to that machine's queue, and handles the case where the queue answers with a price difference.
 * Intent extras give the machine, school and shop type, PrintShopViewModel's order list fills
 * mDatas, and MyScanOrderAdapter draws each order with its files. A queue reply with a body opens
 * a dialog; confirming it asks for a difference order, which is paid through WeChat, and the
 * payment-finish event sends that order to the queue again. The difference_order_number, time and
 * checked flags in mDatas carry state between these callbacks, and every observer is registered
 * before the first list request is sent. The create-order button instead saves this shop's school
 * as the user's store, records the shop in shared preferences and goes back.
 */
package cn.edu.brarador.cqutprint.module.printshop

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Filelist
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Orderlist
import cn.edu.brarador.cqutprint.api.domain.ktdomain.QueueDifference
import cn.edu.brarador.cqutprint.api.domain.user.UpdateUserInfo
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.base.MyScanOrderAdapter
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
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.concurrent.TimeUnit

import rx.functions.Action1

/**
 * All view models, observers and click streams are set up in initView, which is the only place the
 * screen's flow is wired together.
 */
class NewPrintShopActivity : BaseActivity() {
    lateinit var viewModel: PrintShopViewModel
    private lateinit var nearViewModel: NearbyStoreViewModel
    /**
     * Group rows are orders and child rows are their files; it is built on mDatas, so the list
     * must be changed in place and then handed to changeData.
     */
    var adapter: MyScanOrderAdapter<Orderlist, Filelist>? = null
    /**
     * Holds the number of a difference order once queue_difference_new replies; when it is
     * non-empty, the next queue success and the next payment-finish event use it instead of the
     * checked order, and both places clear it afterwards.
     */
    var difference_order_number: String = ""
    /**
     * Backing list shared by the adapter, the child provider and every button handler; the
     * check-icon handler and the loader each leave exactly one order checked, and handlers act on
     * the first checked entry.
     */
    var mDatas = ArrayList<Orderlist>()
    var machine_name: String = ""
    var school_id: Int = 0
    private var school_name: String = ""
    private var shop_type: String = ""
    var api: IWXAPI? = null
    /**
     * Set to 0 when a WeChat pay request is sent and raised after the first successful finish
     * event, so later success events for the same payment do nothing.
     */
    var time = 0

    /**
     * Bus event that carries a machine name and asks this screen to reload its order list.
     */
    @BusEvent
    class refreshListEvent(val machine_name: String)

    @BusReceiver
    fun refreshList(event: refreshListEvent) {
        /**
         * Reloads the list for the machine named in the event, which can differ from this screen's
         * own machine_name.
         */
        viewModel.print_shop_list_new(event.machine_name)
    }

    override fun initView() {
        // The flag is cleared on entry and set again only after the store is saved in the
        // save_action observer.
        mSharedPreferencesUtil.putString("is_print_shop", null)
        initTopBar("待打印订单")
        findViewById<TopBar>(R.id.topBar).setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })

        // A missing string extra makes the !! throw, which shows the error and closes the screen;
        // school_id cannot throw and falls back to 0.
        try {
            machine_name = intent.getStringExtra("machine_name")!!
            school_id = intent.getIntExtra("school_id", 0)
            school_name = intent.getStringExtra("school_name")!!
            shop_type = intent.getStringExtra("shop_type")!!
        } catch (e: Exception) {
            showError("获取信息有误")
            finish()
        }

        // Both view models are bound to this activity, so their LiveData values survive
        // configuration changes.
        viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(PrintShopViewModel::class.java)
        nearViewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(NearbyStoreViewModel::class.java)

        adapter = MyScanOrderAdapter<Orderlist, Filelist>(mDatas, this, R.layout.shop_group_item, R.layout.shop_child_item, object : ItemHandleCallBack<Orderlist> {
            override fun handle(holder: BaseRecyclerViewHolder, item: Orderlist, position: Int) {
                holder.getView<ImageView>(R.id.check_icon).setImageResource(R.mipmap.ic_checked)
                if (item.checked) {
                    holder.getView<ImageView>(R.id.check_icon).setImageResource(R.mipmap.ic_checked)
                } else {
                    holder.getView<ImageView>(R.id.check_icon).setImageResource(R.mipmap.ic_unchecked)
                }
                // Tapping an unchecked order clears every flag and checks this one; tapping the
                // order that is already checked does nothing, so there is no way to leave nothing
                // selected.
                holder.getView<ImageView>(R.id.check_icon).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (!item.checked) {
                            for (data in mDatas) {
                                data.checked = false
                            }
                            item.checked = !item.checked
                            adapter?.notifyDataSetChanged()
                        }
                    }
                })
                holder.getView<TextView>(R.id.order_number).text = "云打印订单：" + item.order_number
            }
        }, object : ItemChildHandleCallBack<Filelist> {
            override fun handle(holder: BaseRecyclerViewHolder, item: Filelist, groupPosition: Int, childPosition: Int) {
                // The icon is picked by the lower-cased suffix and defaults to the Word icon; for
                // example "Notes.PDF" becomes "notes.pdf" and gets the PDF icon, while "a.txt"
                // keeps the default.
                var resId = R.mipmap.ic_word
                val fileName = item.filename.toLowerCase()
                if (fileName.endsWith("doc") || fileName.endsWith("docx")) {
                    resId = R.mipmap.ic_word
                } else if (fileName.endsWith("pdf")) {
                    resId = R.mipmap.ic_pdf
                } else if (fileName.endsWith("xls") || fileName.endsWith("xlsx")) {
                    resId = R.mipmap.ic_excel
                } else if (fileName.endsWith("ppt") || fileName.endsWith("pptx")) {
                    resId = R.mipmap.ic_ppt
                } else if (fileName.endsWith("jpeg") || fileName.endsWith("jpg") || fileName.endsWith("png")) {
                    resId = R.mipmap.ic_photo
                }
                holder.getView<ImageView>(R.id.file_icon).setImageResource(resId)
                holder.getView<TextView>(R.id.file_money).text = "¥" + item.payment_amount
                holder.getView<TextView>(R.id.file_name).text = item.filename
                holder.getView<ImageView>(R.id.file_preview).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(context, PreviewActivity::class.java)
                        // The file is handed to the preview screen under the key "FileList", so
                        // Filelist has to be Parcelable or the cast fails.
                        intent.putExtra("FileList", item as Parcelable)
                        startActivity(intent)
                    }
                })

                // Only the last file of an order shows the footer; with three files, childPosition
                // 2 gets the rounded background, "共3个文件" and the discounted total, while positions
                // 0 and 1 hide it.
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
        }, object : ChildItem<Filelist> {
            // Children are read straight from mDatas by index, so mDatas and the adapter's group
            // list have to stay the same.
            override fun item(groupPosition: Int, childPosition: Int): Filelist {
                return mDatas[groupPosition].filelist[childPosition]
            }

            override fun count(position: Int): Int {
                return mDatas[position].filelist.size
            }
        })

        findViewById<ExpandableListView>(R.id.order_list).setAdapter(adapter)
        showProgressDialog()
        // Collapsing a group immediately expands it again, so orders always stay open.
        findViewById<ExpandableListView>(R.id.order_list).setOnGroupCollapseListener(object : ExpandableListView.OnGroupCollapseListener {
            override fun onGroupCollapse(groupPosition: Int) {
                findViewById<ExpandableListView>(R.id.order_list).expandGroup(groupPosition)
            }
        })
        // A null value leaves the list as it was and only closes the progress dialog; a non-null
        // value replaces mDatas and switches the buttons between the empty and non-empty styles.
        viewModel.print_shop_list_new.observe(this, Observer { it ->
            closeProgressDialog()
            if (it != null) {
                mDatas.clear()
                if (it.orderlist.size != 0) {
                    // The first order is pre-checked so the print button has a target without any
                    // tap.
                    it.orderlist[0].checked = true
                    mDatas.addAll(it.orderlist)
                    adapter?.changeData(mDatas)
                    if (mDatas.isEmpty()) {
                        findViewById<Button>(R.id.create_order).text = "去下单"
                        findViewById<Button>(R.id.create_order).setTextColor(ColorUtil.getColor(this, R.color.white))
                        findViewById<Button>(R.id.create_order).setBackgroundResource(R.drawable.shape_splash_login_btn)
                        findViewById<Button>(R.id.to_print).visibility = View.GONE
                        findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
                    } else {
                        findViewById<Button>(R.id.create_order).text = "新建订单"
                        findViewById<Button>(R.id.create_order).setTextColor(ColorUtil.getColor(this, R.color.app_yellow))
                        findViewById<Button>(R.id.create_order).setBackgroundResource(R.drawable.shape_border_app_yellow)
                        findViewById<Button>(R.id.to_print).visibility = View.VISIBLE
                        findViewById<View>(R.id.empty_view).visibility = View.GONE
                    }
                    /**
                     * 默认全部展开
                     */
                    var index = 0
                    for (data in mDatas) {
                        findViewById<ExpandableListView>(R.id.order_list).expandGroup(index)
                        index++
                    }
                } else {
                    adapter?.changeData(mDatas)
                    findViewById<Button>(R.id.create_order).text = "去下单"
                    findViewById<Button>(R.id.create_order).setTextColor(ColorUtil.getColor(this, R.color.white))
                    findViewById<Button>(R.id.create_order).setBackgroundResource(R.drawable.shape_splash_login_btn)
                    findViewById<Button>(R.id.to_print).visibility = View.GONE
                    findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
                }
            }
        })
        // Sent after the observers above are registered, so the first reply is always handled.
        viewModel.print_shop_list_new(machine_name)
        // throttleFirst drops taps within 3 seconds of the last accepted one; the difference
        // number is cleared so a queue success opens the status screen with the checked order.
        RxView.clicks(findViewById<Button>(R.id.to_print))
                .throttleFirst(3, TimeUnit.SECONDS)
                .subscribe(object : Action1<Void> {
                    override fun call(aVoid: Void?) {
                        val dataTemp = mDatas.filter { it.checked }
                        if (!dataTemp.isEmpty()) {
                            difference_order_number = ""
                            viewModel.queue_new(machine_name, dataTemp[0].order_number.toString())
                        }
                    }
                })
        // The current profile is copied from systemCofig, with school_id set to this shop's
        // school, and saved as the user's store; the result arrives in save_action.
        RxView.clicks(findViewById<Button>(R.id.create_order))
                .throttleFirst(3, TimeUnit.SECONDS)
                .subscribe(object : Action1<Void> {
                    override fun call(aVoid: Void?) {
                        val userInfo = UpdateUserInfo()
                        userInfo.school_id = school_id
                        userInfo.birthday = apiContentManager.systemCofig.birthday
                        userInfo.email = apiContentManager.systemCofig.email
                        userInfo.graduation_year = apiContentManager.systemCofig.graduation_year
                        userInfo.major_name = apiContentManager.systemCofig.major_name
                        userInfo.name = apiContentManager.systemCofig.name
                        userInfo.nickname = apiContentManager.systemCofig.nickName
                        userInfo.sex = apiContentManager.systemCofig.sex
                        userInfo.school_year = apiContentManager.systemCofig.school_year

                        nearViewModel.saveStore(userInfo)
                    }
                })
        // On success the config gets the print school name and id, permission listeners are
        // notified through the Bus, the shop context is written to shared preferences, and the
        // screen goes back; a null result only shows a toast.
        nearViewModel.save_action.observe(this, Observer {
            if (it != null) {
                val myInfo = apiContentManager.systemCofig
                myInfo.printSchoolname = school_name
                myInfo.school_id = school_id
                myInfo.printSchoolID = school_id
                apiContentManager.updateSystemConfig(myInfo)
                Bus.getDefault().post(MainNewActivity.UserPermission())
                mSharedPreferencesUtil.putString("is_print_shop", "is_print_shop")
                mSharedPreferencesUtil.putString("shop_type", shop_type)
                mSharedPreferencesUtil.putString("machine_name", machine_name)
                mSharedPreferencesUtil.putString("school_id", school_id.toString())
                mSharedPreferencesUtil.putString("school_name", school_name)
                onBackPressed()
            } else {
                showLongToast("去下单/新建订单失败")
            }
        })
        // result 1 opens the status screen, a reply with a body opens the price-difference dialog,
        // and any other reply shows its message, which the !! requires to be present.
        viewModel.queue_new.observe(this, Observer {
            if (it != null) {
                if (it.result == 1) {
                    val intent = Intent(this@NewPrintShopActivity, NewPrintStatusActivity::class.java)
                    intent.putExtra("shop_type", shop_type)
                    intent.putExtra("machine_name", machine_name)
                    // After a difference payment the new order number is used once and then
                    // cleared; otherwise the first checked order is sent, and if none is checked
                    // the extra is left out.
                    if (difference_order_number.length > 0) {
                        intent.putExtra("order_number", difference_order_number)
                        difference_order_number = ""
                    } else {
                        val dataTemp = mDatas.filter { it.checked }
                        if (!dataTemp.isEmpty()) {
                            intent.putExtra("order_number", dataTemp[0].order_number.toString())
                        }
                    }
                    // Request code 9529 is matched in onActivityResult to reload the list when the
                    // status screen returns RESULT_OK.
                    startActivityForResult(intent, 9529)
                } else if (it.body != null) {
                    showDifferencePrice(it.body)
                } else {
                    showError(it.message!!)
                }
            } else {
                showError("处理失败")
            }
        })

        // Used only to send the PayReq built by PayFactory to WeChat.
        api = WXAPIFactory.createWXAPI(this, null)
        viewModel.queue_difference_new.observe(this, Observer {
            // The list is reloaded on every reply, including null, before any payment starts.
            viewModel.print_shop_list_new(machine_name)
            if (it != null) {
                // Kept so the payment-finish event can queue this order rather than the checked
                // one.
                difference_order_number = it.order_number
                var paySn = PayFactory.getInstance().weiXinPay
                // PayFactory creates the WeChat order for order_id and calls back with a request
                // to send or with an error; both error paths close the progress dialog opened by
                // the dialog's OK button.
                paySn.order(retrofit.create(ApiService::class.java), it.order_id, object : PayFactory.OnWeiXinAddOrderFinishListener {
                    /** 添加订单成功的回调，进行发起支付操作 */
                    override fun onWeiXinPaySuccess(req: PayReq) {
                        time = 0
                        api?.sendReq(req)
                    }

                    override fun onWeiXinPayFailed(errorMessage: String) {
                        closeProgressDialog()
                        showError(errorMessage)
                    }

                    override fun onWeiXinPayError(errorMessage: String) {
                        closeProgressDialog()
                        showError(errorMessage)
                    }
                })
            }
        })
    }

    /**
     * Called when WeChat reports the payment result through the Bus.
     */
    @BusReceiver
    fun onWXPayFinish(event: WXPayEntryActivity.WXPayFinishEvent) {
        closeProgressDialog()
        // Flag 0 with time still 0 reloads the list and queues the difference order if one is
        // remembered, then raises time so duplicate success events are ignored; flag 2 reports a
        // cancel, and any other flag only closes the progress dialog.
        if (event.flag == 0 && time == 0) {
            viewModel.print_shop_list_new(machine_name)
            if (difference_order_number.length > 0) {
                viewModel.queue_new(machine_name, difference_order_number)
            }
            time++
        } else if (event.flag == 2) {
            closeProgressDialog()
            showError("支付取消")
        }
    }

    /**
     * Opens a CoinDialog that compares the ordering school with the pickup school and offers to
     * pay the price difference.
     */
    private fun showDifferencePrice(item: QueueDifference) {
        val instance: CoinDialog = CoinDialog.getInstance()
        instance.setResourceLayoutId(R.layout.difference_dialog)
        instance.setHandleView(object : CoinDialog.HandleView {
            override fun handle(dialog: View) {
                dialog.findViewById<TextView>(R.id.order_school_name).text = item.school_name
                dialog.findViewById<TextView>(R.id.pick_school_name).text = item.print_school_name

                // Tapping the first price link or the ordering school's name opens the price list
                // for item.school_id.
                RxView.clicks(dialog.findViewById<View>(R.id.price_check))
                        .mergeWith(RxView.clicks(dialog.findViewById<View>(R.id.order_school_name)))
                        .subscribe(object : Action1<Void> {
                            override fun call(aVoid: Void?) {
                                val intent = Intent(this@NewPrintShopActivity, StorePriceActivity::class.java)
                                intent.putExtra("school_id", item.school_id)
                                startActivity(intent)
                            }
                        })
                // Tapping the second price link or the pickup school's name opens the price list
                // for item.print_school_id.
                RxView.clicks(dialog.findViewById<View>(R.id.price_check_1))
                        .mergeWith(RxView.clicks(dialog.findViewById<View>(R.id.pick_school_name)))
                        .subscribe(object : Action1<Void> {
                            override fun call(aVoid: Void?) {
                                val intent = Intent(this@NewPrintShopActivity, StorePriceActivity::class.java)
                                intent.putExtra("school_id", item.print_school_id)
                                startActivity(intent)
                            }
                        })

                dialog.findViewById<TextView>(R.id.dialog_cancel).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        instance.dismiss()
                    }
                })
                // The difference is requested for the first checked order using this screen's
                // school_id; if no order is checked, the tap does nothing and the dialog stays
                // open.
                dialog.findViewById<TextView>(R.id.dialog_ok).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val dataTemp = mDatas.filter { it.checked }
                        if (!dataTemp.isEmpty()) {
                            showProgressDialog("处理中", true)
                            viewModel.queue_difference_new(dataTemp[0].order_id.toLong(), school_id)
                            instance.dismiss()
                        }
                    }
                })
                // Shows the amount already paid next to the amount now due.
                dialog.findViewById<TextView>(R.id.refund_price).text = "¥" + item.original_payment_amount
                dialog.findViewById<TextView>(R.id.pay_amount).text = "¥" + item.current_payment_amount
            }
        })
        instance.show(supportFragmentManager, "differenceDialog")
    }

    /**
     * Any other request code or result leaves the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9529 && resultCode == Activity.RESULT_OK) {
            viewModel.print_shop_list_new(machine_name)
        }
    }

    /**
     * Layout that holds the topBar, order_list, create_order, to_print and empty_view used in
     * initView.
     */
    override fun getLayoutResouceId(): Int {
        return R.layout.activity_new_print_shop
    }
}
