package elreno.module.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melrera.elreno.core.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.module.dimension.Signed;
import elreno.module.main.StartupActivity;
import stub.service.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest
{
    private static final String SESSIONS = "/core/organizations/org-jazz/accounts/connections/sessions";

    @After
    public void clearToken()
    {
        System.clearProperty("facebook.accessToken");
    }

    @Test
    public void facebookPostsTheTokenAndLandsSignedIn()
    {
        // A fresh token per test lets its exact value be found in the posted body.
        String token = "fb-" + System.nanoTime();
        System.setProperty("facebook.accessToken", token);
        Activity selection = selection();

        selection.findViewById(R.id.signInFacebookButton).performClick();

        Intent next = StartApp.waitForStartedActivity(selection, 10000);
        String sent = standIn().lastBody(SESSIONS);
        // The body names the provider as key FACEBOOK and carries the token unchanged.
        assertTrue(sent.contains("\"key\":\"FACEBOOK\"") && sent.contains("\"token\":\"" + token + "\""));
        assertTrue(ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated());
        // The new Facebook identity has no email, so the partial-account screen opens next.
        assertEquals(PartialAccountCreatedActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void facebookAccountWithAnEmailIsAskedForEmailUpdatesAtTheNextSignIn()
    {
        Activity selection = signInAgainToEmailUpdates("opt@example.com");
        // The dialog is reached through the fragment tagged facebookEmailOpt on the selection's
        // support fragment manager.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) ((FragmentActivity) selection).getSupportFragmentManager()
                .findFragmentByTag("facebookEmailOpt")).getDialog();
        assertTrue(dialog.isShowing());
        // The positive button opts in to email updates.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(StartApp.waitForStartedActivity(selection, 10000).getAction().endsWith(".HOME"));
        String id = ElrenoProxy.getInstance().getAuthenticationManager().getAuthenticatedCustomerId();
        StartApp.settle(1000);
        assertTrue(standIn().lastBody("/core/organizations/accounts/" + id).contains("\"optedIn\":true"));
    }

    @Test
    public void emailUpdatesDialogRecreatedAfterRotationStillOptsIn()
    {
        Activity selection = signInAgainToEmailUpdates("rotate@example.com");
        AlertDialog before = (AlertDialog) ((DialogFragment) ((FragmentActivity) selection).getSupportFragmentManager()
                .findFragmentByTag("facebookEmailOpt")).getDialog();
        // Rotation: the activity and its dialog fragment are recreated.
        selection.recreate();
        StartApp.settle(300);
        // After recreation the latest dialog must be a different instance, and it must still be
        // showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != before && dialog.isShowing());
        // Clearing the recorded requests makes received wait for the PUT sent from the recreated
        // dialog, not an earlier one.
        standIn().clearRequests();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String id = ElrenoProxy.getInstance().getAuthenticationManager().getAuthenticatedCustomerId();
        // This blocks for up to 10 s until a PUT to the account path is recorded.
        Signed.received("PUT /core/organizations/accounts/" + id);
        assertTrue(standIn().lastBody("/core/organizations/accounts/" + id).contains("\"optedIn\":true"));
    }

    /** Signs a new Facebook account up with the email, signs out, and signs in again until the email updates dialog shows. */
    private static Activity signInAgainToEmailUpdates(String email)
    {
        System.setProperty("facebook.accessToken", "fb-" + System.nanoTime());
        Activity selection = selection();
        selection.findViewById(R.id.signInFacebookButton).performClick();
        Activity partial = StartApp.start(StartApp.waitForStartedActivity(selection, 10000));
        ((EditText) partial.findViewById(R.id.emailAddress)).setText(email);
        shadowOf(partial).clickMenuItem(R.id.signUp);
        assertTrue(StartApp.waitForStartedActivity(partial, 10000).getAction().endsWith(".HOME"));
        ElrenoProxy.getInstance().getAuthenticationManager().unauthenticate();
        // Signing out restarts the app, which the next launch does.
        assertEquals(StartupActivity.class.getName(), StartApp.waitForStartedActivity(partial, 1000).getComponent().getClassName());

        // The token in the system property is unchanged, so this sign-in reaches the same account,
        // which now has an email.
        selection = selection();
        selection.findViewById(R.id.signInFacebookButton).performClick();
        FragmentManager fragments = ((FragmentActivity) selection).getSupportFragmentManager();
        // The loop polls until the fragment is added, because it appears only after the sign-in
        // answer arrives.
        Signed.until(() -> fragments.findFragmentByTag("facebookEmailOpt") != null);
        return selection;
    }

    @Test
    public void declinedFacebookLoginShowsTheErrorAndSendsNothing()
    {
        System.setProperty("facebook.accessToken", "");
        Activity selection = selection();
        // Requests are cleared after the selection opens, so only requests caused by the click are
        // counted.
        standIn().clearRequests();

        selection.findViewById(R.id.signInFacebookButton).performClick();
        StartApp.settle(500);

        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(standIn().requests().isEmpty());
    }

    @Test
    public void twitterPostsTheAccessTokenAndLandsSignedIn() throws Exception
    {
        Activity selection = selection();
        selection.findViewById(R.id.signInTwitterButton).performClick();
        Intent authIntent = StartApp.waitForStartedActivity(selection, 10000);
        Activity auth = StartApp.start(authIntent);

        // The web view's part: open the sign-in page, which redirects to the app's callback URL.
        WebView webView = ((TwitterWebViewAuthFragment) ((TwitterWebViewAuthActivity) auth).getSupportFragmentManager()
                .findFragmentById(R.id.twitterAuthFragment)).getWebView();
        // Redirects are turned off so the Location header of the sign-in page holds the callback
        // URL.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        // Returning true means the client handles the callback itself, and the auth activity is
        // then finishing with a result.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
        assertTrue(auth.isFinishing());
        // The auth activity's result code and intent are handed to the selection as an activity
        // result, just as returning from that activity would deliver them.
        shadowOf(selection).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());

        Intent next = StartApp.waitForStartedActivity(selection, 10000);
        String sent = standIn().lastBody(SESSIONS);
        assertTrue(sent.contains("\"key\":\"TWITTER\"") && sent.contains("\"secret\":\"ats-"));
        assertTrue(ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated());
        assertEquals(PartialAccountCreatedActivity.class.getName(), next.getComponent().getClassName());
    }

    private static Activity selection()
    {
        Activity selection = StartApp.launch(2).get(1);
        ((CheckBox) selection.findViewById(R.id.signInTermsBox)).setChecked(true);
        // Each test must start signed out.
        assertFalse(ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated());
        return selection;
    }

    private static WebServiceStandIn standIn()
    {
        // The port comes from the standin.port system property and defaults to 8089.
        return WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
    }
}
