/*
 * Adapts a list of print orders for an ExpandableListView: each order is a group row, and each
 * file in the order's filelist is a child row. When the list is empty, a single placeholder group
 * shows an empty-state picture and text and has no children. Child rows use two view types:
 * ordinary files show a thumbnail, name and price, while the last file of each order also carries
 * the order summary, pickup code, sharing, refund and appointment sections. Row views keep their
 * holders in the view tag so that recycled views skip the findViewById calls. An optional callback
 * runs after each group row and each last child row is bound, and changeData replaces the list and
 * redraws.
 */
package cn.edu.brarador.cqutprint.module.myorder2

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.OrderItem
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PreMachineParams
import cn.edu.brarador.cqutprint.module.print.view.PreOrderActivity
import cn.edu.brarador.cqutprint.utils.DateUtils
import cn.edu.brarador.cqutprint.utils.ToastUtils

import com.umeng.analytics.MobclickAgent

import java.util.Date

class OrderExpandableListAdapter(private val context: Context, private var orderlist: List<OrderItem>) : BaseExpandableListAdapter() {

    /**
     * Hook for outside code to add its own binding or listeners. The group overload runs at the
     * end of getGroupView, and the child overload runs only for the last child of an order, before
     * the adapter sets that row's own fields.
     */
    interface ItemHandleCallBack<T> {
        fun handle(holder: ChildHolder, item: T, position: Int, childPosition: Int)
        fun handle(holder: GroupHolder, item: T, position: Int)
    }

    /**
     * Replaces the whole backing list rather than merging into it. notifyDataSetChanged makes the
     * list request counts and views again from the new data.
     */
    fun changeData(orderlist: List<OrderItem>) {
        this.orderlist = orderlist
        notifyDataSetChanged()
    }

    var handle: ItemHandleCallBack<OrderItem>? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Serves two purposes: it is the group count when there are no orders (one placeholder row),
     * and it is the view type of that placeholder row.
     */
    private val EMPTY_TYPE = 1

