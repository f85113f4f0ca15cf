// Stand-in for the Ooyala Android SDK: not the real SDK, only what this app calls.
package com.ooyala.android;

/**
 * Ties an {@link OoyalaPlayer} for a provider and domain to a layout, and keeps the layout's
 * fullscreen settings.
 */
public class OptimizedOoyalaPlayerLayoutController {

    private final OoyalaPlayer mPlayer;
    private boolean mFullscreen;
    private boolean mFullscreenButtonShowing = true;

    public OptimizedOoyalaPlayerLayoutController(OoyalaPlayerLayout layout, String providerCode, String domain) {
        mPlayer = new OoyalaPlayer(layout, providerCode, domain);
    }

    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
    }

    public void setFullscreenButtonShowing(boolean showing) {
        mFullscreenButtonShowing = showing;
    }

    public OoyalaPlayer getPlayer() {
        return mPlayer;
    }
}
