/*
 * Wraps an ad SDK and a coin-reward dialog around one host activity. Rewarded video, splash and
 * interstitial ads are loaded through the SDK. Their callbacks fill a UserAdAction record with
 * request, response, exposure and click flags, and that record is posted through AdEngine when the
 * ad closes or fails. The showGainPoints overloads each replace any dialog tagged "gain_points"
 * with a CoinDialog set up for one data source, and their buttons can start a rewarded video
 * through showDialog. mListener and mTag are shared state: the dialog methods store them, and the
 * video callbacks later report the outcome to them.
 */
package cn.edu.brarador.cqutprint.utils

import android.content.Context
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CoinReceive
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PoolItem
import cn.edu.brarador.cqutprint.api.domain.ktdomain.TaskItem
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.ad.AdEngine
import cn.edu.brarador.cqutprint.module.ad.domain.UserAdAction
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog
import com.beizi.fusion.InterstitialAd
import com.beizi.fusion.RewardedVideoAd
import com.beizi.fusion.RewardedVideoAdListener
import com.beizi.fusion.SplashAd
import com.beizi.fusion.widget.CircleProgressView
import com.jakewharton.rxbinding.view.RxView
import com.umeng.analytics.MobclickAgent
import java.util.concurrent.TimeUnit
import rx.functions.Action1

/**
 * Holds the activity used for dialogs, preferences, toasts, string resources and as the context
 * for every SDK ad object.
 */
class AdUtil(private val activity: BaseActivity) {

    companion object {

        @Volatile
        private var instance: AdUtil? = null

        /**
         * Returns instance when it is non-null; otherwise it constructs an AdUtil for the given
         * activity inside a lock on the companion object.
         */
        fun getInstance(activity: BaseActivity): AdUtil {
            return instance ?: synchronized(this) {
                instance ?: AdUtil(activity)
            }
        }
    }

    /**
     * Receives the rewarded-video outcome. It is null until showDialog is given a non-null
     * listener or a showGainPoints overload runs, and later calls replace it.
     */
    private var mListener: AdListener? = null
    /**
     * Tag passed back through onSuccess after a rewarded video. Only the TaskItem overload changes
     * it, so the other paths report whatever value was stored last, which starts at 0.
     */
    private var mTag = 0

    /**
     * onSuccess carries either mTag, after a rewarded video, or the fixed value 1001 from a direct
     * "gain" click. onFail covers a skipped reward, a load failure or a cancel.
     */
    interface AdListener {
        fun onSuccess(tag: Int)
        fun onFail()
    }

    /**
     * Splash outcome: next(4) after a normal close or a load failure, next(999) after a close that
     * followed a click, and elseAds when no splash is attempted.
     */
    interface AdShowListener {
        fun next(tag: Int)
        fun elseAds()
    }

    /**
     * A null listener keeps the previous mListener. This lets dialog buttons call showDialog(null)
     * and still reach the listener stored by showGainPoints.
     */
    fun showDialog(listener: AdUtil.AdListener?) {
        if (listener != null) {
            mListener = listener
        }
        // The provider name is read from preferences and falls back to "PORUN" when the key is
        // absent.
        val tag = getPartName("INCENTIVE_VIDEO_SWITCH")
        showRewardVideo(tag)
    }

