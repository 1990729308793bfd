/*
 * Builds a CredentialsClient for one Api, casting the untyped options to the credentials options
 * type before passing them on with the looper, settings and callbacks.
 */
package clientfactory;

import app.ipc.CredentialsClient;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import settings.ClientSettings;

final class ModuleClientFactory extends Api.ClientBuilder {
    @Override
    public final Api.Client createClient(Context context, Looper looper, ClientSettings clientSettings, Object apiOptions, ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener onFailedListener) {
        // A null passes this cast; options of any other type throw ClassCastException.
        AuthApi.CredentialsOptions options = (AuthApi.CredentialsOptions) apiOptions;
        return new CredentialsClient(context, looper, clientSettings, options, callbacks, onFailedListener);
    }
}
