// Stand-in for Google Analytics (EasyTracker): not the real SDK, only what this app calls.
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * The app-wide analytics entry point. The stand-in sends nothing; it only keeps the context it is
 * given and hands out one {@link Tracker}.
 */
public class EasyTracker {

    private static EasyTracker sInstance;
    private static Tracker sTracker;

    private Context mContext;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance() {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public static synchronized Tracker getTracker() {
        if (sTracker == null) {
            sTracker = new Tracker();
        }
        return sTracker;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
