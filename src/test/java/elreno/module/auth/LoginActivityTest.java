package elreno.module.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elreno.ElrenoProxy;
import elreno.StartApp;
import stub.service.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    @Test
    public void rightPasswordSignsInAndLandsOnHome()
    {
        Activity login = SignInSelectionActivityTest.open(R.id.signInButton);
        // The sign-in item is disabled while both fields are empty, so this check has to come
        // before fill; filling them is what enables it.
        assertFalse(shadowOf(login).getOptionsMenu().findItem(R.id.signIn).isEnabled());
        fill(login, "fan@example.com", "jazz1234");
        assertTrue(shadowOf(login).getOptionsMenu().findItem(R.id.signIn).isEnabled());

        shadowOf(login).clickMenuItem(R.id.signIn);

        Intent home = StartApp.waitForStartedActivity(login, 10000);
        assertTrue(home.getAction().endsWith(".HOME"));
        assertEquals("acct-demo", ElrenoProxy.getInstance().getAuthenticationManager().getAuthenticatedCustomerId());
        assertEquals("Jamie", ElrenoProxy.getInstance().getAccountManager().getAccount().givenName);
    }

    @Test
    public void wrongPasswordOrMalformedEmailShowsTheError()
    {
        Activity login = SignInSelectionActivityTest.open(R.id.signInButton);

        fill(login, "fan@example.com", "wrong-password");
        shadowOf(login).clickMenuItem(R.id.signIn);
        // The wrong password needs the service's answer, so the test waits for the toast. The
        // malformed email below is read from the latest toast without waiting, so it is expected
        // to be rejected before any request, leaving the user unauthenticated.
        assertEquals("The email or password is not right.", SignInSelectionActivityTest.waitForToast(10000));

        fill(login, "fan@example", "jazz1234");
        shadowOf(login).clickMenuItem(R.id.signIn);
        assertEquals("Enter a valid email address.", ShadowToast.getTextOfLatestToast());
        assertFalse(ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated());
    }

    @Test
    public void forgotPasswordSendsTheResetRequest()
    {
        Activity login = SignInSelectionActivityTest.open(R.id.signInButton);
        // The password is left empty; the reset request still carries the email from the field, as
        // the body assertion shows.
        fill(login, "fan@example.com", "");

        login.findViewById(R.id.forgotPassword).performClick();
        // settle runs the main looper so the dialog is showing before the latest dialog is
        // fetched.
        StartApp.settle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("Password reset request sent!", SignInSelectionActivityTest.waitForToast(10000));
        assertEquals("{\"username\":\"fan@example.com\"}", WebServiceStandIn.start(Integer.getInteger("standin.port", 8089))
                .lastBody("/core/organizations/org-jazz/accounts/users/secret-reset-info"));
        assertFalse(dialog.isShowing());
    }

    /**
     * Sets the email and password fields of a login screen; SignInSelectionActivityTest reuses it,
     * so it is public static.
     */
    public static void fill(Activity login, String email, String password)
    {
        ((EditText) login.findViewById(R.id.signinEmail)).setText(email);
        ((EditText) login.findViewById(R.id.signinPassword)).setText(password);
    }
}
