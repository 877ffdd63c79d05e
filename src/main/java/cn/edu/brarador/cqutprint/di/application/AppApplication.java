package cn.edu.brarador.cqutprint.di.application;

import android.app.Application;
import android.content.Context;

import cn.edu.brarador.cqutprint.di.component.AppComponent;
import cn.edu.brarador.cqutprint.di.component.DaggerAppComponent;
import cn.edu.brarador.cqutprint.di.module.ApiModule;
import cn.edu.brarador.cqutprint.di.module.AppModule;
import cn.edu.brarador.cqutprint.utils.YSOptionsCache;

import com.qiyukf.unicorn.api.YSFOptions;

/**
 * The application: builds the one AppComponent that every screen injects from, and keeps the
 * signed-in user's id and token for code that has no component at hand (BaseActivity refreshes
 * both from the saved config on every resume).
 */
public class AppApplication extends Application {
    public static int userid;
    public static String token;

    private static ApiModule apiModule;

    private AppComponent appComponent;

    public static AppApplication get(Context context) {
        return (AppApplication) context.getApplicationContext();
    }

    /**
     * The HTTP module of the running app; its cookie jar holds the login session.
     */
    public static ApiModule getApiModule() {
        return apiModule;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        apiModule = new ApiModule(this);
        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .apiModule(apiModule)
                .build();
        // The customer-service chat options that the screens style before opening the chat.
        YSOptionsCache.ysfOptions = new YSFOptions();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
