/*
 * Runs once per log call: it casts its two arguments to the service client and the task
 * completion, and sends the stored data through the result of client.C() cast to
 * TelemetryServiceProxy. Only then does it complete the task with null, so an exception in
 * logTelemetry leaves the task unset.
 */
package app.telemetry;

import results.TaskCompletion;

import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.TelemetryData;

import calls.RemoteCall;

public final class TelemetryRequestCallback implements RemoteCall {
    public final TelemetryData telemetryData;

    public TelemetryRequestCallback(TelemetryData data) {
        this.telemetryData = data;
    }

    @Override
    public final void accept(Object o, Object o2) {
        TelemetryData data = this.telemetryData;
        BaseGmsClient client = (TelemetryServiceClient)o;
        TaskCompletion source = (TaskCompletion)o2;
        int version = TelemetryClient.DEFAULT_VERSION;
        ((TelemetryServiceProxy)client.C()).logTelemetry(data);
        source.setResult(null);
    }
}
