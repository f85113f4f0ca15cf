/*
 * Drives the app's startup paths under Robolectric against the local HTTP service that standIn()
 * starts, checking which screen each path ends on. Each test first writes session state into the
 * shared ElrenoSettings, then launches through StartApp. It then checks the list of started
 * activities, the settings left behind, toasts, and the "METHOD path" requests the service
 * recorded. signInOnService gets a real account id and token straight from the service, so the app
 * starts as if an earlier run had signed in. failedStart points the core URL at failing endpoints
 * and returns the message of the error dialog that appears.
 */
package elreno.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrera.elreno.core.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.module.auth.SignInSelectionActivity;
import elreno.module.home.NewBrandHomeActivity;
import elreno.setting.ElrenoSettings;
import stub.service.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest
{
    /**
     * Taken from the ElrenoProxy singleton, so whatever a test writes here is what the launched
     * activities read.
     */
    private final ElrenoSettings mSettings = ElrenoProxy.getInstance().getSettings();
    /**
     * Written by each failedStart call; the retry check reads it after the last call, so it then
     * holds the activity started against the 503 server.
     */
    private Activity mStartup;

    @Test
    public void firstLaunchLoadsTheOrganizationThenOpensSignInSelection()
    {
        // With settings left at their defaults, the second activity started is the sign-in
        // selection, shown by its "Sign in with email" text.
        List<Activity> screens = StartApp.launch(2);

        assertEquals(2, screens.size());
        assertTrue(screens.get(1) instanceof SignInSelectionActivity);
        assertTrue(StartApp.texts(screens.get(1).getWindow().getDecorView()).contains("Sign in with email"));
    }

    @Test
    public void storedSessionLoadsTheAccountThenOpensHome() throws Exception
    {
        // A session the service really issued, so the profile request made during launch carries a
        // token the service accepts.
        String[] session = signInOnService("fan@example.com", "jazz1234");
        mSettings.setActiveFanId(session[0]);
        mSettings.setActiveFanAuthToken(session[1]);

        List<Activity> screens = StartApp.launch(3);

        assertTrue(screens.get(2) instanceof NewBrandHomeActivity);
        // The profile request puts the stored account id in its path, so finding it proves the
        // launch used the id written above.
        assertTrue(standIn().requests().contains("GET /core/organizations/accounts/" + session[0] + "/profile"));
        assertEquals("Jamie", ElrenoProxy.getInstance().getAccountManager().getAccount().givenName);
    }

    @Test
    public void accountThatCannotLoadIsSignedOut() throws Exception
    {
        // An id the service does not know, paired with a valid token, so only the account load
        // fails.
        mSettings.setActiveFanId("acct-gone");
        mSettings.setActiveFanAuthToken(signInOnService("fan@example.com", "jazz1234")[1]);

        List<Activity> screens = StartApp.launch(2);

        // The second activity being StartupActivity again means startup restarted itself after
        // signing the account out.
        assertTrue(screens.get(1) instanceof StartupActivity);
        assertEquals("Your account could not be loaded. Please sign in again.", ShadowToast.getTextOfLatestToast());
        // After sign-out the settings return an empty string for the fan id, not null.
        assertEquals("", mSettings.getActiveFanId());
    }

    @Test
    public void laterLaunchOfAGuestOpensHome()
    {
        // No stored session and not a first launch, so startup goes straight to home without the
        // sign-in selection.
        mSettings.setApplicationFirstLaunch(false);

        List<Activity> screens = StartApp.launch(3);

        assertTrue(screens.get(2) instanceof NewBrandHomeActivity);
    }

    @Test
    public void expiredSessionIsClearedAndTheAppStartsAgain()
    {
        // The service refuses this token; first launch is set to false so the test can see the
        // reset turn it back to true.
        mSettings.setActiveFanId("acct-demo");
        mSettings.setActiveFanAuthToken("expired-token");
        mSettings.setApplicationFirstLaunch(false);

        List<Activity> screens = StartApp.launch(2);

        assertTrue(screens.get(1) instanceof StartupActivity);
        assertEquals("", mSettings.getActiveFanAuthToken());
        assertTrue(mSettings.isApplicationFirstLaunch());
        // Even with a refused token, startup still sends the session DELETE to the service.
        assertTrue(standIn().requests().contains("DELETE /core/organizations/accounts/users/session"));
    }

    @Test
    public void signOutEndsTheSessionAndStartsAgain() throws Exception
    {
        String[] session = signInOnService("fan@example.com", "jazz1234");
        mSettings.setActiveFanId(session[0]);
        mSettings.setActiveFanAuthToken(session[1]);
        Activity home = StartApp.launch(3).get(2);
        View header = home.findViewById(R.id.profileName);
        // Climbs from the profile name to the first ancestor with a click listener, because the
        // text view itself has none; the header click starts the profile screen.
        while (!header.hasOnClickListeners())
        {
            header = (View) header.getParent();
        }
        header.performClick();
        // The click only records an intent on the shadow; StartApp.start builds the profile
        // activity from it.
        Activity profile = StartApp.start(shadowOf(home).getNextStartedActivity());

        // The logout menu item opens a confirmation dialog, and its positive button confirms the
        // logout.
        shadowOf(profile).clickMenuItem(R.id.profileLogout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits up to 1000 ms for the profile screen to start another activity.
        Intent restart = StartApp.waitForStartedActivity(profile, 1000);
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("", mSettings.getActiveFanAuthToken());
        // Gives the logout call time to reach the service, then tries the old token directly over
        // HTTP: a 401 shows the server ended the session, not just the app's stored copy.
        StartApp.settle(500);
        HttpURLConnection c = (HttpURLConnection) new URL(standIn().getCoreUrl() + "organizations/accounts/" + session[0] + "/profile")
                .openConnection();
        c.setRequestProperty("X-Auth-Token", session[1]);
        assertEquals(401, c.getResponseCode());
    }

    @Test
    public void failedLoadShowsTheReasonAndRetryStartsAgain() throws Exception
    {
        // A host under .invalid never resolves, which produces the no-network message.
        assertEquals("No network connection. Check your connection and try again.", failedStart("http://no-such-host.invalid/core/"));
        // A path the service does not serve produces the data-load message.
        assertEquals("The data could not be loaded. Please try again.", failedStart(standIn().getBaseUrl() + "missing/"));
        // Port 0 lets the system pick a free port; the handler answers every request with 503 and
        // no body (length -1).
        HttpServer down = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        down.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException
            {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
            }
        });
        down.start();
        try
        {
            assertEquals("The server had a problem. Please try again later.",
                    failedStart("http://localhost:" + down.getAddress().getPort() + "/core/"));
        }
        finally
        {
            // Stopped in finally, so the server closes even when the assertion fails.
            down.stop(0);
        }

        // The newest dialog is the one from the 503 start, and its positive button retries.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent retry = StartApp.waitForStartedActivity(mStartup, 1000);
        assertEquals(StartupActivity.class.getName(), retry.getComponent().getClassName());
    }

    /** Starts the app against the given core URL and returns the message of the dialog it shows. */
    private String failedStart(String coreUrl)
    {
        // Called first so the service is running before startup uses the new URL.
        standIn();
        mSettings.setFan360CoreURL(coreUrl);
        // Remembers the current dialog so the loop below waits for a new one rather than finding
        // an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        mStartup = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class));
        // Polls in 50 ms steps for at most 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() == before && System.currentTimeMillis() < end)
        {
            StartApp.settle(50);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Startup must stay open behind its error dialog instead of finishing.
        assertFalse(mStartup.isFinishing());
        return shadowOf(dialog).getMessage().toString();
    }

    private static WebServiceStandIn standIn()
    {
        // The port comes from the standin.port system property, or 8089 if it is unset.
        return WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
    }

    /** Signs in on the service the way an earlier run of the app did: returns the account id and session token. */
    static String[] signInOnService(String email, String password) throws Exception
    {
        // Signs in on a fixed organization's session endpoint with a JSON body built by string
        // concatenation, so the email and password must not contain quotes or backslashes.
        HttpURLConnection c = (HttpURLConnection) new URL(standIn().getCoreUrl()
                + "organizations/org-jazz/accounts/users/sessions").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(("{\"username\":\"" + email + "\",\"secret\":\"" + password + "\"}").getBytes("UTF-8"));
        out.close();
        JsonNode account = new ObjectMapper().readTree(c.getInputStream());
        // path() yields a missing node for an absent field, and asText() on that gives an empty
        // string rather than throwing.
        return new String[] {account.path("id").asText(), account.path("sessionToken").asText()};
    }
}
