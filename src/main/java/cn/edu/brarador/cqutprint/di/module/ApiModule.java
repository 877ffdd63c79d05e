package cn.edu.brarador.cqutprint.di.module;

import android.content.Context;

import cn.edu.brarador.cqutprint.api.Urls;
import cn.edu.brarador.cqutprint.module.home.view.SplashActivity;
import cn.edu.brarador.cqutprint.utils.ServerSetting;
import cn.edu.brarador.cqutprint.utils.com.franmontiel.ClearableCookieJar;
import cn.edu.brarador.cqutprint.utils.com.franmontiel.PersistentCookieJar;
import cn.edu.brarador.cqutprint.utils.com.franmontiel.cache.SetCookieCache;
import cn.edu.brarador.cqutprint.utils.com.franmontiel.persistence.SharedPrefsCookiePersistor;

import com.mcxiaoke.bus.Bus;

import dagger.Module;
import dagger.Provides;

import java.io.IOException;
import java.util.List;

import javax.inject.Singleton;

import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The print service's HTTP stack: one OkHttp client whose cookie jar carries the login session,
 * and the Retrofit on Urls.BASE_URL (full @Url addresses go to their own hosts). The client
 * follows the cqutprint.server setting (see ServerSetting).
 */
@Module
public class ApiModule {
    /**
     * The cookie the print service sets on sign-in; its value is the user's access token.
     */
    static final String TOKEN_COOKIE = "access_token";

    private final ClearableCookieJar cookieJar;

    public ApiModule(Context context) {
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
    }

    public ClearableCookieJar getCookieJar() {
        return cookieJar;
    }

    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(ServerSetting.interceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        // A sign-in answer carries the token cookie: the screens listening for
                        // TokenSetEvent save it in the config.
                        List<Cookie> cookies = Cookie.parseAll(response.request().url(), response.headers());
                        for (Cookie cookie : cookies) {
                            if (TOKEN_COOKIE.equals(cookie.name()) && !cookie.value().isEmpty()) {
                                Bus.getDefault().post(new SplashActivity.TokenSetEvent(cookie.value()));
                            }
                        }
                        return response;
                    }
                })
                .cookieJar(cookieJar)
                .build();
    }

    @Provides
    @Singleton
    Retrofit provideRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(Urls.BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
