/*
 * Keeps the team, player and game stats managers for one event in a retained fragment with no
 * view, and exposes their teams, ids and stats to the shot chart screens. setEvent creates each
 * manager once, registers the internal load listeners and starts the recurring fetches. cancel,
 * also run from onDestroy, stops them again. When the player or team manager reports a load, the
 * internal listener first pushes each player's or team's stats into the abstract hooks, then
 * forwards the manager to listeners registered on this fragment. Game listeners added before the
 * game manager exists are queued and attached when setEvent creates it.
 */
package elreno.module.stats.basketball.stats.shotchart;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.melrera.fan360.GameStats;
import com.melrera.fan360.ParticipantStats;
import com.melrera.fan360.ParticipantStatsSummary;
import com.melrera.fan360.Player;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.Team;
import com.melrera.fan360.TeamFull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import elreno.domain.TeamDirection;
import elreno.manager.BaseNotificationManager.OnLoadedListener;
import elreno.module.stats.core.domain.PlayerWithStats;
import elreno.module.stats.core.domain.StatContext;
import elreno.module.stats.core.manager.GameStatsManager;
import elreno.module.stats.core.manager.PlayerStatsManager;
import elreno.module.stats.core.manager.TeamStatsManager;

/**
 * Abstract class for managing the stats behind the fragments that have to do touches.
 */
