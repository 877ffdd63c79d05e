/*
 * Sends two recharge-activity requests through Retrofit's ApiService: posting a user's wish for an
 * order, and fetching an activity share link. Each call builds the service from the Retrofit
 * passed in and runs the request on a new thread. The single result or error goes to the caller's
 * listener on the Android main thread. Errors are wrapped in ApiException before their text is
 * handed on.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.model;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.domain.BaseResp;
import cn.edu.brarador.cqutprint.api.domain.XinYuanDetail;
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityLink;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.module.personalCenter.ReChargeActivityContract;

import retrofit2.Retrofit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReChargeActivityModel implements ReChargeActivityContract.IReChargeActivityModel {
    @Override
    public void postWish(String appId, String orderNumber, String wish, Retrofit retrofit, final ReChargeActivityContract.onPostWishListener listener) {
        // The app id, order number and wish are wrapped in a XinYuanDetail and sent as the request
        // body. The raw BaseResp is passed on without any mapping step.
        retrofit.create(ApiService.class).postWish(CommonUtil.getRequstBody(new XinYuanDetail(appId, orderNumber, wish), XinYuanDetail.class))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<BaseResp>() {
                    // The result arrives through onNext, so completion needs no action.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, whether from the network call or the response, is wrapped
                        // in ApiException, and only its message reaches the listener.
                        ApiException exception = new ApiException(e);
                        listener.onPostWishError(exception.getMessage());
                    }

                    @Override
                    public void onNext(BaseResp resp) {
                        listener.onPostWishSuccess(resp);
                    }
                });
    }

    @Override
    public void getActivityShareUrl(Retrofit retrofit, String appId, String orderNumber, final ReChargeActivityContract.getActivityShareUrlListener listener) {
        // HttpRespFunc maps the raw response to an ActivityLink before the thread switch. Anything
        // thrown while mapping ends in onError, like a network failure, so
        // getActivityShareUrlSuccess receives only the mapped link.
        retrofit.create(ApiService.class)
                .getActivityShareUrl(appId, orderNumber)
                .map(new HttpRespFunc<ActivityLink>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<ActivityLink>() {
                    // The link arrives through onNext, so completion needs no action.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiException exception = new ApiException(e);
                        listener.getActivityShareUrlError(exception.toString());
                    }

                    @Override
                    public void onNext(ActivityLink activityLink) {
                        listener.getActivityShareUrlSuccess(activityLink);
                    }
                });
    }
}
