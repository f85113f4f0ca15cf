/*
 * Opens the lineup and player-stats screens through StatsScreens.open and reads the rows once the
 * last expected player name shows. The lineup lists each team's players by points, most first,
 * with ties by name. On the stats screen a tap on a column header sorts by that column and a
 * second tap reverses it; tapping a row starts BasketballPlayerDetailPagerActivity with the event
 * id and the players in the shown order. lastNames reads the ListView's adapter items, not its row
 * views.
 */
package elreno.module.stats.basketball.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melrera.elreno.module.stats.basketball.R;
import com.melrera.fan360.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elreno.StartApp;
import elreno.module.stats.StatsScreens;
import elreno.module.stats.basketball.domain.BasketballPlayerWithStats;
import elreno.module.stats.basketball.players.BasketballPlayerDetailPagerActivity;

@RunWith(RobolectricTestRunner.class)
public class BasketballLineupManagerActivityTest
{
    @Test
    public void lineupListsEachTeamsPlayersByPointsThenName()
    {
        Activity lineup = StatsScreens.open("STATS_LINEUP");

        // The 31 texts from the PTS header are the four column headers, four full rows of number,
        // name, points, rebounds, assists and fouls, and a fifth row up to its points; the points
        // run 17, 10, 9, 8, 8.
        List<String> texts = StatsScreens.waitForText(lineup, "Nikolai Petrov");
        // Brandt and Collins both have 8 points.
        assertEquals(Arrays.asList("PTS", "REB", "AST", "PF", "11", "Marcus Hale", "17", "3", "3", "1", "23", "Tomas Varga", "10",
                        "7", "1", "2", "15", "Isaac Okafor", "9", "7", "0", "3", "8", "Leo Brandt", "8", "3", "2", "2", "3", "Andre Collins", "8"),
                texts.subList(texts.indexOf("PTS"), texts.indexOf("PTS") + 31));
        // The other team's header and players are on the same screen.
        assertTrue(texts.containsAll(Arrays.asList("Jazz", "Nuggets", "15", "Nikolai Petrov", "17")));
    }

    @Test
    public void playerStatsSortByTheTappedColumnAndOpenThePlayerInThatOrder()
    {
        Activity stats = StatsScreens.open("STATS_PLAYERSTATS");
        StatsScreens.waitForText(stats, "Nikolai Petrov");
        ListView list = (ListView) stats.findViewById(R.id.playerList);

        stats.findViewById(R.id.reboundsHeader).performClick();
        // Most rebounds first: the two players with 7 come before the two with 3, each pair in
        // name order.
        assertEquals(Arrays.asList("Okafor", "Varga", "Brandt", "Hale"), lastNames(list, 4));
        stats.findViewById(R.id.reboundsHeader).performClick();
        // Fewest rebounds first; the reversed order also reverses the names of the tied players.
        assertEquals("Petersen", lastNames(list, 1).get(0));

        // The first row after reversing is tapped; the detail gets all eight players in that
        // order, so the tapped player is first.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(stats).getNextStartedActivity();
        assertEquals(BasketballPlayerDetailPagerActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("se-g3", detail.getStringExtra("eventId"));
        ArrayList<Player> players = detail.getParcelableArrayListExtra("mPlayerList");
        assertEquals(8, players.size());
        assertEquals("Petersen", players.get(0).lastName);
        // The detail pager opens on the tapped player.
        assertTrue(StatsScreens.waitForText(StartApp.start(detail), "PTS").contains("Ryan Petersen"));
    }

    private static List<String> lastNames(ListView list, int count)
    {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < count; i++)
        {
            // getItemAtPosition reads the adapter, so rows need not be laid out.
            names.add(((BasketballPlayerWithStats) list.getItemAtPosition(i)).getPlayer().lastName);
        }
        return names;
    }
}
