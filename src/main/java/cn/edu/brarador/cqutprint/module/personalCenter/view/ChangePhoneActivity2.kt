/*
 * Shows the current phone number passed in the "phone" extra. A throttled change button opens the
 * verification screen for a result. The screen closes itself only when that screen reports
 * success.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.uilib.TopBar

import com.jakewharton.rxbinding.view.RxView

import java.util.concurrent.TimeUnit

import rx.functions.Action1

class ChangePhoneActivity2 : BaseActivity() {

    var phone = ""

    override fun initView() {
        initTopBar("手机号")
        // The string template turns a missing extra into the text "null" rather than a null value,
        // so phone is never null.
        phone = "${intent.getStringExtra("phone")}"
        findViewById<TextView>(R.id.tv_phone).text = phone
        mtopBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })
        // throttleFirst passes the first tap and drops any further taps for the next 3 seconds, so
        // a double tap cannot open the verification screen twice.
        RxView.clicks(findViewById<Button>(R.id.btn_change)).throttleFirst(3, TimeUnit.SECONDS).subscribe(object : Action1<Void> {
            override fun call(v: Void?) {
                val intent = Intent(this@ChangePhoneActivity2, VerificatePhoneActivity::class.java)
                intent.putExtra("phone", phone)
                startActivityForResult(intent, request_code)

            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks must hold: a cancelled verification, or a result for another request, leaves
        // this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == request_code) {
            finish()
        }
    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_change_phone2
    }

    companion object {
        /**
         * Ties the verification launch in initView to the result check in onActivityResult.
         */
        private val request_code = 7777

    }
}
