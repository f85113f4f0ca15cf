package elreno.module.media.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.elreno.fan360.common.Broadcast;
import com.melrera.elreno.fan360.common.Region;
import com.melrera.elreno.fan360.common.Stream;
import com.melrera.elreno.module.media.R;

import elreno.ElrenoProxy;
import elreno.manager.LocalLocationManager;
import elreno.module.media.utils.RadioUtils;
import elreno.setting.ElrenoSettings;
import elreno.util.LocalizedStringUtil;
import elreno.util.ResourceUtil;
import elreno.view.googleCard.ElrenoCardView;

/**
 * Card for a Broadcast's audio stream that drives the bound RadioService. It also listens for
 * location so that a geofenced stream gets play controls only inside an inclusive region.
 */
public class RadioCardView extends ElrenoCardView<Broadcast> implements RadioService.OnRadioServiceStateChangedListener, LocationListener {

    public static final int TYPE = 90;

    private boolean mCanPlay;
    private TextView mDescription;
    private ImageView mPlayPause;
    private RadioService mRadioService;
    private boolean mServiceBound;
    /**
     * Set when offscreenMode drops a bind that had not connected yet, so the next show binds again.
     */
    private boolean mBindDropped;
    private Stream mStream;
    /**
     * Starts true so a tap before any location result opens the system location settings instead
     * of playing. okToPlayStream and checkLocation clear it.
     */
    private boolean mNeedsLocation = true;
    private LocalLocationManager mLocationManager;
    private boolean mOffscreenMode;
    private ElrenoSettings mSettings;

    /**
     * This impl of {@link android.content.ServiceConnection} handles all the logic
     * for setting up the background service that will play the radio. View animations and updates
     * will be handled in the {@link RadioService.OnRadioServiceStateChangedListener} interface.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRadioService = null;
            //signify that the service is unbound
            mServiceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //get a reference to the service
            mRadioService = ((RadioService.RadioBinder) service).getService();
            //set a reference to this card so we can get animation callbacks
            mRadioService.setOnRadioServiceStateChangedListener(RadioCardView.this);
            //get the current broadcast data so we can check the end time and if we should
            //initialize the data into the service
            Broadcast object = getData();
            //if the broadcast and stream data is not null, initialize the data source
            if (object != null && mStream != null) {
                if (object.endTime != null) {
                    mRadioService.setEndTime(getData().endTime);
                }
                // The two-argument overload plays once the player is prepared, so the button
                // switches to its stop image right away.
                mRadioService.setDataSource(object, mStream);

                showPlay();

                // mStream only holds a stream waiting for the service. Once handed over it is
                // dropped, and checkLocation reads the stream from the service until killService
                // puts it back.
                mStream = null;
            }
        }
    };

    public RadioCardView(Context context) {
        this(context, null);
    }

    public RadioCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.new_media_radio_card_view, this);
        TextView title = ((TextView)findViewById(R.id.title));
        int resId = ResourceUtil.getBrandedResourceIdByName(
                "radio_card_title",
                ResourceUtil.ResourceType.STRING);
        // check if this exists; if so, we will override our card's title
        if (resId != 0) {
            title.setText(resId);
        }

        mDescription = (TextView)findViewById(R.id.description);
        mPlayPause = (ImageView)findViewById(R.id.playPause);
        // Picks up an already running service so the button shows the current playback before any
        // data is set. mSettings is not read on this path, so it can be assigned after.
        resumeOnScreenState();

        mSettings = ElrenoProxy.getInstance().getSettings();
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    protected boolean shouldUpdate(Broadcast oldValue, Broadcast newValue) {
        // oldValue must be non-null here; a null oldValue throws.
        return !oldValue.equals(newValue);
    }

    @Override
    protected void initialize() {
        resumeOnScreenState();
        initializeBroadcast();
    }

    @Override
    protected boolean isValidObject(Broadcast object) {
        // A broadcast with no audio stream makes the card invalid.
        return object != null && RadioUtils.getAudioStream(object) != null;
    }

    /**
     * Passes the broadcast's audio stream to the service, or keeps it until the service binds. It
     * then shows play controls or runs a location check. A stream whose URL matches the pending
     * one does not set the data source again.
     */
    public void initializeBroadcast() {
        Broadcast object = getData();
        Stream stream = RadioUtils.getAudioStream(object);

        if (object != null && stream != null) {
            //if the stream we need to switch to is different than what was playing previously...
            if (!TextUtils.isEmpty(stream.url) && (mStream == null || TextUtils.isEmpty(mStream.url) || !mStream.url.equals(stream.url))) {
                //if the service is bound set the data source and clear out any previous references to streams
                if (mRadioService != null) {
                    // The service itself skips re-preparing when it already holds a stream with
                    // this URL.
                    mRadioService.setDataSource(object, stream);
                    mStream = null;
                }
                //otherwise store the current stream for use once the service is bound
                else {
                    mStream = stream;
                }

                //make sure we know if we CAN or CANNOT play this stream as it relates to location
                if (stream.geofences != null && !stream.geofences.isEmpty()) {
                    // A non-empty geofence list must pass a location check before the play button
                    // appears.
                    checkLocation();
                }
                else {
                    okToPlayStream(stream);
                }
            }
            //otherwise update the view based on the given stream
            else {
                if (stream != null && (stream.geofences == null || stream.geofences.isEmpty())) {
                    okToPlayStream(stream);
                }
                else {
                    checkLocation();
                }
            }
        }
        else {
            // Reached with no broadcast or no audio stream. checkLocation then acts only if the
            // service already holds a broadcast and stream.
            if (stream != null && (stream.geofences == null || stream.geofences.isEmpty())) {
                okToPlayStream(stream);
            }
            else {
                checkLocation();
            }
        }
    }

