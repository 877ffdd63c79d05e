/*
 * Shows the outcome of a points payment. It reads the "isSuccess" int extra, and only when that
 * value is 1 does it switch in the success icon and texts and show the amount from the "money"
 * extra. The top-bar left button and the bottom button both call onBackPressed. That method starts
 * MainNewActivity and then finishes this screen, so leaving always lands on the main screen.
 */
package cn.edu.brarador.cqutprint.module.scores.views

import android.content.Intent
import android.view.View

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.uilib.TopBar
import kotlinx.android.synthetic.main.activity_score_next.*

class ScoreNextActivity : BaseActivity(), TopBar.onLeftBtnClickListener {
    override fun getLayoutResouceId(): Int = R.layout.activity_score_next

    override fun onBackPressed() {
        // Main is started before this screen finishes, so back never returns to the payment form.
        startActivity(Intent(this, MainNewActivity::class.java))
        supportFinishAfterTransition()
    }

    override fun initView() {

        topBar.setTitle(resources.getString(R.string.pay_result))
        topBar.setonLeftBtnClickListener(this)
        // A missing extra reads as 0, so any value other than 1 leaves the layout's own views
        // unchanged.
        val isSuccess = intent.getIntExtra("isSuccess", 0)

        if (isSuccess == 1) {
            imageView5.setImageResource(R.mipmap.icon_success)
            textView11.setText(R.string.pay_success)
            textView12.setText(R.string.attention_pay_success_info)
            // The amount line is hidden unless the payment succeeded.
            textView13.visibility = View.VISIBLE
            textView13.text = resources.getString(R.string.money_simple) + intent.getStringExtra("money")
        }

        button.setOnClickListener({ onBackPressed() })
    }

    override fun onLeftBtnClick() {
        onBackPressed()
    }
}
