/*
 * Fills the seven @Inject fields of a BaseFragment from Dagger providers. Construction stores the
 * providers. injectMembers then pulls one value from each and hands it to the static per-field
 * setters, which assign the field directly. Because values are fetched on every call, any instance
 * sharing between fragments comes only from the providers' own scoping.
 */
package cn.edu.brarador.cqutprint.base;

import android.content.Context;

import cn.edu.brarador.cqutprint.api.ApiContentManager;
import cn.edu.brarador.cqutprint.api.UserManager;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.utils.SharedPreferencesUtil;
import cn.edu.brarador.cqutprint.utils.ToastUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  /**
   * Only providers are stored; no value is fetched until injectMembers runs.
   */
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<UserManager> userManagerProvider;

  private final Provider<SharedPreferencesUtil> mSharedPreferencesUtilProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<ToastUtils> mToastUtilProvider;

  private final Provider<ApiContentManager> apiContentManagerProvider;

  private final Provider<DbManager> dbManagerProvider;

  public BaseFragment_MembersInjector(
      Provider<Retrofit> retrofitProvider,
      Provider<UserManager> userManagerProvider,
      Provider<SharedPreferencesUtil> mSharedPreferencesUtilProvider,
      Provider<Context> mContextProvider,
      Provider<ToastUtils> mToastUtilProvider,
      Provider<ApiContentManager> apiContentManagerProvider,
      Provider<DbManager> dbManagerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.userManagerProvider = userManagerProvider;
    this.mSharedPreferencesUtilProvider = mSharedPreferencesUtilProvider;
    this.mContextProvider = mContextProvider;
    this.mToastUtilProvider = mToastUtilProvider;
    this.apiContentManagerProvider = apiContentManagerProvider;
    this.dbManagerProvider = dbManagerProvider;
  }

  /**
   * Static factory that passes its arguments to the constructor unchanged and in the same order.
   */
  public static MembersInjector<BaseFragment> create(
      Provider<Retrofit> retrofitProvider,
      Provider<UserManager> userManagerProvider,
      Provider<SharedPreferencesUtil> mSharedPreferencesUtilProvider,
      Provider<Context> mContextProvider,
      Provider<ToastUtils> mToastUtilProvider,
      Provider<ApiContentManager> apiContentManagerProvider,
      Provider<DbManager> dbManagerProvider) {
    return new BaseFragment_MembersInjector(
        retrofitProvider,
        userManagerProvider,
        mSharedPreferencesUtilProvider,
        mContextProvider,
        mToastUtilProvider,
        apiContentManagerProvider,
        dbManagerProvider);
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    // Retrofit is injected first and dbManager last; a provider that throws stops the sequence,
    // leaving later fields unset.
    injectRetrofit(instance, retrofitProvider.get());
    injectUserManager(instance, userManagerProvider.get());
    injectMSharedPreferencesUtil(instance, mSharedPreferencesUtilProvider.get());
    injectMContext(instance, mContextProvider.get());
    injectMToastUtil(instance, mToastUtilProvider.get());
    injectApiContentManager(instance, apiContentManagerProvider.get());
    injectDbManager(instance, dbManagerProvider.get());
  }

  /**
   * Each setter is a bare assignment, so it can fill one field on its own, and a null argument
   * simply stores null.
   */
  public static void injectRetrofit(BaseFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  public static void injectUserManager(BaseFragment instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectMSharedPreferencesUtil(
      BaseFragment instance, SharedPreferencesUtil mSharedPreferencesUtil) {
    instance.mSharedPreferencesUtil = mSharedPreferencesUtil;
  }

  /**
   * mContext here is the provider's Context, which BaseFragment later uses for intents and image
   * loading rather than the hosting activity.
   */
  public static void injectMContext(BaseFragment instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMToastUtil(BaseFragment instance, ToastUtils mToastUtil) {
    instance.mToastUtil = mToastUtil;
  }

  public static void injectApiContentManager(
      BaseFragment instance, ApiContentManager apiContentManager) {
    instance.apiContentManager = apiContentManager;
  }

  /**
   * dbManager is protected in BaseFragment, and this setter can still write it because it is in
   * the same package.
   */
  public static void injectDbManager(BaseFragment instance, DbManager dbManager) {
    instance.dbManager = dbManager;
  }
}
