/*
 * Builds a PlainClient for one Api from the context, looper, settings and connection callbacks it
 * receives.
 */
package clientfactory;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import client.PlainClient;
import settings.ClientSettings;

final class PlainClientFactory extends Api.ClientBuilder {
    @Override
    public final Api.Client createClient(Context context, Looper looper, ClientSettings clientSettings, Object apiOptions, ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener onFailedListener) {
        android.support.v4.media.a_2.a(apiOptions);
        // The client always gets null options; apiOptions reaches only the call on the line
        // before.
        return new PlainClient(context, looper, clientSettings, null, callbacks, onFailedListener);
    }
}
