// Stand-in for Google Play services: not the real SDK, only what this app calls.
package com.google.android.gms.location;

/**
 * How many location updates are wanted and how accurate they should be.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int mNumUpdates = Integer.MAX_VALUE;
    private int mPriority;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        mNumUpdates = numUpdates;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    int getNumUpdates() {
        return mNumUpdates;
    }

    int getPriority() {
        return mPriority;
    }
}
