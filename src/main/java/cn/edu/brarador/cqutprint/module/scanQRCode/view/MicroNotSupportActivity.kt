/*
 * Tells the user that their order's settings need special terminals and lists those terminals.
 * initView copies the parcelable machine list from the intent into machineListBeenlist, colours
 * part of the tip text, and then builds the adapter over that same list, so the list is filled
 * before initAdapter runs. Each row shows address, remaining paper and ink, and supported printer
 * type.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode.view

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintorSupportBean
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.BaseRecyclerViewAdapter
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.recyclerview.base.ViewHolder
import cn.edu.brarador.cqutprint.uilib.recyclerview.wrapper.HeaderAndFooterWrapper
import kotlinx.android.synthetic.main.activity_micro_not_support_tips.*

class MicroNotSupportActivity : BaseActivity() {

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_micro_not_support_tips
    }

    private lateinit var mHeaderAndFooterWrapper:HeaderAndFooterWrapper<*>
    // Backing list handed to the adapter. It stays empty if the intent has no printorSupportBean
    // extra.
    private val machineListBeenlist=ArrayList<MicroPrintorSupportBean.MachineListBean>()

    override fun initView() {
        initTopBar("温馨提示")
        (topBar as TopBar).setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })
        var printorSupportBean:ArrayList<MicroPrintorSupportBean.MachineListBean>? = intent.getParcelableArrayListExtra("printorSupportBean")
        if (printorSupportBean!=null){
            // Clearing first means the list holds exactly the machines from this intent.
            machineListBeenlist.clear()
            machineListBeenlist.addAll(printorSupportBean)
        }

        val builder = SpannableString("对不起，由于您订单的文件包含彩色/A4/6寸相纸设置，导致订单内所有文件必须在特定终端取件。")
        val colorSpan = ForegroundColorSpan(Color.parseColor("#fd8420"))
        // Colours characters from index 14 up to but not including 24, the colour/A4/photo-paper
        // part of the sentence. Changing the text means moving these indexes too.
        builder.setSpan(colorSpan, 14, 24, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tv_tips.text = builder
        tv_cancle.setOnClickListener {
            finish()
        }
        // Must run before the adapter is assigned, because mHeaderAndFooterWrapper is lateinit.
        initAdapter()
        recyclerView.layoutManager=LinearLayoutManager(this)
        recyclerView.adapter=mHeaderAndFooterWrapper
    }

    private fun initAdapter() {
        // No headers or footers are added to the wrapper here, so each row maps one-to-one to an
        // entry of machineListBeenlist.
        mHeaderAndFooterWrapper = HeaderAndFooterWrapper(object : BaseRecyclerViewAdapter<MicroPrintorSupportBean.MachineListBean>(this, R.layout.list_item_special_machine, machineListBeenlist) {
            override fun convert(holder: ViewHolder, machineListBean: MicroPrintorSupportBean.MachineListBean, position: Int) {
                try {
                    // A null address or printer type becomes an empty string, and papers_remain is
                    // turned into text through a string template. An exception while binding is
                    // only logged, which can leave the row partly filled.
                    holder.setText(R.id.tv_place,if (machineListBean.address==null) "" else machineListBean.address)
                    holder.setText(R.id.tv_left_papers,"${machineListBean.papers_remain}")
                    holder.setText(R.id.tv_left_ink,machineListBean.ink_remain)
                    holder.setText(R.id.tv_function,if (machineListBean.support_printer_type!=null)machineListBean.support_printer_type else "")
                }
                catch (e:Exception){
                    e.message?.let { Log.d("MicroNotSupport", it) }
                }
            }
        })
    }
}
