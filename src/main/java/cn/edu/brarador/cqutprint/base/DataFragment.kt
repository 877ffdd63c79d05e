/*
 * Shows one category of the user's document library as a paged, pull-to-refresh list, and turns
 * list actions into presenter calls and event-bus messages. The presenter owns the article list
 * and the adapter. The fragment keeps the page counter, fetches pages through `getMyLibrary`, and
 * reacts to the callbacks of `MyLibContract.IMyLibraryView`. Swipe-menu and row clicks arrive in
 * `onClick` with a tag and open confirmation dialogs, print requests or a preview. After each load
 * and each selection change, a `SetPrintCount` is posted on the bus so other screens can update
 * their select-all and count display. `computePoints` must run before `startAnimation`, because it
 * builds the four Bezier points that the animation reads.
 */
package cn.edu.brarador.cqutprint.base

import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.mylibrary.MyLibContract
import cn.edu.brarador.cqutprint.module.mylibrary.presenter.MyLibraryPresenterImpl
import cn.edu.brarador.cqutprint.module.mylibrary.view.MyLibraryActivity.SetPrintCount
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity
import cn.edu.brarador.cqutprint.module.preview.view.PreviewImageFragment
import cn.edu.brarador.cqutprint.uilib.dialog.LeftSlideTipsDialog
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog
import cn.edu.brarador.cqutprint.uilib.swipemenulistview.SwipeMenuCreator
import cn.edu.brarador.cqutprint.uilib.swipemenulistview.SwipeMenuItem
import cn.edu.brarador.cqutprint.utils.anim.MyAnimHelper
import cn.edu.brarador.cqutprint.utils.dpUtils
import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusEvent
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorListenerAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent

/**
 * Does no fetching itself. Every network call goes through `mMyLibraryPresenterImpl`, which calls
 * back into the view methods below and into `onClick` once `setItemClick` has registered this
 * fragment.
 */
class DataFragment : BaseFragment(), MyLibContract.IMyLibraryView, MyLibraryPresenterImpl.OnClickItem {
    /**
     * Category code read in `setArguments` and passed unchanged to every `getMyLibrary` call. It
     * stays 0 when no argument is given.
     */
    private var type = 0
    /**
     * Holds the last page requested. Callers pre-increment it, so resetting it to 0 and calling
     * `++pagenumber` asks for page 1.
     */
    private var pagenumber = 0
    private val pagesize = 10
    var mMyLibraryPresenterImpl: MyLibraryPresenterImpl? = null
    /**
     * Makes sure the list is re-bound to its layout manager and adapter only on the first
     * successful page-1 load of this instance.
     */
    private var once = false
    /**
     * Start point of the cubic Bezier path. `pointF1` and `pointF2` are its control points, and
     * `pointF3` is the end point.
     */
    private var pointF0: PointF? = null
    private var pointF1: PointF? = null
    private var pointF2: PointF? = null
    private var pointF3: PointF? = null
    private var ivAddOneFile: ImageView? = null
    /**
     * End coordinates copied into `pointF3` by `computePoints`. Both default to 0.
     */
    private var ivForPrintList_x = 0
    private var ivForPrintList_y = 0

