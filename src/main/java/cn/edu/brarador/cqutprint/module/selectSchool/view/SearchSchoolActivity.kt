/*
 * Lets the user search schools by keyword and pick one from a paged list. A search from the
 * top-bar button or the keyboard's search key resets paging and goes through the presenter;
 * load-more requests the next page with the same keywords. Results come back through
 * onSearchSuccess or onSearchFailed, which fill the shared schoolList that the adapter shows, with
 * the keyword highlighted in each name. Tapping a row posts the chosen school's id and name on the
 * event bus in two events, then closes the screen.
 */
package cn.edu.brarador.cqutprint.module.selectSchool.view

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.school.School
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BeanAdapter
import cn.edu.brarador.cqutprint.module.print.view.ForPrintListFragment
import cn.edu.brarador.cqutprint.module.selectSchool.SearchSchoolContract
import cn.edu.brarador.cqutprint.module.selectSchool.presenter.SearchSchoolPresenter
import cn.edu.brarador.cqutprint.uilib.RefreshLayout
import cn.edu.brarador.cqutprint.uilib.TopBar

import com.mcxiaoke.bus.Bus

import kotlinx.android.synthetic.main.activity_search_school.*

class SearchSchoolActivity : BaseActivity(), SearchSchoolContract.ISearchSchoolView {

    // Set in initView; searchSchool uses it with a non-null assertion, so it must run after
    // initView.
    private var presenter: SearchSchoolContract.ISearchSchoolPresenter? = null
    private val schoolList = ArrayList<School>()
    private var adapter: BeanAdapter? = null
    // Holds the last page requested; searchSchool increments it before each request, so the first
    // request after a reset asks for page 1.
    private var mCurrentPage = 0
    // The last submitted query, reused by load-more and by the highlight in each row.
    private var keywords = ""
    private val mPgaeSize = 20

