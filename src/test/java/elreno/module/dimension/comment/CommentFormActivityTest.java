/*
 * Robolectric tests for the comment form: each one reaches the form from the home screen, sets a
 * category and a message, taps send and checks the toast that comes back. They also check the JSON
 * body last sent to the customer's comments path, as recorded by Signed.standIn(). categories,
 * send and eventForm form a chain. eventForm opens the form from the home menu and waits for the
 * category picker to fill. Only after that can a test pick an entry by index and send.
 */
package elreno.module.dimension.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.module.dimension.Signed;

@RunWith(RobolectricTestRunner.class)
public class CommentFormActivityTest
{
    private static String commentsPath()
    {
        // Reads the organization id and the signed-in account's id when called, so it only gives
        // the right path after a test has signed in; it yields
        // "/core/organizations/{org}/customers/{account}/comments".
        return "/core/organizations/" + ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId()
                + "/customers/" + ElrenoProxy.getInstance().getAccountManager().getAccount().id + "/comments";
    }

    /** Waits for the category picker to fill from the service's reference set. */
    private static Spinner categories(final Activity form)
    {
        final Spinner picker = (Spinner) form.findViewById(R.id.commentCategoryPicker);
        // The condition needs more than one entry, not just an adapter, so a picker with a single
        // entry does not count as filled.
        Signed.until(new Callable<Boolean>()
        {
            public Boolean call()
            {
                // The null check comes first, so getCount is never called on a missing adapter.
                return picker.getAdapter() != null && picker.getAdapter().getCount() > 1;
            }
        });
        return picker;
    }

    /** Types the message, taps send and returns the toast shown. */
    private static String send(Activity form, String message)
    {
        ((EditText) form.findViewById(R.id.commentMessageBox)).setText(message);
        // Signed.send returns the toast text, so the validation order can be traced one message at
        // a time.
        return Signed.send(form);
    }

    private static Activity eventForm(Activity home)
    {
        // The comment item in the home activity's options menu starts the form for the general or
        // event comment, not a comment request card.
        shadowOf(home).clickMenuItem(R.id.comment);
        // The started intent is only recorded by Robolectric, so it has to be taken from the home
        // activity (waiting up to 5000) and started explicitly.
        Activity form = StartApp.start(StartApp.waitForStartedActivity(home, 5000));
        // Waiting here means later setSelection indices point at loaded categories, not at an
        // empty picker.
        categories(form);
        return form;
    }

    @Test
    public void commentRequestIsAnsweredInItsCategoryWithTheChosenSentiment()
    {
        Activity home = Signed.newAccountHome(true);
        // Opening from the comment request card, not the menu, ties the form to that request.
        Activity form = Signed.open(home, Signed.card(home, "How was your last game?").findViewById(R.id.cardActionBtn));

        assertTrue(form instanceof CommentFormActivity);
        Spinner picker = categories(form);
        // A request fixes the category: it is preselected and the picker is disabled, so the fan
        // cannot change it.
        assertEquals("Game experience", picker.getSelectedItem());
        assertFalse(picker.isEnabled());
        List<String> texts = StartApp.texts(form.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Category of this request", "Great", "Okay", "Not good")));

        assertEquals("Thanks for your feedback!", send(form, "Short lines and loud crowd"));
        String body = Signed.standIn().lastBody(commentsPath());
        // The test never touches the sentiment choices, so POSITIVE is what the form sends with
        // its opening selection; cr-1 and GAME_EXPERIENCE come from the card's request.
        assertTrue(body, body.contains("\"commentRequestId\":\"cr-1\"") && body.contains("GAME_EXPERIENCE") && body.contains("POSITIVE"));
        // The form also fetches the request itself, at the sibling path made by swapping the
        // "/comments" segment for "/comment-requests/cr-1".
        assertTrue(Signed.standIn().requests().toString().contains("GET " + commentsPath().replace("/comments", "/comment-requests/cr-1")));
        // Only a successful send finishes the activity.
        assertTrue(form.isFinishing());
    }

    @Test
    public void eventCommentNeedsCategoryAndThreeCharactersAndKeepsToTheEventLimit()
    {
        Activity home = Signed.newAccountHome(true);
        Activity form = eventForm(home);

        // With no category chosen, the category check fails before the message is looked at, even
        // though the text is valid.
        assertEquals("Choose a category.", send(form, "Loud and fun"));
        ((Spinner) form.findViewById(R.id.commentCategoryPicker)).setSelection(3);
        // " a b " is five characters but only two of them are not spaces; trimming alone would
        // leave "a b", three characters, and pass, so the form must count non-space characters.
        assertEquals("Write at least 3 characters.", send(form, " a b "));
        assertEquals("Thanks for your feedback!", send(form, "Loud and fun"));
        // Index 3 set just above is the entry the service sends as SEATING, and the comment is
        // tied to the featured event's id.
        String body = Signed.standIn().lastBody(commentsPath());
        assertTrue(body, body.contains("\"eventId\":\"" + ElrenoProxy.getInstance().getEventManager().getFeaturedEvent().id + "\"")
                && body.contains("SEATING"));

        // Two more successful comments make three for the featured event, all from this account.
        for (int i = 0; i < 2; i++)
        {
            Activity again = eventForm(home);
            again.<Spinner>findViewById(R.id.commentCategoryPicker).setSelection(1);
            assertEquals("Thanks for your feedback!", send(again, "Comment number " + i));
        }
        Activity limited = eventForm(home);
        limited.<Spinner>findViewById(R.id.commentCategoryPicker).setSelection(1);
        // The fourth comment for the same event is refused with the limit toast, so the service
        // allows three per event.
        assertEquals("You have sent the most comments allowed for this game.", send(limited, "One more"));
        // A refused comment keeps the form open so the fan still sees the text.
        assertFalse(limited.isFinishing());
    }

    // Guards send tapped before the categories have arrived: the empty picker threw an NPE.
    @Test
    public void sendBeforeTheCategoriesArriveAsksForACategory()
    {
        // Signing in to an existing account (not a new one) is enough here, since only the form's
        // validation is tested.
        Activity home = Signed.home("fan@example.com", "jazz1234");
        shadowOf(home).clickMenuItem(R.id.comment);
        // Taking the intent without StartApp.start keeps control over which lifecycle steps run.
        Intent intent = StartApp.waitForStartedActivity(home, 5000);
        // Resumed but the main looper not yet run, so the service's categories have not arrived.
        Activity form = Robolectric.buildActivity(CommentFormActivity.class, intent).create().start().postCreate(null).resume().get();

        assertNull(((Spinner) form.findViewById(R.id.commentCategoryPicker)).getAdapter());
        // With the adapter still null, send has to answer with the category prompt instead of
        // reading a selection.
        assertEquals("Choose a category.", send(form, "Loud and fun"));
    }
}
