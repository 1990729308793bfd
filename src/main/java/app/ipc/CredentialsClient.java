/*
 * Connects to a remote credentials service through the inherited client base by supplying an
 * interface descriptor, a start action string, a version number and a connect-time Bundle. The
 * constructor fixes the options once, so every Bundle returned by z carries the same request
 * token. r turns the binder received on connection into a CredentialsService.
 */
package app.ipc;

import app.api.ApiClient;
import app.auth.AuthConfig;
import app.common.ClientConfig;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class CredentialsClient extends com.google.android.gms.common.internal.c_2 {
    private final AuthConfig.CredentialsOptions credentialsOptions;

    public CredentialsClient(Context context, Looper looper, ClientConfig settings, AuthConfig.CredentialsOptions options,
                             ApiClient.ConnectionListener connectedListener, ApiClient.FailureListener failedListener) {
        super(context, looper, 68, settings, connectedListener, failedListener);
        // A null options argument falls back to DEFAULT before the token from RequestTokens.create
        // is added.
        AuthConfig.CredentialsOptions.Builder builder = new AuthConfig.CredentialsOptions.Builder(
                options == null ? AuthConfig.CredentialsOptions.DEFAULT : options);
        builder.setRequestToken(RequestTokens.create());
        this.credentialsOptions = builder.build();
    }

    @Override
    protected final String D() {
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    protected final String E() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final int h() {
        return 12800000;
    }

    @Override
    protected final IInterface r(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // The lookup uses the same descriptor that D returns; an in-process CredentialsService is
        // used directly, and any other binder is wrapped in a CredentialsServiceProxy.
        IInterface existing = binder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
        if (existing instanceof CredentialsService) {
            return (CredentialsService) existing;
        }
        return new CredentialsServiceProxy(binder);
    }

    @Override
    protected final Bundle z() {
        return credentialsOptions.toBundle();
    }
}
