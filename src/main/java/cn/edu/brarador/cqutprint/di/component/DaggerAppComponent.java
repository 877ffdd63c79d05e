/*
 * Builds the AppComponent graph: a builder takes both modules, the component wires one provider
 * per binding, and each inject call pushes every binding into a base activity's or fragment's
 * fields. Providers that depend on others receive those providers rather than values, so no bound
 * object is made before the first get(). The context feeds the preferences helper and DbManager,
 * the OkHttp client feeds Retrofit, and the DbManager and ApiContentManager providers feed
 * UserManager's factory.
 */
package cn.edu.brarador.cqutprint.di.component;

import android.content.Context;

import cn.edu.brarador.cqutprint.api.ApiContentManager;
import cn.edu.brarador.cqutprint.api.ApiContentManager_Factory;
import cn.edu.brarador.cqutprint.api.UserManager;
import cn.edu.brarador.cqutprint.api.UserManager_Factory;
import cn.edu.brarador.cqutprint.base.BaseActivity;
import cn.edu.brarador.cqutprint.base.BaseActivity_MembersInjector;
import cn.edu.brarador.cqutprint.base.BaseFragment;
import cn.edu.brarador.cqutprint.base.BaseFragment_MembersInjector;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.db.DbManager_Factory;
import cn.edu.brarador.cqutprint.di.module.ApiModule;
import cn.edu.brarador.cqutprint.di.module.ApiModule_ProvideOkHttpClientFactory;
import cn.edu.brarador.cqutprint.di.module.ApiModule_ProvideRetrofitFactory;
import cn.edu.brarador.cqutprint.di.module.AppModule;
import cn.edu.brarador.cqutprint.di.module.AppModule_ProvideContextFactory;
import cn.edu.brarador.cqutprint.di.module.AppModule_ProvideSharedPreferencesUtilFactory;
import cn.edu.brarador.cqutprint.di.module.AppModule_ProvideToastUtilsFactory;
import cn.edu.brarador.cqutprint.utils.SharedPreferencesUtil;
import cn.edu.brarador.cqutprint.utils.ToastUtils;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The AppComponent implementation, in the form dagger-compiler gives it. Module bindings and
 * DbManager are @Singleton, so their providers are wrapped once in DoubleCheck and every request
 * gets the same instance; ApiContentManager and UserManager are unscoped, so each injection gets
 * a new one (they keep no state of their own).
 */
public final class DaggerAppComponent {
  /**
   * No instances: a component is obtained only through builder().
   */
  private DaggerAppComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Null until the matching setter runs; build checks both.
     */
    private AppModule appModule;

    private ApiModule apiModule;

    private Builder() {
    }

    /**
     * checkNotNull throws NullPointerException at once on a null module, so the failure shows here
     * rather than at build.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    /**
     * Both modules are required: checkBuilderRequirement throws IllegalStateException naming the
     * module class if either setter was never called.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      Preconditions.checkBuilderRequirement(apiModule, ApiModule.class);
      return new AppComponentImpl(appModule, apiModule);
    }
  }

  private static final class AppComponentImpl implements AppComponent {
    private final AppComponentImpl appComponentImpl = this;

    /**
     * Every provider field is assigned once in initialize and never changed afterwards.
     */
    private Provider<Context> provideContextProvider;

    private Provider<ToastUtils> provideToastUtilsProvider;

    private Provider<SharedPreferencesUtil> provideSharedPreferencesUtilProvider;

    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<Retrofit> provideRetrofitProvider;

    private Provider<DbManager> dbManagerProvider;

    private Provider<ApiContentManager> apiContentManagerProvider;

    private Provider<UserManager> userManagerProvider;

    private AppComponentImpl(AppModule appModuleParam, ApiModule apiModuleParam) {
      initialize(appModuleParam, apiModuleParam);
    }

