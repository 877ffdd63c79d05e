/*
 * Connects the school selection view to SelectSchoolModel for three requests: loading the user's
 * info, listing the schools of a province, and posting the chosen school. Each request passes this
 * presenter as the listener. Each callback forwards its result to the matching view method.
 */
package cn.edu.brarador.cqutprint.module.selectSchool.presenter;

import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.UpdateUserInfoResponse;
import cn.edu.brarador.cqutprint.api.domain.school.School;
import cn.edu.brarador.cqutprint.api.domain.user.UpdateUserInfo;
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo;
import cn.edu.brarador.cqutprint.module.selectSchool.SelectSchoolContract;
import cn.edu.brarador.cqutprint.module.selectSchool.model.SelectSchoolModel;

import java.util.List;

public class SelectSchoolPresenter implements SelectSchoolContract.ISelectSchoolPresenter
        , SelectSchoolContract.ISelectSchoolModel.GetSchoolListener
        ,SelectSchoolContract.ISelectSchoolModel.OnSetSchoolListener
        ,SelectSchoolContract.ISelectSchoolModel.OnGetUserInfo{
    /**
     * A strong reference, and callbacks call the view with no null check, so the view must still
     * be usable whenever a result arrives.
     */
    private SelectSchoolContract.ISelectSchoolView view;
    private SelectSchoolModel model;
    public SelectSchoolPresenter(SelectSchoolContract.ISelectSchoolView view){
        this.view = view;
        model = new SelectSchoolModel();
    }

    @Override
    public void getUserInfo(ApiService service) {
        model.getUserInfo(service, this);
    }

    @Override
    public void getSchoolByProvinceID(int provinceID, ApiService apiService) {
        // The arguments are reordered here because the model takes the service first and the
        // province ID second.
        model.getSchoolByProvinceID(apiService,provinceID,this);
    }

    @Override
    public void postSetSchool(UpdateUserInfo updateUserInfo, ApiService apiService) {
        model.postSetSchool(apiService,updateUserInfo,this);
    }

    @Override
    public void getShcoolSuccess(List<School> list) {
        view.onGetSchoolSuccess(list);
    }

    @Override
    public void getShcoolFailed(String errorMsg) {
        // The view's failure callback takes no argument, so errorMsg is not passed on.
        view.onGetSchoolFailed();
    }

    @Override
    public void onSetSuccess(UpdateUserInfoResponse response) {
        view.setSchoolSuccess(response);
    }

    @Override
    public void onSetFailed(String errorMsg) {
        view.setSchoolFailed(errorMsg);
    }

    @Override
    public void onSetFailed() {
    }

    /**
     * The onSetSuccess overloads are told apart by parameter type: this UserInfo one hands the
     * info to view.getUserInfo, while the UpdateUserInfoResponse one reports a saved school.
     */
    @Override
    public void onSetSuccess(UserInfo info) {
        view.getUserInfo(info);
    }
}
