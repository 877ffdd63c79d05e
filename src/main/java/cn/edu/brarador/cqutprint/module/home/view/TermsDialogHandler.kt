/*
 * Binds the privacy dialog's four text links: two open policy pages in AdsActivity through the
 * jump_url extra, cancel ends the app, and confirm reports the terms id to the activity and closes
 * the dialog.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.Terms
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog
import com.umeng.analytics.MobclickAgent

class TermsDialogHandler(private val subscriber: TermsSubscriber,
                         private val coinDialog: CoinDialog,
                         private val terms: Terms) : CoinDialog.HandleView {
    override fun handle(view: View) {
        view.findViewById<TextView>(R.id.user_privacy).setOnClickListener {
            val intent = Intent(subscriber.activity, AdsActivity::class.java)
            intent.putExtra("jump_url", "https://user-policy.example")
            subscriber.activity.startActivity(intent)
        }
        view.findViewById<TextView>(R.id.privacy_ga).setOnClickListener {
            val intent = Intent(subscriber.activity, AdsActivity::class.java)
            intent.putExtra("jump_url", "https://privacy-policy.example")
            subscriber.activity.startActivity(intent)
        }
        view.findViewById<TextView>(R.id.cancel_action).setOnClickListener {
            coinDialog.dismiss()
            // Lets the analytics agent save its state before the process is killed below.
            MobclickAgent.onKillProcess(subscriber.activity.mContext)
            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(0)
        }
        view.findViewById<TextView>(R.id.confirm_action).setOnClickListener {
            // setRules runs before dismiss; the dialog is not cancelable, so confirm and cancel
            // are the only ways out of it.
            subscriber.activity.setRules(terms.terms_id)
            coinDialog.dismiss()
        }
    }

}
