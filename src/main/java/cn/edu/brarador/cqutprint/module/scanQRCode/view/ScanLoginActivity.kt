/*
 * Parses a scanned string passed as the "data" extra and, when the user taps login, sends its two
 * values to ApiService.scanLogin. Parsing happens once in initView; if it fails, the screen shows
 * a toast and closes before any button is wired. The request runs on the io scheduler and its
 * result is handled on the main thread.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode.view

import android.widget.Button
import android.widget.TextView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.uilib.TopBar

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ScanLoginActivity : BaseActivity() {
    /**
     * These two fields are set only by the parse in initView; login sends whatever they hold at
     * tap time.
     */
    private var data: String? = null
    private var id: String? = null
    override fun getLayoutResouceId(): Int {
        return R.layout.activity_scan_login
    }

    override fun initView() {
        initTopBar("扫码登录")
        val topBar = findViewById<TopBar>(R.id.topBar)
        topBar.setonLeftBtnClickListener {
            finish()
        }
        val intent = intent
        val data1 = intent.getStringExtra("data")
        try {
            // Only positions count, not key names. For "a=X&b=Y" the parts are ["a=X","b=Y"], so
            // data is "X" and id is "Y". Parts after the second are ignored, and "k=v=w" keeps
            // "v". A null extra, fewer than two parts, or a part with no '=' throws here and is
            // caught below.
            val dataArr = data1!!.split("&".toRegex()).toTypedArray()
            val login = dataArr[0].split("=".toRegex()).toTypedArray()
            data = login[1]
            val idArr = data1.split("&".toRegex()).toTypedArray()
            val scanId = idArr[1].split("=".toRegex()).toTypedArray()
            id = scanId[1]
        } catch (e: Exception) {
            showShortToast("二维码无效")
            finish()
            // Returning stops the cancel and login listeners from being set up for an invalid
            // scan.
            return
        }
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            // A new service instance is built on every tap, so repeated taps send repeated
            // requests.
            val service = retrofit.create(ApiService::class.java)
            // Sends the data and id parsed from the scanned string.
            service.scanLogin(data, id)
                .map(HttpRespFunc<Void>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Void>() {
                    override fun onCompleted() {}
                    // Any failure, including one thrown inside the map step, arrives here and is
                    // shown as the ApiException message.
                    override fun onError(e: Throwable) {
                        showShortToast(ApiException(e).message)
                    }

                    // The screen closes only on success, so after a failure the user can tap login
                    // again.
                    override fun onNext(aVoid: Void?) {
                        showShortToast("登录成功")
                        finish()
                    }
                })
        }
    }

}
