/*
 * Shows the contact details and the list of available small devices for the machine whose name
 * arrives in the intent under "machine_name". initView creates SmallDevicePresenter and sends both
 * requests. The IView callbacks setPhones and setAvailableDevices fill the two contact views and
 * the recycler list. Tapping either contact view opens a confirm dialog, and confirming copies
 * that contact to the clipboard.
 */
package cn.edu.brarador.cqutprint.module.smalldevice.views

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.micro.MicroMachineInfo
import cn.edu.brarador.cqutprint.api.domain.smalldevice.SmallDeviceContactInfo
import cn.edu.brarador.cqutprint.api.domain.smalldevice.SmallMachineInfo
import cn.edu.brarador.cqutprint.api.domain.smalldevice.USBStickFiles
import cn.edu.brarador.cqutprint.api.domain.smalldevice.UsbUploadRes
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BeanAdapter
import cn.edu.brarador.cqutprint.module.smalldevice.SmallDeviceContract
import cn.edu.brarador.cqutprint.module.smalldevice.presenter.SmallDevicePresenter
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog
import kotlinx.android.synthetic.main.activity_device_error.*

class DeviceErrorActivity : BaseActivity(), SmallDeviceContract.IView, TopBar.onLeftBtnClickListener {

    // Created in initView, so the !! calls below only run after this assignment.
    private var mPresenter: SmallDevicePresenter? = null

    /**
     * @function 联系弹窗
     */
    private lateinit var alertDialog: MyAlertDialog
    // Sets up the top bar, then asks the presenter for contacts and devices only when the intent
    // carries a machine name. With no name, neither request is sent and the contact views keep
    // their layout text.
    override fun initView() {
        topBar.setTitle(this.resources.getString(R.string.device_error_title))
        //添加左边标题栏点击监听
        topBar.setonLeftBtnClickListener(this)
        mPresenter = SmallDevicePresenter(this, retrofit)
        Log.i("smalldevice","获取微型终端信息"+intent.getStringExtra("machine_name"))
        if (intent.getStringExtra("machine_name") != null) {
            mPresenter!!.getPhoneApi(intent.getStringExtra("machine_name"))
            mPresenter!!.getAvailableDevicesApi(intent.getStringExtra("machine_name"))
        }
        // Both contact views share one handler, which tells them apart by view id.
        textView19.setOnClickListener { OnClick(it) }
        textView21.setOnClickListener { OnClick(it) }
    }


    /**
     * @function 联系方式确认弹窗，确认后复制到剪贴板
     * @param v 被点击的联系方式
     */
    fun OnClick(v: View) {
        when (v.id) {
            R.id.textView19,R.id.textView21 -> {
                // A new dialog is built on every tap and stored in the field, and the cancel
                // handler dismisses it through that field.
                alertDialog = MyAlertDialog.newInstance()
                val bundle = Bundle()
                // The title joins the call_isornot string with the tapped view's current text,
                // such as the cellphone text written by setPhones.
                bundle.putString("title", "${resources.getString(R.string.call_isornot)}${if (v.id == R.id.textView19) textView19.text else textView21.text}")
                bundle.putString("cancel", resources.getString(R.string.cancel_pay))
                bundle.putString("confirm", resources.getString(R.string.confirm_pay))
                alertDialog.arguments = bundle
                alertDialog.setNegtiveClickListener { this.alertDialog.dismiss() }
                alertDialog.setPositiveClickListener {
                    alertDialog.dismiss()
                    val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // What follows the first colon is copied, so "QQ:123" copies "123"; a text without
                    // a colon (the number alone) is copied whole.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("text", (v as TextView).text.toString().substringAfter(":")))
                    mToastUtil.showShortToast(resources.getString(R.string.copy_already))
                }
                alertDialog.show(supportFragmentManager, "smallDevice")
            }
        }

    }

    // Fills the two views that OnClick reads: textView19 gets the cellphone and textView21 the QQ
    // group. Their text is what the dialog shows and what gets copied.
    override fun setPhones(smallDeviceContactInfo: SmallDeviceContactInfo) {
        textView19.text = smallDeviceContactInfo.cellphone
        textView21.text = smallDeviceContactInfo.qq_group
    }

    // Each call puts a new BeanAdapter over the given list on the recycler, replacing any earlier
    // one. An empty list gives an empty recycler.
    override fun setAvailableDevices(machineInfos: List<SmallMachineInfo>) {
        Log.i("small",machineInfos.size.toString()+"=====")

        //自定义列表适配器
        val adapter = BeanAdapter(this, machineInfos, { ibh, _, position ->
            Log.i("small",ibh.tvs.size.toString()+"===data="+ machineInfos.size+"==="+position+"=="+machineInfos[position].address)
            // The binder writes three text views per row, so the row holder needs at least three
            // entries in tvs. An empty address shows the no_name string instead.
            ibh.tvs[0].text =
                    if (machineInfos[position].address == "") resources.getString(R.string.no_name)
                    else machineInfos[position].address//机器名字
            // The paper count sits between two strings, so papers_remain 50 shows
            // print_attention_p + "50" + print_attention_y.
            ibh.tvs[1].text = this.resources.getString(R.string.print_attention_p) +
                    machineInfos[position].papers_remain + this.resources.getString(R.string.print_attention_y)//纸剩余
            ibh.tvs[2].text = machineInfos[position].ink_remain
        }, R.layout.list_item_available_device)
        recycleViewer.adapter = adapter

    }



    override fun getLayoutResouceId(): Int{
        return R.layout.activity_device_error
    }

    override fun onLeftBtnClick() {
        finish()
    }

    // These IView callbacks have no effect on this screen.
    override fun postFileSuccess(uploadRes: UsbUploadRes) {
    }

    override fun uploadingCompletion(uploadRes: UsbUploadRes) {
    }

    override fun setUsbFileList(usbStickFiles: USBStickFiles) {
    }

    override fun bindUserCaollback(microMachineInfo: MicroMachineInfo) {
    }
}
