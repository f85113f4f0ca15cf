/*
 * Adapts the generic player stats detail fragment to basketball. It reads an event id and a player
 * JSON string from the fragment arguments and returns them from the getters the base class
 * overrides. It also gives the base class BasketballPlayerStatsSummary as the type of summary to
 * use.
 */
package elreno.module.stats.basketball.players;

import android.os.Bundle;

import com.melrera.fan360.BasketballPlayerStatsSummary;

import elreno.module.stats.core.BasePlayerStatsDetailFragment;

public abstract class BaseBasketballPlayerStatsDetailFragment extends BasePlayerStatsDetailFragment<BasketballPlayerStatsSummary> {

    public static final String EVENT_ID = "eventId";
    public static final String PLAYER_JSON = "playerJson";

    private String mEventId;
    private String mPlayerJson;

    public void parseArguments(Bundle args) {
        super.parseArguments(args);

        if (args != null) {
            // If either key is present, both fields are read, so an absent key leaves its field
            // null. If neither key is present, the earlier values are kept.
            if (args.containsKey(EVENT_ID) || args.containsKey(PLAYER_JSON)) {
                mEventId = args.getString(EVENT_ID);
                mPlayerJson = args.getString(PLAYER_JSON);
            }
        }
    }

    @Override
    public String getEventId() {
        return mEventId;
    }

    @Override
    public String getPlayerJson() {
        return mPlayerJson;
    }

    @Override
    protected Class<BasketballPlayerStatsSummary> getPlayerStatsSummaryClass() {
        return BasketballPlayerStatsSummary.class;
    }
}
