/*
 * Builds a contact screen with two phone-number views, a rules link and a top bar. Tapping either
 * phone view is throttled, then checked against the CALL_PHONE permission, and then dials the
 * number the view itself shows. The rules link opens RulesActivity, and the top bar's back button
 * posts a BackEvent on the default Bus. initView wires all of these streams against the inflated
 * layout, so it needs the view to exist. showRules separately inflates a full-screen popup, keeps
 * it in popupWindow so the merged close-button stream can dismiss it, and places it at the height
 * getStatusBarHeight returns.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.module.home.view.RulesActivity
import cn.edu.brarador.cqutprint.uilib.TopBar
import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.Bus
import com.tbruyelle.rxpermissions.RxPermissions
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class ContactUsFragment : BaseFragment() {
    /**
     * Set by showRules; the close handler reads this field at click time rather than capturing the
     * instance it created.
     */
    var popupWindow: PopupWindow?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    /**
     * ACTION_CALL places the call directly instead of opening the dialer, so CALL_PHONE must
     * already be granted; callers reach here only after ensure emits true. The text goes into the
     * URI unchanged, e.g. "12345" becomes tel:12345.
     */
    private fun call(number:String){
        var intent = Intent()
        intent.setAction(Intent.ACTION_CALL)
        intent.setData(Uri.parse("tel:$number"))
        startActivity(intent)
    }

    override fun initView() {
        // The fragment itself is passed as the touch listener of its root view.
        view!!.setOnTouchListener(this)
        // activity!! throws if the fragment is detached, so initView must run while it is
        // attached.
        val rxPermissions = RxPermissions(activity!!)
        // throttleFirst keeps only the first tap in each 2-second window, so rapid taps do not
        // stack permission prompts or calls; ensure then turns each surviving tap into a
        // true/false result for CALL_PHONE.
        RxView.clicks(requireView().findViewById(R.id.tv_phone1))
            .throttleFirst(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(rxPermissions.ensure(Manifest.permission.CALL_PHONE))
            .subscribe(object : Subscriber<Any?>() {
                override fun onCompleted() {

                }

                override fun onError(e: Throwable) {

                }

                override fun onNext(aBoolean: Any?) {
                    // ensure emits a Boolean, but the subscriber is typed Any?, so the value is
                    // cast back here.
                    if (aBoolean as Boolean) {
                        // The number is read from the TextView at tap time, so whatever the layout
                        // shows is what gets dialed.
                        call(requireView().findViewById<TextView>(R.id.tv_phone1).text.toString())
                    } else {
                        // Denied permission only shows a short toast; nothing is retried.
                        Toast.makeText(context, "请开启允许流海拨打电话权限", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        // Same pipeline as the first phone view, reading its own number from tv_phone2.
        RxView.clicks(requireView().findViewById(R.id.tv_phone2))
            .throttleFirst(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(rxPermissions.ensure(Manifest.permission.CALL_PHONE))
            .subscribe(object : Subscriber<Any?>() {
                override fun onCompleted() {

                }

                override fun onError(e: Throwable) {

                }

                override fun onNext(aBoolean: Any?) {
                    if (aBoolean as Boolean) {
                        call(requireView().findViewById<TextView>(R.id.tv_phone2).text.toString())
                    } else {
                        Toast.makeText(context, "请开启允许流海拨打电话权限", Toast.LENGTH_SHORT).show()
                    }
                }
            })

        // Opening the rules screen needs no permission, so this stream only throttles, with a
        // longer 3-second window.
        RxView.clicks(requireView().findViewById(R.id.tv_rules))
            .throttleFirst(3,TimeUnit.SECONDS)
            .subscribe(object : Action1<Void?> {
                override fun call(aVoid:Void? ) {
                    startActivity(Intent(activity as Context, RulesActivity::class.java))
                }
            })
        requireView().findViewById<TopBar>(R.id.topBar).setTitle(resources.getString(R.string.contact_us))
        requireView().findViewById<TopBar>(R.id.topBar).setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
                override fun onLeftBtnClick() {
                    // Closing is not done here; the event goes to whichever Bus subscriber handles
                    // navigation.
                    Bus.getDefault().post(MyFragmentActivity.BackEvent())
                }

            })
    }
    companion object {
        // 获取状态栏高度
        fun getStatusBarHeight(activity: Activity?): Int {
            val rect = Rect()
            val window = activity!!.window
            window.decorView.getWindowVisibleDisplayFrame(rect)
            return rect.top
        }
    }
    fun showRules(){
        val contentView  = LayoutInflater.from(activity as Context?).inflate(R.layout.popuwindow_rules, null)
        // MATCH_PARENT in both directions makes the popup cover the whole window.
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)//设置PopupWindow的View
        popupWindow!!.isFocusable = true //设置PopupWindow可获得焦点
        popupWindow!!.isTouchable = true //设置PopupWindow可触摸
        popupWindow!!.animationStyle = R.style.Animation_Popup
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.contentView = contentView//设置PopupWindow的View
        // A click on any of the three buttons dismisses the popup, because merge feeds all three
        // click streams into one handler.
        Observable.merge(RxView.clicks(contentView.findViewById(R.id.btn_back)),
            RxView.clicks(contentView.findViewById(R.id.iv_close)),
            RxView.clicks(contentView.findViewById(R.id.iv_left_menu))
        )
            .subscribe(object : Action1<Void?> {
                override fun call(aVoid:Void? ) {
                    popupWindow!!.dismiss()
                }
            })
        // The container view only supplies the window; with NO_GRAVITY, x 0 and y = status bar
        // height are taken as window coordinates.
        popupWindow!!.showAtLocation(requireView().findViewById<android.view.View>(R.id.container), Gravity.NO_GRAVITY, 0, getStatusBarHeight(activity)) //显示在状态栏下方
    }

    /**
     * initView's lookups expect tv_phone1, tv_phone2, tv_rules and topBar in this layout.
     */
    override fun getLayoutResouceID(): Int {
        return R.layout.fragment_contact_us
    }

}
