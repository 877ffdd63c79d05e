package cn.edu.brarador.cqutprint.di.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.edu.brarador.cqutprint.di.component.AppComponent;
import cn.edu.brarador.cqutprint.di.component.DaggerAppComponent;
import cn.edu.brarador.cqutprint.di.module.ApiModule;
import cn.edu.brarador.cqutprint.di.module.AppModule;
import cn.edu.brarador.cqutprint.utils.YSOptionsCache;

import com.qiyukf.unicorn.api.YSFOptions;

import java.text.SimpleDateFormat;
import java.util.Date;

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
        YSOptionsCache.getUICustomization();
        registerActivityLifecycleCallbacks(new BackgroundTime());
    }

    /**
     * When the last started activity stops, the app goes to the background: the time is saved for
     * BaseActivity.onResume, which runs the open-screen ad when the app comes back after the interval.
     */
    private static class BackgroundTime implements ActivityLifecycleCallbacks {
        private int started;

        @Override
        public void onActivityStarted(Activity activity) {
            started++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--started == 0) {
                activity.getSharedPreferences("GUANGDIAN_MAOMAO", Context.MODE_PRIVATE).edit()
                        .putString("SPLASH_TIME_INTERVAL", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                        .apply();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
