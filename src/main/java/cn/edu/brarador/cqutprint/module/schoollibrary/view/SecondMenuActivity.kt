/*
 * Shows a paged list of library articles for either a subject or a category, with tag filtering
 * and newest/hot ordering for categories. initView reads the intent extras, asks
 * SecondMenuPresenterImpl for the first page and for category tags, and wires the tag, sort, item
 * and pull-to-load listeners. The presenter reports back through getFileItem, getTagItem and
 * showError. Every request pre-increments mCurrentPage, so each reset sets it to 0 and the next
 * request asks for page 1.
 */
package cn.edu.brarador.cqutprint.module.schoollibrary.view

import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ClassifyInfo
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BeanAdapter
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity
import cn.edu.brarador.cqutprint.module.schoollibrary.presenter.SecondMenuPresenterImpl
import cn.edu.brarador.cqutprint.uilib.RefreshLayout
import cn.edu.brarador.cqutprint.uilib.TopBar
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import cn.edu.brarador.cqutprint.utils.dpUtils

class SecondMenuActivity : BaseActivity() {
    /**
     * Holds the list reference handed over by getFileItem; item clicks read from it, and resets
     * clear it in place.
     */
    private var printFileList: MutableList<Article>? = null
    /**
     * Comes from the presenter in initView; resets notify it after clearing printFileList.
     */
    private var adapter: BeanAdapter? = null

    //分类名的集合
    private val threeNameList = ArrayList<ClassifyInfo>()
    /**
     * Renders threeNameList as tags; index 0 means the whole category, and later indexes supply a
     * sub-category code.
     */
    private var tagAdapter: TagAdapter<ClassifyInfo>? = null
    //默认是全部
    private var selectPosition = 0

    //列表一页页大小
    private val pageSize = 10
    //当前是第几页
    private var mCurrentPage: Int = 0

    /**
     * Running sum of tag widths in pixels, built up across getView calls; it is reset to 0 only on
     * a tag click or when the panel collapses.
     */
    private var FlowTextViewWidth = 0
    /**
     * True while the tag panel is collapsed; only then are overflowing tags hidden.
     */
    private var OnOff = true

    /**
     * Non-zero only in subject mode; onLoad checks it first, so it overrides any tag selection
     * when paging.
     */
    private var selected_subject_code: Int = 0

