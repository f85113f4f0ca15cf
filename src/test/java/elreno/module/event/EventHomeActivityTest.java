/*
 * Robolectric tests for the schedule screen. They check its tab order and list contents, and that
 * a game opens its preview. They check that calendar days with games carry a marker, and that
 * adding upcoming games writes each one to a DeviceCalendar once. openSchedule goes through the
 * gatekeeper, as the drawer does, and page gets a tab's fragment view from the ViewPager's
 * TabsAdapter. shown runs the main looper before reading texts, so it reflects the last change.
 */
package elreno.module.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import elreno.StartApp;
import elreno.manager.ModuleManager;
import elreno.view.TabsAdapter;
import stub.service.WebServiceStandIn;

/** The season schedule: list and calendar views of EventService.getEvents, and adding upcoming games to the device calendar. */
@RunWith(RobolectricTestRunner.class)
public class EventHomeActivityTest
{
    /** Starts the app, then opens the schedule the way the drawer does: through the gatekeeper. */
    static Activity openSchedule()
    {
        // The schedule is started from ModuleManager's EVENTS intent, and the gatekeeper then
        // forwards to the schedule screen.
        StartApp.launch(2);
        Activity gatekeeper = StartApp.start(ModuleManager.getIntentForSideNavType(ConfigFeatureTypeCode.EVENTS));
        Activity schedule = StartApp.start(StartApp.waitForStartedActivity(gatekeeper, 5000));
        // Gives the service's events time to load before any page is read.
        StartApp.settle(1000);
        return schedule;
    }

    static View page(Activity schedule, int index)
    {
        // Indexes follow the tab order, which depends on DEFAULT_VIEW: with LIST, 0 is Upcoming;
        // with CALENDAR, 0 is the calendar.
        return ((TabsAdapter) ((ViewPager) schedule.findViewById(R.id.viewPager)).getAdapter()).getFragmentByIndex(index).getView();
    }

