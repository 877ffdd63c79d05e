/*
 * Sits between the score view and ScoreModel. Each request method forwards to the model and passes
 * the presenter itself as the callback. Each success callback hands its result to the matching
 * view setter, and every failure goes to view.showError. The model is built once in the
 * constructor from the given ApiService.
 */
package cn.edu.brarador.cqutprint.module.scores.presenter;

import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.BaseResp;
import cn.edu.brarador.cqutprint.api.domain.NewhighHome;
import cn.edu.brarador.cqutprint.api.domain.NewhighPay;
import cn.edu.brarador.cqutprint.api.domain.PointAccount;
import cn.edu.brarador.cqutprint.module.scores.ScoreContract;
import cn.edu.brarador.cqutprint.module.scores.model.ScoreModel;

public class ScorePresenter implements ScoreContract.IScorePresenter, ScoreContract.IScoreModel.CallBackGetNewhighHomeInfoListner, ScoreContract.IScoreModel.CallBackGetScores, ScoreContract.IScoreModel.CallBackScorePayNewhighListener {

    @Override

    public void getNewhighHomeInfo(String appId) {
        model.getNewhighHomeInfo(appId, this);
    }

    @Override
    public void getScores() {
        model.getScores(this);
    }

    @Override
    public void scorePayNewhigh(NewhighPay newhighPay) {
        model.scorePayNewhigh(newhighPay, this);
    }

    /**
     * This is never replaced after construction. Its callbacks arrive on the main thread, so the
     * view calls below also run there.
     */
    private ScoreContract.IScoreModel model;
    ScoreContract.IScoreView view;

    public ScorePresenter(ScoreContract.IScoreView view, ApiService apiService) {
        model = new ScoreModel(apiService);
        this.view = view;
    }

    @Override
    public void successGetNewhighHomeInfo(NewhighHome newhighHome) {
        view.setNewhighHomeInfo(newhighHome);
    }

    @Override
    public void errorGetNewhighHomeInfo(String message) {
        view.showError(message);
    }

    @Override
    public void successGetScores(PointAccount pointAccount) {
        view.setScores(pointAccount);
    }

    @Override
    public void errorGetScores(String message) {
        view.showError(message);
    }

    @Override
    public void successScorePayNewhigh(BaseResp baseResp) {
        view.payCallBack(baseResp);
    }

    @Override
    public void errorScorePayNewhigh(String message) {
        view.showError(message);
    }
}
