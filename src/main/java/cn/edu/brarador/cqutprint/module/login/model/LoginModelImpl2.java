/*
 * Performs the login screen's network calls with Retrofit and RxJava, turning each server reply
 * into exactly one success or failure callback on the listener it is given. Each method builds an
 * ApiService from the passed Retrofit, runs the request off the main thread and delivers results
 * on the Android main thread, so listeners may touch views. Login unwraps its response through
 * HttpRespFunc, and sending a registration code first fetches a dynamic URL and then calls the
 * code endpoint built from its path segments. The remaining replies are judged by comparing their
 * result field with ApiConstants.SUCCESS.
 */
package cn.edu.brarador.cqutprint.module.login.model;

import android.text.TextUtils;
import android.util.Log;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.config.ApiConstants;
import cn.edu.brarador.cqutprint.api.domain.BaseResp;
import cn.edu.brarador.cqutprint.api.domain.LoginBean;
import cn.edu.brarador.cqutprint.api.domain.Url;
import cn.edu.brarador.cqutprint.api.domain.requestBean.LoginBody;
import cn.edu.brarador.cqutprint.api.domain.requestBean.RegisterVertifyCode;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.module.login.LoginContract;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginModelImpl2 implements LoginContract.ILoginModel {

    @Override
    public void login(LoginBody body, final LoginContract.OnLoginFinishLisener listener, Retrofit mRetrofit) {
        ApiService service = mRetrofit.create(ApiService.class);
        // The login body is serialized by CommonUtil.getRequstBody and posted to a fixed absolute
        // endpoint; the call runs on the IO scheduler, while the HttpRespFunc mapping and the
        // subscriber run on the main thread because map comes after observeOn.
        service.login2("https://userapi.service.example/user/login/v2",CommonUtil.getRequstBody(body, LoginBody.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new HttpRespFunc<LoginBean>())
                .subscribe(new Subscriber<LoginBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Server-side errors arrive as ApiException and keep their own code, which
                        // the presenter uses to pick a path; any other throwable, such as a
                        // network failure, is wrapped so a message can still be read, and is
                        // reported with code 0.
                        if (e instanceof ApiException) {
                            ApiException error = (ApiException) e;
                            listener.onLoginFailed(error.getMessage(), error.code);
                        } else {
                            Log.i("denglu", "exception=====");
                            listener.onLoginFailed(new ApiException(e).getMessage(),0);
                        }
                    }

                    @Override
                    public void onNext(LoginBean loginBean) {
                        listener.onLoginSuccess(loginBean);
                    }
                });
    }

    @Override
    public void sendCode(int sms_type, String type, String phone, final LoginContract.OnSendCodeFinishListener listener, Retrofit mRetrofit) {
        Log.d("lzs","发送验证码>>>");
        final ApiService service = mRetrofit.create(ApiService.class);
        final Subscriber<BaseResp> subscriber = new Subscriber<BaseResp>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                listener.onSenCodeFail(new ApiException(e).getMessage());
            }

            @Override
            public void onNext(BaseResp result) {
                // A non-success reply still arrives through onNext, so the result field is checked
                // here and a failure is reported with the server's message.
                if (result.getResult() == ApiConstants.SUCCESS)
                    listener.onSenCodeSuccess();
                else
                    listener.onSenCodeFail(new ApiException(result.getMessage()).getMessage());
            }
        };
        // The first request fetches a dynamic URL using a generated string from
        // CommonUtil.generateStr; HttpRespFunc unwraps the Url payload, and flatMap chains the
        // code request, so both calls run on the new thread before results move to the main
        // thread.
        service.getUrl(CommonUtil.generateStr(10, 5), ApiConstants.front_chanel).subscribeOn(Schedulers.newThread())
                .map(new HttpRespFunc<Url>())
                .flatMap(new Func1<Url, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(Url url) {
                        if(url != null && !TextUtils.isEmpty(url.getUrl())){
                            Log.d("lzs","获取动态url成功>>>");
                            // The URL is split on '/' and its first three segments become the path
                            // arguments of getCodeByDynamicUrl; for example a/b/c gives a, b and
                            // c.
                            String[] urlParams = url.getUrl().split("/");
                            if(urlParams.length > 0){
                                return service.getCodeByDynamicUrl(urlParams[0], urlParams[1], urlParams[2],
                                        type, phone, CommonUtil.generateStr(5, 4), sms_type, ApiConstants.front_chanel);
                            }else{
                                throw new ApiException("发送验证码失败");
                            }
                        }else{
                            // Throwing inside flatMap ends the stream through onError, so the
                            // listener's onSenCodeFail fires.
                            throw new ApiException("发送验证码失败");
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    @Override
    public void sendOrderOrChangePhoneCode(String sendType, String phone,String token,final LoginContract.OnSendCodeFinishListener listener,Retrofit mRetrofit) {
        ApiService service = mRetrofit.create(ApiService.class);
        // Unlike sendCode, this calls a single endpoint with the phone, token and send type and
        // has no dynamic URL step.
        service.getCode(phone,token, sendType).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResp>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                listener.onSenCodeFail(new ApiException(e).getMessage());
            }

            @Override
            public void onNext(BaseResp result) {
                if (result.getResult() == ApiConstants.SUCCESS)
                    listener.onSenCodeSuccess();
                else
                    listener.onSenCodeFail(new ApiException(result.getMessage()).getMessage());
            }
        });
    }

    @Override
    public void validate(String phone, String code, final OnValidateFinishListener listener, Retrofit mRetrofit) {
        ApiService service = mRetrofit.create(ApiService.class);
        // Phone and code travel as a RegisterVertifyCode body serialized through
        // CommonUtil.getRequstBody.
        RegisterVertifyCode body = new RegisterVertifyCode();
        body.setCellphone(phone);
        body.setVerificationcode(code);
        service.postCode(CommonUtil.getRequstBody(body, RegisterVertifyCode.class)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResp>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                listener.onValidateFail(new ApiException(e).getMessage());
            }

            @Override
            public void onNext(BaseResp baseResp) {
                // A non-success reply passes the server's message straight through, without the
                // ApiException wrapping the other methods use.
                if (baseResp.getResult() == ApiConstants.SUCCESS)
                    listener.onValidateSuccess();
                else
                    listener.onValidateFail(baseResp.getMessage());
            }
        });
    }

}
