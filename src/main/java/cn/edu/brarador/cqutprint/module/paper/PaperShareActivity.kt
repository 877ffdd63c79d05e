/*
 * Runs the screen for one shared pool of words. It reads share_id, words and numbers from the
 * launching intent and loads the pool's share info through PaperViewModel, listing who has already
 * taken words. Pressing click2word requests this user's words while a CountDownTimer rolls four
 * random digits. The timer's end, or share info showing an earlier grab, calls setGetWordSuccess,
 * which swaps the buttons and shows the amount. The share board is built lazily, and its tag
 * tracks whether it is showing for the share callbacks and onBackPressed.
 */
package cn.edu.brarador.cqutprint.module.paper

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.CountDownTimer
import android.os.Parcelable
import android.text.Html
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.GetWord
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperDoc
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperShareInfo
import cn.edu.brarador.cqutprint.api.domain.ktdomain.ShareRecord
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.uilib.MyViewHelper
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.viewmodels.PaperViewModel

import com.bumptech.glide.Glide
import com.jakewharton.rxbinding.view.RxView
import com.pizidea.imagepicker.Util
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener
import com.zackratos.ultimatebarx.library.UltimateBarX

import java.util.Random
import java.util.concurrent.TimeUnit

import rx.functions.Action1

class PaperShareActivity : BaseActivity() {
    lateinit var viewModel: PaperViewModel
    /**
     * Backing list handed to the adapter at creation; rows later come from changeData with
     * share_record lists, and this list is never filled here.
     */
    private var datas: ArrayList<ShareRecord> = ArrayList()
    private var adapter: BaseRecyclerAdapter? = null
    /**
     * Drives the rolling digit animation. It is created in initView, started on each accepted
     * click2word press, and cancelled on a failed word request and in onDestroy.
     */
    private var counter: CountDownTimer? = null
    private var share_id = 0
    /**
     * Built on the first invite press and reused after that. Its tag is true while the board is
     * shown and false after any dismissal, and onBackPressed reads it.
     */
    var shareboard: View? = null

    override fun getLayoutResouceId(): Int {
        return R.layout.paper_share_activity
    }

