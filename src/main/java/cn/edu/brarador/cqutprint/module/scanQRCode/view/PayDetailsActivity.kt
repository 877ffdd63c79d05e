/*
 * Shows the outcome of a points payment passed in as the serialized "order" extra. When
 * order.result equals ApiConstants.SUCCESS, it bundles the whole-number amount, the first file
 * name, the pay time and the place for PointEnoughDetailsFragment. Otherwise it bundles the exact
 * amount and the user's points for PointNotEnoughDetailsFragment and asks PayDetailPresenter for
 * the money-to-points value. setMoney2Point posts such a value on the Bus as a Money2PointEvent.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode.view

import android.os.Bundle

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.IntegralOrder
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.db.DbManager
import cn.edu.brarador.cqutprint.module.scanQRCode.presenter.PayDetailPresenter
import cn.edu.brarador.cqutprint.uilib.TopBar

import com.mcxiaoke.bus.Bus

import kotlinx.android.synthetic.main.activity_pay_details.*

class PayDetailsActivity : BaseActivity() {

    val dbManager: DbManager
        get() = super.dbManager

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_pay_details
    }

    override fun initView() {
        val intent = intent
        if (intent != null) {
            val order = intent.getSerializableExtra("order") as IntegralOrder
            val bundle = Bundle()
            topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
                override fun onLeftBtnClick() {
                    finish()
                }
            })
            if (order.result == ApiConstants.SUCCESS) {
                topBar.setTitle("支付成功")
                var money = 0
                try {
                    // Parses as a float and then truncates toward zero, so "2.9" becomes 2. A
                    // NumberFormatException leaves money at 0.
                    money = order.total_shouldpay!!.toFloat().toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

                var name = ""
                try {
                    // Keeps the text before the first comma, so "a.pdf,b.pdf" gives "a.pdf". Any
                    // failure leaves the name empty.
                    name = order.filename!!.split(",".toRegex()).toTypedArray()[0]
                } catch (ignored: Exception) {
                }

                bundle.putString("needpay", money.toString() + "" + "")
                bundle.putString("filename", name)
                bundle.putString("payTimeStamp", order.pay_timestamp)
                bundle.putString("payPlace", order.address)
                val fragment = PointEnoughDetailsFragment()
                fragment.arguments = bundle
                changeFragment(fragment, true)
            } else {
                topBar.setTitle("支付失败")
                var needpay = 0f
                try {
                    // Unlike the success branch, the fraction is kept, so "2.5" is passed on as
                    // "2.5".
                    needpay = order.total_shouldpay!!.toFloat()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

                bundle.putString("needpay", needpay.toString() + "" + "")
                bundle.putString("myPoint", order.points.toString() + "" + "")
                val fragment = PointNotEnoughDetailsFragment()
                fragment.arguments = bundle
                changeFragment(fragment, true)

                // The presenter is created and asked for the money-to-points value only in the
                // failure branch, where the shortfall fragment is shown.
                val pdp = PayDetailPresenter(this)
                pdp.getRMB2Points(retrofit)
            }
        }
    }

    // Wraps the given value in a Money2PointEvent and posts it on the default Bus.
    fun setMoney2Point(money2Point: Int) {
        val event = PointNotEnoughDetailsFragment.Money2PointEvent()
        event.ponits = money2Point
        Bus.getDefault().post(event)
    }
}
