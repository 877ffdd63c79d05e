/*
 * Shows the user's notification messages in a pull-to-refresh, load-more list backed by
 * MyMsgPresenterImpl. pageNumber is pre-incremented before every request, so the first load and
 * every refresh ask for page 1, and each load-more asks for the next page. A failure steps it back
 * so the same page is asked for again. The presenter reports through the OnGetMstListListener
 * callbacks. The first page-1 result, success or failure, attaches the presenter's adapter and an
 * empty view once. Deletes go through a confirmation dialog to the presenter.
 */
package cn.edu.brarador.cqutprint.module.mymessage.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RelativeLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.mymessage.MyMsgContract
import cn.edu.brarador.cqutprint.module.mymessage.presenter.MyMsgPresenterImpl
import cn.edu.brarador.cqutprint.uilib.RefreshLayout
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog

class MyMsgActivity : BaseActivity(),MyMsgContract.IMyMsgView.OnGetMstListListener{

    private var myMsgPresenter: MyMsgPresenterImpl? = null
    /**
     * Last page requested; 0 means none yet.
     */
    private var pageNumber = 0
    private val pageSize = 10
    /**
     * Set once the adapter and empty view are attached, so later page-1 results from refreshes add
     * no second empty view.
     */
    private var once: Boolean = false

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_my_msg
    }

    /**
     * Returns the application context, not this activity.
     */
    override fun getContext(): Context {
        return applicationContext
    }

    override fun initView() {
        //初始化topbar
        initTopBar("我的消息")
        //设置返回
        mtopBar.setonLeftBtnClickListener({
            finish()
        })
        //初始化Persenter
        myMsgPresenter = MyMsgPresenterImpl(this)
        //请求消息列表数据
        myMsgPresenter!!.getNotifyMsgList(++pageNumber,pageSize,retrofit)
        //获得侧滑动作
        myMsgPresenter!!.getSwipeMenuCreator()

        findViewById<RefreshLayout>(R.id.refresh_layout).setOnRefreshListener({
            // Refresh and load-more share pageNumber, so each is skipped while the other is in
            // progress.
            if( !findViewById<RefreshLayout>(R.id.refresh_layout).isLoading ){
                pageNumber = 0
                myMsgPresenter!!.getNotifyMsgList(++pageNumber,pageSize,retrofit)
            }

        })

        findViewById<RefreshLayout>(R.id.refresh_layout).setOnLoadListener({
            if( !findViewById<RefreshLayout>(R.id.refresh_layout).isRefreshing) {
                myMsgPresenter!!.getNotifyMsgList(++pageNumber,pageSize,retrofit)
            }
        })
    }

    fun setEmptyView(){
        if( findViewById<ListView>(R.id.listView) != null  ){
            // Hidden at first; once set as the ListView's empty view, the ListView switches its
            // visibility by whether the adapter has items. It is added to the list's grandparent,
            // not to the list.
            val emptyView = View.inflate(this,R.layout.layout_my_msg_empty_view,null) as RelativeLayout
            emptyView.visibility = View.GONE
            emptyView.layoutParams = RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT)
            ((findViewById<ListView>(R.id.listView).parent).parent as ViewGroup).addView(emptyView)
            findViewById<ListView>(R.id.listView).emptyView = emptyView
        }
    }

    /**
     * Clears whichever indicator is active so the next refresh or load-more guard passes.
     */
    fun stopRefreshOrLoading(){
        if( findViewById<RefreshLayout>(R.id.refresh_layout) != null) {
            if (findViewById<RefreshLayout>(R.id.refresh_layout).isLoading) {
                findViewById<RefreshLayout>(R.id.refresh_layout).isLoading = false
            }
            if (findViewById<RefreshLayout>(R.id.refresh_layout).isRefreshing) {
                findViewById<RefreshLayout>(R.id.refresh_layout).isRefreshing = false
            }
        }
    }

    override fun onGetMsgStart() {
        showProgressDialog()
    }

    override fun onGetMsgFailed(msg: String) {
        if( findViewById<ListView>(R.id.listView) != null ) {
            if (pageNumber == 1 && !once) {
                once = true
                setEmptyView()
                findViewById<ListView>(R.id.listView).adapter = myMsgPresenter!!.adapter
            }
            stopRefreshOrLoading()
            closeProgressDialog()
        }
        // Undoes the pre-increment: a failed load of page 3 drops back to 2, so the next load asks
        // for page 3 again; a failed first load returns to 0.
        pageNumber--
    }

    fun isRefreshing(): Boolean{
        // True when the last requested page is the first, that is, after the first load or a
        // refresh.
        return pageNumber == 1
    }

    override fun onGetMsgSuccess() {
        closeProgressDialog()
        if( pageNumber == 1 && !once ) {
            once = true
            setEmptyView()
            findViewById<ListView>(R.id.listView).adapter = this.myMsgPresenter!!.adapter
        }

        stopRefreshOrLoading()

        // Messages are marked read through the presenter only after the list has been redrawn.
        myMsgPresenter!!.adapter.notifyDataSetChanged()

        //读取消息
        myMsgPresenter!!.readMsg(retrofit)
    }

    /**
     * position goes unchanged to delMessage when the user confirms.
     */
    fun showDeleteDialog(position: Int) {
        val dialog = MyAlertDialog()
        val bundle = Bundle()
        bundle.putString("title", "确定要删除消息吗？")
        bundle.putString("cancel", "取消")
        bundle.putString("confirm", "确定")
        dialog.arguments = bundle
        dialog.setPositiveClickListener({
            myMsgPresenter!!.delMessage(position,retrofit)
        })
        // The dialog's transaction goes on the back stack, so the back key pops it.
        val ft = fm.beginTransaction().addToBackStack(null)
        dialog.show(ft, "deleteDialog")

    }

    override fun showLoading() {
        showProgressDialog("加载中...", true)
    }

    override fun hideLoading() {
        closeProgressDialog()
    }

    fun getListView(): ListView {
        return findViewById<ListView>(R.id.listView)
    }

}
