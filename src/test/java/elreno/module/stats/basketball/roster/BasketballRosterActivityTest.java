/*
 * Opens the roster through StatsScreens.open and checks rows ordered by jersey number. The fifth
 * row is then tapped, which starts BasketballPlayerBioHomeActivity with the team id. The bio pager
 * must open on that row's position and show the player's height and hometown.
 */
package elreno.module.stats.basketball.roster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.melrera.elreno.module.stats.basketball.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import elreno.StartApp;
import elreno.module.stats.StatsScreens;
import elreno.module.stats.basketball.players.BasketballPlayerBioHomeActivity;

@RunWith(RobolectricTestRunner.class)
public class BasketballRosterActivityTest
{
    @Test
    public void rosterListsThePlayersByNumberAndAPlayerOpensHisBio()
    {
        Activity roster = StatsScreens.open("ROSTER");

        List<String> texts = StatsScreens.waitForText(roster, "Marcus Hale");
        // Morris plays two positions; the row shows one of them.
        List<String> first = texts.subList(texts.indexOf("Dante Morris"), texts.indexOf("Dante Morris") + 9);
        assertEquals(Arrays.asList("Dante Morris", "2", "Andre Collins", "3", "Guard", "Ryan Petersen", "5", "Guard"),
                Arrays.asList(first.get(0), first.get(1), first.get(3), first.get(4), first.get(5), first.get(6), first.get(7), first.get(8)));
        ListView list = (ListView) roster.findViewById(R.id.list);
        // Row 4 is passed as both the position and the id.
        list.performItemClick(list.getChildAt(4), 4, 4);
        Intent bio = shadowOf(roster).getNextStartedActivity();
        assertEquals(BasketballPlayerBioHomeActivity.class.getName(), bio.getComponent().getClassName());
        assertEquals("team-uta", bio.getStringExtra("teamId"));

        Activity bios = StartApp.start(bio);
        texts = StatsScreens.waitForText(bios, "Marcus Hale");
        // Labels and values are separate texts, and each value starts with a space.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Height:", " 6'3\"", "From:", " Phoenix, AZ")));
        // The bio pager opens at the tapped row's position, 4.
        assertEquals(4, StatsScreens.find(bios.getWindow().getDecorView(), ViewPager.class).getCurrentItem());
    }
}
