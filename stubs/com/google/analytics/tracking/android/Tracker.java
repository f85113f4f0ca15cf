// Stand-in for Google Analytics (EasyTracker): not the real SDK, only what this app calls.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Records analytics hits. The stand-in sends nothing; it only keeps the names of the views it is
 * told about.
 */
public class Tracker {

    private final List<String> mViews = new ArrayList<String>();

    Tracker() {
    }

    public void sendView(String appScreen) {
        mViews.add(appScreen);
    }
}
