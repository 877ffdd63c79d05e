/*
 * Shows a full-screen, non-cancelable coupon list dialog whose title, content, mode, points count
 * and coupons all come from the fragment arguments read in onCreate. onViewCreated fills the text
 * views, builds the list adapter through initAdapter, optionally adds a points header, and only
 * then attaches the adapter to the RecyclerView. The dialog closes only through the close view.
 * That view dismisses first and then notifies the listener registered with
 * setOnComfirmClickListener, which is held only through a weak reference.
 */
package cn.edu.brarador.cqutprint.uilib.dialog

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.Coupon
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import java.lang.ref.WeakReference

/**
 * 优惠券弹窗
 */
class CouponDialog : DialogFragment() {
    var title: String? = null
    var content: String? = null
    /**
     * Only the value 1 has an effect: it relabels the confirm button in onViewCreated.
     */
    var type: Int = 0
    /**
     * Read from the "yuzi" argument. Any non-zero value adds a header row showing this number
     * above the coupons, and zero means no header.
     */
    var points: Int = 0
    /**
     * Filled once in onCreate and given to the adapter in initAdapter as the list's data.
     */
    private val data: MutableList<Coupon> = ArrayList()
    private var adapter: BaseRecyclerAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            title = arguments.getString("title")
            content = arguments.getString("content")
            type = arguments.getInt("type")
            points = arguments.getInt("yuzi")
            // A missing "coupon" list leaves data empty instead of failing, so the dialog shows no
            // coupon rows.
            val dataTemp = arguments.getParcelableArrayList<Coupon>("coupon")
            if (dataTemp != null) {
                Log.d("lzs", "Coupon size " + dataTemp.size)
                data.addAll(dataTemp)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent drops the root's XML layout params, so full width and
        // content height are set by hand on the next line.
        val view = inflater.inflate(R.layout.dialog_coupon_new, null)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    private var onClickListenerWeakReference: WeakReference<View.OnClickListener>? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (type == 1) {
            (requireView().findViewById<View>(R.id.btn_confirm) as Button).text = "去充值"
        }

        view.findViewById<View>(R.id.rl_close).setOnClickListener{
            dismiss()
            // Dismissal always happens, and the callback is optional. If none was registered, or
            // the weakly held listener has already been garbage collected, get() yields null and
            // nothing more runs.
            if (onClickListenerWeakReference == null) {
                return@setOnClickListener
            }
            val onClickListener =onClickListenerWeakReference!!.get()
            onClickListener?.onClick(it)
        }


        val tvTitle = requireView().findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title
        val tvContent = requireView().findViewById<TextView>(R.id.tv_content)
        tvContent.text = content
        // Must run before the points block below, which dereferences adapter with !!.
        initAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireActivity())

        if(points != 0){
            adapter!!.setHeaderViewLayout(R.layout.item_coupon_yuzi)
            adapter!!.setListener(object : BaseRecyclerAdapter.ViewListener {
                override fun setView(holder: BaseRecyclerViewHolder) {
                    // Fills tv_points in the header row with the points value.
                    holder.setText(R.id.tv_points, "" + points.toString())
                }

                override fun clickEmptyView() {
                }

            })
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun initAdapter() {
        adapter = BaseRecyclerAdapter(requireActivity(), data, R.layout.pop_coupon_item, object : ItemHandleCallBack<Coupon> {
            override fun handle(holder: BaseRecyclerViewHolder, t: Coupon, position: Int) {
                val type =holder.getView<TextView>(R.id.tv_coupon_type)
                type.setTextColor(resources.getColor(R.color.white))
                holder.setText(R.id.tv_inlet,t.discount_rules)
                holder.setText(R.id.tv_coupon_type, t.coupon_type_name)
                // The formatted money is written first and is overwritten below for type 3
                // coupons.
                holder.setText(R.id.tv_discount_money, CommonUtil.moneyFormat(t.discount_money))
                holder.setText(R.id.tv_time, "有效期:" + t.start_time + "至" + t.end_time)
                holder.setText(R.id.tv_print_service_type_name_str, "适用打印:" + t.print_service_type_name_str)
                holder.setText(R.id.tv_platform, t.region_limit.toString() + "/" + t.app_name_str)
                // Type 3 coupons show a rate instead of an amount. With a discount_rate of 8.5 the
                // row reads "8.5" followed by 折, while any other type keeps the formatted
                // discount_money followed by 元.
                if (t.coupon_type == 3) {
                        holder.setText(R.id.tv_discount_money, "" + t.discount_rate.toString())
                        holder.setText(R.id.tv_money_symbol, "折")
                    }else{
                    holder.setText(R.id.tv_money_symbol, "元")
                }
            }
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.SignSuccessDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The window is stretched to fill the screen in both directions, and the inflated layout
        // sizes the visible content inside it.
        val lp = dialog.window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.setBackgroundDrawable(resources.getDrawable(R.drawable.shape_corner_transprent_top))
        dialog.window!!.attributes = lp
        dialog.onWindowAttributesChanged(lp)
        // Together with the back-key listener and the outside-touch setting, this leaves the close
        // view as the only way to dismiss the dialog.
        dialog.setCancelable(false)
        // Swallow the back key so the dialog can only be closed from its own buttons
        dialog.setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN }
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Only a weak reference is stored, so the caller must keep the listener strongly reachable or
     * it may never fire when the close view is tapped.
     */
    fun setOnComfirmClickListener(l: View.OnClickListener) {
        onClickListenerWeakReference = WeakReference(l)
    }
}
