package elreno.module.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.manager.ModuleManager;

@RunWith(RobolectricTestRunner.class)
public class GatekeeperActivityTest
{
    @After
    public void clearToken()
    {
        // The second test sets this system property; clearing it after every test keeps later
        // tests from seeing it.
        System.clearProperty("facebook.accessToken");
    }

    @Test
    public void guestIsAskedToSignInAndSigningInOpensTheFeature()
    {
        ElrenoProxy.getInstance().getSettings().setApplicationFirstLaunch(false);
        StartApp.launch(3);
        Activity validation = open(ConfigFeatureTypeCode.TICKET_REQUEST);
        assertTrue(validation instanceof ValidationRequiredActivity);
        assertTrue(StartApp.texts(validation.getWindow().getDecorView()).contains("Sign in to use this feature."));

        View header = validation.findViewById(R.id.profileName);
        // Climbs from the profile name to the nearest ancestor with a click listener, the row that
        // opens sign-in.
        while (!header.hasOnClickListeners())
        {
            header = (View) header.getParent();
        }
        header.performClick();
        Activity login = SignInSelectionActivityTest.choose(
                StartApp.start(shadowOf(validation).getNextStartedActivity()), R.id.signInButton);
        LoginActivityTest.fill(login, "fan@example.com", "jazz1234");
        shadowOf(login).clickMenuItem(R.id.signIn);

        // After sign-in the login screen starts ValidationRequiredActivity again, which starts the
        // gatekeeper, which now allows the feature; the waits are 10 s for the HTTP sign-in and 1
        // s for the local steps.
        Activity again = StartApp.start(StartApp.waitForStartedActivity(login, 10000));
        assertTrue(again instanceof ValidationRequiredActivity);
        Activity gatekeeper = StartApp.start(StartApp.waitForStartedActivity(again, 1000));
        assertTrue(StartApp.waitForStartedActivity(gatekeeper, 1000).getAction().endsWith(".TICKET_REQUEST.AUTHORIZED"));
    }

    @Test
    public void unverifiedAccountIsAskedToVerifyAndOpenFeaturesPassThrough()
    {
        // nanoTime makes the token differ on each run; it is set before the Facebook button is
        // pressed.
        System.setProperty("facebook.accessToken", "fb-" + System.nanoTime());
        // Without clearing the first-launch flag, the second screen the launch follows is used as
        // the sign-in selection.
        Activity selection = StartApp.launch(2).get(1);
        ((CheckBox) selection.findViewById(R.id.signInTermsBox)).setChecked(true);
        selection.findViewById(R.id.signInFacebookButton).performClick();
        StartApp.waitForStartedActivity(selection, 10000);

        Activity validation = open(ConfigFeatureTypeCode.TICKET_REQUEST);
        assertTrue(StartApp.texts(validation.getWindow().getDecorView()).contains(
                "Verify your email address to use this feature. Check your inbox for the verification email."));

        Activity gatekeeper = StartApp.start(ModuleManager.getIntentForSideNavType(ConfigFeatureTypeCode.EVENTS));
        Intent events = StartApp.waitForStartedActivity(gatekeeper, 1000);
        assertTrue(events.getAction().endsWith(".EVENTS.AUTHORIZED"));
        assertTrue(events.getBooleanExtra("isRoot", false));
        // Masks the flags so both NEW_TASK and CLEAR_TASK must be set, whatever other flags are
        // present.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                events.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(gatekeeper.isFinishing());
    }

    /** Opens a feature the way the drawer does: its action goes to the gatekeeper, which starts the screen it allows. */
    private static Activity open(ConfigFeatureTypeCode type)
    {
        Activity gatekeeper = StartApp.start(ModuleManager.getIntentForSideNavType(type));
        return StartApp.start(StartApp.waitForStartedActivity(gatekeeper, 1000));
    }
}
