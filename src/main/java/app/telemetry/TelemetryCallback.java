/*
 * Runs a telemetry log call on a connected client. It casts its two arguments to the client and
 * the task source, logs the stored data through the client's TelemetryApi service, then completes
 * the task.
 */
package app.telemetry;

import tasks.TaskCompletionSource;

import calls.ResultCallback;

import service.BaseClient;
import service.TelemetryData;

public final class TelemetryCallback implements ResultCallback {
    public final TelemetryData telemetryData;

    public TelemetryCallback(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        BaseClient client = (TelemetryServiceClient) obj;
        TaskCompletionSource taskSource = (TaskCompletionSource) obj2;
        int version = TelemetryClient.apiVersion;
        ((TelemetryApi) client.getService()).log(telemetryData);
        // The task completes with null right after log returns, so callers waiting on it learn
        // only that the call was made.
        taskSource.setResult(null);
    }
}
