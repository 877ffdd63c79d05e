/*
 * Passes recharge activity requests from the view to a ReChargeActivityModel it creates itself,
 * and relays each result back to the view. Posting a wish reports a BaseResp or error text through
 * postWishSuccess or postWishFailed. The share link request reports an ActivityLink or error text
 * through its own pair of view methods.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.presenter;

import cn.edu.brarador.cqutprint.api.domain.BaseResp;
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityLink;
import cn.edu.brarador.cqutprint.module.personalCenter.ReChargeActivityContract;
import cn.edu.brarador.cqutprint.module.personalCenter.model.ReChargeActivityModel;

import retrofit2.Retrofit;

public class ReChargeActivityPresenter implements ReChargeActivityContract.IReChargeActivityPresenter{
    ReChargeActivityContract.IReChargeActivityView view;
    ReChargeActivityModel model;

    public ReChargeActivityPresenter(ReChargeActivityContract.IReChargeActivityView view) {
        this.view = view;
        model=new ReChargeActivityModel();
    }
    @Override
    public void postWish(String appId, String orderNumber, String wish, Retrofit retrofit) {
        // Each model callback maps one to one onto a view call, so the view receives results on
        // the main thread that the model observes on.
        model.postWish(appId, orderNumber, wish, retrofit, new ReChargeActivityContract.onPostWishListener() {
             @Override
             public void onPostWishError(String error) {
                 view.postWishFailed(error);
             }

             @Override
             public void onPostWishSuccess(BaseResp resp) {
                 view.postWishSuccess(resp);
                }
            });
    }

    @Override
    public void getActivityShareUrl(Retrofit retrofit, String appId, String orderNumber) {
        // The appId and orderNumber are passed to the request as given. Error text here comes from
        // ApiException's toString, so it differs from the postWish error text.
        model.getActivityShareUrl(retrofit, appId, orderNumber, new ReChargeActivityContract.getActivityShareUrlListener() {
            @Override
            public void getActivityShareUrlError(String error) {
                view.getActivityShareUrlError(error);
            }

            @Override
            public void getActivityShareUrlSuccess(ActivityLink activityLink) {
                view.getActivityShareUrlSuccess(activityLink);
            }
        });
    }
}
