// Stand-in for Google Play services' GoogleApiClient (not served here): connects when Play services
// are present on the device (GoogleApiAvailability), else fails with that status.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final Context context;
    private final List<Api> apis;
    private boolean connected;

    private GoogleApiClient(Context context, List<Api> apis) {
        this.context = context;
        this.apis = apis;
    }

    public Context getContext() {
        return context;
    }

    public boolean hasApi(Api api) {
        return apis.contains(api);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * There is no main-thread check here, unlike Play services, whose blockingConnect throws
     * IllegalStateException on the UI thread.
     */
    public ConnectionResult blockingConnect() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        connected = status == ConnectionResult.SUCCESS;
        return new ConnectionResult(status);
    }

    public void disconnect() {
        connected = false;
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, apis);
        }
    }
}
