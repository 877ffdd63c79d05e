/*
 * Declares the contract that ties the login screen, its presenter and its model together: the view
 * hands calls and a Retrofit instance to the presenter, the presenter forwards them to the model
 * with itself as listener, and the model reports back through the listener callbacks. Login, SMS
 * code sending and code validation each have their own success and failure pair, so each
 * asynchronous request ends in one of two methods. The view also supplies the login body and
 * Retrofit instance when a login is chained after a validation.
 */
package cn.edu.brarador.cqutprint.module.login;

import cn.edu.brarador.cqutprint.api.domain.LoginBean;
import cn.edu.brarador.cqutprint.api.domain.requestBean.LoginBody;
import cn.edu.brarador.cqutprint.base.BaseView;

import retrofit2.Retrofit;

public class LoginContract {

    public interface ILoginPresenter {
        void login(LoginBody body, Retrofit mRetrofit);
        void sendCode(int sms_type,String type, String phone, Retrofit mRetrofit);
        void validateCode(String phone, String code, Retrofit mRetrofit);
        void threePartValidateCode(String phone, String code, Retrofit mRetrofit);
    }

    public interface ILoginModel {
        void login(LoginBody body, OnLoginFinishLisener listener, Retrofit mRetrofit);

        void sendCode(int sms_type,String type, String phone, OnSendCodeFinishListener listener, Retrofit mRetrofit);
        /**
         * 发送验证码（下单或更换手机号）
         * @param sendType
         * @param phone
         * @param listener
         */
        void sendOrderOrChangePhoneCode(String sendType, String phone,String token,OnSendCodeFinishListener listener,Retrofit mRetrofit);
        /**
         * 验证验证码
         * @param phone
         * @param code
         */
        void validate(String phone, String code, OnValidateFinishListener listener, Retrofit mRetrofit);

        interface OnValidateFinishListener {
            void onValidateSuccess();
            void onValidateFail(String message);
        }
    }

    public interface OnLoginFinishLisener {
        void onLoginSuccess(LoginBean loginBean);
        /**
         * code carries the server's error code when the failure is an ApiException, and 0 for any
         * other error.
         */
        void onLoginFailed(String message, int code);
    }

    public interface OnSendCodeFinishListener {
        void onSenCodeSuccess();
        void onSenCodeFail(String message);
    }

    public interface ILoginView extends BaseView{
        LoginBody getLoginBody();
        void saveLoginInfo(LoginBean bean);
        void gotoMainActivity(LoginBean.PackageInfoBean packageInfoBean);
        void showTips(String message);
        void showProgressDialog(String message, boolean cancelable);
        void closeProgressDialog();
        void startCountdown();
        void showShortToast(String message);
        void gotoSelectSchoolAtivity();
        /**
         * Read by the presenter after a successful validation to send the follow-up login request.
         */
        Retrofit getRetrofit();
        void resetStatus();
    }
}
