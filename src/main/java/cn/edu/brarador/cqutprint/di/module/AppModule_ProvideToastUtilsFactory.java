/*
 * Factory for the toast helper: get() calls AppModule.provideToastUtils, which builds a new
 * ToastUtils on the application each time; sharing one instance comes from the component's
 * DoubleCheck wrapper.
 */
package cn.edu.brarador.cqutprint.di.module;

import cn.edu.brarador.cqutprint.utils.ToastUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideToastUtilsFactory implements Factory<ToastUtils> {
  private final AppModule module;

  public AppModule_ProvideToastUtilsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ToastUtils get() {
    return provideToastUtils(module);
  }

  public static AppModule_ProvideToastUtilsFactory create(AppModule module) {
    return new AppModule_ProvideToastUtilsFactory(module);
  }

  /**
   * A null result throws NullPointerException.
   */
  public static ToastUtils provideToastUtils(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideToastUtils());
  }
}
