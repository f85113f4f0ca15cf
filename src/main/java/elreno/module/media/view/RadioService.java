/*
 * Plays a radio stream through one MediaPlayer, first turning .pls or .m3u URLs into a list of
 * track URLs and then preparing the first track asynchronously. A client binds, gets the instance
 * from RadioBinder, registers a state listener and calls setDataSource; onPrepared then starts
 * playback when the play flag was set. mPrepared gates startRadio, and stopRadio resets the
 * player, so the next start prepares mCurrentTrackUrl again. Audio focus changes, a connectivity
 * receiver, a foreground notification and an end-time alarm all feed back into startRadio,
 * stopRadio or a kill command delivered through onStartCommand. A static instance lets views find
 * a running service before binding.
 */
package elreno.module.media.view;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.melrera.elreno.fan360.common.Broadcast;
import com.melrera.elreno.fan360.common.Stream;
import com.melrera.elreno.module.media.R;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import elreno.OS;
import elreno.module.media.M3UPlaylistParser;
import elreno.module.media.MediaServiceManager;
import elreno.module.media.PLSPlaylistParser;
import elreno.module.media.service.PlaylistService;
import elreno.service.ServiceCallback;
import elreno.util.LocalizedStringUtil;
import elreno.view.StatusToast;

public class RadioService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener {

    /**
     * Set only when a client first gets the service through RadioBinder, and cleared in onDestroy,
     * so getInstance returns null until someone has bound.
     */
    private static RadioService mInstance;
    private MediaPlayer mMediaPlayer;
    /**
     * Read by onPrepared to decide whether to start playback; set by every prepare and cleared by
     * stopRadio.
     */
    private boolean mPlayOnPrepare;
    /**
     * True from onPrepared until the next stopRadio or reset of the player. When it is false,
     * startRadio prepares mCurrentTrackUrl again.
     */
    private boolean mPrepared;
    /**
     * Only stored here; startRadio turns it into an alarm that sends ACTION_KILL at this time.
     */
    private Date mEndTime;
    /**
     * onCompletion looks this URL up in mCurrentPlaylist to find the next track, and startRadio
     * prepares it again after a reset.
     */
    private String mCurrentTrackUrl;
    private Broadcast mCurrentBroadcast;
    /**
     * Track URLs parsed from a playlist, or a one-element list holding the stream URL itself.
     */
    private List<String> mCurrentPlaylist;
    private Stream mCurrentStream;
    /**
     * Set when connectivity drops during playback, so the next connectivity broadcast resumes the
     * stream.
     */
    private boolean mNetworkFailed;
    private boolean mShowNotification;
    /**
     * True once onDestroy has released the player; the exception handlers then skip reset, which a
     * released player would not accept.
     */
    private boolean mReleased;
    /**
     * ACTION_KILL notifies the listener only while a client is bound.
     */
    private boolean mBound;

    private static final int NOTIFICATION_ID = 10;
    private NotificationManager mNotificationManager;
    private AudioManager mAudioManager;
    private AlarmManager mAlarmManager;
    private OnRadioServiceStateChangedListener mListener;

    public static final String EXTRA_ACTION = "EXTRA_ACTION";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_KILL = "ACTION_KILL";
    /**
     * Makes the ticker text appear only on the first notification built by this service instance.
     */
    private boolean mFirst = true;

    private final IBinder mRadioBinder = new RadioBinder();

    /**
     * PREPARING is sent when prepareAsync starts; KILLING is sent to a bound listener just before
     * the service stops itself on ACTION_KILL.
     */
    public enum RadioServiceState {PLAYING, PAUSED, STOPPED, ERROR, PREPARING, KILLING}

    public interface OnRadioServiceStateChangedListener {
        public void onStateChanged(RadioServiceState state);
    }

    public class RadioBinder extends Binder {
        /**
         * Records the first instance handed out, so getInstance works for views that have not
         * bound yet.
         */
        RadioService getService() {
            if (mInstance == null) {
                mInstance = RadioService.this;
            }

            return mInstance;
        }
    }

