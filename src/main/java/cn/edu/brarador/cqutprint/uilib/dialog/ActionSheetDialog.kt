/*
 * Shows a bottom sheet with up to two option rows and a cancel row, each with a text and an icon
 * on its left. Callers create it with newInstance and set the texts and click listeners before it
 * is shown, because onCreateView reads them only once, when it builds the view. A row whose text
 * is null gets no click handler. For the two options, the text view is also hidden. A tap on a
 * wired row runs its listener, if any, and then dismisses the dialog.
 */
package cn.edu.brarador.cqutprint.uilib.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.edu.brarador.cqutprint.R

import com.pizidea.imagepicker.Util

import kotlin.jvm.JvmStatic

/**
 * use the function newInstance to create the instance...
 * set the listener...
 */

class ActionSheetDialog : DialogFragment() {

    /**
     * These texts are read only in onCreateView, so changes made after the view exists have no
     * effect.
     */
    private var firstText :String? = null
    private var secondText :String? = null
    private var cancelText :String? = null
    /**
     * If a listener is null, tapping its row only closes the dialog.
     */
    private var secondListener :View.OnClickListener? = null
    private var firstListener :View.OnClickListener? = null
    private var thirdListener :View.OnClickListener? = null
    /**
     * The three row layouts are exposed publicly. They are null until onCreateView has run.
     */
    var lyFromCamara :LinearLayout? = null
    var lyFromGallary :LinearLayout? = null
    var lyCancle :LinearLayout? = null

    companion object {
        @JvmStatic
        fun newInstance(): ActionSheetDialog {
            // This creates a plain instance with no arguments bundle, so the texts and listeners
            // exist only in the fields of this object.
            return ActionSheetDialog()
        }
    }

    fun setFirstText(firstText: String?) {
        this.firstText = firstText
    }

    fun setSecondText(secondText: String?) {
        this.secondText = secondText
    }

    fun setCancelText(cancelText: String?) {
        this.cancelText = cancelText
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_action_sheet, container, false)
        lyFromCamara = view.findViewById(R.id.ly_from_camara) as LinearLayout //第一个选项
        lyFromGallary = view.findViewById(R.id.ly_from_gallary) as LinearLayout //第二个选项
        lyCancle = view.findViewById(R.id.ly_cancle) as LinearLayout
        // If cancelText is null, the cancel row gets no text and no click handler and stays as the
        // layout defines it.
        if(cancelText != null) {
            // thirdListener is only ever called from this handler.
            lyCancle!!.setOnClickListener { v ->
                if (thirdListener != null) {
                    thirdListener!!.onClick(v)  //设置第三项的事件
                }
                dismiss()
            }
            (view.findViewById(R.id.cancle_text) as TextView).text = cancelText
            val coinDrawable = resources.getDrawable(R.mipmap.ic_pay_coin)
            // setCompoundDrawables draws at the drawable's own bounds. Setting them to a 30 dp
            // square, converted through Util.dp2px, gives the icon its size. The two option rows
            // below size their icons the same way.
            coinDrawable.setBounds(0,0,
                Util.dp2px(activity, 30.0f),
                Util.dp2px(activity, 30.0f)
            )
            (view.findViewById(R.id.cancle_text) as TextView).setCompoundDrawables(coinDrawable,null,null,null)
        }
        // If firstText is null, only the text view is hidden. The lyFromCamara row gets no click
        // handler.
        if(firstText != null) {
            (view.findViewById(R.id.firstText) as TextView).text = firstText
            lyFromCamara!!.setOnClickListener { v ->
                if (firstListener != null) firstListener!!.onClick(v)
                dismiss() }
            val coinDrawable = resources.getDrawable(R.mipmap.ic_alipay)
            coinDrawable.setBounds(0,0,
                Util.dp2px(activity, 30.0f),
                Util.dp2px(activity, 30.0f)
            )
            (view.findViewById(R.id.firstText) as TextView).setCompoundDrawables(coinDrawable,null,null,null)
        }else{
            (view.findViewById(R.id.firstText) as TextView).visibility = View.GONE
        }
        // The second option works like the first, using secondText, secondListener and
        // lyFromGallary.
        if (secondText != null) {
            (view.findViewById(R.id.secondText) as TextView).text = secondText
            lyFromGallary!!.setOnClickListener { v ->
                if (secondListener != null) secondListener!!.onClick(v)
                dismiss() }
            val coinDrawable = resources.getDrawable(R.mipmap.ic_wx_pay)
            coinDrawable.setBounds(0,0,
                Util.dp2px(activity, 30.0f),
                Util.dp2px(activity, 30.0f)
            )
            (view.findViewById(R.id.secondText) as TextView).setCompoundDrawables(coinDrawable,null,null,null)
        }else{
            (view.findViewById(R.id.secondText) as TextView).visibility = View.GONE
        }
        return view
    }

    /**
     * The window is set up the same way as in ActionSheet: no title, no decor padding, full width,
     * height that wraps its content, anchored at the bottom.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = Dialog(activity!!, R.style.ActionSheetDialogStyle)
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //设置窗体
        val window = builder.window
        //设置 dialog 的边框
        window!!.decorView.setPadding(0, 0, 0, 0) //设置窗体边框，，
        //设置 窗体的样式
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        return builder
    }

    fun setActionFirstOnClickListener(l : View.OnClickListener){
        this.firstListener = l
    }

    fun setActionSecondOnClickListener(l : View.OnClickListener){
        this.secondListener = l
    }

    /**
     * This listener takes effect only when cancelText was non-null at the time the view was
     * created.
     */
    fun setActionRhirdOnClickListener(l : View.OnClickListener){
        this.thirdListener = l
    }
}
