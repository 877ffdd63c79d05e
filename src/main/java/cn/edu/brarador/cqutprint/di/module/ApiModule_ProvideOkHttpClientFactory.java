/*
 * Adapts ApiModule.provideOkHttpClient to the Factory interface: each get() calls the module
 * method anew, so keeping one client is left to the component's DoubleCheck wrapper.
 */
package cn.edu.brarador.cqutprint.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class ApiModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final ApiModule module;

  public ApiModule_ProvideOkHttpClientFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module);
  }

  public static ApiModule_ProvideOkHttpClientFactory create(ApiModule module) {
    return new ApiModule_ProvideOkHttpClientFactory(module);
  }

  /**
   * A null return from the module method throws NullPointerException.
   */
  public static OkHttpClient provideOkHttpClient(ApiModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient());
  }
}
