/*
 * Stand-in for Google Play services' GoogleApiClient (play-services is not served here, and the
 * Drive Android API is shut down). Sign-in is not rebuilt: connect() always succeeds, and the
 * connection callbacks hear onConnected from a message posted to the main looper, so it arrives
 * after the calling code has run on, as it would from the service. The Drive classes beside it
 * keep the app folder on the device. Only the members BaseActivity uses.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    private static final String TAG = "GoogleApiClient";

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    /** Told when the client has connected or the connection was suspended. */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** Told when a connection attempt failed. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Builds a GoogleApiClient. */
    public static final class Builder {

        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        /** A builder for a client of the given context (the Drive app folder lives in its files dir). */
        public Builder(Context context) {
            mContext = context;
        }

        /** Adds an API; Drive is the only one served, and it is always there. */
        public Builder addApi(Api api) {
            return this;
        }

        /** Asks for a scope; there is no account to grant it, so nothing is asked. */
        public Builder addScope(Scope scope) {
            return this;
        }

        /** Registers callbacks for connection events. */
        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            mCallbacks.add(listener);
            return this;
        }

        /** Accepts a failure listener; connecting cannot fail here, so it is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** The client, not yet connected. */
        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks);
        }
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = DISCONNECTED;

    private final Runnable mReportConnected = new Runnable() {
        @Override
        public void run() {
            if (mState != CONNECTING) {
                return;
            }
            mState = CONNECTED;
            Log.d(TAG, "connected");
            for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                callbacks.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        mContext = context;
        mCallbacks = new ArrayList<>(callbacks);
    }

    /** The context the client was built with. */
    public Context getContext() {
        return mContext;
    }

    /** Connects; onConnected follows on the main looper. Does nothing while connecting or connected. */
    public void connect() {
        if (mState != DISCONNECTED) {
            return;
        }
        mState = CONNECTING;
        mHandler.post(mReportConnected);
    }

    /** Disconnects; a connect still under way is dropped and reports nothing. */
    public void disconnect() {
        mHandler.removeCallbacks(mReportConnected);
        mState = DISCONNECTED;
    }

    /** True once onConnected has been reported and until disconnect. */
    public boolean isConnected() {
        return mState == CONNECTED;
    }

    /** Adds callbacks for later connection events; callbacks already registered are not added twice. */
    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        if (!mCallbacks.contains(listener)) {
            mCallbacks.add(listener);
        }
    }

    /** Removes callbacks added by the builder or registerConnectionCallbacks. */
    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        mCallbacks.remove(listener);
    }

    /**
     * Switching account: there is no signed-in account to clear, and no account picker to
     * reconnect through, so the client disconnects; a later connect() signs in again.
     */
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        disconnect();
        return new PendingResult<>(new Status(0));
    }
}
