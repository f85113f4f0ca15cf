// Stand-in for the Facebook Android SDK: not the real SDK, only what this app calls.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Follows an activity's lifecycle for Facebook login: while the activity is resumed, its callback
 * hears every state change of the active session, and activity results go to the active session.
 */
public class UiLifecycleHelper {

    private final Activity mActivity;
    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * Stand-in sessions live only in memory, so there is nothing to restore.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        Session.addActiveSessionCallback(mCallback);
    }

    public void onPause() {
        Session.removeActiveSessionCallback(mCallback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }

    /**
     * Nothing is saved, as nothing is restored in onCreate.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The callback was already removed in onPause.
     */
    public void onDestroy() {
    }
}
