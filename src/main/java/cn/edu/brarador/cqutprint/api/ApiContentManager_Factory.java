/*
 * Dagger factory that builds an ApiContentManager: get() constructs it with the no-argument
 * constructor and then fills its sharedPreferencesUtil field from the provider.
 */
package cn.edu.brarador.cqutprint.api;

import cn.edu.brarador.cqutprint.utils.SharedPreferencesUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiContentManager_Factory implements Factory<ApiContentManager> {
    private final Provider<SharedPreferencesUtil> sharedPreferencesUtilProvider;

    public ApiContentManager_Factory(Provider<SharedPreferencesUtil> provider) {
        this.sharedPreferencesUtilProvider = provider;
    }

    @Override
    public ApiContentManager get() {
        ApiContentManager newInstance = newInstance();
        // The field is set after construction, so the instance is usable only once this line has
        // run; each get() asks the provider again.
        ApiContentManager_MembersInjector.injectSharedPreferencesUtil(newInstance, this.sharedPreferencesUtilProvider.get());
        return newInstance;
    }

    public static ApiContentManager_Factory create(Provider<SharedPreferencesUtil> provider) {
        return new ApiContentManager_Factory(provider);
    }

    public static ApiContentManager newInstance() {
        return new ApiContentManager();
    }
}
