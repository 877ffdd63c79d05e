/*
 * Connects the login view to LoginModelImpl2 and acts as the listener for the model's callbacks,
 * turning each result into view calls. validateCode shows a progress dialog and, on success,
 * chains straight into login with the view's current login body and Retrofit. The isThreePartLogin
 * flag, set from outside through setThreePartLogin, changes how a login failure is handled, while
 * the third-party validation path uses its own anonymous listener and goes to school selection
 * instead of logging in.
 */
package cn.edu.brarador.cqutprint.module.login.presenter;

import android.util.Log;

import cn.edu.brarador.cqutprint.api.domain.LoginBean;
import cn.edu.brarador.cqutprint.api.domain.requestBean.LoginBody;
import cn.edu.brarador.cqutprint.module.login.LoginContract;
import cn.edu.brarador.cqutprint.module.login.model.LoginModelImpl2;

import retrofit2.Retrofit;

public class LoginPresenterImpl implements LoginContract.ILoginPresenter,LoginContract.OnLoginFinishLisener, LoginContract.OnSendCodeFinishListener, LoginContract.ILoginModel.OnValidateFinishListener {

    private LoginContract.ILoginView view;
    /**
     * Created in the constructor, so each presenter owns its own model instance.
     */
    private LoginContract.ILoginModel loginModel;
    /**
     * 标记是否为第三方登陆
     */
    private boolean isThreePartLogin = false;
    public LoginPresenterImpl(LoginContract.ILoginView view) {
        this.view = view;
        this.loginModel = new LoginModelImpl2();
    }

    @Override
    public void login(LoginBody body,Retrofit mRetrofit) {
        loginModel.login(body,this,mRetrofit);
    }

    @Override
    public void onLoginSuccess(LoginBean loginBean) {
        view.showShortToast("登录成功");
        // Only the package info goes to the next screen; the whole bean is handed to saveLoginInfo
        // afterwards.
        view.gotoMainActivity(loginBean.getPackage_info());
        view.saveLoginInfo(loginBean);
    }

    @Override
    public void onLoginFailed(String result, int code) {
        Log.e("lzs","登陆失败："+result+"  code:"+code);
        view.closeProgressDialog();
        // With the third-party flag set, a failure only clears the flag and shows no tip or toast.
        // Otherwise code 10003 sends the user to school selection, and any other code shows the
        // message as both a tip and a toast.
        if(isThreePartLogin){
            isThreePartLogin = false;
        }else{
            if(code == 10003) {
                view.gotoSelectSchoolAtivity();
            }else {
                isThreePartLogin = false;
                view.showTips(result);
                view.showShortToast(result);
            }
        }
    }

    @Override
    public void sendCode(int sms_type, String type, String phone, Retrofit mRetrofit) {
        loginModel.sendCode(sms_type,type, phone, this,mRetrofit);
    }

    @Override
    public void onSenCodeSuccess() {
        view.showShortToast("短信验证码已发送");
        view.startCountdown();
    }

    @Override
    public void onSenCodeFail(String message) {
        view.showShortToast(message);
        view.showTips(message);
        // Unlike the success path, failure also calls resetStatus on the view.
        view.resetStatus();
    }

    @Override
    public void validateCode(String phone, String code, Retrofit mRetrofit) {
        view.showProgressDialog("登陆中......",true);
        loginModel.validate(phone, code, this,mRetrofit);
    }

    public void setThreePartLogin(boolean threePartLogin) {
        isThreePartLogin = threePartLogin;
    }

    @Override
    public void onValidateSuccess() {     //如果验证成功，则进入登陆
        // The dialog opened in validateCode is closed before login starts, and onLoginFailed
        // closes it again if the login fails.
        view.closeProgressDialog();
        login(view.getLoginBody(),view.getRetrofit());
    }

    @Override
    public void onValidateFail(String message) {
        view.showShortToast(message);
        view.closeProgressDialog();
        view.showTips(message);
    }

    @Override
    public void threePartValidateCode(String phone, String code, Retrofit mRetrofit) {
        // Passes an anonymous listener instead of this presenter, so success opens school
        // selection with no automatic login and failure only shows a toast.
        loginModel.validate(phone, code, new LoginContract.ILoginModel.OnValidateFinishListener() {
            @Override
            public void onValidateSuccess() {
                view.gotoSelectSchoolAtivity();
            }

            @Override
            public void onValidateFail(String message) {
                view.showShortToast(message);
            }
        },mRetrofit);
    }
}
