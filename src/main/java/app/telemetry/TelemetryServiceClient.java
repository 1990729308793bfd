/*
 * Connection client for the telemetry service. It supplies the interface descriptor and start
 * action strings, turns the service's binder into a TelemetryServiceProxy, and sends the options
 * as a bundle. The requestFactory options are fixed at construction, and z converts them to a new
 * bundle on each call.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.GmsClient;

import calls.ConnectionCallbacks;
import calls.ConnectionFailedListener;
import features.Features;
import logging.ClientSettings;
import logging.TelemetryOptions;

public final class TelemetryServiceClient extends GmsClient {

    private final TelemetryOptions requestFactory;

    public TelemetryServiceClient(Context context, Looper looper, ClientSettings aVar, TelemetryOptions telemetry, ConnectionCallbacks looper2, ConnectionFailedListener h2) {
        super(context, looper, 270, aVar, looper2, h2);
        this.requestFactory = telemetry;
    }

    /**
     * This descriptor must match the one createServiceInterface passes to queryLocalInterface.
     */
    @Override
    protected final String D() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String E() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean H() {
        return true;
    }

    @Override
    public final int h() {
        return  203400000;
    }

    /**
     * A null binder gives null. A binder in the same process whose local interface is already a
     * TelemetryServiceProxy is reused. Any other binder, including a remote one, for which
     * queryLocalInterface returns null, is wrapped in a new proxy.
     */
    @Override
    protected final IInterface createServiceInterface(IBinder iBinder) {
        TelemetryServiceProxy telemetryImpl;
        if (iBinder == null) {
            telemetryImpl = null;
        } else {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            if (queryLocalInterface instanceof TelemetryServiceProxy) {
                telemetryImpl = (TelemetryServiceProxy) queryLocalInterface;
            } else {
                telemetryImpl = new TelemetryServiceProxy(iBinder);
            }
        }
        return telemetryImpl;
    }

    @Override
    public final Feature[] u() {
        return Features.API_FEATURES;
    }

    @Override
    protected final Bundle z() {
        return this.requestFactory.toBundle();
    }
}
