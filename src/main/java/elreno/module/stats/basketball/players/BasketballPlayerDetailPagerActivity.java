/*
 * Hosts the pager of player stats details for a list of players, opening at the player passed in.
 * When an event id is given, it passes the id to the fragment and installs an action bar list
 * selector. Choosing item 0 calls forcePregame(false) and any other item calls forcePregame(true).
 * Without an event id, the action bar title is set to the season context instead. The players and
 * starting index are handed to the fragment after the event setup.
 */
package elreno.module.stats.basketball.players;

import android.app.ActionBar;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.melrera.fan360.Player;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.List;

import elreno.module.ModuleActivity;

public class BasketballPlayerDetailPagerActivity extends ModuleActivity {

    private BasketballPlayerStatsDetailPagerFragment basketballPlayerStatsDetailFragment;
    private List<Player> mPlayerList;
    private Player mCurrentPlayer;
    private boolean mPregameForced;
    private String mEventId;

    public static final String PLAYER_LIST = "mPlayerList";
    public static final String CURRENT_PLAYER = "currentPlayer";
    public static final String PREGAME_FORCED = "pregameForced";
    public static final String EVENT_ID = "eventId";

    private int mContextSelectorPosition;

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);

        if (extras != null) {
            // If any one key is present, all four are read. Absent ones become null, or false for
            // the pregame flag.
            if (extras.containsKey(PLAYER_LIST) || extras.containsKey(CURRENT_PLAYER) ||
                    extras.containsKey(PREGAME_FORCED) || extras.containsKey(EVENT_ID)) {

                mPlayerList = extras.getParcelableArrayList(PLAYER_LIST);
                mCurrentPlayer = extras.getParcelable(CURRENT_PLAYER);
                mPregameForced = extras.getBoolean(PREGAME_FORCED);
                mEventId = extras.getString(EVENT_ID);
            }
        }
    }

    @Override
    public int getContentResourceID() {
        return R.layout.basketball_player_detail_activity;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        basketballPlayerStatsDetailFragment = (BasketballPlayerStatsDetailPagerFragment)getSupportFragmentManager().findFragmentById(R.id.basketballPlayerStatsDetailFragment);

        // The event id reaches the fragment before setPlayers and setCurrentIndex are called.
        if(mEventId != null) {
            basketballPlayerStatsDetailFragment.setEventId(mEventId);
            initializeContextSwitcher();
        } else {
            getActionBar().setTitle(R.string.stats_core_context_season);
        }

        basketballPlayerStatsDetailFragment.setPlayers(mPlayerList);

        // When the current player is missing or not found, the pager starts at index 0.
        int index = findIndexInList(mCurrentPlayer, mPlayerList);
        basketballPlayerStatsDetailFragment.setCurrentIndex(index);

        // List navigation mode is only set by initializeContextSwitcher, so this runs only when an
        // event id was given. It selects item 1 when pregame was forced and item 0 otherwise.
        if(getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            getActionBar().setSelectedNavigationItem(mPregameForced ? 1 : 0);
        }

    }

    private int findIndexInList(Player player, List<Player> players) {
        if(players != null && player != null) {
            for (Player play : players) {
                // Players are matched by id, and the index returned is the one indexOf gives for
                // the matched element.
                if(play.id.equals(player.id)) {
                    return players.indexOf(play);
                }
            }
        }

        return 0;
    }

    public void initializeContextSwitcher() {
        // The selector entries come from a string array resource and are shown with brand spinner
        // layouts.
        ArrayAdapter<CharSequence> modeAdapter = ArrayAdapter.createFromResource(this, R.array.stats_core_context_list, R.layout.brand_action_bar_spinner_item);
        modeAdapter.setDropDownViewResource(R.layout.brand_action_bar_spinner_dropdown_item);

        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getActionBar().setListNavigationCallbacks(modeAdapter, new ActionBar.OnNavigationListener() {
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                // Only react to position changes.
                if(itemPosition != mContextSelectorPosition) {
                    mContextSelectorPosition = itemPosition;

                    if(itemPosition == 0) {
                        basketballPlayerStatsDetailFragment.forcePregame(false);
                    } else {
                        basketballPlayerStatsDetailFragment.forcePregame(true);
                    }
                }

                return true;
            }
        });
    }
}
