/*
 * A client for the "ClientTelemetry.API" API. The static block builds one key, one builder and one
 * Api object shared by every instance. log wraps the data in a TelemetryCallback, submits it and
 * returns the resulting Task.
 */
package app.telemetry;

import tasks.Task;

import android.content.Context;

import api.Api;
import api.ApiBase;

import features.TelemetryFeatures;

import service.TelemetryData;
import service.TelemetryInterface;
import service.TelemetryOptions;

public final class TelemetryClient extends ApiBase implements TelemetryInterface {
    public static final int apiVersion;
    private static final Api.ClientKey clientKey;
    private static final Api.ClientBuilder clientBuilder;
    private static final Api telemetryApi;

    static {
        apiVersion = 0;
        Api.ClientKey clientKey2 = new Api.ClientKey();
        clientKey = clientKey2;
        clientBuilder = new TelemetryClientBuilder();
        telemetryApi = new Api("ClientTelemetry.API", clientBuilder, clientKey2);
    }

    public TelemetryClient(Context context, TelemetryOptions telemetryOptions) {
        super(context, telemetryApi, telemetryOptions, ApiBase.Settings.DEFAULT);
    }

    @Override
    public final Task log(TelemetryData telemetryData) {
        // The request is built with TelemetryFeatures.ALL, the value false and a TelemetryCallback
        // holding this data before it is submitted.
        com.google.android.gms.common.api.internal.c_2.a_2 builder = com.google.android.gms.common.api.internal.c_2.a();
        builder.d(TelemetryFeatures.ALL);
        builder.c(false);
        builder.b(new TelemetryCallback(telemetryData));
        return submit(builder.a());
    }
}
