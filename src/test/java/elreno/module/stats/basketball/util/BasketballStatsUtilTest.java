/*
 * Pins the ordering and formatting rules of BasketballStatsUtil with small hand-built players. The
 * comparators cover stat value, jersey number and shot attempts. The formatter turns made and
 * missed shot lists into "made/attempts". The helpers at the bottom build players with only the
 * fields each comparator reads and give their stats as lists whose length is the count. lastNames
 * turns a sorted list into its order for comparison.
 */
package elreno.module.stats.basketball.util;

import static org.junit.Assert.assertEquals;

import com.melrera.fan360.BasketballParticipantStatMetadata;
import com.melrera.fan360.BasketballPlayerStats;
import com.melrera.fan360.BasketballPlayerStatsSummary;
import com.melrera.fan360.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import elreno.module.stats.basketball.domain.BasketballPlayerWithStats;
import elreno.module.stats.basketball.util.BasketballStatsUtil.BasketballCompareType;

@RunWith(RobolectricTestRunner.class)
public class BasketballStatsUtilTest
{
    @Test
    public void statSortPutsTheHighestFirstThenTheLongerPlayedScorelessThenByName()
    {
        List<BasketballPlayerWithStats> players = new ArrayList<BasketballPlayerWithStats>(Arrays.asList(
                summary("Bench", 0, 0.0), summary("Varga", 10, 22.0), summary("Sub", 0, 12.0), summary("Hale", 17, 24.0),
                summary("Brandt", 10, 19.0)));

        // Sorts by the "pointsTotal" summary stat.
        Collections.sort(players, BasketballStatsUtil.getPlayerStatValueComparator("pointsTotal", BasketballCompareType.SUMMARY));

        // Hale's 17 leads. Brandt and Varga tie at 10, and Brandt comes first by name even though
        // Varga played 22 minutes to Brandt's 19. Among the scoreless players, Sub with 12 minutes
        // comes before Bench with 0, against name order, so minutes decide only there.
        assertEquals(Arrays.asList("Hale", "Brandt", "Varga", "Sub", "Bench"), lastNames(players));
    }

    @Test
    public void numberSortIsAscending()
    {
        List<BasketballPlayerWithStats> players = new ArrayList<BasketballPlayerWithStats>(Arrays.asList(
                numbered("Varga", 23), numbered("Collins", 3), numbered("Hale", 11)));

        // Sorts by jersey number, lowest first.
        Collections.sort(players, BasketballStatsUtil.getPlayerNumberComparator());

        // Numbers 3, 11 and 23 give this order.
        assertEquals(Arrays.asList("Collins", "Hale", "Varga"), lastNames(players));
    }

    @Test
    public void shotChartPlayersGoByAttemptsThenMakesThenName()
    {
        // Attempts are made plus missed: Okafor 6, Collins 8, Hale 12, Brandt 8. Fischer has null
        // stats.
        List<BasketballPlayerWithStats> players = new ArrayList<BasketballPlayerWithStats>(Arrays.asList(
                shooter("Okafor", 3, 3), shooter("Collins", 3, 5), shooter("Hale", 6, 6), shooter("Brandt", 3, 5),
                new BasketballPlayerWithStats(player("Fischer", null), (BasketballPlayerStats) null)));

        Collections.sort(players, BasketballStatsUtil.getShotsAttemptedComparator());

        // Hale's 12 attempts lead. Brandt and Collins tie at 8 attempts with 3 makes each, so the
        // name puts Brandt first. Okafor's 6 come next, and the player with no stats is last.
        assertEquals(Arrays.asList("Hale", "Brandt", "Collins", "Okafor", "Fischer"), lastNames(players));
    }

    @Test
    public void makesAndMissesReadAsMadeOverAttempts()
    {
        // 3 made plus 2 missed gives 5 attempts.
        assertEquals("3/5", BasketballStatsUtil.getFormattedMakesAndMisses(shots(3), shots(2)));
        // Null makes count as 0, so 4 misses give "0/4".
        assertEquals("0/4", BasketballStatsUtil.getFormattedMakesAndMisses(null, shots(4)));
        // With both lists null the result is "0/0".
        assertEquals("0/0", BasketballStatsUtil.getFormattedMakesAndMisses(null, null));
    }

    private static Player player(String lastName, Integer number)
    {
        Player player = new Player();
        player.lastName = lastName;
        player.number = number;
        return player;
    }

    private static BasketballPlayerWithStats summary(String lastName, int points, double minutes)
    {
        BasketballPlayerStatsSummary summary = new BasketballPlayerStatsSummary();
        summary.pointsTotal = points;
        summary.minutesPlayed = minutes;
        // Builds a summary-backed player whose only set fields are points and minutes.
        return new BasketballPlayerWithStats(player(lastName, null), summary, false);
    }

    private static BasketballPlayerWithStats numbered(String lastName, int number)
    {
        // The cast selects the constructor overload that takes BasketballPlayerStats.
        return new BasketballPlayerWithStats(player(lastName, number), (BasketballPlayerStats) null);
    }

    private static BasketballPlayerWithStats shooter(String lastName, int made, int missed)
    {
        BasketballPlayerStats stats = new BasketballPlayerStats();
        stats.shotsMade = shots(made);
        stats.shotsMissed = shots(missed);
        return new BasketballPlayerWithStats(player(lastName, null), stats);
    }

    /**
     * Builds count empty entries. The tests use only the list's length.
     */
    private static List<BasketballParticipantStatMetadata> shots(int count)
    {
        List<BasketballParticipantStatMetadata> shots = new ArrayList<BasketballParticipantStatMetadata>();
        for (int i = 0; i < count; i++)
        {
            shots.add(new BasketballParticipantStatMetadata());
        }
        return shots;
    }

    private static List<String> lastNames(List<BasketballPlayerWithStats> players)
    {
        List<String> names = new ArrayList<String>();
        for (BasketballPlayerWithStats player : players)
        {
            names.add(player.getPlayer().lastName);
        }
        return names;
    }
}
