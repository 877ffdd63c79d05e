/*
 * Shows a screen for when there is no order, with a back button and a button that leads to
 * PrintHomeActivity. Opening the print home also finishes this screen, so pressing back there does
 * not return here.
 */
package cn.edu.brarador.cqutprint.module.smalldevice.views

import android.content.Intent

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.print.view.PrintHomeActivity
import kotlinx.android.synthetic.main.activity_no_print_list.*

class NoPrintListActivity : BaseActivity() {

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_no_print_list
    }

    override fun initView() {
        initTopBar(getString(R.string.no_order))
        topBar.setonLeftBtnClickListener { finish() }
        to_order.setOnClickListener {
            startActivity(Intent(this,PrintHomeActivity::class.java))
            finish()
        }
    }




    // The loading, error, empty and success hooks are left empty, so they change nothing on this
    // screen.
    override fun hideLoading() {
    }

    override fun showError(errormessage: String) {
    }

    override fun showNetError() {
    }

    override fun onSuccess() {
    }

    override fun showEmpty() {
    }

    override fun showLoading() {
    }
}
