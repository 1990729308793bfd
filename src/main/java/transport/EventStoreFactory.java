/*
 * Injection factory for EventStore. get takes a context, persister, scheduling config and clock
 * from its providers and passes them to provideEventStore. That method hands construction to
 * EventStoreModule.createEventStore and rejects a null result through ProviderChecks.checkNotNull
 * with a fixed message. The providers are stored at creation and read only on get.
 */
package transport;

import inject.InstanceFactory;
import inject.ProviderChecks;

import android.content.Context;

import app.storage.EventPersister;

import scheduling.EventStore;
import scheduling.SchedulingConfig;

import providers.InstanceProvider;

import time.Clock;

public final class EventStoreFactory implements InstanceFactory {
    private final InstanceProvider contextProvider;
    private final InstanceProvider persisterProvider;
    private final InstanceProvider schedulingConfigProvider;
    private final InstanceProvider clockProvider;

    public EventStoreFactory(
            InstanceProvider contextProvider,
            InstanceProvider persisterProvider,
            InstanceProvider schedulingConfigProvider,
            InstanceProvider clockProvider
    ) {
        this.contextProvider = contextProvider;
        this.persisterProvider = persisterProvider;
        this.schedulingConfigProvider = schedulingConfigProvider;
        this.clockProvider = clockProvider;
    }

    public static EventStoreFactory create(
            InstanceProvider contextProvider,
            InstanceProvider persisterProvider,
            InstanceProvider schedulingConfigProvider,
            InstanceProvider clockProvider
    ) {
        return new EventStoreFactory(
                contextProvider,
                persisterProvider,
                schedulingConfigProvider,
                clockProvider
        );
    }

    public static EventStore provideEventStore(
            Context context,
            EventPersister persister,
            SchedulingConfig schedulingConfig,
            Clock clock
    ) {
        // A null store from the module fails here with this message instead of reaching the
        // caller.
        return (EventStore) ProviderChecks.checkNotNull(
                EventStoreModule.createEventStore(
                        context,
                        persister,
                        schedulingConfig,
                        clock
                ),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    @Override
    public EventStore get() {
        // The providers are read in argument order on every call, so each get asks the module
        // again, and a wrong provider type throws ClassCastException.
        return provideEventStore(
                (Context) this.contextProvider.get(),
                (EventPersister) this.persisterProvider.get(),
                (SchedulingConfig) this.schedulingConfigProvider.get(),
                (Clock) this.clockProvider.get()
        );
    }
}
