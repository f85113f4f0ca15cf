/*
 * Checks the gamecast screen of the live game: the scoreboard, the box score, and a feed of plays
 * listed newest first. It also covers the lineup page reached through the screen's ViewPager.
 * Tapping a player there starts the player detail pager with the event id, the five players on
 * court and the tapped player.
 */
package elreno.module.stats.basketball.stats.playbyplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.melrera.fan360.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import elreno.StartApp;
import elreno.module.stats.StatsScreens;
import elreno.module.stats.basketball.players.BasketballPlayerDetailPagerActivity;
import elreno.module.stats.core.views.PlayerLineupView;

@RunWith(RobolectricTestRunner.class)
public class BasketballPlayByPlayActivityTest
{
    @Test
    public void gamecastShowsTheScoreboardBoxScoreAndPlaysNewestFirst()
    {
        Activity gamecast = StatsScreens.open("STATS_GAMECAST");

        List<String> texts = StatsScreens.waitForText(gamecast, "Andre Collins makes a step-back three");
        // Away-then-home box score columns sum to the totals in the "T" row: 25+23+11 gives 59 and
        // 28+22+12 gives 62.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("UTA", "62", "DEN", "59", "3rd")));
        // Box score columns: quarter, away then home.
        assertEquals(Arrays.asList("1", "25", "28", "2", "23", "22", "3", "11", "12", "T", "59", "62"),
                texts.subList(texts.indexOf("1"), texts.indexOf("1") + 12));
        // Plays expected on screen, newest first.
        List<String> plays = Arrays.asList("Andre Collins makes a step-back three", "Kevin Park makes a corner three",
                "Start of the 3rd quarter", "Halftime: Jazz 50, Nuggets 48", "Isaac Okafor blocks Jalen Reese",
                "Start of the 2nd quarter", "End of the 1st quarter: Jazz 28, Nuggets 25", "Start of the 1st quarter");
        // Records where each play sits in the screen's texts.
        List<Integer> at = new ArrayList<Integer>();
        for (String play : plays)
        {
            at.add(texts.indexOf(play));
        }
        List<Integer> sorted = new ArrayList<Integer>(at);
        Collections.sort(sorted);
        // The positions must already be ascending. An absent play gives -1, which sorts ahead of
        // every found position.
        assertEquals(sorted, at);
    }

    @Test
    public void aPlayerOnCourtOpensTheStatsOfHisLineup()
    {
        Activity gamecast = StatsScreens.open("STATS_GAMECAST");
        StatsScreens.waitForText(gamecast, "Andre Collins makes a step-back three");
        // Page 1 of the pager holds the lineup.
        StatsScreens.find(gamecast.getWindow().getDecorView(), ViewPager.class).setCurrentItem(1);
        // Lets the page change lay out before the lineup view is looked up.
        StartApp.settle(500);

        // Taps the first lineup view found in the window.
        StatsScreens.find(gamecast.getWindow().getDecorView(), PlayerLineupView.class).performClick();
        Intent detail = shadowOf(gamecast).getNextStartedActivity();
        assertEquals(BasketballPlayerDetailPagerActivity.class.getName(), detail.getComponent().getClassName());
        // The "eventId" extra names the game the lineup belongs to.
        assertEquals("se-g3", detail.getStringExtra("eventId"));
        ArrayList<Player> lineup = detail.getParcelableArrayListExtra("mPlayerList");
        // The intent carries the whole lineup under "mPlayerList": five players on court.
        assertEquals(5, lineup.size());
        Player current = detail.getParcelableExtra("currentPlayer");
        // The detail screen must show the tapped player's first and last name.
        assertTrue(StatsScreens.waitForText(StartApp.start(detail), "PTS").contains(current.firstName + " " + current.lastName));
    }
}