    /**
     * Sub-category code of the selected tag, used whenever selectPosition is not 0.
     */
    private var threeCode:Int = 0
    private var secondMenuPresenter:SecondMenuPresenterImpl?=null
    /**
     * Set by getFileItem; onLoad compares it with mCurrentPage to stop paging.
     */
    private var total_Pages: Int = 0// 总页数
    /**
     * Category code from the intent, used when the first ("all") tag is selected.
     */
    private var mCode:Int=0
    private var mOrder: Int = 0//正常默认1，点击最热2
    private var hotOrNewest = false//false最新，true最热
    private var once = false//getTagItem只执行一次

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_second_menu
    }

    /**
     * Chooses subject mode or category mode from the extras; if both extras are non-empty, both
     * blocks run and each pre-increments mCurrentPage.
     */
    protected override fun initView() {
        findViewById<TopBar>(R.id.topBar).setonLeftBtnClickListener(object :TopBar.onLeftBtnClickListener{
            override fun onLeftBtnClick() {
                finish()
            }
        })
        secondMenuPresenter = SecondMenuPresenterImpl(this, dbManager)
        if(intent!=null){//传过来的值
            val secondCodeList: String? = intent.getStringExtra("selected_subject_name")
            selected_subject_code = intent.getIntExtra("selected_subject_code", 0)
            val category_name:String? = intent.getStringExtra("category_name")
            mCode = intent.getIntExtra("category_code", 0)
            // Subject mode: loads page 1 by subject code and hides both the sort bar and the tag
            // panel, since neither applies.
            if (!TextUtils.isEmpty(secondCodeList)) {
                findViewById<TopBar>(R.id.topBar).setTitle(secondCodeList)
                mOrder=1
                if (selected_subject_code != 0){
                    showLoading()
                }
                secondMenuPresenter!!.getThirdFileList(selected_subject_code,0,++mCurrentPage,pageSize,mOrder,retrofit)//加载文件列表
                findViewById<LinearLayout>(R.id.lin_newest_hot_panel).visibility= View.GONE
                findViewById<RelativeLayout>(R.id.re_flowlayout_panle).visibility=View.GONE
            }
            // Category mode: requests the tag list (getThirdCode) and page 1 of the category's
            // files in newest order.
            if (!TextUtils.isEmpty(category_name)){//目录数据
                findViewById<TopBar>(R.id.topBar).setTitle(category_name)
                secondMenuPresenter!!.getThirdCode(1,mCode,retrofit)
                mOrder=1
                secondMenuPresenter!!.getThirdFileList(0,mCode,++mCurrentPage,pageSize,mOrder,retrofit)//加载文件列表

            }
        }
        tagAdapter = object:TagAdapter<ClassifyInfo>(threeNameList) {
            // Called for each tag on every notifyDataChanged; the width total grows call by call,
            // so visibility depends on tag order.
            override fun getView(parent: FlowLayout, position: Int, classifyInfo: ClassifyInfo): View {
                val tv = LayoutInflater.from(this@SecondMenuActivity).inflate(R.layout.flowlayout_search_item,
                        findViewById<TagFlowLayout>(R.id.mTagFlowLayout), false) as TextView
                tv.text = classifyInfo.category_name
                // Measures with UNSPECIFIED specs to get the text's natural width before layout.
                tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                val measuredWidth = tv.getMeasuredWidth()
                //得到FlowLayout的整体长度
                val parentLength = parent.width
                // Adds the measured width plus a spacing that is wider on parents over 600 px; for
                // example, on a 500 px parent where each tag adds 200 px, the total is 200, 400,
                // then 600, so the third tag overflows.
                FlowTextViewWidth += if (parentLength > 600) {
                    measuredWidth + dpUtils.dip2px(this@SecondMenuActivity, 15f)
                } else {
                    measuredWidth + dpUtils.dip2px(this@SecondMenuActivity, 11f)
                }
                // While collapsed, hides every tag past the point where the total exceeds the
                // parent width, so only the first row shows.
                if (FlowTextViewWidth > parentLength && OnOff) {
                    tv.visibility = View.GONE
                }
                if (selectPosition == position) {
                    tv.setTextColor(resources.getColor(R.color.theme))
                }
                return tv
            }
        }
        findViewById<TagFlowLayout>(R.id.mTagFlowLayout).setAdapter(tagAdapter)
        findViewById<TagFlowLayout>(R.id.mTagFlowLayout).setOnTagClickListener(object :TagFlowLayout.OnTagClickListener{
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // Tapping the already selected tag does nothing; otherwise the list, page and
                // order are reset before the new request.
                if (selectPosition != position) {
                    if (printFileList != null) {
                        printFileList!!.clear()
                    }
                    mCurrentPage = 0
                    adapter!!.notifyDataSetChanged()
                    mOrder = 1
                    // Position 0 reloads the whole category by mCode; other positions load the
                    // tag's own code.
                    if (position == 0) {
                        secondMenuPresenter!!.getThirdFileList(0,mCode,++mCurrentPage,pageSize,mOrder,retrofit)
                    } else {//某个标签
                        threeCode=threeNameList[position].category_code
                        secondMenuPresenter!!.getThirdFileList(0,threeCode,++mCurrentPage,pageSize,mOrder,retrofit)
                    }

                    // Resets the width sum before the redraw so the tags are measured again from
                    // zero with the new highlight.
                    FlowTextViewWidth = 0
                    selectPosition = position
                    tagAdapter!!.notifyDataChanged()
                    // A tag change always goes back to newest order, so the sort labels are
                    // recoloured to match.
                    hotOrNewest = false

                    findViewById<TextView>(R.id.tv_now_newest).setTextColor(resources.getColor(R.color.theme))
                    findViewById<TextView>(R.id.tv_hot).setTextColor(resources.getColor(R.color.black_text))
                }
                return true
            }
        })
        // The ListView gets an adapter only if the presenter returns one.
        adapter=secondMenuPresenter!!.getAdapter()
        if(adapter!=null){
            findViewById<ListView>(R.id.listView).setAdapter(adapter)
        }
        findViewById<ListView>(R.id.listView).overScrollMode=View.OVER_SCROLL_NEVER
        findViewById<ListView>(R.id.listView).setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val intent = Intent(mContext, PreviewActivity::class.java)
                // Position indexes printFileList directly, so that list has to be the one backing
                // the adapter.
                intent.putExtra("Article", printFileList!!.get(position) as Parcelable)
                startActivity(intent)
            }
        })
        // Toggles collapse state; collapsing also clears the width sum so overflow is worked out
        // again from the first tag.
        findViewById<ImageView>(R.id.iv_drop_down).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                if (OnOff) {
                    OnOff = false
                    findViewById<ImageView>(R.id.iv_drop_down).setImageResource(R.mipmap.ic_btn_up)
                } else {
                    OnOff = true
                    FlowTextViewWidth=0
                    findViewById<ImageView>(R.id.iv_drop_down).setImageResource(R.mipmap.ic_btn_down)
                }
                tagAdapter!!.notifyDataChanged()
            }
        })
        findViewById<TextView>(R.id.tv_hot).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // hotOrNewest stops repeated taps on an already active sort from refetching.
                if (!hotOrNewest) {
                    if (printFileList != null) {
                        printFileList!!.clear()
                    }
                    adapter?.notifyDataSetChanged()
                    mCurrentPage = 0
                    // Order 2 requests hottest first, order 1 newest first; the code of the
                    // current tag is reused.
                    mOrder = 2
                    if(selectPosition==0){
                        secondMenuPresenter!!.getThirdFileList(0,mCode,++mCurrentPage,pageSize,mOrder,retrofit)
                    }else{
                        secondMenuPresenter!!.getThirdFileList(0,threeCode,++mCurrentPage,pageSize,mOrder,retrofit)
                    }
                    findViewById<TextView>(R.id.tv_hot).setTextColor(resources.getColor(R.color.theme))
                    findViewById<TextView>(R.id.tv_now_newest).setTextColor(resources.getColor(R.color.black_text))
                    hotOrNewest = true
                }
            }
        })
        findViewById<TextView>(R.id.tv_now_newest).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Mirrors the hot handler: works only when hot is active, then reloads page 1 in
                // order 1.
                if(hotOrNewest){
                    if (printFileList != null) {
                        printFileList!!.clear()
                    }
                    adapter?.notifyDataSetChanged()
                    mCurrentPage = 0
                    mOrder = 1
                    if (selectPosition == 0) {
                        secondMenuPresenter!!.getThirdFileList(0,mCode,++mCurrentPage,pageSize,mOrder,retrofit)
                    } else {
                        secondMenuPresenter!!.getThirdFileList(0,threeCode,++mCurrentPage,pageSize,mOrder,retrofit)
                    }
                    findViewById<TextView>(R.id.tv_now_newest).setTextColor(resources.getColor(R.color.theme))
                    findViewById<TextView>(R.id.tv_hot).setTextColor(resources.getColor(R.color.black_text))
                    hotOrNewest = false
                }
            }
        })
        setRefreshAndLoadListener()
    }

    /**
     * Stores the presenter's list and computes the page count by ceiling division, e.g. Size 23
     * gives 23 / 10 + 1 = 3 pages and Size 20 gives 2.
     */
    fun getFileItem(fileList: MutableList<Article>?,Size:Int){
        printFileList=fileList
        total_Pages = if ((Size) % pageSize == 0) (Size) / pageSize else (Size) / pageSize + 1
    }
    /**
     * Accepts the tag list only on the first call; later calls are ignored so the tags are not
     * duplicated.
     */
    fun getTagItem(threeList: List<ClassifyInfo>){
        if(!once){
            once=true
            threeNameList.addAll(threeList)
            tagAdapter!!.notifyDataChanged()
        }
    }

    private fun setRefreshAndLoadListener() {
        //上拉加载更多时调用方法
        findViewById<RefreshLayout>(R.id.swipe_layout).setOnLoadListener(object :RefreshLayout.OnLoadListener{
            override fun onLoad() {
                // Once the last known page is loaded, it only stops the loading indicator; for
                // example, with 3 pages and mCurrentPage 3 no request is made.
                if (total_Pages <= mCurrentPage) {
                    isLoading()//停止加载更多
                    return
                }
                // Picks the same code the list was first loaded with: subject code first, then
                // category, then selected tag.
                if(selected_subject_code!=0){
                    secondMenuPresenter!!.getThirdFileList(selected_subject_code,0,++mCurrentPage,pageSize,mOrder,retrofit)
                }else if(selectPosition==0){
                    secondMenuPresenter!!.getThirdFileList(0,mCode,++mCurrentPage,pageSize,mOrder,retrofit)
                }else{
                    secondMenuPresenter!!.getThirdFileList(0,threeCode,++mCurrentPage,pageSize,mOrder,retrofit)
                }
            }
        })
        //自带的监听器,下拉时调用方法
        findViewById<RefreshLayout>(R.id.swipe_layout).setOnRefreshListener( object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Pull-down does not reload; it only clears the refresh indicator at once.
                findViewById<RefreshLayout>(R.id.swipe_layout).setRefreshing(false)
            }
        })
    }

    /*** 停止加载更多 */
    fun isLoading(): Unit? {
        // Clears both load-more and refresh indicators if they are active; always returns Unit.
        if (findViewById<RefreshLayout>(R.id.swipe_layout) != null) {
            if (findViewById<RefreshLayout>(R.id.swipe_layout).isLoading) {
                findViewById<RefreshLayout>(R.id.swipe_layout).setLoading(false)
            }
            if (findViewById<RefreshLayout>(R.id.swipe_layout).isRefreshing) {
                findViewById<RefreshLayout>(R.id.swipe_layout).setRefreshing(false)
            }
        }
        return Unit
    }
    /**
     * Modal progress dialog; in initView it is only shown in subject mode with a non-zero subject
     * code.
     */
    override fun showLoading() {
        showProgressDialog("加载中....", true)
    }

    override fun hideLoading() {
        closeProgressDialog()
    }

    @Synchronized
    override fun showError(errormessage: String) {
        // Dismisses the dialog and both indicators before the toast, so a failed request does not
        // leave a spinner showing.
        closeProgressDialog()
        isLoading()
        mToastUtil.showShortToast(errormessage)
    }
}
