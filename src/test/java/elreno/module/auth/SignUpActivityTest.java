package elreno.module.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elreno.ElrenoProxy;
import elreno.StartApp;
import stub.service.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest
{
    @Test
    public void newEmailCreatesTheAccountAndLandsSignedInOnHome()
    {
        Activity signUp = SignInSelectionActivityTest.open(R.id.signUpEmailButton);
        String email = "sam" + System.nanoTime() + "@example.com";
        fill(signUp, "Sam", "Lee", email, "secret12");

        shadowOf(signUp).clickMenuItem(R.id.signUp);

        Intent home = StartApp.waitForStartedActivity(signUp, 10000);
        assertTrue(home.getAction().endsWith(".HOME"));
        String sent = WebServiceStandIn.start(Integer.getInteger("standin.port", 8089)).lastBody("/core/organizations/org-jazz/accounts");
        // The form's email and password are sent in the account body as userName and secret.
        assertTrue(sent.contains("\"userName\":\"" + email + "\"") && sent.contains("\"secret\":\"secret12\""));
        assertEquals(email, ElrenoProxy.getInstance().getAccountManager().getAccount().getVisibleEmail());
        assertTrue(ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated());
    }

    @Test
    public void takenEmailShowsTheServiceMessage()
    {
        Activity signUp = SignInSelectionActivityTest.open(R.id.signUpEmailButton);
        fill(signUp, "Jamie", "Fan", "fan@example.com", "secret12");

        shadowOf(signUp).clickMenuItem(R.id.signUp);

        assertEquals("An account already exists for fan@example.com.", SignInSelectionActivityTest.waitForToast(10000));
        assertFalse(ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated());
    }

    @Test
    public void formChecksKeepSignUpOffAndShowTheirErrors()
    {
        Activity signUp = SignInSelectionActivityTest.open(R.id.signUpEmailButton);
        MenuItem item = shadowOf(signUp).getOptionsMenu().findItem(R.id.signUp);
        EditText password = (EditText) signUp.findViewById(R.id.password);
        assertFalse(item.isEnabled());

        fill(signUp, "Sam", "Lee", "sam@example.com", "abc de");
        // The field drops the space, so "abc de" becomes "abcde". With that password, drawable
        // password_1 shows at index 2 of the compound drawables and sign up stays off.
        assertEquals("abcde", password.getText().toString());
        assertEquals(R.drawable.password_1, shadowOf(password.getCompoundDrawables()[2]).getCreatedFromResId());
        assertFalse(item.isEnabled());

        // With abcdef as the password, the indicator is cleared and, since the other fields are
        // filled, sign up turns on.
        password.setText("abcdef");
        assertTrue(item.isEnabled());
        assertEquals(null, password.getCompoundDrawables()[2]);

        ((EditText) signUp.findViewById(R.id.lastName)).setText(" ");
        // A last name of a single space counts as empty and turns sign up off again.
        assertFalse(item.isEnabled());

        EditText email = (EditText) signUp.findViewById(R.id.emailAddress);
        // The email error is checked after focus moves from the email field to the password field.
        email.requestFocus();
        email.setText("sam@");
        password.requestFocus();
        assertEquals("Enter a valid email address.", email.getError().toString());

        // Tapping the terms text opens the terms of service screen.
        signUp.findViewById(R.id.termsText).performClick();
        assertEquals(TermsOfServiceActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }

    private static void fill(Activity signUp, String first, String last, String email, String password)
    {
        ((EditText) signUp.findViewById(R.id.firstName)).setText(first);
        ((EditText) signUp.findViewById(R.id.lastName)).setText(last);
        ((EditText) signUp.findViewById(R.id.emailAddress)).setText(email);
        ((EditText) signUp.findViewById(R.id.password)).setText(password);
    }
}
