/*
 * Lets the user pay at a store with points. initView builds a ScorePresenter over the Retrofit
 * ApiService. It asks for store details when a "data" extra is present and always fetches the
 * point account. The presenter answers through setNewhighHomeInfo, setScores and payCallBack. A
 * text watcher turns the typed amount into points at 100 points per unit and keeps the remaining
 * balance current. Confirming the dialog builds a NewhighPay from the points text and the store
 * id, and the result is passed on to ScoreNextActivity.
 */
package cn.edu.brarador.cqutprint.module.scores.views

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.BaseResp
import cn.edu.brarador.cqutprint.api.domain.NewhighHome
import cn.edu.brarador.cqutprint.api.domain.NewhighPay
import cn.edu.brarador.cqutprint.api.domain.PointAccount
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.scores.ScoreContract
import cn.edu.brarador.cqutprint.module.scores.presenter.ScorePresenter
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog
import kotlinx.android.synthetic.main.activity_scores.*

class ScoresActivity : BaseActivity(), ScoreContract.IScoreView, TopBar.onLeftBtnClickListener {
    override fun getLayoutResouceId(): Int = R.layout.activity_scores
    var mPresenter: ScorePresenter? = null

    override fun initView() {
        topBar.setTitle(resources.getString(R.string.score_pay_title))
        topBar.setonLeftBtnClickListener(this)

        // The presenter must be created before the calls below, because they and the pay handler
        // dereference it with !!.
        mPresenter = ScorePresenter(this, retrofit.create(ApiService::class.java))
        // The same "data" extra is later parsed as an int store id when paying.
        if (intent.getStringExtra("data") != null)
            mPresenter!!.getNewhighHomeInfo(intent.getStringExtra("data"))
        mPresenter!!.getScores()
        pay_order.setOnClickListener({
            // An empty field or a value of zero or less stops here before any dialog, for example
            // "0" or "0.00".
            if (pay_nums.text.toString() == "" || pay_nums.text.toString().toDouble() <= 0) {
                mToastUtil.showShortToast(getString(R.string.attention_fill_money))
                return@setOnClickListener
            }

            alertDialog = MyAlertDialog.newInstance()
            var bundle = Bundle()
            bundle.putString("title", resources.getString(R.string.score_pay_ornot))
            bundle.putString("cancel", resources.getString(R.string.cancel_pay))
            bundle.putString("confirm", resources.getString(R.string.confirm_pay))
            alertDialog.setArguments(bundle)
            alertDialog.setNegtiveClickListener {
                alertDialog.dismiss()
            }
            alertDialog.setPositiveClickListener {
                alertDialog.dismiss()
                showLoading()
                var newhighPay = NewhighPay()
                newhighPay.front_channel_name = ApiConstants.front_chanel
                // The points text is a double such as "1250.0", so it is parsed as a double and
                // then rounded to the nearest point.
                newhighPay.total_points = Math.round(pay_scores.text.toString().toDouble()).toInt()

                // The extra is read again at confirm time. Without it, newhigh_home_id is not set
                // on the request.
                val homeIdExtra = intent.getStringExtra("data")
                if (homeIdExtra != null) {
                    var newhighHomeId: Int = homeIdExtra.toInt()

                    newhighPay.newhigh_home_id = newhighHomeId
                }
                mPresenter!!.scorePayNewhigh(newhighPay)
            }
            // Each click creates a new dialog instance, and its listeners dismiss that same
            // instance.
            alertDialog.show(supportFragmentManager, "score")
        })
    }


    override fun setNewhighHomeInfo(newhighHome: NewhighHome) {
        shopLocation.text = "门店："+newhighHome.newhigh_home_name
    }

    // The watcher captures total_scores, so all balance checks use the total from this fetch.
    override fun setScores(pointAccount: PointAccount) {
        var total_scores = pointAccount.points
        rest_scores.text = total_scores.toString()

        //输入金额转积分
        pay_nums.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                val temp = editable.toString()
                val posDot = temp.indexOf(".")

                // Blank input resets the points to "0.0" and the balance to the full total.
                if (temp.trim() != "") {
                    // A lone "." is rewritten to "0." with the cursor at the end. setText fires
                    // the watcher again, and "0." then parses as 0.0.
                    if (temp.trim() == ".") {
                        pay_nums.setText("0.")
                        pay_nums.setSelection(pay_nums.text.toString().trim().length)
                    } else {
                        val start = pay_nums.selectionStart


                        // With 1250 points, typing "13" costs 1300, which exceeds the balance. The
                        // character before the cursor is removed, the watcher reruns on "1", and a
                        // toast is shown.
                        if (total_scores.toDouble() < temp.trim().toDouble() * 100) {
                            editable.delete(start - 1, start)
                            mToastUtil.showShortToast(resources.getString(R.string.money_warn))
                            return
                        }

                        // For "1.234", the dot is at index 1, so 5 - 1 - 1 = 3 digits follow it.
                        // That is more than 2, so the character before the cursor is dropped.
                        if (posDot >= 0 && temp.length - posDot - 1 > 2) {

                            if (editable.length >= start)
                                editable.delete(start - 1, start)
                        }

                        // The text is read again after any deletion. For "12.5", this gives
                        // "1250.0" points and a balance of the total minus 1250.
                        pay_scores.text = (editable.toString().toDouble() * 100).toString()
                        rest_scores.text = (total_scores.toDouble() - editable.toString().trim().toDouble() * 100).toString()
                    }
                } else {
                    pay_scores.text = "0.0"
                    rest_scores.text = total_scores.toString()
                }
            }
        })
    }

    override fun payCallBack(baseResp: BaseResp<*>) {
        val intent = Intent(this, ScoreNextActivity::class.java)
        // ScoreNextActivity treats a result of 1 as success. This screen stays in the back stack.
        intent.putExtra("isSuccess", baseResp.result)
        intent.putExtra("money", pay_nums.text.toString())
        startActivity(intent)
    }

    lateinit var alertDialog: MyAlertDialog
    override fun onLeftBtnClick() {
        // The left button only closes this screen, unlike the result screen, which goes to the
        // main screen.
        finish()
    }
}
