/*
 * Declares the application-wide injection graph built from AppModule and ApiModule: it fills the
 * injected fields of BaseActivity and BaseFragment instances and hands the API content manager,
 * database manager and Retrofit to code that is not injected.
 */
package cn.edu.brarador.cqutprint.di.component;

import cn.edu.brarador.cqutprint.api.ApiContentManager;
import cn.edu.brarador.cqutprint.base.BaseActivity;
import cn.edu.brarador.cqutprint.base.BaseFragment;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.di.module.ApiModule;
import cn.edu.brarador.cqutprint.di.module.AppModule;

import dagger.Component;

import javax.inject.Singleton;

import retrofit2.Retrofit;

@Singleton
@Component(modules = {AppModule.class, ApiModule.class})
public interface AppComponent {
    void inject(BaseActivity activity);

    void inject(BaseFragment fragment);

    ApiContentManager getApiContentManager();

    DbManager getDbManager();

    Retrofit getRetrofit();
}
