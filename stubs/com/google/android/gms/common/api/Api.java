// Stand-in for Google Play services: not the real SDK, only what this app calls.
package com.google.android.gms.common.api;

/**
 * Names one Play services API that a {@link GoogleApiClient} is built with.
 */
public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }
}
