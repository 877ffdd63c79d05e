/*
 * Loads the user's profile for PersonalInfoFragment and sends profile updates, and it is the
 * listener for both model calls. After a successful update, the response decides between two
 * outcomes. Either the fragment shows a coupon dialog and updateSchoolid receives false, or
 * updateSchoolid receives true.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.presenter;

import android.util.Log;

import cn.edu.brarador.cqutprint.api.domain.UpdateUserInfoResponse;
import cn.edu.brarador.cqutprint.api.domain.user.UpdateUserInfo;
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo;
import cn.edu.brarador.cqutprint.module.personalCenter.PersonalInfoContract;
import cn.edu.brarador.cqutprint.module.personalCenter.model.PersonalInfoModel;
import cn.edu.brarador.cqutprint.module.personalCenter.view.PersonalInfoFragment;

import retrofit2.Retrofit;

public class PersonalInfoPresenter2 implements PersonalInfoContract.OnGetPersonalInfoListener,
        PersonalInfoContract.IPersonalInfoPresenter ,
        PersonalInfoContract.OnUpdatePersonalInfoListener
        {
    PersonalInfoFragment personalInfoFragment;
    PersonalInfoModel personalInfoModel;
    public PersonalInfoPresenter2(PersonalInfoFragment personalInfoFragment) {
        this.personalInfoFragment = personalInfoFragment;
        personalInfoModel = new PersonalInfoModel(personalInfoFragment.getDBManager());
    }

    @Override
    public void getPersonalInfo(Retrofit retrofit) {
        personalInfoModel.getPersonalInfo(retrofit,this);
    }

    @Override
    public void onGetPersonalInfoSuccess(UserInfo userInfo) {
        personalInfoFragment.showUserInfo(userInfo);
        
    }

    @Override
    public void onGetPersonalInfoFailed(String message) {

    }

    @Override
    public void onGetPersonalInfoError(String message) {

    }

    /**
     * 学校id不为0时才更新个人信息
     * @param retrofit
     * @param updateUserInfo
     */

    @Override
    public void updatePersonalInfo(Retrofit retrofit, UpdateUserInfo updateUserInfo) {
        // With a school id of 0 the update is skipped entirely, and no success or failure callback
        // reaches the fragment.
        if (updateUserInfo.getSchool_id()!= 0){
            personalInfoModel.updataPersonalInfo(retrofit,updateUserInfo,this);
        }

    }

    @Override
    public void onUpdatePersonalInfoSuccess(UpdateUserInfoResponse updateUserInfoResponse) {
        Log.e("AppLog","更新个人信息成功:");
        // The null checks run in order, so the coupon list is read only when package info exists.
        // Completion 100 with two coupons takes the first branch. Completion 80, or 100 with an
        // empty list, takes the else branch.
        if (updateUserInfoResponse.getCompletion() == 100 &&
                updateUserInfoResponse.getPackage_info() != null &&
                updateUserInfoResponse.getPackage_info().getCoupon_list() != null &&
                updateUserInfoResponse.getPackage_info().getCoupon_list().size() > 0){
            personalInfoFragment.updateSchoolid(false);
            personalInfoFragment.showCouponDialog(updateUserInfoResponse.getPackage_info().getCoupon_list());
        }else {
            personalInfoFragment.updateSchoolid(true);
        }


    }

    @Override
    public void onUpdatePersonalInfoFailed(String message) {
        // Only update failures reach the fragment as an error; profile load failures are dropped.
        personalInfoFragment.showError(message);
    }
}
