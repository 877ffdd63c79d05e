/*
 * Shows a full-screen dialog with a seven-day sign-in calendar and reward buttons. onCreate copies
 * the argument bundle into fields. onActivityCreated then runs setInterface for each
 * SignActiveBody to fill the day cells and the title, and chooses texts and button visibility from
 * points and isSignAndWatch. The throttled confirm button dismisses the dialog, logs an analytics
 * event and opens an ad through AdUtil, posting a RewardVideoEvent on the Bus when the ad
 * succeeds. The sign-in button posts RewardVideoEvent(0, 0) straight away.
 */
package cn.edu.brarador.cqutprint.uilib.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.Coupon
import cn.edu.brarador.cqutprint.api.domain.SignActiveBody
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.home.view.DailyTaskActivity
import cn.edu.brarador.cqutprint.utils.AdUtil
import cn.edu.brarador.cqutprint.utils.ToastUtils

import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.Bus
import com.umeng.analytics.MobclickAgent

import java.util.concurrent.TimeUnit

class SignActivityDialog : DialogFragment() {

    internal var message: String? = null
    /**
     * Read from the "yuzi" key. Non-zero puts the dialog in post-sign mode: the sign-in button is
     * hidden, the confirm button offers a video, and the day counts show. Zero is pre-sign mode.
     */
    internal var points: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments every field keeps its default and data stays empty, so setInterface
        // never runs.
        if (arguments != null) {
            // getInt gives 0 when the key is absent; setInterface treats 0 as no streak and puts
            // day 1's points in the title.
            continuoussign = arguments!!.getInt("continuoussign")
            if (arguments!!.containsKey("coupon")) {
                // The !! throws if the key exists but holds null.
                coupons = arguments!!.getParcelableArrayList<Coupon>("coupon")!!
            }
            if (arguments!!.containsKey("yuzi")) {
                points = arguments!!.getInt("yuzi")
            }
            if (arguments!!.containsKey("current_day_points")) {
                current_day_points = arguments!!.getInt("current_day_points")
            }
            if (arguments!!.containsKey("signtimes")) {
                signtimes = arguments!!.getInt("signtimes")
            }
            if (arguments!!.containsKey("message")) {
                message = arguments!!.getString("message")
            }
            if (arguments!!.containsKey("isSignAndWatch")) {
                isSignAndWatch = arguments!!.getBoolean("isSignAndWatch")
            }
            // signActive is required whenever arguments exist; the !! throws if it is missing.
            val list = arguments!!.getParcelableArrayList<SignActiveBody>("signActive")!!
            // data is filled only here and read in onActivityCreated, so this must run first.
            data.addAll(list)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both window dimensions are set to MATCH_PARENT below, so the dialog covers the screen
        // whatever size the layout asks for.
        val dialog = Dialog(requireActivity(), R.style.SignSuccessDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val params = dialog.window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.setBackgroundDrawable(resources.getDrawable(R.drawable.shape_corner_transprent_top))
        dialog.window!!.attributes = params
        dialog.onWindowAttributesChanged(params)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null root drops the layout root's layout_ attributes; the window size
        // comes from onCreateDialog.
        return inflater.inflate(R.layout.dialog_sign_activity_new, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Entries are handled in list order, so a later entry can overwrite the title set by an
        // earlier one.
        var i = 0
        val size = data.size
        while (i < size) {
            setInterface(data[i])
            i++
        }
        (requireView().findViewById<View>(R.id.last_day) as TextView).text = Html.fromHtml(requireContext().getString(R.string.last_sign_day,
                continuoussign.toString()))
        (requireView().findViewById<View>(R.id.total_sign_days) as TextView).text = Html.fromHtml(requireContext().getString(R.string.total_sign_days, signtimes.toString()))
        // INVISIBLE keeps the confirm button's space, and its click subscription below is still
        // attached.
        if (isSignAndWatch) {
            val confirmButton = requireView().findViewById<View>(R.id.btn_confirm) as Button
            confirmButton.visibility = View.INVISIBLE
        }
        // Example: points 5 hides sign-in, puts the film icon and the video text on confirm, and
        // shows both day counts. Points 0 replaces any title written by setInterface with
        // current_day_points and hides the counts.
        if (points != 0) {
            val signInButton = requireView().findViewById<View>(R.id.signin) as Button
            signInButton.visibility = View.GONE
            val drawable = resources.getDrawable(R.mipmap.icon_white_film)
            // setCompoundDrawables uses the drawable's own bounds, so without setBounds the icon
            // has zero size and does not show.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight) //设置边界
            (requireView().findViewById(R.id.btn_confirm) as Button).setCompoundDrawables(drawable, null, null, null) //画在左边
            (requireView().findViewById(R.id.btn_confirm) as Button).text = getString(R.string.watch_video_yuzi)
            (requireView().findViewById<View>(R.id.last_day) as TextView).visibility = View.VISIBLE
            (requireView().findViewById<View>(R.id.total_sign_days) as TextView).visibility = View.VISIBLE
        } else {
            (requireView().findViewById<View>(R.id.title) as TextView).text = requireContext().getString(R.string.today_cangetyuzi_x, current_day_points)
            (requireView().findViewById<View>(R.id.last_day) as TextView).visibility = View.INVISIBLE
            (requireView().findViewById<View>(R.id.total_sign_days) as TextView).visibility = View.INVISIBLE
        }
        // throttleFirst passes only the first click in each 2-second window, so a quick double tap
        // opens the ad once.
        RxView.clicks(requireView().findViewById(R.id.btn_confirm) as Button)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    this.dismiss()
                    // The event name tells pre-sign mode (points 0) from post-sign mode.
                    if (points == 0) {
                        MobclickAgent.onEvent(context, "watch_video_add_coin_click")
                    } else {
                        MobclickAgent.onEvent(context, "checkin_watch_video_click")
                    }
                    // The cast throws ClassCastException if the host activity is not a
                    // BaseActivity.
                    AdUtil.getInstance(requireActivity() as BaseActivity).showDialog(object : AdUtil.AdListener {
                        override fun onSuccess(tag: Int) {
                            // The second argument marks the source: 2 for the pre-sign video
                            // (amount 0), 1 for the post-sign video carrying points. The sign-in
                            // button uses 0.
                            if (points == 0) {
                                Bus.getDefault().post(DailyTaskActivity.RewardVideoEvent(points, 2))
                            } else {
                                Bus.getDefault().post(DailyTaskActivity.RewardVideoEvent(points, 1))
                            }
                        }

                        // A failed ad posts nothing, and the dialog is already dismissed.
                        override fun onFail() {

                        }

                    })
                    // The toast is shown as soon as the ad is requested, without waiting for
                    // onSuccess.
                    if (message != null) {
                        ToastUtils.showToast(requireActivity(), message!!)
                    }
                }
        (requireView().findViewById<View>(R.id.signin) as Button).setOnClickListener {
            // Posts a zero-amount event with source 0, then closes the dialog.
            Bus.getDefault().post(DailyTaskActivity.RewardVideoEvent(0, 0))
            dismiss()
        }
        (requireView().findViewById<View>(R.id.close) as ImageView).setOnClickListener { dismiss() }
    }

    /**
     * Called once for each entry. It may set the title, then writes the "+points" label and the
     * signed icon for the cell matching days. Days outside 1 to 7 only affect the title.
     */
    private fun setInterface(signActiveBody: SignActiveBody) {
        val continuousSignImg = requireContext().getDrawable(R.mipmap.icon_signed)
        // Bounds are needed for the same reason as in onActivityCreated. A fresh drawable is
        // loaded on each call.
        continuousSignImg!!.setBounds(0, 0, continuousSignImg.minimumWidth, continuousSignImg.minimumHeight) //设置边界
        //是否为当前连续签到天数对应的那一天
        if (continuoussign == signActiveBody.days) {
            // The title is set only in post-sign mode for the entry matching the streak.
            // isSignAndWatch doubles the amount, e.g. 10 points shows 20.
            if (points != 0) {
                if (isSignAndWatch) {
                    (requireView().findViewById<View>(R.id.title) as TextView).text = requireContext().getString(R.string.today_getyuzi_x, signActiveBody.points * 2)
                } else {
                    (requireView().findViewById<View>(R.id.title) as TextView).text = requireContext().getString(R.string.today_getyuzi_x, signActiveBody.points)
                }
            }
        } else if (continuoussign == 0 && signActiveBody.days == 1) {
            (requireView().findViewById<View>(R.id.title) as TextView).text = requireContext().getString(R.string.today_cangetyuzi_x, signActiveBody.points)
        }
        // Both coupon branches write the same text, e.g. points 5 gives "+5". siginflag 1 adds the
        // signed icon above the cell.
        if (signActiveBody.days == 1) {
            if (signActiveBody.coupon_ids.size > 0) {

                (requireView().findViewById<View>(R.id.first_text) as TextView).text = String.format("+%d", signActiveBody.points)
            } else {
                (requireView().findViewById<View>(R.id.first_text) as TextView).text = String.format("+%d", signActiveBody.points)
            }
            //已签到
            if (signActiveBody.siginflag == 1) {
                (requireView().findViewById(R.id.first) as TextView).setCompoundDrawables(null, continuousSignImg, null, null) //画在上边
            }
        } else if (signActiveBody.days == 2) {
            if (signActiveBody.coupon_ids.size > 0) {
                (requireView().findViewById<View>(R.id.second_text) as TextView).text = String.format("+%d", signActiveBody.points)
            } else {
                (requireView().findViewById<View>(R.id.second_text) as TextView).text = String.format("+%d", signActiveBody.points)
            }
            //已签到
            if (signActiveBody.siginflag == 1) {
                (requireView().findViewById(R.id.second) as TextView).setCompoundDrawables(null, continuousSignImg, null, null) //画在上边
            }
        } else if (signActiveBody.days == 3) {
            if (signActiveBody.coupon_ids.size > 0) {
                (requireView().findViewById<View>(R.id.third_text) as TextView).text = String.format("+%d", signActiveBody.points)
            } else {
                (requireView().findViewById<View>(R.id.third_text) as TextView).text = String.format("+%d", signActiveBody.points)
            }
            //已签到
            if (signActiveBody.siginflag == 1) {
                (requireView().findViewById(R.id.third) as TextView).setCompoundDrawables(null, continuousSignImg, null, null) //画在上边
            }
        } else if (signActiveBody.days == 4) {
            if (signActiveBody.coupon_ids.size > 0) {
                (requireView().findViewById<View>(R.id.fouth_text) as TextView).text = String.format("+%d", signActiveBody.points)
            } else {
                (requireView().findViewById<View>(R.id.fouth_text) as TextView).text = String.format("+%d", signActiveBody.points)
            }
            //已签到
            if (signActiveBody.siginflag == 1) {
                (requireView().findViewById(R.id.fouth) as TextView).setCompoundDrawables(null, continuousSignImg, null, null) //画在上边
            }
        } else if (signActiveBody.days == 5) {
            if (signActiveBody.coupon_ids.size > 0) {
                (requireView().findViewById<View>(R.id.fifth_text) as TextView).text = String.format("+%d", signActiveBody.points)
            } else {
                (requireView().findViewById<View>(R.id.fifth_text) as TextView).text = String.format("+%d", signActiveBody.points)
            }
            //已签到
            if (signActiveBody.siginflag == 1) {
                (requireView().findViewById(R.id.fifth) as TextView).setCompoundDrawables(null, continuousSignImg, null, null) //画在上边
            }
        } else if (signActiveBody.days == 6) {
            if (signActiveBody.coupon_ids.size > 0) {
                (requireView().findViewById<View>(R.id.sixth_text) as TextView).text = String.format("+%d", signActiveBody.points)
            } else {
                (requireView().findViewById<View>(R.id.sixth_text) as TextView).text = String.format("+%d", signActiveBody.points)
            }
            //已签到
            if (signActiveBody.siginflag == 1) {
                (requireView().findViewById(R.id.sixth) as TextView).setCompoundDrawables(null, continuousSignImg, null, null) //画在上边
            }
        } else if (signActiveBody.days == 7) {
            if (signActiveBody.coupon_ids.size > 0) {
                (requireView().findViewById<View>(R.id.seventh_text) as TextView).text = String.format("+%d", signActiveBody.points)
            } else {
                (requireView().findViewById<View>(R.id.seventh_text) as TextView).text = String.format("+%d", signActiveBody.points)
            }
            //已签到
            if (signActiveBody.siginflag == 1) {
                (requireView().findViewById(R.id.seventh_text) as TextView).setCompoundDrawables(null, continuousSignImg, null, null) //画在上边
            }
        }
    }

    companion object {

        /**
         * Returns an instance with no arguments. Callers must set a bundle containing signActive
         * before showing it, or the fields stay at their defaults.
         */
        fun newInstance(): SignActivityDialog {
            return SignActivityDialog()
        }
    }

    /**
     * Filled once in onCreate.
     */
    private val data = ArrayList<SignActiveBody>()
    /**
     * Set from the "coupon" key; stays an empty list when the key is absent.
     */
    private var coupons: List<Coupon> = ArrayList()
    /**
     * Total sign-in count shown in total_sign_days; 0 when absent.
     */
    private var signtimes: Int = 0
    /**
     * Current streak length, matched against SignActiveBody.days to choose the title entry.
     */
    private var continuoussign: Int = 0
    /**
     * Shown in the title only in pre-sign mode (points 0).
     */
    private var current_day_points: Int = 0
    /**
     * When true, the confirm button is hidden and the post-sign title shows double points.
     */
    private var isSignAndWatch: Boolean = false
}
