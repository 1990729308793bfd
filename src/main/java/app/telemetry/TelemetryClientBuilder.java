/*
 * Creates the connection client for the Api. It casts the options object to TelemetryOptions, so
 * any other type throws ClassCastException, and hands every argument on to TelemetryServiceClient.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import api.Api;
import calls.ConnectionCallbacks;
import calls.ConnectionFailedListener;
import logging.ClientSettings;
import logging.TelemetryOptions;

final class TelemetryClientBuilder extends Api.ClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings aVar, Object obj, ConnectionCallbacks looper1, ConnectionFailedListener hVar) {
        TelemetryOptions b = (TelemetryOptions)obj;
        TelemetryServiceClient client = new TelemetryServiceClient(context, looper, aVar, b, looper1, hVar);
        return client;
    }
}
