/*
 * Wraps three ApiService requests used by school selection: listing the schools of a province,
 * saving updated user info, and reading the current user info. Each method builds an RxJava
 * Observable and maps the response through HttpRespFunc. It runs the request on a new thread and
 * delivers the result or error to the caller's listener on the Android main thread. The class
 * keeps no state, so the calls are independent and need no particular order.
 */
package cn.edu.brarador.cqutprint.module.selectSchool.model

import android.util.Log
import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.UpdateUserInfoResponse
import cn.edu.brarador.cqutprint.api.domain.school.School
import cn.edu.brarador.cqutprint.api.domain.user.UpdateUserInfo
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.module.selectSchool.SelectSchoolContract
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 用于提供数据源
 */
class SelectSchoolModel : SelectSchoolContract.ISelectSchoolModel {
    override fun getSchoolByProvinceID(apiService: ApiService, provinceID: Int, listener: SelectSchoolContract.ISelectSchoolModel.GetSchoolListener) {
        // The page-style arguments 1 and 1000 are fixed and do not depend on provinceID;
        // HttpRespFunc turns the raw response into the List<School> given to onNext, and anything
        // it throws reaches onError.
        apiService.getSchoolByProvinceID(provinceID, 1, 1000, ApiConstants.front_chanel).map(HttpRespFunc<List<School>>())
                .subscribeOn(Schedulers.newThread())// 请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())// 请求完成后在主线程中更新UI
                .subscribe(object : Subscriber<List<School>>() {// 添加订阅者
                    // Completion needs no handling because the whole result arrives through
                    // onNext.
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        // Any failure, whether from the network or the mapping step, is wrapped in
                        // ApiException, so the listener receives a message string rather than the
                        // raw Throwable.
                        val exception = ApiException(e)
                        listener.getShcoolFailed(exception.message)
                    }

                    override fun onNext(schools: List<School>) {
                        // Runs on the main thread because of observeOn, so the listener may touch
                        // views directly.
                        listener.getShcoolSuccess(schools)
                    }
                })
    }

    override fun postSetSchool(apiService: ApiService, updateUserInfo: UpdateUserInfo, listener: SelectSchoolContract.ISelectSchoolModel.OnSetSchoolListener) {
        // The request body is built from updateUserInfo by CommonUtil.getRequstBody, with the
        // class passed explicitly for serialisation.
        apiService.updatePersonalInfo("https://userapi.print-service.example/user/info/v2",
                CommonUtil.getRequstBody(updateUserInfo,UpdateUserInfo::class.java))
                .map(HttpRespFunc<UpdateUserInfoResponse>())
                .subscribeOn(Schedulers.newThread())// 请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<UpdateUserInfoResponse>() {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        // The failure is logged under the tag "dev" before the same message is
                        // passed to the listener.
                        Log.e("dev","更新个人信息失败>"+ApiException(e).message)
                        listener.onSetFailed(ApiException(e).message)
                    }

                    override fun onNext(response: UpdateUserInfoResponse) {
                        listener.onSetSuccess(response)
                    }
                })
    }

    override fun getUserInfo(apiService: ApiService, listener: SelectSchoolContract.ISelectSchoolModel.OnGetUserInfo) {
        apiService.getPersonInfo("https://userapi.print-service.example/user/info/v2")
                .map(HttpRespFunc<UserInfo>())
                .subscribeOn(Schedulers.newThread())// 请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<UserInfo>() {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        // Unlike the other two methods, no error message is passed on; the
                        // listener only learns that the request failed.
                        listener.onSetFailed()
                    }

                    override fun onNext(userInfo:UserInfo) {
                        listener.onSetSuccess(userInfo)
                    }
                })
    }
}