    /**
     * Assigned only in the "PORUN" branch before loadAd, and the callbacks below read it, so they
     * depend on that assignment.
     */
    private lateinit var rewardAd: RewardedVideoAd
    private fun showRewardVideo(tag: String) {
        // A fresh record per request, so flags from an earlier video never leak into this report.
        val userAdAction = UserAdAction()
        userAdAction.ads_type = "INCENTIVE_VIDEO"
        userAdAction.third_party_name = tag
        // The progress dialog stays up until the ad closes or fails to load, or until the fallback
        // branch below closes it.
        activity.showProgressDialog(activity.getString(R.string.load_video), true)
        when (tag) {
            "PORUN" -> {
                // The listener shows the ad as soon as it loads. The reward decision is deferred
                // to the close callback, where exposure has been set or not.
                rewardAd = RewardedVideoAd(activity, "103507", object : RewardedVideoAdListener {
                    override fun onRewardedVideoAdClosed() {
                        activity.closeProgressDialog()
                        postUserAction(userAdAction)
                        Log.d("adhub", "onRewardedVideoAdClosed")
                        // Success needs onRewarded to have fired before the close. For example, a
                        // user who closes the video early leaves exposure unset, so onFail is
                        // reported instead.
                        if (userAdAction.exposure == 1) {
                            mListener?.onSuccess(mTag)
                        } else {
                            mListener?.onFail()
                        }
                        // The SDK object is released only after the record has been posted and the
                        // listener told.
                        rewardAd.destroy()
                    }

                    override fun onRewardedVideoAdLoaded() {
                        rewardAd.showAd(activity)
                        Log.d("adhub", "onRewardedVideoAdLoaded")
                    }

                    override fun onRewardedVideoAdShown() {
                        userAdAction.response = 1
                        Log.d("adhub", "onRewardedVideoAdShown")
                    }

                    override fun onRewarded() {
                        userAdAction.exposure = 1
                        Log.d("adhub", "onRewarded")
                    }

                    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                        userAdAction.response = 0
                        postUserAction(userAdAction)
                        // mListener must already hold a listener here, because the non-null
                        // assertion throws otherwise.
                        mListener!!.onFail()
                        activity.closeProgressDialog()
                        Log.d("adhub", "onRewardedVideoAdFailedToLoad")
                    }

                    override fun onRewardedVideoClick() {
                        userAdAction.click = 1
                        Log.d("adhub", "onRewardedVideoClick")
                    }
                }, 10000, 2)
                rewardAd.loadAd()
            }
            else -> {
                // Any other provider name just closes the progress dialog and shows a short toast;
                // no listener method is called.
                activity.closeProgressDialog()
                activity.showShortToast("没有可用视频")
            }
        }
    }

    fun showGainPoints(taskItem: TaskItem, listener: AdUtil.AdListener) {
        showGainPoints(taskItem, listener, 0)
    }

    /**
     * The tag chooses the layout and buttons. Tags 3 and 4 use coin_dialog_show and only display
     * points. Tag 2 hides the daily texts and offers a triple-reward video. Any other tag shows
     * today's total and offers a double-reward video.
     */
    fun showGainPoints(taskItem: TaskItem, listener: AdUtil.AdListener, tag: Int) {
        mListener = listener
        mTag = tag
        // ft is opened before the old dialog is removed. The removal runs in its own transaction,
        // committed allowing state loss so it can proceed after state is saved.
        val ft = activity.supportFragmentManager.beginTransaction()
        //Remove any currently showing dialog
        val prev = activity.supportFragmentManager.findFragmentByTag("gain_points")
        if (prev != null) {
            activity.supportFragmentManager.beginTransaction().remove(prev)
                    .commitAllowingStateLoss()
        }
        // The layout must be set before the dialog is shown, because handle receives views
        // inflated from it.
        val coinDialog = CoinDialog.getInstance()
        if (tag == 4 || tag == 3) {
            coinDialog.setResourceLayoutId(R.layout.coin_dialog_show)
        } else {
            coinDialog.setResourceLayoutId(R.layout.coin_dialog)
        }
        coinDialog.setHandleView(object : CoinDialog.HandleView {
            override fun handle(v: View) {
                v.findViewById<ImageView>(R.id.cancel).setOnClickListener {
                    coinDialog.dismiss()
                }
                if (tag == 4 || tag == 3) {
                    val title = v.findViewById<TextView>(R.id.title)
                    title!!.text = activity.getString(R.string.gong_xi, taskItem.this_obtained_points.toString())
                    // With no points today the daily line is hidden, but its text is still set on
                    // the next lines.
                    if (taskItem.total_obtained_points == 0) {
                        val dailyMuch = v.findViewById<TextView>(R.id.daily_much)
                        dailyMuch!!.visibility = View.GONE
                    }
                    val dailyMuch = v.findViewById<TextView>(R.id.daily_much)
                    dailyMuch!!.text = Html.fromHtml(activity.getString(R.string.total_today, taskItem.total_obtained_points))

                } else {
                    val title = v.findViewById<TextView>(R.id.title)
                    title!!.text = activity.getString(R.string.gong_xi, taskItem.this_obtained_points.toString())
                    val dailyMuch = v.findViewById<TextView>(R.id.daily_much)
                    dailyMuch!!.text = Html.fromHtml(activity.getString(R.string.daily_much, taskItem.daily_time))
                    val dailyInfo = v.findViewById<TextView>(R.id.daily_info)
                    // Used count is daily_time minus remain_times; for example, 5 daily with 2
                    // remaining shows 3.
                    dailyInfo.text = Html.fromHtml(activity.getString(R.string.daily_info, taskItem.daily_time - taskItem.remain_times, taskItem.total_obtained_points))
                    if (tag == 2) {
                        dailyMuch.visibility = View.GONE
                        dailyInfo.visibility = View.GONE
                        v.findViewById<TextView>(R.id.bt_close).text = "看视频获三倍鱼籽"
                        title.text = activity.getString(R.string.gong_xi, taskItem.this_obtained_points.toString())
                    } else {
                        dailyMuch.text = Html.fromHtml(activity.getString(R.string.total_today, taskItem.total_obtained_points))
                        dailyInfo.visibility = View.GONE
                        v.findViewById<TextView>(R.id.bt_close).text = "再看一段视频领取双倍鱼籽"
                    }

                    // throttleFirst drops taps that come within 2 seconds of the last accepted
                    // one, so a double tap starts only one video request.
                    RxView.clicks(v.findViewById(R.id.bt_close))
                            .throttleFirst(2, TimeUnit.SECONDS)
                            .subscribe(object : Action1<Void> {
                                override fun call(p0: Void?) {
                                    // Only tags below 3 start a video. It reports to the listener
                                    // and mTag stored at the top of this method.
                                    if (tag < 3) showDialog(null)
                                    if (tag == 0) {
                                        MobclickAgent.onEvent(activity, "pure_watch_double_video_click")
                                    }
                                    coinDialog.dismiss()
                                }
                            })
                }
            }
        })
        // The dialog is added to the back stack, and show commits ft under the "gain_points" tag
        // that later calls look up.
        ft.addToBackStack(null)
        // Any exception from show is swallowed, so the dialog simply does not appear and no
        // listener method is called.
        try {
            coinDialog.show(ft, "gain_points")
        } catch (e: Exception) {
        }
    }

    /**
     * Three exits: cancel calls onFail, bt_close starts a double-reward video, and bt_gain calls
     * onSuccess(1001) directly. mTag is left unchanged, so a video started here reports the
     * previous tag.
     */
    fun showGainPoints(coinReceive: CoinReceive, listener: AdUtil.AdListener) {
        mListener = listener
        val ft = activity.supportFragmentManager.beginTransaction()
        //Remove any currently showing dialog
        val prev = activity.supportFragmentManager.findFragmentByTag("gain_points")
        if (prev != null) {
            activity.supportFragmentManager.beginTransaction().remove(prev)
                    .commitAllowingStateLoss()
        }
        val coinDialog = CoinDialog.getInstance()
        coinDialog.setResourceLayoutId(R.layout.coin_dialog)
        coinDialog.setHandleView(object : CoinDialog.HandleView {
            override fun handle(v: View) {
                v.findViewById<ImageView>(R.id.cancel).setOnClickListener {
                    coinDialog.dismiss()
                    listener.onFail()
                }
                RxView.clicks(v.findViewById(R.id.bt_close))
                        .throttleFirst(2, TimeUnit.SECONDS)
                        .subscribe(object : Action1<Void> {
                            override fun call(p0: Void?) {
                                coinDialog.dismiss()
                                MobclickAgent.onEvent(activity, "collect_fish_coin_video_click")
                                showDialog(null)
                            }
                        })
                (v.findViewById<TextView>(R.id.bt_gain)).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        coinDialog.dismiss()
                        // Passes the fixed value 1001 rather than mTag, so the listener can tell a
                        // plain collect from a video reward.
                        listener.onSuccess(1001)
                        coinDialog.dismiss()
                    }
                })
                val title = v.findViewById<TextView>(R.id.title)
                title.text = activity.getString(R.string.cangetyuzi_x, coinReceive.this_obtained_points)
                val dailyMuch = v.findViewById<TextView>(R.id.daily_much)
                dailyMuch.text = Html.fromHtml(activity.getString(R.string.daily_much, coinReceive.daily_times))
                val dailyInfo = v.findViewById<TextView>(R.id.daily_info)
                // Unlike the TaskItem overload, the finished count comes straight from
                // finished_count rather than being derived from remaining times.
                dailyInfo.text = Html.fromHtml(activity.getString(R.string.daily_info, coinReceive.finished_count, coinReceive.total_obtained_points))

                v.findViewById<TextView>(R.id.bt_close).text = activity.getString(R.string.gain_double_text)
                val btGain = v.findViewById<TextView>(R.id.bt_gain)
                // bt_gain is made visible so a plain collect sits beside the video button.
                btGain.visibility = View.VISIBLE
            }
        })
        ft.addToBackStack(null)
        try {
            coinDialog.show(ft, "gain_points")

        } catch (e: Exception) {
        }
    }

    /**
     * Display only: it shows the given points, hides the daily line, and its only action is
     * cancel, which calls onFail.
     */
    fun showGainPoints(points: Int, listener: AdUtil.AdListener) {
        mListener = listener
        val ft = activity.supportFragmentManager.beginTransaction()
        //Remove any currently showing dialog
        val prev = activity.supportFragmentManager.findFragmentByTag("gain_points")
        if (prev != null) {
            activity.supportFragmentManager.beginTransaction().remove(prev)
                    .commitAllowingStateLoss()
        }
        val coinDialog = CoinDialog.getInstance()
        coinDialog.setResourceLayoutId(R.layout.coin_dialog_show)
        coinDialog.setHandleView(object : CoinDialog.HandleView {
            override fun handle(v: View) {
                v.findViewById<ImageView>(R.id.cancel).setOnClickListener {
                    coinDialog.dismiss()
                    listener.onFail()
                }
                val title = v.findViewById<TextView>(R.id.title)
                title.text = activity.getString(R.string.gong_xi, points.toString())
                val dailyMuch = v.findViewById<TextView>(R.id.daily_much)
                dailyMuch.visibility = View.GONE
            }
        })
        ft.addToBackStack(null)
        try {
            coinDialog.show(ft, "gain_points")

        } catch (e: Exception) {
        }
    }

    /**
     * Same three exits as the CoinReceive overload, but it uses the pool layout and a 300 ms
     * throttle on the video button.
     */
    fun showGainPoints(poolItem: PoolItem, listener: AdUtil.AdListener) {
        mListener = listener
        val ft = activity.supportFragmentManager.beginTransaction()
        //Remove any currently showing dialog
        val prev = activity.supportFragmentManager.findFragmentByTag("gain_points")
        if (prev != null) {
            activity.supportFragmentManager.beginTransaction().remove(prev)
                    .commitAllowingStateLoss()
        }
        val coinDialog = CoinDialog.getInstance()
        coinDialog.setResourceLayoutId(R.layout.coin_dialog_pool)
        coinDialog.setHandleView(object : CoinDialog.HandleView {
            override fun handle(v: View) {
                v.findViewById<ImageView>(R.id.cancel).setOnClickListener {
                    coinDialog.dismiss()
                    listener.onFail()
                }
                RxView.clicks(v.findViewById(R.id.bt_close))
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribe(object : Action1<Void> {
                            override fun call(p0: Void?) {
                                // Here the video request starts before the dialog is dismissed,
                                // the reverse of the CoinReceive overload.
                                showDialog(null)
                                coinDialog.dismiss()
                                MobclickAgent.onEvent(activity, "fish_pool_collect_fish_coin_watch_video")
                            }
                        })
                (v.findViewById<TextView>(R.id.bt_gain)).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        coinDialog.dismiss()
                        listener.onSuccess(1001)
                    }
                })
                val title = v.findViewById<TextView>(R.id.title)
                // The title is the source type name, a space, then the formatted amount.
                title.text = poolItem.aquatic_product_source_type_name + " " + activity.getString(R.string.cangetyuzi_x, poolItem.amount)
            }
        })
        ft.addToBackStack(null)
        try {
            coinDialog.show(ft, "gain_points")

        } catch (e: Exception) {
        }
    }

    /**
     * Reads a provider name from the app's private preferences, with "PORUN" as the default.
     */
    private fun getPartName(adtype: String): String {
        val preferences = activity.getSharedPreferences("GUANGDIAN_MAOMAO", Context.MODE_PRIVATE)
        return preferences.getString(adtype, "PORUN").toString()
    }

    /**
     * A splash is attempted only when the tag is "PORUN" and AD_REJECT is 0 or absent; otherwise
     * elseAds is called at once. The listener hears exactly one of next or elseAds per call.
     */
    fun initSplashAds(tag: String, splash_container: ConstraintLayout, view: FrameLayout, time_mask: TextView, listener: AdShowListener) {
        val userAdAction = UserAdAction()
        userAdAction.third_party_name = tag
        val open_switch = activity.getSharedPreferences("GUANGDIAN_MAOMAO", Context.MODE_PRIVATE)
                .getInt("AD_REJECT", 0) == 0
        if (tag == "PORUN" && open_switch) {
            SplashAd(activity, view, time_mask, "103505", object : com.beizi.fusion.AdListener {
                override fun onAdClicked() {
                    Log.d("adhub", "onAdClicked")
                    userAdAction.click = 1
                    MobclickAgent.onEvent(activity, "openscreen_click")
                }

                // A load failure marks request as 0, posts the record, and continues with next(4)
                // as if the splash had closed normally.
                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.d("adhub", "onAdFailedToLoad" + errorCode)
                    userAdAction.request = 0
                    postUserAction(userAdAction)
                    listener.next(4)
                }

                // The TextView shows seconds rounded; for example, 2600 ms becomes 3. The progress
                // view uses a 5000 ms window, so 2000 ms left gives 100 × 3000 / 5000 = 60.
                override fun onAdTick(millisUntilFinished: Long) {
                    Log.d("adhub", "onAdTick" + millisUntilFinished)
                    if (time_mask is TextView) {
                        time_mask.text = "跳过" + Math.round(millisUntilFinished / 1000f)
                    }
                    if (time_mask is CircleProgressView) {
                        val mSkipCount = 5000
                        time_mask.progress = (100 * (mSkipCount - millisUntilFinished) / mSkipCount).toInt()
                    }
                }

                override fun onAdShown() {
                    userAdAction.exposure = 1
                    Log.d("adhub", "onAdShown")
                }

                // The container is made visible only on load, so it stays hidden when loading
                // fails.
                override fun onAdLoaded() {
                    userAdAction.response = 1
                    Log.d("adhub", "onAdLoaded")
                    splash_container.visibility = View.VISIBLE
                }

                // next(999) follows a clicked splash and next(4) an ordinary close; the record is
                // posted first in both cases.
                override fun onAdClosed() {
                    postUserAction(userAdAction)
                    if (userAdAction.click == 1) {
                        listener.next(999)
                    } else {
                        listener.next(4)
                    }
                }
            }, 5000)
        } else {
            listener.elseAds()
        }
    }

    /**
     * Creates a new AdEngine for each post, so nothing is shared between records.
     */
    private fun postUserAction(userAdAction: UserAdAction) {
        AdEngine("adpost").postAdsParams(userAdAction)
    }

    /**
     * Assigned only in the "PORUN" branch before loadAd; the load and close callbacks read it.
     */
    private lateinit var popAds: InterstitialAd
    /**
     * Only "PORUN" loads an interstitial; any other tag does nothing. ad_parent is visible from
     * load until the ad fails or closes.
     */
    fun initAdPopup(tag: String, ad_parent: View) {
        val userAdAction = UserAdAction()
        userAdAction.third_party_name = tag
        userAdAction.ads_type = "COMPLETE_SCREEN"
        when (tag) {
            "PORUN" -> {
                popAds = InterstitialAd(activity, "103506", object : com.beizi.fusion.InterstitialAdListener {
                    override fun onAdClick() {
                        userAdAction.click = 1
                        Log.i("adhub", "onAdClick")
                    }

                    override fun onAdShown() {
                        userAdAction.exposure = 1
                        Log.i("adhub", "onAdShown")
                    }

                    override fun onAdFailed(errorCode: Int) {
                        userAdAction.response = 0
                        postUserAction(userAdAction)
                        ad_parent.visibility = View.GONE
                        Log.i("adhub", "onAdFailed" + errorCode)
                    }

                    override fun onAdLoaded() {
                        userAdAction.response = 1
                        ad_parent.visibility = View.VISIBLE
                        // The interstitial is shown immediately on load, so showing does not wait
                        // on the caller.
                        popAds.showAd(activity)
                        Log.i("adhub", "onAdLoaded")
                    }

                    override fun onAdClosed() {
                        ad_parent.visibility = View.GONE
                        Log.i("adhub", "onAdClosed")
                        postUserAction(userAdAction)
                        // Released after the record is posted, so later calls must build a new
                        // InterstitialAd.
                        popAds.destroy()
                    }
                }, 5000)
                popAds.loadAd()
            }
        }
    }
}
