/*
 * Dagger members injector for ApiContentManager: it writes a SharedPreferencesUtil into the
 * manager's package-visible field, either from its provider via injectMembers or directly through
 * the static helper that the factory also calls.
 */
package cn.edu.brarador.cqutprint.api;

import cn.edu.brarador.cqutprint.utils.SharedPreferencesUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApiContentManager_MembersInjector implements MembersInjector<ApiContentManager> {
    private final Provider<SharedPreferencesUtil> sharedPreferencesUtilProvider;

    public ApiContentManager_MembersInjector(Provider<SharedPreferencesUtil> provider) {
        this.sharedPreferencesUtilProvider = provider;
    }

    public static MembersInjector<ApiContentManager> create(Provider<SharedPreferencesUtil> provider) {
        return new ApiContentManager_MembersInjector(provider);
    }

    @Override
    public void injectMembers(ApiContentManager apiContentManager) {
        injectSharedPreferencesUtil(apiContentManager, this.sharedPreferencesUtilProvider.get());
    }

    /**
     * Plain field assignment with no check, so a null argument is stored as is and replaces any
     * earlier value.
     */
    public static void injectSharedPreferencesUtil(ApiContentManager apiContentManager, SharedPreferencesUtil sharedPreferencesUtil) {
        apiContentManager.sharedPreferencesUtil = sharedPreferencesUtil;
    }
}
