/*
 * Handles each login result. A null result, or one whose user_id is 0, shows a toast and after two
 * seconds redirects to the login screen. Otherwise it saves the profile into the system config,
 * puts the package's coupons and points on the activity intent, shows the coupons dialog, and
 * builds the main page.
 */
package cn.edu.brarador.cqutprint.module.home.view

import androidx.lifecycle.Observer
import cn.edu.brarador.cqutprint.api.domain.Coupon
import cn.edu.brarador.cqutprint.api.domain.LoginBean

/**
 * 登录状态的观察者
 */
class LoginObserver<T>(val activity: MainNewActivity) : Observer<LoginBean?> {
    override fun onChanged(t: LoginBean?) {
        if (t == null || t!!.user_id == 0) {
            if (t != null) {
                activity.showLongToast(t!!.message)
                // The 2000 ms delay lets the toast show before the activity is finished.
                activity.mHandler.postDelayed(LoginMessageRedirect(this), 2000)
            } else {
                activity.showShortToast("登录失败")
                activity.mHandler.postDelayed(LoginFailureRedirect(this), 2000)
            }
            return
        }
        //保存数据
        val setting = activity.apiContentManager.systemCofig
        setting.loginPhone = ""
        setting.uid = t!!.user_id
        setting.nickName = t!!.nickname.toString()
        setting.printSchoolID = t!!.school_id
        setting.printSchoolname = t!!.school_name
        setting.province_id = t!!.province_id
        setting.province_name = t!!.province
        setting.school_id = t!!.school_id
        setting.terms_read_status = t!!.terms_read_status
        setting.autoUpdate = true
        activity.apiContentManager.updateSystemConfig(setting)
        val p = t!!.package_info
        if (p != null) {
            val coupon = p!!.coupons_info
            if (coupon != null && !coupon.isEmpty()) {
                activity.intent.putParcelableArrayListExtra("coupon", coupon as ArrayList<Coupon>)
            }
            activity.intent.putExtra("yuzi", t!!.package_info!!.points)
            if (coupon != null) {
                // Runs even for an empty list, unlike the intent extra above, which needs at least
                // one coupon.
                activity.showCouponsDialog(t!!.package_info!!.coupons_info!!)
            }
        }
        activity.initMainPage()
    }
}
