/*
 * The screen keeps the picked terminal plus two lists behind two list views: the fault positions
 * loaded for that terminal and the faults of the position last tapped. Choices are marked on the
 * beans themselves through isSelected, and the adapters color each row from that flag. A picked
 * terminal returns through onActivityResult, which reloads the positions; submitting reads the
 * flags back, builds a TerminalErrorReport and closes the screen once the server answers.
 */
package cn.edu.brarador.cqutprint.module.faultreport

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.domain.ErrorInfo
import cn.edu.brarador.cqutprint.api.domain.ReportResponse
import cn.edu.brarador.cqutprint.api.domain.Terminal
import cn.edu.brarador.cqutprint.api.domain.requestBean.TerminalErrorReport
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BeanAdapter
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.uilib.TopBar
import kotlinx.android.synthetic.main.activity_fault_report_detail.*
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 故障申报: the terminal is picked in TerminalActivity, its fault positions and their faults are
 * loaded for that machine, one fault of one position is chosen and the report is posted.
 */
class FaultReportDetailActivity : BaseActivity() {
    /**
     * Null until a terminal comes back from TerminalActivity; report refuses to submit while it is
     * null.
     */
    private var terminal: Terminal? = null
    /**
     * Given to positionAdapter and only changed in place, so the adapter keeps showing this list.
     */
    private val positions: MutableList<ErrorInfo> = ArrayList()
    /** The faults of the chosen position; each keeps its own selected flag. */
    private val faults: MutableList<ErrorInfo.FaultListBean> = ArrayList()
    /**
     * Set in initView; the !! uses elsewhere rely on initView having run before any tap or load
     * result.
     */
    private var positionAdapter: BeanAdapter? = null
    private var faultAdapter: BeanAdapter? = null

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_fault_report_detail
    }

    /**
     * Both list views get their adapters here before any data arrives, so a later load only has to
     * fill the lists and notify.
     */
    override fun initView() {
        initTopBar("故障申报")
        mtopBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })
        ly_terminal.setOnClickListener {
            // The pick comes back in onActivityResult under REQUEST_TERMINAL.
            startActivityForResult(Intent(this@FaultReportDetailActivity, TerminalActivity::class.java), REQUEST_TERMINAL)
        }
        positionAdapter = BeanAdapter(this, positions, BeanAdapter.ItemHandleCallBack { holder, o, i ->
            val temp = o as ErrorInfo
            val tv_name = holder.tvs[0]
            tv_name.text = temp.fault_position_name
            tv_name.setTextColor(if (temp.isSelected) SELECTED_COLOR else NORMAL_COLOR)
        }, R.layout.list_item_fault)
        lv_position.adapter = positionAdapter
        lv_position.setOnItemClickListener { _, _, position, _ ->
            // One position at a time; its faults replace the list below.
            for (p in positions) p.isSelected = false
            val temp = positions[position]
            temp.isSelected = true
            faults.clear()
            // fault_list may be null, and then the fault list stays empty. Faults keep their flags
            // from earlier taps, so going back to a position shows its former choice.
            if (temp.fault_list != null) faults.addAll(temp.fault_list)
            positionAdapter!!.notifyDataSetChanged()
            faultAdapter!!.notifyDataSetChanged()
        }
        faultAdapter = BeanAdapter(this, faults, BeanAdapter.ItemHandleCallBack { holder, o, i ->
            val temp = o as ErrorInfo.FaultListBean
            val tv_name = holder.tvs[0]
            tv_name.text = temp.fault_name
            tv_name.setTextColor(if (temp.isSelected) SELECTED_COLOR else NORMAL_COLOR)
        }, R.layout.list_item_fault)
        lv_fault.adapter = faultAdapter
        // Only the faults shown now are cleared; faults of other positions keep their flags, which
        // report ignores because it looks inside the selected position only.
        lv_fault.setOnItemClickListener { _, _, position, _ ->
            for (f in faults) f.isSelected = false
            faults[position].isSelected = true
            faultAdapter!!.notifyDataSetChanged()
        }
        tv_submit.setOnClickListener { report() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or another request code leaves the terminal and both lists as they
        // were.
        if (requestCode == REQUEST_TERMINAL && resultCode == Activity.RESULT_OK && data != null) {
            // A result without the terminal extra is ignored as well.
            val picked = data.getParcelableExtra<Terminal>("terminal") ?: return
            terminal = picked
            tv_terminal.text = picked.address
            // Shows the address at once, before the positions for this machine arrive.
            getErrorInfo(picked.machine_id)
        }
    }

    /**
     * Fetches on the io scheduler and delivers on the main thread, so the lists and adapters are
     * touched only on the UI thread.
     */
    private fun getErrorInfo(machine_id: Int) {
        retrofit.create(ApiService::class.java)
                .getTerminalErrorInfo(machine_id).map(HttpRespFunc<List<ErrorInfo>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<ErrorInfo>>() {
                    override fun onCompleted() {

                    }

                    // A failed load keeps the previous lists; the toast shows only if ApiException
                    // yields a message.
                    override fun onError(e: Throwable) {
                        ApiException(e).message?.let { showShortToast(it) }
                    }

                    override fun onNext(errorInfos: List<ErrorInfo>) {
                        // A newly picked terminal starts with nothing chosen.
                        positions.clear()
                        positions.addAll(errorInfos)
                        faults.clear()
                        positionAdapter!!.notifyDataSetChanged()
                        faultAdapter!!.notifyDataSetChanged()
                    }
                })
    }

    /**
     * Checks the terminal first, then the position and fault, toasting at the first one missing;
     * the request is built only when all three exist.
     */
    private fun report() {
        val temp = terminal
        if (temp == null) {
            showShortToast("请选择终端")
            return
        }
        val position = positions.firstOrNull { it.isSelected }
        // The fault is looked up in the selected position's own fault_list. Example: fault 3
        // chosen under position A, then position B tapped with nothing chosen there: B is selected
        // but none of its faults are, so 请选择故障 is shown.
        val fault = position?.fault_list?.firstOrNull { it.isSelected }
        if (position == null || fault == null) {
            showShortToast("请选择故障")
            return
        }
        // school_id and machine_id come from the terminal, the other two ids from the chosen
        // position and fault.
        val body = TerminalErrorReport()
        body.school_id = temp.school_id
        body.machine_id = temp.machine_id
        body.fault_position_id = position.fault_position_id
        body.fault_id = fault.fault_id
        retrofit.create(ApiService::class.java)
                .reportTerminalErrorInfo(CommonUtil.getRequstBody(body, TerminalErrorReport::class.java))
                .map(HttpRespFunc<ReportResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<ReportResponse>() {
                    override fun onCompleted() {

                    }

                    // On failure the screen stays open with its choices, so the report can be sent
                    // again.
                    override fun onError(e: Throwable) {
                        ApiException(e).message?.let { showShortToast(it) }
                    }

                    // Success toasts the server message with the declaration id and closes the
                    // screen without setting a result.
                    override fun onNext(response: ReportResponse) {
                        showShortToast(response.message + "，申报编号：" + response.machine_error_declare_id)
                        finish()
                    }
                })
    }

    companion object {
        /** Request code of the terminal picked in TerminalActivity. */
        private const val REQUEST_TERMINAL = 1
        /**
         * SELECTED_COLOR marks chosen rows and NORMAL_COLOR all others; both are parsed once, when
         * the companion object loads.
         */
        private val SELECTED_COLOR = Color.parseColor("#1E88E5")
        private val NORMAL_COLOR = Color.parseColor("#333333")
    }
}
