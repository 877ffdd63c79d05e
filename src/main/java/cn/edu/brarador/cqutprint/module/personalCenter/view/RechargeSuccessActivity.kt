/*
 * Shows the steps after a successful recharge: a first panel, a wish form and a thank-you panel,
 * switched by hiding one ConstraintLayout and showing the next. A ReChargeActivityPresenter built
 * in initView fetches a share link for the order and sends the wish. It reports back through the
 * view callbacks at the end of the class. The order_number intent extra gates both requests.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.BaseResp
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityLink
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.personalCenter.ReChargeActivityContract
import cn.edu.brarador.cqutprint.module.personalCenter.presenter.ReChargeActivityPresenter
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.CouponShareSendDialog
import kotlinx.android.synthetic.main.activity_recharge_success.*

class RechargeSuccessActivity : BaseActivity(),
    ReChargeActivityContract.IReChargeActivityView {
    // Created in initView; any presenter call before that throws because the property is lateinit.
    private lateinit var mPresenter: ReChargeActivityPresenter
    // Stays null until getActivityShareUrlSuccess stores the link, and the share button checks it
    // before opening the dialog.
    private var activityUrl: String? = null

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_recharge_success
    }

    override fun initView() {
        topBar.setTitle(getResources().getString(R.string.order_success))
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
               onBackPressed()
            }
        })
        mPresenter = ReChargeActivityPresenter(this)
        if (getIntent().getStringExtra("order_number") != null) mPresenter.getActivityShareUrl(
            retrofit, "1",
            intent.getStringExtra("order_number")
        )
        // All three buttons route to onClick, which picks the action by view id.
        button5.setOnClickListener(View.OnClickListener { v -> onClick(v) })
        post_wish_bt.setOnClickListener(View.OnClickListener { v -> onClick(v) })
        share_other.setOnClickListener(View.OnClickListener { v -> onClick(v) })
    }

    fun onClick(v: View) {
        when (v.id) {
            R.id.share_other -> if (activityUrl != null) {
                val dialog = CouponShareSendDialog()
                val bundle = Bundle()
                bundle.putString("activity_url", activityUrl)
                dialog.arguments = bundle
                // The dialog gets the link through its arguments under the activity_url key.
                dialog.show(supportFragmentManager, "share_send_coupons")
            } else {
                mToastUtil.showShortToast(resources.getString(R.string.not_get_activity_url))
            }
            // Moves from the first panel to the wish form.
            R.id.button5 -> {
                findViewById<ConstraintLayout>(R.id.recharge_success_step1).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.recharge_success_step2).visibility = View.VISIBLE
                topBar.setTitle(resources.getString(R.string.fill_wish_please))
            }
            R.id.post_wish_bt -> {
                val wish: String = findViewById<EditText>(R.id.wish_desc).getText().toString()
                // Trimming rejects input made only of spaces; for example, three spaces trim to an
                // empty string and show a toast.
                if (wish.trim() == "") {
                    showShortToast(resources.getString(R.string.fill_wish))
                    return
                }
                if (getIntent().getStringExtra("order_number") == null) {
                    mToastUtil.showShortToast(resources.getString(R.string.order_number_invalid))
                    return
                }
                // The progress dialog opened here is closed by postWishSuccess or postWishFailed.
                showProgressDialog()
                mPresenter.postWish(
                    "1",
                    intent.getStringExtra("order_number"),
                    wish_desc.getText().toString(),
                    retrofit
                )
            }
        }
    }

    override fun postWishSuccess(baseResp: BaseResp<*>) {
        closeProgressDialog()
        // Only result 1 moves to the thank-you panel; any other result shows the server message
        // and keeps the form open.
        if (baseResp.result == 1) {
            topBar.setTitle(resources.getString(R.string.wish_success_i))
            findViewById<ConstraintLayout>(R.id.recharge_success_step2).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.recharge_success_step3).visibility = View.VISIBLE
        } else mToastUtil.showShortToast(baseResp.message)
    }

    override fun postWishFailed(msg: String) {
        closeProgressDialog()
        mToastUtil.showShortToast(msg)
    }

    // A failed lookup leaves activityUrl null, so the share button later shows the no-link toast.
    override fun getActivityShareUrlError(msg: String) {
        mToastUtil.showShortToast(msg)
    }

    override fun getActivityShareUrlSuccess(link: ActivityLink) {
        activityUrl = link.url
    }

}
