/*
 * Library search screen that shows hot-word tags, a hot-search list and a paged list of search
 * results. A tag tap, a keyboard search and load-more each ask the presenter for one page. The
 * presenter is built with this activity and owns all three adapters. The results area is swapped
 * in through showEmpty and onSuccess, while setTotal_page and getRandomKeywords store the page
 * count and hot words that load-more and the text watcher depend on. pageNumber and total_page are
 * shared by every search path, and the presenter must exist before any adapter is fetched.
 */
package cn.edu.brarador.cqutprint.module.searchlibrary.view

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.HotWords
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BeanAdapter
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.module.searchlibrary.presenter.SearchLibPresenterImpl
import cn.edu.brarador.cqutprint.uilib.RefreshLayout
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagFlowLayout

import com.jakewharton.rxbinding.widget.RxTextView
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_search.*

import rx.functions.Action1

class SearchLibActivity: BaseActivity() {

    private var adapter: BeanAdapter? = null
    private val type = 2
    /**
     * Last page requested. Each new search resets it to 0 and pre-increments it, so the first
     * request always asks for page 1.
     */
    private var pageNumber=0
    private val pageSize=10//每一页大小
    /**
     * Stays 0 until setTotal_page runs, so load-more before any total arrives requests nothing and
     * just stops the spinner.
     */
    private var total_page=0//总页数
    private lateinit var searchLibPresenter:SearchLibPresenterImpl
    /**
     * Null until getRandomKeywords is called; while null, clearing the search box changes nothing.
     */
    private var mRandomKeywords: List<HotWords>? = null

    override fun getLayoutResouceId(): Int  = R.layout.activity_search


