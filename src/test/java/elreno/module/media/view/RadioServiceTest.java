/*
 * Drives RadioService directly: playing a stream, the controls in its foreground notification, and
 * stopping when the broadcast ends. setUp registers media info for the WAV URL with
 * ShadowMediaPlayer, creates the service and builds a broadcast ending an hour from now; play
 * points the service at a file under the content root's radio/ path and settles. Intents that the
 * notification buttons and the end alarm carry are handed to onStartCommand by the test itself,
 * since nothing delivers them here.
 */
package elreno.module.media.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrera.elreno.fan360.common.Broadcast;
import com.melrera.elreno.fan360.common.Stream;
import com.melrera.elreno.module.media.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.Date;

import elreno.StartApp;
import stub.service.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioServiceTest
{
    private Application mApp;
    private WebServiceStandIn mStandIn;
    private RadioService mService;
    private Broadcast mBroadcast;
    private ServiceController<RadioService> mController;

    /** The service keeps a static instance until it is destroyed; later tests must not see it. */
    @After
    public void tearDown()
    {
        mController.destroy();
    }

    @Before
    public void setUp()
    {
        mApp = RuntimeEnvironment.getApplication();
        mStandIn = WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
        // MediaInfo(60000, 0) is a 60 000 ms track with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mStandIn.getContentUrl() + "radio/jazz-radio.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        mController = Robolectric.buildService(RadioService.class).create();
        mService = mController.get();
        mBroadcast = new Broadcast();
        mBroadcast.display = Collections.singletonMap("en-US", "Jazz Radio Network");
        // 3 600 000 ms is one hour, so the end alarm lies in the future.
        mBroadcast.endTime = new Date(System.currentTimeMillis() + 3600000L);
    }

    private Stream play(String file)
    {
        Stream stream = new Stream();
        stream.url = mStandIn.getContentUrl() + "radio/" + file;
        // The service takes the broadcast as well as the stream; the broadcast's end time sets the
        // alarm checked below.
        mService.setDataSource(mBroadcast, stream);
        // Gives the service time to fetch and start before the caller checks.
        StartApp.settle(1000);
        return stream;
    }

    /** Taps a button of the service's notification; the system hands the intent it sends to the service. */
    private void tapNotification(int buttonId)
    {
        Notification notification = shadowOf(mService).getLastForegroundNotification();
        // Inflates the notification's RemoteViews into real views so its buttons can be clicked.
        View controls = notification.contentView.apply(mApp, new FrameLayout(mApp));
        controls.findViewById(buttonId).performClick();
        // The button's pending intent starts the service, which the shadow application records as
        // a started service.
        Intent sent = shadowOf(mApp).getNextStartedService();
        mService.onStartCommand(sent, 0, 1);
        StartApp.settle(300);
    }

    @Test
    public void anM3uStreamIsFetchedAndItsFirstTrackPlayed()
    {
        play("jazz-radio.m3u");

        assertTrue(mStandIn.requests().contains("GET /content/radio/jazz-radio.m3u"));
        assertTrue(mService.isPlaying());
    }

    @Test
    public void theNotificationsPauseAndPlayAndCloseActOnTheService()
    {
        play("jazz-radio.wav");
        // Only once the notification is asked for is there a foreground notification to read; its
        // event name is the broadcast's en-US display name.
        mService.setShowNotification(true);
        View controls = shadowOf(mService).getLastForegroundNotification().contentView.apply(mApp, new FrameLayout(mApp));
        assertEquals("Jazz Radio Network", ((TextView) controls.findViewById(R.id.radioEventName)).getText().toString());
        assertEquals("Live Radio", ((TextView) controls.findViewById(R.id.title)).getText().toString());

        // The same playPause button toggles: the first tap pauses, the second resumes.
        tapNotification(R.id.playPause);
        assertFalse(mService.isPlaying());
        tapNotification(R.id.playPause);
        assertTrue(mService.isPlaying());
        tapNotification(R.id.closeNotification);
        // Close stops the whole service, not just playback.
        assertTrue(shadowOf(mService).isStoppedBySelf());
    }

    @Test
    public void playbackStopsWhenTheBroadcastEnds()
    {
        play("jazz-radio.wav");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm end = alarms.getNextScheduledAlarm();
        // The next alarm fires exactly at the broadcast's endTime.
        assertEquals(mBroadcast.endTime.getTime(), end.getTriggerAtMs());
        // The alarm's pending intent holds the intent the service acts on; the test delivers it
        // itself.
        Intent kill = shadowOf(end.operation).getSavedIntent();
        mService.onStartCommand(kill, 0, 1);
        assertTrue(shadowOf(mService).isStoppedBySelf());
    }
}
