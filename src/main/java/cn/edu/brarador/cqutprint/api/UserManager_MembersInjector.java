/*
 * Dagger members injector for UserManager that writes a DbManager and an ApiContentManager into
 * the manager's package-visible fields. injectMembers pulls both from its providers; the static
 * helpers assign one field each and are also called directly by UserManager_Factory.
 */
package cn.edu.brarador.cqutprint.api;

import cn.edu.brarador.cqutprint.db.DbManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserManager_MembersInjector implements MembersInjector<UserManager> {
    private final Provider<ApiContentManager> apiContentManagerProvider;
    private final Provider<DbManager> dbManagerProvider;

    public UserManager_MembersInjector(Provider<DbManager> provider, Provider<ApiContentManager> provider2) {
        this.dbManagerProvider = provider;
        this.apiContentManagerProvider = provider2;
    }

    public static MembersInjector<UserManager> create(Provider<DbManager> provider, Provider<ApiContentManager> provider2) {
        return new UserManager_MembersInjector(provider, provider2);
    }

    @Override
    public void injectMembers(UserManager userManager) {
        // The DbManager is assigned before the ApiContentManager, matching the factory's order;
        // each assignment replaces any value already in the field.
        injectDbManager(userManager, this.dbManagerProvider.get());
        injectApiContentManager(userManager, this.apiContentManagerProvider.get());
    }

    /**
     * Assigns without checking, so passing null stores null.
     */
    public static void injectDbManager(UserManager userManager, DbManager dbManager) {
        userManager.dbManager = dbManager;
    }

    public static void injectApiContentManager(UserManager userManager, ApiContentManager apiContentManager) {
        userManager.apiContentManager = apiContentManager;
    }
}
