/*
 * Supplies the package name for injection: each get() call reads a Context from the provider and
 * passes it to StorageModule.packageName.
 */
package app.storage;

import android.content.Context;

import di.Factory;
import di.ProviderChecks;
import inject.InstanceProvider;

public final class PackageNameFactory implements Factory {
    private final InstanceProvider contextProvider;

    public PackageNameFactory(InstanceProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static PackageNameFactory create(InstanceProvider contextProvider) {
        return new PackageNameFactory(contextProvider);
    }

    public static String providePackageName(Context context) {
        // A null package name fails in checkNotNull with this message instead of being returned.
        return (String) ProviderChecks.checkNotNull(StorageModule.packageName(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public String get() {
        return providePackageName((Context) contextProvider.get());
    }
}
