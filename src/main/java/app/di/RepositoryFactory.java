/*
 * Builds an AppRepository from two injected providers: get() asks them for a Context and a service
 * object and hands both to the static provide(), which casts the service to AppService. create()
 * wraps the constructor.
 */
package app.di;

import android.content.Context;

import providers.InstanceProvider;

import factories.Factory;

public final class RepositoryFactory implements Factory {
  private final InstanceProvider contextProvider;

  private final InstanceProvider serviceProvider;

  public RepositoryFactory(InstanceProvider contextProvider,
      InstanceProvider serviceProvider) {
    this.contextProvider = contextProvider;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public AppRepository get() {
    // Each call builds a new AppRepository, because provide always constructs one.
    return provide((Context) contextProvider.get(), serviceProvider.get());
  }

  public static RepositoryFactory create(InstanceProvider contextProvider,
      InstanceProvider serviceProvider) {
    return new RepositoryFactory(contextProvider, serviceProvider);
  }

  public static AppRepository provide(Context context, Object service) {
    return new AppRepository(context, (AppService) service);
  }
}
