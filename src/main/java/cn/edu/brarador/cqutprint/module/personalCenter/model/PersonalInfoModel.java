/*
 * Loads and updates the user's profile and reads a recharge activity's status with Retrofit and
 * RxJava 1. Each request runs on a new thread and reports on the Android main thread through a
 * listener from PersonalInfoContract. getPersonalInfo also writes each fetched profile as JSON
 * into the DbManager store under "/user/info". The class implements no interface, so callers use
 * its concrete methods directly.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.model;

import android.util.Log;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.domain.UpdateUserInfoResponse;
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityStatus;
import cn.edu.brarador.cqutprint.api.domain.user.UpdateUserInfo;
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.module.personalCenter.PersonalInfoContract;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PersonalInfoModel {

    /**
     * Content store that getPersonalInfo writes the profile into.
     */
    private DbManager dbManager;

    public PersonalInfoModel(DbManager dbManager) {
        this.dbManager = dbManager;
    }

    public void getPersonalInfo(Retrofit retrofit, final PersonalInfoContract.OnGetPersonalInfoListener listener) {
        // The first map turns the response into UserInfo. The second map runs on the new thread
        // after subscribeOn and stores the profile before it is delivered, so an exception from
        // the cache write ends in onGetPersonalInfoFailed instead of success.
        retrofit.create(ApiService.class)
                .getPersonInfo("https://userapi.example/user/info/v2")
                .map(new HttpRespFunc<UserInfo>())
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<UserInfo, UserInfo>() {
                    @Override
                    public UserInfo call(UserInfo userInfo) {
                        String content = CommonUtil.getStringToJson(userInfo);
                        dbManager.insertContent("/user/info", content);
                        return userInfo;
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends UserInfo>>() {
                    // Returns the same error unchanged, so every failure still reaches onError
                    // below.
                    @Override
                    public Observable<? extends UserInfo> call(Throwable throwable) {
                        return Observable.error(throwable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure, including one from the cache write, is reported through
                        // onGetPersonalInfoFailed with the ApiException message.
                        listener.onGetPersonalInfoFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        listener.onGetPersonalInfoSuccess(userInfo);
                    }
                });
    }

    public void updataPersonalInfo(Retrofit retrofit, UpdateUserInfo updateUserInfo, final PersonalInfoContract.OnUpdatePersonalInfoListener listener) {
        // The update is serialized into a request body with CommonUtil.getRequstBody; nothing is
        // cached on success or failure.
        retrofit.create(ApiService.class)
                .updatePersonalInfo("https://userapi.example/user/info/v2", CommonUtil.getRequstBody(updateUserInfo, UpdateUserInfo.class))
                .map(new HttpRespFunc<UpdateUserInfoResponse>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UpdateUserInfoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logs the failure under the "dev" tag, then forwards the same
                        // ApiException message to the listener.
                        Log.e("dev", "更新个人信息失败>" + new ApiException(e).getMessage());
                        listener.onUpdatePersonalInfoFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(UpdateUserInfoResponse updateUserInfoResponse) {
                        listener.onUpdatePersonalInfoSuccess(updateUserInfoResponse);
                    }
                });

    }

    public void getRechargeActivityStatus(int activityId, Retrofit retrofit, PersonalInfoContract.OnGetActivityStatusListerner listerner) {
        // Fetches the status for activityId and hands a successful result to
        // onGetActivtyStatusSuccess on the main thread.
        retrofit.create(ApiService.class)
                .getActivityStatus(activityId)
                .map(new HttpRespFunc<ActivityStatus>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ActivityStatus>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ActivityStatus activityStatus) {
                        listerner.onGetActivtyStatusSuccess(activityStatus);
                    }
                });
    }
}
