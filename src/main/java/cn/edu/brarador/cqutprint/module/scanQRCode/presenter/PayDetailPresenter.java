/*
 * Presenter for the pay-details screen that holds the activity and a MyPurseModel and receives
 * RMB-to-points conversion results as a MyPurseContract listener.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode.presenter;

import cn.edu.brarador.cqutprint.api.domain.pay.RMB2Points;
import cn.edu.brarador.cqutprint.module.personalCenter.MyPurseContract;
import cn.edu.brarador.cqutprint.module.personalCenter.model.MyPurseModel;
import cn.edu.brarador.cqutprint.module.scanQRCode.view.PayDetailsActivity;

import retrofit2.Retrofit;

public class PayDetailPresenter implements MyPurseContract.onGetRmb2PointListener {

    PayDetailsActivity view;
    private MyPurseModel myPurseModel;

    public PayDetailPresenter(PayDetailsActivity view){
        // view must not be null, because its DbManager is read to build the purse model before the
        // view is stored.
        myPurseModel = new MyPurseModel(view.getDbManager());
        this.view = view;
    }


    public void getRMB2Points(Retrofit retrofit){
    }
    @Override
    public void onGetRmb2PointSuccess(RMB2Points mRmbInfo) {

    }

    @Override
    public void onGetRmb2PointError(String errorMsg) {

    }
}
