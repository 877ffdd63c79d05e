/*
 * Declares the callback and layer interfaces for changing the account phone number. The presenter
 * sends a code to the new number and then validates it, while the module returns the two server
 * steps as Observables instead of taking listeners.
 */
package cn.edu.brarador.cqutprint.module.personalCenter;

import cn.edu.brarador.cqutprint.api.domain.BaseResp;

import retrofit2.Retrofit;

import rx.Observable;

public class ChangePhoneContract {
    /**
     * Success, failure with a message, and error without one are reported as three separate
     * outcomes.
     */
    interface OnValidateListener
    {
        void onValidateSuccess();
        void onValidateFail(String msg);
        void onValidateError();
    }

    public   interface IChangePhonePresenter
    {
        void sendcode(String newphone , Retrofit retrofit);
        void validateCodeAndChangePhone(String newphone,String smsCode,Retrofit retrofit);
    }

     public  interface IChangePhoneModule
    {
        Observable<BaseResp> validatePhone(String newphone,String validateCode,Retrofit retrofit);//验证手机
        Observable<BaseResp<String>> changePhone(String phoneNum,String id,Retrofit retrofit);//最终修改手机
    }
}
