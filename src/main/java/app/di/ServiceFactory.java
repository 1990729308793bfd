/*
 * Builds an AppService from a Context and two Clock values, each drawn from its own provider when
 * get() runs. The static provide() does the construction and can be called directly without
 * providers, while create() wraps the constructor. A provider that yields another type fails with
 * ClassCastException at get() time.
 */
package app.di;

import android.content.Context;

import providers.InstanceProvider;

import time.Clock;

import factories.Factory;

public final class ServiceFactory implements Factory {
  private final InstanceProvider contextProvider;

  private final InstanceProvider clockProvider;

  private final InstanceProvider clockProvider2;

  public ServiceFactory(InstanceProvider contextProvider, InstanceProvider clockProvider,
      InstanceProvider clockProvider2) {
    this.contextProvider = contextProvider;
    this.clockProvider = clockProvider;
    this.clockProvider2 = clockProvider2;
  }

  @Override
  public AppService get() {
    return provide((Context) contextProvider.get(), (Clock) clockProvider.get(),
        (Clock) clockProvider2.get());
  }

  public static ServiceFactory create(InstanceProvider contextProvider,
      InstanceProvider clockProvider, InstanceProvider clockProvider2) {
    return new ServiceFactory(contextProvider, clockProvider, clockProvider2);
  }

  public static AppService provide(Context context, Clock clock, Clock clock2) {
    // Argument order matters: the value from clockProvider goes first and the value from
    // clockProvider2 goes second.
    return new AppService(context, clock, clock2);
  }
}
