/*
 * Hosts a tabbed pager for a live event, with a box score page and a lineup page. Each onResume
 * creates or reuses four stats managers (team, game, gamecast and player). It registers a loaded
 * listener on each, initialises them for the current event and starts their recurring fetches, and
 * onPause stops those fetches. Every load callback goes to onLoaded. The first time, onLoaded
 * waits until all four managers have reported, then builds and wires the fragments once. Tapping a
 * player row opens the player detail pager with that player's team's on-court players.
 */
package elreno.module.stats.basketball.stats.playbyplay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.melrera.fan360.BasketballPlayerStatsSummary;
import com.melrera.fan360.BasketballTeamStatsSummary;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.Player;
import com.melrera.fan360.PlayerPositionMetadata;
import com.melrera.fan360.TeamFull;
import com.melrera.fan360.TeamStatus;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import elreno.ElrenoProxy;
import elreno.domain.TeamDirection;
import elreno.domain.TeamType;
import elreno.manager.BaseNotificationManager;
import elreno.module.stats.basketball.domain.BasketballPlayByPlayTemp;
import elreno.module.stats.basketball.players.BasketballPlayerDetailPagerActivity;
import elreno.module.stats.core.BaseStatsActivity;
import elreno.module.stats.core.domain.StatContext;
import elreno.module.stats.core.manager.GameStatsManager;
import elreno.module.stats.core.manager.GamecastStatManager;
import elreno.module.stats.core.manager.PlayerStatsManager;
import elreno.module.stats.core.manager.TeamStatsManager;
import elreno.module.stats.core.views.PlayerLineupView;
import elreno.util.StatsUtil;
import elreno.view.PagerSlidingTabStrip;
import elreno.view.TabsAdapter;

public class BasketballPlayByPlayActivity extends BaseStatsActivity implements AdapterView.OnItemClickListener {


    /**
     * Both fragments are created once, in the first update(), and then kept.
     */
    BasketballBoxScoreFragment basketballBoxScoreFragment;
    BasketballCurrentLineUpFragment basketballCurrentLineUpFragment;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TabsAdapter mAdapter;
    private GameStatsManager mGameManager;
    /**
     * Counts the managers still to report before the first render. mInitialized lets later
     * callbacks skip the count.
     */
    private AtomicInteger mCounter;
    private boolean mInitialized;
    private GamecastStatManager mGamecastManager;
    private PlayerStatsManager mPlayerManager;
    private TeamStatsManager mTeamManager;

    /**
     * All four listeners do nothing but forward to onLoaded, so the manager that fired makes no
     * difference.
     */
    private BaseNotificationManager.OnLoadedListener<TeamStatsManager> mTeamStatsLoadedListener = new BaseNotificationManager.OnLoadedListener<TeamStatsManager>() {
        @Override
        public void onLoaded(TeamStatsManager manager) {
            BasketballPlayByPlayActivity.this.onLoaded();
        }
    };
    private BaseNotificationManager.OnLoadedListener<GamecastStatManager> mGamecastStatsLoadedListener = new BaseNotificationManager.OnLoadedListener<GamecastStatManager>() {
        @Override
        public void onLoaded(GamecastStatManager notificationManager) {
            BasketballPlayByPlayActivity.this.onLoaded();
        }
    };

    private BaseNotificationManager.OnLoadedListener<GameStatsManager> mGameStatsLoadedListener = new BaseNotificationManager.OnLoadedListener<GameStatsManager>() {
        @Override
        public void onLoaded(GameStatsManager notificationManager) {
            BasketballPlayByPlayActivity.this.onLoaded();
        }
    };

    private BaseNotificationManager.OnLoadedListener<PlayerStatsManager> mPlayerStatsLoadedListener = new BaseNotificationManager.OnLoadedListener<PlayerStatsManager>() {
        @Override
        public void onLoaded(PlayerStatsManager manager) {
            BasketballPlayByPlayActivity.this.onLoaded();
        }
    };


