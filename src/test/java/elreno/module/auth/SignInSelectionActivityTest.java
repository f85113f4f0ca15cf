/*
 * Tests the sign-in selection screen, where a terms check box gates the four option buttons and
 * the skip item. The class also provides helpers that the other auth tests use: open starts the
 * app and moves to a chosen option's screen, choose does the same from a given selection, and
 * waitForToast polls the main looper for a service's toast. The tests cover the gate, a guest skip
 * to home, and that a selection closed with back does not act on a later sign-in.
 */
package elreno.module.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.module.home.NewBrandHomeActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInSelectionActivityTest
{
    /**
     * These are the option buttons that must each refuse to start anything while the terms are
     * unaccepted.
     */
    private static final int[] OPTIONS = {R.id.signUpEmailButton, R.id.signInButton, R.id.signInFacebookButton, R.id.signInTwitterButton};

    @Test
    public void termsBoxGatesEveryOptionThenEachOpensItsScreen()
    {
        Activity selection = StartApp.launch(2).get(1);

        for (int option : OPTIONS)
        {
            selection.findViewById(option).performClick();
            // Each click is settled so that its toast is the latest one when read; a null next
            // started activity shows that nothing opened.
            StartApp.settle(100);
            assertEquals("You need to accept the terms first.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(selection).getNextStartedActivity());
        }
        shadowOf(selection).clickMenuItem(R.id.skip);
        assertNull(shadowOf(selection).getNextStartedActivity());

        ((CheckBox) selection.findViewById(R.id.signInTermsBox)).setChecked(true);
        selection.findViewById(R.id.signUpEmailButton).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each click's screen
        // is read right after that click.
        assertEquals(SignUpActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
        selection.findViewById(R.id.signInButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
        // Checking the box is stored in settings as accepted terms.
        assertTrue(ElrenoProxy.getInstance().getSettings().hasAcceptedTerms());
    }

    /** From the app's start: accepts the terms on the sign-in selection, taps the option and opens the screen it starts. */
    static Activity open(int option)
    {
        return choose(StartApp.launch(2).get(1), option);
    }

    /** Agrees to the terms on a selection screen, taps the option and starts the screen it opens. */
    public static Activity choose(Activity selection, int option)
    {
        ((CheckBox) selection.findViewById(R.id.signInTermsBox)).setChecked(true);
        selection.findViewById(option).performClick();
        // The started intent is read without waiting, so the option is expected to start its
        // screen on the click itself.
        return StartApp.start(shadowOf(selection).getNextStartedActivity());
    }

    /** Runs the main looper until a toast shows (the answer of a service call), and returns its text. */
    static String waitForToast(long millis)
    {
        // The loop polls in 50 ms steps until a toast exists or the deadline passes, and returns
        // null on timeout. For example, 10000 ms allows about 200 rounds.
        long end = System.currentTimeMillis() + millis;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end)
        {
            StartApp.settle(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void skipOpensHomeAsAGuest()
    {
        Activity selection = StartApp.launch(2).get(1);
        ((CheckBox) selection.findViewById(R.id.signInTermsBox)).setChecked(true);

        shadowOf(selection).clickMenuItem(R.id.skip);

        Intent home = shadowOf(selection).getNextStartedActivity();
        // The home intent first starts a gatekeeper activity, and the gatekeeper in turn starts
        // the home screen.
        Activity gatekeeper = StartApp.start(home);
        assertTrue(StartApp.start(StartApp.waitForStartedActivity(gatekeeper, 1000)) instanceof NewBrandHomeActivity);
        // Skipping ends the first launch and leaves the user signed out.
        assertFalse(ElrenoProxy.getInstance().getSettings().isApplicationFirstLaunch());
        assertFalse(ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated());
    }

    /** Guards that a sign-in selection left with back stops listening, so a later sign-in completes only once. */
    @Test
    public void selectionLeftWithBackDoesNotCompleteALaterSignInAgain()
    {
        Activity left = StartApp.launch(2).get(1);
        // The intent is copied before the first selection is torn down, so a second selection can
        // be started the same way.
        Intent again = new Intent(left.getIntent());
        left.onBackPressed();
        // Pause, stop and destroy are called by hand so the left selection goes through its full
        // teardown.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(left);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(left);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(left);

        Activity login = choose(StartApp.start(again), R.id.signInButton);
        LoginActivityTest.fill(login, "fan@example.com", "jazz1234");
        shadowOf(login).clickMenuItem(R.id.signIn);

        assertTrue(StartApp.waitForStartedActivity(login, 10000).getAction().endsWith(".HOME"));
        // A second start from the login screen within 3000 ms would mean the destroyed selection
        // also reacted to the sign-in.
        assertNull("the sign-in flow completed twice", StartApp.waitForStartedActivity(login, 3000));
    }
}
