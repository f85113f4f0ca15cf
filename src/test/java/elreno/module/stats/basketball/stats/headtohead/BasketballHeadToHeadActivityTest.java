/*
 * Checks the head-to-head comparison screen in two modes. When opened for the live game, it
 * compares game totals. When opened with the next scheduled stat event, it compares season
 * averages, including points per game. Both tests read the screen's texts after waiting for a
 * marker that only the expected mode shows.
 */
package elreno.module.stats.basketball.stats.headtohead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.module.stats.StatsScreens;
import elreno.module.stats.core.BaseStatsActivity;

@RunWith(RobolectricTestRunner.class)
public class BasketballHeadToHeadActivityTest
{
    @Test
    public void liveGameComparesTheTeamsGameTotalsUnderTheScoreboard()
    {
        // Opened by action name, this screen shows the live game.
        Activity headToHead = StatsScreens.open("STATS_HEAD_TO_HEAD");

        List<String> texts = StatsScreens.waitForText(headToHead, "Free throw %");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("UTA", "62", "DEN", "59")));
        // Home (left) then away: 23 of 49 and 23 of 51 field goals, 25 and 23 rebounds.
        assertEquals(Arrays.asList("Field goal %", "46.9%", "45.1%", "Rebounds", "25", "23"),
                texts.subList(texts.indexOf("Field goal %"), texts.indexOf("Field goal %") + 6));
        // Game totals mode leaves out the season-average row.
        assertFalse(texts.contains("Points per game"));
    }

    @Test
    public void beforeTheGameItComparesSeasonAveragesWithPointsPerGame()
    {
        // Loads the home screen first so that the event manager has events to return.
        StatsScreens.home();
        // The intent carries the next stat event under BaseStatsActivity.STAT_EVENT_KEY, and that
        // event decides which mode the screen uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasketballHeadToHeadActivity.class)
                .putExtra(BaseStatsActivity.STAT_EVENT_KEY, ElrenoProxy.getInstance().getEventManager().getNextSportingStatEvent());

        List<String> texts = StatsScreens.waitForText(StartApp.start(intent), "Points per game");
        // Records appear as wins-losses next to each team code. The average below is 254 points
        // divided by 3 games, which is 84.67, rounded to 84.7.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("UTA", "24-18", "LAL", "25-17")));
        // 254 points in the Jazz's three games.
        assertEquals("84.7", texts.get(texts.indexOf("Points per game") + 1));
    }
}
