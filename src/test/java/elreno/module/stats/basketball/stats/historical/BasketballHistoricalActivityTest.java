/*
 * Fetches a finished game through the stat event service and opens the historical screen with it.
 * It then checks the final score, the quarter-by-quarter box score, the leaders row and the
 * head-to-head block. The fetched event passes from the service callback to the intent through a
 * one-slot array.
 */
package elreno.module.stats.basketball.stats.historical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.melrera.fan360.StatEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import elreno.StartApp;
import elreno.manager.ServiceManager;
import elreno.module.stats.StatsScreens;
import elreno.service.ServiceCallback;

/**
 * Runs on a tall 400 by 1600 dp screen configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BasketballHistoricalActivityTest
{
    @Test
    public void finishedGameShowsItsFinalBoxScoreLeadersAndHeadToHead()
    {
        StatsScreens.home();
        // A one-element array lets the anonymous callback store its result in a local that is
        // effectively final.
        final StatEvent[] finished = new StatEvent[1];
        ServiceManager.getDefault().getStatEventService().getStatEvent("se-g2", new ServiceCallback<StatEvent>()
        {
            @Override
            public void onSuccess(StatEvent statEvent)
            {
                finished[0] = statEvent;
            }
        });
        // Waits for the callback. If it has not fired by then, finished[0] is still null and the
        // screen starts without an event.
        StartApp.settle(1000);
        // The event goes in under the "StatEvent" extra key.
        Activity historical = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), BasketballHistoricalActivity.class)
                .putExtra("StatEvent", finished[0]));

        List<String> texts = StatsScreens.waitForText(historical, "Hale");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Final", "UTA", "91", "DEN", "98")));
        // Quarters of the visitors (UTA) then the home team (DEN), summed into the total.
        assertEquals(Arrays.asList("1", "22", "26", "2", "23", "25", "3", "25", "24", "4", "21", "23", "T", "91", "98"),
                texts.subList(texts.indexOf("1"), texts.indexOf("1") + 15));
        // A leaders row reads as one player's value, the stat label, then the other team's value
        // and player.
        assertEquals(Arrays.asList("Hale", "24", "PTS", "28", "Petrov"), texts.subList(texts.indexOf("Hale"), texts.indexOf("Hale") + 5));
        // Head to head: season records and the game's shooting.
        assertEquals(Arrays.asList("UTA", "24-18", "vs", "DEN", "29-13"), texts.subList(texts.indexOf("vs") - 2, texts.indexOf("vs") + 3));
        assertEquals(Arrays.asList("Field goal %", "44%", "49.3%"), texts.subList(texts.indexOf("Field goal %"), texts.indexOf("Field goal %") + 3));
    }
}
