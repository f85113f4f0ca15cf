// Stand-in for Google Play services: not the real SDK, only what this app calls.
package com.google.android.gms.common;

/**
 * The outcome of a Play services check or connection.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
