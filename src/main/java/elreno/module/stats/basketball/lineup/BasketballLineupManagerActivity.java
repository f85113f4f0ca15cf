package elreno.module.stats.basketball.lineup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melrera.fan360.Player;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.ArrayList;

import elreno.manager.BaseNotificationManager;
import elreno.module.stats.basketball.domain.BasketballPlayerWithStats;
import elreno.module.stats.basketball.players.BasketballPlayerDetailPagerActivity;
import elreno.module.stats.core.BaseStatsActivity;
import elreno.module.stats.core.manager.GameStatsManager;

/**
 * Activity responsible for displaying the lineups of both teams, either for the game or for the season.
 * Data for the lineups is pulled from the game manager.
 */
public class BasketballLineupManagerActivity extends BaseStatsActivity implements AdapterView.OnItemClickListener {
    /**
     * Tags let init() find lineup fragments that already exist when the activity is recreated.
     */
    private final static String GAME_LINEUP_TAG = "gameLineup";
    private final static String SEASON_LINEUP_TAG = "seasonLineup";

    private BasketballLineupManagerFragment mGameLineup;
    private BasketballLineupManagerFragment mSeasonLineup;
    private GameStatsManager mGameManager;
    private boolean mInitialized;

    @Override
    public boolean hasContextSwitcher() {
        return true;
    }

    @Override
    public int getContentResourceID() {
        return R.layout.basketball_manager_activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without an event, nothing is loaded and progress is never hidden here.
        if (getEvent() != null) {
            if (mGameManager == null) {
                mGameManager = new GameStatsManager();
            }
            // This listener is added on every resume and removed in onPause, so only one
            // registration is active at a time.
            mGameManager.addOnLoadedListener(mGameManagerListener);
            mGameManager.init(getEvent(), true);
            // Re-attach the click listeners to any lineup fragments we already hold.
            if (mGameLineup != null) {
                mGameLineup.setOnItemClickListener(this);
            }

            if (mSeasonLineup != null) {
                mSeasonLineup.setOnItemClickListener(this);
            }

            // onLoaded runs init() only once. On later resumes, progress has to be hidden here.
            if (mInitialized) {
                hideProgress();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mGameManager != null) {
            mGameManager.cancel();
            mGameManager.removeOnLoadedListener(mGameManagerListener);
        }
    }

    private BaseNotificationManager.OnLoadedListener<GameStatsManager> mGameManagerListener =
            new BaseNotificationManager.OnLoadedListener<GameStatsManager>() {
                @Override
                public void onLoaded(GameStatsManager manager) {
                    // This guard keeps fragments from being set up twice when the manager reloads.
                    if (!mInitialized) {
                        init();
                    }
                }
            };

    private void init() {
        mInitialized = true;
        hideProgress();

        init(isPregame());

        // Set up game lineup
        if (!isPregame()) {
            // Look for the game lineup fragment
            if (mGameLineup == null) {
                mGameLineup = (BasketballLineupManagerFragment) getSupportFragmentManager().findFragmentByTag(GAME_LINEUP_TAG);
            }

            // If no fragment found, create one
            if (mGameLineup == null) {
                mGameLineup = new BasketballLineupManagerFragment();
                Bundle args = new Bundle();
                args.putBoolean(BasketballLineupManagerFragment.SEASON, false);
                mGameLineup.setArguments(args);
            }

            // Always set the game manager, regardless of whether we created the fragment or found it already created.
            mGameLineup.setGameManager(mGameManager);

            // Only add it to the fragment manager if its not already added.
            if(!mGameLineup.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, mGameLineup, GAME_LINEUP_TAG).commit();
            }
        }

        // Set up season lineup
        if (mSeasonLineup == null) {
            mSeasonLineup = (BasketballLineupManagerFragment) getSupportFragmentManager().findFragmentByTag(SEASON_LINEUP_TAG);
        }

        if (mSeasonLineup == null) {
            mSeasonLineup = new BasketballLineupManagerFragment();
            Bundle args = new Bundle();
            args.putBoolean(BasketballLineupManagerFragment.SEASON, true);
            mSeasonLineup.setArguments(args);
        }

        // Always set the game manager, regardless of whether we created the fragment or found it already created.
        mSeasonLineup.setGameManager(mGameManager);

        // We need to add the season lineup if this is a pre-game, regardless of whether we created a fragment
        // or found an already created fragment
        if (!mSeasonLineup.isAdded() && isPregame()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, mSeasonLineup, SEASON_LINEUP_TAG).commit();
        }

        // Attach the click listeners to the lineup fragments set up above.
        if (mGameLineup != null) {
            mGameLineup.setOnItemClickListener(this);
        }

        if (mSeasonLineup != null) {
            mSeasonLineup.setOnItemClickListener(this);
        }
    }

    @Override
    public void update() {
        // A forced pregame shows season stats. A live game shows game stats. An unforced pregame
        // leaves the current fragment as it is.
        if (getPregameForced()) {
            setCurrentFragment(true);
        } else if (!isPregame()) {
            setCurrentFragment(false);
        }
    }

    private void setCurrentFragment(boolean season) {
        if (season) {
            if (mSeasonLineup != null) {
                // Adding to the back stack lets Back return to the lineup shown before the swap.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, mSeasonLineup, SEASON_LINEUP_TAG)
                        .addToBackStack(null)
                        .commit();
            } else {
                showStatusError(R.string.status_msg_generic_error);
            }
        } else {
            if (mGameLineup != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, mGameLineup, GAME_LINEUP_TAG)
                        .addToBackStack(null)
                        .commit();
            } else {
                showStatusError(R.string.status_msg_generic_error);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every item in the list is expected to be a BasketballPlayerWithStats.
        final BasketballPlayerWithStats playerStats = (BasketballPlayerWithStats)parent.getItemAtPosition(position);
        final Player selected = playerStats.getPlayer();
        final ArrayList<Player> players = new ArrayList<>();

        // The whole list, in its current display order, is passed so the detail pager can page
        // between players. currentPlayer marks the start.
        for (int i = 0; i < parent.getCount(); i++) {
            players.add(((BasketballPlayerWithStats)parent.getItemAtPosition(i)).getPlayer());
        }

        startActivity(new Intent(this, BasketballPlayerDetailPagerActivity.class).putExtra("currentPlayer", selected)
                .putExtra("eventId", isPregame() && !getPregameForced() ? "" : getEvent().id)// don't pass eventId for pregame
                .putParcelableArrayListExtra("mPlayerList", players)
                .putExtra("pregameForced", getPregameForced()));
    }
}