    /**
     * If `args` is null, the `!!` throws and the catch leaves `type` at its previous value.
     * `getInt` also returns 0 when the key is missing.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        try {
            type = args!!.getInt("type")
        } catch (e: Exception) {
        }
    }

    override fun getLayoutResouceID(): Int {
        return R.layout.data_fragment_layout
    }

    /**
     * The same instance as the presenter's adapter, so notifying it redraws the presenter's list.
     */
    private var adapter: BaseRecyclerAdapter? = null
    /**
     * Index of the article opened for preview, read back in `onActivityResult` to update that row.
     */
    private var preview_position = 0
    /**
     * Updates the previewed row locally from the `share` extra instead of reloading. A true extra
     * gives status 1, and false or absent gives status 0. Only results for `my_lib_requset_code`
     * with `RESULT_OK` and non-null data are handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == my_lib_requset_code && data != null) {
            // Relies on the list not having been reloaded or reordered since the preview was
            // opened.
            val article = mMyLibraryPresenterImpl!!.articleList[preview_position] as Article
            if (data.getBooleanExtra("share", false)) {
                article.status_code = 1
                article.status_name = "已分享"
            } else {
                article.status_code = 0
                article.status_name = "已上传"
            }
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Must run before any loading. It creates the presenter from the Retrofit service, shares its
     * adapter with the RecyclerView, wires refresh and load-more, loads page 1 together with the
     * print count, and then registers for item clicks.
     */
    override fun initView() {
        mMyLibraryPresenterImpl = MyLibraryPresenterImpl(this, retrofit!!.create(ApiService::class.java))
        (requireView().findViewById<View>(R.id.listView) as RecyclerView).layoutManager = LinearLayoutManager(context)
        adapter = mMyLibraryPresenterImpl!!.adapter
        (requireView().findViewById<View>(R.id.listView) as RecyclerView).adapter = adapter
        (requireView().findViewById<View>(R.id.refresh_layout) as SmartRefreshLayout).setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                // Pre-increment moves to the next page. After page 1 has loaded, this requests
                // page 2.
                mMyLibraryPresenterImpl!!.getMyLibrary(type, ++pagenumber, pagesize, retrofit)
            }
        })
        (requireView().findViewById<View>(R.id.refresh_layout) as SmartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout?) {
                // Pull-to-refresh always restarts from page 1. The list the presenter already
                // holds is not cleared here.
                pagenumber = 0
                mMyLibraryPresenterImpl!!.getMyLibrary(type, ++pagenumber, pagesize, retrofit)
            }
        })
        if (mMyLibraryPresenterImpl != null) {
            pagenumber = 0
            mMyLibraryPresenterImpl!!.getMyLibrary(type, ++pagenumber, pagesize, retrofit)
            mMyLibraryPresenterImpl!!.getPrintCount(retrofit)
        }
        // Registered after the first load has been started, so row clicks only reach `onClick`
        // from this point on.
        mMyLibraryPresenterImpl!!.setItemClick(this)
    }

    var popupWindow: PopupWindow? = null
    /**
     * Shows a tap-to-dismiss popup anchored below `v`. It is shifted 130 dp to the left and 20 px
     * up, and pressing outside it also dismisses it.
     */
    fun showQuestionWarn(v: View?) {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.popuwindow_share_file, null)
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow!!.isFocusable = true // 使其聚集
        popupWindow!!.isTouchable = true
        popupWindow!!.animationStyle = R.style.Animation_Popup
        popupWindow!!.isOutsideTouchable = true // 设置允许在外点击消失
        contentView.setOnClickListener { popupWindow!!.dismiss() }
        popupWindow!!.contentView = contentView
        popupWindow!!.showAsDropDown(v, -dpUtils.dip2px(activity, 130f), -20)
    }

    /**
     * Shows the swipe tips dialog only once. The flag is saved through `updateSystemConfig` before
     * the dialog is shown, so a crash while showing it still suppresses it next time. Any dialog
     * already tagged `TipsDialog` is removed in the same transaction.
     */
    fun showTipsDialog() {
        val systemCofig = apiContentManager.systemCofig
        if (!systemCofig.isFirstIntoMyLib) {
            systemCofig.isFirstIntoMyLib = true
            apiContentManager.updateSystemConfig(systemCofig)
            val ldlg = LeftSlideTipsDialog.newInstance()
            val bundle = Bundle()
            bundle.putInt("img", R.mipmap.ic_lib_tips)
            ldlg.arguments = bundle
            val tag = "TipsDialog"
            val prev = activity!!.supportFragmentManager.findFragmentByTag(tag)
            val ft = activity!!.supportFragmentManager.beginTransaction()
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)
            ldlg.show(ft, tag)
        }
    }

    /**
     * True while the most recent request was for page 1, that is, after a refresh or a reset.
     */
    val isRefresh: Boolean
        get() = pagenumber == 1

    /**
     * 图片预览
     *
     * @param url
     */
    private fun previewImg(url: String) {
        // Opens the image at `url` in a dialog fragment, replacing any earlier one tagged
        // `PreviewImageDialog`.
        val dialog = PreviewImageFragment()
        val bundle = Bundle()
        bundle.putString("url", url)
        dialog.arguments = bundle
        val ft = activity!!.supportFragmentManager.beginTransaction()
        val prev = activity!!.supportFragmentManager.findFragmentByTag("PreviewImageDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        dialog.show(ft, "PreviewImageDialog")
    }

    /**
     * Builds the shared confirmation dialog, replacing any earlier one tagged `alertDialog`. The
     * three texts travel in the arguments bundle. The negative button gets an empty listener, and
     * `l` runs on confirm.
     */
    fun showAlertDialog(title: String?, confirm: String?, cancel: String?, l: View.OnClickListener?) {
        val tag = "alertDialog"
        val ft = activity!!.supportFragmentManager.beginTransaction()
        val prev = activity!!.supportFragmentManager.findFragmentByTag(tag)
        if (prev != null) {
            ft.remove(prev)
        }
        val dialog = MyAlertDialog.newInstance()
        val bundle = Bundle()
        bundle.putString("cancel", cancel)
        bundle.putString("confirm", confirm)
        bundle.putString("title", title)
        dialog.arguments = bundle
        dialog.setNegtiveClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {}
        })
        dialog.setPositiveClickListener(l)
        dialog.show(ft, tag)
    }

    /**
     * Ends whichever SmartRefreshLayout animation is running, so that after a load finishes or
     * fails neither spinner stays visible.
     */
    private fun stopRefreshLoad() {
        if ((requireView().findViewById<View>(R.id.refresh_layout) as SmartRefreshLayout?) != null && (requireView().findViewById<View>(R.id.refresh_layout) as SmartRefreshLayout).isLoading) {
            (requireView().findViewById<View>(R.id.refresh_layout) as SmartRefreshLayout).finishLoadmore()
        }
        if ((requireView().findViewById<View>(R.id.refresh_layout) as SmartRefreshLayout?) != null && (requireView().findViewById<View>(R.id.refresh_layout) as SmartRefreshLayout).isRefreshing) {
            (requireView().findViewById<View>(R.id.refresh_layout) as SmartRefreshLayout).finishRefresh()
        }
    }

    /**
     * Builds three 75 dp buttons with 15-size white titles, then chooses which ones to add and
     * their ids from the row's view type. Types 0 and 1 get three buttons with ids 0, 1 and 2.
     * Types 2 and 3 drop the first button and renumber the other two as ids 0 and 1.
     */
    fun getSwipeMenuCreator(): SwipeMenuCreator {
        return SwipeMenuCreator { menu ->
            val openItem = SwipeMenuItem(context)
            // set item background
            openItem.setBackground(R.color.light_black_c)
            // set item title fontsize
            openItem.setTitleSize(15)
            // set item title font color
            openItem.setTitleColor(context!!.resources.getColor(R.color.white))
            openItem.setWidth(dpUtils.dip2px(context, 75f))

            val deleteItem = SwipeMenuItem(
                    context)
            // set item background
            deleteItem.setBackground(R.color.theme)
            deleteItem.setTitleSize(15)
            deleteItem.setTitleColor(context!!.resources.getColor(R.color.white))
            deleteItem.setWidth(dpUtils.dip2px(context, 75f))

            val item3 = SwipeMenuItem(
                    context)
            // set item background
            item3.setBackground(R.color.lib_delete)
            item3.setTitleSize(15)
            item3.setTitleColor(context!!.resources.getColor(R.color.white))
            item3.setWidth(dpUtils.dip2px(context, 75f))

            // A view type outside 0–3 adds no items, so that row shows an empty swipe menu.
            when (menu.getViewType()) {
                0 -> {
                    openItem.setId(0)
                    deleteItem.setId(1)
                    item3.setId(2)
                    openItem.setTitle("分享")
                    deleteItem.setTitle("打印")
                    item3.setTitle("删除")
                    menu.addMenuItem(openItem)
                    menu.addMenuItem(deleteItem)
                    menu.addMenuItem(item3)
                }
                1 -> {
                    openItem.setId(0)
                    deleteItem.setId(1)
                    item3.setId(2)
                    openItem.setTitle("取消分享")
                    deleteItem.setTitle("打印")
                    item3.setTitle("删除")
                    menu.addMenuItem(openItem)
                    menu.addMenuItem(deleteItem)
                    menu.addMenuItem(item3)
                }
                2 -> {
                    deleteItem.setId(0)
                    item3.setId(1)
                    deleteItem.setTitle("打印")
                    item3.setTitle("取消收藏")
                    menu.addMenuItem(deleteItem)
                    menu.addMenuItem(item3)
                }
                3 -> {
                    deleteItem.setId(0)
                    item3.setId(1)
                    deleteItem.setTitle("打印")
                    item3.setTitle("删除")
                    menu.addMenuItem(deleteItem)
                    menu.addMenuItem(item3)
                }
            }
        }
    }

    override fun showLoading() {}
    override fun hideLoading() {}

    override fun showNetError() {}
    override fun showEmpty() {}
    override fun showError(errormessage: String) {}
    /**
     * Only a page-1 request triggers the loading state. Load-more relies on the footer spinner
     * instead.
     */
    override fun onGetMyLibararyStart() {
        if (pagenumber == 1) {
            showLoading()
        }
    }

    /**
     * After a page arrives, redraws the list, stops the spinners and posts a `SetPrintCount`.
     * `isAllCheck` is the string "true" only when every article is checked and the list is not
     * empty: 3 of 3 gives "true", and 0 of 0 gives "false". `count` is the size of the whole list,
     * not the number of checked articles.
     */
    override fun onGetMyLibarySuccess() {
        hideLoading()
        if ((requireView().findViewById<View>(R.id.listView) as RecyclerView?) != null) {
            if (pagenumber == 1 && !once) {
                once = true
                (requireView().findViewById<View>(R.id.listView) as RecyclerView).layoutManager = LinearLayoutManager(context)
                (requireView().findViewById<View>(R.id.listView) as RecyclerView).adapter = adapter
            }
            stopRefreshLoad()
            adapter!!.notifyDataSetChanged()
            val tempList: MutableList<Article?> = ArrayList()
            for (i in mMyLibraryPresenterImpl!!.articleList!!.indices) {
                val article = mMyLibraryPresenterImpl!!.articleList!![i]
                val checked = article.checked
                if (checked) {
                    tempList.add(article)
                }
            }
            val count = SetPrintCount()
            // The Boolean is turned into a string because `isAllCheck` holds text.
            count.isAllCheck = (if (tempList.size == mMyLibraryPresenterImpl!!.articleList!!.size && tempList.size != 0) true else false).toString() + ""
            count.count = mMyLibraryPresenterImpl!!.articleList!!.size
            Bus.getDefault().post(count)
        }
    }

    /**
     * Stops the spinners even on failure, so the user can pull again.
     */
    override fun onGetMyLibaryFailed() {
        hideLoading()
        // A failed load-more gives its page back, so the next load-more asks for it again.
        if (pagenumber > 1) {
            pagenumber--
        }
        stopRefreshLoad()
    }

    override fun onAddToPrintListStart() {}
    override fun onAddToPrintListFailed() {}
    /**
     * After a print request succeeds, reloads the print count, logs an analytics event and opens
     * `MainNewActivity` with `to_pay` set to 0.
     */
    override fun onAddToPrintListSuccess() {
        mMyLibraryPresenterImpl!!.getPrintCount(retrofit)
        MobclickAgent.onEvent(mContext, resources.getString(R.string.my_lib_page_print))
        val intent = Intent(activity, MainNewActivity::class.java)
        intent.putExtra("to_pay", 0)
        startActivity(intent)
    }

    /**
     * Called after an operation on an article. It reloads from page 1 so the list shows the server
     * state.
     */
    override fun onSuccess() {
        pagenumber = 0
        mMyLibraryPresenterImpl!!.getMyLibrary(type, ++pagenumber, pagesize, retrofit)
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
    }

    /**
     * Prepares a hidden image at (0, 0). The view is created only once and reused on later calls.
     */
    private fun addImageView() {
        pointF0 = PointF()
        pointF0!!.x = 0f
        pointF0!!.y = 0f
        if (ivAddOneFile == null) {
            ivAddOneFile = ImageView(context)
        }
        ivAddOneFile!!.setImageResource(R.mipmap.ic_add_one_file)
        ivAddOneFile!!.setVisibility(View.GONE)
        ivAddOneFile!!.setX(pointF0!!.x)

        ivAddOneFile!!.setY(pointF0!!.y)

    }

    /**
     * 计算动画参数
     */
    fun computePoints(x: Int, y: Int) {
        pointF0 = PointF()
        pointF1 = PointF()
        pointF2 = PointF()
        pointF3 = PointF()
        pointF3!!.x = ivForPrintList_x.toFloat()
        pointF3!!.y = ivForPrintList_y.toFloat()
        pointF0!!.x = x.toFloat()
        pointF0!!.y = y.toFloat()
        pointF1!!.x = pointF0!!.x - dpUtils.dip2px(activity, 20f)
        pointF1!!.y = pointF0!!.y - dpUtils.dip2px(activity, 20f)
        pointF2!!.x = pointF0!!.x - dpUtils.dip2px(activity, 20f)
        pointF2!!.y = pointF3!!.y + dpUtils.dip2px(activity, 20f)
    }

    /**
     * 开始动画
     */
    fun startAnimation(time: Long) {
        val bezierAnimator = MyAnimHelper.getBezierAnim(ivAddOneFile, time, pointF0, pointF1, pointF2, pointF3)
        bezierAnimator.setDuration(time)
        bezierAnimator.setInterpolator(DecelerateInterpolator())
        bezierAnimator.setTarget(ivAddOneFile)
        bezierAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                ivAddOneFile!!.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                ivAddOneFile!!.visibility = View.GONE
            }
        })
        bezierAnimator.start()
    }

    /**
     * Carries the screen position and title needed to start the fly-to-print-list animation.
     */
    class StartBezierAnimEvent {
        var x = 0
        var y = 0
        var title: String? = null
    }

    /**
     * Carries the same values as the `onClick` parameters, for delivery over the bus.
     */
    @BusEvent
    class ItemClickEvent {
        var article: Article? = null
        var position = 0
        var tag = 0
        var view: View? = null
    }

    /**
     * Dispatches on `tag` and then on `status_code`. Tag 0 shares (status 0), unshares (status 1)
     * or prints (status 2). Tag 1 prints, un-collects, or for status 0 deletes images and prints
     * other files. Tag 2 deletes, or un-collects without confirmation. Tag 3 previews, tag 4 shows
     * the popup, tag 5 recounts the selection, and other tags do nothing.
     */
    override fun onClick(article: Article, position: Int, tag: Int, v: View) {
        when (tag) {
            0 -> if (article.status_code == 0) {
                showAlertDialog("保护信息安全\n请确认文档中无个人敏感信息", "确定", "取消", { v1 ->
                    MobclickAgent.onEvent(mContext, resources.getString(R.string.my_lib_page_share))
                    // Runs only when the user confirms the dialog.
                    mMyLibraryPresenterImpl!!.shareFile(article.file_id, retrofit)
                })
            } else if (article.status_code == 1) {
                showAlertDialog("是否取消分享该文档？", "确定", "取消", { v12 ->
                    MobclickAgent.onEvent(mContext, resources.getString(R.string.my_lib_page_cancel_share))
                    // Operation code 1 is sent from the unshare confirmation.
                    mMyLibraryPresenterImpl!!.operationFile(article, 1, retrofit)
                })
            } else if (article.status_code == 2) { //点击之后直接添加到打印队列
                MobclickAgent.onEvent(mContext, resources.getString(R.string.my_lib_page_print))
                val articles = ArrayList<Article>()
                articles.add(article)
                mMyLibraryPresenterImpl!!.printFile(articles, retrofit)
            }
            1 -> if (article.status_code == 1) { //点击之后直接添加到打印队列
                val articles = ArrayList<Article>()
                articles.add(article)
                mMyLibraryPresenterImpl!!.printFile(articles, retrofit)
            } else if (article.status_code == 2) {
                MobclickAgent.onEvent(mContext, resources.getString(R.string.my_lib_page_dislike))
                showAlertDialog("是否取消收藏该文档？", "确定", "取消", { v1 -> mMyLibraryPresenterImpl!!.operationFile(article, 2, retrofit) })
            } else if (article.status_code == 0) {
                // The suffix test is case-sensitive, so "scan.JPG" falls through to the print
                // branch.
                if (article.filename.endsWith("jpg") || article.filename.endsWith("jpeg") || article.filename.endsWith("png")) {
                    MobclickAgent.onEvent(mContext, resources.getString(R.string.my_lib_page_delete))
                    showAlertDialog("是否删除该文档？", "确定", "取消", { v1 -> mMyLibraryPresenterImpl!!.operationFile(article, 0, retrofit) })
                } else {
                    MobclickAgent.onEvent(mContext, resources.getString(R.string.my_lib_page_print))
                    val articles = ArrayList<Article>()
                    articles.add(article)
                    mMyLibraryPresenterImpl!!.printFile(articles, retrofit)
                }
            }
            2 -> if (article.status_code != 2) {
                MobclickAgent.onEvent(mContext, resources.getString(R.string.my_lib_page_delete))
                showAlertDialog("是否删除该文档？", "确定", "取消", { v1 -> mMyLibraryPresenterImpl!!.operationFile(article, 0, retrofit) })
            } else if (article.status_code == 2) { //已收藏的只有取消收藏
                // Operation code 2 is sent immediately here, while tag 1 asks for confirmation
                // first.
                mMyLibraryPresenterImpl!!.operationFile(article, 2, retrofit)
            }
            3 -> {
                val intent = Intent(activity, PreviewActivity::class.java)
                intent.putExtra("Article", article)
                // Only non-collected articles expect a result. Their position is recorded so
                // `onActivityResult` can update their share status.
                if (article.status_code != 2) {
                    intent.putExtra("MyLib", "MyLib")
                    preview_position = position
                    startActivityForResult(intent, my_lib_requset_code)
                } else {
                    startActivity(intent)
                }
            }
            4 -> showQuestionWarn(v)
            5 -> {
                // An empty list posts no count event.
                if (mMyLibraryPresenterImpl!!.articleList!!.size == 0) {
                    return
                }
                val tempList: MutableList<Article> = ArrayList()
                for (i in mMyLibraryPresenterImpl!!.articleList!!.indices) {
                    val article1 = mMyLibraryPresenterImpl!!.articleList!![i]
                    val checked = article1.checked
                    if (checked) {
                        tempList.add(article1)
                    }
                }
                // Posts an event only in two cases. With 5 articles, 5 checked gives "true" and
                // count 5, and 4 checked gives "false" and count 4. With 3 checked, nothing is
                // posted.
                if (tempList.size == mMyLibraryPresenterImpl!!.articleList!!.size) {
                    val count = SetPrintCount()
                    count.isAllCheck = "true"
                    count.count = tempList.size
                    Bus.getDefault().post(count)
                } else if (tempList.size == mMyLibraryPresenterImpl!!.articleList!!.size - 1) {
                    val count = SetPrintCount()
                    count.isAllCheck = "false"
                    count.count = tempList.size
                    Bus.getDefault().post(count)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Null and empty messages are dropped silently.
     */
    fun setShowMessage(message: String?) {
        if (message != null && message != "") {
            mToastUtil.showShortToast(message)
        }
    }

    /**
     * Posts only a count. `isAllCheck` keeps its default.
     */
    fun setPrintCount(count: Int) {
        val count1 = SetPrintCount()
        count1.count = count
        Bus.getDefault().post(count1)
    }

    fun getlistData(): ArrayList<Article> {
        return mMyLibraryPresenterImpl!!.articleList as ArrayList<Article>
    }

    /**
     * Sets every article's `checked` flag to `tag` and redraws. A null `tag` leaves the flags as
     * they are but still redraws.
     */
    fun CheckAll(tag: Boolean?) {
        val hashMap_articleList = mMyLibraryPresenterImpl!!.articleList
        for (i in hashMap_articleList!!.indices) {
            if (tag != null) {
                hashMap_articleList[i].checked = tag
            }
        }
        adapter!!.changeData(hashMap_articleList)
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Deletes all of `list` in one call with operation code 0, and only after confirmation.
     */
    fun deleteChooseData(list: ArrayList<Article>?) {
        MobclickAgent.onEvent(mContext, resources.getString(R.string.my_lib_page_delete))
        showAlertDialog("是否删除该选中文档？", "确定", "取消", { v -> mMyLibraryPresenterImpl!!.operationFiles(list as ArrayList<Article?>?, 0, retrofit) })
    }

    /**
     * Restarts paging at page 1. The print count is not reloaded here.
     */
    fun refreshData() {
        pagenumber = 0
        mMyLibraryPresenterImpl!!.getMyLibrary(type, ++pagenumber, pagesize, retrofit)
    }

    /**
     * Prints the selection directly, without a confirmation dialog.
     */
    fun printChooseData(list: ArrayList<Article>?) {
        MobclickAgent.onEvent(mContext, resources.getString(R.string.my_lib_page_print))
        mMyLibraryPresenterImpl!!.printFile(list, retrofit)
    }

    /**
     * Reloads page 1 and the print count each time the page becomes visible, but only after
     * `initView` has created the presenter.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && mMyLibraryPresenterImpl != null) {
            pagenumber = 0
            mMyLibraryPresenterImpl!!.getMyLibrary(type, ++pagenumber, pagesize, retrofit)
            mMyLibraryPresenterImpl!!.getPrintCount(retrofit)
        }
    }

    companion object {
        /**
         * Links `startActivityForResult` in `onClick` to the check in `onActivityResult`.
         */
        private const val my_lib_requset_code = 1002
    }
}
