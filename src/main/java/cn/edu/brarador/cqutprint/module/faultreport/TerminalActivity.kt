/*
 * Lets the user pick a print terminal for a school and returns it to the calling screen. The
 * starting school comes from apiContentManager.systemCofig. If that id is non-zero, terminals are
 * loaded through ApiService.getTerminal. A SelectSchoolEvent from the bus switches the school and
 * reloads the list. Each row shows a terminal's address. Tapping a row stamps the current
 * school_id on that terminal and finishes with RESULT_OK, passing the terminal in the "terminal"
 * extra. Only one request subscription is kept, and it is cancelled on reload and in onDestroy.
 */
package cn.edu.brarador.cqutprint.module.faultreport

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.widget.AdapterView
import android.view.View
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.domain.Terminal
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BeanAdapter
import cn.edu.brarador.cqutprint.module.print.view.ForPrintListFragment
import cn.edu.brarador.cqutprint.module.selectSchool.view.SelectSchoolActivity
import cn.edu.brarador.cqutprint.uilib.TopBar
import com.mcxiaoke.bus.annotation.BusReceiver
import kotlinx.android.synthetic.main.activity_terminal.*
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TerminalActivity : BaseActivity() {
    /**
     * Shared with the adapter. Each load clears it and refills it, so it always holds the last
     * response only.
     */
    private val data: MutableList<Terminal> = ArrayList()
    private var adapter: BeanAdapter? = null
    /**
     * 0 means no school is known, and initView then skips the first load.
     */
    private var school_id = 0
    private var school_name: String? = ""
    private var subscription: Subscription? = null
    override fun getLayoutResouceId(): Int {
        return R.layout.activity_terminal
    }

    override fun initView() {
        initTopBar("故障申报")
        mtopBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })
        school_id = apiContentManager.systemCofig.school_id
        school_name = apiContentManager.systemCofig.printSchoolname
        if (school_id != 0) {
            getTerminal()
        }
        // SelectSchoolActivity is started without a result request. The chosen school arrives
        // instead as a bus event handled by onSelectSchoolEvent.
        ly_school.setOnClickListener { startActivity(Intent(this@TerminalActivity, SelectSchoolActivity::class.java)) }
        adapter = BeanAdapter(this, data, BeanAdapter.ItemHandleCallBack { holder, o, i ->
            val temp = o as Terminal
            val tv_address = holder.tvs[0]
            tv_address.text = temp.address
        }, R.layout.list_item_terminal_list)
        listview.adapter = adapter
        listview.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val temp = data[position]
                // The terminal is tagged with the school in effect at tap time, which may be one
                // set later by onSelectSchoolEvent.
                temp.school_id = school_id
                val intent = Intent()
                intent.putExtra("terminal", temp as Parcelable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        if (!TextUtils.isEmpty(school_name)) {
            tv_school.text = school_name
        }
    }

    private fun getTerminal() {
        // Cancels any earlier request, so a late response for a previous school cannot overwrite
        // the list.
        subscription?.unsubscribe()
        // HttpRespFunc turns the response into List<Terminal>. The call runs on the io scheduler,
        // and its result is delivered on the main thread, where onNext updates the adapter.
        subscription = retrofit.create(ApiService::class.java)
                .getTerminal(school_id).map(HttpRespFunc<List<Terminal>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<Terminal>>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(terminals: List<Terminal>) {
                        data.clear()
                        data.addAll(terminals)
                        adapter!!.notifyDataSetChanged()
                    }
                })
    }

    @BusReceiver
    fun onSelectSchoolEvent(event: ForPrintListFragment.SelectSchoolEvent) {
        val name = event.school_name
        val id = event.school_id
        // Events with an empty name or an id of 0 or less are ignored, and the current school and
        // list stay as they are.
        if (TextUtils.isEmpty(name) || id <= 0) {
            return
        }
        school_id = id
        tv_school.text = name
        getTerminal()
    }

    override fun onDestroy() {
        // Unsubscribing here stops a pending response from updating the adapter after the activity
        // is destroyed.
        subscription?.unsubscribe()
        super.onDestroy()
    }
}
