/*
 * Dagger factory for DbManager: get() reads a Context from the injected provider and passes it to
 * newInstance, so each call builds a new DbManager; create() and newInstance() are static entry
 * points.
 */
package cn.edu.brarador.cqutprint.db;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DbManager_Factory implements Factory<DbManager> {
  private final Provider<Context> contextProvider;

  public DbManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DbManager get() {
    return newInstance(contextProvider.get());
  }

  public static DbManager_Factory create(Provider<Context> contextProvider) {
    return new DbManager_Factory(contextProvider);
  }

  public static DbManager newInstance(Context context) {
    return new DbManager(context);
  }
}
