/*
 * Shows one of three paged record lists, chosen once from the launching intent: word-count changes
 * split into two source tabs, card consumption for one card, or points history. The mode in
 * `where` decides which view-model request runs on first load, pull-to-refresh and load-more,
 * which LiveData is observed, how rows are bound and which unit follows each value. `mCurrentPage`
 * is shared by all of these paths. Refresh and tab switches reset it to 1 and load-more increments
 * it. Observers clear their list on page 1, otherwise append, then push the list to the adapter.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.PointRecord
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Alteration
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CardHistory
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperCheckHistory
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.viewmodels.CardViewModel
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class PointsRecordActivity : BaseActivity() {
    companion object {
        /**
         * Number of records asked for in every request, whatever the mode.
         */
        private const val pagesize = 10
    }

    private var adapter: BaseRecyclerAdapter? = null
    private var user_card_id = 0
    private lateinit var viewModel: CardViewModel
    /**
     * Set only in initView and then read by the refresh listeners, the row-binder choice, the
     * observer choice and getUnitText.
     */
    private var where = 0 //0 代表鱼籽 2代表一卡通 3代表字数
    /**
     * One-based page shared by every mode; observers use the value 1 to decide whether a response
     * replaces or extends the list.
     */
    private var mCurrentPage = 1

    //鱼籽 数据
    private val list = ArrayList<PointRecord.Record>()

    //一卡通 以及 字数
    private val cardList = ArrayList<Alteration>()
    override fun onResume() {
        super.onResume()
    }

    /**
     * Hands out the application context rather than the activity itself.
     */
    override fun getContext(): Context {
        return applicationContext
    }

    override fun initView() {
        // The word_history flag is checked first, so it wins even when a user_card_id is also
        // present; with neither, the screen falls back to points mode.
        if (intent.getBooleanExtra("word_history", false)) {
            initTopBar("字数变动记录")
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.VISIBLE
            val tabs = arrayOf("维普", "Paperdd")
            for (i in tabs.indices) {
                val name = tabs[i]
                val tab = findViewById<TabLayout>(R.id.tab_layout).newTab()
                // The tab tag is the source key later passed to paper_words: "paperdd" for the
                // Paperdd tab and "cqvip" for any other name, compared case-insensitively.
                tab.tag = if (name.toLowerCase() == "paperdd") "paperdd" else "cqvip"
                tab.text = name
                findViewById<TabLayout>(R.id.tab_layout).addTab(tab)
            }
            // The TabLayout's own tag holds the key of the active source, and every word-count
            // request reads it from here. It starts as "cqvip" to match the first tab added.
            findViewById<TabLayout>(R.id.tab_layout).tag = "cqvip"
            findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab == null) return
                    // A request is sent only when the picked tab's key differs from the stored
                    // one. Resetting the page to 1 makes the observer replace the rows instead of
                    // appending.
                    if (findViewById<TabLayout>(R.id.tab_layout).tag.toString() != tab.tag.toString()) {
                        findViewById<TabLayout>(R.id.tab_layout).tag = tab.tag.toString()
                        mCurrentPage = 1;
                        viewModel.paper_words(findViewById<TabLayout>(R.id.tab_layout).tag.toString(), mCurrentPage, pagesize)
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

            })
            where = 3;
        } else if (intent.getIntExtra("user_card_id", 0) != 0) {
            initTopBar("消费记录")
            user_card_id = intent.getIntExtra("user_card_id", 0)
            where = 2
        } else {
            initTopBar("鱼籽记录")
        }
        viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
                CardViewModel::class.java)
        mtopBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })

        //进行页面上拉下拉监听
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                // The page is raised before the request so the next page is fetched; because it is
                // no longer 1, the observer appends the result.
                mCurrentPage++
                if (where == 2) {
                    viewModel.card_history(mCurrentPage, pagesize, user_card_id)
                } else if (where == 3) {
                    viewModel.paper_words(findViewById<TabLayout>(R.id.tab_layout).tag.toString(), mCurrentPage, pagesize)
                } else {
                    viewModel.points_history(mCurrentPage, pagesize)
                }
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Going back to page 1 makes the matching observer clear the old rows before
                // adding new ones.
                mCurrentPage = 1
                if (where == 2) {
                    viewModel.card_history(mCurrentPage, pagesize, user_card_id)
                } else if (where == 3) {
                    viewModel.paper_words(findViewById<TabLayout>(R.id.tab_layout).tag.toString(), mCurrentPage, pagesize)
                } else {
                    viewModel.points_history(mCurrentPage, pagesize)
                }
            }
        })

        //接收数据进行绑定 每个item数据
        findViewById<RecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(this)
        // Both binders fill the same row views and differ only in the record type and field names.
        // The order-number line is hidden when the value is null, empty or "0".
        val callBack: ItemHandleCallBack<*> = when (where) {
            2, 3 -> {
                object : ItemHandleCallBack<Alteration> {
                    override fun handle(holder: BaseRecyclerViewHolder, item: Alteration, position: Int) {
                        // For example, an alter_value of 5 in word-count mode shows as "5字".
                        holder.getView<TextView>(R.id.points).text = "${item.alter_value}${getUnitText()}"
                        holder.getView<TextView>(R.id.textView1).text = item.alter_type_name
                        holder.getView<TextView>(R.id.textView2).text = item.alter_time
                        if (item.order_number.isNullOrEmpty() || item.order_number == "0") {
                            holder.getView<TextView>(R.id.order_number).visibility = View.GONE
                        } else {
                            holder.getView<TextView>(R.id.order_number).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.order_number).text = "订单号：${item.order_number}"
                        }
                    }
                }
            }
            else -> {
                object : ItemHandleCallBack<PointRecord.Record> {
                    override fun handle(holder: BaseRecyclerViewHolder, item: PointRecord.Record, position: Int) {
                        holder.getView<TextView>(R.id.points).text = "${item.altervalue}${getUnitText()}"
                        holder.getView<TextView>(R.id.textView1).text = item.alter_type_name
                        holder.getView<TextView>(R.id.textView2).text = item.altertime
                        if (item.order_number.isNullOrEmpty() || item.order_number == "0") {
                            holder.getView<TextView>(R.id.order_number).visibility = View.GONE
                        } else {
                            holder.getView<TextView>(R.id.order_number).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.order_number).text = "订单号：${item.order_number}"
                        }
                    }
                }
            }
        }

        //数据绑定结束 马上进行 数据调用 以及回调
        when (where) {
            2 -> {
                viewModel.card_history(mCurrentPage, pagesize, user_card_id)
                // Null emissions are skipped, and so is the spinner stop. Page 1 replaces cardList
                // and later pages append to it.
                viewModel.card_history.observe(this, Observer<CardHistory> {
                    it?.run {
                        stopRefreshLoad()
                        if (mCurrentPage == 1) {
                            cardList.clear()
                        }
                        cardList.addAll(it.alteration)
                        adapter?.changeData(cardList)
                    }
                })
            }
            3 -> {
                // Each of the two word sources has its own LiveData, but both write into cardList.
                // A response with null info empties the list whatever the current page.
                viewModel.paper_words_dd.observe(this, Observer<PaperCheckHistory> {
                    stopRefreshLoad()
                    if (it?.info != null) {
                        if (mCurrentPage == 1) {
                            cardList.clear()
                        }
                        cardList.addAll(it.info)
                        adapter?.changeData(cardList)
                    } else {
                        cardList.clear()
                        adapter?.changeData(cardList)
                    }
                })

                viewModel.paper_words_vps.observe(this, Observer<PaperCheckHistory> {
                    stopRefreshLoad()
                    if (it?.info != null) {
                        if (mCurrentPage == 1) {
                            cardList.clear()
                        }
                        cardList.addAll(it.info)
                        adapter?.changeData(cardList)
                    } else {
                        cardList.clear()
                        adapter?.changeData(cardList)
                    }
                })
                // The first fetch is made after both observers are registered, using the stored
                // tag, which is "cqvip" at this point.
                viewModel.paper_words(findViewById<TabLayout>(R.id.tab_layout).tag.toString(), mCurrentPage, pagesize)
            }
            else -> {
                viewModel.points_history(mCurrentPage, pagesize)
                // Only a non-null response with a non-null list stops the spinner and changes the
                // rows; anything else leaves the screen as it was.
                viewModel.points_history.observe(this, Observer {
                    if (it != null && it.list != null) {
                        stopRefreshLoad()
                        if (mCurrentPage == 1) {
                            list.clear()
                        }
                        list.addAll(it.list)

                        //set 总优惠金额
                        setTotalDiscountMoney(it.discount_amount)
                        adapter?.changeData(list)
                    }
                })
            }
        }
        // The adapter starts with the points list. In card and word modes, the first response
        // swaps in cardList through changeData. Observers reach the adapter through a safe call,
        // so they tolerate it still being null.
        adapter = BaseRecyclerAdapter(this, list, R.layout.list_item_points_record, callBack)
        findViewById<RecyclerView>(R.id.listView).adapter = adapter
    }

    /**
     * Unit after each value: sheets for the card, characters for word counts, and the points unit
     * for everything else.
     */
    private fun getUnitText(): String {
        return when (where) {
            2 -> "张"
            3 -> "字"
            else -> "鱼籽"
        }
    }

    /**
     * @方法说明:  设置总优惠金额
     */
    private fun setTotalDiscountMoney(money: Double) {
        findViewById<ConstraintLayout>(R.id.tips_yuzi).visibility = View.VISIBLE
        // The amount is inserted into the string resource and the result is parsed as HTML, so
        // markup in that resource shows as styling.
        findViewById<TextView>(R.id.tv_money).text = Html.fromHtml(getString(R.string.points_reduce_use, "$money"))
    }

    /**
     * @方法说明:  停止 刷新以及 加载更多
     */
    private fun stopRefreshLoad() {
        // Only the action that is running is finished, so one helper ends whichever spinner,
        // refresh or load-more, started the request.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.apply {
            if (this@PointsRecordActivity.findViewById<SmartRefreshLayout>(R.id.refresh_layout).isLoading) {
                this@PointsRecordActivity.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadmore()
            }
        }

        findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.apply {
            if (this@PointsRecordActivity.findViewById<SmartRefreshLayout>(R.id.refresh_layout).isRefreshing) {
                this@PointsRecordActivity.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            }
        }
    }

    /**
     * Layout inflated by BaseActivity for this screen.
     */
    override fun getLayoutResouceId(): Int {
        return R.layout.activity_points_record
    }
}