    @Override
    public int getContentResourceID() {
        return R.layout.basketball_standings_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The tabs adapter is created here, after onCreate. update() adds pages to it, and it can
        // only run from load callbacks, which begin after onResume.
        mAdapter = new TabsAdapter(this, tabStrip);
        viewPager.setAdapter(mAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.call_to_action_highlight));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without an event no manager is started, so onLoaded never fires and the pages are never
        // built.
        if (getEvent() != null) {
            // The counter is reset before any listener is registered, so each callback from this
            // resume counts toward the four.
            setReinitializing();

            if (mTeamManager == null) {
                mTeamManager = new TeamStatsManager(BasketballTeamStatsSummary.class);
            }

            mTeamManager.addOnLoadedListener(mTeamStatsLoadedListener);

            mTeamManager.init(getEvent(), StatContext.SEASON_SUMMARY);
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


            // Fetching starts only after all four managers have been initialised.
            mGameManager.startRecurringFetch();
            mGamecastManager.startRecurringFetch();
            mTeamManager.startRecurringFetch();
            mPlayerManager.startRecurringFetch();
        }
    }

    private void setReinitializing() {
        mInitialized = false;
        // 4 is the number of managers whose first load is awaited.
        mCounter = new AtomicInteger(4);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Null checks are needed because onPause can run when onResume created no managers, as
        // happens when there is no event.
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
    }

    private void onLoaded() {
        // Trace: the counter starts at 4, three callbacks bring it to 1 and the fourth to 0, which
        // lets the body run. Once past zero, every later callback also passes, even before
        // initialisation succeeds.
        if (mInitialized || (mCounter.decrementAndGet() <= 0)) {

            hideProgress();

            mGamecastManager.getPlayByPlay();
            // With no game stats, or a game not in progress, only the no-stats icon shows.
            // mInitialized stays false, so a later callback retries init.
            if (mGameManager.getGameStats() == null || (mGameManager.getGameStats() != null && !StatsUtil.inGame(mGameManager.getGameStats()))) {
                showNoStatsIcon();
                return;

            }

            // init runs once per initialisation. update runs on every callback that gets this far.
            if (!mInitialized) {
                mInitialized = true;

                init();
            }
            update();
        }
    }


    /**
     * Passes the pregame flag to the base class initialisation.
     */
    public void init() {
        super.init(isPregame());
    }

    @Override
    public void update() {
        tabStrip.setVisibility(View.VISIBLE);

        // Pages are built only on the first call. Later calls just keep the tab strip visible, and
        // the fragments are not refreshed from here.
        if (basketballCurrentLineUpFragment == null && basketballBoxScoreFragment == null) {

            basketballBoxScoreFragment = new BasketballBoxScoreFragment();
            mAdapter.addPage("Basketball Box Score", basketballBoxScoreFragment);

            basketballCurrentLineUpFragment = new BasketballCurrentLineUpFragment();
            mAdapter.addPage("Basketball Lineup", basketballCurrentLineUpFragment);

            // Setters run before update() because the fragment's update dereferences the managers.
            // The click listener is set after update(), so it reaches the lineup adapter created
            // there.
            if (basketballCurrentLineUpFragment.isValid()) {
                basketballCurrentLineUpFragment.setGameStatsManager(mGameManager);
                basketballCurrentLineUpFragment.setGamecastStatsManager(mGamecastManager);
                basketballCurrentLineUpFragment.setPlayerStatsManager(mPlayerManager);
                basketballCurrentLineUpFragment.setTeamStatsManager(mTeamManager);
                basketballCurrentLineUpFragment.setEvent(ElrenoProxy.getInstance().getEventManager().getStatsStatEvent());
                basketballCurrentLineUpFragment.update();
                basketballCurrentLineUpFragment.setOnItemClickListener(this);
            }
            if (basketballBoxScoreFragment.isValid()) {
                basketballBoxScoreFragment.setGameStatsManager(mGameManager);
                basketballBoxScoreFragment.setGamecastStatsManager(mGamecastManager);
                basketballBoxScoreFragment.setTeamStatsManager(mTeamManager);
                basketballBoxScoreFragment.setEvent(ElrenoProxy.getInstance().getEventManager().getStatsStatEvent());
                basketballBoxScoreFragment.update();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (view instanceof PlayerLineupView) {
            Player player = ((PlayerLineupView) view).getPlayer();
            if (player != null) {
                TeamType type;
                if (getHomeTeam() != null && getHomeTeam().players != null && StatsUtil.playerIsOnTeam(getHomeTeam(), player)) {
                    type = TeamType.HOME;
                } else if (getAwayTeam() != null && getAwayTeam().players != null && StatsUtil.playerIsOnTeam(getAwayTeam(), player)) {
                    type = TeamType.VISITOR;
                } else {
                    return;
                }

                List<Player> playersList = null;
                TeamStatus teamStatus = null;
                switch (type) {
                    case VISITOR:
                        playersList = getAwayTeam().players;
                        teamStatus = mGameManager.getGameStats().awayTeamStatus;

                        break;
                    case HOME:
                        playersList = getHomeTeam().players;
                        teamStatus = mGameManager.getGameStats().homeTeamStatus;
                        break;
                }

                // Builds the list in the order of the team's on-court positions, matching roster
                // players by id. For example, positions with ids 12 then 7 give [player 12, player
                // 7]. The clicked player is also swapped for the roster's instance with the same
                // id.
                ArrayList<Player> startingLineUp = new ArrayList<>();
                if (teamStatus != null && teamStatus.playerFieldPositions != null) {
                    for (PlayerPositionMetadata metadata : teamStatus.playerFieldPositions) {
                        for (Player player1 : playersList) {
                            if (player1.id.equals(metadata.playerId)) {
                                startingLineUp.add(player1);
                            }
                            if (player1.id.equals(player.id)) {
                                player = player1;
                            }
                        }
                    }
                } else {
                    // Without position data, the detail pager receives only the tapped player.
                    startingLineUp.add(player);
                }

                // The extra keys here are what the detail activity reads on arrival, so renaming
                // one here breaks that hand-off.
                Intent intent = new Intent(this, BasketballPlayerDetailPagerActivity.class);
                intent.putExtra("currentPlayer", player);
                intent.putExtra("eventId", getEvent().id);
                intent.putParcelableArrayListExtra("mPlayerList", startingLineUp);
                intent.putExtra("pregameForced", getPregameForced());
                startActivity(intent);

            }
        }
    }


    /**
     * Returns the LEFT team when its id equals the away status team id, and the RIGHT team
     * otherwise. So if LEFT has id 5 and away is 5, LEFT is returned.
     */
    private TeamFull getAwayTeam() {
        TeamFull rightTeam = ((TeamFull) mPlayerManager.getTeamForDirection(TeamDirection.RIGHT));
        TeamFull leftTeam = ((TeamFull) mPlayerManager.getTeamForDirection(TeamDirection.LEFT));

        return mGameManager.getGameStats().awayTeamStatus.teamId.equals(leftTeam.id) ? leftTeam : rightTeam;
    }

    /**
     * Same test against the home status team id. If LEFT's id differs, RIGHT is assumed to be
     * home.
     */
    private TeamFull getHomeTeam() {
        TeamFull rightTeam = ((TeamFull) mPlayerManager.getTeamForDirection(TeamDirection.RIGHT));
        TeamFull leftTeam = ((TeamFull) mPlayerManager.getTeamForDirection(TeamDirection.LEFT));

        return mGameManager.getGameStats().homeTeamStatus.teamId.equals(leftTeam.id) ? leftTeam : rightTeam;
    }
}
