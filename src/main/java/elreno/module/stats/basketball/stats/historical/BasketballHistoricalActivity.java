/*
 * Drives a basketball game-recap screen with two tabs, a box score and a head-to-head comparison,
 * for the StatEvent passed in the launching intent. On each resume it creates or reuses five stats
 * managers (team, game, gamecast, player and league leaders), registers a load listener on each,
 * initializes them with the event and starts their recurring fetches. onPause stops those fetches.
 * Every load callback goes through onLoaded, which waits until five callbacks have arrived before
 * the first build. It then runs init and update once the game stats are present and judged
 * in-game. update creates the two fragment pages and hands them the managers, teams, season and
 * game stats they render.
 */
package elreno.module.stats.basketball.stats.historical;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melrera.fan360.BasketballPlayerStatsSummary;
import com.melrera.fan360.BasketballTeamStatsSummary;
import com.melrera.fan360.EventStatus;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.StatType;
import com.melrera.fan360.Team;
import com.melrera.elreno.fan360.enums.AliasTypeCode;
import com.melrera.elreno.fan360.events.Event;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import elreno.ElrenoProxy;
import elreno.domain.TeamDirection;
import elreno.manager.BaseNotificationManager;
import elreno.module.stats.basketball.domain.BasketballLeadersStatsManager;
import elreno.module.stats.basketball.domain.BasketballPlayByPlayTemp;
import elreno.module.stats.basketball.stats.leaders.BasketballLeadersManagerActivity;
import elreno.module.stats.core.BaseStatsActivity;
import elreno.module.stats.core.domain.StatContext;
import elreno.module.stats.core.manager.GameStatsManager;
import elreno.module.stats.core.manager.GamecastStatManager;
import elreno.module.stats.core.manager.PlayerStatsManager;
import elreno.module.stats.core.manager.TeamStatsManager;
import elreno.util.StatsUtil;
import elreno.view.PagerSlidingTabStrip;
import elreno.view.TabsAdapter;

public class BasketballHistoricalActivity extends BaseStatsActivity {
    /**
     * The order here (points, rebounds, assists) is the order of the per-stat leader rows that the
     * box score fragment builds in getGameLeaders.
     */
    public static final List<StatType> STAT_TYPES = Arrays.asList(StatType.POINTS, StatType.REBOUNDS, StatType.ASSISTS);
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private TabsAdapter mAdapter;
    private StatEvent statEvent;
    private GameStatsManager mGameManager;
    /**
     * Becomes true after the first complete load; from then on every load callback refreshes the
     * screen directly instead of counting down.
     */
    private boolean mInitialized;
    private BasketballHistoricalHeadToHeadFragment mBasketballHistoricalHeadToHeadFragment;
    private BasketballHistoricalBoxScoreFragment mBasketballHistoricalBoxScoreFragment;
    private TeamStatsManager mTeamManager;
    /**
     * Counts the load callbacks still awaited before the first build; it is replaced with a new
     * counter on every resume.
     */
    private AtomicInteger mCounter;
    private GamecastStatManager mGamecastManager;
    private PlayerStatsManager mPlayerManager;
    private BasketballLeadersStatsManager mLeadersManager;
    /**
     * Each of the five listeners forwards to onLoaded without looking at which manager fired, so
     * the counter counts callbacks, not distinct managers.
     */
    private BaseNotificationManager.OnLoadedListener<TeamStatsManager> mTeamStatsLoadedListener = new BaseNotificationManager.OnLoadedListener<TeamStatsManager>() {
        @Override
        public void onLoaded(TeamStatsManager ignoredMechanism) {
            BasketballHistoricalActivity.this.onLoaded();
        }
    };
    private BaseNotificationManager.OnLoadedListener<GamecastStatManager> mGamecastStatsLoadedListener = new BaseNotificationManager.OnLoadedListener<GamecastStatManager>() {
        @Override
        public void onLoaded(GamecastStatManager ignoredMechanism) {
            BasketballHistoricalActivity.this.onLoaded();
        }
    };
    private BaseNotificationManager.OnLoadedListener<GameStatsManager> mGameStatsLoadedListener = new BaseNotificationManager.OnLoadedListener<GameStatsManager>() {
        @Override
        public void onLoaded(GameStatsManager ignoredMechanism) {
            BasketballHistoricalActivity.this.onLoaded();
        }
    };
    private BaseNotificationManager.OnLoadedListener<PlayerStatsManager> mPlayerStatsLoadedListener = new BaseNotificationManager.OnLoadedListener<PlayerStatsManager>() {
        @Override
        public void onLoaded(PlayerStatsManager ignoredManager) {
            BasketballHistoricalActivity.this.onLoaded();
        }
    };