    /**
     * Does nothing unless a pending stream or the service's current stream exists. In that case
     * mNeedsLocation is left as it was.
     */
    private void checkLocation() {
        //we have a current broadcast to play or some radio service data
        if (getData() != null && mStream != null || mRadioService != null && mRadioService.getCurrentBroadcast() != null && mRadioService.getCurrentStream() != null) {
            // Prefers the service's stream whenever the service holds one.
            Stream toCheck = mRadioService == null || mRadioService.getCurrentStream() == null ? mStream : mRadioService.getCurrentStream();
            // Check our setting to see if we should ignore location
            if (mSettings.getMediaIgnoreLocation() || toCheck.geofences == null) {
                okToPlayStream(toCheck);
            }
            else {
                if (mLocationManager == null) {
                    mLocationManager = ElrenoProxy.getInstance().getLocalLocationManager();
                }
                // Only inclusive regions with a location are checked, and the first match enables
                // play and ends the loop. Each region that does not match overwrites the message,
                // so the last one checked decides what is shown.
                int errorMessage = 0;
                for (Region geoFence : toCheck.geofences) {
                    //sanity check if we are in a circle geo fence
                    if (geoFence.inclusive && geoFence.location != null) {
                        //if a location is pulled back, then this is the location
                        boolean inLocation = mLocationManager.isInLocation(geoFence.location, "gps", null);
                        if (inLocation) {
                            errorMessage = 0;
                            okToPlayStream(toCheck);
                            break;
                        }
                        else {
                            Location location = mLocationManager.getCurrentLocation();
                            // A fix near the region that did not come from the "gps" provider
                            // shows the still-processing message, not the out-of-range one.
                            if (location != null && mLocationManager.isCloseToLocation(geoFence.location) && (TextUtils.isEmpty(location.getProvider()) || !location.getProvider().equals("gps"))) {
                                errorMessage = R.string.radio_error_location_processing;
                            }
                            else {
                                errorMessage = R.string.radio_error_outside_range;
                            }
                        }
                    }
                }
                if (errorMessage != 0) {
                    setErrorMessage(errorMessage);
                }
            }
            // Set even when no region matched, so later taps do not reopen location settings and
            // onProviderDisabled shows no message.
            mNeedsLocation = false;
        }
    }

    /**
     * Hides the button and stops the service so a stream outside the allowed area does not keep
     * playing.
     */
    private void setErrorMessage(int message) {
        mCanPlay = false;

        setText(message);

        mPlayPause.setVisibility(View.GONE);

        killService();
    }

