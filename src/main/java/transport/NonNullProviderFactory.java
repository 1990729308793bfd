/*
 * Injection factory for SchedulingConfig. get reads a Clock from its one provider, builds the
 * config with SchedulingConfigModule.createConfig, and rejects a null result through
 * ProviderChecks.checkNotNull.
 */
package transport;

import inject.InstanceFactory;
import inject.ProviderChecks;

import scheduling.SchedulingConfig;

import providers.InstanceProvider;

import time.Clock;

public final class NonNullProviderFactory implements InstanceFactory {
    /**
     * Supplies the Clock that is passed to createConfig on every get.
     */
    private final InstanceProvider provider;

    public NonNullProviderFactory(InstanceProvider clockInstanceProvider) {
        this.provider = clockInstanceProvider;
    }

    public static SchedulingConfig provideSchedulingConfig(Clock clock) {
        return (SchedulingConfig) ProviderChecks.checkNotNull(SchedulingConfigModule.createConfig(clock),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static NonNullProviderFactory create(InstanceProvider clockInstanceProvider) {
        return new NonNullProviderFactory(clockInstanceProvider);
    }

    @Override
    public SchedulingConfig get() {
        return provideSchedulingConfig((Clock) this.provider.get());
    }
}
