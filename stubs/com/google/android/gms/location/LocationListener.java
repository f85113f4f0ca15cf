// Stand-in for Google Play services: not the real SDK, only what this app calls.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives the locations requested from {@link FusedLocationProviderApi}.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
