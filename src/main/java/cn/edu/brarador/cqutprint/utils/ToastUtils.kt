/*
 * Shows toasts using the application context passed to the constructor. The show*Toast methods
 * each build a new toast and store it in mToast. The showToast overloads reuse that stored toast,
 * change only its text, and post cancelRunnable on mHandler to end it after a given number of
 * milliseconds. The companion functions show a one-off long toast without touching instance state.
 */
package cn.edu.brarador.cqutprint.utils

import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.widget.Toast
import cn.edu.brarador.cqutprint.di.application.AppApplication

class ToastUtils(application: AppApplication) {
    private lateinit var mToast: Toast
    private var context: Context
    /**
     * The no-argument Handler uses the creating thread's Looper, so the instance must be built on
     * a thread that has one.
     */
    private val mHandler = Handler()
    /**
     * Cancels whichever toast mToast holds when it runs.
     */
    private val cancelRunnable = Runnable { mToast.cancel() }

    fun showShortToast(message: String) {
        mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        mToast.show()
    }

    fun showLongToast(message: String) {
        mToast = Toast.makeText(context, message, Toast.LENGTH_LONG)
        mToast.show()
    }

    fun showCenterToast(message: String) {
        mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        mToast.setGravity(Gravity.CENTER, 0, 0)
        mToast.show()
    }

    fun showTopToast(message: String) {
        mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        mToast.setGravity(Gravity.TOP, 0, 0)
        mToast.show()
    }

    /**
     * 短时间显示Toast
     *
     * @param mContext
     * @param resId  字符串资源Id
     * @param duration 显示时长
     */
    fun showToast(mContext: Context, resId: Int, duration: Int) {
        val refreshMsg = mContext.resources.getString(resId)
        // Drops any pending cancel, so a repeat call restarts the timer. For example, calling with
        // 3000 and then again 1000 ms later cancels the toast at 4000 ms, not at 3000 ms.
        mHandler.removeCallbacks(cancelRunnable)
        // A toast built earlier keeps its gravity and length; for example, after showCenterToast
        // this call still shows the new text centered.
        if (::mToast.isInitialized) {
            mToast.setText(refreshMsg)
        } else {
            mToast = Toast.makeText(mContext, refreshMsg, Toast.LENGTH_SHORT)
        }
        // The delay can only cut the toast short; it cannot keep the toast up past its own length.
        mHandler.postDelayed(cancelRunnable, duration.toLong())
        mToast.show()
    }

    /**
     * 短时间显示Toast
     *
     * @param mContext
     * @param text     显示文本
     * @param duration 显示时长
     */
    fun showToast(mContext: Context?, text: String, duration: Int) {
        mHandler.removeCallbacks(cancelRunnable)
        if (::mToast.isInitialized) {
            mToast.setText(text)
        } else {
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT)
        }
        mHandler.postDelayed(cancelRunnable, duration.toLong())
        mToast.show()
    }

    fun getToastUtil(): ToastUtils {
        return this
    }

    companion object {
        fun showToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }

        fun showToast(context: Context, message: Int) {
            Toast.makeText(context, context.getString(message), Toast.LENGTH_LONG).show()
        }
    }

    init {
        this.context = application
    }
}
