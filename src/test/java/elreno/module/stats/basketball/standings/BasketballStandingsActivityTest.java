/*
 * Drives the standings screen under Robolectric and checks the text of its conference and division
 * tables, in the order it appears on screen. Each test opens the screen through StatsScreens and
 * waits for a marker text. It then slices the text list starting at a team's first occurrence and
 * compares the slice cell by cell. A row holds the team code, an optional seed or clinch mark,
 * wins, losses, last ten and win percentage, so each row is five or six texts long.
 */
package elreno.module.stats.basketball.standings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.melrera.elreno.module.stats.basketball.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import elreno.StartApp;
import elreno.module.stats.StatsScreens;

/**
 * Every test here runs on a tall 400 by 1600 dp screen configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BasketballStandingsActivityTest
{
    @Test
    public void conferenceTableListsTheTeamsBySeedWithClinchMarksRecordLastTenAndPercentage()
    {
        Activity standings = StatsScreens.open("STATS_STANDINGS");

        // Waiting for "GSW " returns the texts once that row is shown. Percentage is wins over
        // games played, to three places: 31 of 42 gives 0.738 and 21 of 42 gives 0.500. Six rows,
        // three of them with a mark, make the 33 texts compared.
        List<String> texts = StatsScreens.waitForText(standings, "GSW ");
        // The team's own (western) conference first. OKC leads it (z), DEN has clinched a playoff
        // berth behind it in the division (x) and POR is eliminated (o).
        assertEquals(Arrays.asList("OKC ", "1z", "31", "11", "8-2", "0.738", "DEN ", "2x", "29", "13", "7-3", "0.690", "LAL ", "25", "17",
                        "6-4", "0.595", "UTA ", "24", "18", "6-4", "0.571", "GSW ", "21", "21", "5-5", "0.500", "POR ", "o", "15", "27", "3-7", "0.357"),
                texts.subList(texts.indexOf("OKC "), texts.indexOf("OKC ") + 33));

        // Switches to the eastern conference table of the same screen.
        standings.findViewById(R.id.easternButton).performClick();
        // Gives the click's redraw time before the texts are read again from the window's root
        // view.
        StartApp.settle(300);
        texts = StartApp.texts(standings.getWindow().getDecorView());
        // 33 of 42 gives 0.786 and 26 of 42 gives 0.619. BOS has a mark and NYK has none, so the
        // two rows take 11 texts.
        assertEquals(Arrays.asList("BOS ", "1z", "33", "9", "9-1", "0.786", "NYK ", "26", "16", "6-4", "0.619"),
                texts.subList(texts.indexOf("BOS "), texts.indexOf("BOS ") + 11));
    }

    @Test
    public void divisionTablesGroupTheTeamsOfEachDivision()
    {
        Activity standings = StatsScreens.open("STATS_STANDINGS");
        List<String> texts = StatsScreens.waitForText(standings, "Pacific Division");

        // lastIndexOf takes the final "Northwest Division" heading, and the slice runs from there
        // to the end of the texts.
        List<String> division = texts.subList(texts.lastIndexOf("Northwest Division"), texts.size());
        assertEquals(Arrays.asList("Northwest Division", "OKC ", "1z"), division.subList(0, 3));
        // The offsets follow from row lengths. OKC's row spans 1 to 6, so DEN starts at 7. DEN's
        // six texts put UTA at 13, UTA's five put POR at 18, and POR's six put the Pacific heading
        // at 24. LAL follows at 25, and after its five texts GSW is at 30.
        assertEquals(Arrays.asList("DEN ", "UTA ", "POR ", "Pacific Division", "LAL ", "GSW "), Arrays.asList(
                division.get(7), division.get(13), division.get(18), division.get(24), division.get(25), division.get(30)));
    }
}
