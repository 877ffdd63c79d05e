/*
 * Talks to the ad server through Retrofit with RxJava observables: it checks whether ads are
 * switched on, loads the ad configuration, fetches play lists per zone, and posts action and
 * impression statistics. The constructor builds the HTTP client and stores the API in a static
 * field, which the nested GetAdsList and PostAdZoneInfo runnables also use, so an AdEngine must be
 * constructed before either runnable runs. Those runnables report through listeners kept in static
 * fields shared by every instance. They apply no scheduler, so the network call happens on
 * whatever thread runs them. The instance methods instead choose their own schedulers.
 */
package cn.edu.brarador.cqutprint.module.ad;

import android.os.HandlerThread;
import android.util.Log;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.domain.BaseResp;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.AdSwitch;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.module.ad.domain.Ad;
import cn.edu.brarador.cqutprint.module.ad.domain.AdConfig;
import cn.edu.brarador.cqutprint.module.ad.domain.AdZoneInfo;
import cn.edu.brarador.cqutprint.module.ad.domain.UserAdAction;
import cn.edu.brarador.cqutprint.utils.ServerSetting;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AdEngine extends HandlerThread {
    /**
     * It is static so the nested static runnables can reach it, and it is replaced each time a new
     * AdEngine is built.
     */
    private static AdApi adApi ;
    private Retrofit mRetrofit;
    /**
     * Because it is static, setting it on any instance replaces the listener for all of them.
     * GetAdsList calls it directly, so it has to be set before that task runs.
     */
    private static OnGetAdListener onGetAdListener;
    /**
     * PostAdZoneInfo checks this for null and skips reporting when it is absent.
     */
    private static OnPostAdZoneInfoListener onPostAdZoneInfoListener;
    private int zone_id;


    public void setOnGetAdListener(OnGetAdListener onGetAdListener) {
        AdEngine.onGetAdListener = onGetAdListener;
    }

    public void setOnPostAdZoneInfoListener(OnPostAdZoneInfoListener onPostAdZoneInfoListener) {
        AdEngine.onPostAdZoneInfoListener = onPostAdZoneInfoListener;
    }

    public interface OnGetAdListener{
        void onGetAdListSuccess(int zoneId, List<Ad> adList);
        void onFaild(String message, int zone_id);
        void setAdsPart();
    }

    //判断是否显示广告
    public interface CallBackAdConfigPart{
        void onSuccess(AdSwitch adSwitch);
        void onError();
    }

    /**
     * The request runs on a new thread and no observeOn is applied, so onSuccess and onError
     * arrive off the main thread. A UI caller has to switch threads itself.
     */
    public void getAdConfigPart(final CallBackAdConfigPart listener, String app_version){

        adApi.adSwitch("ANDROID_APP", app_version).subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<BaseResp<AdSwitch>>() {
                    @Override
                    public void onNext(BaseResp<AdSwitch> adConfigBaseResp) {
                        // The result code is not examined, so every parsed response goes to
                        // onSuccess with its body.
                        listener.onSuccess(adConfigBaseResp.getBody());
                    }

                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        listener.onError();
                    }
                });
    }

    //初始化广告
    public interface CallBackAdInit{
        void onSuccess(AdConfig adConfig);
        void onError();
    }
    /**
     * The configuration is requested on an IO thread and the callback is delivered on the Android
     * main thread, so listeners may touch views directly.
     */
    public void setAdInitPart(int id, final CallBackAdInit listener){

        Log.i("广告", id+"ANDROID_APP"+"GUANGDIAN_MAOMAO");

        adApi.getAdsConfig(String.valueOf(-1),"ANDROID_APP", "GUANGDIAN_MAOMAO")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResp<AdConfig>>() {
                    @Override
                    public void onNext(BaseResp<AdConfig> adConfigBaseResp) {
                        Log.i("广告", adConfigBaseResp.toString());
                        listener.onSuccess(adConfigBaseResp.getBody());
                    }

                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        Log.i("广告", e.toString());
                        listener.onError();
                    }
                });
    }

    /**
     * The action is serialised into a request body by CommonUtil and sent on an IO thread. The
     * outcome is only logged and is never reported back to the caller.
     */
    public void postAdsParams(UserAdAction userAdAction){
        RequestBody requstBody = CommonUtil.getRequstBody(userAdAction, UserAdAction.class);
        adApi.postAds(requstBody)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResp>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        Log.i("广告", e.toString());
                    }
                    @Override
                    public void onNext(BaseResp baseResp) {
                        Log.i("广告", baseResp.getMessage());
                    }
                });
    }
    public AdEngine(String name){
        super(name);
        mRetrofit = provideRetrofit();
        adApi = mRetrofit.create(AdApi.class);
    }

    /**
     * Fetches one zone's play list for a school and reports it to the shared onGetAdListener. The
     * zone id goes with the result so the single listener can tell zones apart.
     */
    public static class GetAdsList implements Runnable{
        private int zone_id;
        private int school_id;
        private int material_num;

        public GetAdsList(int zone_id, int school_id, int material_num){
            this.zone_id = zone_id;
            this.school_id = school_id;
            this.material_num = material_num;
        }

        @Override
        public void run(){
            // This uses the three-parameter overload, so material_num is always sent as a query
            // parameter.
            adApi.getAdsplaylis(zone_id, school_id, material_num)
                    .subscribe(new Subscriber<BaseResp<List<Ad>>>() {
                        @Override
                        public void onCompleted() {

                        }
                        @Override
                        public void onError(Throwable e) {
                            Log.i("adengine", "e"+e.toString());
                            // ApiException turns the throwable into a message string for the
                            // listener.
                            onGetAdListener.onFaild(new ApiException(e).getMessage(), zone_id);
                        }
                        @Override
                        public void onNext(BaseResp<List<Ad>> adBaseResp) {
                            Log.i("adengine", "adBaseResp"+adBaseResp.toString());
                            // There are three outcomes. Result 1 is success with the body as
                            // given. Any other result with a non-null empty body is still treated
                            // as success with that empty list. Everything else, including a null
                            // body, fails with the server's message. For example, result 0 with
                            // body [] yields onGetAdListSuccess(zone, []), while result 0 with a
                            // null body yields onFaild.
                            if (adBaseResp.getResult() == 1) {
                                    onGetAdListener.onGetAdListSuccess(zone_id, adBaseResp.getBody());

                            } else if (adBaseResp.getBody()!=null&&adBaseResp.getBody().size() == 0) {
                                //广告列表为空
                                Log.d("adlog","广告列表为空");
                                onGetAdListener.onGetAdListSuccess(zone_id, adBaseResp.getBody());

                            } else {
                                onGetAdListener.onFaild(adBaseResp.getMessage(), zone_id);
                            }
                        }
                    });

        }
    }

    /**
     * Sends one zone's impression and click record. On success it reports back the same AdZoneInfo
     * it sent, so the listener can tell which record went through.
     */
    public static class PostAdZoneInfo implements Runnable{

        private AdZoneInfo adZoneInfo;
        public PostAdZoneInfo(AdZoneInfo adZoneInfo){
            this.adZoneInfo = adZoneInfo;
        }

        @Override
        public void run() {
            RequestBody requstBody = CommonUtil.getRequstBody(adZoneInfo, AdZoneInfo.class);
            adApi.postAdZoneInfo(requstBody)
                    .subscribe(new Subscriber<BaseResp>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if(onPostAdZoneInfoListener!=null){
                                onPostAdZoneInfoListener.onPostAdZoneInfoFailed(new ApiException(e).getMessage());
                            }
                        }

                        @Override
                        public void onNext(BaseResp baseResp) {
                            // With no listener set, the response is dropped silently.
                            if(onPostAdZoneInfoListener!=null) {
                                if(baseResp.getResult() == 1) {
                                    onPostAdZoneInfoListener.onPostAdZoneInfoSuccess(adZoneInfo);
                                }else{
                                    onPostAdZoneInfoListener.onPostAdZoneInfoFailed(baseResp.getMessage());
                                }

                            }
                        }
                    });
        }
    }

    public interface OnPostAdZoneInfoListener{
        void onPostAdZoneInfoSuccess(AdZoneInfo adZoneInfo);
        void onPostAdZoneInfoFailed(String message);
    }

    /**
     * The adSwitch path starts with a slash, so Retrofit resolves it against the host root and
     * ignores any path in the base URL. The other paths are relative to the base URL. The two
     * getAdsplaylis overloads differ only by the material_num parameter.
     */
    private interface AdApi{

        //广告
        @GET("/advertise/v3/config")
        Observable<BaseResp<AdSwitch>> adSwitch(@Query("device_type") String device_type, @Query("app_version") String app_version);

        @GET("advertise/config")
        Observable<BaseResp<AdConfig>> getAdsConfig(@Query("school_id") String school_id, @Query("device_type") String device_type, @Query("third_party_name") String third_party_name);

        @GET("advertise/getterminalAdsplaylist")
        Observable<BaseResp<List<Ad>>> getAdsplaylis(@Query("zone_id") int zone_id, @Query("school_id") int school_id);
        @GET("advertise/getterminalAdsplaylist")
        Observable<BaseResp<List<Ad>>> getAdsplaylis(@Query("zone_id") int zone_id, @Query("school_id") int school_id, @Query("material_num") int material_num);

        @POST("advertise/statistics")
        Observable<BaseResp> postAds(@Body RequestBody body);

        @POST("advertise/material/impressions/clicks/num")
        Observable<BaseResp> postAdZoneInfo(@Body RequestBody body);
    }

    /**
     * Builds the client used for every ad call. It has 15 second connect, write and read timeouts
     * and no automatic retry when a connection fails. It also adds the ServerSetting interceptor
     * and body-level logging of each request and response.
     */
    private Retrofit provideRetrofit() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Every request asks the server to close the connection after the
                        // response.
                        Request request = chain.request().newBuilder().addHeader("Connection", "close").build();
                        Response proceed = null;
                        try {
                            proceed = chain.proceed(request);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The exception is rethrown after printing so the failure still
                            // reaches the observable's onError.
                            throw e;
                        }
                        // Strips the caching headers from the response before the application
                        // interceptors, including the logger, see it.
                        return proceed.newBuilder()
                                .removeHeader("Pragma")
                                .removeHeader("Cache-Control")
                                .build();
                    }
                })
                .connectTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L,TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .addInterceptor(ServerSetting.interceptor())
                .addInterceptor(new HttpLoggingInterceptor().
                        setLevel(HttpLoggingInterceptor.Level.BODY)).build();
        return new Retrofit.Builder()
                .baseUrl("https://ads.example/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public int getZone_id() {
        return zone_id;
    }

    public void setZone_id(int zone_id) {
        this.zone_id = zone_id;
    }
}