    public static RadioService getInstance() {
        return mInstance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        mBound = true;
        return mRadioBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mBound = false;
        // Returning true makes the system call onRebind, not onBind, when a client binds again, so
        // mBound is set on both paths.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        mBound = true;
    }

    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        createMediaPlayer();
        // Unregistered in onDestroy; each pairing must stay balanced or unregisterReceiver throws.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    }

    /**
     * Clears mReleased because the new player is usable even after an older one was released.
     */
    private void createMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mReleased = false;
    }

    /**
     * Commands come from the notification buttons and the end-time alarm. With START_STICKY the
     * system may restart the service with a null intent, hence the null check.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //on start up check to see which action we selected from a notification tap
        if (intent != null) {
            String extra = intent.getStringExtra(EXTRA_ACTION);
            if (extra != null) {
                if (extra.equals(ACTION_PLAY)) {
                    startRadio();
                } else if (extra.equals(ACTION_PAUSE)) {
                    stopRadio();
                } else if (extra.equals(ACTION_KILL)) {
                    // A bound card reacts to KILLING by unbinding and dropping its reference
                    // before the service stops.
                    if (mBound && mListener != null){
                        mListener.onStateChanged(RadioServiceState.KILLING);
                    }
                    stopSelf();
                }
            }
        }
        return START_STICKY;
    }

    public void setOnRadioServiceStateChangedListener(OnRadioServiceStateChangedListener listener) {
        mListener = listener;
    }

    @SuppressLint("NewApi")
    public void setDataSource(Broadcast data, Stream stream, boolean play) {
        setDataSource(data, stream, play, false);
    }

    public void setDataSource(Broadcast data, Stream stream) {
        // Defaults to playing as soon as the player is prepared.
        setDataSource(data, stream, true);
    }

    public void setDataSource(final Broadcast data, final Stream stream, final boolean play, final boolean checkPrepare) {
        if (data != null && stream != null) {
            // Skips work when this stream URL is already loaded, unless checkPrepare asks to
            // reload an unprepared player. Example: a card calling twice with the same URL does
            // nothing the second time.
            if (mCurrentBroadcast == null || mCurrentStream == null || !mCurrentStream.url.equals(stream.url) || (checkPrepare && !mPrepared)) {
                final String streamUrl = stream.url;
                // The check is case-sensitive and looks at the whole URL, so a URL ending in a
                // query string takes the single-URL path.
                if (streamUrl.endsWith(".pls") || streamUrl.endsWith(".m3u")) {
                    PlaylistService service = MediaServiceManager.getDefault().getPlaylistService();
                    service.getPlaylistContent(streamUrl, new ServiceCallback<String>() {
                        @Override
                        public void onSuccess(String results) {
                            // The parser is chosen by the same extension test, and its URL list is
                            // handed to the private overload on the callback thread.
                            List<String> urls = (streamUrl.endsWith(".pls") ? new PLSPlaylistParser(results) : new M3UPlaylistParser(results)).getUrls();
                            RadioService.this.setDataSource(data, stream, urls, play);
                        }
                    });
                }
                else {
                    setDataSource(data, stream, Arrays.asList(streamUrl), play);
                }
            }
        }
    }

    /**
     * The current broadcast, stream and playlist are recorded only when the first track was
     * accepted or the list was empty; on failure the public overload is called again with
     * checkPrepare set.
     */
    private void setDataSource(Broadcast data, Stream stream, List<String> urls, boolean play) {
        // retry when the player could not be prepared with the first track
        if (urls != null && urls.size() > 0 && !prepareMediaPlayerWithPath(urls.get(0), data.endTime, play)){
            // checkPrepare lets this attempt through again, as the player was reset and is
            // unprepared; for a playlist this fetches the list again.
            setDataSource(data, stream, play, true);
        }
        else {
            mCurrentBroadcast = data;
            mCurrentStream = stream;
            mCurrentPlaylist = urls;
        }
    }

    /**
     * Stores the play flag and URL before trying, so onPrepared, startRadio and onCompletion see
     * them. Returns false only for an IllegalStateException on an unreleased player, after
     * resetting it; any other exception is rethrown unchecked.
     */
    private boolean prepareMediaPlayerWithPath(String path, Date endTime, boolean play) {
        if (mMediaPlayer == null) {
            createMediaPlayer();
        }

        mPlayOnPrepare = play;
        mCurrentTrackUrl = path;

        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns immediately; onPrepared later sets mPrepared and may start playback.
            mMediaPlayer.prepareAsync();

            if (mListener != null) {
                mListener.onStateChanged(RadioServiceState.PREPARING);
            }

            if (endTime != null) {
                setEndTime(endTime);
            }
        } catch (IllegalStateException e) {
            //if this has yet to be released, reset the player so the data source can be set again
            if (!mReleased) {
                mMediaPlayer.reset();
                mPrepared = false;

                return false;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return true;
    }

    @SuppressLint("NewApi")
    private void updateNotification() {
        if (mShowNotification) {
            Notification.Builder notBuilder = new Notification.Builder(this);
            if (OS.hasJellyBeanMR1Level17()) {
                notBuilder.setShowWhen(false);
            } else {
                notBuilder.setWhen(0);
            }

            RemoteViews view = new RemoteViews(getPackageName(), R.layout.radio_notification_control);

            notBuilder.setContent(view);

            notBuilder.setOnlyAlertOnce(true);

            view.setTextViewText(R.id.radioEventName, LocalizedStringUtil.getString(mCurrentBroadcast.display));

            // Optional branded title looked up by name; 0 means the resource does not exist.
            int resId = getResources().getIdentifier("brand_radio_card_title", "string", getApplicationContext().getPackageName());
            if (resId != 0) {

                view.setTextViewText(R.id.title, getResources().getString(resId));
            }

            Intent intent = new Intent(this, RadioService.class);
            // The button sends the opposite action back to onStartCommand: pause while playing,
            // play otherwise.
            if (isPlaying()) {
                view.setImageViewResource(R.id.playPause, R.drawable.broadcast_notification_stop_btn);
                intent.putExtra(EXTRA_ACTION, ACTION_PAUSE);
            } else {
                view.setImageViewResource(R.id.playPause, R.drawable.broadcast_notification_play_btn);
                intent.putExtra(EXTRA_ACTION, ACTION_PLAY);
            }

            view.setOnClickPendingIntent(R.id.playPause, PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent killIntent = new Intent(this, RadioService.class);
            killIntent.putExtra(EXTRA_ACTION, ACTION_KILL);
            view.setOnClickPendingIntent(R.id.closeNotification, PendingIntent.getService(this, 0, killIntent, PendingIntent.FLAG_ONE_SHOT));

            notBuilder.setOngoing(true);
            if (mFirst) {
                notBuilder.setTicker("Radio controls available.");
                mFirst = false;
            }

            notBuilder.setSmallIcon(R.drawable.broadcast_icon);

            Notification notification;
            //if we are on 4.1 or higher, use the new method
            if (OS.hasJellyBeanLevel16()) {
                notification = notBuilder.build();
            }
            //otherwise grab the old method
            else {
                notification = notBuilder.getNotification();
            }

            // Using the same ID each time replaces the existing notification instead of adding
            // another.
            startForeground(NOTIFICATION_ID, notification);
        }
        else {
            cancelNotification();
        }
    }

    /**
     * The card turns this off while it is visible and on when it leaves the screen during
     * playback.
     */
    public void setShowNotification(boolean showNotification) {
        mShowNotification = showNotification;
        updateNotification();
    }

    private void cancelNotification() {
        stopForeground(true);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * When prepared, playback starts only if audio focus is granted. Otherwise the current track
     * is prepared again with play set, so onPrepared calls back into this method. Example: after
     * stopRadio resets the player, a tap prepares mCurrentTrackUrl, and onPrepared then starts it.
     */
    public void startRadio() {
        if (mMediaPlayer != null) {
            if (mPrepared) {
                int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mMediaPlayer.start();

                    updateNotification();

                    if (mListener != null && mMediaPlayer.isPlaying()) {
                        mListener.onStateChanged(RadioServiceState.PLAYING);
                    }

                    if (mEndTime != null) {
                        // RTC alarms do not wake the device; the kill intent arrives when the
                        // device is next awake after the end time.
                        mAlarmManager.set(AlarmManager.RTC, mEndTime.getTime(), getKillPending());
                    }
                }
            }
            else if (mCurrentTrackUrl != null && mCurrentBroadcast != null) {
                prepareMediaPlayerWithPath(mCurrentTrackUrl, mCurrentBroadcast.endTime, true);
            }
        }
    }

    public void stopRadio() {
        stopRadio(false);
    }

    /**
     * A temporary stop keeps the focus request, so a later AUDIOFOCUS_GAIN can resume playback.
     */
    private void stopRadio(boolean isTemporaryStop) {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mPlayOnPrepare = false;

            if (!isTemporaryStop) {
                mAudioManager.abandonAudioFocus(this);
            }

            updateNotification();

            if (mListener != null) {
                mListener.onStateChanged(RadioServiceState.STOPPED);
            }

            // Cleared before reset so startRadio prepares again instead of starting an idle
            // player.
            mPrepared = false;

            // Returns the player to the idle state, where setDataSource may be called again.
            mMediaPlayer.reset();
        }
    }

    /**
     * If the player is in an invalid state, it is reset and the current source is loaded again
     * with checkPrepare, so the same URL gets past the equality check; false is returned in that
     * case.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (mMediaPlayer != null) {
            try {
                isPlaying = mMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                if (!mReleased) {
                    mMediaPlayer.reset();
                    mPrepared = false;
                    setDataSource(mCurrentBroadcast, mCurrentStream, true, true);
                }
            }
        }
        return isPlaying;
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            // Stops before release, and sets mReleased so exception handlers skip reset on the
            // released player.
            stopRadio();

            mMediaPlayer.release();
            mReleased = true;
            mMediaPlayer = null;
        }

        cancelNotification();

        // Lets the card's resumeOnScreenState see that no service is running.
        mInstance = null;

        unregisterReceiver(mNetworkReceiver);

        // Cancels any end-time alarm set by startRadio.
        mAlarmManager.cancel(getKillPending());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        if (mPlayOnPrepare) {
            startRadio();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        if (mListener != null) {
            mListener.onStateChanged(RadioServiceState.ERROR);
        }
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Moves to the next playlist entry after the current one. Example: with [a, b, c] and b
        // finishing, c is prepared; when c finishes, or the current URL is not in the list,
        // playback simply ends.
        int len = mCurrentPlaylist.size();
        if (len > 0) {
            String next = null;
            int max = len-1;
            int index = 0;
            while (index < len) {
                if (mCurrentPlaylist.get(index).equals(mCurrentTrackUrl)) {
                    if (index < max) {
                        next = mCurrentPlaylist.get(index+1);
                    }
                    break;
                }
                index++;
            }

            if (next != null) {
                // stopRadio resets the player, which prepareMediaPlayerWithPath needs before a new
                // data source; focus is requested again when startRadio runs after the prepare.
                stopRadio();
                prepareMediaPlayerWithPath(next, mCurrentBroadcast.endTime, true);
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a transient loss keeps focus; every other change, including ducking and permanent
        // loss, stops fully and abandons focus.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            stopRadio(true);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            startRadio();
        } else {
            stopRadio();
        }
    }

    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnectionExtra = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            // After the stream is paused this way, the next connectivity broadcast with the flag
            // set clears it and calls startRadio.
            if (noConnectionExtra && isPlaying()) {
                StatusToast.showError(context, "Network connection failed, stream paused.");
                stopRadio();
                mNetworkFailed = true;
            } else if (mNetworkFailed) {
                StatusToast.showSuccess(RadioService.this, "Network connection reconnected, resuming stream");
                mNetworkFailed = false;
                startRadio();
            }
        }
    };

    public void setEndTime(Date endTime) {
        mEndTime = endTime;
    }

    /**
     * Same action as the notification's close button, so the alarm runs the same kill path in
     * onStartCommand.
     */
    private PendingIntent getKillPending() {
        Intent alarmIntent = new Intent(this, RadioService.class);
        alarmIntent.putExtra(EXTRA_ACTION, ACTION_KILL);
        return PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    public Broadcast getCurrentBroadcast() {
        return mCurrentBroadcast;
    }

    public Stream getCurrentStream() {
        return mCurrentStream;
    }
}
