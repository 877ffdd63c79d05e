/*
 * Fills the seven injectable fields of a BaseActivity from Dagger providers. The providers are
 * stored at construction. Each injectMembers call asks every provider for one value and writes it
 * straight into the matching field through the static inject methods. Each of those static setters
 * assigns one field and can also be called on its own to set a single dependency. Nothing is
 * cached here, so whether two injections share an instance depends only on each provider's scope.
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

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  /**
   * Only providers are kept, not their values, so each injection gets whatever the provider yields
   * at that moment.
   */
  private final Provider<Context> mContextProvider;

  private final Provider<ToastUtils> mToastUtilProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<UserManager> userManagerProvider;

  private final Provider<ApiContentManager> apiContentManagerProvider;

  private final Provider<DbManager> dbManagerProvider;

  private final Provider<SharedPreferencesUtil> mSharedPreferencesUtilProvider;

  public BaseActivity_MembersInjector(
      Provider<Context> mContextProvider,
      Provider<ToastUtils> mToastUtilProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<UserManager> userManagerProvider,
      Provider<ApiContentManager> apiContentManagerProvider,
      Provider<DbManager> dbManagerProvider,
      Provider<SharedPreferencesUtil> mSharedPreferencesUtilProvider) {
    this.mContextProvider = mContextProvider;
    this.mToastUtilProvider = mToastUtilProvider;
    this.retrofitProvider = retrofitProvider;
    this.userManagerProvider = userManagerProvider;
    this.apiContentManagerProvider = apiContentManagerProvider;
    this.dbManagerProvider = dbManagerProvider;
    this.mSharedPreferencesUtilProvider = mSharedPreferencesUtilProvider;
  }

  /**
   * Factory that takes its arguments in the same order as the constructor and stores them as
   * given, with no null checks.
   */
  public static MembersInjector<BaseActivity> create(
      Provider<Context> mContextProvider,
      Provider<ToastUtils> mToastUtilProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<UserManager> userManagerProvider,
      Provider<ApiContentManager> apiContentManagerProvider,
      Provider<DbManager> dbManagerProvider,
      Provider<SharedPreferencesUtil> mSharedPreferencesUtilProvider) {
    return new BaseActivity_MembersInjector(
        mContextProvider,
        mToastUtilProvider,
        retrofitProvider,
        userManagerProvider,
        apiContentManagerProvider,
        dbManagerProvider,
        mSharedPreferencesUtilProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // Fields are set in this fixed order, with one get() per provider; if a provider throws, the
    // fields after it stay unset on the instance.
    injectMContext(instance, mContextProvider.get());
    injectMToastUtil(instance, mToastUtilProvider.get());
    injectRetrofit(instance, retrofitProvider.get());
    injectUserManager(instance, userManagerProvider.get());
    injectApiContentManager(instance, apiContentManagerProvider.get());
    injectDbManager(instance, dbManagerProvider.get());
    injectMSharedPreferencesUtil(instance, mSharedPreferencesUtilProvider.get());
  }

  /**
   * This is a plain field assignment with no checks, so a null argument leaves the field null.
   */
  public static void injectMContext(BaseActivity instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMToastUtil(BaseActivity instance, ToastUtils mToastUtil) {
    instance.mToastUtil = mToastUtil;
  }

  public static void injectRetrofit(BaseActivity instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  public static void injectUserManager(BaseActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectApiContentManager(
      BaseActivity instance, ApiContentManager apiContentManager) {
    instance.apiContentManager = apiContentManager;
  }

  public static void injectDbManager(BaseActivity instance, DbManager dbManager) {
    instance.dbManager = dbManager;
  }

  /**
   * Like the other setters, this writes the field directly, so BaseActivity must keep it
   * non-private and in this package.
   */
  public static void injectMSharedPreferencesUtil(
      BaseActivity instance, SharedPreferencesUtil mSharedPreferencesUtil) {
    instance.mSharedPreferencesUtil = mSharedPreferencesUtil;
  }
}
