// Stand-in for the Ooyala Android SDK: not the real SDK, only what this app calls.
package com.ooyala.android;

import android.text.TextUtils;

import java.util.Observable;

/**
 * A player for one Ooyala video, given by its embed code. The stand-in only keeps the embed code,
 * shows it on its layout and keeps whether it is playing; it never finishes a video, so observers
 * get no notifications.
 */
public class OoyalaPlayer extends Observable {

    private final OoyalaPlayerLayout mLayout;
    private final String mProviderCode;
    private final String mDomain;
    private String mEmbedCode;
    private boolean mPlaying;
    private boolean mSuspended;

    OoyalaPlayer(OoyalaPlayerLayout layout, String providerCode, String domain) {
        mLayout = layout;
        mProviderCode = providerCode;
        mDomain = domain;
    }

    /**
     * Accepts any non-empty embed code; an empty one is refused and changes nothing.
     */
    public boolean setEmbedCode(String embedCode) {
        if (TextUtils.isEmpty(embedCode)) {
            return false;
        }
        mEmbedCode = embedCode;
        mPlaying = false;
        mLayout.showEmbedCode(embedCode);
        return true;
    }

    public void play() {
        mPlaying = true;
    }

    /**
     * Holds playback, as when the activity stops, until {@link #resume()}.
     */
    public void suspend() {
        mSuspended = true;
    }

    public void resume() {
        mSuspended = false;
    }
}