    private void okToPlayStream(Stream toCheck) {
        mCanPlay = true;
        mNeedsLocation = false;

        setText(LocalizedStringUtil.getString(toCheck.display));

        mPlayPause.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCardClicked() {
        //check to see if we need the user to enable GPS
        if (mNeedsLocation) {
            Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            getContext().startActivity(i);
            return;
        }
        //if the user tapped on us and we can play this stream
        else if (mCanPlay) {
            if (!mServiceBound) {
                bindRadioService();
            }

            // bindService connects asynchronously, so right after the first bind mRadioService can
            // still be null. In that case this tap only starts the service, and onServiceConnected
            // sets the data source, which plays.
            if (mRadioService != null) {
                //if it is playing, then we'll stop it..
                if (mRadioService.isPlaying()) {
                    stop();
                } else {
                    play();
                }
            }
            //otherwise we'll start the service..
            else {
                // A started service keeps running after the card unbinds (it returns
                // START_STICKY).
                Intent i = new Intent(getContext(), RadioService.class);
                getContext().startService(i);
            }
        }
    }

    private void stop() {
        if (mRadioService.isPlaying()) {
            mRadioService.stopRadio();
        }

        showStop();
    }

    private void showStop() {
        if (mPlayPause != null) {
            mPlayPause.setImageResource(R.drawable.broadcast_play_btn);
        }
    }

    private void play() {
        if (!mRadioService.isPlaying()) {
            mRadioService.startRadio();
        }

        showPlay();
    }

    private void showPlay() {
        if (mPlayPause != null) {
            mPlayPause.setImageResource(R.drawable.broadcast_stop_btn);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE and VISIBLE are handled; INVISIBLE leaves the listener and binding as they
        // are.
        if (visibility == View.GONE) {
            //make sure to stop listening to location updates
            if (mLocationManager != null) {
                mLocationManager.removeLocationListener(this);
            }
            //mark the view as gone
            offscreenMode();
        }
        else if (visibility == View.VISIBLE) {
            // Fetched again on each show so the listener is added to the current manager.
            mLocationManager = ElrenoProxy.getInstance().getLocalLocationManager();
            mLocationManager.addLocationListener(this);
            //use the static instance of the radio service to keep track of the state
            resumeOnScreenState();
            if (mBindDropped && !mServiceBound) {
                bindRadioService();
            }
            mBindDropped = false;
            if (mNeedsLocation) {
                checkLocation();
            }
        }
    }

    /**
     * Binds the radio service to this card; onServiceConnected follows asynchronously.
     */
    private void bindRadioService() {
        Intent i = new Intent(getContext(), RadioService.class);
        mServiceBound = getContext().getApplicationContext().bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reattaches to the static service instance. Returns true only when a service reference is
     * held afterwards.
     */
    private boolean resumeOnScreenState() {
        boolean resumed = false;
        //if we need to pick data back off the view...
        if (mRadioService == null) {
            RadioService service = RadioService.getInstance();
            //check to see if the service is even here before we go too far....
            if (service == null && !mServiceBound) {
                //since we don't care about event data at the moment, and the radio service is
                //not up, stop the card and do nothing. We'll get state data when needed
                showStop();

                return resumed;
            }
            // since we've already checked to see if this is bound or not, we can safely rebind now
            if (!mServiceBound) {
                bindRadioService();
            }

            // Uses the static instance directly instead of waiting for onServiceConnected. It is
            // null when only the bind flag was set.
            mRadioService = service;
            //once we grab the radio service, set the state of the view
        }

        mOffscreenMode = false;
        if (mRadioService != null) {
            //set the service to not show a notification for the time being...
            mRadioService.setShowNotification(false);

            // play() and stop() only call into the service when its state differs, so here they
            // just sync the button image.
            if (mRadioService.isPlaying()) {
                play();
            }
            else {
                stop();
            }

            mRadioService.setOnRadioServiceStateChangedListener(this);
            resumed = true;
        }

        return resumed;
    }

    /**
     * A playing service keeps running as a foreground notification; an idle one is stopped. Either
     * way the card drops its reference and binding.
     */
    private void offscreenMode() {
        if (!mOffscreenMode) {
            if (mRadioService != null) {
                //first ditch our ref to this card
                mRadioService.setOnRadioServiceStateChangedListener(null);
                //then unbind the service
                if (mConnection != null && mServiceBound) {
                    getContext().getApplicationContext().unbindService(mConnection);
                    mServiceBound = false;
                }
                if (mRadioService.isPlaying()) {
                    //turn on the notification
                    mRadioService.setShowNotification(true);
                }
                // Service was not playing so we'll kill it off
                else {
                    // Once unbound and stopped, the service is destroyed.
                    mRadioService.stopSelf();
                }
                mRadioService = null;
            }
            else if (mConnection != null && mServiceBound) {
                getContext().getApplicationContext().unbindService(mConnection);
                mServiceBound = false;
                mBindDropped = true;
            }
        }
    }

    private void setText(String text) {
        mDescription.setText(text);
    }

    private void setText(int messageResId) {
        setText(getResources().getString(messageResId));
    }

    @Override
    public void onStateChanged(RadioService.RadioServiceState state) {
        //depending on the state...
        switch (state) {
            case PAUSED:
            case STOPPED:
            case ERROR:
                showStop();
                break;
            case PLAYING:
                showPlay();
                break;
            // KILLING comes from the notification close action. The card unbinds so the service
            // can actually be destroyed.
            case KILLING:
                killService();
                break;
        }
    }

    /**
     * Unbinds first, because stopSelf alone does not destroy a service that still has a binding.
     */
    private void killService() {
        if (mConnection != null && mServiceBound) {
            getContext().getApplicationContext().unbindService(mConnection);
            mServiceBound = false;
        }
        if (mRadioService != null) {
            mRadioService.stopSelf();
            if (mStream == null) {
                mStream = mRadioService.getCurrentStream();
            }
            mRadioService = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix reruns the geofence check so the card follows the user in or out of a region.
        checkLocation();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        checkLocation();
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Shown only while no location result has been reached.
        if (mNeedsLocation) {
            setErrorMessage(R.string.radio_error_no_location);
        }
    }
}
