/*
 * Presents home-screen data. Each request method hands the call to a HomeModel built from the
 * given ApiService and passes this presenter as the listener, so results come back through the
 * callback methods below, which push them into the view. Print counts, signed days and WenKu items
 * reach the view only while it is non-null. Sign outcomes open the sign dialog, either with the
 * sign times or with the error flag set, and sign errors show their message.
 */
package cn.edu.brarador.cqutprint.module.home.presenter;

import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.PreQueue;
import cn.edu.brarador.cqutprint.api.domain.SignTimes;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.WenKu;
import cn.edu.brarador.cqutprint.module.home.HomeContract;
import cn.edu.brarador.cqutprint.module.home.model.HomeModel;
import cn.edu.brarador.cqutprint.utils.DateUtil;
import cn.edu.brarador.cqutprint.utils.DateUtils;

import java.util.List;

public class HomePresenter2 implements HomeContract.IHomePresenter, HomeContract.IHomeModel.OnGetPrintCountListener, HomeContract.IHomeModel.onSignFinishListener,
        HomeContract.IHomeModel.OnGetSignDaysListener, HomeContract.IHomeModel.OnGetWenKuRecommendListener {

    HomeContract.IHomeView view;

    private HomeContract.IHomeModel model;

    /**
     * presenter 构造函数
     *
     * @param homeView   view
     * @param apiService 接口服务
     */
    public HomePresenter2(HomeContract.IHomeView homeView, ApiService apiService) {
        // The model is created here, and this one instance serves every request from this
        // presenter.
        model = new HomeModel(apiService);
        this.view = homeView;
    }

    public void bindUser(String registrationID) {
        this.model.bindUserByRegistrationID(registrationID);
    }


    /**
     * The days signed so far; the result comes back through getSignDaysSuccess.
     */
    public void getSignSays() {
        this.model.getSignDays(this);
    }

    public void sign() {
        this.model.sign(this);
    }

    public void getWenKuRecommend() {
        this.model.getWenKuRecommend(this);
    }

    @Override
    public void getSignDaysSuccess(SignTimes signTimes) {
        if (view != null)
            view.setSignDays(signTimes.getSigntimes());
    }

    @Override
    public void getWenKuRecommendSuccess(List<WenKu> wenKus) {
        if (view != null)
            view.getWenKuRecommend(wenKus);
    }

    @Override
    public void getPrintCount() {
        this.model.getPrintCount(this);
    }

    @Override
    public void getPrintCountSuccess(PreQueue preQueue) {
        if (view != null)
            view.setPrintCount(preQueue.getMessage_count(), preQueue.getPre_queue_count());
    }

    @Override
    public void getPrintCountError(String message) {
        // The error message is dropped, and the zeros make the view show no messages and no queued
        // jobs.
        if (view != null)
            view.setPrintCount(0, 0);
    }



    /**
     * 判断是否是当天日期
     *
     * @param date 日期
     * @return 是否是当天
     */
    public boolean adjustIsToday(String date) {
        // Both dates are reduced to yyyy-MM-dd strings, so any time of day in the input is ignored
        // and only the calendar day is compared.
        String currentDate = DateUtil.getCurrentDate("yyyy-MM-dd");
        String anotherDate = DateUtil.getStringByOffset(DateUtils.parseDate(date), "yyyy-MM-dd", 0, 0);
        return currentDate.equals(anotherDate);

    }


    @Override
    public void onSignSuccess(String message, SignTimes signs) {
        view.showSignSuccesDialog(signs, false);
    }

    @Override
    public void onSignFailed(String message) {
        view.showSignSuccesDialog(null, true);
    }

    @Override
    public void onSignError(String message) {
        view.showMessage(message);
    }
}
