/*
 * Fetches the province list with fixed paging arguments. It hands the list, or an error message,
 * to a GetProvinceListener on the main thread.
 */
package cn.edu.brarador.cqutprint.module.selectSchool.model;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.config.ApiConstants;
import cn.edu.brarador.cqutprint.api.domain.Province;
import cn.edu.brarador.cqutprint.module.selectSchool.SelectProvinceContract;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectProvinceModel implements SelectProvinceContract.ISelelctProvinceModel {
    @Override
    public void getProvince(ApiService apiService, final GetProvinceListener listener) {
        // subscribeOn sets where the request starts wherever it sits in the chain, so placing it
        // after observeOn still runs the call on a new thread. Callbacks still arrive on the main
        // thread.
        apiService.getProvince(1,1000, ApiConstants.front_chanel)
                .map(new HttpRespFunc<List<Province>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<List<Province>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The listener gets the message of an ApiException wrapping the throwable,
                        // not the throwable itself.
                        listener.onGetProvinceFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(List<Province> provinces) {
                        listener.onGetProvinceSuccess(provinces);
                    }
                });
    }
}
