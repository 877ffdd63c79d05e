/*
 * Shows a scan-success screen with a bottom slide-in animation, then picks one of two ads from
 * private preferences. A non-empty INTERACTIVE_URL_SCAN_QRCODE opens AdsActivity with that URL two
 * seconds later. Otherwise the COMPLETE_SCREEN id and the ad_parent container are handed to
 * AdUtil's popup setup.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode.view

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.home.view.AdsActivity
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.utils.AdUtil

class ScanToGetPrintlistActivity : BaseActivity() {
    // the view ScanToGetPrintlistActivity_ViewBinding binds
    @JvmField var topBar: TopBar? = null

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_scan_to_get_print_list
    }

    override fun initView() {
        initTopBar(getString(R.string.scan_success))
        val topBar = findViewById<TopBar>(R.id.topBar)
        topBar.setLeftBtnVisible(View.VISIBLE)
        topBar.setonLeftBtnClickListener { finish() }
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha)
        val sp = getSharedPreferences("GUANGDIAN_MAOMAO", Context.MODE_PRIVATE)
        val url = sp.getString("INTERACTIVE_URL_SCAN_QRCODE", "")
        // A missing key falls back to "", so an absent URL and an empty URL both take the popup
        // branch.
        if (url != "") {
            val intent: Intent = Intent(this, AdsActivity::class.java)
            intent.putExtra("jump_url", url)
            Log.d("lzs", "广高地址：" + url)
            val v: View = findViewById<TextView>(R.id.scan_success)
            // The post runs on the main thread after 2000 ms and opens the ad page with the URL as
            // "jump_url".
            v.postDelayed({ startActivity(intent) }, 2000)
        } else {
            // With "" as the default, an absent key returns "" rather than null.
            val id = sp.getString("COMPLETE_SCREEN", "")!!
            val adPareng = findViewById<ConstraintLayout>(R.id.ad_parent)
            AdUtil.getInstance(this).initAdPopup(id, adPareng)
        }
    }

}
