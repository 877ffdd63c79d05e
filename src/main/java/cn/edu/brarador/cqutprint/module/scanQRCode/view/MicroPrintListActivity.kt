/*
 * Lists the orders handed in through the "printList" extra and sends the one the user picks to a
 * print machine's server queue. The adapter reports the chosen order through choiceMicroOrderItem,
 * which fills selectOrders and order_ids. The print button runs a chain of callbacks: check
 * whether the machine supports the order, then check remaining paper, then queue it. A successful
 * queue opens PickOrderActivity and drops the order from the list, finishing this screen once none
 * remain.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode.view

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintListInfo
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintorSupportBean
import cn.edu.brarador.cqutprint.api.domain.micro.OrderPrintListInfo
import cn.edu.brarador.cqutprint.api.domain.micro.TaskStatusInfo
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity
import cn.edu.brarador.cqutprint.module.preview.view.PreviewImageFragment
import cn.edu.brarador.cqutprint.module.print.view.PrintHomeActivity
import cn.edu.brarador.cqutprint.module.scanQRCode.MicroOrderExpandListAdapter
import cn.edu.brarador.cqutprint.module.scanQRCode.ScanContract
import cn.edu.brarador.cqutprint.module.scanQRCode.ScanContract.InterfaceMicroMachineModel
import cn.edu.brarador.cqutprint.module.scanQRCode.model.MicroMachineModel
import cn.edu.brarador.cqutprint.module.smalldevice.views.PickOrderActivity
import cn.edu.brarador.cqutprint.uilib.TopBar

import kotlinx.android.synthetic.main.activity_micro_print_list.*

class MicroPrintListActivity : BaseActivity(),
    InterfaceMicroMachineModel.PutOrdersIntoPrintQueueListener,
    ScanContract.ChoiceMicroOrderListener,
    InterfaceMicroMachineModel.GetMachineSupportOrderListener {
    // Assigned in initView from the intent extra; it must be set before the adapter or the print
    // button use it.
    private lateinit var listDatas: ArrayList<OrderPrintListInfo>
    var adapter: MicroOrderExpandListAdapter? = null
    // Set together with order_ids by choiceMicroOrderItem; both stay null until the user picks an
    // order.
    var selectOrders: OrderPrintListInfo? = null
    // Null when the starter passed no "machine_name"; this hides create_print and skips the paper
    // check later.
    var macine_name: String? = null
    var order_ids: String? = null

    override fun getLayoutResouceId(): Int = R.layout.activity_micro_print_list

    fun toCreateOrders(view: View) {
        showShortToast(getString(R.string.quick_order))
    }

    override fun initView() {
        try {
            // The top bar's left button just closes the screen.
            topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
                override fun onLeftBtnClick() {
                    finish()
                }
            })
            //传递头部title要显示的学校 头部的title
            topBar.setTitle(apiContentManager.systemCofig.printSchoolname)
            //初始化订单信息
            val printListInfo = intent.getParcelableExtra<Parcelable>("printList") as MicroPrintListInfo
            // Any exception here or later in initView is printed at the catch below, and the rest
            // of the setup, including the print button listener, is skipped.
            listDatas = printListInfo.orderlist as ArrayList<OrderPrintListInfo>
            macine_name = intent.getStringExtra("machine_name")
            //没有机器名时不显示底部立即下单的按钮
            if (macine_name == null)
                create_print.visibility = View.GONE
            //这里设置无订单的时候显示的样子
            setEmptyView()
            initAdapter()
            // Orders that carry a positive difference or refund amount are refused with a toast
            // before any machine request is made.
            btn_print.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (selectOrders != null && selectOrders!!.diff_total_shouldpay.toFloat() > 0) {
                        showShortToast("由于此订单非本校区订单，请选择当前终端校区重新下单")
                    } else if (selectOrders != null && selectOrders!!.refund_total_shouldpay.toFloat() > 0) {
                        showShortToast("由于此订单非本校区订单，请选择当前终端校区重新下单")
                    } else {
                        // An empty list turns the button into a shortcut to PrintHomeActivity
                        // instead of printing.
                        if (listDatas.size != 0) {
                            // Nothing is checked until an order has been chosen.
                            if (selectOrders == null || order_ids == null) return
                            //检测机器是否支持
                            val model = MicroMachineModel(
                                retrofit.create(
                                    ApiService::class.java
                                )
                            )
                            model.getMachineSupportMicroPrint(
                                macine_name,
                                order_ids!!.toInt(),
                                1,
                                this@MicroPrintListActivity
                            )
                        } else {
                            //去打印服务
                            startActivity(
                                Intent(
                                    this@MicroPrintListActivity,
                                    PrintHomeActivity::class.java
                                )
                            )
                        }
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initAdapter() {
        adapter =
            MicroOrderExpandListAdapter(this, listDatas, this)
        // The adapter gets this activity as its listener, so row taps come back through
        // choiceMicroOrderItem, previewImage and previewFile.
        expandableListView.setAdapter(adapter)
        adapter!!.notifyDataSetChanged()
        var position = 0
        // Expands every group, so each order's rows show without a tap; it runs again whenever the
        // adapter is rebuilt.
        while (position < listDatas.size) {
            expandableListView.expandGroup(position)
            position++
        }
    }

    private fun setEmptyView() {
        val inflate = View.inflate(this, R.layout.layout_lib_empty_view, null) as ConstraintLayout
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        inflate.layoutParams = layoutParams
        inflate.findViewById<TextView>(R.id.tv_empty).text =
            resources.getString(R.string.no_order_yet)
        inflate.findViewById<ImageView>(R.id.image).setImageResource(R.mipmap.no_print_list)
        // Starts hidden; setEmptyView below lets the list show it only while the adapter has no
        // items.
        inflate.visibility = View.GONE
        // The empty view must sit in the view hierarchy to be drawn, so it is added to the list's
        // grandparent container.
        val parent = expandableListView.parent.parent as ViewGroup
        parent.addView(inflate)
        expandableListView.setEmptyView(inflate)
    }

    //上传订单队列成功
    override fun putOrdersIntoPrintQueueSuccess(result: TaskStatusInfo) {
        // Any other task_status is ignored silently, so the list and screen stay unchanged.
        if (result.task_status == 1) {
            val intent = Intent(this, PickOrderActivity::class.java)
            intent.putExtra("status", 1)
            // This extra is written before the next order is selected below, so the new activity
            // gets the id of the order just queued.
            intent.putExtra("order_id", order_ids)
            selectOrders?.let { listDatas.remove(it) }
            if (listDatas.isEmpty()) intent.putExtra(
                "no_more",
                true
            ) else {
                initAdapter()
                // Rebuilds the list without the queued order and preselects the first remaining
                // one, so the button can be pressed again at once.
                choiceMicroOrderItem(listDatas[0])
            }
            startActivity(intent)
            // With nothing left to print, this screen closes behind PickOrderActivity, which was
            // told "no_more".
            if (listDatas.isEmpty()) {
                supportFinishAfterTransition()
            }
        }
    }

    //上传订单队列失败
    override fun putOrdersIntoPrintQueueFailed(result: String) {
        showShortToast(result)
    }

    override fun choiceMicroOrderItem(orders: OrderPrintListInfo) {
        selectOrders = orders
        order_ids = orders.order_id.toString()
    }

    override fun previewImage(url: String) {
        val ft = supportFragmentManager.beginTransaction()
        val ce = PreviewImageFragment()
        val b = Bundle()
        b.putString("url", url)
        ce.arguments = b
        // Any preview dialog already shown under this tag is removed in the same transaction, so
        // only one is open; show() commits it with the back-stack entry.
        supportFragmentManager.findFragmentByTag("PreviewImageDialog")?.let {
            ft.remove(it)
        }
        ft.addToBackStack(null)
        ce.show(ft, "PreviewImageDialog")
    }

    override fun previewFile(article: Article) {
        val intent = Intent(this, PreviewActivity::class.java)
        intent.putExtra("Article", article)
        intent.putExtra("toPrintList", "toPrintList")
        startActivity(intent)
    }

    override fun getMachineSupportDataSuccess(result: MicroPrintorSupportBean) {
        // Only is_suport equal to 1 counts as supported; any other value opens
        // MicroNotSupportActivity with the machine list from the result.
        if (result.is_suport == 1) {
            //判断剩余纸张是否可以打印
            if (macine_name != null) {
                var total_pages = 0 //当前订单总页数
                // Sums total_pages over every file of the chosen order, for example files of 3 and
                // 5 pages give 8.
                for (i in 0 until selectOrders!!.filelist.size) {
                    total_pages += selectOrders!!.filelist.get(i).total_pages
                }
                // "paper_remain" defaults to 0, so without that extra any order with pages is
                // refused; with 6 remaining, the 8-page order above triggers the paper warning.
                if (total_pages > intent.getIntExtra(
                        "paper_remain",
                        0
                    )
                ) {//已连接的本体机纸张仍支持的页数
                    mToastUtil.showShortToast(getString(R.string.warn_paper))
                } else {
                    //上传订单到服务器队列
                    val model =
                        MicroMachineModel(retrofit.create(ApiService::class.java))
                    model.putOrdersIntoPrintQueue(
                        macine_name,
                        order_ids,
                        this@MicroPrintListActivity
                    )
                }
            } else {
                //上传订单到服务器队列--不判断纸张是否够打印
                val model =
                    MicroMachineModel(retrofit.create(ApiService::class.java))
                model.putOrdersIntoPrintQueue(
                    macine_name,
                    order_ids,
                    this@MicroPrintListActivity
                )
            }
        } else {
            val intent = Intent(this, MicroNotSupportActivity::class.java)
            intent.putParcelableArrayListExtra(
                "printorSupportBean",
                result.machine_list as java.util.ArrayList<out Parcelable?>
            )
            startActivity(intent)
        }
    }

    // A failed support check does not stop printing: the order is queued anyway, with no paper
    // check.
    override fun getMachineSupportDataFailed(result: String) {
        //上传订单到服务器队列
        val model =
            MicroMachineModel(retrofit.create(ApiService::class.java))
        model.putOrdersIntoPrintQueue(
            macine_name,
            order_ids,
            this@MicroPrintListActivity
        )
    }
}
