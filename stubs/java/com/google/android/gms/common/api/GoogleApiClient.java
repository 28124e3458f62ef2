// Stand-in for Play services' GoogleApiClient: "connects" at once. A client with an API that needs
// a Google account (Plus.API) connects only when the phone holds one; others always connect.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.phone.PhoneAccounts;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /** Accepted and ignored: the phone's account grants every scope here. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new ArrayList<>(builder.apis);
        connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
    }

    /** The context the client was built with; the Plus stand-in reads accounts through it. */
    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Connects; the callbacks (onConnected(null) or onConnectionFailed) are posted to the main
     * looper. Does nothing if already connected.
     */
    public void connect() {
        if (connected) {
            return;
        }
        ConnectionResult result = tryConnect();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result.isSuccess()) {
                connected = true;
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(null);
                }
            } else {
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(result);
                }
            }
        });
    }

    /** Connects on the calling thread and returns the outcome; no callbacks are called. */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        if (connected) {
            return new ConnectionResult(ConnectionResult.SUCCESS);
        }
        ConnectionResult result = tryConnect();
        connected = result.isSuccess();
        return result;
    }

    public void disconnect() {
        connected = false;
    }

    private ConnectionResult tryConnect() {
        for (Api api : apis) {
            if (api.needsGoogleAccount()
                    && PhoneAccounts.first(context, PhoneAccounts.GOOGLE) == null) {
                // No resolution: signing in would need an account the phone does not hold.
                return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
            }
        }
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }
}
