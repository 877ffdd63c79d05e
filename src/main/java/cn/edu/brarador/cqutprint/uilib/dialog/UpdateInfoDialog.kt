/*
 * Shows a dialog fragment that cannot be cancelled, with a title and body read from its arguments,
 * a confirm action and a cancel action. Once downloading starts, updateProgress swaps the button
 * row for a progress bar. newInstance attaches no arguments, so the caller must set a Bundle
 * before the view is created, or onCreateView throws. The click listeners are read when a tap
 * happens, so they can be set before or after the view exists.
 */
package cn.edu.brarador.cqutprint.uilib.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.uilib.NumberProgressBar
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class UpdateInfoDialog : DialogFragment() {
    /**
     * Gets throttled confirm taps; when it is null, a confirm tap does nothing.
     */
    private var posClickListener: View.OnClickListener? = null
    /**
     * When this is null, a cancel tap dismisses the dialog instead.
     */
    private var negClickListener: View.OnClickListener? = null


    companion object {
        fun newInstance(): UpdateInfoDialog {
            return UpdateInfoDialog()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_update_info, container, false)
        val bundle = arguments!!
        val title = bundle.getString("title")
        // A missing or empty title or content keeps whatever text the layout already holds.
        if (!TextUtils.isEmpty(title)) {
            val tv_title = view.findViewById<TextView>(R.id.tvTitle)
            tv_title.text = title
        }
        val content = bundle.getString("content")
        if (!TextUtils.isEmpty(content)) {
            val tv_content = view.findViewById<TextView>(R.id.tv_content)
            tv_content.text = content
        }

        // Ignore repeated confirm taps within two seconds
        RxView.clicks(view.findViewById<TextView>(R.id.tvConfirm)!!)
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<Void> {
                    override fun call(aVoid: Void?) {
                        if (posClickListener != null) {
                            // The listener gets the confirm view, looked up again from the
                            // fragment's current view rather than the local one.
                            posClickListener!!.onClick(getView()!!.findViewById(R.id.tvConfirm))
                        }
                    }
                })
        // Unlike confirm, cancel taps are not throttled.
        view.findViewById<TextView>(R.id.tvCancle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (negClickListener != null) {
                    negClickListener!!.onClick(v)
                } else {
                    this@UpdateInfoDialog.dismiss()
                }
            }
        })
        return view
    }


    fun setOnPosClickListener(listener: View.OnClickListener?) {
        posClickListener = listener
    }

    fun setOnNegClickListener(listener: View.OnClickListener?) {
        negClickListener = listener
    }

    fun updateProgress(progress: Int) {
        // Does nothing if the view does not exist yet or has been destroyed. After the first call
        // the buttons stay hidden, so the dialog can then only be closed from code.
        view?.findViewById<NumberProgressBar>(R.id.progress_update)?.run {
            view!!.findViewById<LinearLayout>(R.id.ly_btns)!!.visibility = View.GONE
            view!!.findViewById<NumberProgressBar>(R.id.progress_update)!!.visibility = View.VISIBLE
            view!!.findViewById<NumberProgressBar>(R.id.progress_update)!!.setProgress(progress)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Needs an attached activity; the style comes from the app's resources.
        val dialog = Dialog(activity!!, R.style.MyAlertDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // This, the key listener and setCanceledOnTouchOutside(false) together leave the buttons
        // and code as the only ways to close the dialog.
        dialog.setCancelable(false)
        // Swallow the back key so the dialog cannot be dismissed with it
        dialog.setOnKeyListener { dialogInterface, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                // Returning true marks the back key-down as consumed. Other keys, and the back
                // key-up, fall through with false.
                return@setOnKeyListener true
            }
            false
        }
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
