/*
 * Robolectric tests of EventPreviewActivity, the event detail screen, reached either from a tapped
 * schedule row or from an Intent carrying mEventId. Each test opens the screen through StartApp
 * and lets it settle. It then reads the texts of the pager page that is scrolled into view and
 * taps cards by their text. It checks the Intent recorded as started, the latest toast, the action
 * bar menu, or the requests that the WebServiceStandIn service logged. Robolectric records started
 * activities instead of launching them, so tests read the next started Intent from the shadow and
 * start it themselves when they need the next screen.
 */
package elreno.module.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ActivityChooserModel;
import android.widget.ListView;
import android.widget.ShareActionProvider;

import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import elreno.StartApp;
import elreno.module.main.WebViewActivity;
import stub.service.WebServiceStandIn;

/** The event detail pager: its cards, tickets, the gamecast, share and add to calendar. */
@RunWith(RobolectricTestRunner.class)
public class EventPreviewActivityTest
{
    /**
     * Reaches the web service on the port named by the standin.port system property, or 8089 when
     * that property is unset. Its base URL and request log back the assertions below.
     */
    private static WebServiceStandIn standIn()
    {
        return WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
    }

    /**
     * Opens the detail screen directly for one event id. StartApp.launch(2) runs first, the id
     * travels under the extra key mEventId, and settle(1500) runs the looper before any text is
     * read.
     */
    private static Activity openEvent(String eventId)
    {
        StartApp.launch(2);
        Activity detail = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), EventPreviewActivity.class)
                .putExtra("mEventId", eventId));
        StartApp.settle(1500);
        return detail;
    }

    /** The visible page of the pager. */
    private static View page(Activity detail)
    {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) detail.findViewById(R.id.eventPreviewViewPager);
        // Picks the page whose left edge sits at the pager's scroll offset. With pages 400 pixels
        // wide laid out at 0, 400 and 800 and scrollX at 400, the second child is the one shown.
        // Neighbouring pages kept by the pager never match, and if no child lines up the
        // AssertionError fails the test.
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX())
            {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Taps the card that shows the text. */
    private static void tapCard(View root, String text)
    {
        // Takes the first view whose text matches; a missing text fails with
        // IndexOutOfBoundsException from get(0).
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        // Climbs from the matched label to the nearest ancestor with a click listener, since the
        // click may sit on a wrapping card rather than on the label itself.
        while (!view.hasOnClickListeners())
        {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static Menu actionBarMenu(View view)
    {
        // Depth-first search of the window's views for the first ActionMenuView, returning its
        // Menu, or null when the tree has none.
        if (view instanceof ActionMenuView)
        {
            return ((ActionMenuView) view).getMenu();
        }
        // The instanceof test in the loop condition gives a leaf view zero iterations, so only
        // ViewGroups are descended into.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            Menu menu = actionBarMenu(((ViewGroup) view).getChildAt(i));
            if (menu != null)
            {
                return menu;
            }
        }
        return null;
    }

    @Test
    public void scheduleOpensTheGamesCardsAndItsTickets()
    {
        Activity schedule = EventHomeActivityTest.openSchedule();
        ListView list = (ListView) EventHomeActivityTest.page(schedule, 0).findViewById(R.id.pullToRefreshList);
        // Clicks the row at position 1 (id 1) of the schedule's first page; the tickets URL
        // asserted below ties that row to event ev-g4.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The click only records the detail Intent, so it is started here and given time to
        // settle.
        Activity detail = StartApp.start(shadowOf(schedule).getNextStartedActivity());
        StartApp.settle(1500);

        List<String> texts = EventHomeActivityTest.shown(page(detail));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("UTA", "LAL", "25-17", "Salt Lake Arena", "TIP-OFF", "7:00 PM",
                "Los Angeles comes to town. Tickets are still available.", "Buy tickets")));

        // Buy tickets must open WebViewActivity with this event's tickets page in the mUrl extra.
        // The base URL ends in a slash, so web/ follows it directly.
        tapCard(page(detail), "Buy tickets");
        Intent tickets = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), tickets.getComponent().getClassName());
        assertEquals(standIn().getBaseUrl() + "web/tickets?event=ev-g4", tickets.getStringExtra("mUrl"));
    }

    @Test
    public void liveGameShowsTheScoreWhichOpensTheGamecast()
    {
        Activity detail = openEvent("ev-g3");

        List<String> texts = EventHomeActivityTest.shown(page(detail));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("62", "59", "3rd", "Game night schedule")));
        // a game under way sells no more tickets here, and is not offered for the calendar
        assertFalse(texts.contains("Buy tickets"));
        assertNull(actionBarMenu(detail.getWindow().getDecorView()).findItem(R.id.action_add_calendar));

        // The score card opens the gamecast by its action string alone, while the schedule card
        // carries its web page as the Intent's data URI rather than as an extra.
        tapCard(page(detail), "62");
        assertEquals("com.melrera.elreno.jazz.STATS_GAMECAST", shadowOf(detail).getNextStartedActivity().getAction());
        tapCard(page(detail), "Game night schedule");
        assertEquals(standIn().getBaseUrl() + "web/schedule", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void scheduleLinkThatNoAppOpensSaysSomethingWentWrong()
    {
        Activity detail = openEvent("ev-g3");
        // as on a phone without a browser: starting an activity that nothing answers throws
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // With checkActivities on, the tap produces an Intent that no activity resolves. The
        // screen must absorb the failure, record nothing as started and show the generic error
        // toast.
        tapCard(page(detail), "Game night schedule");

        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void awayGameShowsEachTeamBesideItsOwnScore()
    {
        View card = page(openEvent("ev-g2"));

        String[] shown = new String[4];
        // Reads the four fields in the order home name, home score, away score, away name. The
        // expected [UTA, 91, 98, DEN] therefore keeps the Jazz in the home-named slots on an away
        // game, each name next to its own score.
        int[] ids = {R.id.homeTeamName, R.id.homeTeamScore, R.id.awayTeamScore, R.id.awayTeamName};
        for (int i = 0; i < ids.length; i++)
        {
            shown[i] = ((android.widget.TextView) card.findViewById(ids[i])).getText().toString();
        }
        // the Jazz lost 98-91 in Denver
        assertEquals("[UTA, 91, 98, DEN]", Arrays.toString(shown));
    }

    @Test
    public void eventOutsideTheSeasonIsFetchedOnItsOwn()
    {
        Activity detail = openEvent("ev-c1");

        // The service must log a GET for ev-c1 alone, the single-event lookup, before the
        // concert's texts and its Buy tickets card are checked.
        assertTrue(standIn().requests().contains("GET /core/organizations/org-jazz/events/ev-c1"));
        List<String> texts = EventHomeActivityTest.shown(page(detail));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Winter Lights Concert", "LIVE AT THE ARENA",
                "An evening of music under the arena lights.", "Buy tickets")));
    }

    @Test
    public void unknownEventSaysSomethingWentWrong()
    {
        openEvent("ev-gone");

        // An id the service does not know still triggers the single-event GET, and the failed
        // lookup must surface as the generic error toast.
        assertTrue(standIn().requests().contains("GET /core/organizations/org-jazz/events/ev-gone"));
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuSharesTheEventAndAddsItToTheCalendarOnce()
    {
        // DeviceCalendar.install() runs before the screen opens, and its titles() is read as the
        // record of what the calendar received.
        DeviceCalendar deviceCalendar = DeviceCalendar.install();
        Activity detail = openEvent("ev-g4");
        Menu menu = actionBarMenu(detail.getWindow().getDecorView());

        // ShareActionProvider keeps its share Intent in the ActivityChooserModel for its history
        // file, so reading that model shows what the menu would share: ACTION_SEND, the event
        // title as subject, and text ending in the event description.
        Intent share = ActivityChooserModel.get(detail, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Jazz vs Lakers", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Los Angeles comes to town. Tickets are still available."));

        // Confirms the add twice. Both passes must show the success toast while the calendar still
        // holds one Jazz vs Lakers entry, so a second add must not duplicate the event.
        for (int i = 0; i < 2; i++)
        {
            assertTrue(menu.performIdentifierAction(R.id.action_add_calendar, 0));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Add this event to your calendar?", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // settle(1000) lets the confirmed add complete before the toast and the calendar
            // titles are read.
            StartApp.settle(1000);

            assertEquals("Event added to your calendar", ShadowToast.getTextOfLatestToast());
            assertEquals(Arrays.asList("Jazz vs Lakers"), deviceCalendar.titles());
        }
    }
}
