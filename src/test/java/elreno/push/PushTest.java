/*
 * Robolectric tests of push notifications: the opt-in dialog on a returning guest's home screen,
 * registration of the device and its topics with the web service, re-registration after an app
 * version change, opting out in the guest settings, and GCM messages handled by PushIntentService.
 * Each test sets ElrenoSettings before launching the app through StartApp. It then polls with
 * settle until an expected request line, stored id or notification appears, and reads the request
 * bodies the service recorded as JSON. Because the service keeps devices from earlier tests, optIn
 * first deletes this phone's GCM id there and clears the recorded requests.
 */
package elreno.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.module.main.StartupActivity;
import elreno.module.profile.UnauthenticatedUserSettingsActivity;
import elreno.setting.ElrenoSettings;
import stub.service.WebServiceStandIn;

/** Push from the app's start: opt-in on the first home, registration on the service, and GCM messages turned into notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest
{
    /**
     * Settings of the ElrenoProxy instance; tests write them before launch to choose the app's
     * path and read them afterwards.
     */
    private final ElrenoSettings mSettings = ElrenoProxy.getInstance().getSettings();

    @Test
    public void optingInOnTheFirstHomeRegistersTheDeviceAndTheDefaultTopics() throws Exception
    {
        Activity home = optIn();
        String regId = mSettings.getPushRegistrationId();

        // The last body posted to the devices path: the new id must equal the one stored in
        // settings, together with the application, organization and platform.
        JsonNode device = body("/core/organizations/devices");
        assertEquals(regId, device.path("newDeviceRegistrationId").asText());
        assertEquals("jazz", device.path("applicationKey").asText());
        assertEquals("org-jazz", device.path("orgId").asText());
        assertEquals("GOOGLE", device.path("platformType").asText());
        Set<String> topics = new HashSet<String>();
        // The subscriptions body is a JSON array; each element's name.key is collected into a set,
        // so the check ignores order.
        for (JsonNode topic : body("/core/organizations/org-jazz/devices/" + regId + "/subscriptions"))
        {
            topics.add(topic.path("name").path("key").asText());
        }
        assertEquals(new HashSet<String>(Arrays.asList("START_OF_EVENT", "END_OF_GAME", "COMMUNICATION")), topics);
        assertFalse(mSettings.hasOptedOutPush());
        // After the positive button the dialog has closed and the home screen is still shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(home.getWindow().getDecorView().isShown());
    }

    @Test
    public void declinedOptInRegistersNothingAndAsksNoMore()
    {
        // As in optIn, first launch is turned off so the home screen asks.
        mSettings.setApplicationFirstLaunch(false);
        StartApp.launch(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartApp.settle(300);

        // Declining records the opt-out and sends no device POST.
        assertTrue(mSettings.hasOptedOutPush());
        assertFalse(standIn().requests().contains("POST /core/organizations/devices"));
        // reset forgets the latest dialog, so a null after the second launch means that launch
        // showed no dialog.
        ShadowDialog.reset();
        StartApp.launch(3);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewAppVersionRegistersAgainWithoutAsking() throws Exception
    {
        mSettings.setApplicationFirstLaunch(false);
        // An old id and version 0.9 are stored before launch; with the app at 1.0, per the last
        // assertion, launch re-registers without a dialog.
        mSettings.setPushRegistrationId("id-of-version-0.9");
        RuntimeEnvironment.getApplication().getSharedPreferences("phoria_settings", 0).edit()
                .putString("gcm_reg_version", "0.9").commit();

        StartApp.launch(3);
        // Waits until the stored id no longer starts with id-of, that is until a new id replaced
        // the old one, and then for the device POST.
        registrationIdOnceStored();
        waitForRequest("POST /core/organizations/devices");

        assertNull(ShadowDialog.getLatestDialog());
        // The POST carries the replaced id as oldDeviceRegistrationId.
        assertEquals("id-of-version-0.9", body("/core/organizations/devices").path("oldDeviceRegistrationId").asText());
        assertEquals("1.0", mSettings.getPushRegistrationVersion());
    }

    @Test
    public void optingOutInTheGuestSettingsDeletesTheDevice() throws Exception
    {
        optIn();
        String regId = mSettings.getPushRegistrationId();

        Activity settings = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), UnauthenticatedUserSettingsActivity.class));
        ((Switch) settings.findViewById(R.id.settingsPushSwitch)).setChecked(false);
        waitForRequest("DELETE /core/organizations/org-jazz/devices/" + regId);

        assertTrue(mSettings.hasOptedOutPush());
        assertEquals("", mSettings.getPushRegistrationId());
    }

    @Test
    public void aMessageOfTheServicePostsANotificationThatOpensTheApp() throws Exception
    {
        optIn();

        Notification notification = receive("pm-2");

        assertEquals("Jazz", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("End of the first half: Jazz 50, Nuggets 48.", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent, which must
        // start StartupActivity as a launcher intent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartupActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void anOptedOutUserGetsNoNotification()
    {
        // Opted out before launch: the GCM broadcast must start no service and post no
        // notification.
        mSettings.setOptedOutPush(true);
        StartApp.launch(3);

        RuntimeEnvironment.getApplication().sendBroadcast(gcmMessage("pm-1"));
        StartApp.settle(100);

        // Null means nothing was started, whereas receive asserts that PushIntentService was
        // started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aCommunicationMessageRefreshesTheCommunicationsSilentlyWhileTheAppIsShown() throws Exception
    {
        // Signs in directly against the service to get a fan id and session token, which the
        // settings then hold as the active fan.
        String[] session = signIn();
        mSettings.setActiveFanId(session[0]);
        mSettings.setActiveFanAuthToken(session[1]);
        StartApp.launch(3);
        // Clearing after launch means the offers request checked below can only come from handling
        // the message.
        standIn().clearRequests();

        // pm-3 posts no notification, so receive returns null after its 3 s wait; the signed-in
        // fan's offers are then fetched with limit 30.
        assertNull(receive("pm-3"));
        waitForRequest("GET /core/organizations/org-jazz/customers/" + session[0] + "/offers?limit=30");
    }

    @Test
    public void aCommunicationMessageIsDroppedForAGuest()
    {
        mSettings.setApplicationFirstLaunch(false);
        StartApp.launch(3);
        standIn().clearRequests();

        assertNull(receive("pm-3"));
        // For a guest the message fetch is the only request, with no offers request after it.
        assertEquals("[GET /core/push/messages/pm-3]", standIn().requests().toString());
    }

    /** Returning guest: the first home asks, and the user turns notifications on. */
    private Activity optIn() throws Exception
    {
        forgetThisPhoneOnTheService();
        mSettings.setApplicationFirstLaunch(false);
        // launch(3) returns the started activities; the third is kept as the home screen.
        Activity home = StartApp.launch(3).get(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's texts in view order: title, message, then the negative and positive
        // buttons.
        assertEquals("[Notifications, Get game alerts, scores and offers from the Jazz as notifications?, No thanks, Turn on]",
                StartApp.texts(dialog.getWindow().getDecorView()).toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // registrationIdOnceStored runs while the argument is built, so the path holds the stored
        // id rather than an empty one.
        waitForRequest("POST /core/organizations/org-jazz/devices/" + registrationIdOnceStored() + "/subscriptions");
        return home;
    }

    /** Earlier tests registered this phone's GCM id: the service forgets it, as for a new phone. */
    private static void forgetThisPhoneOnTheService() throws Exception
    {
        // Asks GCM for this phone's id under the app's sender and deletes that device on the
        // service; getResponseCode is what sends the request.
        String regId = GoogleCloudMessaging.getInstance(RuntimeEnvironment.getApplication())
                .register(RuntimeEnvironment.getApplication().getString(R.string.gcm_sender));
        HttpURLConnection c = (HttpURLConnection) new URL(standIn().getCoreUrl() + "organizations/org-jazz/devices/" + regId)
                .openConnection();
        c.setRequestMethod("DELETE");
        c.getResponseCode();
        // Clears the recorded requests, so later checks see only what the app sends.
        standIn().clearRequests();
    }

    /** GCM delivers a message of the service: the broadcast, then the service the receiver starts. Returns the new notification or null. */
    private static Notification receive(String messageId)
    {
        // The count taken before the broadcast lets a new notification be detected by the list
        // growing.
        int before = notifications().size();
        RuntimeEnvironment.getApplication().sendBroadcast(gcmMessage(messageId));
        StartApp.settle(50);
        // Robolectric records the service start without running it, so the service is built here
        // and handles the intent on this thread.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(PushIntentService.class, service).create().handleIntent();
        // Polls for up to 3 s; returns the newest notification, or null when none appeared, as the
        // communication tests expect.
        long end = System.currentTimeMillis() + 3000;
        while (notifications().size() == before && System.currentTimeMillis() < end)
        {
            StartApp.settle(50);
        }
        List<Notification> all = notifications();
        return all.size() > before ? all.get(all.size() - 1) : null;
    }

    private static Intent gcmMessage(String messageId)
    {
        // The GCM receive action with the app's package as its category; the default extra holds
        // the URL of the message on the service.
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("default", standIn().getPushMessageUrl(messageId));
    }

    private static List<Notification> notifications()
    {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String registrationIdOnceStored()
    {
        // Polls for up to 10 s while the stored id is empty or still starts with id-of; on timeout
        // it returns whatever is stored, even such a value.
        long end = System.currentTimeMillis() + 10000;
        while (("".equals(mSettings.getPushRegistrationId()) || mSettings.getPushRegistrationId().startsWith("id-of"))
                && System.currentTimeMillis() < end)
        {
            StartApp.settle(50);
        }
        return mSettings.getPushRegistrationId();
    }

    private static void waitForRequest(String line)
    {
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s for an exact line, then asserts with the full request list in the
        // failure message.
        while (!standIn().requests().contains(line) && System.currentTimeMillis() < end)
        {
            StartApp.settle(50);
        }
        assertTrue(line + " in " + standIn().requests(), standIn().requests().contains(line));
    }

    private static JsonNode body(String path) throws Exception
    {
        return new ObjectMapper().readTree(standIn().lastBody(path));
    }

    private static String[] signIn() throws Exception
    {
        // POSTs the credentials as JSON to the sessions path and returns the account's id and
        // sessionToken, in that order.
        HttpURLConnection c = (HttpURLConnection) new URL(standIn().getCoreUrl()
                + "organizations/org-jazz/accounts/users/sessions").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write("{\"username\":\"fan@example.com\",\"secret\":\"jazz1234\"}".getBytes("UTF-8"));
        JsonNode account = new ObjectMapper().readTree(c.getInputStream());
        return new String[] {account.path("id").asText(), account.path("sessionToken").asText()};
    }

    private static WebServiceStandIn standIn()
    {
        return WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
    }
}