public abstract class BaseTouchMapManagerFragmentTemp<TeamStatClass extends ParticipantStats, TeamStatSummaryClass extends ParticipantStatsSummary, PlayerStatClass extends ParticipantStats, PlayerStatSummaryClass extends ParticipantStatsSummary>
        extends Fragment {
    /**
     * Null until setEvent runs. getPlayerById and getTeamDirectionForPlayer read it without a null
     * check, so they need setEvent to have been called first.
     */
    private PlayerStatsManager mPlayerManager;
    private GameStatsManager mGameManager;
    private TeamStatsManager mTeamManager;

    /**
     * Copy-on-write lists let a listener add or remove itself while mPlayersLoaded or mTeamsLoaded
     * is iterating, without a ConcurrentModificationException.
     */
    private List<OnLoadedListener<PlayerStatsManager>> mLocalPlayerListeners =
            new CopyOnWriteArrayList<OnLoadedListener<PlayerStatsManager>>();
    private List<OnLoadedListener<TeamStatsManager>> mLocalTeamListeners =
            new CopyOnWriteArrayList<OnLoadedListener<TeamStatsManager>>();

    private StatEvent mEvent;
    private String mLeftTeamThingId;
    private String mRightTeamThingId;
    /**
     * Starts as LEFT, so getCurrentThingId returns the left thing id until setCurrentTeamDirection
     * is called.
     */
    private TeamDirection mTeamDirection = TeamDirection.LEFT;

    /**
     * Holds game listeners only while mGameManager is null. setEvent moves them to the manager and
     * clears the list.
     */
    private List<OnLoadedListener<GameStatsManager>> mPendingGameListeners =
            new ArrayList<OnLoadedListener<GameStatsManager>>();

    public BaseTouchMapManagerFragmentTemp() {
        super();
        // Keeping the fragment across configuration changes such as rotation keeps the managers,
        // their fetches and the listeners in this fragment alive while the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops requests and polling so the managers do not keep fetching after this fragment is
        // gone.
        cancel();
    }

    protected PlayerStatsManager getPlayerManager() {
        return mPlayerManager;
    }

    protected GameStatsManager getGameManager() {
        return mGameManager;
    }

    protected TeamStatsManager getTeamManager() {
        return mTeamManager;
    }

    /**
     * Sets the desired event of stats sought.
     * 
     * @param event
     */
    public synchronized void setEvent(StatEvent event) {
        // Each manager is built only on the first call, with that call's event. A later call with
        // another event updates mEvent, but the managers keep the event they were initialised
        // with.
        mEvent = event;

        if (mTeamManager == null) {
            mTeamManager =
                    new TeamStatsManager(getTeamStatsClass(), getTeamStatsSummaryClass());
            // The listener is registered before init, so it is in place before the manager can
            // report data for this event. Team stats use the GAME_STAT context, while player stats
            // below use GAME_SUMMARY.
            mTeamManager.addOnLoadedListener(mTeamsLoaded);
            mTeamManager.init(event, StatContext.GAME_STAT);
        }

        // This also runs when the manager already exists, so calling setEvent again after cancel,
        // for example from onResume, restarts the polling that cancel stopped.
        if (!mTeamManager.isRecurring()) {
            mTeamManager.startRecurringFetch();
        }

        if (mPlayerManager == null) {
            mPlayerManager = new PlayerStatsManager(getPlayerStatsClass(),
                    getPlayerStatsSummaryClass());
            mPlayerManager.addOnLoadedListener(mPlayersLoaded);
            mPlayerManager.init(event, StatContext.GAME_SUMMARY);
        }

        if (!mPlayerManager.isRecurring()) {
            mPlayerManager.startRecurringFetch();
        }

        if (mGameManager == null) {
            mGameManager = new GameStatsManager();

            // Queued listeners are attached ahead of mFirstGameLoadedListener. The queue is
            // cleared so that later add and remove calls go straight to the manager.
            if (!mPendingGameListeners.isEmpty()) {
                for (OnLoadedListener<GameStatsManager> listener : mPendingGameListeners) {
                    mGameManager.addOnLoadedListener(listener);
                }

                mPendingGameListeners.clear();
            }

            mGameManager.addOnLoadedListener(mFirstGameLoadedListener);
            mGameManager.init(event);
        }

        if (!mGameManager.isRecurring()) {
            mGameManager.startRecurringFetch();
        }
    }

    public boolean hasTeamStatsLoaded() {
        // True only once the manager exists and reports that all its data has arrived.
        return mTeamManager != null && mTeamManager.hasAllData();
    }

    public boolean hasGameStatsLoaded() {
        return mGameManager != null && mGameManager.hasAllData();
    }

    public boolean hasPlayerStatsLoaded() {
        return mPlayerManager != null && mPlayerManager.hasAllData();
    }

    /**
     * Cancels any running requests and stops the recurring fetches of all managers.
     */
    public void cancel() {
        if (mTeamManager != null) {
            mTeamManager.cancel();
            mTeamManager.stopRecurringFetch();
        }

        if (mPlayerManager != null) {
            mPlayerManager.cancel();
            mPlayerManager.stopRecurringFetch();
        }
        
        if (mGameManager != null) {
            mGameManager.cancel();
            mGameManager.stopRecurringFetch();
        }
    }

    /**
     * Get the player's stat class so that the correct bitmap and points can be drawn to the
     * stat map.
     * 
     * @param playerID
     */
    public abstract <T extends PlayerWithStats<PlayerStatClass, PlayerStatSummaryClass>> T getStatsByPlayerId(String playerID);

    public abstract void setPlayerStatsEntry(String playerID, PlayerStatClass playerStatClass);

    /**
     * We need to set the team touches when we get them. This is where the resulting data will get
     * put into the specific stat class's touches.
     * 
     * @param teamSummary
     */
    public abstract void setTeamTouches(TeamStatClass teamSummary);

    public synchronized void setCurrentLeftTeamThing(String currentTeamLeft) {
        mLeftTeamThingId = currentTeamLeft;
    }

    public synchronized void setCurrentRightTeamThing(String currentTeamRight) {
        mRightTeamThingId = currentTeamRight;
    }

    /**
     * Looks up a player of either team by id.
     * 
     * @param playerId Should not be null
     * @return The player with that id or null
     */
    protected Player getPlayerById(String playerId) {
        // Searches the full team of each direction in TeamDirection order, as supplied by the
        // player manager, and returns the first player whose id matches.
        for (TeamDirection direction : TeamDirection.values()) {
            TeamFull team = (TeamFull) mPlayerManager.getTeamForDirection(direction);

            if (team != null && team.players != null) {
                for (Player player : team.players) {
                    if (player.id.equals(playerId)) {
                        return player;
                    }
                }
            }
        }

        return null;
    }

    public synchronized void setCurrentTeamDirection(TeamDirection direction) {
        mTeamDirection = direction;
    }

    public Team getLeftTeam() {
        Team team = null;
        // Tries the player manager first, then the team manager, then the game manager. The first
        // non-null team wins, and the result stays null when no manager exists yet.
        if (mPlayerManager != null || mGameManager != null || mTeamManager != null) {
            if (mPlayerManager != null) {
                team = mPlayerManager.getTeamForDirection(TeamDirection.LEFT);
            }

            if (team == null && mTeamManager != null) {
                team = mTeamManager.getTeamForDirection(TeamDirection.LEFT);
            }

            if (team == null && mGameManager != null) {
                team = mGameManager.getTeamForDirection(TeamDirection.LEFT);
            }
        }

        return team;
    }

    public TeamFull getLeftTeamFull() {
        // Only the player manager's team is cast to TeamFull, the type that carries the player
        // list.
        return mPlayerManager == null ? null : (TeamFull) mPlayerManager
                .getTeamForDirection(TeamDirection.LEFT);
    }

    public Team getRightTeam() {
        Team team = null;
        // Uses the same fallback order as getLeftTeam: player, then team, then game manager.
        if (mPlayerManager != null || mGameManager != null || mTeamManager != null) {
            if (mPlayerManager != null) {
                team = mPlayerManager.getTeamForDirection(TeamDirection.RIGHT);
            }

            if (team == null && mTeamManager != null) {
                team = mTeamManager.getTeamForDirection(TeamDirection.RIGHT);
            }

            if (team == null && mGameManager != null) {
                team = mGameManager.getTeamForDirection(TeamDirection.RIGHT);
            }
        }

        return team;
    }

    public TeamFull getRightTeamFull() {
        return mPlayerManager == null ? null : (TeamFull) mPlayerManager
                .getTeamForDirection(TeamDirection.RIGHT);
    }

    public String getLeftTeamId() {
        String id = null;
        if (mPlayerManager != null || mGameManager != null || mTeamManager != null) {
            // For ids the order differs: game manager, then team manager, then player manager.
            // TextUtils.isEmpty treats both null and "" as missing, so an empty id falls through
            // to the next manager.
            if (mGameManager != null) {
                id = mGameManager.getTeamIdForDirection(TeamDirection.LEFT);
            }

            if (TextUtils.isEmpty(id) && mTeamManager != null) {
                id = mTeamManager.getTeamIdForDirection(TeamDirection.LEFT);
            }

            if (TextUtils.isEmpty(id) && mPlayerManager != null) {
                id = mPlayerManager.getTeamIdForDirection(TeamDirection.LEFT);
            }
        }

        return id;
    }

    public String getRightTeamId() {
        // Returns null whenever the player manager is absent, even if the other managers hold a
        // right team. Otherwise it takes the id of whichever team getRightTeam's fallback chain
        // finds, so the left and right ids can come from different managers.
        if (mPlayerManager == null) {
            return null;
        }

        Team team = getRightTeam();
        return team == null ? null : team.id;
    }

    public String getLeftTeamThingId() {
        return mLeftTeamThingId;
    }

    public String getRightTeamThingId() {
        return mRightTeamThingId;
    }

    public TeamDirection getCurrentTeamDirection() {
        return mTeamDirection;
    }

    public TeamStatClass getLeftTeamStats() {
        return mTeamManager == null ? null : (TeamStatClass) mTeamManager
                .getTeamGameStatsForDirection(TeamDirection.LEFT);
    }

    public TeamStatClass getRightTeamStats() {
        return mTeamManager == null ? null : (TeamStatClass) mTeamManager
                .getTeamGameStatsForDirection(TeamDirection.RIGHT);
    }

    public GameStats getGameStats() {
        return mGameManager == null ? null : mGameManager.getGameStats();
    }

    public StatEvent getEvent() {
        return mEvent;
    }

    /**
     * Returns null if null or empty is passed in, or if no team has the player.
     * 
     * @param playerId
     */
    public TeamDirection getTeamDirectionForPlayer(String playerId) {
        TeamDirection result = null;

        // Covers the null or empty case from the doc comment before the player manager is touched.
        if (TextUtils.isEmpty(playerId)) {
            return result;
        }

        // The labelled break leaves both loops at the first match. For example, a player listed
        // under LEFT yields LEFT without RIGHT being scanned.
        loop: for (TeamDirection direction : TeamDirection.values()) {
            TeamFull team = (TeamFull) mPlayerManager.getTeamForDirection(direction);

            if (team != null && team.players != null) {
                for (Player player : team.players) {
                    if (player.id.equals(playerId)) {
                        result = direction;
                        break loop;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Adds a listener for this fragment only.
     */
    public void addPlayerLoadedListener(OnLoadedListener<PlayerStatsManager> listener) {
        mLocalPlayerListeners.add(listener);
    }

    /**
     * Adds a listener for this fragment only.
     */
    public void addTeamLoadedListener(OnLoadedListener<TeamStatsManager> listener) {
        mLocalTeamListeners.add(listener);
    }

    /**
     * Adds a listener to the game manager, or keeps it until the game manager is created.
     */
    public void addGameLoadedListener(OnLoadedListener<GameStatsManager> listener) {
        // Before setEvent has created the game manager, the listener is queued, and setEvent hands
        // it over later.
        if (mGameManager == null) {
            mPendingGameListeners.add(listener);
        } else {
            mGameManager.addOnLoadedListener(listener);
        }
    }

    public void removePlayerLoadedListener(OnLoadedListener<PlayerStatsManager> listener) {
        mLocalPlayerListeners.remove(listener);
    }

    public void removeTeamLoadedListener(OnLoadedListener<TeamStatsManager> listener) {
        mLocalTeamListeners.remove(listener);
    }

    public void removeGameLoadedListener(OnLoadedListener<GameStatsManager> listener) {
        if (mGameManager == null) {
            // Before the game manager exists, removal only drops the listener from the queue.
            mPendingGameListeners.remove(listener);
        } else {
            mGameManager.removeOnLoadedListener(listener);
        }
    }

    public String getCurrentThingId() {
        String thingID = null;
        // The result can still be null if neither setter nor the first game load has filled the
        // matching thing id.
        switch (getCurrentTeamDirection()) {
            case LEFT:
                thingID = getLeftTeamThingId();
                break;
            case RIGHT:
                thingID = getRightTeamThingId();
                break;
        }

        return thingID;
    }

    public boolean hasErrors() {
        // Because && binds tighter than ||, each manager counts only when it exists; with no
        // managers the result is false.
        return mTeamManager != null && mTeamManager.hasErrors()
                || mPlayerManager != null && mPlayerManager.hasErrors()
                || mGameManager != null && mGameManager.hasErrors();
    }

    protected abstract Class<PlayerStatClass> getPlayerStatsClass();

    protected abstract Class<PlayerStatSummaryClass> getPlayerStatsSummaryClass();

    protected abstract Class<TeamStatClass> getTeamStatsClass();

    protected abstract Class<TeamStatSummaryClass> getTeamStatsSummaryClass();

    /**
     * Stores the stats of every player once the players are loaded, then notifies the local
     * player listeners.
     */
    private OnLoadedListener<PlayerStatsManager> mPlayersLoaded =
            new OnLoadedListener<PlayerStatsManager>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onLoaded(PlayerStatsManager player) {

                    // Every player on both teams gets a stats entry before any local listener
                    // runs, so those listeners see the subclass already updated.
                    for (TeamDirection direction : TeamDirection.values()) {
                        TeamFull team = (TeamFull) player.getTeamForDirection(direction);

                        if (team != null && team.players != null) {
                            for (Player teamPlayer : team.players) {
                                PlayerStatClass playerStats =
                                        (PlayerStatClass) player
                                                .getPlayerGameStatsById(teamPlayer.id);
                                setPlayerStatsEntry(teamPlayer.id, playerStats);
                            }
                        }
                    }

                    // fire off any remaining listeners
                    for (OnLoadedListener<PlayerStatsManager> listener : mLocalPlayerListeners) {
                        listener.onLoaded(player);
                    }
                }
            };

    /**
     * Sets the team touches once the teams are loaded, then notifies the local team listeners.
     */
    private OnLoadedListener<TeamStatsManager> mTeamsLoaded =
            new OnLoadedListener<TeamStatsManager>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onLoaded(TeamStatsManager team) {

                    // setTeamTouches is called once for each direction that has non-null team
                    // stats, and a missing side is skipped.
                    for (TeamDirection direction : TeamDirection.values()) {
                        TeamStatClass stats =
                                (TeamStatClass) team.getTeamGameStatsForDirection(direction);

                        if (stats != null) {
                            setTeamTouches(stats);
                        }
                    }

                    // fire off any remaining listeners
                    for (OnLoadedListener<TeamStatsManager> listener : mLocalTeamListeners) {
                        listener.onLoaded(team);
                    }
                }
            };

    /**
     * Callback for setting thing ids that are not set yet. Removes itself after the first load.
     */
    private OnLoadedListener<GameStatsManager> mFirstGameLoadedListener =
            new OnLoadedListener<GameStatsManager>() {
                @Override
                public void onLoaded(GameStatsManager team) {

                    // Fills only the thing ids that are still null, using the game manager's team
                    // ids. Ids set through setCurrentLeftTeamThing or setCurrentRightTeamThing
                    // before the first load are kept.
                    if (mRightTeamThingId == null) {
                        mRightTeamThingId = team.getTeamIdForDirection(TeamDirection.RIGHT);
                    }

                    if (mLeftTeamThingId == null) {
                        mLeftTeamThingId = team.getTeamIdForDirection(TeamDirection.LEFT);
                    }

                    // Unregisters after the first load, so later game polls never overwrite the
                    // thing ids.
                    mGameManager.removeOnLoadedListener(this);
                }
            };
}
