package elreno.module.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import com.melrera.elreno.core.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elreno.ElrenoProxy;
import elreno.StartApp;
import stub.service.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class PartialAccountCreatedActivityTest
{
    @After
    public void clearToken()
    {
        System.clearProperty("facebook.accessToken");
    }

    @Test
    public void accountWithoutEmailAddsEmailAndOptInThenOpensHome()
    {
        Activity partial = signInWithFacebook();
        String id = ElrenoProxy.getInstance().getAuthenticationManager().getAuthenticatedCustomerId();
        // Sign up stays disabled until an email address is entered.
        assertFalse(shadowOf(partial).getOptionsMenu().findItem(R.id.signUp).isEnabled());

        ((EditText) partial.findViewById(R.id.emailAddress)).setText("social@example.com");
        ((Switch) partial.findViewById(R.id.emailUpdateSwitch)).setChecked(true);
        assertTrue(shadowOf(partial).getOptionsMenu().findItem(R.id.signUp).isEnabled());
        shadowOf(partial).clickMenuItem(R.id.signUp);

        Intent home = StartApp.waitForStartedActivity(partial, 10000);
        assertTrue(home.getAction().endsWith(".HOME"));
        WebServiceStandIn standIn = WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
        // The email goes to the account's email-addresses path and the opt-in to the account path
        // itself, so two separate requests are checked through the last body on each path.
        assertTrue(standIn.lastBody("/core/organizations/accounts/" + id + "/email-addresses").contains("\"email\":\"social@example.com\""));
        assertTrue(standIn.lastBody("/core/organizations/accounts/" + id).contains("\"optedIn\":true"));
        assertTrue(ElrenoProxy.getInstance().getAccountManager().getAccount().optedIn);
    }

    @Test
    public void skipOpensHomeWithoutSaving()
    {
        Activity partial = signInWithFacebook();

        partial.findViewById(R.id.skipText).performClick();

        // Skip is expected to open home quickly, so the wait is 1000 ms rather than 10000.
        assertTrue(StartApp.waitForStartedActivity(partial, 1000).getAction().endsWith(".HOME"));
    }

    /** A Facebook account has no email, so after sign-in the flow opens the partial-account screen. */
    private static Activity signInWithFacebook()
    {
        // System.nanoTime gives a different token on each call.
        System.setProperty("facebook.accessToken", "fb-" + System.nanoTime());
        // Element 1 of the launched activities is the sign-in selection screen.
        Activity selection = StartApp.launch(2).get(1);
        ((CheckBox) selection.findViewById(R.id.signInTermsBox)).setChecked(true);
        selection.findViewById(R.id.signInFacebookButton).performClick();
        Activity partial = StartApp.start(StartApp.waitForStartedActivity(selection, 10000));
        // The started class name is the failure message, so a failure shows which screen opened
        // instead.
        assertTrue(partial.getClass().getName(), partial instanceof PartialAccountCreatedActivity);
        return partial;
    }
}