    /**
     * Order matters: each provider is assigned before the factory that captures it, e.g.
     * provideContextProvider before the preferences and DbManager providers, and the OkHttp
     * provider before Retrofit's; reading a field before its assignment would hand null to that
     * factory.
     */
    private void initialize(final AppModule appModuleParam, final ApiModule apiModuleParam) {
      this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam));
      this.provideToastUtilsProvider = DoubleCheck.provider(AppModule_ProvideToastUtilsFactory.create(appModuleParam));
      this.provideSharedPreferencesUtilProvider = DoubleCheck.provider(AppModule_ProvideSharedPreferencesUtilFactory.create(appModuleParam, provideContextProvider));
      this.provideOkHttpClientProvider = DoubleCheck.provider(ApiModule_ProvideOkHttpClientFactory.create(apiModuleParam));
      this.provideRetrofitProvider = DoubleCheck.provider(ApiModule_ProvideRetrofitFactory.create(apiModuleParam, provideOkHttpClientProvider));
      this.dbManagerProvider = DoubleCheck.provider(DbManager_Factory.create(provideContextProvider));
      // Not wrapped in DoubleCheck, so each get() asks the factory again, while the preferences
      // helper it is given stays the single cached one.
      this.apiContentManagerProvider = ApiContentManager_Factory.create(provideSharedPreferencesUtilProvider);
      // Also unscoped; it receives the cached DbManager provider and the unscoped
      // ApiContentManager provider.
      this.userManagerProvider = UserManager_Factory.create(dbManagerProvider, apiContentManagerProvider);
    }

    @Override
    public void inject(BaseActivity activity) {
      injectBaseActivity(activity);
    }

    @Override
    public void inject(BaseFragment fragment) {
      injectBaseFragment(fragment);
    }

    /**
     * Callers that need to share one ApiContentManager must keep the returned object themselves.
     */
    @Override
    public ApiContentManager getApiContentManager() {
      return apiContentManagerProvider.get();
    }

    @Override
    public DbManager getDbManager() {
      return dbManagerProvider.get();
    }

    @Override
    public Retrofit getRetrofit() {
      // The first call also builds the OkHttp client through its own DoubleCheck provider.
      return provideRetrofitProvider.get();
    }

    /**
     * Writes seven bindings into the activity's injected fields and returns the same instance;
     * calling inject again overwrites them, with the same singletons but a new UserManager and
     * ApiContentManager.
     */
    private BaseActivity injectBaseActivity(BaseActivity instance) {
      BaseActivity_MembersInjector.injectMContext(instance, provideContextProvider.get());
      BaseActivity_MembersInjector.injectMToastUtil(instance, provideToastUtilsProvider.get());
      BaseActivity_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      BaseActivity_MembersInjector.injectUserManager(instance, userManagerProvider.get());
      BaseActivity_MembersInjector.injectApiContentManager(instance, apiContentManagerProvider.get());
      BaseActivity_MembersInjector.injectDbManager(instance, dbManagerProvider.get());
      BaseActivity_MembersInjector.injectMSharedPreferencesUtil(instance, provideSharedPreferencesUtilProvider.get());
      return instance;
    }

    /**
     * The same seven bindings as for activities in another order; the order only changes which
     * call first builds a singleton, not which instances the fragment receives.
     */
    private BaseFragment injectBaseFragment(BaseFragment instance) {
      BaseFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
      BaseFragment_MembersInjector.injectUserManager(instance, userManagerProvider.get());
      BaseFragment_MembersInjector.injectMSharedPreferencesUtil(instance, provideSharedPreferencesUtilProvider.get());
      BaseFragment_MembersInjector.injectMContext(instance, provideContextProvider.get());
      BaseFragment_MembersInjector.injectMToastUtil(instance, provideToastUtilsProvider.get());
      BaseFragment_MembersInjector.injectApiContentManager(instance, apiContentManagerProvider.get());
      BaseFragment_MembersInjector.injectDbManager(instance, dbManagerProvider.get());
      return instance;
    }
  }
}
