// Stand-in for Google Play services: not the real SDK, only what this app calls.
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * A client of Play services; only its listener types are used.
 */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
