/*
 * Checks the shot chart screen. It shows each team's made shots over attempts with a rounded
 * percentage. Quarter radio buttons split the team's shots by period, and picking a player from
 * the list narrows the chart to that player. The screen shares one attempts label,
 * R.id.currentAttempts, across all these filters, and the tests read it after each change.
 */
package elreno.module.stats.basketball.stats.shotchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melrera.elreno.module.stats.basketball.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import elreno.StartApp;
import elreno.module.stats.StatsScreens;

@RunWith(RobolectricTestRunner.class)
public class BasketballShotChartManagerActivityTest
{
    @Test
    public void touchMapsShowEachTeamsMadeShotsOfItsAttempts()
    {
        Activity shotChart = StatsScreens.open("STATS_TOUCHMAPS");

        // "23/51" is the DEN total, so waiting for it means both teams are drawn.
        List<String> texts = StatsScreens.waitForText(shotChart, "23/51");
        // 23 of 49 is 46.9%, 23 of 51 is 45.1%, shown rounded.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Jazz", "23/49", "47%", "Nuggets", "23/51", "45%")));
    }

    @Test
    public void periodsSplitTheTeamsShotsAndAPickedPlayerShowsOnlyHis()
    {
        Activity shotChart = StatsScreens.open("STATS_TOUCHMAPS");
        StatsScreens.waitForText(shotChart, "23/51");
        // This label shows "made/taken" for whatever filter is active.
        TextView attempts = (TextView) shotChart.findViewById(R.id.currentAttempts);

        int made = 0;
        int taken = 0;
        // Checking each quarter in turn selects that period, and the label is read right after.
        for (int period : new int[] {R.id.firstQuarter, R.id.secondQuarter, R.id.thirdQuarter, R.id.fourthQuarter})
        {
            ((RadioButton) shotChart.findViewById(period)).setChecked(true);
            // Splits a label such as "6/12" into made and taken.
            String[] counts = attempts.getText().toString().split("/");
            made += Integer.parseInt(counts[0]);
            taken += Integer.parseInt(counts[1]);
        }
        // The four quarters must add up to the UTA whole-game figure of 23 of 49.
        assertEquals("23/49", made + "/" + taken);

        // Players are listed by shots taken: Hale took 12 and made 6.
        ListView list = (ListView) shotChart.findViewById(R.id.list);
        // Position getHeaderViewsCount() is the first data row after the headers.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // Lets the selection redraw the label before it is read.
        StartApp.settle(300);
        assertEquals("6/12", attempts.getText().toString());
        // 6 made of 12 taken is 50%.
        assertEquals("50%", ((TextView) shotChart.findViewById(R.id.currentPercent)).getText().toString());
    }

    // Guards a tap on the chart's header row, the list's first row (it threw IndexOutOfBounds, getItem(-3)).
    @Test
    public void aTapOnTheChartHeaderRowKeepsTheTeamShown()
    {
        // Guards a tap on position 0, which is the chart's header row rather than a player.
        Activity shotChart = StatsScreens.open("STATS_TOUCHMAPS");
        StatsScreens.waitForText(shotChart, "23/51");
        TextView attempts = (TextView) shotChart.findViewById(R.id.currentAttempts);
        // The team figure shown before the tap.
        String shown = attempts.getText().toString();

        ListView list = (ListView) shotChart.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        StartApp.settle(300);
        // The label must still show the team figure after the header tap.
        assertEquals(shown, attempts.getText().toString());
    }
}
