/*
 * Injection factory for EventScheduler. It keeps five providers, and on each get it pulls an
 * executor, backend registry, event store, persister and work scheduler from them and passes them
 * to the constructor. create and the constructor only store the providers, so no dependency is
 * resolved until get is called.
 */
package transport;

import inject.InstanceFactory;

import app.di.BackendRegistry;
import app.storage.EventPersister;

import scheduling.EventStore;

import providers.InstanceProvider;

import sync.WorkScheduler;

import java.util.concurrent.Executor;

public final class EventSchedulerFactory implements InstanceFactory {
    private final InstanceProvider executorProvider;
    private final InstanceProvider backendRegistryProvider;
    private final InstanceProvider eventStoreProvider;
    private final InstanceProvider persisterProvider;
    private final InstanceProvider workSchedulerProvider;

    public EventSchedulerFactory(InstanceProvider executorProvider, InstanceProvider backendRegistryProvider, InstanceProvider eventStoreProvider, InstanceProvider persisterProvider, InstanceProvider workSchedulerProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.persisterProvider = persisterProvider;
        this.workSchedulerProvider = workSchedulerProvider;
    }

    public static EventSchedulerFactory create(InstanceProvider executorProvider, InstanceProvider backendRegistryProvider, InstanceProvider eventStoreProvider, InstanceProvider persisterProvider, InstanceProvider workSchedulerProvider) {
        return new EventSchedulerFactory(executorProvider, backendRegistryProvider, eventStoreProvider, persisterProvider, workSchedulerProvider);
    }

    /**
     * Builds the scheduler directly from ready dependencies, with no providers involved.
     */
    public static EventScheduler newInstance(Executor executor, BackendRegistry backendRegistry, EventStore eventStore, EventPersister persister, WorkScheduler workScheduler) {
        return new EventScheduler(executor, backendRegistry, eventStore, persister, workScheduler);
    }

    @Override
    public EventScheduler get() {
        // Each call builds a new EventScheduler, and a provider that returns the wrong type fails
        // here with ClassCastException.
        return newInstance((Executor) this.executorProvider.get(), (BackendRegistry) this.backendRegistryProvider.get(), (EventStore) this.eventStoreProvider.get(), (EventPersister) this.persisterProvider.get(), (WorkScheduler) this.workSchedulerProvider.get());
    }
}
