/*
 * Presents the main screen: it loads the user's personal info through PersonalInfoModel and, once
 * the info arrives, seeds the print-school setting from the user's own school. openKefu either
 * uses cached info or starts that load with this presenter as the listener, so the result comes
 * back through onGetPersonalInfoSuccess.
 */
package cn.edu.brarador.cqutprint.module.home.presenter

import android.text.TextUtils
import cn.edu.brarador.cqutprint.api.UserManager
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo
import cn.edu.brarador.cqutprint.module.home.MainContract
import cn.edu.brarador.cqutprint.module.personalCenter.PersonalInfoContract
import cn.edu.brarador.cqutprint.module.personalCenter.model.PersonalInfoModel
import retrofit2.Retrofit
import java.lang.ref.WeakReference

class MainPresenter(private val mainView: MainContract.IMainView, userManager: UserManager, retrofit: Retrofit)
    : MainContract.IMainPresenter, PersonalInfoContract.OnGetPersonalInfoListener, MainContract.IMainModle.OnFunctionOther {

    /**
     * The view is read through this reference, and get() may return null; onGetPersonalInfoSuccess
     * skips its update when it does.
     */
    private val mainActivityRef = WeakReference(mainView)
    private val personalInfoModel = PersonalInfoModel(mainView.dbManager)
    private var info: UserInfo? = null

    override fun onFailed() {

    }

    fun getUserInfo(retrofit: Retrofit, listener: PersonalInfoContract.OnGetPersonalInfoListener) {
        personalInfoModel.getPersonalInfo(retrofit, listener)
    }

    override fun onGetPersonalInfoSuccess(userInfo: UserInfo) {
        openKefu(userInfo)

        val v = mainActivityRef.get()
        v?.let {
            val systemCofig = v.apiContentManager.systemCofig
            // Fall back to the user's own school when no print school is configured yet
            if (TextUtils.isEmpty(systemCofig.printSchoolname) && systemCofig.printSchoolID == 0) {
                // Example: with id 0 and an empty name, a user whose school id is 5 gets id 5 and
                // that school's name saved; a user without a school leaves the id at 0 and the
                // name becomes null.
                systemCofig.printSchoolID = userInfo.school?.school_id ?: 0
                systemCofig.printSchoolname = userInfo.school?.school_name
                v.apiContentManager.updateSystemConfig(systemCofig)
            }
        }

    }

    override fun onGetPersonalInfoFailed(msg: String) {

    }

    override fun onGetPersonalInfoError(errMsg: String) {

    }

    override fun openKefu() = if (info != null) openKefu(info!!) else getUserInfo(mainActivityRef.get()!!.retrofit, this)

    private fun openKefu(userInfo: UserInfo) {
    }

}
