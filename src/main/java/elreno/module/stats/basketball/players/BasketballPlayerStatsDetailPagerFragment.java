/*
 * Builds one detail page per player: each new fragment receives the event id and the player
 * serialized to JSON as arguments, then goes to addPage().
 */
package elreno.module.stats.basketball.players;

import android.os.Bundle;

import com.melrera.fan360.Player;

import elreno.module.stats.core.BasePlayerStatsDetailPagerFragment;
import elreno.util.JacksonUtil;

/**
 * Pager Fragment implementation to display multiple Basketball Player Detail Statistics
 */
public class BasketballPlayerStatsDetailPagerFragment
    extends BasePlayerStatsDetailPagerFragment<BasketballPlayerStatsDetailFragment> {

    protected int mCurrentItemPosition;

    @Override
    protected void addFragment(Player pPlayer) {
        BasketballPlayerStatsDetailFragment fragment = new BasketballPlayerStatsDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putString("eventId", getEventId());
        arguments.putString("playerJson", JacksonUtil.toJson(pPlayer));

        // Arguments have to be set before the fragment is attached, so this precedes addPage().
        fragment.setArguments(arguments);

        addPage(fragment);
    }

}
