/*
 * Shows the rules image fetched from the server and, when the terms are still unread, the agree
 * and disagree buttons. Loading stores the terms id in the buttons view's tag; agreeing reads it
 * back, posts it as read, and on a result of 1 records acceptance in the system config and closes
 * the screen. While the buttons are visible the user cannot leave by back or the top bar, only by
 * agreeing.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.view.View
import android.widget.Button
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.domain.BaseResp
import cn.edu.brarador.cqutprint.api.domain.Terms
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.uilib.ResizableImageView
import cn.edu.brarador.cqutprint.uilib.TopBar
import com.bumptech.glide.Glide
import com.jakewharton.rxbinding.view.RxView
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RulesActivity : BaseActivity() {

    override fun getLayoutResouceId(): Int {
        return R.layout.popuwindow_rules
    }

    /**
     * Visible buttons mean read was 0 on load, so back is refused with a reminder; once they are
     * gone, back closes the screen.
     */
    override fun onBackPressed() {
        if (findViewById<View>(R.id.buttons).visibility == View.VISIBLE) {
            showLongToast(resources.getString(R.string.please_accept_rules))
        } else {
            finish()
        }
    }

    private fun setRules() {
        val terms = Terms()
        // Reads the id that initView's onNext put in the tag, so agree must follow a successful
        // load.
        val id = Integer.valueOf(findViewById<View>(R.id.buttons).tag.toString())
        terms.terms_id = id!!
        // 1 marks the terms as read, matching the read == 0 test used when loading.
        terms.read = 1
        showProgressDialog()
        retrofit.create(ApiService::class.java)
                .setNewhighRules(CommonUtil.getRequstBody(terms, Terms::class.java))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResp<String>>() {
                    override fun onError(e: Throwable) {
                        closeProgressDialog()
                        showLongToast(ApiException(e).message)
                    }

                    override fun onNext(baseResp: BaseResp<String>?) {
                        closeProgressDialog()
                        if (baseResp != null) {
                            // Any other result only closes the progress dialog, leaving the screen
                            // open with no message.
                            if (baseResp!!.result == 1) {
                                val systemConfig = apiContentManager.systemCofig
                                systemConfig.acceptRule = true
                                apiContentManager.updateSystemConfig(systemConfig)
                                finish()
                            }
                        }

                    }

                    override fun onCompleted() {

                    }
                })

    }

    override fun initView() {
        initTopBar(resources.getString(R.string.newhigh_rules_text))
        // The top bar's back button goes through onBackPressed, so it is blocked the same way.
        mtopBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                onBackPressed()
            }
        })
        // Disagreeing never closes the screen; it only repeats the reminder.
        RxView.clicks(findViewById<View>(R.id.disagree) as Button).subscribe {
            showLongToast(resources.getString(R.string.please_accept_rules))
        }
        RxView.clicks(findViewById<View>(R.id.agree) as Button).subscribe {
            setRules()
        }
        showProgressDialog()
        retrofit.create(ApiService::class.java).newhighRules
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Terms>() {
                    // A failed load only hides progress, leaving the rules view and buttons as the
                    // layout set them and no tag set.
                    override fun onError(e: Throwable) {
                        closeProgressDialog()
                    }

                    override fun onNext(joinTheToStore: Terms?) {
                        closeProgressDialog()
                        if (joinTheToStore != null) {
                            // If the image URL fails to load, the bundled rules drawable is shown
                            // instead.
                            Glide.with(context).load(joinTheToStore!!.terms_img_url)
                                    .error(resources
                                            .getDrawable(R.mipmap.rules)).into(findViewById<View>(R.id.rules) as ResizableImageView)
                            findViewById<View>(R.id.rules).visibility = View.VISIBLE
                            findViewById<View>(R.id.buttons).tag = joinTheToStore!!.terms_id
                            // For example, read 0 shows the buttons and locks back; read 1 hides
                            // them so back simply finishes.
                            if (joinTheToStore!!.read == 0) {
                                findViewById<View>(R.id.buttons).visibility = View.VISIBLE
                            } else {
                                findViewById<View>(R.id.buttons).visibility = View.GONE
                            }
                        }

                    }

                    override fun onCompleted() {

                    }
                })
    }

}
