/*
 * Lets the user choose between USB-stick printing and phone printing for the machine named in the
 * "machine_name" extra. When that extra is present, initView shows paper and ink levels from other
 * extras and asks SmallDevicePresenter to bind the current uid to the machine. Both buttons route
 * through Click, which opens the next activity with the machine name and records an analytics
 * event. The other SmallDeviceContract.IView callbacks have empty bodies here.
 */
package cn.edu.brarador.cqutprint.module.smalldevice.views

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.micro.MicroMachineInfo
import cn.edu.brarador.cqutprint.api.domain.smalldevice.SmallDeviceContactInfo
import cn.edu.brarador.cqutprint.api.domain.smalldevice.SmallMachineInfo
import cn.edu.brarador.cqutprint.api.domain.smalldevice.USBStickFiles
import cn.edu.brarador.cqutprint.api.domain.smalldevice.UsbUploadRes
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.smalldevice.SmallDeviceContract
import cn.edu.brarador.cqutprint.module.smalldevice.presenter.SmallDevicePresenter
import cn.edu.brarador.cqutprint.uilib.TopBar
import com.umeng.analytics.MobclickAgent

class ChoosePrintActivity : BaseActivity(), TopBar.onLeftBtnClickListener,SmallDeviceContract.IView {
    /**
     * The presenter is created in initView before any use, which is why later calls use !!.
     */
    private var mPresenter: SmallDevicePresenter? = null

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_choose_print
    }

    override fun initView() {
        findViewById<TopBar>(R.id.topBar).setTitle(resources.getString(R.string.choose_file))
        findViewById<TopBar>(R.id.topBar).setonLeftBtnClickListener(this)
        mPresenter = SmallDevicePresenter(this, retrofit)
        if( intent.getStringExtra("machine_name")!=null){
            // The paper line is set only when the A4 count is nonzero, and the photo count
            // defaults to 0. For example, paper_remain=120 and paper_remain6=30 gives
            // "A4纸120张,照片30张".
            if(intent.getIntExtra("paper_remain", 0)!=0){
                findViewById<TextView>(R.id.textView24).text = "A4纸${intent.getIntExtra("paper_remain", 0)}张,照片${intent.getIntExtra("paper_remain6", 0)}张"
            }
            if(intent.getStringExtra("ink_remain")!=null){
                findViewById<TextView>(R.id.textView25).text = "墨量${intent.getStringExtra("ink_remain")}"
            }
          // The bind call is made only when a machine name was passed, using the uid from the
          // system config converted to a string.
          mPresenter!!.microBindUser(apiContentManager.systemCofig.uid.toString(),
                                                            intent.getStringExtra("machine_name"))
        }
        findViewById<Button>(R.id.button3).setOnClickListener { Click(it) }
        findViewById<Button>(R.id.button4).setOnClickListener { Click(it) }
    }

    override fun onLeftBtnClick() {
        finish()
    }

    /**
     * Click dispatches on the view id, so clicks from any other view do nothing.
     */
    fun Click(view: View) {
        when (view.id) {
            R.id.button3 -> {
                // The machine name is passed on unchanged, so it is null here too when the extra
                // was absent.
                startActivity(Intent(this, USBStickActivity::class.java).putExtra("machine_name",intent.getStringExtra("machine_name")))
                MobclickAgent.onEvent(mContext, resources.getString(R.string.usb_stick_read))
            }
            R.id.button4 -> {
                startActivity(Intent(this, PhonePrintActivity::class.java).putExtra("machine_name",intent.getStringExtra("machine_name")))
                MobclickAgent.onEvent(mContext, resources.getString(R.string.usb_stick_read))
            }
        }
    }

    override fun postFileSuccess(uploadRes: UsbUploadRes) {

    }

    override fun setAvailableDevices(machineInfos: List<SmallMachineInfo>) {
     machineInfos.size
    }

    override fun setPhones(smallDeviceContactInfo: SmallDeviceContactInfo) {

    }

    override fun uploadingCompletion(uploadRes: UsbUploadRes) {

    }

    /**
     * The result of microBindUser arrives here and is not used.
     */
    override fun bindUserCaollback(microMachineInfo: MicroMachineInfo) {

    }

    override fun setUsbFileList(usbStickFiles: USBStickFiles) {

    }
}