    override fun initView() {
        this.initTopBar(getString(R.string.search_school))
        this.topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                this@SearchSchoolActivity.finish()
            }
        })
        presenter = SearchSchoolPresenter(this)
        this.refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            // 触发刷新时执行的回调
            override fun onRefresh() {
                refresh_layout.setRefreshing(false)

            }
        })
        this.topBar.setRightText(getString(R.string.search_text))
        this.topBar.setonRightBtnClickListener(object: TopBar.onRightBtnClickListener{
            override fun onRightBtnClick() {
                // The old value is kept so that submitting the same text again sends no new
                // request.
                val old = keywords
                keywords = (this@SearchSchoolActivity.edt_search.text.toString().trim())
                // An empty entry is still stored in keywords, so load-more stops until a non-empty
                // query is entered.
                if(TextUtils.isEmpty(keywords)||keywords==old){
                    return
                }
                this@SearchSchoolActivity.searchSchool(keywords, false)
            }
        })
        this.edt_search.setOnEditorActionListener { it, actionId, event ->
            when (actionId){
                EditorInfo.IME_ACTION_SEARCH -> {
                    val old = keywords
                    keywords = this@SearchSchoolActivity.edt_search.text.toString().trim()
                    if(TextUtils.isEmpty(keywords)||keywords==old){
                        // Returning true consumes the search action even when no request is made.
                        return@setOnEditorActionListener true
                    }
                    this@SearchSchoolActivity.searchSchool(keywords,false)
                    return@setOnEditorActionListener true
                }
                else ->{
                    return@setOnEditorActionListener false
                }
            }
        }
        topBar.setRightBtnVisible(View.VISIBLE)
        this.adapter = BeanAdapter(this,schoolList,object : BeanAdapter.ItemHandleCallBack {
            override fun handle(holder: BeanAdapter.ViewHolder, item: Any, position: Int) {
                val school = item as School
                val name = school.school_name
                if(!TextUtils.isEmpty(name)){
                    try {
                        // For example, name "ABCD" with keywords "BC" gives index 1 and rightIndex
                        // 3, so the text becomes "A", then "BC" in orange, then "D".
                        val index = name.indexOf(keywords)
                        val rightIndex = keywords.length + index
                        val buffer = StringBuilder()
                        // When the keyword starts the name, index is 0 and there is no prefix to
                        // append.
                        if(index>0)
                            buffer.append(name.substring(0,index))
                        buffer.append("<font color=#fd8420>")
                        buffer.append(name.substring(index,rightIndex))
                        buffer.append("</font>")
                        // If the keyword ends the name, rightIndex equals its length and no suffix
                        // is added.
                        if(rightIndex<name.length)
                            buffer.append(name.substring(rightIndex))
                        // If the keyword is not found, index is -1 and the substring above throws,
                        // so this row's text is left as it was.
                        val spend = Html.fromHtml(buffer.toString())
                        holder.tvs[0].text = spend
                    }catch (e: Exception){
                         //截取可能会出现越界异常
                    }
                }
            }
        },R.layout.list_item_search_school)
        this.listView.adapter = this.adapter
        this.listView.setOnItemClickListener { parent, view, position, id ->
            val event = ForPrintListFragment.SelectSchoolEvent()
            // The position indexes schoolList directly, which works because the adapter was built
            // on this same list.
            event.school_name = this@SearchSchoolActivity.schoolList[position].school_name
            event.school_id = this@SearchSchoolActivity.schoolList[position].school_id//传递学校id到服务列表页
            Bus.getDefault().post(event)
            val event1 = SelectSchoolActivity.FinishEvent()
            event1.school_id = this@SearchSchoolActivity.schoolList[position].school_id
            event1.school_name = this@SearchSchoolActivity.schoolList[position].school_name//结束选择学校页面并传递学校信息
            Bus.getDefault().post(event1)
            // The screen closes after both events are posted.
            this.finish()
        }
        this.refresh_layout.setOnLoadListener(object : RefreshLayout.OnLoadListener{
            override fun onLoad() {
                // Load-more only makes a request when a query has been submitted; otherwise the
                // refresh indicator is turned off.
                if(!TextUtils.isEmpty(keywords))
                    this@SearchSchoolActivity.searchSchool(keywords,true)
                else
                    refresh_layout.setRefreshing(false)
            }
        })
    }

    private fun setEmptyView(){
        val view =
            View.inflate(this, R.layout.layout_lib_empty_view, null) as ConstraintLayout
        view.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // The empty view shows the no-results text and image; it stays hidden until the list view
        // shows it as its empty view.
        view.findViewById<TextView>(R.id.tv_empty).text = getString(R.string.empty_search_list)
        view.findViewById<ImageView>(R.id.image).setImageResource(R.mipmap.ic_search_no_content)
        view.visibility = View.GONE
        // The view is added two levels above the list, so it sits outside the refresh layout that
        // wraps the list.
        val parent = this.listView.parent.parent as ViewGroup
        parent.addView(view)
        this.listView.emptyView = view
    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_search_school
    }

    // 点击搜索时从第一页开始，加载更多时请求下一页
    private fun searchSchool(searchStr: String,isLoadMore: Boolean){
        // A new search starts from page 0, and the increment below makes that page 1; load-more
        // keeps the count and asks for the next page.
        if(!isLoadMore)
            this.mCurrentPage = 0
        presenter!!.searchSchool(this.retrofit.create(ApiService::class.java),searchStr, ++this.mCurrentPage, mPgaeSize)
    }

    override fun onSearchSuccess(list: List<School>) {
        this.refresh_layout.setLoading(false)//加载关闭加载
        if(this.refresh_layout.isLoading()){
            this.schoolList.addAll(list)//不需要清空
            adapter!!.notifyDataSetChanged()
        }else{
            // Only a page-1 result replaces the old rows; later pages are appended.
            if(mCurrentPage==1)
                schoolList.clear()
            this.schoolList.addAll(list)
            // The empty view is set up only when the first page comes back with no schools.
            if(list.size==0&&mCurrentPage==1){
                setEmptyView()
            }
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onSearchFailed(msg: String) {
        // Undoes the increment made in searchSchool, so the next load-more asks for the same page
        // again.
        this.mCurrentPage--
        this.refresh_layout.setLoading(false)//加载关闭加载
    }
}
