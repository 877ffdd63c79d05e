/*
 * Performs the message network calls for the presenter. Each method builds an ApiService from the
 * Retrofit it is given, runs the request on a new thread and delivers results on the Android main
 * thread, so listener callbacks may touch views. The page fetch unwraps its response through
 * HttpRespFunc. The status change parses the raw JSON string itself and sends an auth failure to
 * the event bus instead of the listener.
 */
package cn.edu.brarador.cqutprint.module.mymessage.model;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.config.ApiConstants;
import cn.edu.brarador.cqutprint.api.domain.BaseResp;
import cn.edu.brarador.cqutprint.api.domain.NoticeList;
import cn.edu.brarador.cqutprint.api.domain.requestBean.NotifyId;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.module.mymessage.MyMsgContract;

import com.google.gson.Gson;
import com.mcxiaoke.bus.Bus;

import retrofit2.Retrofit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyMsgModuleImpl implements MyMsgContract.IMyMsgModule {

    private int mMaxPage;

    @Override
    public void getMyMessage(int pageNo, int pageSize, OnGetMyMessageListener listener, Retrofit retrofit) {
        ApiService api = retrofit.create(ApiService.class);
        Subscriber subscriber = new Subscriber<NoticeList>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any transport or mapping failure is wrapped in ApiException to get a message
                // string for the listener.
                listener.getMyMessageError(new ApiException(e).getMessage());
            }

            @Override
            public void onNext(NoticeList noticeList) {
                // A null body produces no callback at all, so the listener hears nothing for this
                // request.
                if(noticeList != null){
                    listener.getMyMessageSuccess(noticeList.getData());
                }
            }
        };
        // Mapping sits upstream of subscribeOn, so HttpRespFunc's work also runs on the new thread
        // rather than the main thread.
        api.myMessage(ApiConstants.front_chanel, pageNo, pageSize)
                .map(new HttpRespFunc<NoticeList>())
                .subscribeOn(Schedulers
                .newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    @Override
    public void changeMessageStatus(NotifyId id, OnMessageStatusChangeListener listener, Retrofit retrofit) {
        ApiService api = retrofit.create(ApiService.class);
        // The NotifyId is serialised into the request body, and the reply comes back as an
        // unparsed String.
        api.delMessage(CommonUtil.getRequstBody(id, NotifyId.class))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(String r) {
                        Gson gson = new Gson();
                        BaseResp resp = gson.fromJson(r, BaseResp.class);
                        // An auth-failure code posts an AuthFailed event on the default Bus and
                        // skips the listener entirely; the subscriber is registered with the Bus
                        // only around that post.
                        if(resp.getCode() == ApiConstants.Auth_failed){
                            Bus.getDefault().register(this);
                            Bus.getDefault().post(new HttpRespFunc.AuthFailed());
                            Bus.getDefault().unregister(this);
                        }else {
                            // Only a result equal to SUCCESS counts; any other result sends the
                            // server's message to onError, not onFail.
                            if(resp.getResult() == ApiConstants.SUCCESS){
                                listener.onSuccess();
                            }else {
                                listener.onError(resp.getMessage());
                            }
                        }
                    }
                });
    }
}