    @Test
    public void drawerScheduleListsUpcomingAndCompletedGamesAndOpensOne()
    {
        Activity schedule = openSchedule();

        // the drawer item's DEFAULT_VIEW (LIST, from the service's configuration) puts the lists first
        assertTrue(schedule instanceof EventHomeActivity);
        assertEquals(Arrays.asList("Upcoming", "Completed", "Calendar"), StartApp.texts(schedule.findViewById(R.id.tabStrip)));
        List<String> upcoming = shown(page(schedule, 0));
        assertTrue(upcoming.toString(), upcoming.containsAll(Arrays.asList("Jazz vs Nuggets", "Jazz vs Lakers", "Jazz at Celtics", "Buy tickets")));
        // A finished game stays off the upcoming page.
        assertFalse(upcoming.contains("Jazz vs Trail Blazers"));
        // completed games, latest first, with their recap
        List<String> completed = shown(page(schedule, 1));
        // Jazz at Nuggets is a later game than Jazz vs Trail Blazers, so it comes first.
        assertTrue(completed.toString(), completed.indexOf("Jazz at Nuggets") < completed.indexOf("Jazz vs Trail Blazers"));
        assertTrue(completed.contains("Recap"));
        assertFalse(completed.contains("Jazz vs Lakers"));
        // Confirms the schedule asked for the season's event group; the port comes from the
        // standin.port system property, default 8089.
        assertTrue(WebServiceStandIn.start(Integer.getInteger("standin.port", 8089)).requests()
                .contains("GET /core/organizations/org-jazz/events?groupId=eg-season"));

        ListView list = (ListView) page(schedule, 0).findViewById(R.id.pullToRefreshList);
        // Clicking the list row at position 1 opens a game preview with the id ev-g4.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(schedule).getNextStartedActivity();
        assertEquals(EventPreviewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ev-g4", detail.getStringExtra("mEventId"));
    }

    @Test
    public void calendarMarksTheDaysWithEventsAndListsThePickedDay()
    {
        StartApp.launch(2);
        Activity schedule = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), EventHomeActivity.class)
                .putExtra("DEFAULT_VIEW", "CALENDAR"));
        StartApp.settle(1000);
        View calendar = page(schedule, 0);

        // DEFAULT_VIEW "CALENDAR" moves the calendar tab first.
        assertEquals(Arrays.asList("Calendar", "Upcoming", "Completed"), StartApp.texts(schedule.findViewById(R.id.tabStrip)));
        // today is picked: tonight's game
        assertTrue(shown(calendar).contains("Jazz vs Nuggets"));

        // The game is three days out and tomorrow has none, so the two cells can be compared.
        Calendar gameDay = Calendar.getInstance();
        gameDay.add(Calendar.DAY_OF_MONTH, 3);
        Calendar freeDay = Calendar.getInstance();
        freeDay.add(Calendar.DAY_OF_MONTH, 1);
        TextView cell = dayCell(calendar, gameDay);
        // A null cell means the day is not in the month on display, so the month is advanced once.
        if (cell == null)
        {
            // the game falls in next month
            nextMonthButton(calendar).performClick();
            cell = dayCell(calendar, gameDay);
        }
        // Compound drawables are ordered left, top, right, bottom, so index 3 is the marker under
        // the day number.
        assertNotNull(cell.getCompoundDrawables()[3]);
        TextView free = dayCell(calendar, freeDay);
        // Tomorrow may fall in the next month; then it is not on screen and the check is skipped.
        if (free != null)
        {
            assertNull(free.getCompoundDrawables()[3]);
        }

        cell.performClick();
        List<String> texts = shown(calendar);
        // Picking a day replaces the listed games with that day's only.
        assertTrue(texts.toString(), texts.contains("Jazz vs Lakers"));
        assertFalse(texts.contains("Jazz vs Nuggets"));
    }

    @Test
    public void addUpcomingToCalendarWritesEachFutureGameOnce()
    {
        // The provider must be registered before the schedule opens, so the app's calendar writes
        // reach it.
        DeviceCalendar deviceCalendar = DeviceCalendar.install();
        Activity schedule = openSchedule();

        for (int i = 0; i < 2; i++)
        {
            // The dialog and toast are checked on both passes, and the second pass must not add
            // rows.
            clickText(schedule.getWindow().getDecorView(), "Add to calendar");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Add all upcoming events to your calendar?", shadowOf(dialog).getMessage().toString());
            // Confirming writes the events; settle lets that finish before the toast and table are
            // read.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            StartApp.settle(1000);

            assertEquals("Events added to your calendar", ShadowToast.getTextOfLatestToast());
            // tonight's game has begun; the second time finds both already there
            assertEquals(Arrays.asList("Jazz vs Lakers", "Jazz at Celtics"), deviceCalendar.titles());
        }
    }

    /** The texts under a view once a frame has laid out what the last change gave it. */
    static List<String> shown(View view)
    {
        // Runs the main looper for 100 ms, so pending posts and layout finish before the texts are
        // collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return StartApp.texts(view);
    }

    static void clickText(View root, String text)
    {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        // Matches views whose text contains the given string, with the flag used here.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The text is the failure message, so a missing label is named in the report.
        assertFalse(text, found.isEmpty());
        found.get(0).performClick();
    }

    private static TextView dayCell(View calendar, Calendar day)
    {
        // Day cells are TextViews tagged with a Calendar; year plus day-of-year match the day
        // whatever the time of day.
        if (calendar instanceof TextView && calendar.getTag() instanceof Calendar)
        {
            Calendar tag = (Calendar) calendar.getTag();
            return tag.get(Calendar.YEAR) == day.get(Calendar.YEAR) && tag.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
                    ? (TextView) calendar : null;
        }
        // Searches depth first and returns the first match; null when the day is not in the
        // displayed month.
        if (calendar instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) calendar).getChildCount(); i++)
            {
                TextView cell = dayCell(((ViewGroup) calendar).getChildAt(i), day);
                if (cell != null)
                {
                    return cell;
                }
            }
        }
        return null;
    }

    private static ImageButton nextMonthButton(View calendar)
    {
        // Expects the header row as the calendar's first child, with the next-month button as its
        // last child.
        ViewGroup header = (ViewGroup) ((ViewGroup) calendar).getChildAt(0);
        return (ImageButton) header.getChildAt(header.getChildCount() - 1);
    }
}
