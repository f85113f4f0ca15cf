// Stand-in for Google Play services: not the real SDK, only what this app calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The fused location API, served from Android's own LocationManager. Locations are handed on as
 * copies whose provider is "fused".
 */
public class FusedLocationProviderApi {

    private static final String FUSED_PROVIDER = "fused";

    FusedLocationProviderApi() {
    }

    /**
     * The newest last known location of the enabled providers, or null when none has one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = getLocationManager(client);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last == null ? null : asFused(last);
    }

    /**
     * Asks the best enabled provider (fine accuracy for PRIORITY_HIGH_ACCURACY, coarse otherwise)
     * for the request's number of updates, delivered on the calling thread's Looper. With no
     * enabled provider nothing is requested.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        final LocationManager manager = getLocationManager(client);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
        String provider = manager.getBestProvider(criteria, true);
        if (provider == null) {
            return;
        }

        final int numUpdates = request.getNumUpdates();
        manager.requestLocationUpdates(provider, 0, 0, new android.location.LocationListener() {
            private int mDelivered;

            @Override
            public void onLocationChanged(Location location) {
                mDelivered++;
                if (mDelivered >= numUpdates) {
                    manager.removeUpdates(this);
                }
                listener.onLocationChanged(asFused(location));
            }
        });
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location asFused(Location location) {
        Location fused = new Location(location);
        fused.setProvider(FUSED_PROVIDER);
        return fused;
    }
}
