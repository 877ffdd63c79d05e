/*
 * Declares the recharge-activity flow, which posts a wish for an order and fetches a share link
 * for it. Both calls are keyed by appId and orderNumber. The model reports through the two
 * listener interfaces, and the view callbacks mirror them with one success and one failure method
 * per call.
 */
package cn.edu.brarador.cqutprint.module.personalCenter;

import cn.edu.brarador.cqutprint.api.domain.BaseResp;
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityLink;

import retrofit2.Retrofit;

public class ReChargeActivityContract {

    public  interface IReChargeActivityPresenter
    {
        void getActivityShareUrl(Retrofit retrofit,String appId,String orderNumber);
        void postWish(String appId,String orderNumber,String wish, Retrofit retrofit);
    }

    /**
     * Same calls as the presenter, each with a listener added as the last parameter for the
     * asynchronous result.
     */
    public  interface IReChargeActivityModel
    {
        void  postWish(String appId,String orderNumber,String wish, Retrofit retrofit, onPostWishListener listener);
        void  getActivityShareUrl(Retrofit retrofit,String appId,String orderNumber, getActivityShareUrlListener listener);
    }

    public  interface IReChargeActivityView
    {
        /**
         * Receives the raw BaseResp, so the view must inspect it itself.
         */
        void postWishSuccess(BaseResp baseResp);
        void postWishFailed(String msg);
        void getActivityShareUrlSuccess(ActivityLink activityLink);
        void getActivityShareUrlError(String msg);
    }

    public  interface  onPostWishListener
    {
        void  onPostWishSuccess(BaseResp baseResp);
        void  onPostWishError(String msg);
    }

    /**
     * Success carries the ActivityLink to share; the error callback carries only a message.
     */
    public  interface  getActivityShareUrlListener
    {
        void  getActivityShareUrlSuccess(ActivityLink activityLink);
        void  getActivityShareUrlError(String msg);
    }

}
