/*
 * Lists the print terminals of the configured school. It builds the top bar and school name,
 * fetches the school's machine list, keeps only machines whose status type id is 10001, shows
 * their count and fills a recycler list with them. The fetch runs on a new thread and its results
 * are handled on the main thread. Its subscription is kept in a field so onPause can cancel it.
 * Because onResume calls initView, each return to the screen fetches again and reuses the existing
 * adapter. Tapping the school name opens school selection and logs an analytics event.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.content.Intent
import android.util.Log
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.domain.MachineInfo
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.module.selectSchool.view.SelectSchoolActivity
import cn.edu.brarador.cqutprint.uilib.TopBar

import com.jakewharton.rxbinding.view.RxView
import com.umeng.analytics.MobclickAgent

import java.util.concurrent.TimeUnit

import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class TerminalDetailActivity : BaseActivity() {
    /**
     * Stays null until the first non-null result arrives; later results replace its data rather
     * than creating a new adapter.
     */
    private var adapter: BaseRecyclerAdapter? = null
    /**
     * Holds the running fetch for onPause to cancel; each initView call overwrites it with the new
     * fetch.
     */
    private var machineInfoSubscription: Subscription? = null
    override fun initView() {
        initTopBar(resources.getString(R.string.terminal_detail))
        mtopBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })

        //学校名称
        val location = findViewById<TextView>(R.id.location)
        // Both apiContentManager and its systemCofig must be non-null here, or the !! throws.
        location.text = apiContentManager!!.systemCofig!!.printSchoolname

        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)

        //加载可用终端数据
        showLoading()
        val apiService = retrofit!!.create(ApiService::class.java!!)
        val mechineinfoObservable = apiService.getMachineInfo(apiContentManager.systemCofig!!.school_id)
        // The request runs on a new thread, its response is passed through HttpRespFunc, and the
        // subscriber is called on the main thread so it can change views.
        machineInfoSubscription = mechineinfoObservable.subscribeOn(Schedulers.newThread())
                .map(HttpRespFunc<List<MachineInfo>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<MachineInfo>>() {
                    override fun onCompleted() {

                    }

                    // Errors are logged and the loading indicator is hidden; the count and list
                    // keep whatever they showed before.
                    override fun onError(e: Throwable) {
                        Log.d("lzs", "e:${e.message}  ${e.javaClass.simpleName}")
                        hideLoading()
                    }

                    override fun onNext(mechineinfoList: List<MachineInfo>?) {
                        //仅仅是能打印的
                        var printterList = ArrayList<MachineInfo>()

                        // On a null list only the loading indicator is hidden; nothing below runs.
                        if(mechineinfoList == null) {
                            hideLoading()
                            return
                        }

                        for(info in mechineinfoList!!){
                            // Only status type 10001 counts: from 5 machines with 3 at 10001, the
                            // screen shows a count of 3 and lists 3 rows.
                            if(info.machine_status_type_id == 10001)
                                printterList.add(info)
                        }
                        // The count is formatted into the string resource as text.
                        findViewById<TextView>(R.id.availabel_teminal).text =  resources.getString(R.string.availabel_teminal, printterList.size.toString())

                        if (adapter == null){
                            adapter = BaseRecyclerAdapter(context, printterList, R.layout.item_terminal_detail, object :ItemHandleCallBack<MachineInfo>{
                                // Binds text views 0 to 3 and 5 of each row; view 4 is not set
                                // here.
                                override fun handle(holder: BaseRecyclerViewHolder, item: MachineInfo, position: Int) {
                                    (holder.tvs[0] as TextView).text = item.address
                                    (holder.tvs[1] as TextView).text = item.support_printer_function
                                    (holder.tvs[2] as TextView).text = item.machine_status_type_name
                                    (holder.tvs[3] as TextView).text = "${item.ink_remain}%"
                                    (holder.tvs[5] as TextView).text = "${item.papers_remain}张"
                                    // A support_color of 0 picks the normal icon; any other value
                                    // picks the color icon.
                                    var image_id = if(item.support_color == 0) R.mipmap.terminal_normal else R.mipmap.terminal_color
                                    holder.ivs[0].setImageResource(image_id)
                                }
                            })
                            findViewById<RecyclerView>(R.id.list).adapter = adapter
                        }else{
                            // On the second and later loads the existing adapter gets the new
                            // filtered list.
                            adapter!!.changeData(printterList)
                        }

                        hideLoading()
                    }
                })

        //点击选择学校
        RxView.clicks(location)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(object : Action1<Void> {
                    // throttleFirst lets through at most one tap per two seconds; later taps in
                    // that window are dropped.
                    override fun call(t: Void?) {
                        val intent = Intent(context, SelectSchoolActivity::class.java)
                        // Sets "needSave" to true for the school selection screen.
                        intent.putExtra("needSave", true)
                        startActivity(intent)
                        MobclickAgent.onEvent(mContext, resources.getString(R.string.terminal_detail_click))
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Reruns all of initView, so the top bar, the school name and the machine list are
        // refreshed each time the screen returns.
        initView()
    }

    override fun onPause() {
        super.onPause()
        // The ?. skips the call when no fetch has been started.
        machineInfoSubscription?.unsubscribe()
    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_terminal_detail
    }

    /**
     * Only delegates to the base class; no result is handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
