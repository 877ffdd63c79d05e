/*
 * Shows a centered dialog whose content comes from a layout the caller chooses. The caller's
 * HandleView then binds that content. Callers take the shared dialog from getInstance, call
 * setResourceLayoutId and setHandleView, and then show it. onCreateView inflates the chosen
 * layout. Once the activity exists, onActivityCreated passes the root view to the handler.
 * Dismissing the dialog also removes the fragment from its manager.
 */
package cn.edu.brarador.cqutprint.uilib.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

import androidx.fragment.app.DialogFragment

import cn.edu.brarador.cqutprint.R

/**
 * use the instance directly
 *
 */

class CoinDialog : DialogFragment() {
    /**
     * Stays 0 until it is set. Inflating 0 throws, and onCreateView catches that.
     */
    private var resourceLayoutId : Int = 0
    private var handleView : HandleView? = null

    /**
     * Receives the inflated root view so the caller can find children and fill them in.
     */
    interface HandleView{ fun handle(view: View) }

    companion object {
        @Volatile
        @get:JvmName("sharedInstance")
        private var instance: CoinDialog? = null
        get() {
            if (field == null) {
                synchronized(this) {
                    if (field == null) {
                        field = CoinDialog()
                    }
                }
            }
            return field
        }
        /**
         * Every call returns the same object, because the shown code never clears the field. The
         * layout id and handler from an earlier use remain unless they are set again.
         */
        fun getInstance():CoinDialog{
            return instance!!
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = Dialog(activity!!, R.style.ActionSheetDialogStyle)
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //设置窗体
        val window = builder.window
        //设置 dialog 的边框
        window!!.decorView.setPadding(0, 0, 0, 0) //设置窗体边框，，
        //设置 窗体的样式
        val params = window.attributes
        // The dialog is centered, unlike the bottom-anchored sheets, but it still spans the full
        // width.
        params.gravity = Gravity.CENTER
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        return builder
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If inflation fails, for example because the id is 0 or is not a layout, an empty
        // LinearLayout is used, so the dialog shows empty instead of crashing.
        return try {
            inflater.inflate(resourceLayoutId,container,false)
        }catch(ex :Exception){
            LinearLayout(activity)
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            // Any exception thrown by the handler is swallowed, which can leave the view only
            // partly bound.
            handleView?.handle(view!!)
        }catch (ex:Exception){
        }
    }

    fun setResourceLayoutId(resourceLayoutId : Int){
        this.resourceLayoutId = resourceLayoutId
    }

    fun setHandleView(handleView : HandleView){
        this.handleView = handleView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The fragment is removed once the dialog closes. commitAllowingStateLoss lets this commit
        // go through even after the host has saved its state.
        if(fragmentManager != null){
            fragmentManager!!.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
