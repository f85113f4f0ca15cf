/*
 * Plays one video full screen through the Ooyala player, using the embed and provider codes from
 * the launch extras. The layout view is found in onCreate and the codes are read in parseExtras.
 * onPostCreate then builds the player controller from both, starts playback and registers this
 * activity as the player's observer. onStop and onRestart suspend and resume the player, and a
 * playCompleted notification closes the screen. In landscape, back first forces portrait, and an
 * orientation listener lifts that lock once the device is held near upright.
 */
package elreno.module.media.ooyala;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;

import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;
import com.ooyala.android.OptimizedOoyalaPlayerLayoutController;
import com.melrera.elreno.module.media.R;

import java.util.Observable;
import java.util.Observer;

import elreno.module.ModuleActivity;

/**
 * Used to play a video using the Ooyala SDK.
 */
public class MediaVideoOoyalaSDKActivity extends ModuleActivity implements Observer {
    private static final String DOMAIN = "www.ooyala.com";
    public static final String EMBED_CODE = "embedCode";
    public static final String PROVIDER_CODE = "providerCode";

    private OoyalaPlayerLayout playerLayout;
    private OoyalaPlayer mPlayer;
    private String embedCode;
    private String providerCode;

    /**
     * Used since we don't set our screen orientation. Activity remembers how it was set at the last point, so we're
     * forcing it back into portrait after we've finished.
     */
    private OrientationEventListener mPortraitOrientationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        playerLayout = (OoyalaPlayerLayout)findViewById(R.id.playerLayout);
    }

    @Override
    public int getContentResourceID() {
        return R.layout.media_video_ooyala_sdk_activity;
    }

    @Override
    public void parseExtras(final Bundle extras) {
        super.parseExtras(extras);

        // Both codes are read together when either key is present, so a missing one becomes null;
        // with neither key present the fields keep their earlier values.
        if ((extras != null) && (extras.containsKey(EMBED_CODE) || extras.containsKey(PROVIDER_CODE))) {
            embedCode = extras.getString(EMBED_CODE);
            providerCode = extras.getString(PROVIDER_CODE);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The controller gets providerCode and the fixed DOMAIN, and its player then gets
        // embedCode, so both parseExtras values feed this step.
        OptimizedOoyalaPlayerLayoutController playerLayoutController = new OptimizedOoyalaPlayerLayoutController(
                                                                               playerLayout, providerCode, DOMAIN);
        playerLayoutController.setFullscreen(true);
        playerLayoutController.setFullscreenButtonShowing(false);

        mPlayer = playerLayoutController.getPlayer();
        // A rejected embed code shows the generic error instead of playing, but the observer is
        // still added below.
        if (mPlayer.setEmbedCode(embedCode)) {
            mPlayer.play();
        } else {
            showStatusError(R.string.status_msg_generic_error);
        }

        mPlayer.addObserver(this);

        mPortraitOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Fires only near upright or upside down: 1 to 29, 151 to 209, or above 330
                // degrees. A reading of 90 keeps the portrait lock, and exactly 0 or the unknown
                // reading of -1 is ignored.
                if (((orientation > 0) && (orientation < 30)) ||
                        ((orientation > 150) && (orientation < 210)) ||
                        (orientation > 330)) {
                    // Unlocking and then disabling hands rotation back to the sensor and stops
                    // further callbacks until back is pressed again in landscape.
                    MediaVideoOoyalaSDKActivity.this.setRequestedOrientation(ActivityInfo
                                    .SCREEN_ORIENTATION_UNSPECIFIED);
                    mPortraitOrientationListener.disable();
                }
            }
        };
        // A relaunch caused by the portrait request in onBackPressed keeps that request, while
        // onDestroy disabled the old listener, so this instance watches for upright again.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mPortraitOrientationListener.enable();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // mPlayer is only assigned in onPostCreate, so it can still be null here.
        if (mPlayer != null) {
            mPlayer.suspend();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        if (mPlayer != null) {
            mPlayer.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mPortraitOrientationListener != null) {
            mPortraitOrientationListener.disable();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In landscape the first back press only requests portrait and starts the listener; the
        // next press, now in portrait, leaves normally.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mPortraitOrientationListener.enable();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The player sends event names as notification data; reaching the end of the video closes
        // the activity.
        if (data.equals("playCompleted")) {
            finish();
        }
    }

}
