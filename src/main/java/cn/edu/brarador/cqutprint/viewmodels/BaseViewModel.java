package cn.edu.brarador.cqutprint.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.di.application.AppApplication;

/**
 * Base of the view models: the print service's API on the app component's Retrofit, so the
 * requests carry the login cookie and follow the server setting like all others.
 */
public class BaseViewModel extends AndroidViewModel {
    private final ApiService repository;

    public BaseViewModel(Application application) {
        super(application);
        repository = AppApplication.get(application).getAppComponent().getRetrofit().create(ApiService.class);
    }

    public ApiService getRepository() {
        return repository;
    }

    public Application getApp() {
        return getApplication();
    }
}