    override fun initView() {
        //get viewModel
        viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application))
                .get(PaperViewModel::class.java)
        UltimateBarX.create(0)
                .bgColor(ColorUtil.getColor(this, R.color.paper_share))
                .fitWindow(true)
                .light(false)
                .apply(this)
        //close
        findViewById<ImageView>(R.id.close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        //set word
        findViewById<TextView>(R.id.paper_gift_word).text = Html.fromHtml(getString(R.string.paper_machine_title))
        //list
        findViewById<RecyclerView>(R.id.list_pickers).layoutManager = LinearLayoutManager(this)
        // Binds each ShareRecord row: the nickname, a formatted line built from word_count, and
        // the avatar loaded by Glide from headportrait_addr.
        adapter = BaseRecyclerAdapter(this, datas, R.layout.item_paper_share_history, object : ItemHandleCallBack<ShareRecord> {
            override fun handle(holder: BaseRecyclerViewHolder, item: ShareRecord, position: Int) {
                holder.getView<TextView>(R.id.user_name).text = item.nickname
                holder.getView<TextView>(R.id.words).text = Html.fromHtml(getString(R.string.paper_share_word, item.word_count))
                Glide.with(this@PaperShareActivity)
                        .load(item.headportrait_addr)
                        .into(holder.getView<ImageView>(R.id.user_icon))
            }
        })
        findViewById<RecyclerView>(R.id.list_pickers).adapter = adapter
        //观察分享信息
        viewModel.paper_share_info.observe(this, Observer<PaperShareInfo> { paperShareInfo ->
            closeProgressDialog()
            if (paperShareInfo != null) {
                // For obtain_status 1 or 2 the list is not refreshed here. The result is shown
                // only when click2word is still enabled and the user's count is non-zero, which
                // holds when the screen opens after an earlier grab. After a press, the button is
                // already disabled, so the timer's onFinish shows the result instead.
                if (paperShareInfo.obtain_status == 1 || paperShareInfo.obtain_status == 2) {
                    if (findViewById<Button>(R.id.click2word).isEnabled && paperShareInfo.current_user_obtain_word_count != 0) {
                        setGetWordSuccess()
                    }
                } else {
                    if (!paperShareInfo.share_record.isEmpty()) {
                        // When the record count equals the numbers extra, every share is taken, so
                        // the button is greyed and disabled. For example, numbers 5 with 5 records
                        // disables it, while 4 records leaves it usable.
                        if (paperShareInfo.share_record.size == intent.getIntExtra("numbers", 0)) {
                            findViewById<Button>(R.id.click2word).setBackgroundResource(R.drawable.icon_bt_no)
                            findViewById<Button>(R.id.click2word).isEnabled = false
                        }
                        findViewById<TextView>(R.id.guys).text = "他们已抢到"
                    }
                    adapter?.changeData(paperShareInfo.share_record)
                }
            }
        })
        //list division line
        findViewById<RecyclerView>(R.id.list_pickers).addItemDecoration(object : RecyclerView.ItemDecoration() {
            // Draws a divider under each visible child, inset 8 dp on both sides. Its height is
            // the bottom decoration height that getItemOffsets reserves.
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)
                if (parent.layoutManager != null) {
                    val paint = Paint()
                    paint.color = ColorUtil.getColor(this@PaperShareActivity, R.color.gray_de)
                    paint.strokeWidth = Util.dp2px(this@PaperShareActivity, 0.5f).toFloat()
                    paint.style = Paint.Style.STROKE
                    val layoutManager = parent.layoutManager
                    if (layoutManager != null) {
                        try {
                            var i = 0
                            val childCount = parent.childCount
                            if (childCount >= 0) {
                                while (true) {
                                    val childAt = parent.getChildAt(i)
                                    if (childAt != null) {
                                        val left = layoutManager.getLeftDecorationWidth(childAt)
                                        val bottom = layoutManager.getBottomDecorationHeight(childAt)
                                        c.drawRect(Rect(left + Util.dp2px(this@PaperShareActivity, 8f), childAt.bottom,
                                                childAt.width + left - Util.dp2px(this@PaperShareActivity, 8f),
                                                childAt.bottom + bottom), paint)
                                    }
                                    // i runs from 0 to childCount inclusive. The last index yields
                                    // a null child, which the check above skips.
                                    if (i == childCount) break else i++
                                }
                            }
                        } catch (e: Exception) {
                            Log.i("uploader", "e=" + e.toString() + " parent=" + parent!!
                                    + " layoutManager=" + layoutManager!!)
                        }

                    }
                }
            }

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Reserves 0.5 dp below every item; onDraw fills that gap with the divider.
                outRect.bottom = Util.dp2px(this@PaperShareActivity, 0.5f)
            }
        })
        // Missing extras default to 0, so a launch without share_id requests share info for id 0.
        share_id = intent.getIntExtra("share_id", 0)
        //word
        findViewById<TextView>(R.id.paper_words).text = intent.getIntExtra("words", 0).toString()
        findViewById<TextView>(R.id.numbers).text = intent.getIntExtra("numbers", 0).toString() + "人瓜分"
        findViewById<TextView>(R.id.paper_share_des).text = Html.fromHtml(getString(R.string.paper_share_des, intent.getIntExtra("words", 0), intent.getIntExtra("numbers", 0)))
        showProgressDialog()
        viewModel.paper_share_info(share_id)
        // Each run lasts 5000 ms and ticks every 60 ms, which is about 83 digit changes per run.
        counter = object : CountDownTimer(5000, 60) {
            override fun onTick(millisUntilFinished: Long) {
                //random five-digit number, its last four digits are shown
                val id = Random().nextInt(5000) + 10000
                // For example, id 12345 puts 2 in animation_word1, 3 in animation_word, 4 in
                // animation_word3 and 5 in animation_word2. The leading 1 is dropped.
                findViewById<TextView>(R.id.animation_word1).text = id.toString().subSequence(1, 2).toString()
                findViewById<TextView>(R.id.animation_word).text = id.toString().subSequence(2, 3).toString()
                findViewById<TextView>(R.id.animation_word3).text = id.toString().subSequence(3, 4).toString()
                findViewById<TextView>(R.id.animation_word2).text = id.toString().subSequence(4, 5).toString()
                // While no word result has arrived, the timer restarts once a second or less
                // remains, so the digits keep rolling and onFinish is held off. Once
                // paper_get_word holds a value, the run is allowed to end.
                if (millisUntilFinished <= 1000 && viewModel.paper_get_word.value == null) {
                    counter?.cancel()
                    counter?.start()
                }
            }

            // Reached only when a run ends, which requires paper_get_word to be set by its last
            // second.
            override fun onFinish() {//定时器结束显示获得字数
                setGetWordSuccess()
            }
        }
        //get words
        RxView.clicks(findViewById<Button>(R.id.click2word)).throttleFirst(10, TimeUnit.SECONDS).subscribe(object : Action1<Void> {
            override fun call(aVoid: Void?) {
                findViewById<Button>(R.id.click2word).isEnabled = false
                viewModel.paper_get_word(share_id)
                counter?.start()
            }
        })
        viewModel.paper_get_word.observe(this, object : Observer<GetWord> {
            // A result triggers a fresh share-info fetch so the list includes this user's record.
            // A null result stops the rolling digits and shows an error.
            override fun onChanged(t: GetWord?) {
                if (t != null) {
                    viewModel.paper_share_info(share_id)
                } else {
                    counter?.cancel()
                    showError("获取字数失败")
                }
            }
        })
        //invite
        RxView.clicks(findViewById<Button>(R.id.invite_friends)).subscribe(object : Action1<Void> {
            override fun call(aVoid: Void?) {
                // The board and its four platform listeners are created only once; later presses
                // reuse the same view.
                if (shareboard == null) {
                    shareboard = View.inflate(this@PaperShareActivity, R.layout.layout_share_borad, null)
                    shareboard?.findViewById<View>(R.id.tv_qq)?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            share(SHARE_MEDIA.QQ)
                        }

                    })
                    shareboard?.findViewById<View>(R.id.tv_qq_zone)?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            share(SHARE_MEDIA.QZONE)
                        }

                    })
                    shareboard?.findViewById<View>(R.id.tv_weixin)?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            share(SHARE_MEDIA.WEIXIN)
                        }

                    })
                    shareboard?.findViewById<View>(R.id.tv_weixin_circle)?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            share(SHARE_MEDIA.WEIXIN_CIRCLE)
                        }

                    })
                    // Touches that the platform views do not consume reach the board's root and
                    // dismiss it.
                    shareboard?.setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                            val containerView = MyViewHelper.findContentView(this@PaperShareActivity) as ViewGroup
                            MyViewHelper.dismissViewFromBottom(containerView, shareboard)
                            shareboard?.tag = false
                            return true
                        }
                    })
                }
                // Marks the board as shown before sliding it in, so a back press now closes the
                // board instead of leaving.
                shareboard?.tag = true
                val containerView = MyViewHelper.findContentView(this@PaperShareActivity) as ViewGroup
                MyViewHelper.showViewFromBottom(containerView, shareboard)
                // Records an analytics event for every invite press, including repeat presses.
                MobclickAgent.onEvent(mContext, "personal_center_sharefriend_click")
            }
        })
        //to use
        RxView.clicks(findViewById<Button>(R.id.to_use)).subscribe(object : Action1<Void> {
            override fun call(aVoid: Void?) {
                var intent_from_notice = Intent(this@PaperShareActivity, PaperCheckActivity::class.java)
                // Keeps the list currently cached so the observer below can tell a replay of it
                // apart from the reloaded list.
                val staleDocs = viewModel.paper_store.value
                viewModel.paper_store()
                viewModel.paper_store.observe(this@PaperShareActivity, object : Observer<List<PaperDoc>> {
                    override fun onChanged(t: List<PaperDoc>?) {
                        // LiveData hands a new observer its current value at once. That same
                        // instance is skipped, so only the list produced by paper_store() is used.
                        // The observer then removes itself, so repeated presses do not leave
                        // observers behind.
                        if (t === staleDocs) return
                        viewModel.paper_store.removeObserver(this)
                        // The second store entry, as the paper screen's PaperDD button takes it:
                        // shared words are PaperDD words.
                        intent_from_notice.putExtra("PaperDoc", viewModel.paper_store.value?.getOrNull(1) as Parcelable?)
                        startActivityForResult(intent_from_notice, 9530)
                    }

                })
            }

        })
    }

    /**
     * Switches to the result layout: it hides click2word, shows invite_friends, to_use and the
     * gift line, and writes the amount into the digit views. It prefers this session's
     * paper_get_word result and falls back to current_user_obtain_word_count. Any exception, such
     * as a null share-info value, is swallowed and leaves the views partly updated.
     */
    private fun setGetWordSuccess() {
        try {
            findViewById<ConstraintLayout>(R.id.machine_container).setBackgroundResource(R.drawable.icon_machine_bg2)
            findViewById<Button>(R.id.click2word).visibility = View.GONE
            findViewById<Button>(R.id.invite_friends).visibility = View.VISIBLE
            findViewById<Button>(R.id.to_use).visibility = View.VISIBLE
            findViewById<TextView>(R.id.paper_gift_word).visibility = View.VISIBLE
            if (viewModel.paper_get_word.value != null) {
                findViewById<TextView>(R.id.paper_gift_word).text = "恭喜你获得" + viewModel.paper_get_word.value!!.obtain_word + "字!"
                // Adding 10000 pads the amount to five digits, and characters 1 to 4 fill the
                // digit views. For example, obtain_word 37 gives "10037", shown as 0, 0, 3, 7.
                // Amounts from 0 to 9999 fit this way.
                val id = viewModel.paper_get_word.value!!.obtain_word + 10000
                findViewById<TextView>(R.id.animation_word1).text = id.toString().subSequence(1, 2).toString()
                findViewById<TextView>(R.id.animation_word).text = id.toString().subSequence(2, 3).toString()
                findViewById<TextView>(R.id.animation_word3).text = id.toString().subSequence(3, 4).toString()
                findViewById<TextView>(R.id.animation_word2).text = id.toString().subSequence(4, 5).toString()
            } else {
                findViewById<TextView>(R.id.paper_gift_word).text = "恭喜你获得" + viewModel.paper_share_info.value!!.current_user_obtain_word_count + "字!"
                // Same padding as above, fed from share info, for a user who grabbed before
                // opening the screen.
                var id = viewModel.paper_share_info.value!!.current_user_obtain_word_count + 10000
                findViewById<TextView>(R.id.animation_word1).text = id.toString().subSequence(1, 2).toString()
                findViewById<TextView>(R.id.animation_word).text = id.toString().subSequence(2, 3).toString()
                findViewById<TextView>(R.id.animation_word3).text = id.toString().subSequence(3, 4).toString()
                findViewById<TextView>(R.id.animation_word2).text = id.toString().subSequence(4, 5).toString()
            }
            if (!viewModel.paper_share_info.value!!.share_record.isEmpty()) {
                findViewById<TextView>(R.id.guys).text = "他们已抢到"
            }
            // Refreshes the list from the latest share info so the records match the amount now
            // shown.
            adapter?.changeData(viewModel.paper_share_info.value!!.share_record)
        } catch (e: Exception) {
        }
    }

    /**
     * Cancelling stops onTick and onFinish from touching views after destruction. Nulling the
     * field makes the cancel and restart calls in onTick do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        counter?.cancel()
        counter = null
    }


    /**
     * Shares a web link carrying the intent's share_id, words and numbers, together with the app
     * logo, on the platform picked from the board. Each outcome callback slides the board down and
     * clears its tag, so the board does not stay up after a share attempt.
     */
    internal fun share(share_media: SHARE_MEDIA) {//分享
        val image = UMImage(mContext, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_logo))
        val web = UMWeb("https://app.cloudprint.example/share?share_id=" + intent.getIntExtra("share_id", 0)
                + "&words=" + intent.getIntExtra("words", 0) + "&numbers=" + intent.getIntExtra("numbers", 0))
        web.setTitle("流海云印")//标题
        web.setDescription("瓜分" + intent.getIntExtra("words", 0) + "字数,抢免费字数")//描述
        web.setThumb(UMImage(this, R.drawable.share_message_bg))
        ShareAction(this).setPlatform(share_media)//传入平台
                .withMedia(image)
                .withMedia(web)
                .setShareboardclickCallback(object : ShareBoardlistener {//开启分享板监听
                    override fun onclick(snsPlatform: SnsPlatform?, share_media: SHARE_MEDIA?) {
                        Log.i("umeng", "snsPlatform=" + snsPlatform + " SHARE_MEDIA=" + share_media)
                    }
                })
                .setCallback(object : UMShareListener {
                    // The board is closed as soon as sharing starts, before the platform's own
                    // screen returns a result.
                    override fun onStart(share_media: SHARE_MEDIA) {
                        Log.d("umeng", "onStart")
                        val containerView = MyViewHelper.findContentView(this@PaperShareActivity) as ViewGroup
                        MyViewHelper.dismissViewFromBottom(containerView, shareboard)
                        shareboard?.tag = false
                    }

                    override fun onResult(share_media: SHARE_MEDIA) {
                        Log.d("umeng", "onResult")
                        mToastUtil.showShortToast("分享成功")
                        val containerView = MyViewHelper.findContentView(this@PaperShareActivity) as ViewGroup
                        MyViewHelper.dismissViewFromBottom(containerView, shareboard)
                        shareboard?.tag = false
                    }

                    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                        Log.d("umeng", "onError")
                        // Only error messages containing that code get the toast; every error
                        // still closes the board.
                        if (throwable.message!!.contains("2008")) {
                            mToastUtil.showShortToast("未安装该应用")
                        }
                        val containerView = MyViewHelper.findContentView(this@PaperShareActivity) as ViewGroup
                        MyViewHelper.dismissViewFromBottom(containerView, shareboard)
                        shareboard?.tag = false
                    }

                    override fun onCancel(share_media: SHARE_MEDIA) {
                        Log.d("umeng", "onCancel")
                        mToastUtil.showShortToast("分享取消")
                        val containerView = MyViewHelper.findContentView(this@PaperShareActivity) as ViewGroup
                        MyViewHelper.dismissViewFromBottom(containerView, shareboard)
                        shareboard?.tag = false
                    }
                })
                .share()
    }

    /**
     * Back first closes an open share board. Only a later press, with the tag false, leaves the
     * screen.
     */
    override fun onBackPressed() {
        if (shareboard?.tag == true) {
            val containerView = MyViewHelper.findContentView(this@PaperShareActivity) as ViewGroup
            MyViewHelper.dismissViewFromBottom(containerView, shareboard)
            shareboard?.tag = false
        } else {
            super.onBackPressed()
        }
    }
}
