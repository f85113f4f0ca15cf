/*
 * Switches one container between a game-leaders and a season-leaders fragment. onResume creates or
 * reuses a GameStatsManager, registers the load listener and starts loading the current event. The
 * first completed load calls initChildren, which creates the two fragments or restores them by tag
 * and gives both the game manager. It adds the game fragment to the container when not pregame and
 * the season fragment when pregame. update() later swaps the fragment in the container according
 * to the pregame-forced and pregame state, and STAT_TYPES sets which stats and in what order the
 * fragments and their child lists request.
 */
package elreno.module.stats.basketball.stats.leaders;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.melrera.fan360.StatType;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.Arrays;
import java.util.List;

import elreno.manager.BaseNotificationManager;
import elreno.module.stats.core.BaseStatsActivity;
import elreno.module.stats.core.manager.GameStatsManager;

public class BasketballLeadersManagerActivity extends BaseStatsActivity {

    public static final String GAME_LEADERS_TAG = "GameLeaders";
    public static final String SEASON_LEADERS_TAG = "SeasonLeaders";

    private FrameLayout mFragmentContainer;

    private GameStatsManager mGameManager;

    private BasketballLeadersManagerFragment mGameLeaders;
    private BasketballLeadersManagerFragment mSeasonLeaders;

    /**
     * The order here is the order of the leader lists in each child fragment; the list comes from
     * Arrays.asList and has a fixed size.
     */
    public static final List<StatType> STAT_TYPES = Arrays.asList(
            StatType.POINTS,
            StatType.REBOUNDS,
            StatType.ASSISTS,
            StatType.BLOCKS,
            StatType.STEALS,
            StatType.FIELD_GOAL_PERCENTAGE,
            StatType.THREE_POINT_PERCENTAGE
    );

    private boolean mInitialized; // only initialized once - repeat updates using update method
    /**
     * Runs on every load, but only the first builds the fragments; later loads leave them to the
     * update method.
     */
    private BaseNotificationManager.OnLoadedListener<GameStatsManager> mGameStatsLoadedListener = new BaseNotificationManager.OnLoadedListener<GameStatsManager>() {
        @Override
        public void onLoaded(GameStatsManager gameStatsManager) {
            if (!mInitialized) {
                initChildren();
            }
        }
    };

    @Override
    public int getContentResourceID() {
        return R.layout.basketball_manager_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
    }

    @Override
    public boolean hasContextSwitcher() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without an event no manager is created and nothing loads.
        if (getEvent() != null){
            if(mGameManager == null){
                mGameManager = new GameStatsManager();
            }
            else {
                hideProgress();
            }
            mGameManager.addOnLoadedListener(mGameStatsLoadedListener);
            mGameManager.init(getEvent());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mGameManager != null){
            // Cancels the load in progress; onResume starts it again with init.
            mGameManager.cancel();
        }
    }


    protected void initChildren() {
        mInitialized = true;
        hideProgress();
        super.init(isPregame());
        if (!isPregame()) {
            // The fragment manager may already hold a fragment with this tag, for example after
            // the activity is recreated, so that one is reused before a new one is made.
            if (mGameLeaders == null) {
                mGameLeaders = (BasketballLeadersManagerFragment) getSupportFragmentManager().findFragmentByTag(GAME_LEADERS_TAG);
            }
            if (mGameLeaders == null) {
                mGameLeaders = new BasketballLeadersManagerFragment();
                Bundle args = new Bundle();
                args.putBoolean(BasketballLeadersManagerFragment.SEASON, false);
                mGameLeaders.setArguments(args);
            }
            // Called every time so that a restored fragment also gets the current game manager.
            mGameLeaders.setGameManager(mGameManager);
            if (!mGameLeaders.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, mGameLeaders, GAME_LEADERS_TAG).commit();
            }
        }
        if (mSeasonLeaders == null) {
            mSeasonLeaders = (BasketballLeadersManagerFragment) getSupportFragmentManager().findFragmentByTag(SEASON_LEADERS_TAG);
        }
        if (mSeasonLeaders == null) {
            mSeasonLeaders = new BasketballLeadersManagerFragment();
            Bundle args = new Bundle();
            args.putBoolean(BasketballLeadersManagerFragment.SEASON, true);
            mSeasonLeaders.setArguments(args);
        }
        mSeasonLeaders.setGameManager(mGameManager);
        // The season fragment is added only in pregame; otherwise it is kept unattached until
        // setCurrentFragment replaces the container content with it.
        if (!mSeasonLeaders.isAdded() && isPregame()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, mSeasonLeaders, SEASON_LEADERS_TAG).commit();
        }
    }

    @Override
    public void update() {
        // Pregame forced shows season leaders; not pregame shows game leaders; pregame without
        // forcing leaves the container as it is.
        if (getPregameForced()) {
            setCurrentFragment(true);
        } else if (!isPregame()) {
            setCurrentFragment(false);
        }
    }

    private void setCurrentFragment(boolean season) {
        if (season) {

            if (mSeasonLeaders != null) {
                // Added to the back stack, so Back returns to the fragment shown before; if
                // initChildren has not run yet, the fragment is null and an error is shown.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, mSeasonLeaders, SEASON_LEADERS_TAG).addToBackStack(null).commit();
            } else {
                showStatusError(R.string.status_msg_generic_error);
            }
        } else {
            if (mGameLeaders != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, mGameLeaders, GAME_LEADERS_TAG).addToBackStack(null).commit();
            } else {
                showStatusError(R.string.status_msg_generic_error);
            }
        }
    }
}
