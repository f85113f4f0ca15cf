/*
 * Fills the basketball featured-stats card for one event and switches it between two states.
 * updateGameStats swaps the card's text area to the game text layout and sets the inherited
 * mClickStats flag. updateGameDay swaps in the pre-game layout, clears that flag, requests the
 * venue name asynchronously and shows the long date and time. Both methods empty the text
 * container before inflating, so switching back and forth never stacks layouts. The scoreboard
 * header is created on first request and the same instance is returned afterwards.
 */
package elreno.module.stats.basketball.stats.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.fan360.GameStats;
import com.melrera.elreno.fan360.events.Event;
import com.melrera.elreno.fan360.venue.Venue;
import com.melrera.elreno.module.stats.basketball.R;

import elreno.manager.ServiceManager;
import elreno.module.stats.basketball.views.BasketballFeaturedStatEventScoreboard;
import elreno.module.stats.core.views.cards.BaseFeaturedStatsEventCardView;
import elreno.service.ServiceCallback;
import elreno.util.LocalizedStringUtil;
import elreno.util.NewEventUtil;

public class BasketballFeaturedStatsEventCardView extends BaseFeaturedStatsEventCardView<GameStats, BasketballFeaturedStatEventScoreboard> {
    public static final int TYPE = 91;
    private BasketballFeaturedStatEventScoreboard scoreboard;

    public BasketballFeaturedStatsEventCardView(Context context) {
        super(context);
    }

    public BasketballFeaturedStatsEventCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasketballFeaturedStatsEventCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Class<GameStats> getGameStatsClass() {
        return GameStats.class;
    }

    @Override
    public void updateGameStats(GameStats gameSummary) {
        ViewGroup eventText = (ViewGroup) findViewById(R.id.eventTextContainer);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        if(eventText != null) {
            // Clearing first keeps repeated updates from appending a second copy of the layout.
            eventText.removeAllViews();
            inflater.inflate(R.layout.base_featured_stats_event_game_text, eventText);
        }
        mClickStats = true;
    }

    @Override
    public void updateGameDay(Event event) {
        mClickStats = false;
        ViewGroup eventText = (ViewGroup) findViewById(R.id.eventTextContainer);
        if(eventText != null) {
            eventText.removeAllViews();
            LayoutInflater.from(getContext()).inflate(R.layout.base_featured_stats_event_pregame_text, eventText);
        }

        // Looked up before the request starts and captured as final so the asynchronous onSuccess
        // can write the venue name into it.
        final TextView eventLocation = (TextView) findViewById(R.id.eventLocation);
        // A null or empty venue id skips the request, leaving the location text as inflated.
        if(!TextUtils.isEmpty(event.venueId)) {
            ServiceManager.
                    getDefault().
                    getVenueService().
                    getVenue(event.venueId, new ServiceCallback<Venue>() {
                        @Override
                        public void onSuccess(Venue venue) {
                            if(venue != null && eventLocation != null) {
                                eventLocation.setText(LocalizedStringUtil.getString(venue.name));
                            }
                        }
                    });
        }

        final TextView eventTime = (TextView) findViewById(R.id.eventTime);
        // The time is set synchronously, so it can appear before the venue name arrives.
        eventTime.setText(NewEventUtil.getEventLongDateTimeString(getContext(), event));
    }

    @Override
    public BasketballFeaturedStatEventScoreboard getFeaturedCardHeaderView() {
        // Created lazily on first call and reused for every later call.
        if(scoreboard == null) {
            scoreboard = new BasketballFeaturedStatEventScoreboard(getContext());
        }
        return scoreboard;
    }
}
