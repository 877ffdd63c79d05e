/*
 * Asks SelectProvinceModel for the province list and forwards a successful list to the view,
 * registering itself as the model's listener.
 */
package cn.edu.brarador.cqutprint.module.selectSchool.presenter;

import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.Province;
import cn.edu.brarador.cqutprint.module.selectSchool.SelectProvinceContract;
import cn.edu.brarador.cqutprint.module.selectSchool.model.SelectProvinceModel;

import java.lang.ref.WeakReference;
import java.util.List;

public class SelectProvincePresenter2 implements SelectProvinceContract.ISelelctProvincePresenter
        , SelectProvinceContract.ISelelctProvinceModel.GetProvinceListener {

    /**
     * A weak reference, so the view can be collected while a request is still in flight.
     */
    private WeakReference<SelectProvinceContract.ISelelctProvinceView> view;
    private SelectProvinceModel model;

    public SelectProvincePresenter2(SelectProvinceContract.ISelelctProvinceView view){
        this.view = new WeakReference<>(view);
        this.model = new SelectProvinceModel();
    }

    @Override
    public void getProvince(ApiService apiService) {
        model.getProvince(apiService,this);
    }

    @Override
    public void onGetProvinceSuccess(List<Province> provinces) {
        // Reading the reference once into a local makes the null check and the call use the same
        // object, which two separate get() calls would not guarantee.
        SelectProvinceContract.ISelelctProvinceView v = view.get();
        if (v != null) {
            v.onGetProvinceSuccess(provinces);
        }
    }

    @Override
    public void onGetProvinceFailed(String errorMsg) {
    }
}
