/*
 * Declares the contract for the province picker: the presenter fetches provinces through the API,
 * and the model reports back through its own listener. The view also receives the result of a
 * location lookup, as a city name on success.
 */
package cn.edu.brarador.cqutprint.module.selectSchool;

import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.Province;

import java.util.List;

public class SelectProvinceContract {
    public interface ISelelctProvinceView {
        public void onGetProvinceSuccess(List<Province> list);

        public void onGetProvinceFailed(String error);

        void onLocationSuccess(String cityName);
        void onLocationFailed();

    }

    public interface ISelelctProvincePresenter {

        public void getProvince(ApiService api);


    }

    public interface ISelelctProvinceModel {
        /**
         * Mirrors the view's two province callbacks, so the model can answer without knowing the
         * view.
         */
        interface GetProvinceListener{
            void onGetProvinceSuccess(List<Province> list);

            void onGetProvinceFailed(String error);
        }

        public void getProvince(ApiService api,GetProvinceListener listener);
    }
}
