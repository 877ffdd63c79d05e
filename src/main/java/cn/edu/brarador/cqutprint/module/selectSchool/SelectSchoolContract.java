package cn.edu.brarador.cqutprint.module.selectSchool;

import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.UpdateUserInfoResponse;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.MenuItem;
import cn.edu.brarador.cqutprint.api.domain.school.School;
import cn.edu.brarador.cqutprint.api.domain.user.UpdateUserInfo;
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo;

import java.util.List;

/**
 * Declares the contract for choosing a school: loading the schools of a province, saving the
 * chosen school to the user's profile, and reading the user's info. The presenter takes an
 * ApiService for each call, and the model reports back through a separate listener per call. The
 * view additionally receives location results (coordinates and city name, or an error code) and
 * cloud search success or failure.
 */
public class SelectSchoolContract {


    public interface ISelectSchoolView {
        void onGetSchoolSuccess(List<School> list);

        void onGetSchoolFailed();

        void setSchoolSuccess(UpdateUserInfoResponse response);

        void setSchoolFailed(String msg);

        void getUserInfo(UserInfo userInfo);

        void locationSuccess(double latitude, double longitude, String cityName);

        void locationFailed(int errorCode);

        void onCloudSearchSuccess();

        void onCloudSearchFailed();

    }


    public interface ISelectSchoolPresenter {
        void getSchoolByProvinceID(int provinceID, ApiService api);

        void postSetSchool(UpdateUserInfo updateUserInfo, ApiService api);

        void getUserInfo(ApiService api);


    }

    public interface ISelectSchoolModel {
        /**
         * Gets the school list of one province, or a failure message.
         */
        interface GetSchoolListener {
            void getShcoolSuccess(List<School> list);

            void getShcoolFailed(String msg);
        }

        interface OnSetSchoolListener {

            void onSetSuccess(UpdateUserInfoResponse response);

            void onSetFailed(String msg);
        }

        /**
         * Despite its method names, this listener reports the user info fetched by getUserInfo, or
         * a failure with no message.
         */
        interface OnGetUserInfo {
            void onSetSuccess(UserInfo userInfo);

            void onSetFailed();
        }

        /**
         * Delivers a list of MenuItem on success, or a failure with no message.
         */
        interface OnFunctionOther{
            void onSuccess(List<MenuItem> menuItems);

            void onFailed();
        }

        void getSchoolByProvinceID(ApiService api, int provinceID, GetSchoolListener listener);

        void postSetSchool(ApiService api, UpdateUserInfo updateUserInfo, OnSetSchoolListener listener);

        void getUserInfo(ApiService api, OnGetUserInfo listener);



    }

}
