/*
 * Singleton observer that ignores the response it receives and posts a fresh
 * MainNewActivity.UserPermission event on the default Bus at every change.
 */
package cn.edu.brarador.cqutprint.module.home.view

import androidx.lifecycle.Observer
import cn.edu.brarador.cqutprint.api.domain.UpdateUserInfoResponse
import com.mcxiaoke.bus.Bus

object UserPermissionObserver : Observer<UpdateUserInfoResponse> {
    override fun onChanged(updateUserInfoResponse: UpdateUserInfoResponse?) {
        Bus.getDefault().post(MainNewActivity.UserPermission())
    }
}
