/*
 * Shows a daily-task screen with a points balance, a check-in card, a video-reward card, a list of
 * type-3 tasks and a looping animated pond scene. initView creates the two view models and the
 * adapter, decides which cards show from the configured function items, starts the animations, and
 * registers the LiveData observers that carry every server result back to the views. onResume
 * refreshes the balance and task list and finishes any task that was handed to a mini program. Bus
 * events (RewardVideoEvent, LaunchWXMini) start check-in and reward steps. The isSignAndWatch flag
 * chains a check-in into a follow-up continueTask call.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Path
import android.graphics.Point
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Html
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.BounceInterpolator

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import cn.bingoogolapple.badgeview.BGABadgeViewUtil
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.PointAccount
import cn.edu.brarador.cqutprint.api.domain.SignTimes
import cn.edu.brarador.cqutprint.api.domain.ktdomain.ContinueTask
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PoolReward
import cn.edu.brarador.cqutprint.api.domain.ktdomain.TaskItem
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.module.print.view.SelectFileActivity
import cn.edu.brarador.cqutprint.uilib.dialog.SignActivityDialog
import cn.edu.brarador.cqutprint.uilib.dialog.SignSuccessDialog
import cn.edu.brarador.cqutprint.utils.AdUtil
import cn.edu.brarador.cqutprint.viewmodels.AnimationViewModel
import cn.edu.brarador.cqutprint.viewmodels.NearbyStoreViewModel
import cn.edu.brarador.cqutprint.viewmodels.TaskViewModel

import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.cyratra.frameanimation.FrameAnimation

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_daily_task.*

import rx.functions.Action1

class DailyTaskActivity : BaseActivity() {

    /**
     * Backing list handed to the adapter at creation; later list contents arrive through
     * adapter.changeData rather than by editing this list.
     */
    private val datas = ArrayList<TaskItem>()

    lateinit var viewModel: TaskViewModel
    /**
     * Supplies sign-in info (signInfo) and performs the daily sign-in whose result arrives in
     * signTimes.
     */
    private lateinit var signViewModel: NearbyStoreViewModel

    var mBubble: ConstraintLayout? = null
    private lateinit var adapter: BaseRecyclerAdapter
    var adUtil: AdUtil? = null
    /**
     * Nonzero means a task was sent to a mini program and still needs finishTask; onResume and
     * callBackLaunchWXMini each call finishTask and then reset it to 0, so the task is finished
     * only once.
     */
    private var task_id: Int = 0

    /**
     * Base duration in milliseconds for the scene; each animator uses a multiple, e.g. cloud_top
     * runs 4000 * 15 = 60000 ms per pass.
     */
    val duration_time = 4000L

    private val handler = Handler()
    /**
     * Set only by a tag-2 RewardVideoEvent and cleared at the start of each RewardVideoEvent.
     * While true, a successful sign-in is followed by continueTask(202), and the continueTask
     * observer skips its own reward display.
     */
    private var isSignAndWatch = false


    override fun getLayoutResouceId(): Int {
        return R.layout.activity_daily_task
    }

    /**
     * Sets up a vertical list with a custom divider; rows use item_task and are bound by
     * DailyTaskItemHandler.
     */
    private fun initAdapter() {
        list_task.layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        getDrawable(R.drawable.list_mar_divider)?.let { dividerItemDecoration.setDrawable(it) }
        list_task.addItemDecoration(dividerItemDecoration)
        adapter = BaseRecyclerAdapter(
            this,
            datas, R.layout.item_task,
            DailyTaskItemHandler(this)
        )
        list_task.adapter = adapter
    }

    /**
     * Carries the points earned and a tag that onRewardVideoEvent uses to choose a sign-in, a
     * video reward or a sign-in followed by a reward.
     */
    data class RewardVideoEvent(val points: Int, val tag: Int)

    private fun setEvent() {
        back_icon.setOnClickListener {
            onBackPressed()
        }

        /**
         * throttleFirst accepts the first tap and drops further taps for 3 seconds, so quick
         * repeated taps send one signDays request.
         */
        RxView.clicks(signin).throttleFirst(3, TimeUnit.SECONDS)
            .subscribe(object : Action1<Void> {
                override fun call(t: Void?) {
                    MobclickAgent.onEvent(mContext, "checkin_enter_click")
                    viewModel.signDays()
                }
            })

        /**
         * adUtil must exist before any continueTask result arrives, because that observer
         * dereferences it with !!.
         */
        adUtil = AdUtil.getInstance(this)
        RxView.clicks(watch_video).throttleFirst(2, TimeUnit.SECONDS)
            .subscribe(WatchVideoAction(this))

        RxView.clicks(icon_fish).throttleFirst(3, TimeUnit.SECONDS)
            .subscribe(object : Action1<Void> {
                override fun call(t: Void?) {
                    MobclickAgent.onEvent(mContext, "fish_pool_fish_click")
                    val menu_items = apiContentManager.systemCofig.functionItems
                    // The fish icon opens the web page only when some function item's name_key
                    // contains "LOTTERY"; otherwise a tap only records the analytics event.
                    val isExistLotery = menu_items.any { m ->
                        m.name_key.contains("LOTTERY")
                    }
                    if (isExistLotery) {
                        val intent = Intent(this@DailyTaskActivity, AdsActivity::class.java)
                        val school_id = apiContentManager.systemCofig.school_id
                        // Double quotes are stripped from the stored token before it goes into the
                        // query string.
                        val token = apiContentManager.systemCofig.token!!.replace("\"", "")
                        intent.putExtra(
                            "jump_url",
                            "https://lottery.example/#/?front_channel_name=${ApiConstants.front_chanel}&school_id=$school_id&access_token=$token"
                        )
                        // The logged URL leaves out the access token.
                        Log.i(
                            "jump_url",
                            "https://lottery.example/#/?front_channel_name=${ApiConstants.front_chanel}&school_id=$school_id"
                        )
                        startActivity(intent)
                    }
                }
            })
    }

    /**
     * Routes a type-3 task by its h5_url. URLs containing both "applet" and "$" launch a mini
     * program. Any other non-empty URL opens AdsActivity. With no URL, the task opens
     * SelectFileActivity if its name contains the matching keyword, or shows a toast. Any
     * exception along the way ends in the generic contact-support toast.
     */
    fun todoTask3(item: TaskItem) {
        try {
            if (item.h5_url?.contains("applet") == true && item.h5_url!!.contains("$")) {
                // Remembered so that finishTask runs when the user comes back from the mini
                // program.
                task_id = item.task_id
                Log.i("wx", "小程序跳转")

                // Example: "x applet:name=abc$pathpages/index" gives params1[1] =
                // "name=abc$pathpages/index". Kotlin's split(String) treats "$" literally, so
                // params = ["name=abc", "pathpages/index"]. That yields userName "abc" and path
                // "pages/index". A URL with "applet" but no "applet:" leaves params1 with one
                // element, and the index throws into the catch.
                val params1 = item.h5_url!!.split("applet:".toRegex()).toTypedArray()
                val params = params1[1].split("$")

                val iwxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID")
                val req = WXLaunchMiniProgram.Req()

                // With no "=" in the first segment, the fixed default user name is used.
                if (params[0].split("=".toRegex()).toTypedArray().size > 1) {
                    req.userName = params[0].split("=".toRegex()).toTypedArray()[1]
                } else {
                    req.userName = "YOUR_MINI_PROGRAM_USERNAME"
                }
                Log.i("params", "params1=$params length=${params.size}")
                // The first four characters of the second segment are dropped; the path is set
                // only when something remains, otherwise the request carries no path.
                if (params.size > 1 && params[1].length > 4) {
                    req.path = params[1].substring(4)
                }
                req.miniprogramType = 0
                iwxapi.sendReq(req)
            } else if (item.h5_url != null && item.h5_url != "") {
                val intent = Intent(this, AdsActivity::class.java)
                // Channel, task_id and the quote-stripped token are appended after a "?" to
                // whatever h5_url already holds.
                intent.putExtra(
                    "jump_url",
                    item.h5_url + "?front_channel_name=" + ApiConstants.front_chanel
                            + "&task_id=" + item.task_id + "&access_token=" + apiContentManager.systemCofig.token!!.replace(
                        "\"",
                        ""
                    )
                )
                startActivity(intent)
            } else {
                if (item.task_name.contains("下单")) startActivity(
                    Intent(
                        this,
                        SelectFileActivity::class.java
                    )
                )
                else {
                    showShortToast("H5地址为空")
                }
            }
        } catch (e: Exception) {
            showShortToast("链接异常了，请联系客服")
        }

    }


    override fun initView() {
        // Both view models are scoped to this activity through the application-aware factory, so
        // the observers registered below share one instance each.
        viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(TaskViewModel::class.java)

        signViewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(NearbyStoreViewModel::class.java)

        // Shows the cached balance at once; refreshPoints later replaces it with the server value.
        rest_yuzi.text = apiContentManager.systemCofig.points.toString()
        initAdapter()
        // Scrolling, card visibility and animations share one try with an empty catch. An
        // exception in menuPermission therefore also skips initAnimation, while setEvent and
        // setObserve still run.
        try {
            // post defers the scroll until after layout, so fullScroll works on measured content
            // and starts the page at its bottom.
            page.post { page.fullScroll(View.FOCUS_DOWN) }
            menuPermission()
            initAnimation()
        } catch (e: Exception) {
        }

        setEvent()
        setObserve()
        // Wave frames load from the "bolang" assets folder at 60 ms per frame and loop without
        // end.
        sea.setRepeatMode(FrameAnimation.RepeatMode.INFINITE)
        sea.setScaleType(FrameAnimation.ScaleType.FIT_XY)
        sea.setFrameInterval(60)
        sea.setRestoreEnable(true)
        sea.setAutoRelease(true)
        sea.setSupportInBitmap(true)
        sea.playAnimationFromAssets("bolang")
        // The fish frame animation is attached 300 ms later. Until then fish.drawable may be null,
        // which is why onResume and onPause check it first.
        fish.postDelayed({
            fish.setImageResource(R.drawable.fish_animation)//通过image来设置帧动画
            val mAnimation = fish.drawable as AnimationDrawable
            mAnimation.start()
        }, 300)

    }

    /**
     * Derives three card flags from the function items' name_keys. A nonzero AD_REJECT preference
     * then forces the check-in and video cards off, whatever the menu says.
     */
    private fun menuPermission() {
        var isDailySign = false
        var isWatchVideo = false
        var isOrdered = false
        apiContentManager.systemCofig.functionItems.forEachIndexed { index, menuItem ->
            if (menuItem.name_key == "DAILYSIGNIN") {
                isDailySign = true
            }
            if (menuItem.name_key == "WATCHVIDEOGAINFISHCOIN") {
                isWatchVideo = true
            }
            if (menuItem.name_key == "GAINFISHCOINFORPRINTEDORDER") {
                isOrdered = true
            }
        }

        if (getSharedPreferences(
                "GUANGDIAN_MAOMAO",
                Context.MODE_PRIVATE
            ).getInt("AD_REJECT", 0) != 0
        ) {
            isDailySign = false
            isWatchVideo = false
        }

        if (isDailySign) {
            signin.visibility = View.VISIBLE
            signViewModel.getSignInfo_2()
            // Registered once from initView. A null value means the request failed and only shows
            // an error toast.
            signViewModel.signInfo.observe(this, Observer {
                it?.let {
                    sign_last.text = Html.fromHtml(getString(R.string.last_sign_day, it.continuous_days.toString()))
                    // sign_flag true means today's check-in is done, so both the card and its
                    // button are disabled and the hint shown.
                    signin_bt.isEnabled = !it.sign_flag
                    signin.isEnabled = !it.sign_flag
                    if (it.sign_flag) {
                        signin_bt.text = getString(R.string.sign_already)
                        hint_sign.visibility = View.VISIBLE
                    }
                    send_golds.text = "+" + it.points
                } ?: kotlin.run {
                    showShortToast(getString(R.string.error_response))
                }
            })
        } else {
            signin.visibility = View.GONE
        }
        if (isWatchVideo) {
            watch_video.visibility = View.VISIBLE
            // Type "2" tasks feed the video card; only the first item is read, and an empty list
            // leaves the card's defaults.
            viewModel.getTaskByType(apiContentManager.systemCofig.school_id.toString(), "2")
            viewModel.tasks2.observe(this, object : Observer<List<TaskItem>> {
                override fun onChanged(t: List<TaskItem>?) {
                    t?.let {
                        if (!it.isEmpty()) {
                            watch_warn.text = Html.fromHtml(
                                getString(
                                    R.string.video_daily_warn,
                                    it[0].daily_time.toString(),
                                    it[0].remain_times.toString()
                                )
                            )
                            // e.g. rewards_points 10 displays "+1 ~ 10".
                            send_golds_1.text = "+1 ~ " + it[0].rewards_points
                            // The task id is kept in the view's tag.
                            watch_video.tag = it[0].task_id
                            // No remaining views disables both the card and its button.
                            if (it[0].remain_times == 0) {
                                watch_video_bt.text = "已看完"
                                watch_video.isEnabled = false
                                watch_video_bt.isEnabled = false
                            }
                        }

                    }
                }
            })
        } else {
            watch_video.visibility = View.GONE
        }

        // With both daily cards hidden, the daily title is hidden too and more_title gets a
        // 20-pixel top margin (layout-param margins are pixels).
        if (!isDailySign && !isWatchVideo) {
            daily_title.visibility = View.GONE
            (more_title.layoutParams as ConstraintLayout.LayoutParams).topMargin = 20
        }
        if (isOrdered) {
            viewModel.getPoolReward()

            // Two observers share yuziRewards: PoolResObserver and the one below, which drives the
            // bubble animation.
            viewModel.yuziRewards.observe(this, PoolResObserver(this))
            viewModel.yuziRewards.observe(this, object : Observer<PoolReward?> {
                override fun onChanged(t: PoolReward?) {
                    var rewards = t?.yuzi_rewards_sum
                    val vm = AnimationViewModel.getInstance()
                    // A missing reward is shown as 0 bubbles.
                    vm.setBubbles(rewards ?: 0, true)
                    // Every non-null bubble value, including the -1 reset itself, posts another
                    // setBubbles(-1) 2000 ms later.
                    vm.getBubbles().observe(this@DailyTaskActivity, Observer {
                        if (it != null) {
                            handler.postDelayed({
                                vm.setBubbles(-1, true)
                            }, 2 * 1000L)

                        }
                    })
                    if (rewards != null) {
                        // Bubbles animate out from the fish icon; the completion lambda resets the
                        // bubble count to -1.
                        anim_layout.startBubbleAnimation(icon_fish, rewards) {
                            vm.setBubbles(-1, true)
                        }
                    }

                }
            })
        }
    }

    /**
     * Reads the full physical screen size and starts looping property animations for fish, clouds,
     * plants, hand and bubble. The fish crosses from the right screen edge to 100 dp past the left
     * edge.
     */
    private fun initAnimation() {
        val mPoint = Point()

        windowManager.defaultDisplay.getRealSize(mPoint)
        val x = cloud_bottom.y
        Log.i(
            "ani",
            "x=$x width=${cloud_top.width} x=${mPoint.x} y=${mPoint.y}"
        )
        val path = Path()
        path.moveTo(mPoint.x.toFloat(), 0f)
        path.lineTo(-BGABadgeViewUtil.dp2px(this, 100f).toFloat(), 0f)


        // Two property names with a Path animate translationX from the path's x and translationY
        // from its y.
        val animator = ObjectAnimator.ofFloat(icon_fish, "translationX", "translationY", path)
        val menu_items = apiContentManager.systemCofig.functionItems
        val isExistLotery = menu_items.any { m ->
            m.name_key.contains("LOTTERY")
        }
        // 4000 * 6 = 24000 ms per crossing, restarting from the right edge each time.
        animator.duration = duration_time * 6
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.repeatMode = ObjectAnimator.RESTART
        // The update listener receives the lottery flag and the screen size on every frame.
        animator.addUpdateListener(HandAnimatorUpdateListener(isExistLotery, this, mPoint))

        animator.start()

        // cloud_top drifts from 50 dp left of its position to the screen width over 60000 ms,
        // easing in and out.
        val animator3 =
            ObjectAnimator.ofFloat(
                cloud_top,
                "translationX",
                -BGABadgeViewUtil.dp2px(this, 50f).toFloat(),
                mPoint.x.toFloat()
            )
        animator3.duration = duration_time * 15
        animator3.interpolator = AccelerateDecelerateInterpolator()
        animator3.repeatCount = ObjectAnimator.INFINITE
        animator3.repeatMode = ObjectAnimator.RESTART
        animator3.start()

        // Two contours: the second moveTo starts a new segment, so the cloud goes from -width/2 to
        // -width, jumps to 50 dp, then goes to -width again. With REVERSE it plays back the same
        // way over 200000 ms with a bounce.
        val path2 = Path()
        path2.moveTo(-mPoint.x / 2f, 0f)
        path2.lineTo(-mPoint.x.toFloat(), 0f)
        path2.moveTo(BGABadgeViewUtil.dp2px(this, 50f).toFloat(), 0f)
        path2.lineTo(-mPoint.x.toFloat(), 0f)

        val animator0 = ObjectAnimator.ofFloat(cloud_bottom, "translationX", "translationY", path2)
        animator0.duration = duration_time * 50
        animator0.interpolator = BounceInterpolator()
        animator0.repeatCount = ObjectAnimator.INFINITE
        animator0.repeatMode = ObjectAnimator.REVERSE
        animator0.start()


        // Plants sway between -5 and +5 degrees, 8000 ms each way.
        val animator10 = ObjectAnimator.ofFloat(water_plants, "rotation", -5f, 5f)
        animator10.duration = duration_time * 2
        animator10.repeatCount = ObjectAnimator.INFINITE
        animator10.repeatMode = ObjectAnimator.REVERSE
        animator10.start()

        val path7 = Path()

        // Used as (scaleX, scaleY): both grow together from half size to full size.
        path7.moveTo(0.5f, 0.5f)
        path7.lineTo(1f, 1f)

        val animator6 = ObjectAnimator.ofFloat(hand, "scaleX", "scaleY", path7)
        animator6.repeatCount = ObjectAnimator.INFINITE
        animator6.repeatMode = ObjectAnimator.REVERSE
        // The hand pulses between half and full size every 1000 ms, back and forth.
        animator6.duration = 1 * 1000L
        animator6.start()

        val path6 = Path()
        path6.moveTo(0f, 0f)
        path6.lineTo(0f, -BGABadgeViewUtil.dp2px(this, 100f).toFloat())

        // The bubble rises 100 dp over 4000 ms while growing from half to full size, then jumps
        // back and repeats.
        val animator7 = ObjectAnimator.ofFloat(paopao, "translationX", "translationY", path6)
        animator7.repeatCount = ObjectAnimator.INFINITE
        animator7.repeatMode = ObjectAnimator.RESTART
        animator7.interpolator = AccelerateDecelerateInterpolator()
        animator7.duration = 1 * duration_time
        animator7.start()

        val animator8 = ObjectAnimator.ofFloat(paopao, "scaleX", "scaleY", path7)
        animator8.repeatCount = ObjectAnimator.INFINITE
        animator8.repeatMode = ObjectAnimator.RESTART
        animator8.interpolator = AccelerateDecelerateInterpolator()
        animator8.duration = 1 * duration_time
        animator8.start()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first one after initView, so the balance and type-3
        // list are refreshed whenever the screen returns.
        refreshPoints()
        viewModel.getTaskByType(apiContentManager.systemCofig.school_id.toString(), "3")
        viewModel.tasks3.observe(this, object : Observer<List<TaskItem>> {
            override fun onChanged(t: List<TaskItem>?) {
                t?.let { adapter.changeData(it) }
            }
        })
        sea.onResume()
        // The drawable is null until the delayed setup in initView has run.
        if (fish.drawable != null) {
            val m = fish.drawable as AnimationDrawable
            if (!m.isRunning) {
                val m = fish.drawable as AnimationDrawable
                m.start()
            }
        }

        //签到二段跳转后回调刷新
        if (task_id != 0) {
            viewModel.finishTask(task_id)
            task_id = 0
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the wave and fish animations while the screen is hidden; onResume restarts them.
        sea.onPause()
        if (fish.drawable != null) {
            val m = fish.drawable as AnimationDrawable
            m.stop()
        }
    }


    private fun setObserve() {
        // A non-null signactive forces signtype 2 so showSignDialog takes the activity-dialog
        // branch. Otherwise the sign-in is sent straight away, and the result arrives in
        // signTimes.
        viewModel.signDay.observe(this, object : Observer<SignTimes?> {
            override fun onChanged(t: SignTimes?) {
                if (t != null)
                    if (t.signactive != null) {
                        t.signtype = 2
                        showSignDialog(t, false)
                    } else {
                        signViewModel.daliySignIn()
                    }
                else
                    showError(getString(R.string.error_response))
            }
        })

        viewModel.tasks3_do.observe(this, object : Observer<String?> {
            override fun onChanged(t: String?) {
                // Runs the task whose index is held in list_task.tag, then always re-fetches the
                // type-3 list.
                if (viewModel.tasks3.value != null && viewModel.tasks3.value!!.isNotEmpty() && list_task.tag != null) {
                    todoTask3(viewModel.tasks3.value!![list_task.tag as Int])
                }
                viewModel.getTaskByType(apiContentManager.systemCofig.school_id.toString(), "3")

            }
        })
        viewModel.tasks3_complete.observe(this, object : Observer<TaskItem?> {
            override fun onChanged(t: TaskItem?) {
                // A null completion is treated as a reward that was already claimed.
                t?.let {

                    refreshPoints()
                    showShortToast(getString(R.string.gong_xi, it.this_obtained_points.toString()))
                    viewModel.getTaskByType(apiContentManager.systemCofig.school_id.toString(), "3")
                } ?: kotlin.run {
                    showError("任务奖励已经被领取了")
                }

            }
        })

        viewModel.taskComplete.observe(this, TaskItemObserver(this))
        // Closes the progress dialog and refreshes the balance. Outside sign-and-watch mode,
        // action_type 202 or 302 shows the gain-points display with a matching listener and code,
        // and any other type shows a failure toast.
        viewModel.continueTask.observe(this, object : Observer<TaskItem?> {
            override fun onChanged(t: TaskItem?) {
                closeProgressDialog()
                refreshPoints()
                if (!isSignAndWatch) {
                    if (t?.action_type == 302 || t?.action_type == 202) {
                        if (t.action_type == 202) adUtil!!.showGainPoints(
                            t,
                            ObserveAdListenerOne(),
                            4
                        ) else if (t.action_type == 302) adUtil!!.showGainPoints(
                            t,
                            ObserveAdListenerTwo(),
                            3
                        )
                    } else {
                        showShortToast("处理失败了")
                    }
                }

            }

        })
        // A non-null result means the sign-in succeeded: sign info is re-fetched, the check-in
        // controls are locked and the dialog shown. A null result opens the dialog in
        // already-signed mode.
        signViewModel.signTimes.observe(this, object : Observer<SignTimes> {
            override fun onChanged(t: SignTimes?) {
                if (t != null) {
                    signViewModel.getSignInfo_2()
                    signin_bt.isEnabled = false
                    signin.isEnabled = false
                    signin_bt.text = getString(R.string.sign_already)
                    hint_sign.visibility = View.VISIBLE
                    showSignDialog(t, false)
                    if (isSignAndWatch) {
                        // In sign-and-watch mode, the sign-in points are passed on as a 202
                        // continue-task. Its observer sees isSignAndWatch still true and skips the
                        // ad display.
                        viewModel.continueTask(
                            ContinueTask(
                                t.points, 202,
                                apiContentManager.systemCofig.school_id,
                                ApiConstants.front_chanel
                            )
                        )
                    }
                } else {
                    showSignDialog(t, true)
                }
            }
        })
        viewModel.tasks3_done.observe(this, object : Observer<String?> {
            override fun onChanged(t: String?) {
                if (t != null)
                    viewModel.getTaskByType(
                        apiContentManager.systemCofig.school_id.toString(),
                        "3"
                    )
                else
                    showError(getString(R.string.error_response))
            }
        })
    }

    /**
     * Picks SignActivityDialog when sign is present and signtype is not 1, else SignSuccessDialog.
     * Any dialog with the same tag is removed in the same transaction, so only one of each kind
     * shows. The dialog is added to the back stack.
     */
    private fun showSignDialog(sign: SignTimes?, isAreadySigned: Boolean) {
        val fragmentManager = this.supportFragmentManager

        val transaction = supportFragmentManager.beginTransaction()
        if (sign != null && sign.signtype != 1) {
            val prev2 = fragmentManager.findFragmentByTag("activityDialog")
            if (prev2 != null) {
                transaction.remove(prev2)
            }
            val activityDialog = SignActivityDialog()
            val bundle = Bundle()
            bundle.putInt("continuoussign", sign.continuoussign)
            // Optional keys are left out when zero, so the dialog sees them as absent rather than
            // 0.
            if (sign.signtimes != 0) bundle.putInt("signtimes", sign.signtimes)
            if (sign.coupons_info != null)
                bundle.putParcelableArrayList(
                    "coupon",
                    sign.coupons_info as ArrayList<out Parcelable>?
                )
            // points wins over current_day_points; e.g. points 0 and current_day_points 5 puts
            // only "current_day_points" = 5.
            if (sign.points != 0)
                bundle.putInt(
                    "yuzi",
                    sign.points
                )
            else if (sign.current_day_points != 0)
                bundle.putInt(
                    "current_day_points",
                    sign.current_day_points
                )
            bundle.putBoolean(
                "isSignAndWatch",
                isSignAndWatch
            )
            bundle.putParcelableArrayList(
                "signActive",
                sign.signactive as ArrayList<out Parcelable>?
            )
            if (sign.message != "")
                bundle.putString(
                    "message",
                    sign.message
                )

            activityDialog.arguments = bundle
            transaction.addToBackStack(null)
            activityDialog.show(transaction, "activityDialog")
        } else {
            val prev = fragmentManager.findFragmentByTag("signdialog")
            if (prev != null) {
                transaction.remove(prev)
            }
            val signSuccessDialog = SignSuccessDialog()
            val bundle = Bundle()
            if (sign != null) {
                bundle.putInt("signtimes", sign.signtimes)
                bundle.putInt(
                    "points",
                    sign.points
                )
                if (sign.coupons_info != null)
                    bundle.putParcelableArrayList(
                        "coupons",
                        sign.coupons_info as ArrayList<out Parcelable>?
                    )
            } else {
                // Without a result, the dialog gets signtimes 0 and no points.
                bundle.putInt("signtimes", 0)
            }
            bundle.putBoolean("isSigned", isAreadySigned)
            signSuccessDialog.arguments = bundle
            transaction.addToBackStack(null)
            signSuccessDialog.show(transaction, "signdialog")
        }
        // Runs after either dialog so the balance reflects the sign-in.
        refreshPoints()
    }

    /**
     * Requests the balance and observes totalPoints; the !! means a null emission throws instead
     * of leaving the text unchanged.
     */
    fun refreshPoints() {
        viewModel.totalPoints()
        viewModel.totalPoints.observe(this@DailyTaskActivity, object :
            Observer<PointAccount?> {
            override fun onChanged(t: PointAccount?) {
                rest_yuzi.text = t!!.points.toString()

            }

        })
    }

    @BusReceiver
    fun onRewardVideoEvent(event: RewardVideoEvent) {
        // Cleared first, so only a tag-2 event leaves sign-and-watch mode on.
        isSignAndWatch = false
        // Tag 1 records a video reward only when points is nonzero. Tag 0 just signs in. Tag 2
        // signs in with the flag set, so the sign-in points are forwarded afterwards.
        if (event.tag == 1 && event.points != 0) {
            MobclickAgent.onEvent(mContext, "watch_video_add_coin_success")
            viewModel.continueTask(
                ContinueTask(
                    event.points, 202,
                    apiContentManager.systemCofig.school_id,
                    ApiConstants.front_chanel
                )
            )
        }
        if (event.tag == 0) {
            MobclickAgent.onEvent(mContext, "checkin_click")
            signViewModel.daliySignIn()
        }
        if (event.tag == 2) {
            Log.i("签到+看视频", "签到+看视频")
            MobclickAgent.onEvent(mContext, "checkin_watch_watch_video_success")
            isSignAndWatch = true
            signViewModel.daliySignIn()
        }
    }

    /**
     * Bus event whose arrival alone triggers completion of the pending task; its need field is not
     * read here.
     */
    @BusEvent
    data class LaunchWXMini(val need: Boolean)

    @BusReceiver
    fun callBackLaunchWXMini(event: LaunchWXMini) {
        if (task_id != 0) {
            viewModel.finishTask(task_id)
            task_id = 0
        }
    }


}
