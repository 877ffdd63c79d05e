/*
 * Shows the progress of one order on a print machine. When started with status extra 1, initView
 * shows the waiting state and starts a Timer that keeps asking MicroMachineModel for the machine's
 * current print list, with this activity as listener. Each reply with is_exists 1 installs a fresh
 * PrintListAdapter and sets isPrint. The first reply without it after that stops the timer and
 * requests the order's info. The files in that info with printstatus -1 decide between the failed
 * view and the success view. isPrint, order_ids and timer are shared between initView and these
 * callbacks, and leaving by the top bar or the back key cancels the timer.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode.view

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.OrderItem
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintDetailList
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.scanQRCode.ScanContract
import cn.edu.brarador.cqutprint.module.scanQRCode.model.MicroMachineModel
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroPrintingActivity.InterfaceConstants.MACHINE_PREPARE
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroPrintingActivity.InterfaceConstants.MACHINE_PREPARE_DESCRIPTION
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroPrintingActivity.InterfaceConstants.MACHINE_PRINTING
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroPrintingActivity.InterfaceConstants.MACHINE_PRINTING_DESCRIPTION
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroPrintingActivity.InterfaceConstants.MACHINE_PRINTING_FAILED
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroPrintingActivity.InterfaceConstants.MACHINE_PRINTING_FAILED_DESCRIPTION
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroPrintingActivity.InterfaceConstants.MACHINE_PRINTING_SCCUESS
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroPrintingActivity.InterfaceConstants.MACHINE_PRINTING_SCCUESS_DESCRIPTION
import cn.edu.brarador.cqutprint.uilib.TopBar

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_micro_printing_layout.*

class MicroPrintingActivity : BaseActivity(), ScanContract.InterfaceMicroMachineModel.GetCurrentPrintListDataListener, ScanContract.InterfaceMicroMachineModel.GetOrdersInfoListener {
    // Order id from the "order_id" extra. Every poll tick parses it with Integer.parseInt, while
    // the final order-info request passes the string unchanged.
    var order_ids: String? = null
    // Set only on the status 1 path and null otherwise, so both exit paths check it before
    // cancelling.
    var timer: Timer? = null
    // Null until the status 1 path sets it to false, and true after the first reply that lists
    // files. Only once it is true does a reply without is_exists end polling, so empty replies
    // before printing starts are ignored.
    var isPrint: Boolean? = null
    // Replaced by a new adapter on every successful poll reply rather than updated in place.
    var adapter: PrintListAdapter? = null

    override fun initView() {
        // Cancels the timer before finishing, so no further poll ticks are run for this screen.
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                if (timer != null) {
                    timer!!.cancel()
                }
                finish()
            }
        })
        val intent = intent
        // getIntExtra defaults to 0, so a missing status extra skips the waiting setup and no
        // polling is started.
        if (intent != null && intent.getIntExtra("status", 0) == 1) {
            topBar.setTitle(MACHINE_PRINTING)
            textView1.text = MACHINE_PREPARE
            textView2.text = MACHINE_PREPARE_DESCRIPTION
            textView3.visibility = View.GONE
            imageView1.setBackgroundResource(R.mipmap.icon_printer_orange)
            order_ids = intent.getStringExtra("order_id")
            isPrint = false
            // Shared by every poll tick; the final order-info request builds its own model.
            val microMachineModel = MicroMachineModel(retrofit.create(ApiService::class.java!!))
            timer = Timer()
            // poll the machine's print list every 3 seconds, starting after 1 second
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    // Runs on the Timer's own background thread, not the main thread, and passes 0
                    // through as given.
                    microMachineModel.getCurrentMicroMachinePrintListData(Integer.parseInt(order_ids!!), 0, this@MicroPrintingActivity)
                }
            }, 1000, 3000)
        }
    }


    // super finishes the activity first; the timer is then cancelled and the scanner screen is
    // opened again.
    override fun onBackPressed() {
        super.onBackPressed()
        if (timer != null) {
            timer!!.cancel()
        }
        startActivity(Intent(this, ZxingCaptureActivity::class.java))
    }


    override fun getLayoutResouceId(): Int {
        return R.layout.activity_micro_printing_layout
    }


    // A reply with is_exists 1 switches to the printing state and rebuilds the list from
    // print_detail_list. A reply without it acts only after isPrint is true. The timer is
    // cancelled before the order info is fetched, so later ticks do not repeat that request.
    override fun getCurrentPrintListDataSuccess(result: MicroPrintDetailList) {
        if (result.is_exists == 1) {
            textView1.text = MACHINE_PRINTING
            textView2.text = MACHINE_PRINTING_DESCRIPTION
            imageView1.setBackgroundResource(R.mipmap.icon_printer_orange)
            listView1.visibility = View.VISIBLE
            btn_first.visibility = View.GONE
            val list = result.print_detail_list
            adapter = PrintListAdapter(list)
            listView1.adapter = adapter
            // Gives the list an empty view, which the ListView shows on its own when
            // print_detail_list has no entries.
            setEmptyView()
            adapter!!.notifyDataSetChanged()
            isPrint = true
        } else {
            // isPrint!! depends on the status 1 path in initView, which is the only place the
            // polling timer that reaches here is started.
            if (isPrint!!) {
                timer!!.cancel()
                val service = retrofit.create(ApiService::class.java)
                val model = MicroMachineModel(service)
                model.getOrdersInfoByOrderID(order_ids, "ANDROID", this)
            }
        }
    }

    // Inflates the empty layout and fills its text and image. It then adds the layout, hidden, to
    // the list's grandparent so it sits outside the list's own container, and hands it to the
    // ListView to show or hide by row count.
    private fun setEmptyView() {
        val view = View.inflate(this, R.layout.layout_lib_empty_view, null) as ConstraintLayout
        val rlvp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.layoutParams = rlvp
        val tv_empty = view.findViewById<TextView>(R.id.tv_empty)
        tv_empty.text = resources.getString(R.string.no_order)
        val image = view.findViewById<ImageView>(R.id.image)
        image.setImageResource(R.mipmap.no_print_list)
        view.visibility = View.GONE
        val parent = listView1.parent.parent as ViewGroup
        parent.addView(view)
        listView1.emptyView = view
    }

    override fun getCurrentPrintListDataFailed(result: String) {

    }

    // Adds up payment_amount over the files whose printstatus converts to -1 and collects those
    // files. For example, amounts 1.5 and 0.3 with printstatus -1, plus one file with 0, give sum
    // 1.8 and two failed rows. If no file has -1, the success view is shown instead.
    override fun getOrdersInfoDataSuccess(item: OrderItem) {
        var sum = 0.0f
        val fileList = item.filelist
        val failedList = ArrayList<Article>()
        for (i in fileList.indices) {
            // A null printstatus counts as not failed, so its amount is left out of the sum.
            if (fileList[i].printstatus != null && fileList[i].printstatus!!.toInt() == -1) {
                sum += fileList[i].payment_amount
                failedList.add(fileList[i])
            }
        }
        if (failedList.size > 0) {
            topBar.setTitle(MACHINE_PRINTING_FAILED)
            textView1.text = MACHINE_PRINTING_FAILED
            textView2.text = MACHINE_PRINTING_FAILED_DESCRIPTION
            textView3.visibility = View.VISIBLE
            // Shows the summed amount with two decimals, so a sum of 1.8 shows as 1.80.
            textView3.text = String.format("退款金额:¥%.2f", sum)
            imageView1.setBackgroundResource(R.mipmap.icon_fail)
            listView1.visibility = View.VISIBLE
            val adapterFail = PrintListFailedAdapter(failedList)
            listView1.adapter = adapterFail
            adapterFail.notifyDataSetChanged()

        } else {
            topBar.setTitle(MACHINE_PRINTING_SCCUESS)
            textView1.text = MACHINE_PRINTING_SCCUESS
            textView2.text = MACHINE_PRINTING_SCCUESS_DESCRIPTION
            imageView1.setBackgroundResource(R.mipmap.icon_success)
            listView1.visibility = View.GONE
            btn_first.visibility = View.VISIBLE
            btn_first.text = "继续打印"
            // Reopens the scanner without finishing this activity.
            btn_first.setOnClickListener {
                startActivity(Intent(this@MicroPrintingActivity, ZxingCaptureActivity::class.java))
            }
        }
    }

    override fun getOrdersInfoDataFailed(result: String) {

    }

    // Read-only adapter over the file details of one poll reply. Row positions double as item ids.
    inner class PrintListAdapter(private val data: List<MicroPrintDetailList.FileDetail>) : BaseAdapter() {

        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): Any {
            return data[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A new row is inflated from activity_selectfile_item and tagged with its ItemHolder; a
         * recycled row keeps its tag. Any error is swallowed and the row is returned unchanged.
         * Status 1 shows loading, 2 failed, 3 done, and any other value clears the icon (resource 0).
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: LayoutInflater.from(parent.context)
                    .inflate(R.layout.activity_selectfile_item, parent, false).also { it.tag = ItemHolder(it) }
            try {
                val holder = view.tag as ItemHolder
                val item = data[position]
                holder.tvName!!.text = item.file_name
                if (item.status == 1) {
                    holder.ivSelect!!.setBackgroundResource(R.mipmap.icon_gif_load)
                } else if (item.status == 2) {
                    holder.ivSelect!!.setBackgroundResource(R.mipmap.icon_print_fail)
                } else if (item.status == 3) {
                    holder.ivSelect!!.setBackgroundResource(R.mipmap.icon_done_pre)
                } else {
                    holder.ivSelect!!.setBackgroundResource(0)
                }
            } catch (ignored: Exception) {
            }

            return view
        }

        /** The views of one activity_selectfile_item row. */
        inner class ItemHolder(row: View) {
            var ivIcon: ImageView? = row.findViewById(R.id.imageView1)
            var ivSelect: ImageView? = row.findViewById(R.id.imageView2)
            var tvName: TextView? = row.findViewById(R.id.textView1)
            var tvSize: TextView? = row.findViewById(R.id.textView2)
        }
    }

    // Lists the failed files from the order info. Unlike the print list, it fills the size text
    // and the left icon.
    inner class PrintListFailedAdapter(private val data: List<Article>) : BaseAdapter() {

        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): Any {
            return data[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Same row and holder as the print list. Each failed row shows its file name, its amount
         * to two decimals, and the fail icon.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: LayoutInflater.from(parent.context)
                    .inflate(R.layout.activity_selectfile_item, parent, false).also { it.tag = ItemHolder(it) }
            try {
                val holder = view.tag as ItemHolder
                val item = data[position]
                holder.tvName!!.text = item.filename
                holder.tvSize!!.text = String.format("¥%.2f", item.payment_amount)
                holder.ivIcon!!.setBackgroundResource(R.mipmap.icon_print_fail)
            } catch (ignored: Exception) {
            }

            return view
        }

        /** The views of one activity_selectfile_item row. */
        inner class ItemHolder(row: View) {
            var ivIcon: ImageView? = row.findViewById(R.id.imageView1)
            var ivSelect: ImageView? = row.findViewById(R.id.imageView2)
            var tvName: TextView? = row.findViewById(R.id.textView1)
            var tvSize: TextView? = row.findViewById(R.id.textView2)
        }
    }

    // Status texts for the top bar title and the two status lines. MACHINE_PRINTING, the success
    // title and the failed title each fill both the title and the first status line.
    object InterfaceConstants {
        const val MACHINE_PREPARE = "准备中"
        const val MACHINE_PREPARE_DESCRIPTION = "正在准备打印，请稍候"
        const val MACHINE_PRINTING = "打印中"
        const val MACHINE_PRINTING_DESCRIPTION = "文件打印中，请勿离开"
        const val MACHINE_PRINTING_SCCUESS = "打印成功"
        const val MACHINE_PRINTING_SCCUESS_DESCRIPTION = "打印成功，请取走你的文件"
        const val MACHINE_PRINTING_FAILED = "打印失败"
        const val MACHINE_PRINTING_FAILED_DESCRIPTION = "失败文件金额24小时内原路返回"
    }
}
