/*
 * Shows a bottom-anchored list of strings as a dialog fragment and reports which one the user
 * taps. Callers take the shared sheet from getInstance, put an "items" string list in its
 * arguments, optionally set a listener, and then show it. onCreate reads the list, and
 * onCreateDialog shapes the window. onActivityCreated fills the RecyclerView from the list and
 * wires the rows and the cancel button. onDestroy drops the listener and the shared reference, so
 * the next request builds a new sheet.
 */
package cn.edu.brarador.cqutprint.uilib.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack

/**
 * Action Sheets
 * 条目列表模式
 */
class ActionSheet : DialogFragment()
{
    /**
     * One shared ActionSheet per process, created lazily with double-checked locking on the
     * companion object. Items and the listener set on it stay in place until the sheet is destroyed.
     */
    companion object {
        @Volatile
        @get:JvmName("sharedInstance")
        private var instance: ActionSheet? = null
            get() {
                if (field == null) {
                    synchronized(this) {
                        if (field == null) {
                            field = ActionSheet()
                        }
                    }
                }
                return field
            }

        /**
         * The instance getter creates the object on first read, so the !! cannot fail. After
         * onDestroy clears the field, the next call returns a fresh sheet that needs new arguments
         * and a new listener.
         */
        fun getInstance(): ActionSheet {
            return instance!!
        }
    }

    /**
     * When this is null, tapping an item only closes the sheet.
     */
    private var listener: OnItemClickListener? = null
    private var items:ArrayList<String> = ArrayList()

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onDestroy() {
        super.onDestroy()
        listener = null
        // This takes the same lock as the getter and compares by identity. That way a destroyed
        // sheet never clears a newer instance that has already replaced it.
        synchronized(ActionSheet) {
            if (instance === this) {
                instance = null
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, item: String?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The arguments must hold a string ArrayList under "items". If there are no arguments or
        // no such key, the !! throws and creation fails.
        super.onCreate(savedInstanceState)
        // 获取条目列表
        this.items = arguments!!.getStringArrayList("items")!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        //创建 dialog
        val builder = Dialog(activity!!, R.style.ActionSheetDialogStyle)
        // The dialog has no title and uses the sheet style. Its decor padding is removed so that
        // the content reaches the screen edges.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //设置窗体
        val window = builder.window!!
        //设置 dialog 的边框
        window.decorView.setPadding(0, 0, 0, 0) //设置窗体边框，，
        //设置 窗体的样式
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Assigning the attributes back is what applies the changed gravity and size to the
        // window.
        window.attributes = params
        return builder
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater.inflate(R.layout.normal_action_sheet,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // recyclerView
        view!!.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(activity)
        // 创建adapter, 设置
        view!!.findViewById<RecyclerView>(R.id.list).adapter = BaseRecyclerAdapter(activity!!, items, R.layout.action_sheet_item, object:ItemHandleCallBack<String>{
            // Each row shows its string and reports its position together with that text. For
            // example, with items ["A","B"], tapping the second row calls onItemClick(1, "B") and
            // then closes the sheet.
            override fun handle(holder: BaseRecyclerViewHolder, item: String, position: Int) {
                (holder.getView(R.id.list_item) as TextView).text = item   //设置 条目文字，，
                // 监听器设置
                (holder.getView(R.id.list_item) as TextView).setOnClickListener {
                    if (listener != null) {
                        listener!!.onItemClick(position, item)
                    }
                    // The sheet is dismissed whether or not a listener is set.
                    dismiss()
                }
            }
        })

        // cancel/取消 按钮 ，
        view!!.findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
    }
}
