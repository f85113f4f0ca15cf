package elreno.module.dimension.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.module.dimension.Signed;

@RunWith(RobolectricTestRunner.class)
public class ResendVerificationDialogFragmentTest
{
    private static int verificationEmails()
    {
        // The whole request line, method and path, must match exactly, so other requests to the
        // account are not counted.
        String line = "GET /core/organizations/accounts/" + ElrenoProxy.getInstance().getAccountManager().getAccount().id
                + "/verification-email";
        int count = 0;
        for (String request : Signed.standIn().requests())
        {
            count += request.equals(line) ? 1 : 0;
        }
        return count;
    }

    private static void toast(final String text)
    {
        // Waits for up to Signed.until's 10 s until the latest toast has exactly this text; a
        // timeout fails the test.
        Signed.until(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void reminderCardAndOfferTapResendTheVerificationEmail()
    {
        Activity home = Signed.newAccountHome(false);
        Signed.card(home, "Verify your email address " + Signed.email + " to get offers.")
                .findViewById(R.id.resendButton).performClick();
        toast("Verification email sent!");
        // One request so far, from the card's resend button.
        assertEquals(1, verificationEmails());

        Signed.card(home, "Free soft drink").findViewById(R.id.cardContent).performClick();
        // Tapping an offer while the email is unverified shows the verify dialog instead of
        // opening the offer.
        AlertDialog dialog = (AlertDialog) Signed.dialog("Verify your email");
        assertTrue(Signed.texts(dialog).contains("We sent a verification email to " + Signed.email
                + ". Open its link to use all of the Jazz app."));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("Verification email sent.");
        // The dialog's positive button sends the second request, and the offer screen never
        // starts.
        assertEquals(2, verificationEmails());
        assertNull("an unverified fan does not get the offer", shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void accountWithoutEmailAddsOneFirst()
    {
        // This account comes from a new Facebook identity and has no email.
        Activity home = Signed.facebookHome();
        Signed.card(home, "Free soft drink").findViewById(R.id.cardContent).performClick();
        AlertDialog dialog = (AlertDialog) Signed.dialog("To use all of the Jazz app, add an email address to your account.");

        EditText email = firstEdit(dialog.getWindow().getDecorView());
        email.setText("not-an-email");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An invalid address is refused with a toast, and the same dialog's field is then used for
        // a second try.
        toast("Enter a valid email address.");

        email.setText("fb-" + System.nanoTime() + "@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("Email added. Check your inbox to verify it.");
        // Once a valid email is added, the loaded account reports a preferred email.
        assertTrue(ElrenoProxy.getInstance().getAccountManager().getAccount().hasPreferredEmail());
    }

    /**
     * Searches the view tree depth-first and returns the first EditText found, or null if there is
     * none.
     */
    private static EditText firstEdit(View view)
    {
        if (view instanceof EditText)
        {
            return (EditText) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                EditText found = firstEdit(((ViewGroup) view).getChildAt(i));
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
