/*
 * Factory for the preferences helper: each get() resolves the Context from its provider, then
 * calls AppModule.provideSharedPreferencesUtil with it, so every call makes a new helper unless
 * the factory is wrapped, as the component does with DoubleCheck.
 */
package cn.edu.brarador.cqutprint.di.module;

import android.content.Context;

import cn.edu.brarador.cqutprint.utils.SharedPreferencesUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSharedPreferencesUtilFactory implements Factory<SharedPreferencesUtil> {
  private final AppModule module;

  /**
   * The component passes its cached context provider, so the helper and DbManager get the same
   * context.
   */
  private final Provider<Context> contextProvider;

  public AppModule_ProvideSharedPreferencesUtilFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferencesUtil get() {
    return provideSharedPreferencesUtil(module, contextProvider.get());
  }

  public static AppModule_ProvideSharedPreferencesUtilFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideSharedPreferencesUtilFactory(module, contextProvider);
  }

  /**
   * Null from the module method throws NullPointerException.
   */
  public static SharedPreferencesUtil provideSharedPreferencesUtil(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideSharedPreferencesUtil(context));
  }
}
