/*
 * Drives the basketball head-to-head screen. onResume starts recurring fetches of team summary
 * stats and game stats, and onPause stops them. Each manager reports through its own listener, and
 * both listeners lead into onLoaded. After each resume, onLoaded waits for two loads before
 * showing content and then refreshes on every later load. update passes teams, season summaries
 * and both managers to the head-to-head fragment. It adds per-game summaries, the event and game
 * stats only when StatsUtil.inGame accepts the game stats; otherwise it marks the fragment as
 * pregame. TeamDirection.LEFT is used as home and RIGHT as away throughout.
 */
package elreno.module.stats.basketball.stats.headtohead;

import android.os.Bundle;

import com.melrera.fan360.BasketballTeamStatsSummary;
import com.melrera.fan360.EventStatus;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.Team;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.concurrent.atomic.AtomicInteger;

import elreno.domain.TeamDirection;
import elreno.manager.BaseNotificationManager;
import elreno.module.stats.core.BaseStatsActivity;
import elreno.module.stats.core.domain.StatContext;
import elreno.module.stats.core.manager.GameStatsManager;
import elreno.module.stats.core.manager.TeamStatsManager;
import elreno.util.StatsUtil;

public class BasketballHeadToHeadActivity extends BaseStatsActivity{

    /**
     * Looked up in onPostCreate; update uses it without a null check.
     */
    private BasketballHeadToHeadFragment mBasketballHeadToHead;
    private TeamStatsManager mTeamManager;
    private GameStatsManager mGameManager;
    /**
     * Counts the loads still awaited since the last resume; setReinitializing recreates it with 2.
     */
    private AtomicInteger mCounter;
    /**
     * False until the first error-free onLoaded after a resume; once it is true, each load
     * refreshes without touching the counter.
     */
    private boolean mInitialized;

    private BaseNotificationManager.OnLoadedListener<TeamStatsManager> mTeamStatsLoadedListener = new BaseNotificationManager.OnLoadedListener<TeamStatsManager>() {
        @Override
        public void onLoaded(TeamStatsManager manager) {
            // Both listeners ignore the manager argument and route to the same handler, so either
            // load counts toward the two expected.
            BasketballHeadToHeadActivity.this.onLoaded();
        }
    };
    private BaseNotificationManager.OnLoadedListener<GameStatsManager> mGameStatsLoadedListener = new BaseNotificationManager.OnLoadedListener<GameStatsManager>() {
        @Override
        public void onLoaded(GameStatsManager manager) {
            BasketballHeadToHeadActivity.this.onLoaded();
        }
    };

    @Override
    public int getContentResourceID() {
        return R.layout.basketball_head_to_head_activity;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mBasketballHeadToHead = (BasketballHeadToHeadFragment)
                getSupportFragmentManager().findFragmentById(R.id.basketballHeadToHead);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without an event, no manager is created, initialized or started.
        if(getEvent() != null) {
            // Reset before any init so that loads from this resume are counted from 2 again.
            setReinitializing();

            // Managers persist across pause and resume; only listener registration, init and fetch
            // start repeat.
            if(mTeamManager == null) {
                mTeamManager = new TeamStatsManager(BasketballTeamStatsSummary.class);
            }
            mTeamManager.addOnLoadedListener(mTeamStatsLoadedListener);
            mTeamManager.init(getEvent(), StatContext.SUMMARIES);

            if (mGameManager == null) {
                mGameManager = new GameStatsManager(GameStats.class);
            }
            mGameManager.addOnLoadedListener(mGameStatsLoadedListener);
            mGameManager.init(getEvent());

            // Fetching starts only after both managers are initialized and have listeners.
            mTeamManager.startRecurringFetch();
            mGameManager.startRecurringFetch();
        }
    }

