/*
 * Shows a static help screen for email printing: it sets the title, makes the back button finish
 * the activity, and fills two text views with a partly highlighted instruction paragraph and a
 * numbered list of rules.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.uilib.TopBar

import kotlinx.android.synthetic.main.activity_other.*

class OtherActivity :BaseActivity() {
    override fun initView(){

        topBar.setTitle("邮件打印")
        topBar.setonLeftBtnClickListener(object :TopBar.onLeftBtnClickListener{
            override fun onLeftBtnClick() {
                finish()
            }

        })

        val other: Spannable = SpannableString("将文件通过附件方式发送到print@box.example，系统会返回一条8位数的订单取件码，用户到终端输入取件码，设置文件并支付，即可开始打印。")
        // Colours characters from index 12 up to, but not including, index 29 of the literal in
        // orange. If the text changes, these offsets must be recounted.
        other.setSpan(ForegroundColorSpan(Color.parseColor("#fd8420")), 12, 29, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        textView1.text=other
        // This is a plain String, so none of the rules are highlighted.
        textView2.text="1、文件必须以邮件方式发送\n" +
                "2、加密文件、已损坏文件不能打印\n" +
                "3、单个文件大小不能超过30MB\n" +
                "4、同一个邮箱最多只能同时存在5个取件码\n" +
                "5、文件格式支持\n"
    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_other
    }
}
