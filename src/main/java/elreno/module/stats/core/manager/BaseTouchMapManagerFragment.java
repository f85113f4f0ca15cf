/*
 * Retained fragment that owns a team, a player and a game stats manager for one event and keeps
 * each fetching on a recurring schedule. setEvent creates each manager on first call, wires an
 * internal loaded listener and starts recurring fetches; later calls only restart fetches that
 * have stopped. Player and team results go into the subclass hooks setPlayerStatsEntry and
 * setTeamTouches, then to listeners registered here; game listeners added before setEvent are
 * queued until the game manager exists. Team lookups fall back across managers, and the left and
 * right thing ids default to the game manager's team ids on its first load.
 */
package elreno.module.stats.core.manager;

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

public abstract class BaseTouchMapManagerFragment<TeamStatClass extends ParticipantStats,
                                                  TeamStatSummaryClass extends ParticipantStatsSummary,
                                                  PlayerStatClass extends ParticipantStats,
                                                  PlayerStatSummaryClass extends ParticipantStatsSummary>
        extends Fragment {

    /**
     * The three managers are created in setEvent and stay null until then, which the has*Loaded,
     * team lookup and cancel methods check for.
     */
    private PlayerStatsManager mPlayerManager;
    private StatEvent mEvent;
    private GameStatsManager mGameManager;
    private TeamStatsManager mTeamManager;

    // anything listening to general data load events will be added through mPlayerManager
    // this is just a list of things that have specifically asked to be notified on load.
    private List<OnLoadedListener<PlayerStatsManager>> mLocalPlayerListeners = new CopyOnWriteArrayList<OnLoadedListener<PlayerStatsManager>>();
    /**
     * Copy-on-write lists let the loaded callbacks iterate while listeners are added or removed,
     * even from inside a callback.
     */
    private List<OnLoadedListener<TeamStatsManager>> mLocalTeamListeners = new CopyOnWriteArrayList<OnLoadedListener<TeamStatsManager>>();

    /**
     * Thing ids per side stay null until a setCurrent*TeamThing call or the first game load fills
     * them.
     */
    private String mRightTeamThingId;
    private String mLeftTeamThingId;

    /**
     * Selected side; getCurrentThingId returns the thing id for it.
     */
    private TeamDirection mTeamDirection = TeamDirection.LEFT;

    /**
     * Game listeners added before the game manager exists; setEvent attaches them to it and clears
     * this list.
     */
    private List<OnLoadedListener<GameStatsManager>> mPendingGameListeners = new ArrayList<OnLoadedListener<GameStatsManager>>();

    public BaseTouchMapManagerFragment() {
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops every manager's fetching once the fragment is destroyed.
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

    public abstract <T extends PlayerWithStats<PlayerStatClass,PlayerStatSummaryClass>> T getStatsByPlayerId(String playerId);

    public abstract void setPlayerStatsEntry(String playerId, PlayerStatClass stats);

    public abstract void setTeamTouches(TeamStatClass teamGameStats);

  /**
   * Managers are built only on the first call, so a later call with another event changes mEvent
   * but leaves the managers on the first event. The isRecurring checks restart fetching that
   * cancel stopped.
   */
  public synchronized void setEvent(final StatEvent event) {
    this.mEvent = event;
    if (mTeamManager == null) {
      mTeamManager = new TeamStatsManager(getTeamStatsClass(),getTeamStatsSummaryClass());
      // The listener is attached before init, so a load that init starts is still reported.
      mTeamManager.addOnLoadedListener(mTeamsLoaded);
      mTeamManager.init(event, StatContext.GAME_STAT);
    }
    if (!mTeamManager.isRecurring()) {
      mTeamManager.startRecurringFetch();
    }
    if (mPlayerManager == null) {
      mPlayerManager = new PlayerStatsManager(getPlayerStatsClass(),getPlayerStatsSummaryClass());
      mPlayerManager.addOnLoadedListener(mPlayersLoaded);
      mPlayerManager.init(event, StatContext.GAME_STAT);
    }
    if (!mPlayerManager.isRecurring()) {
      mPlayerManager.startRecurringFetch();
    }
    if (mGameManager == null) {
      mGameManager = new GameStatsManager();
      // Queued listeners are attached before init and before mFirstGameLoadedListener.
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
        // Each of these three returns false while its manager has not been created yet.
        return (mTeamManager == null) ? false : mTeamManager.hasAllData();
    }

    public boolean hasGameStatsLoaded() {
        return (mGameManager == null) ? false : mGameManager.hasAllData();
    }

    public boolean hasPlayerStatsLoaded() {
        return (mPlayerManager == null) ? false : mPlayerManager.hasAllData();
    }

    public void cancel() {
        // Managers are cancelled and stopped but kept, so a later setEvent restarts them instead
        // of rebuilding them.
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

    public synchronized void setCurrentLeftTeamThing(String teamThingId) {
        mLeftTeamThingId = teamThingId;
    }

    public synchronized void setCurrentRightTeamThing(String teamThingId) {
        mRightTeamThingId = teamThingId;
    }

    /**
     * Returns the player with the given id from either team, or null if none matches.
     */
    protected Player getPlayerById(String id) {

        // The first id match wins, so a player listed on both sides is reported under whichever
        // direction comes first in TeamDirection.values().
        for (TeamDirection direction : TeamDirection.values()) {
            TeamFull team = (TeamFull) mPlayerManager.getTeamForDirection(direction);
            if (team != null && team.players != null) {
                for (Player player : team.players) {
                    if (player.id.equals(id)) {
                        return player;
                    }
                }
            }
        }

        return null;
    }

    public synchronized void setCurrentTeamDirection(final TeamDirection direction) {
        mTeamDirection = direction;
    }

    public Team getLeftTeam() {
        Team team = null;
        // Lookup order is player manager, then team manager, then game manager, and the first
        // non-null team wins; null comes back when none exist.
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

    /** Returns the left team with its players, as held by the player manager */
    public TeamFull getLeftTeamFull() {
        return mPlayerManager == null ? null : (TeamFull) mPlayerManager.getTeamForDirection(TeamDirection.LEFT);
    }

    public Team getRightTeam() {
        Team team = null;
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

    /** Returns the right team with its players, as held by the player manager */
    public TeamFull getRightTeamFull() {
        return mPlayerManager == null ? null : (TeamFull) mPlayerManager.getTeamForDirection(TeamDirection.RIGHT);
    }

    public String getLeftTeamId() {
        String teamId = null;
        if (mPlayerManager != null || mGameManager != null || mTeamManager != null) {

            // Ids go the other way from getLeftTeam: game manager first, then team, then player,
            // moving on while the id is null or empty.
            if (mGameManager != null) {
                teamId = mGameManager.getTeamIdForDirection(TeamDirection.LEFT);
            }

            if (TextUtils.isEmpty(teamId) && mTeamManager != null) {
                teamId = mTeamManager.getTeamIdForDirection(TeamDirection.LEFT);
            }
            if (TextUtils.isEmpty(teamId) && mPlayerManager != null) {
                teamId = mPlayerManager.getTeamIdForDirection(TeamDirection.LEFT);
            }
        }
        return teamId;
    }

    public String getRightTeamId() {
        // Unlike getLeftTeamId, this needs the player manager to exist, then takes the id of
        // whatever team getRightTeam finds, which may come from any manager.
        if (mPlayerManager == null) {
            return null;
        }
        Team rightTeam = getRightTeam();
        return rightTeam == null ? null : rightTeam.id;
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
        // Unchecked cast to the subclass's team stat class.
        return mTeamManager == null ? null : (TeamStatClass) mTeamManager.getTeamGameStatsForDirection(TeamDirection.LEFT);
    }

    public TeamStatClass getRightTeamStats() {
        return mTeamManager == null ? null : (TeamStatClass) mTeamManager.getTeamGameStatsForDirection(TeamDirection.RIGHT);
    }

    public GameStats getGameStats() {
        return mGameManager == null ? null : mGameManager.getGameStats();
    }

    public StatEvent getEvent() {
        return mEvent;
    }

    public TeamDirection getTeamDirectionForPlayer(String playerId) {
        TeamDirection direction = null;
        // A null or empty id returns null without searching the rosters.
        if (TextUtils.isEmpty(playerId)) {
            return direction;
        }
        for (TeamDirection teamDirection : TeamDirection.values()) {
            TeamFull teamFull = (TeamFull) mPlayerManager.getTeamForDirection(teamDirection);
            if (teamFull != null && teamFull.players != null) {
                for (Player player : teamFull.players) {
                    if (player.id.equals(playerId)) {
                        return teamDirection;
                    }
                }
            }
        }
        return direction;
    }

    public void addPlayerLoadedListener(OnLoadedListener<PlayerStatsManager> listener) {
        mLocalPlayerListeners.add(listener);
    }

    public void addTeamLoadedListener(OnLoadedListener<TeamStatsManager> listener) {
        mLocalTeamListeners.add(listener);
    }

    public void addGameLoadedListener(OnLoadedListener<GameStatsManager> listener) {
        // Before setEvent the listener waits in mPendingGameListeners and is attached when the
        // game manager is created.
        if (mGameManager == null) {
            mPendingGameListeners.add(listener);
        } else {
            mGameManager.addOnLoadedListener(listener);
        }
    }

    public void removePlayerLoadedListener(OnLoadedListener<PlayerStatsManager> listener) {
        // Removes only the local registration; the internal mPlayersLoaded listener stays on the
        // manager.
        mLocalPlayerListeners.remove(listener);
    }

    public void removeTeamLoadedListener(OnLoadedListener<TeamStatsManager> listener) {
        mLocalTeamListeners.remove(listener);
    }

    public void removeGameLoadedListener(OnLoadedListener<GameStatsManager> listener) {
        mGameManager.removeOnLoadedListener(listener);
    }

    public String getCurrentThingId() {
        String id = null;
        // Gives null when the selected side's thing id has not been set or filled in.
        switch (getCurrentTeamDirection()) {
            case LEFT:
                id = getLeftTeamThingId();
                break;
            case RIGHT:
                id = getRightTeamThingId();
                break;
        }
        return id;
    }

    /**
     * These class tokens are passed to the team and player manager constructors in setEvent.
     */
    protected abstract Class<TeamStatClass> getTeamStatsClass();

    protected abstract Class<TeamStatSummaryClass> getTeamStatsSummaryClass();

    protected abstract Class<PlayerStatClass> getPlayerStatsClass();

    protected abstract Class<PlayerStatSummaryClass> getPlayerStatsSummaryClass();

    /**
     * On each player load, every rostered player's stats go through setPlayerStatsEntry before
     * local listeners are told, so they already see the updated entries.
     */
    private OnLoadedListener<PlayerStatsManager> mPlayersLoaded = new OnLoadedListener<PlayerStatsManager>() {
        @Override
        public void onLoaded(PlayerStatsManager playerStatsManager) {
            for (TeamDirection teamDirection : TeamDirection.values()) {
                TeamFull team = (TeamFull) playerStatsManager.getTeamForDirection(teamDirection);
                if (team != null && team.players != null) {
                    for (Player p : team.players) {
                        PlayerStatClass playerStats = (PlayerStatClass) playerStatsManager.getPlayerGameStatsById(p.id);
                        setPlayerStatsEntry(p.id, playerStats);
                    }
                }
            }
            for (OnLoadedListener<PlayerStatsManager> listener : mLocalPlayerListeners) {
                listener.onLoaded(playerStatsManager);
            }
        }
    };

    private OnLoadedListener<TeamStatsManager> mTeamsLoaded = new OnLoadedListener<TeamStatsManager>() {
        @Override
        public void onLoaded(TeamStatsManager teamStatsManager) {
            for (TeamDirection teamDirection : TeamDirection.values()) {
                // Sides with no stats are skipped, so setTeamTouches runs at most once per side
                // per load.
                TeamStatClass teamGameStats = (TeamStatClass) teamStatsManager.getTeamGameStatsForDirection(teamDirection);

                if (teamGameStats != null) {
                    setTeamTouches(teamGameStats);
                }
            }

            for (OnLoadedListener<TeamStatsManager> listener : mLocalTeamListeners) {
                listener.onLoaded(teamStatsManager);
            }
        }
    };

    private OnLoadedListener<GameStatsManager> mFirstGameLoadedListener = new OnLoadedListener<GameStatsManager>() {
        @Override
        public void onLoaded(GameStatsManager gameStatsManager) {
            // Only fills sides still null, so ids set through setCurrentLeftTeamThing or
            // setCurrentRightTeamThing before the first load are kept.
            if (mRightTeamThingId == null) {
                mRightTeamThingId = gameStatsManager.getTeamIdForDirection(TeamDirection.RIGHT);
            }

            if (mLeftTeamThingId == null) {
                mLeftTeamThingId = gameStatsManager.getTeamIdForDirection(TeamDirection.LEFT);
            }
            // Removes itself, so later game loads never overwrite the thing ids.
            mGameManager.removeOnLoadedListener(this);
        }
    };

    public boolean hasErrors() {
        // True when any created manager reports an error; managers not yet created count as
        // error-free.
        return (mTeamManager != null && mTeamManager.hasErrors())
                || (mPlayerManager != null && mPlayerManager.hasErrors())
                || (mGameManager != null && mGameManager.hasErrors());
    }
}