    private void setReinitializing() {
        mInitialized = false;
        mCounter = new AtomicInteger(2);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mTeamManager != null) {
            mTeamManager.stopRecurringFetch();
        }
        if (mGameManager != null) {
            mGameManager.stopRecurringFetch();
        }
    }

    private void onLoaded(){
        // After a resume mCounter is 2: the first load takes it to 1 and is ignored, and the
        // second reaches 0 and proceeds. If that pass hits team errors, mInitialized stays false,
        // but later loads still pass because the counter keeps falling below 0.
        if (mInitialized || mCounter.decrementAndGet() <= 0) {
            hideProgress();

            // Only mTeamManager's error state decides between the no-stats view and a refresh.
            if (mTeamManager.hasErrors()) {
                showNoStatsIcon();
            } else {
                if(!mInitialized) {
                    mInitialized = true;
                }
                update();
            }
        }
    }

    @Override
    public boolean hasContextSwitcher() {
        return true;
    }

    public void init() {
        // Passes the inherited isPregame result to the base init.
        super.init(isPregame());
    }

    @Override
    public void update() {
        // Both managers exist only after onResume has seen an event; before that, update does
        // nothing.
        if (mTeamManager != null && mGameManager != null) {
            // Each refresh starts from cleared fragment state and then sets every value again.
            mBasketballHeadToHead.clearState();

            mBasketballHeadToHead.setHomeTeam(getHomeTeam());
            mBasketballHeadToHead.setAwayTeam(getAwayTeam());
            mBasketballHeadToHead.setHomeSeasonStats(getHomeTeamSeasonStats());
            mBasketballHeadToHead.setAwaySeasonStats(getAwayTeamSeasonStats());
            mBasketballHeadToHead.setGameStatsManager(mGameManager);
            mBasketballHeadToHead.setTeamStatsManager(mTeamManager);

            // Per-game summaries, the event and the game stats are passed only when stats exist
            // and StatsUtil.inGame accepts them.
            if(mGameManager.getGameStats() != null && StatsUtil.inGame(mGameManager.getGameStats())) {
                mBasketballHeadToHead.setHomeEventStats(getHomeTeamStatsSummary());
                mBasketballHeadToHead.setAwayEventStats(getAwayTeamStatsSummary());

                mBasketballHeadToHead.setEvent(getEvent());
                mBasketballHeadToHead.setGameStats(getGameStats());

                mBasketballHeadToHead.setPregame(false);
            } else {
                mBasketballHeadToHead.setPregame(true);
            }
        }
    }

    private GameStats getGameStats() {
        // Returns null when there are no stats or their status is PRE_GAME; otherwise it returns
        // the manager's current stats.
        return mGameManager.getGameStats() != null && mGameManager.getGameStats().status != EventStatus.PRE_GAME ?
                mGameManager.getGameStats() : null;
    }

    private BasketballTeamStatsSummary getAwayTeamStatsSummary() {
        // The cast relies on the manager having been built with BasketballTeamStatsSummary.class
        // in onResume.
        return (BasketballTeamStatsSummary) mTeamManager.getTeamGameStatsSummaryForDirection(TeamDirection.RIGHT);
    }

    private BasketballTeamStatsSummary getHomeTeamStatsSummary() {
        return (BasketballTeamStatsSummary) mTeamManager.getTeamGameStatsSummaryForDirection(TeamDirection.LEFT);
    }

    private BasketballTeamStatsSummary getAwayTeamSeasonStats() {
        return (BasketballTeamStatsSummary) mTeamManager.getTeamSeasonStatsSummaryForDirection(TeamDirection.RIGHT);
    }

    private BasketballTeamStatsSummary getHomeTeamSeasonStats() {
        return (BasketballTeamStatsSummary) mTeamManager.getTeamSeasonStatsSummaryForDirection(TeamDirection.LEFT);
    }

    private Team getAwayTeam() {
        return mGameManager.getTeamForDirection(TeamDirection.RIGHT);
    }

    private Team getHomeTeam() {
        return mGameManager.getTeamForDirection(TeamDirection.LEFT);
    }
}