    override fun initView() {
        // Created first because every call below goes through this presenter.
        searchLibPresenter=SearchLibPresenterImpl(this,dbManager)
        //获取推荐文件
        searchLibPresenter.getRecommendFile(type,1,10,retrofit)
        //获取热词
        searchLibPresenter.getHotWords(retrofit)
        //获取广告
        CommonUtil.getAdList(this, apiContentManager.systemCofig.school_id, 26, 1)
        // When the presenter returns no tag adapter, tags get no click handling.
        var tagAdapter=  searchLibPresenter.getTagAdapter(mTagFlowLayout)
        if (tagAdapter!=null){
            mTagFlowLayout.adapter=tagAdapter
            mTagFlowLayout.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
                override fun onTagClick(view: View, position: Int, parent: FlowLayout): Boolean {
                    // Gives the tapped tag the pressed background; nothing here resets it.
                    view.setBackgroundResource(R.drawable.shape_flowlayout_tv_p)
                    var tv = view as TextView
                    // Empty tags are ignored, so no search is sent with an empty query.
                    if (tv.text.toString() != "") {

                        edt_search.setText(tv.text.toString())
                        pageNumber=0
                            searchLibPresenter.getSearchList(++pageNumber,pageSize,tv.text.toString(),retrofit)
                        MobclickAgent.onEvent(mContext, resources.getString(R.string.school_library_relative_hotwords_click))
                    }
                    return true
                }

            })
        }
        //热门搜索
        adapter=searchLibPresenter.getBeanAdapter()
        if (adapter!=null){
            listView.adapter = adapter
            listView.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    // The hot list passes the row position with mode 1, while the result list
                    // below passes the adapter's item id with mode 2.
                    searchLibPresenter.preview(position,1)
                    MobclickAgent.onEvent(mContext, resources.getString(R.string.school_library_hot_search_click))
                }

            }
        }
        var searchBeanAdapter=searchLibPresenter.getSearchBeanAdapter()
        if (searchBeanAdapter!=null) {
            searchListView.adapter = searchBeanAdapter
            searchListView.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    searchLibPresenter.preview(id.toInt(),2)
                    MobclickAgent.onEvent(mContext, resources.getString(R.string.school_library_search_result_click))
                }
            }
            // The empty view is added only when a result adapter exists.
            setEmptyView()
        }
        //加载更多
        swipe_layout.setOnLoadListener(object : RefreshLayout.OnLoadListener {
            override fun onLoad() {
                // Example: 25 results give total_page 3, so after page 3 is loaded pageNumber is
                // 3, and the next load-more stops instead of asking for page 4.
                if (total_page<= pageNumber) {
                    stopLoadingOrRefreshing()
                } else {
                    // Uses whatever the box holds now, untrimmed, as the query for the next page.
                    searchLibPresenter.getSearchList(++pageNumber,pageSize,edt_search.text.toString(),retrofit)
                }
            }
        })
        //下拉刷新
        swipe_layout.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh only hides its spinner and reloads nothing.
                swipe_layout.setRefreshing(false)
            }
        })

        //热词相关
        changeKeyword()
        edt_search.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                        || actionId == EditorInfo.IME_ACTION_SEARCH){
                    // A search runs for a soft keyboard action (null event) or on key down only, so
                    // a hardware key runs it once. Returning false leaves the editor's default handling in place.
                    if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                        pageNumber=0
                        // Surrounding spaces are trimmed before the first page is requested.
                        searchLibPresenter.getSearchList(++pageNumber,pageSize,edt_search.text.toString().trim(),retrofit)
                        MobclickAgent.onEvent(mContext, resources.getString(R.string.school_library_search_click))
                    }
                }
                return false
            }

        })

        tv_cancle.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
               // Cancel closes the screen.
               finish()
            }

        })
    }

    private fun setEmptyView() {
        // The empty view starts hidden and is attached beside the list, because ListView only
        // toggles a view that is already in the hierarchy.
        var defaultContent: View = View.inflate(this, R.layout.layout_lib_empty_view, null)
        val convertView= defaultContent as ConstraintLayout
        convertView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val textView = convertView.findViewById<TextView>(R.id.tv_empty)
        textView.text = "没有内容，休息一下吧！"
        val imageView = convertView.findViewById<ImageView>(R.id.image)
        imageView.setImageResource(R.mipmap.ic_search_no_content)
        convertView.setVisibility(View.GONE)
        // The list's grandparent receives the view; the cast fails if that parent is not a
        // ViewGroup.
        val parent = (searchListView.getParent().getParent()) as ViewGroup
        parent.addView(convertView)
        searchListView.setEmptyView(convertView)
    }

    /**
     * 换一批热词，并监听搜索框内容
     */
    private fun changeKeyword() {
        iv_loading.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                searchLibPresenter.changeData(iv_loading)
                MobclickAgent.onEvent(mContext, resources.getString(R.string.school_library_hotwords_change_click))
            }

        })


        ly_change.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                searchLibPresenter.changeData(iv_loading)
                MobclickAgent.onEvent(mContext, resources.getString(R.string.school_library_hotwords_change_click))
            }
        })

        // RxTextView emits the current text on subscribe too; at that point mRandomKeywords is
        // usually still null, so nothing happens.
        RxTextView.textChanges(edt_search).subscribe(object : Action1<CharSequence> {
            override fun call(charSequence: CharSequence) {
                // When the box is cleared after hot words are known, results are hidden, and the
                // hot-word area is shown only if the list has entries.
                if ("" == charSequence.toString() && mRandomKeywords != null) {
                    if (!mRandomKeywords!!.isEmpty()) {
                        ly_main_content.visibility = View.VISIBLE
                    }
                    swipe_layout.visibility = View.GONE
                    searchLibPresenter.addEmptyItem()
                }
            }
        })
    }

    fun getRandomKeywords(randomKeywords: List<HotWords>?) {
        mRandomKeywords=randomKeywords

    }

    /**
     * Clears whichever indicator is active, so it works for both a load-more and a refresh.
     */
    fun stopLoadingOrRefreshing(){
        if (swipe_layout.isLoading) {
            swipe_layout.isLoading = false
        }
        if (swipe_layout.isRefreshing) {
            swipe_layout.isRefreshing = false
        }
    }


    fun setTotal_page(totalNum:Int){
        // Ceiling division: 20 results give 2 pages, 21 give 3, and 0 gives 0.
        total_page = if (totalNum % pageSize == 0)
            totalNum / pageSize
        else
            totalNum / pageSize + 1
    }

    override fun showLoading() {
        showProgressDialog("加载中...",true)
    }

    override fun hideLoading() {
        closeProgressDialog()
    }

    override fun showEmpty() {
        // The synthetic views are null-checked here in case this runs when the views are gone.
        if (ly_main_content!=null&&swipe_layout!=null){
            ly_main_content.visibility= View.GONE
            swipe_layout.visibility= View.VISIBLE
        }
    }

    /**
     * Hides the hot-word area and shows the results list.
     */
    override fun onSuccess() {
        //显示搜索结果列表
        ly_main_content.visibility=View.GONE
        swipe_layout.visibility=View.VISIBLE
    }

    /**
     * Adds nothing beyond the base class.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

}
