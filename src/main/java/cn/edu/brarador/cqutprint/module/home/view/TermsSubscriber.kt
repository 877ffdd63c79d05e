/*
 * Receives the terms and, only when read is 0, shows a non-cancelable privacy dialog whose buttons
 * TermsDialogHandler binds; errors and completion are ignored, so nothing shows if loading fails.
 */
package cn.edu.brarador.cqutprint.module.home.view

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.Terms
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog
import rx.Subscriber

/**
 * 条款未读时弹出隐私政策向导框
 */
class TermsSubscriber(val activity: MainNewActivity) : Subscriber<Terms>() {
    override fun onNext(terms: Terms) {
        if (terms.read == 0) {
            val privacyWarn = CoinDialog().also {
                it.setResourceLayoutId(R.layout.dialog_privacy_warn)
                it.setHandleView(TermsDialogHandler(this, it, terms))
                // Back presses and outside taps cannot close it, forcing a confirm or cancel
                // choice.
                it.isCancelable = false
            }
            privacyWarn.show(activity.supportFragmentManager, "privacy")
        }
    }

    override fun onCompleted() {
        // Do Nothing
    }

    override fun onError(e: Throwable?) {
        // Do Nothing
    }
}
