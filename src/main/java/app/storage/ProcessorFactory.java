/*
 * Builds an EventProcessor for injection from two clocks, a config, a Task and a store provider.
 * Each get() call resolves the first four providers again and builds a new processor, while the
 * store provider is passed through without being resolved.
 */
package app.storage;

import di.Factory;
import inject.InstanceProvider;
import time.Clock;

public final class ProcessorFactory implements Factory {
    private final InstanceProvider clock;
    private final InstanceProvider uptimeClock;
    private final InstanceProvider configProvider;
    private final InstanceProvider urlProvider;
    private final InstanceProvider storeProvider;

    public ProcessorFactory(InstanceProvider clock, InstanceProvider uptimeClock, InstanceProvider configProvider, InstanceProvider urlProvider, InstanceProvider storeProvider) {
        this.clock = clock;
        this.uptimeClock = uptimeClock;
        this.configProvider = configProvider;
        this.urlProvider = urlProvider;
        this.storeProvider = storeProvider;
    }

    public static ProcessorFactory create(InstanceProvider clock, InstanceProvider uptimeClock, InstanceProvider configProvider, InstanceProvider urlProvider, InstanceProvider storeProvider) {
        return new ProcessorFactory(clock, uptimeClock, configProvider, urlProvider, storeProvider);
    }

    public static EventProcessor createProcessor(Clock clock, Clock uptimeClock, Object config, Object url, InstanceProvider storeProvider) {
        // Config and url arrive untyped and are cast here to StoreConfig and Task; a provider that
        // yields another type throws ClassCastException at this point.
        return new EventProcessor(clock, uptimeClock, (StoreConfig) config, (Task) url, storeProvider);
    }

    @Override
    public EventProcessor get() {
        // Both clock providers must yield Clock instances for these casts to succeed.
        return createProcessor((Clock) clock.get(), (Clock) uptimeClock.get(), configProvider.get(), urlProvider.get(), storeProvider);
    }
}
