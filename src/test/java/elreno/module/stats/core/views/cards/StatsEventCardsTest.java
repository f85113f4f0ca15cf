/*
 * Checks the home screen's event cards. The featured card of the live game shows the scoreboard,
 * and tapping it starts the head-to-head action. The next-game card shows the game's venue and
 * opens the event preview. A featured card bound to a game that has not started opens the preview
 * instead of live stats. Taps are checked through the intents Robolectric records.
 */
package elreno.module.stats.core.views.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.module.event.EventPreviewActivity;
import elreno.module.stats.StatsScreens;
import elreno.module.stats.basketball.stats.core.BasketballFeaturedStatsEventCardView;
import elreno.module.stats.basketball.stats.headtohead.BasketballHeadToHeadActivity;

@RunWith(RobolectricTestRunner.class)
public class StatsEventCardsTest
{
    @Test
    public void featuredCardShowsTheLiveScoreboardAndOpensHeadToHead()
    {
        Activity home = StatsScreens.home();
        // Takes the first featured card found under the home screen's root view.
        BasketballFeaturedStatsEventCardView card = StatsScreens.find(home.getWindow().getDecorView(), BasketballFeaturedStatsEventCardView.class);

        // "Away" is among the card's last texts, so waiting for it means the scoreboard is filled.
        List<String> texts = StatsScreens.waitForText(card, "Away");
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("UTA", "62", "Home", "DEN", "59", "Away", "3rd")));
        card.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The card starts the head-to-head screen by action string, not by class.
        assertEquals("com.melrera.elreno.jazz.STATS_HEAD_TO_HEAD", next.getAction());
        // StatsScreens.follow resolves the started screen, which must be the head-to-head
        // activity.
        assertTrue(StatsScreens.follow(StartApp.start(next)) instanceof BasketballHeadToHeadActivity);
    }

    @Test
    public void nextGameCardShowsTheGameAndOpensItsPreview()
    {
        Activity home = StatsScreens.home();
        RecyclerView list = StatsScreens.find(home.getWindow().getDecorView(), RecyclerView.class);
        // Scrolls to position 2 so that the next-game card is bound and laid out.
        list.scrollToPosition(2);
        StartApp.settle(500);
        NextSportingEventCardView card = StatsScreens.find(list, NextSportingEventCardView.class);

        List<String> texts = StatsScreens.waitForText(card, "Salt Lake Arena");
        assertTrue(texts.toString(), texts.contains("Next game") && texts.contains("vs"));
        card.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EventPreviewActivity.class.getName(), next.getComponent().getClassName());
        // The preview is opened for event "ev-g4" through the "mEventId" extra.
        assertEquals("ev-g4", next.getStringExtra("mEventId"));
    }

    @Test
    public void featuredCardOfAGameNotStartedShowsItsTimeAndOpensThePreview()
    {
        // Loads home so that the event manager has the next sporting event ready.
        StatsScreens.home();
        // A plain activity built by Robolectric hosts the card by itself.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BasketballFeaturedStatsEventCardView card = new BasketballFeaturedStatsEventCardView(host);
        host.setContentView(card);
        // Binds the card to the next game, which has not started yet.
        card.setData(ElrenoProxy.getInstance().getEventManager().getNextSportingEvent());

        List<String> texts = StatsScreens.waitForText(card, "Salt Lake Arena");
        // A card for a game that has not started must not invite the user to live stats.
        assertFalse(texts.toString(), texts.contains("Game in progress. Tap for live stats."));
        card.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(EventPreviewActivity.class.getName(), next.getComponent().getClassName());
        // It opens the same preview for "ev-g4" that the next-game card opens.
        assertEquals("ev-g4", next.getStringExtra("mEventId"));
    }
}