    override fun getGroupCount(): Int {
        // An empty list still reports one group, so the list has a row on which to show the
        // empty-state view.
        return if (orderlist.isEmpty()) {
            EMPTY_TYPE
        } else orderlist.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return orderlist[groupPosition]
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Type 1 marks the last file of the order and type 0 marks every other file. For example, with
     * three files, positions 0 and 1 are type 0 and position 2 is type 1. A null filelist throws
     * here.
     */
    override fun getChildType(groupPosition: Int, childPosition: Int): Int {
        val filelist = orderlist[groupPosition].filelist
        return if (childPosition != filelist!!.size - 1) {
            0
        } else {
            1
        }
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // The placeholder group of an empty list has no children, so the lookup below never runs
        // against an empty list.
        if (orderlist.isEmpty()) return 0
        val filelist = orderlist[groupPosition].filelist
        return filelist!!.size
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        val filelist = orderlist[groupPosition].filelist
        return filelist!!.size.toLong()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return if (orderlist.isEmpty()) {
            EMPTY_TYPE.toLong()
        } else orderlist.size.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        var groupConvertView = convertView
        // The placeholder view is inflated fresh on every call and never put in the holder cache.
        // It returns before any GroupHolder is read.
        if (getGroupType(groupPosition) == EMPTY_TYPE) {
            val emptyView = inflater.inflate(R.layout.layout_lib_empty_view, parent, false)
            emptyView.findViewById<ImageView>(R.id.image).setImageResource(R.mipmap.no_print_list)
            emptyView.findViewById<TextView>(R.id.tv_empty).text = context.getString(R.string.no_data_content)
            emptyView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return emptyView
        }

        var holder: GroupHolder? = null
        // getGroupTypeCount is 2, so a recycled convertView always comes from an order row of the
        // same type. This is why the tag can be cast to GroupHolder without a check.
        if (groupConvertView == null) {
            groupConvertView = inflater.inflate(R.layout.expandable_list_item_myorder_group, parent, false)
            holder = GroupHolder()
            holder.tvCode = groupConvertView.findViewById(R.id.tvCode)
            holder.tvPrintStatus = groupConvertView.findViewById(R.id.tv_print_status)
            holder.ivDelete = groupConvertView.findViewById(R.id.iv_delete)
            holder.error_layout = groupConvertView.findViewById(R.id.error_layout)
            holder.refund_creattime = groupConvertView.findViewById(R.id.refund_creattime)
            holder.refund_reason = groupConvertView.findViewById(R.id.refund_reason)
            holder.error_status = groupConvertView.findViewById(R.id.error_status)
            holder.total_payamount = groupConvertView.findViewById(R.id.total_payamount)
            holder.reject_reason = groupConvertView.findViewById(R.id.reject_reason)
            holder.groupLayout = groupConvertView
            groupConvertView.tag = holder
        } else {
            holder = groupConvertView.tag as GroupHolder
        }
        // If groupPosition is at or past the end of the list, the previous order is used instead
        // of reading out of bounds.
        val order = if(orderlist.size <= groupPosition) orderlist[groupPosition-1] else orderlist[groupPosition]
        // A nonzero refund_work_order_id means the order has a refund record, so the refund block
        // is shown. Any other order hides the block, which also clears what a recycled view showed
        // for an earlier order.
        if (order.refund_work_order_id != 0) {
            holder?.error_layout!!.visibility = View.VISIBLE
            holder?.refund_creattime!!.text = Html.fromHtml(context.getString(R.string.create_time_error, order.create_time))
            holder?.refund_reason!!.text = Html.fromHtml(context.getString(R.string.refund_reason_error, order.refund_reason_name))
            holder?.error_status!!.text =order.refund_status_name
            // The file count here comes from file_list, while the child rows read filelist.
            holder?.total_payamount!!.text = Html.fromHtml(context.getString(R.string.refund_money_error, order.file_list!!.size, order.refund_amount.toString()))
            // The reject reason appears only for a non-null, non-empty description. Otherwise it
            // is set to GONE, so a recycled row never keeps an older order's text.
            if(order.refund_description != null && order.refund_description !="") {
                holder?.reject_reason?.text = Html.fromHtml(context.getString(R.string.reject_reason_error, order.refund_description))
                holder?.reject_reason?.visibility = View.VISIBLE
            }else holder?.reject_reason?.visibility = View.GONE
        } else {
            holder?.error_layout!!.visibility = View.GONE
        }

        holder.tvCode!!.text = context.resources.getString(R.string.order_number, order.order_type_name, order.order_number.toString())
        // Runs after the default binding, so the callback can override anything set above.
        handle?.handle(holder, order, groupPosition)
        return groupConvertView!!
    }

    override fun getGroupTypeCount(): Int {
        /**
         * 打印无数据显示View
         */
        return 2
    }

    /**
     * The list passes in a convertView that matches the child type, so a last-child layout is only
     * reused for another last child. For the other rows, the fields that only the last layout has
     * stay null in the holder.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, childConvertView: View?, parent: ViewGroup?): View {
        var convertView = childConvertView
        val holder: ChildHolder
        if (convertView == null) {
            holder = ChildHolder()
            // Only the last-file layout has the order-level views. These fields are looked up here
            // and left null for ordinary file rows, which is why later blocks check for null
            // before using them.
            if (getChildType(groupPosition, childPosition) == 1) {
                convertView = inflater.inflate(R.layout.expandable_list_item_myorder_child_last, parent, false)
                holder.tvDescription = convertView.findViewById(R.id.tvDescription)

                holder.tvTotalMoney = convertView.findViewById(R.id.tv_total_money)
                holder.btnAddOrderAgain = convertView.findViewById(R.id.btn_addorder_again)
                holder.pick_code = convertView.findViewById(R.id.pick_code)
                holder.order_status = convertView.findViewById(R.id.order_status)
                holder.share_print = convertView.findViewById(R.id.share_print)
                holder.refund_bt = convertView.findViewById(R.id.refund_bt)

                holder.share_question = convertView.findViewById(R.id.share_question)
                holder.share_layout = convertView.findViewById(R.id.share_layout)


                holder.verify_code = convertView.findViewById(R.id.verify_code)
                holder.deadline = convertView.findViewById(R.id.deadline)
                holder.one_copy = convertView.findViewById(R.id.one_copy)
                holder.pre_layout = convertView.findViewById(R.id.pre_layout)

                holder.terminal_icon = convertView.findViewById(R.id.terminal_icon)
                holder.content_pre = convertView.findViewById(R.id.content_pre)
                holder.content_pre_time = convertView.findViewById(R.id.content_pre_time)
                holder.content_pre_phone = convertView.findViewById(R.id.content_pre_phone)
                holder.re_pre_order = convertView.findViewById(R.id.re_pre_order)
                holder.copy_phone = convertView.findViewById(R.id.copy_phone)
                holder.childLayout = convertView
            } else {
                convertView = inflater.inflate(R.layout.expandable_list_item_myorder_child, parent, false)
            }
            // These three views exist in both child layouts, so they are looked up for both types.
            holder.ivThumb = convertView!!.findViewById(R.id.iv_thumb)
            holder.tvMoney = convertView.findViewById(R.id.tvMoney)
            holder.tvFileName = convertView.findViewById(R.id.tvFileName)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ChildHolder
        }

        val order = orderlist[groupPosition]
        val filelist = order.filelist
        val article = filelist!![childPosition]
        holder.tvMoney!!.text = article.payment_amount.toString() + "元"

        // filename
        val fileName = article.filename
        holder.tvFileName!!.text = fileName
        // Suffix checks run in sequence, and a later match overwrites an earlier one.
        // "Report.DOCX" becomes "report.docx" and gets ic_word. A name with none of the listed
        // suffixes keeps 0, so the thumbnail shows no image.
        val lowerCase = fileName!!.toLowerCase()
        var imageResource = 0
        imageResource = if (lowerCase.endsWith("doc") || lowerCase.endsWith("docx")) {
            R.mipmap.ic_word
        } else {
            0
        }
        if (lowerCase.endsWith("pdf")) {
            imageResource = R.mipmap.ic_pdf
        }
        if (lowerCase.endsWith("xls") || lowerCase.endsWith("xlsx")) {
            imageResource = R.mipmap.ic_excel
        }
        if (lowerCase.endsWith("ppt") || lowerCase.endsWith("pptx")) {
            imageResource = R.mipmap.ic_ppt
        }
        if (lowerCase.endsWith("jpeg") || lowerCase.endsWith("jpg") || lowerCase.endsWith("png")) {
            imageResource = R.mipmap.ic_photo
        }
        holder.ivThumb!!.setImageResource(imageResource)

        if (getChildType(groupPosition, childPosition) == 1) { //最后一个文件
            // The callback runs before the adapter sets visibility, text and listeners below, so
            // those settings take priority over the callback's changes to the same views.
            handle?.handle(holder, order, groupPosition, childPosition)

            if (holder.btnAddOrderAgain != null) {
                // When order_type_code is 2, the reorder, share and share-help views are hidden.
                // Every other type shows them again, so a recycled row is reset.
                if (order.order_type_code == 2) {
                    holder.btnAddOrderAgain?.visibility = View.GONE
                    holder.share_print?.visibility = View.GONE
                    holder.share_question?.visibility = View.GONE
                } else {
                    holder.btnAddOrderAgain?.visibility = View.VISIBLE
                    holder.share_print?.visibility = View.VISIBLE
                    holder.share_question?.visibility = View.VISIBLE
                }

                //取件码的显示
                if (order.order_status_code == 2) {
                    holder.pick_code!!.setTextColor(context.resources.getColor(R.color.app_yellow))//设置颜色
                    holder.order_status!!.setTextColor(context.resources.getColor(R.color.app_yellow))//设置颜色
                  } else {
                    holder.pick_code!!.setTextColor(Color.parseColor("#dddddd"))
                    holder.order_status!!.setTextColor(Color.parseColor("#dddddd"))
                }

                holder.pick_code!!.text = context.resources.getString(R.string.pick_code) + order.verification_code
                holder.order_status!!.text = order.order_status_name

                //点击分享和取消分享的时候的改变
                if (order.share_info != null) {
                    holder.share_print!!.text = context.resources.getString(R.string.cancel_share_print)//已分享的状态就是取消分享的UI
                    holder.share_print!!.background = context.resources.getDrawable(R.drawable.shape_light_black_corner_btn)//黑色的边框
                    holder.share_layout!!.visibility = View.VISIBLE
                    holder.deadline!!.text = order.share_info!!.expire_time!!.substring(0, 10) + "到期"
                    holder.verify_code!!.text = order.share_info!!.verification_code

                    // The listener is set again on every bind so that a recycled row copies the
                    // current order's share code, not a code captured for an earlier order.
                    holder.one_copy!!.setOnClickListener {
                        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        MobclickAgent.onEvent(context, "myorder_shareprint_copy")
                        cmb.text = order.share_info!!.verification_code
                        ToastUtils.showToast(context, "复制成功，可以发给朋友们了。")
                    }
                } else {
                    holder.share_print!!.text = context.resources.getString(R.string.share_print)//未分享的状态就是分享打印的UI
                    holder.share_print!!.background = context.resources.getDrawable(R.drawable.shape_my_order_share_order_btn)
                    holder.share_layout!!.visibility = View.GONE
                }

                Log.i("order_status", "${order.order_status_code}")
                // Statuses 3 and 4 never show a refund button. All other statuses show it, then
                // status 7 may hide it again based on time.
                if (order.order_status_code == 4 || order.order_status_code == 3) {
                    holder.refund_bt!!.visibility = View.GONE
                } else {

                        holder.refund_bt!!.visibility = View.VISIBLE

                    // For status 7, the button reads as the refund-error action and stays visible
                    // only within 48 hours after endtime. The limit is 1000*60*60*48 = 172,800,000
                    // ms, which fits in an Int. If 50 hours have passed, leftTime is 180,000,000,
                    // so the button is hidden.
                    if (order.order_status_code == 7) {
                        holder.refund_bt!!.text = context.getString(R.string.refund_error)
                        val currentTime = Date()
                        val endTime = DateUtils.parseDate(order.endtime)
                        val leftTime = currentTime.time - endTime.time
                        if (leftTime >= 1000 * 60 * 60 * 48) { // 大于两天时，退款按钮 消失
                            holder.refund_bt?.visibility = View.GONE
                        } else {
                            holder.refund_bt?.visibility = View.VISIBLE
                        }
                    } else {
                        holder.refund_bt!!.text = context.getString(R.string.refund_apply)
                    }
                }
            }

            if (holder.tvDescription != null) {
                // Builds a string from the file count, for example 3 files gives "共3个文件".
                holder.tvDescription!!.text = "共" + filelist.size + "个文件"
            }

            // The appointment block needs appointment_info with a non-null machine_addr and a row
            // that has pre_layout. Even then, it is shown only while order_status_code is 2. Every
            // other case hides the layout.
            if (order.appointment_info != null && holder.pre_layout != null && order.appointment_info!!.machine_addr != null) {
                val pre_data = order.appointment_info!!
                if (order.order_status_code == 2) {
                    holder.pre_layout!!.visibility = View.VISIBLE
                    holder.content_pre!!.text = Html.fromHtml(context.getString(R.string.pre_content, pre_data.machine_addr, pre_data.estimated_time))
                    holder.content_pre_time!!.text = Html.fromHtml(context.getString(R.string.pre_time_before, pre_data.appointment_day + " " + pre_data.time_frame))

                    // A reward_amount of exactly 0.0 hides the admin phone line and its copy
                    // button. Any other value shows them with admin_cellphone.
                    if (order.reward_amount == 0.0) {
                        holder.content_pre_phone!!.visibility = View.GONE
                        holder.copy_phone!!.visibility = View.GONE
                    } else {
                        holder.content_pre_phone!!.visibility = View.VISIBLE
                        holder.copy_phone!!.visibility = View.VISIBLE
                        holder.content_pre_phone!!.text = Html.fromHtml(context.getString(R.string.pre_phone_before, pre_data.admin_cellphone))
                    }

                    // Reopens the appointment screen with a PreMachineParams that holds the
                    // order's files, its id and the sum of their pages. For example, files of 3
                    // and 5 pages give total_page 8. The current appointment_info is passed as
                    // "repre_data".
                    holder.re_pre_order!!.setOnClickListener {
                        val intent = Intent(context, PreOrderActivity::class.java)
                        val orderbean = PreMachineParams()
                        orderbean.file_list = order.filelist
                        orderbean.order_id = order.order_id

                        var pagetotal = 0
                        for (article in order.filelist!!) {
                            pagetotal += article.file_totalpage
                        }

                        orderbean.total_page = pagetotal
                        intent.putExtra("params", orderbean)
                        intent.putExtra("repre_data", order.appointment_info)
                        context.startActivity(intent)
                    }

                    // Copies the appointment's admin phone number to the clipboard.
                    holder.copy_phone!!.setOnClickListener {
                        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cmb.text = order.appointment_info!!.admin_cellphone
                        ToastUtils.showToast(context, "复制成功")
                    }
                } else {
                    holder.pre_layout!!.visibility = View.GONE
                }
            } else {
                holder.pre_layout!!.visibility = View.GONE
            }

            // Only the last-file layout has the total-price view.
            if (holder.tvTotalMoney != null) {
                //判断打印有没有点赞
                if (order.reward_amount == 0.0) {
                    holder.tvTotalMoney!!.text = order.price_after_discount.toString() + "元"
                } else {
                    holder.tvTotalMoney!!.text = context.getString(R.string.money_before,
                            (order.price_after_discount.toFloat() + 1f).toString())
                }
            }
        }


        return convertView
    }

    override fun getChildTypeCount(): Int {
        return 2
    }

    /**
     * Placeholder rows get EMPTY_TYPE (1). Real orders use the base adapter's default type, 0,
     * which keeps both types within getGroupTypeCount.
     */
    override fun getGroupType(groupPosition: Int): Int {
        return if (orderlist.isEmpty()) {
            EMPTY_TYPE
        } else super.getGroupType(groupPosition)
    }

    /**
     * Returns the file object for the row, using the same lookup getChildView uses. A null
     * filelist throws here.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        val article = orderlist[groupPosition]
        val filelist = article.filelist
        return filelist!![childPosition]
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    /**
     * Holds the views of one child row. Only ivThumb, tvFileName and tvMoney are filled for every
     * child. The other fields are set only for the last-file layout and stay null otherwise.
     */
    inner class ChildHolder {
        var ivThumb //文件缩略图
                : ImageView? = null
        var tvFileName //文件名
                : TextView? = null
        var tvMoney //文件单价
                : TextView? = null
        var tvDescription: TextView? = null
        var tvTotalMoney //总金额
                : TextView? = null
        var pick_code: TextView? = null
        var order_status: TextView? = null
        var share_print: Button? = null
        var refund_bt: Button? = null
        var btnAddOrderAgain: Button? = null
        var share_question: ImageView? = null
        var share_layout: ConstraintLayout? = null
        var childLayout: View? = null
        var verify_code: TextView? = null
        var one_copy: TextView? = null
        var deadline: TextView? = null

        /**
         * These views belong to the appointment section, which getChildView shows only under the
         * conditions checked there.
         */
        var pre_layout: ConstraintLayout? = null
        var terminal_icon: ImageView? = null
        var content_pre: TextView? = null
        var content_pre_time: TextView? = null
        var content_pre_phone: TextView? = null
        var re_pre_order: Button? = null
        var copy_phone: TextView? = null
     }

    /**
     * Holds the views of one order group row and is stored in that row's tag. The placeholder row
     * never uses it.
     */
    inner class GroupHolder {
        var tvCode //订单号
                : TextView? = null
        var tvPrintStatus: TextView? = null
        var ivDelete //删除
                : ImageView? = null
        var error_layout: ConstraintLayout? = null  //有关退款、拒绝接单
        /**
         * These four views are filled only when the order has a refund record and are otherwise
         * hidden along with error_layout.
         */
        var refund_creattime: TextView? = null
        var refund_reason: TextView? = null
        var error_status: TextView? = null
        var total_payamount: TextView? = null
        var reject_reason : TextView?= null      //拒绝接单原因
        var groupLayout //整个Group布局
                : View? = null
    }
}
