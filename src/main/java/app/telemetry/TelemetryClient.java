/*
 * Sends TelemetryData through the ApiClient base to a bound telemetry service. The static block
 * builds a single Api from a new key and a TelemetryClientBuilder, and every instance shares it.
 * log wraps the data in a TelemetryRequestCallback and submits it as a task call that needs
 * Features.CALL_FEATURES, with automatic resolution of missing features turned off. The returned
 * Task completes once that callback sets its result.
 */
package app.telemetry;

import results.Task;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;

import api.Api;
import api.ApiClient;
import features.Features;
import logging.TelemetryLogger;
import logging.TelemetryOptions;

public final class TelemetryClient extends ApiClient implements TelemetryLogger {

    public static final int DEFAULT_VERSION = 0;
    private static final Api.ClientKey CLIENT_KEY;
    private static final Api.ClientBuilder CLIENT_BUILDER;
    private static final Api TELEMETRY_API;

    static {
        CLIENT_KEY = new Api.ClientKey();
        CLIENT_BUILDER = new TelemetryClientBuilder();
        TELEMETRY_API = new Api("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
    }

    public TelemetryClient(Context context, TelemetryOptions m2) {
        super(context, TELEMETRY_API, m2, ApiClient.Settings.DEFAULT);
    }

    @Override
    public final Task log(TelemetryData telemetryData) {
        TaskApiCall.Builder s = TaskApiCall.builder();
        s.setFeatures(Features.CALL_FEATURES);
        s.setAutoResolveMissingFeatures(false);
        s.run(new TelemetryRequestCallback(telemetryData));
        return submit(s.build());
    }
}
