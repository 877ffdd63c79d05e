/*
 * Shows the pick-order screen, whose top bar closes the activity from its left button. A current
 * print-list result sets isPrint when it reports is_exists equal to 1. Pressing back also opens
 * NoPrintListActivity when the launching intent carried no_more as true.
 */
package cn.edu.brarador.cqutprint.module.smalldevice.views

import android.content.Intent
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintDetailList
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.scanQRCode.ScanContract
import cn.edu.brarador.cqutprint.uilib.TopBar
import kotlinx.android.synthetic.main.activity_pick_order.*

class PickOrderActivity : BaseActivity(), ScanContract.InterfaceMicroMachineModel.GetCurrentPrintListDataListener {
    override fun getLayoutResouceId(): Int = R.layout.activity_pick_order

    // Starts false and only ever flips to true; no shown code resets it.
    var isPrint: Boolean = false
    override fun initView() {
        initTopBar(getString(R.string.pick_order))
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })
    }


    override fun getCurrentPrintListDataSuccess(result: MicroPrintDetailList) {
        // Only the value 1 sets the flag; any other value leaves it unchanged.
        if (result.is_exists==1){
            isPrint = true
        }
    }

    override fun hideLoading() {
        TODO("not implemented")
    }

    override fun showError(errormessage: String?) {
        TODO("not implemented")
    }

    override fun showEmpty() {
        TODO("not implemented")
    }

    override fun showNetError() {
        TODO("not implemented")
    }

    override fun getCurrentPrintListDataFailed(result: String?) {
        TODO("not implemented")
    }

    override fun onSuccess() {
        TODO("not implemented")
    }

    override fun showLoading() {
        TODO("not implemented")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The extra defaults to false, so an intent without no_more never opens the next screen.
        if (intent.getBooleanExtra("no_more",false)){
            startActivity(Intent(this,NoPrintListActivity::class.java))
        }
    }
}
