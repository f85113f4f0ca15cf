/*
 * Checks the leaders screen's game and season modes. Game leaders are ordered by stat value, with
 * ties broken by last name. Selecting the season item in the action bar switches to averages.
 * Tapping a season leader starts the player detail pager with that player, and the test then
 * starts that activity itself to check it.
 */
package elreno.module.stats.basketball.stats.leaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melrera.fan360.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import elreno.StartApp;
import elreno.module.stats.StatsScreens;
import elreno.module.stats.basketball.players.BasketballPlayerDetailPagerActivity;

@RunWith(RobolectricTestRunner.class)
public class BasketballLeadersManagerActivityTest
{
    @Test
    public void gameLeadersOfEachStatGoByValueThenLastName()
    {
        Activity leaders = StatsScreens.open("STATS_LEADERS");

        // Each leader entry reads as initial and last name, jersey number, position, value.
        List<String> texts = StatsScreens.waitForText(leaders, "Rebounds");
        // 17 points rank above 10.
        assertEquals(Arrays.asList("Points", "M. Hale", "11", "Guard", "17", "T. Varga", "23", "Forward", "10"),
                texts.subList(texts.indexOf("Points"), texts.indexOf("Points") + 9));
        // Okafor and Varga both have 7 rebounds.
        assertEquals(Arrays.asList("Rebounds", "I. Okafor", "15", "Center", "7", "T. Varga", "23", "Forward", "7"),
                texts.subList(texts.indexOf("Rebounds"), texts.indexOf("Rebounds") + 9));
    }

    @Test
    public void seasonLeadersShowTheAveragesAndALeaderOpensHisStats()
    {
        Activity leaders = StatsScreens.open("STATS_LEADERS");
        StatsScreens.waitForText(leaders, "Rebounds");
        // Navigation item 1 is the season mode. The wait below is for a season average that game
        // mode does not show.
        leaders.getActionBar().setSelectedNavigationItem(1);

        List<String> texts = StatsScreens.waitForText(leaders, "22.3");
        // Points are now per-game averages such as 22.3 rather than game totals.
        assertEquals(Arrays.asList("Points", "M. Hale", "11", "Guard", "22.3", "T. Varga", "23", "Forward", "14"),
                texts.subList(texts.indexOf("Points"), texts.indexOf("Points") + 9));
        // Finds the first leader view inside the season leaders view and taps it.
        StatsScreens.find(StatsScreens.find(leaders.getWindow().getDecorView(), BasketballSeasonLeadersView.class),
                BaseBasketballLeaderView.class).performClick();
        // Robolectric records the intent instead of starting the activity, so the test reads it
        // back here.
        Intent detail = shadowOf(leaders).getNextStartedActivity();
        assertEquals(BasketballPlayerDetailPagerActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped player goes along as the "currentPlayer" parcelable extra.
        assertEquals("Hale", ((Player) detail.getParcelableExtra("currentPlayer")).lastName);
        // Starting the recorded intent must show the player's full name once the "PTS" stats are
        // up.
        assertTrue(StatsScreens.waitForText(StartApp.start(detail), "PTS").contains("Marcus Hale"));
    }
}
