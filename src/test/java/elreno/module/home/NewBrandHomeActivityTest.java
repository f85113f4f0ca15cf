/*
 * Robolectric tests of the home feed as the app starts, either as a returning guest or with an
 * account created on the web service just before launch. Tests start the app with
 * StartApp.launch(3) and take its third activity as home. They then poll its view tree with
 * waitFor until an expected text appears or disappears. Next they tap cards, drag a card sideways,
 * pick menu items, or move the main looper's clock forward to run timed work. signedInHome must
 * run before commentRequestPath, because it stores the account id that the path is built from.
 * featuredCardTexts changes which events the service features and restores them in a finally
 * block.
 */
package elreno.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.module.dimension.comment.CommentFormActivity;
import elreno.module.event.EventPreviewActivity;
import stub.service.WebServiceStandIn;

/** The home feed from the app's start: its cards, swipe-dismiss with undo and the game-day comment item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class NewBrandHomeActivityTest
{
    /**
     * Text of the card for comment request cr-2, shown to signed-in fans. Its appearance marks the
     * signed-in feed as loaded, and it is the card the swipe tests drag.
     */
    private static final String CONCESSIONS = "Rate the concessions";

    /**
     * Set by signedInHome from the created account and read by commentRequestPath; null until
     * signedInHome has run in this test.
     */
    private String mAccountId;

    @Test
    public void returningGuestSeesTheCardsOfTheServicesData()
    {
        // Clearing the first-launch flag before launch makes the run start as a returning guest.
        ElrenoProxy.getInstance().getSettings().setApplicationFirstLaunch(false);

        Activity home = StartApp.launch(3).get(2);
        // Waits until the first headline has been drawn before checking the other cards' texts.
        List<String> texts = waitFor(home, "Jazz ready for Nuggets rematch", true);

        assertTrue(home instanceof NewBrandHomeActivity);
        // featured stats card, radio, next game, top headlines and the sign-in reminder
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("UTA", "DEN", "KJZZ 1320 AM", "Salt Lake Arena",
                "Top headlines", "Sign in to get the most out of the Jazz app.")));
        assertTrue(standIn().requests().contains("GET /content/brand/jazz/content/featured"));
        // only a video headline carries the play icon
        waitFor(home, "Highlights: Jazz 101, Blazers 89", true);
        assertEquals(View.GONE, playIcon(home, "Jazz ready for Nuggets rematch"));
        assertEquals(View.VISIBLE, playIcon(home, "Highlights: Jazz 101, Blazers 89"));

        // The Next game card is found by its title and tapped through its nearest clickable
        // ancestor. The Intent is awaited for up to 5000 ms, then started by hand so the preview
        // can be checked for its TIP-OFF label.
        View nextGame = shown(home, "Next game");
        while (!nextGame.hasOnClickListeners())
        {
            nextGame = (View) nextGame.getParent();
        }
        nextGame.performClick();
        Activity preview = StartApp.start(StartApp.waitForStartedActivity(home, 5000));
        StartApp.settle(1500);
        assertTrue(preview instanceof EventPreviewActivity);
        assertTrue(StartApp.texts(preview.getWindow().getDecorView()).contains("TIP-OFF"));
    }

    private static View shown(Activity home, String text)
    {
        // First view in home's window whose text matches; no match fails with
        // IndexOutOfBoundsException.
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        home.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The visibility of the play icon on the headline card that shows the title. */
    private static int playIcon(Activity home, String title)
    {
        View card = shown(home, title);
        // findViewById checks a view and its descendants, so the climb stops at the first ancestor
        // holding a play icon, taken as the headline's own card.
        while (card.findViewById(com.melrera.elreno.module.media.R.id.topContentPlayIcon) == null)
        {
            card = (View) card.getParent();
        }
        return card.findViewById(com.melrera.elreno.module.media.R.id.topContentPlayIcon).getVisibility();
    }

    @Test
    public void withNoFeaturedEventTheVenueIsFeatured()
    {
        // With ev-g3 and ev-g4 unfeatured, the venue is the only one of the two candidate texts
        // that home shows.
        assertEquals("[Salt Lake Arena]", featuredCardTexts(new String[] {"ev-g3", "ev-g4"}, "Salt Lake Arena").toString());
    }

    @Test
    public void aFeaturedConcertGetsTheOtherEventCard()
    {
        // Featuring ev-c1 as well puts the concert in the venue's place: only Winter Lights
        // Concert remains of the two texts.
        assertEquals("[Winter Lights Concert]", featuredCardTexts(new String[] {"ev-g3", "ev-g4"}, "Winter Lights Concert", "ev-c1").toString());
    }

    /** Home's texts that match, with the given games unfeatured and the given events featured on the service for the run. */
    private static List<String> featuredCardTexts(String[] unfeatured, String text, String... featured)
    {
        ElrenoProxy.getInstance().getSettings().setApplicationFirstLaunch(false);
        try
        {
            for (String id : unfeatured)
            {
                // Each setFeatured must report success, or the run would not show the intended set
                // of featured events.
                assertTrue(standIn().setFeatured(id, false));
            }
            for (String id : featured)
            {
                assertTrue(standIn().setFeatured(id, true));
            }
            // Waits for the expected card text, then keeps only the two texts the callers compare.
            // A result of [Salt Lake Arena] means the venue card showed and the concert card did
            // not.
            List<String> texts = waitFor(StartApp.launch(3).get(2), text, true);
            texts.retainAll(Arrays.asList("Salt Lake Arena", "Winter Lights Concert"));
            return texts;
        }
        finally
        {
            // Features the unfeatured ids again and unfeatures the featured ones. Results are not
            // asserted here, so a failed reset cannot replace the exception that ended the try
            // block.
            for (String id : unfeatured)
            {
                standIn().setFeatured(id, true);
            }
            for (String id : featured)
            {
                standIn().setFeatured(id, false);
            }
        }
    }

    @Test
    public void signedInHomeListsTheCommunicationsAndTheRecurringFetchRefreshesThem() throws Exception
    {
        Activity home = signedInHome(true);
        List<String> texts = StartApp.texts(home.getWindow().getDecorView());

        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("KJZZ 1320 AM", "Latest for you",
                "Free soft drink", "Welcome to Jazz game night", "How was your last game?")));
        assertFalse(texts.contains("Sign in to get the most out of the Jazz app."));

        // dismissed elsewhere (another device): the next fetch, five minutes on, drops the card
        call("PUT", commentRequestPath(), "{\"id\":\"cr-2\",\"status\":{\"key\":\"DISMISSED\"}}");
        // idleFor moves the main looper's clock five minutes ahead, running the scheduled refetch
        // at once. waitFor then polls until the dismissed card's text is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(home, CONCESSIONS, false);
    }

    @Test
    public void swipedCardIsDismissedOnTheServiceOnceTheUndoBarGoes() throws Exception
    {
        Activity home = signedInHome(true);

        // After the swipe the card's text is gone and the undo bar shows Undo.
        swipe(home, CONCESSIONS);
        assertFalse(StartApp.texts(home.getWindow().getDecorView()).contains(CONCESSIONS));
        assertTrue(StartApp.texts(home.getWindow().getDecorView()).contains("Undo"));
        // Six seconds of looper time let the undo bar run out, which is when the dismissal is
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The request is not logged the moment the looper idles, so this polls in real time, for
        // up to 10 seconds, until a body appears for cr-2's path.
        long end = System.currentTimeMillis() + 10000;
        while (standIn().lastBody(commentRequestPath()) == null && System.currentTimeMillis() < end)
        {
            StartApp.settle(50);
        }

        // The logged body must carry status.key DISMISSED, the same shape the refresh test PUTs
        // itself.
        assertEquals("DISMISSED", new ObjectMapper().readTree(standIn().lastBody(commentRequestPath())).path("status").path("key").asText());
    }

    @Test
    public void undoKeepsTheSwipedCard() throws Exception
    {
        Activity home = signedInHome(true);

        swipe(home, CONCESSIONS);
        // Undo is tapped before the bar's time runs out. The same six seconds then pass, and the
        // card must still be listed with no body logged for cr-2.
        home.findViewById(R.id.undoButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        StartApp.settle(500);

        assertTrue(StartApp.texts(home.getWindow().getDecorView()).contains(CONCESSIONS));
        assertNull(standIn().lastBody(commentRequestPath()));
    }

    @Test
    public void gameDayCommentItemOpensTheCommentFormForTheFeaturedEvent() throws Exception
    {
        Activity home = signedInHome(true);

        // The comment item must be visible for a verified, signed-in fan. Selecting it directly
        // records the form's Intent, whose mEventId must be ev-g3, one of the games
        // featuredCardTexts unfeatures and then features again.
        MenuItem comment = shadowOf(home).getOptionsMenu().findItem(R.id.comment);
        assertTrue(comment.isVisible());
        home.onOptionsItemSelected(comment);

        Intent form = shadowOf(home).getNextStartedActivity();
        assertEquals(CommentFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("ev-g3", form.getStringExtra("mEventId"));
    }

    @Test
    public void unverifiedAccountIsRemindedAndTheCommentItemAsksToVerify() throws Exception
    {
        Activity home = signedInHome(false);
        String email = ElrenoProxy.getInstance().getAccountManager().getAccount().getVisibleEmail();
        // An unverified account sees a reminder naming its own email. The comment item then starts
        // no activity and instead opens a dialog naming the address the verification was sent to.
        assertTrue(StartApp.texts(home.getWindow().getDecorView())
                .contains("Verify your email address " + email + " to get offers."));

        home.onOptionsItemSelected(shadowOf(home).getOptionsMenu().findItem(R.id.comment));
        StartApp.settle(300);

        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString()
                .contains("We sent a verification email to " + email));
    }

    /** Signs up a new account on the service (verified or not), stores its session as an earlier run would and starts the app. */
    private Activity signedInHome(boolean verified) throws Exception
    {
        // System.nanoTime makes each address distinct, so repeated sign-ups against the same
        // service never reuse an account.
        String email = "home" + System.nanoTime() + "@example.com";
        // Creates an opted-in account with an EMAIL username and a secret; the response's id and
        // sessionToken are read below.
        JsonNode account = new ObjectMapper().readTree(call("POST", "/core/organizations/org-jazz/accounts",
                "{\"givenName\":\"Pat\",\"surname\":\"Home\",\"optedIn\":true,\"user\":{\"usernames\":[{\"userName\":\""
                        + email + "\",\"type\":{\"key\":\"EMAIL\"}}],\"secret\":\"home1234\"}}"));
        if (verified)
        {
            // Left out for the unverified test, whose verify reminder and verify dialog depend on
            // it.
            standIn().verifyEmail(email);
        }
        mAccountId = account.path("id").asText();
        // Both values are stored before StartApp.launch so the start already finds the session.
        // The returned home is then waited on until the cr-2 card shows, confirming the signed-in
        // feed arrived.
        ElrenoProxy.getInstance().getSettings().setActiveFanId(mAccountId);
        ElrenoProxy.getInstance().getSettings().setActiveFanAuthToken(account.path("sessionToken").asText());
        Activity home = StartApp.launch(3).get(2);
        waitFor(home, CONCESSIONS, true);
        return home;
    }

    private String commentRequestPath()
    {
        // Needs mAccountId from signedInHome. The same path serves the test's own PUT and the
        // lookups of what the app sent.
        return "/core/organizations/org-jazz/customers/" + mAccountId + "/comment-requests/cr-2";
    }

    /** Drags the card showing the text sideways across most of the list, as a finger would. */
    private static void swipe(Activity home, String text)
    {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerView);
        View card = null;
        // When several children show the text, the last one wins because the loop does not break.
        // No match leaves card null and fails at getTop.
        for (int i = 0; i < list.getChildCount(); i++)
        {
            if (StartApp.texts(list.getChildAt(i)).contains(text))
            {
                card = list.getChildAt(i);
            }
        }
        float y = card.getTop() + card.getHeight() / 2f;
        float width = list.getWidth();
        long t = SystemClock.uptimeMillis();
        // Touches at the card's vertical middle, moves to 10%, 30% and 90% of the list width and
        // lifts there, 50 ms apart. For a 400-pixel-wide list that gives x = 40, 120, 360, 360 at
        // t, t+50, t+100 and t+150.
        float[] xs = {width * 0.1f, width * 0.3f, width * 0.9f, width * 0.9f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++)
        {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], xs[i], y, 0));
        }
        // Half a second of looper time lets the swipe-out finish before callers look for the card
        // or the undo bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the looper until the text is shown (or gone) and returns the shown texts. */
    private static List<String> waitFor(Activity activity, String text, boolean shown)
    {
        // Polls every 50 ms for up to 10 seconds of real time. The final assertEquals carries the
        // shown texts as its message, so a timeout reports what was on screen.
        long end = System.currentTimeMillis() + 10000;
        List<String> texts = StartApp.texts(activity.getWindow().getDecorView());
        while (texts.contains(text) != shown && System.currentTimeMillis() < end)
        {
            StartApp.settle(50);
            texts = StartApp.texts(activity.getWindow().getDecorView());
        }
        assertEquals(texts.toString(), shown, texts.contains(text));
        return texts;
    }

    private static String call(String method, String path, String body) throws Exception
    {
        // getBaseUrl ends with a slash, so the path's leading slash is dropped: /core/x becomes
        // the base URL followed by core/x.
        HttpURLConnection c = (HttpURLConnection) new URL(standIn().getBaseUrl() + path.substring(1)).openConnection();
        c.setRequestMethod(method);
        // setDoOutput allows the request body to be written; callers here use POST and PUT.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Sends whatever session token settings hold at the time, which signedInHome has set by
        // the time the refresh test PUTs.
        c.setRequestProperty("X-Auth-Token", ElrenoProxy.getInstance().getSettings().getActiveFanAuthToken());
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // The \A delimiter makes the whole response one token, and an empty body yields the empty
        // string. getInputStream throws for an error status, which fails the calling test.
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return in.hasNext() ? in.next() : "";
    }

    private static WebServiceStandIn standIn()
    {
        // Same service and port rule as in the event tests: standin.port, else 8089.
        return WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
    }
}
