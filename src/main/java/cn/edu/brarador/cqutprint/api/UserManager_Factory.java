/*
 * Dagger factory for UserManager: get() builds it with the no-argument constructor, then injects a
 * DbManager and an ApiContentManager into its fields through the members injector's static
 * helpers, asking each provider once per call.
 */
package cn.edu.brarador.cqutprint.api;

import cn.edu.brarador.cqutprint.db.DbManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserManager_Factory implements Factory<UserManager> {
    private final Provider<ApiContentManager> apiContentManagerProvider;
    private final Provider<DbManager> dbManagerProvider;

    /**
     * Parameter order is DbManager provider first, ApiContentManager provider second, while the
     * fields are declared the other way round, so callers must follow the parameter order.
     */
    public UserManager_Factory(Provider<DbManager> provider, Provider<ApiContentManager> provider2) {
        this.dbManagerProvider = provider;
        this.apiContentManagerProvider = provider2;
    }

    @Override
    public UserManager get() {
        UserManager newInstance = newInstance();
        UserManager_MembersInjector.injectDbManager(newInstance, this.dbManagerProvider.get());
        UserManager_MembersInjector.injectApiContentManager(newInstance, this.apiContentManagerProvider.get());
        return newInstance;
    }

    public static UserManager_Factory create(Provider<DbManager> provider, Provider<ApiContentManager> provider2) {
        return new UserManager_Factory(provider, provider2);
    }

    public static UserManager newInstance() {
        return new UserManager();
    }
}
