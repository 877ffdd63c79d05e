/*
 * Supplies the application-scoped objects from one AppApplication: the application itself serves
 * as the Context, and the toast and preferences helpers are built on it, each once per component
 * because of @Singleton.
 */
package cn.edu.brarador.cqutprint.di.module;

import android.content.Context;

import cn.edu.brarador.cqutprint.di.application.AppApplication;
import cn.edu.brarador.cqutprint.utils.SharedPreferencesUtil;
import cn.edu.brarador.cqutprint.utils.ToastUtils;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The application-wide objects: the application context, toasts and the preferences file.
 */
@Module
public class AppModule {
    private final AppApplication application;

    public AppModule(AppApplication application) {
        this.application = application;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return application;
    }

    @Provides
    @Singleton
    ToastUtils provideToastUtils() {
        return new ToastUtils(application);
    }

    @Provides
    @Singleton
    SharedPreferencesUtil provideSharedPreferencesUtil(Context context) {
        return new SharedPreferencesUtil(context);
    }
}