    private BaseNotificationManager.OnLoadedListener<BasketballLeadersStatsManager> mLeadersLoadedListener = new BaseNotificationManager.OnLoadedListener<BasketballLeadersStatsManager>() {
        @Override
                public void onLoaded(BasketballLeadersStatsManager ignoredManager) {
                    BasketballHistoricalActivity.this.onLoaded();
                }
    };

    @Override
    public int getContentResourceID() {
        return R.layout.basketball_standings_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mAdapter = new TabsAdapter(this, mTabStrip);
        mViewPager.setAdapter(mAdapter);
        mTabStrip.setViewPager(mViewPager);

        mTabStrip.setIndicatorColor(getResources().getColor(R.color.call_to_action_highlight));
        // The event comes from the intent extras under the key "StatEvent"; with no extras it
        // stays null, and onResume then skips all manager setup.
        statEvent = getIntent().getExtras() != null ? (StatEvent) getIntent().getExtras().get("StatEvent") : null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getEvent() != null) {
            setReinitializing();

            // init each stats manager
            if (mTeamManager == null) {
                mTeamManager = new TeamStatsManager(BasketballTeamStatsSummary.class);
            }
            mTeamManager.addOnLoadedListener(mTeamStatsLoadedListener);
            mTeamManager.init(getEvent(), StatContext.SUMMARIES);
            if (mGameManager == null) {
                mGameManager = new GameStatsManager(GameStats.class);
            }
            mGameManager.addOnLoadedListener(mGameStatsLoadedListener);
            mGameManager.init(getEvent());

            if (mGamecastManager == null) {
                mGamecastManager = new GamecastStatManager(BasketballPlayByPlayTemp.class);
            }
            mGamecastManager.addOnLoadedListener(mGamecastStatsLoadedListener);
            mGamecastManager.init(getEvent());

            if (mPlayerManager == null) {
                mPlayerManager = new PlayerStatsManager(null, BasketballPlayerStatsSummary.class);
            }
            mPlayerManager.addOnLoadedListener(mPlayerStatsLoadedListener);
            mPlayerManager.init(getEvent(), StatContext.GAME_SUMMARY);

            if (mLeadersManager == null) {
                // The league id is read from the stats event's LEAGUE_ID alias and stays null when
                // that alias is missing; null is passed to the leaders manager as is.
                Event event = ElrenoProxy.getInstance().getEventManager().getStatsEvent();

                String leagueId = null;
                if (event.getAliasByType(AliasTypeCode.LEAGUE_ID) != null) {
                    leagueId = event.getAliasByType(AliasTypeCode.LEAGUE_ID).value;
                }

                mLeadersManager = new BasketballLeadersStatsManager(leagueId, BasketballLeadersManagerActivity.STAT_TYPES);
                mLeadersManager.startRecurringFetch();
            }
            // The leaders manager is initialized with the stat event held by the game manager
            // rather than with getEvent().
            mLeadersManager.init(mGameManager.getStatEvent(), false);
            mLeadersManager.addOnLoadedListener(mLeadersLoadedListener);

            // start recurring fetches
            mGameManager.startRecurringFetch();
            mGamecastManager.startRecurringFetch();
            mTeamManager.startRecurringFetch();
            mPlayerManager.startRecurringFetch();
            mLeadersManager.startRecurringFetch();
        }
    }

    private void setReinitializing() {
        mInitialized = false;
        // The initial count of 5 matches the five managers set up in onResume. For example, after
        // the team, game, gamecast and player managers report, the count is 1, and the leaders
        // report brings it to 0 and triggers the first build.
        mCounter = new AtomicInteger(5);
    }

    @Override
    public void onPause() {
        // Each manager is checked for null because managers exist only after a resume that had an
        // event.
        super.onPause();
        if (mGamecastManager != null) {
            mGamecastManager.stopRecurringFetch();
        }

        if (mGameManager != null) {
            mGameManager.stopRecurringFetch();
        }

        if (mTeamManager != null) {
            mTeamManager.stopRecurringFetch();
        }

        if (mPlayerManager != null) {
            mPlayerManager.stopRecurringFetch();
        }

        if (mLeadersManager != null) {
            mLeadersManager.stopRecurringFetch();
        }
    }

    private void onLoaded() {
        // Before initialization, only the callback that brings the counter to zero or below gets
        // past this check. After initialization, every callback passes.
        if (mInitialized || mCounter.decrementAndGet() <= 0) {
            hideProgress();
            // The condition as written reduces to: game stats are present and StatsUtil.inGame
            // accepts them. Otherwise the no-stats icon is shown and no pages are built.
            if (mGameManager.getGameStats() != null && (mGameManager.getGameStats() == null || StatsUtil.inGame(mGameManager.getGameStats()))) {
                // init runs once per reinitialization and always before the first update that
                // follows it.
                if (!mInitialized) {
                    mInitialized = true;
                    init();
                }
                update();
            } else {
                showNoStatsIcon();
            }
        }
    }

    public void init() {
        // Hands the current pregame state to the base class initialization.
        super.init(isPregame());
    }

    @Override
    public void update() {
        mTabStrip.setVisibility(View.VISIBLE);
        // Pages are built and filled only while both fragments are still null, that is on the
        // first call. Later calls only make the tab strip visible. The box score is added first,
        // so it is the first tab.
        if (mBasketballHistoricalHeadToHeadFragment == null && mBasketballHistoricalBoxScoreFragment == null) {
            mBasketballHistoricalBoxScoreFragment = new BasketballHistoricalBoxScoreFragment();
            mAdapter.addPage(BasketballHistoricalBoxScoreFragment.TAG, mBasketballHistoricalBoxScoreFragment);
            mBasketballHistoricalHeadToHeadFragment = new BasketballHistoricalHeadToHeadFragment();
            mAdapter.addPage("Basketball Historical h2h", mBasketballHistoricalHeadToHeadFragment);

            if (mTeamManager != null && mGameManager != null) {
                // Each fragment is filled only when its own isValid check passes.
                if (mBasketballHistoricalHeadToHeadFragment.isValid()) {
                    mBasketballHistoricalHeadToHeadFragment.clearState();
                    mBasketballHistoricalHeadToHeadFragment.setHomeTeam(getHomeTeam());
                    mBasketballHistoricalHeadToHeadFragment.setAwayTeam(getAwayTeam());
                    mBasketballHistoricalHeadToHeadFragment.setHomeSeasonStats(getHomeTeamSeasonStats());
                    mBasketballHistoricalHeadToHeadFragment.setAwaySeasonStats(getAwayTeamSeasonStats());
                    // Event-level stats, the event and the game stats are set only when the game
                    // is neither pregame nor forced into pregame. Otherwise the fragment is
                    // flagged pregame and keeps only teams and season stats.
                    if (!isPregame() && !getPregameForced()) {
                        mBasketballHistoricalHeadToHeadFragment.setHomeEventStats(getHomeTeamStatsSummary());
                        mBasketballHistoricalHeadToHeadFragment.setAwayEventStats(getAwayTeamStatsSummary());
                        mBasketballHistoricalHeadToHeadFragment.setEvent(getEvent());
                        mBasketballHistoricalHeadToHeadFragment.setGameStats(getGameStats());
                        mBasketballHistoricalHeadToHeadFragment.setPregame(false);
                    } else {
                        mBasketballHistoricalHeadToHeadFragment.setPregame(true);
                    }
                    mBasketballHistoricalHeadToHeadFragment.setGameStatsManager(mGameManager);
                    mBasketballHistoricalHeadToHeadFragment.setTeamStatsManager(mTeamManager);
                    // This second setEvent call runs after the branch above, so the stats stat
                    // event from the event manager replaces the one set from getEvent().
                    mBasketballHistoricalHeadToHeadFragment.setEvent(ElrenoProxy.getInstance().getEventManager().getStatsStatEvent());

                    mBasketballHistoricalHeadToHeadFragment.update();
                }

                if (mBasketballHistoricalBoxScoreFragment.isValid()) {
                    mBasketballHistoricalBoxScoreFragment.setGameStatsManager(mGameManager);
                    mBasketballHistoricalBoxScoreFragment.setGamecastStatsManager(mGamecastManager);
                    mBasketballHistoricalBoxScoreFragment.setTeamStatsManager(mTeamManager);
                    mBasketballHistoricalBoxScoreFragment.setBasketballLeadersStatsManager(mLeadersManager);
                    mBasketballHistoricalBoxScoreFragment.setEvent(ElrenoProxy.getInstance().getEventManager().getStatsStatEvent());

                    mBasketballHistoricalBoxScoreFragment.update();
                }
            }
        }
    }

    private GameStats getGameStats() {
        // Returns null while the status is PRE_GAME, so the head-to-head fragment receives no game
        // stats before the game starts.
        return (mGameManager.getGameStats() != null && mGameManager.getGameStats().status != EventStatus.PRE_GAME ? mGameManager.getGameStats() : null);
    }

    private BasketballTeamStatsSummary getAwayTeamStatsSummary() {
        // Throughout these getters, RIGHT is treated as away and LEFT as home.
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

    @Override
    public StatEvent getEvent() {
        return statEvent;
    }
}
