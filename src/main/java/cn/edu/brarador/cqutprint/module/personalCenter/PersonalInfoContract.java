/*
 * Declares the profile screen's presenter and view, and the listeners PersonalInfoModel reports
 * to. Loading the profile, updating it and reading an activity's status each have their own
 * listener type.
 */
package cn.edu.brarador.cqutprint.module.personalCenter;

import cn.edu.brarador.cqutprint.api.domain.UpdateUserInfoResponse;
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityStatus;
import cn.edu.brarador.cqutprint.api.domain.school.School;
import cn.edu.brarador.cqutprint.api.domain.user.UpdateUserInfo;
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo;

import java.util.List;

import retrofit2.Retrofit;

public class PersonalInfoContract {

    public interface IPersonalInfoPresenter{
        void getPersonalInfo(Retrofit retrofit);

         void updatePersonalInfo(Retrofit retrofit,UpdateUserInfo userInfo);
    }

    public interface IpersonalInfoView{

        void onGetSchoolListSuccess(List<School> schools);

        void onGetSchoolListFailed();
    }

    /**
     * PersonalInfoModel delivers every failure of the profile request, including a failed cache
     * write, through onGetPersonalInfoFailed.
     */
    public interface OnGetPersonalInfoListener {
        void onGetPersonalInfoSuccess(UserInfo userInfo);
        void onGetPersonalInfoFailed(String msg);
        void onGetPersonalInfoError(String msg);
    }

    /**
     * The success callback receives the server's update response unchanged; the failure callback
     * receives the ApiException message.
     */
    public interface OnUpdatePersonalInfoListener {
        void onUpdatePersonalInfoSuccess(UpdateUserInfoResponse updateUserInfoResponse);
        void onUpdatePersonalInfoFailed( String msg);
    }

    /**
     * Implemented by callers of PersonalInfoModel.getRechargeActivityStatus, which hands a
     * successful result to onGetActivtyStatusSuccess on the main thread.
     */
    public interface OnGetActivityStatusListerner
    {
        void onGetActivtyStatusSuccess(ActivityStatus activityStatus);
        void onGetActivtyStatusFailed(String msg);
    }
 }
