/*
 * Checks the settings screen a guest opens from home. Turning push on shows the "Profile updated"
 * toast and subscribes the device to COMMUNICATION; turning it off deletes the device registration
 * and unchecks the switch. The sign-in menu item then has to start SignInSelectionActivity.
 * Started screens are found with ProfileActivityTest.next, and requests are checked on the web
 * service from ProfileActivityTest.standIn.
 */
package elreno.module.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Switch;

import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.module.auth.SignInSelectionActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnauthenticatedUserSettingsActivityTest
{
    @Test
    public void guestSwitchesPushOnAndOffAndCanSignIn()
    {
        ElrenoProxy.getInstance().getSettings().setApplicationFirstLaunch(false);
        // With first launch marked done, the third screen launch(3) starts is the one with the
        // settings button.
        Activity home = StartApp.launch(3).get(2);
        home.findViewById(R.id.settingsButton).performClick();
        Activity settings = StartApp.start(ProfileActivityTest.next(home, UnauthenticatedUserSettingsActivity.class));
        Switch push = (Switch) settings.findViewById(R.id.settingsPushSwitch);
        String org = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();

        push.performClick();
        StartApp.settle(1500);
        // Read after the switch is turned on, once the device is registered.
        String device = ElrenoProxy.getInstance().getSettings().getPushRegistrationId();
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        assertTrue(ProfileActivityTest.standIn().lastBody("/core/organizations/" + org + "/devices/" + device
                + "/subscriptions").contains("COMMUNICATION"));

        push.performClick();
        StartApp.settle(1000);
        assertTrue(ProfileActivityTest.standIn().requests().contains("DELETE /core/organizations/" + org + "/devices/" + device));
        assertFalse(push.isChecked());

        shadowOf(settings).clickMenuItem(R.id.signIn);
        // next fails the test if the sign-in selection screen is not started within its wait.
        ProfileActivityTest.next(settings, SignInSelectionActivity.class);
    }
}
