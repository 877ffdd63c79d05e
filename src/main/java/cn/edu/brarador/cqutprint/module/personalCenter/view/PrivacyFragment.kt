/*
 * Builds the privacy settings screen: the back button posts a navigation event on the default bus,
 * two rows open policy pages in AdsActivity, and the unregister row handles account deletion.
 * Deletion goes through a warning dialog whose throttled confirm button dismisses the dialog,
 * shows a progress dialog and calls the unregister endpoint on a new thread. The response comes
 * back on the main thread. Success logs the user out, launches SplashActivity and finishes the
 * task's activities, while a failed result or an error only closes the progress dialog and shows a
 * failure message.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.UserManager
import cn.edu.brarador.cqutprint.api.domain.BaseResp
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.module.home.view.AdsActivity
import cn.edu.brarador.cqutprint.module.home.view.SplashActivity
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog
import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.Bus
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_privacy.*
import retrofit2.Retrofit
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class PrivacyFragment : BaseFragment() {


    override fun initView() {
        topBar.setTitle(getString(R.string.privacy_text))
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                // The fragment does not navigate itself; it only posts a BackEvent and relies on a
                // bus subscriber to go back.
                Bus.getDefault().post(MyFragmentActivity.BackEvent())
            }
        })
        print_after_delete.setOnClickListener { showError("暂不可用") }
        rl_privacy_one.setOnClickListener {
            val intent = Intent(
                context,
                AdsActivity::class.java
            )
            // AdsActivity reads the page address from the jump_url extra; the second row uses the
            // same key with a different address.
            intent.putExtra("jump_url", "https://user-policy.campusprint.example")
            startActivity(intent)
        }
        rl_privacy_two.setOnClickListener {
            val intent = Intent(
                context,
                AdsActivity::class.java
            )
            intent.putExtra("jump_url", "https://privacy-policy.campusprint.example")
            startActivity(intent)
        }
        unregister.setOnClickListener {
            val dialog = CoinDialog()
            dialog.setResourceLayoutId(R.layout.dialog_unregister_warn)
            dialog.setHandleView(object : CoinDialog.HandleView {
                // Called with the dialog's inflated layout, so both buttons are looked up inside
                // the dialog rather than in the fragment.
                override fun handle(view: View) {
                    // throttleFirst passes the first tap and drops further taps for two seconds,
                    // so a quick double tap cannot send two unregister requests.
                    RxView.clicks(view.findViewById(R.id.confirm_action))
                        .throttleFirst(2, TimeUnit.SECONDS)
                        .subscribe(object : Action1<Void> {
                            override fun call(aVoid: Void?) {
                                dialog.dismiss()
                                showProgressDialog()
                                retrofit.create(ApiService::class.java)
                                    .unregisterUser(
                                        "https://userapi.campusprint.example/user/logout"
                                    )
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.newThread())
                                    .subscribe({ resp: BaseResp<Any?>? ->
                                        closeProgressDialog()
                                        // Only a non-null response with result 1 counts as
                                        // success; any other result falls through to the failure
                                        // message.
                                        if (resp != null && resp.result == 1) {
                                            MobclickAgent.onEvent(activity,"cancel_account_success")
                                            userManager.userLogout(activity!!)
                                            // SplashActivity is started before finishAffinity
                                            // closes this activity and those beneath it, so the
                                            // splash screen is what remains afterwards.
                                            startActivity(Intent(activity,SplashActivity::class.java))

                                            showError("注销账号成功、请勿再次登录")
                                            activity!!.finishAffinity()
                                        } else {
                                            showError("注销账号失败")
                                        }
                                    }, { _: Throwable? ->
                                        closeProgressDialog()
                                        showError("注销账号失败")
                                    })
                            }
                        })
                    view.findViewById<TextView>(R.id.cancel_action).setOnClickListener {
                        dialog.dismiss()
                    }
                }
            })
            dialog.show(childFragmentManager, "dialog")
        }
    }


    override fun getLayoutResouceID(): Int =
        R.layout.fragment_privacy


}
