/*
 * Keeps one cached device position and answers whether it lies inside, or near, a circular fence
 * given as latitude, longitude and a radius in meters. Fixes come from the fused location API when
 * Play services is available, and from the platform location manager otherwise. init must run
 * first because it creates both clients; until then every refresh does nothing. Fence checks read
 * only the cache. When the cache is stale or not good enough, they start a one-shot update whose
 * result arrives in onLocationChanged, replaces the cache and is passed on to registered
 * listeners. The pending-update flag is shared by both sources and stops a new request from being
 * issued while one is outstanding.
 */
package elreno.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.melrera.fan360.GeoFence;
import com.melrera.elreno.fan360.venue.Venue;

import java.util.ArrayList;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.util.MeasurementsUtil;

public class LocalLocationManager extends BaseNotificationManager<LocalLocationManager> implements
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener, com.google.android.gms.location.LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public interface NotInLocationRadiusCallback {

        void notInLocation(final Location endingLocation);
    }

    /**
     * Fixes older than five minutes (300,000 ms) are expired: isExpiredLocation returns true and
     * fence checks ask for a new position.
     */
    private static final int MAX_LOCATION_AGE = 5 * 60 * 1000;

    /**
     * A fix that has not expired must be more than 15 seconds old before notInLocation asks for a
     * newer one, which limits how often requests go out.
     */
    private static final int MIN_LOCATION_AGE = 15 * 1000;

    /**
     * The buffer zone is twice the fence radius, raised to at least 1500 m. When that would exceed
     * 10000 m, the radius times 1.05 is used instead.
     */
    private static final Double LOCATION_UPDATE_DISTANCE_MULTIPLIER = 2.0;

    private static final Double LOCATION_UPDATE_MIN_FAR_DISTANCE = 1500.0;

    private static final Double LOCATION_UPDATE_MAX_FAR_DISTANCE = 10000.0;

    private static final Double LOCATION_UPDATE_BIG_GEOFENCE_DISTANCE_MULTIPLIER = 1.05;

    /**
     * Fused-API client. It is null when Play services is unavailable or after a suspended
     * connection, and then checkLocation uses the platform manager path.
     */
    private GoogleApiClient mLocationClient;

    private LocationManager mLocationManager;

    /**
     * Created on the first addLocationListener call. While it is null nobody has registered, and
     * each notifying loop checks for that.
     */
    private List<LocationListener> mListeners;

    /**
     * Last accepted fix; null until the first one arrives.
     */
    private Location mCurrentLocation;

    /**
     * True from issuing a one-shot request until onLocationChanged delivers a fix.
     */
    private boolean mPendingLocationUpdate;

    public LocalLocationManager() {
    }

    /**
     * Creates the location clients and then asks for a first fix. With the fused client, the first
     * call only starts connect, and the fix is read later in onConnected.
     */
    public void init() {
        checkPlayServices();

        update();
    }

    @Override
    public void update() {
        checkLocation(null);
    }

    /**
     * The same listener may be added more than once and is then notified once per registration.
     * Listeners get every changed fix and provider enable or disable events, on the thread that
     * delivers them.
     */
    public void addLocationListener(LocationListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<LocationListener>();
        }

        mListeners.add(listener);
    }

    /**
     * Returns false when no listener was ever added or this one is not registered.
     */
    public boolean removeLocationListener(LocationListener listener) {
        return mListeners != null && mListeners.remove(listener);
    }

    public boolean isInGeoFence(final GeoFence geofence,
                                final NotInLocationRadiusCallback callback) {
        return isInGeoFence(geofence, null, callback);
    }

    /**
     * The answer reflects only the cached fix. Any refresh started here arrives later, so a caller
     * sees the new state on a later call. A null geofence returns false without running the
     * callback or a refresh.
     */
    public boolean isInGeoFence(final GeoFence geofence,
                                final String preferredLocationProviderForNextUpdate,
                                final NotInLocationRadiusCallback callback) {
        boolean inRadius = false;

        if (geofence != null) {
            inRadius = isInLocalGeofence(new LocalLocationGeofence(geofence),
                                         preferredLocationProviderForNextUpdate,
                                         callback);
        }

        return inRadius;
    }

    public boolean isCloseToLocation(final com.melrera.elreno.fan360.common.Location location) {
        return isCloseToLocation(new LocalLocationGeofence(location));
    }

    public boolean isCloseToLocation(final GeoFence geofence) {
        return isCloseToLocation(new LocalLocationGeofence(geofence));
    }

    /**
     * The buffer zone contains the fence itself, so a position inside the fence also counts as
     * close. A fence with an unparsed coordinate or no radius returns false.
     */
    private boolean isCloseToLocation(final LocalLocationGeofence geofence) {
        if (geofence.latitude == null || geofence.longitude == null || geofence.radius == null) {
            return false;
        }
        final float bufferDistance = getLocationBufferZoneDistance(geofence);
        final float distance = getDistanceFromCurrentLocation(geofence);
        return distance < bufferDistance;
    }

    /**
     * Inside the fence, the position is refreshed only if the fix has expired. Outside the fence,
     * which includes having no fix or an incomplete fence, notInLocation runs the callback and
     * decides whether to refresh.
     */
    private boolean isInLocalGeofence(final LocalLocationGeofence geofence,
                                      final String preferredLocationProviderForNextUpdate,
                                      NotInLocationRadiusCallback callback) {
        boolean inRadius = checkUserInLocalGeofence(geofence);

        if (inRadius) {
            if (isExpiredLocation(mCurrentLocation)) {
                checkLocation(null);
            }
        } else {
            notInLocation(geofence, preferredLocationProviderForNextUpdate, callback);

            inRadius = false;
        }

        return inRadius;
    }

    public boolean isInLocation(final com.melrera.elreno.fan360.common.Location location,
                                final NotInLocationRadiusCallback callback) {
        return isInLocation(location, null, callback);
    }

    public boolean isInLocation(final com.melrera.elreno.fan360.common.Location location,
                                final String preferredLocationProviderForNextUpdate,
                                final NotInLocationRadiusCallback callback) {
        boolean inRadius = false;

        if (location != null) {
            inRadius = isInLocalGeofence(new LocalLocationGeofence(location),
                                         preferredLocationProviderForNextUpdate,
                                         callback);
        }

        return inRadius;
    }

    /**
     * Passes GPS as the provider for any follow-up request and passes no callback. Returns false
     * when there is no venue or it has no location.
     */
    public boolean isInVenue() {
        final Venue venue = ElrenoProxy.getInstance().getVenueManager().getVenue();
        return venue != null && venue.location != null && isInLocation(venue.location, LocationManager.GPS_PROVIDER, null);
    }

    public LocationManager getLocationManager() {
        return mLocationManager;
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * The callback runs first with the current fix, which may be null. A refresh follows when
     * there is no fix, when the fix has expired, or when the fix is over 15 s old and either lies
     * in the buffer zone or lies outside it but comes from neither the fused source nor the
     * effective provider. Example: a 30 s old network fix, GPS preferred, 5 km from a 200 m fence.
     * The buffer is 1500 m, so the fix is not too close, but its provider differs, so GPS is
     * requested.
     */
    private void notInLocation(final LocalLocationGeofence geofence,
                               final String preferredLocationProviderForNextUpdate,
                               final NotInLocationRadiusCallback callback) {
        if (callback != null) {
            callback.notInLocation(mCurrentLocation);
        }

        // A null or empty preference falls back to the network provider.
        final String effectiveLocationProvider = TextUtils.isEmpty(preferredLocationProviderForNextUpdate) ?
                                                 LocationManager.NETWORK_PROVIDER : preferredLocationProviderForNextUpdate;

        final boolean hasLocation = mCurrentLocation != null;

        boolean locationExpired = false;
        boolean tooClose = false;
        boolean forwardPriorityLocation = false;
        boolean hasOldEnoughLocation = false;

        if (hasLocation) {
            locationExpired = isExpiredLocation(mCurrentLocation);

            if (!locationExpired) {
                hasOldEnoughLocation = (System.currentTimeMillis() - mCurrentLocation.getTime()) > MIN_LOCATION_AGE;

                // check whether they are inside of our buffer zone (just outside of the geofence)
                if (hasOldEnoughLocation && geofence.latitude != null && geofence.longitude != null
                    && geofence.radius != null) {
                    final float distance = getDistanceFromCurrentLocation(geofence);
                    final float farAwayDistanceLimit = getLocationBufferZoneDistance(geofence);

                    tooClose = distance < farAwayDistanceLimit;

                    if (!tooClose) {
                        if (!TextUtils.isEmpty(mCurrentLocation.getProvider())) {
                            // When the user is far away, a fused fix or one already from the
                            // effective provider is good enough, so no new request is made. A fix
                            // with no provider name always forces one.
                            forwardPriorityLocation = !(mCurrentLocation.getProvider().equals("fused")
                                                        || mCurrentLocation.getProvider().equals(effectiveLocationProvider));
                        } else {
                            forwardPriorityLocation = true;
                        }
                    }
                }
            }
        }

        if (!hasLocation
            || locationExpired
            || (hasOldEnoughLocation && (tooClose || forwardPriorityLocation))) {
            // For an expired fix, checkLocation(null) picks the provider from the cached fix or
            // uses the fused API. Otherwise the effective provider is requested explicitly.
            if (locationExpired) {
                checkLocation(null);
            } else {
                checkLocation(effectiveLocationProvider);
            }
        }
    }

    /**
     * Examples: radius 400 gives 800, raised to 1500. Radius 3000 gives 6000. Radius 6000 gives
     * 12000, which is over 10000, so it becomes 6300.
     */
    private float getLocationBufferZoneDistance(final LocalLocationGeofence geofence) {
        float farAwayDistance =
                (float) ((geofence.radius * LOCATION_UPDATE_DISTANCE_MULTIPLIER));

        farAwayDistance = (float) Math.max(farAwayDistance, LOCATION_UPDATE_MIN_FAR_DISTANCE);

        // if it is still larger than the max, use a buffer only slightly larger than the geofence
        if (farAwayDistance > LOCATION_UPDATE_MAX_FAR_DISTANCE) {
            farAwayDistance =
                    (float) ((geofence.radius * LOCATION_UPDATE_BIG_GEOFENCE_DISTANCE_MULTIPLIER));
        }

        return farAwayDistance;
    }

    /**
     * Null is ignored. A fix with the same latitude, longitude and time as the cache counts as a
     * repeat, so reading the same last-known fix again does not notify listeners a second time.
     */
    private void setCurrentLocation(Location location) {
        if (location != null) {
            if ((mCurrentLocation == null)
                || (mCurrentLocation.getLongitude() != location.getLongitude())
                || (mCurrentLocation.getLatitude() != location.getLatitude())
                || (mCurrentLocation.getTime() != location.getTime())) {
                mCurrentLocation = location;

                if (mListeners != null) {
                    for (LocationListener listener : mListeners) {
                        listener.onLocationChanged(location);
                    }
                }
            }
        }
    }

    /**
     * The check is strictly less than the radius, so a point exactly on the edge is outside. No
     * fix or an incomplete fence gives false.
     */
    private boolean checkUserInLocalGeofence(LocalLocationGeofence geofence) {
        boolean radius = false;

        if (geofence != null &&
            geofence.radius != null && geofence.longitude != null && geofence.latitude != null) {
            if (mCurrentLocation != null) {
                final float distance = getDistanceFromCurrentLocation(geofence);

                radius = distance < geofence.radius;
            }
        }

        return radius;
    }

    private float getDistanceFromCurrentLocation(final LocalLocationGeofence geofence) {
        return getDistanceFromLocation(geofence, mCurrentLocation);
    }

    /**
     * distanceBetween writes the distance in meters into results[0]. The location passed in must
     * be non-null.
     */
    private float getDistanceFromLocation(final LocalLocationGeofence geofence,
                                          final Location location) {
        float[] results = new float[1];
        Location.distanceBetween(geofence.latitude, geofence.longitude,
                                 location.getLatitude(), location.getLongitude(), results);

        return results[0];
    }

    /**
     * Puts two input shapes into nullable doubles. If any field stays null, the checks treat the
     * fence as unusable.
     */
    private static class LocalLocationGeofence {

        Double latitude;

        Double longitude;

        Double radius;

        /**
         * Latitude and longitude are parsed from strings, and text that cannot be parsed leaves
         * the field null. The radius is cut to a whole number through intValue, so 150.7 becomes
         * 150.0.
         */
        LocalLocationGeofence(final GeoFence geofence) {
            if (geofence != null) {
                if (!TextUtils.isEmpty(geofence.latitude)) {
                    try {
                        latitude = Double.parseDouble(geofence.latitude);
                    } catch (NumberFormatException nfe) {
                        // ignored
                    }
                }

                if (!TextUtils.isEmpty(geofence.longitude)) {
                    try {
                        longitude = Double.parseDouble(geofence.longitude);
                    } catch (NumberFormatException nfe) {
                        // ignored
                    }
                }

                if (geofence.radius != null) {
                    radius = (double) geofence.radius.intValue();
                }
            }
        }

        /**
         * The radius goes through MeasurementsUtil.convertToMeters. If that returns null, the
         * radius stays null.
         */
        LocalLocationGeofence(final com.melrera.elreno.fan360.common.Location location) {
            if (location != null) {
                if (location.longitude != null) {
                    longitude = location.longitude;
                }

                if (location.latitude != null) {
                    latitude = location.latitude;
                }

                if (location.radius != null) {
                    Double rawRadius = MeasurementsUtil.convertToMeters(location.radius);

                    if (rawRadius != null) {
                        radius = rawRadius;
                    }
                }
            }
        }
    }

    /**
     * Returns true only for SUCCESS. Any other result makes this class use the platform manager
     * alone.
     */
    private boolean servicesConnected() {
        // Check that Google Play services is available
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(ElrenoProxy.getInstance().getApplicationContext());

        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * The provider is the explicit preference, or else the cached fix's provider. The fused API is
     * used unless that provider is GPS. When connected, the last fused fix is taken if it is fresh
     * and no provider was chosen, or if a request is already pending; otherwise one high-accuracy
     * single update is requested. A named provider on the cached fix therefore leads to a new
     * request. When the client is not connected and not connecting, connect starts, and
     * onConnected calls back in here.
     */
    private void checkLocation(final String preferredProvider) {
        if (mLocationClient != null || mLocationManager != null) {
            String effectiveLocationProvider = preferredProvider;
            if (mCurrentLocation != null && effectiveLocationProvider == null) {
                effectiveLocationProvider = mCurrentLocation.getProvider();
            }

            // the fused location API is used unless GPS is explicitly preferred or it is unavailable
            if (mLocationClient != null && (effectiveLocationProvider == null || !effectiveLocationProvider.equals(LocationManager.GPS_PROVIDER))) {
                if (mLocationClient.isConnected()) {
                    Location location = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
                    if ((location != null && !isExpiredLocation(location)
                         && effectiveLocationProvider == null)
                        || mPendingLocationUpdate) {
                        setCurrentLocation(location);
                    } else {
                        LocationRequest locationRequest = LocationRequest.create();

                        locationRequest.setNumUpdates(1);
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                        mPendingLocationUpdate = true;

                        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient,
                                                                                 locationRequest,
                                                                                 this);
                    }
                } else if (!mLocationClient.isConnecting()) {
                    mLocationClient.connect();
                }
            } else {
                checkOldLocationManager(effectiveLocationProvider);
            }
        }
    }

    /**
     * With an expired cache and no preference, the last GPS fix is adopted. With a preference that
     * is enabled and nothing pending, a single update is requested from it; otherwise the last
     * network fix is adopted. With a fresh cache, a preference and nothing pending, the preferred
     * provider is requested, plus the network provider if the preferred one is disabled. With a
     * fresh cache and no preference, nothing happens.
     */
    private void checkOldLocationManager(final String preferredProvider) {
        final Location lastGpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (isExpiredLocation(mCurrentLocation)) {
            if (preferredProvider == null) {
                setCurrentLocation(lastGpsLocation);
            } else {
                final List<String> enabledProviders = mLocationManager.getProviders(true);

                if (enabledProviders != null &&
                    !enabledProviders.isEmpty() &&
                    mLocationManager.isProviderEnabled(preferredProvider) &&
                    !mPendingLocationUpdate) {
                    // Removes earlier registrations of this listener before the new single
                    // request, so only the new request delivers to it.
                    mLocationManager.removeUpdates(this);
                    mPendingLocationUpdate = true;

                    // A null looper means callbacks arrive on the calling thread's looper.
                    mLocationManager.requestSingleUpdate(preferredProvider, this, null);

                } else {
                    setCurrentLocation(mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                }
            }
        } else if (preferredProvider != null && !mPendingLocationUpdate) {
            final List<String> enabledProviders = mLocationManager.getProviders(true);

            if (enabledProviders != null && !enabledProviders.isEmpty()) {
                mLocationManager.removeUpdates(this);
                mPendingLocationUpdate = true;

                mLocationManager.requestSingleUpdate(preferredProvider, this, null);

                // fall back to the network provider when the preferred one is disabled
                if (!mLocationManager.isProviderEnabled(preferredProvider)) {
                    mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
                }
            }
        }
    }

    /**
     * The platform manager is always fetched. The fused client is only built here; it connects
     * later in checkLocation.
     */
    private void checkPlayServices() {
        mLocationManager =
                (LocationManager) ElrenoProxy.getInstance().getApplicationContext()
                        .getSystemService(Context.LOCATION_SERVICE);

        if (servicesConnected()) {
            mLocationClient = new GoogleApiClient.Builder(ElrenoProxy.getInstance().getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        } else {
            mLocationClient = null;
        }
    }

    /**
     * A null fix counts as expired. Example: a fix taken 6 minutes ago is 360,000 ms old, which is
     * over 300,000, so it has expired.
     */
    private boolean isExpiredLocation(Location location) {
        return location == null || (System.currentTimeMillis() - location.getTime()) > MAX_LOCATION_AGE;
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        //not much we can do here...
    }

    /**
     * Once connected, the check runs again to read the last fused fix or request one.
     */
    @Override
    public void onConnected(final Bundle bundle) {
        checkLocation(null);
    }

    @Override
    public void onDisconnected() {
        stopRecurringFetch();
    }

    /**
     * Fused and platform deliveries both arrive here. Clearing the flag lets the next check issue
     * a new request.
     */
    @Override
    public void onLocationChanged(Location location) {
        mPendingLocationUpdate = false;
        setCurrentLocation(location);
    }

    @Override
    public void onStatusChanged(final String s,
                                final int i,
                                final Bundle bundle) {
        //nothing to do here
    }

    /**
     * Provider events come only from platform-manager registrations and are passed to each
     * listener.
     */
    @Override
    public void onProviderEnabled(final String provider) {
        if (mListeners != null) {
            for (LocationListener listener : mListeners) {
                listener.onProviderEnabled(provider);
            }
        }
    }

    @Override
    public void onProviderDisabled(final String provider) {
        if (mListeners != null) {
            for (LocationListener listener : mListeners) {
                listener.onProviderDisabled(provider);
            }
        }
    }

    /**
     * Later checks then take the platform manager path. The client is rebuilt only when init runs
     * again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mLocationClient = null;
    }

}
