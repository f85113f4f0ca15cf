/*
 * Loads an event's team, player and game data through the services and stores each result in the
 * inherited data store under a StatKeys entry. It then offers lookups by team direction or id.
 * loadData first orders the event's participants into a LEFT/RIGHT map of team ids, and then
 * starts team record and team stat requests for each id. Player stat requests start only from the
 * team-record callback once its countdown reaches zero, so they always follow team loading. Game
 * stats, gamecast and play-by-play requests use only the event id and run independently. Which
 * requests run depends on the keys accepted by shouldLoadStatByKey; subclasses choose those keys
 * at init and can swap the model classes used for parsing.
 */
package elreno.module.stats.core.manager;

import android.text.TextUtils;

import com.melrera.fan360.BaseParticipantStat;
import com.melrera.fan360.GameCast;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.Participant;
import com.melrera.fan360.ParticipantStats;
import com.melrera.fan360.ParticipantStatsSummary;
import com.melrera.fan360.PlayByPlay;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.Team;
import com.melrera.fan360.TeamFull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import elreno.domain.TeamDirection;
import elreno.manager.BaseNotificationManager;
import elreno.manager.ServiceManager;
import elreno.module.stats.core.domain.StatKeys;
import elreno.service.PlayerService;
import elreno.service.ServiceCallback;
import elreno.service.TeamService;
import elreno.task.Task;
import elreno.util.StatsUtil;

public abstract class DefaultStatManager<T extends BaseNotificationManager<T>> extends
    BaseStatManager<T, StatKeys> {

  /**
   * Model class used to parse team game stats and to read them back in getTeamGameStats; a
   * subclass can override it with a subtype so that parsing and lookup agree.
   */
  protected Class<? extends ParticipantStats> getTeamStatClass() {
    return ParticipantStats.class;
  }

  /**
   * Model class for team game and season summaries, used both when requesting them and when
   * reading the stored maps.
   */
  protected Class<? extends ParticipantStatsSummary> getTeamStatSummaryClass() {
    return ParticipantStatsSummary.class;
  }

  /**
   * Model class for player game stats, used by loadPlayerGameStats and getPlayerGameStats.
   */
  protected Class<? extends ParticipantStats> getPlayerStatClass() {
    return ParticipantStats.class;
  }

  /**
   * Model class for player game and season summaries, shared by both request paths and their
   * getters.
   */
  protected Class<? extends ParticipantStatsSummary> getPlayerStatSummaryClass() {
    return ParticipantStatsSummary.class;
  }

  /**
   * Passed to loadPlayByPlay so the service parses into this type; GamecastStatManager overrides
   * it.
   */
  protected Class<? extends PlayByPlay> getPlayByPlayClass() {
    return PlayByPlay.class;
  }

  /**
   * Passed to loadGameStats; GameStatsManager overrides it with its constructor's class.
   */
  protected Class<? extends GameStats> getGameStatsClass() {
    return GameStats.class;
  }

  /**
   * Returns null while TEAM_IDS is not stored, or when the direction has no entry, for example
   * RIGHT when the event had a single participant.
   */
  public String getTeamIdForDirection(TeamDirection direction) {
    String teamId = null;
    if (getTeamIds() != null) {
      teamId = getTeamIds().get(direction);
    }
    return teamId;
  }

  public Team getTeamForDirection(TeamDirection direction) {
    String teamId = getTeamIdForDirection(direction);
    return getTeamById(teamId);
  }

  /**
   * Full team records take precedence: once a TEAM_FULLS map exists, TEAMS is never consulted,
   * even if the id is absent from the full map. An empty or null id gives null.
   */
  public Team getTeamById(String teamId) {
    if (!TextUtils.isEmpty(teamId)) {
      if (getTeamFulls() != null) {
        return getTeamFulls().get(teamId);
      } else if (getTeams() != null) {
        return getTeams().get(teamId);
      }
    }

    return null;
  }

  /**
   * Returns a new list on each call, empty when neither map is loaded, using the same
   * full-before-basic precedence as getTeamById.
   */
  public List<Team> getTeamList() {
    List<Team> teams = new ArrayList<>();
    if (getTeamFulls() != null) {
      teams.addAll(getTeamFulls().values());
    } else if (getTeams() != null) {
      teams.addAll(getTeams().values());
    }
    return teams;
  }

  public ParticipantStats getTeamGameStatsForDirection(TeamDirection direction) {
    String teamId = getTeamIdForDirection(direction);
    return getTeamGameStatsById(teamId);
  }

  /**
   * Like the other by-id lookups below, gives null for an empty id or when the map for this key
   * has not been stored yet.
   */
  public ParticipantStats getTeamGameStatsById(String teamId) {
    return (!TextUtils.isEmpty(teamId) && getTeamGameStats() != null) ? getTeamGameStats().get(teamId) : null;
  }

  public ParticipantStatsSummary getTeamGameStatsSummaryForDirection(TeamDirection direction) {
    String teamId = getTeamIdForDirection(direction);
    return getTeamGameStatsSummaryById(teamId);
  }

  public ParticipantStatsSummary getTeamGameStatsSummaryById(String teamId) {
    return (!TextUtils.isEmpty(teamId) && getTeamGameStatSummaries() != null) ? getTeamGameStatSummaries().get(teamId) : null;
  }

  public ParticipantStatsSummary getTeamSeasonStatsSummaryForDirection(TeamDirection direction) {
    String teamId = getTeamIdForDirection(direction);
    return getTeamSeasonStatsSummaryById(teamId);
  }

  public ParticipantStatsSummary getTeamSeasonStatsSummaryById(String teamId) {
    return (!TextUtils.isEmpty(teamId) && getTeamSeasonStatSummaries() != null) ? getTeamSeasonStatSummaries().get(teamId) : null;
  }

  public ParticipantStatsSummary getPlayerGameStatsSummaryById(String playerId) {
    return (!TextUtils.isEmpty(playerId) && getPlayerGameStatSummaries() != null) ? getPlayerGameStatSummaries().get(playerId) : null;
  }

  public ParticipantStatsSummary getPlayerSeasonStatsSummaryById(String playerId) {
    return (!TextUtils.isEmpty(playerId) && getPlayerSeasonStatSummaries() != null) ? getPlayerSeasonStatSummaries().get(playerId) : null;
  }

  public ParticipantStats getPlayerGameStatsById(String playerId) {
    return (!TextUtils.isEmpty(playerId) && getPlayerGameStats() != null) ? getPlayerGameStats().get(playerId) : null;
  }

  public StatEvent getStatEvent() {
    return mStatEvent;
  }

  public GameStats getGameStats() {
    // Casts whatever is stored under GAME_STATS; loadGameStats stores it there using the
    // overridable game stats class.
    return (GameStats) mStatsObjectMap.get(StatKeys.GAME_STATS);
  }

  public PlayByPlay getPlayByPlay() {
    return (PlayByPlay) mStatsObjectMap.get(StatKeys.PLAY_BY_PLAY);
  }

  public GameCast getGameCast() {
    return (GameCast) mStatsObjectMap.get(StatKeys.GAMECAST);
  }

  @Override
  protected void loadData() {
    // Clears the error flag and loaded state first, so each call, including update, repeats the
    // whole load from scratch.
    mHasErrors = false;
    resetLoaded();
    // Player stats are fetched per team id, so a request for them alone still needs the
    // participant parsing below.
    if (shouldLoadTeams() || shouldLoadTeamStats() ||
        shouldLoadPlayerStats()) {
      if (mStatEvent.participants != null &&
          !mStatEvent.participants.isEmpty()) {
        parseParticipants();
        loadTeams();
      } else {
        // With no participants there are no team ids, so every team and player key is marked as an
        // error at once and none of their requests are made.
        List<StatKeys> errorKeys = new ArrayList<>();
        StatKeys[] keyArray = new StatKeys[]{StatKeys.TEAMS, StatKeys.TEAM_IDS, StatKeys.TEAM_FULLS,
            StatKeys.TEAM_GAME_STAT_SUMMARIES, StatKeys.TEAM_GAME_STATS, StatKeys.TEAM_SEASON_STAT_SUMMARIES,
            StatKeys.PLAYER_GAME_STAT_SUMMARIES, StatKeys.PLAYER_GAME_STATS, StatKeys.PLAYER_SEASON_STAT_SUMMARIES};
        errorKeys.addAll(Arrays.asList(keyArray));
        setErrors(errorKeys);
      }
    }

    // Game-level requests need only the event id, so they still run when the branch above recorded
    // errors.
    if (shouldLoadGamecastData() || shouldLoadGameStats()) {
      loadGame();
    }
  }

  /**
   * Gamecast and play-by-play are checked separately, so requesting one key does not fetch the
   * other.
   */
  private void loadGame() {
    if (shouldLoadGameStats()) {
      loadGameStats(getGameStatsClass());
    }

    if (shouldLoadGamecastData()) {
      if (shouldLoadGameCast()) {
        loadGameCast();
      }

      if (shouldLoadPlayByPlay()) {
        loadPlayByPlay(getPlayByPlayClass());
      }
    }
  }

  private void loadGameCast() {
    // The task is registered with the manager, and the default callback is given GAMECAST as the
    // key to store the result under.
    registerTask(ServiceManager.getDefault().getStatEventService().getGameCast(mStatEvent.id,
        getDefaultServiceCallback(GameCast.class, StatKeys.GAMECAST), getRefreshTime()));
  }

  private <G extends GameStats> void loadGameStats(Class<G> clazz) {
    registerTask(ServiceManager.getDefault().getStatEventService().getGameStats(mStatEvent.id,
        getDefaultServiceCallback(clazz, StatKeys.GAME_STATS), getRefreshTime(), clazz));
  }

  private <P extends PlayByPlay> void loadPlayByPlay(Class<P> clazz) {
    registerTask(ServiceManager.getDefault().getStatEventService().getPlayByPlay(mStatEvent.id,
        getDefaultServiceCallback(clazz, StatKeys.PLAY_BY_PLAY), clazz, getRefreshTime()));
  }

  @Override
  public void update() {
    // A refresh repeats the full load, including participant parsing and every team request.
    loadData();
  }

  //region Parsing
  private void parseParticipants() {
    // Example: participants ordered as A, B, C give LEFT=A and RIGHT=B, and C is ignored; one
    // participant gives only LEFT. The map is stored even when empty, and loadTeams then treats
    // empty as an error.
    Map<TeamDirection, String> teamIds = new HashMap<>();

    final List<Participant> orderedParticipants = StatsUtil.orderParticipants(mStatEvent.participants);

    if (!orderedParticipants.isEmpty()) {
      teamIds.put(TeamDirection.LEFT, orderedParticipants.get(0).detailId);

      if (orderedParticipants.size() > 1) {
        teamIds.put(TeamDirection.RIGHT, orderedParticipants.get(1).detailId);
      }
    }
    setData(StatKeys.TEAM_IDS, teamIds);
  }
  //endregion

  private void loadTeams() {
    // Reached right after parseParticipants, so an empty id map here means the ordered participant
    // list was empty.
    if (getTeamIds() != null && !getTeamIds().isEmpty()) {
      if (shouldLoadTeams() || shouldLoadPlayerStats()) {
        // When any player stat is requested, full team records are fetched and stored under
        // TEAM_FULLS rather than TEAMS, even if only basic teams were asked for.
        boolean teamFull = shouldLoadTeamFulls() || shouldLoadPlayerStats();
        loadTeamObjects((Class<? extends Team>) (teamFull ? TeamFull.class : Team.class));
      }

      if (shouldLoadTeamGameStats()) {
        loadTeamGameStats();
      }

      if (shouldLoadTeamSeasonStatSummaries()) {
        loadTeamSeasonStatsSummary();
      }

      if (shouldLoadTeamGameStatSummaries()) {
        loadTeamGameStatsSummary();
      }
    } else {
      List<StatKeys> errorKeys = new ArrayList<>();
      StatKeys[] keyArray = new StatKeys[]{ StatKeys.TEAMS, StatKeys.TEAM_IDS, StatKeys.TEAM_FULLS, StatKeys
          .TEAM_GAME_STAT_SUMMARIES, StatKeys.TEAM_GAME_STATS, StatKeys.TEAM_SEASON_STAT_SUMMARIES, StatKeys
          .PLAYER_GAME_STAT_SUMMARIES, StatKeys.PLAYER_GAME_STATS, StatKeys.PLAYER_SEASON_STAT_SUMMARIES};
      errorKeys.addAll(Arrays.asList(keyArray));
      setErrors(errorKeys);
    }
  }

  /**
   * Issues one request per team id, and every callback writes into one shared map keyed by the
   * requested team id. The counter starts at the number of teams and each onComplete decrements
   * it. With two teams, the second completion brings it to 0, and only then is the collected map
   * stored under the key chosen by game and summary. Only successful responses add entries.
   */
  private <S extends BaseParticipantStat> void loadTeamStatsData(final boolean game,
                                                                 final boolean summary,
                                                                 Class<S> clazz) {
    final Map<TeamDirection, String> teamIds = getTeamIds();
    TeamService service = ServiceManager.getDefault().getTeamService();
    final AtomicInteger teamLoadedCounter = new AtomicInteger(teamIds.size());
    final Map<String, S> teamStatsMap = new HashMap<>();
    for (final String teamId : teamIds.values()) {
      ServiceCallback<S> mTeamStatLoadedCallback = new ServiceCallback<S>() {
        @Override
        public void onComplete() {
          if (teamLoadedCounter.decrementAndGet() == 0) {
            StatKeys key = getKeyForTeamStats(game, summary);
            if (key != null) {
              setData(key, teamStatsMap);
            }
          }
        }

        @Override
        public void onSuccess(S teamStats) {
          teamStatsMap.put(teamId, teamStats);
        }

        @Override
        public void onFinish(Task<S> task) {
          // taskComplete must run for every request so that the manager's task tracking sees each
          // one end.
          taskComplete(task);
          super.onFinish(task);
        }
      };
      // Passing the event id scopes the stats to this game; null asks for non-game (season) data.
      registerTask(service.getTeamStats(teamId, game ? mStatEvent.id : null, summary, mTeamStatLoadedCallback,
          false, clazz));
    }
  }

  /**
   * game=false with summary=false has no key, so the stats are fetched but nothing is stored.
   */
  private StatKeys getKeyForTeamStats(boolean game, boolean summary) {
    StatKeys key = null;
    if (game) {
      if (summary) {
        key = StatKeys.TEAM_GAME_STAT_SUMMARIES;
      } else {
        key = StatKeys.TEAM_GAME_STATS;
      }
    } else if (summary) {
      key = StatKeys.TEAM_SEASON_STAT_SUMMARIES;
    }
    return key;
  }

  private <S extends BaseParticipantStat> void loadPlayerStatsData(final boolean game,
                                                                   final boolean summary,
                                                                   Class<S> clazz) {
    // Requests are issued only when summary is true; with summary false this method makes no
    // request.
    if (summary) {
      final Map<TeamDirection, String> teamIds = getTeamIds();
      PlayerService service = ServiceManager.getDefault().getPlayerService();
      // Counts teams, not players: each team's request returns a whole list and completes once.
      final AtomicInteger teamPlayersLoadedCounter = new AtomicInteger(teamIds.size());
      final Map<String, S> playerStatsMap = new HashMap<>();
      for (String teamId : teamIds.values()) {
        ServiceCallback<List<S>> mPlayerStatLoadedCallback = new ServiceCallback<List<S>>() {
          @Override
          public void onComplete() {
            if (teamPlayersLoadedCounter.decrementAndGet() == 0) {
              StatKeys key = getKeyForPlayerStats(game, summary);
              if (key != null) {
                setData(key, playerStatsMap);
              }
            }
          }

          @Override
          public void onSuccess(List<S> playerStatsList) {
            for (S playerStats : playerStatsList) {
              // Players from both teams are merged into one map keyed by playerId, so a repeated
              // id keeps the later response.
              playerStatsMap.put(playerStats.playerId, playerStats);
            }
          }

          @Override
          public void onFinish(Task<List<S>> task) {
            taskComplete(task);
            super.onFinish(task);
          }
        };
        registerTask(service.getPlayerStatsSummaryList(teamId, game ? mStatEvent.id : null,
            mPlayerStatLoadedCallback, false, clazz));
      }
    }
  }

  /**
   * Same mapping as getKeyForTeamStats, but for the player keys; game=false with summary=false
   * yields null.
   */
  private StatKeys getKeyForPlayerStats(boolean game, boolean summary) {
    StatKeys key = null;
    if (game) {
      if (summary) {
        key = StatKeys.PLAYER_GAME_STAT_SUMMARIES;
      } else {
        key = StatKeys.PLAYER_GAME_STATS;
      }
    } else if (summary) {
      key = StatKeys.PLAYER_SEASON_STAT_SUMMARIES;
    }
    return key;
  }

  private void loadTeamGameStatsSummary() {
    loadTeamStatsData(true, true, getTeamStatSummaryClass());
  }

  private void loadTeamSeasonStatsSummary() {
    loadTeamStatsData(false, true, getTeamStatSummaryClass());
  }

  private void loadTeamGameStats() {
    loadTeamStatsData(true, false, getTeamStatClass());
  }

  private <S extends Team> void loadTeamObjects(final Class<S> teamType) {
    // One callback object is shared by all team requests, so the counter and map are shared too.
    // The counter reaches zero after the last completion, which stores the map and then starts the
    // player stat requests.
    final Map<TeamDirection, String> teamIds = getDataMapByKey(StatKeys.TEAM_IDS, TeamDirection.class, String.class);
    final AtomicInteger teamLoaderCounter = new AtomicInteger(teamIds.size());
    // Recomputed with the same rule as loadTeams so that the storage key matches the class that
    // was requested.
    final boolean teamFull = shouldLoadTeamFulls() || shouldLoadPlayerStats();
    final Map<String, S> teamMap = new HashMap<>();

    ServiceCallback<S> mTeamLoadedCallback = new ServiceCallback<S>() {
      @Override
      public void onComplete() {
        if (teamLoaderCounter.decrementAndGet() == 0) {
          setData(teamFull ? StatKeys.TEAM_FULLS : StatKeys.TEAMS, teamMap);
          if (shouldLoadPlayerStats()) {
            loadPlayerStats();
          }
        }
      }

      @Override
      public void onFinish(Task<S> task) {
        taskComplete(task);
        super.onFinish(task);
      }

      @Override
      public void onSuccess(S team) {
        // Keyed by the id in the returned team, not the requested id, so the lookups by id depend
        // on these matching.
        teamMap.put(team.id, team);
      }
    };

    for (String teamId : teamIds.values()) {
      registerTask(ServiceManager.getDefault().getTeamService().getTeam(teamId, teamFull, mTeamLoadedCallback,
          false, teamType));
    }
  }

  private void loadPlayerStats() {
    // Each player stat kind is requested independently, and only after team records are stored.
    if (shouldLoadPlayerGameStats()) {
      loadPlayerGameStats();
    }

    if (shouldLoadPlayerSeasonStatSummaries()) {
      loadPlayerSeasonStatSummaries();
    }

    if (shouldLoadPlayerGameStatSummaries()) {
      loadPlayerGameStatSummaries();
    }
  }

  private void loadPlayerGameStatSummaries() {
    loadPlayerStatsData(true, true, getPlayerStatSummaryClass());
  }

  private void loadPlayerSeasonStatSummaries() {
    loadPlayerStatsData(false, true, getPlayerStatSummaryClass());
  }

  private void loadPlayerGameStats() {
    loadPlayerStatsData(true, false, getPlayerStatClass());
  }

  private boolean shouldLoadTeams() {
    // True when either full or basic team records are wanted; loadData uses it to decide on
    // participant parsing.
    return shouldLoadTeamFulls() || shouldLoadBasicTeams();
  }

  private boolean shouldLoadTeamFulls() {
    return shouldLoadStatByKey(StatKeys.TEAM_FULLS);
  }

  private boolean shouldLoadBasicTeams() {
    return shouldLoadStatByKey(StatKeys.TEAMS);
  }

  private boolean shouldLoadTeamGameStats() {
    return shouldLoadStatByKey(StatKeys.TEAM_GAME_STATS);
  }

  private boolean shouldLoadTeamGameStatSummaries() {
    return shouldLoadStatByKey(StatKeys.TEAM_GAME_STAT_SUMMARIES);
  }

  private boolean shouldLoadTeamSeasonStatSummaries() {
    return shouldLoadStatByKey(StatKeys.TEAM_SEASON_STAT_SUMMARIES);
  }

  private boolean shouldLoadPlayerGameStats() {
    return shouldLoadStatByKey(StatKeys.PLAYER_GAME_STATS);
  }

  private boolean shouldLoadPlayerGameStatSummaries() {
    return shouldLoadStatByKey(StatKeys.PLAYER_GAME_STAT_SUMMARIES);
  }

  private boolean shouldLoadPlayerSeasonStatSummaries() {
    return shouldLoadStatByKey(StatKeys.PLAYER_SEASON_STAT_SUMMARIES);
  }

  private boolean shouldLoadPlayByPlay() {
    return shouldLoadStatByKey(StatKeys.PLAY_BY_PLAY);
  }
  
  private boolean shouldLoadGameCast() {
    return shouldLoadStatByKey(StatKeys.GAMECAST);
  }

  private boolean shouldLoadGamecastData() {
    // Groups the two keys that loadGame handles inside its gamecast branch.
    return shouldLoadPlayByPlay() || shouldLoadGameCast();
  }

  private boolean shouldLoadTeamStats() {
    // Any team stat key is enough to require team ids from the participants.
    return shouldLoadTeamGameStats() || shouldLoadTeamGameStatSummaries() ||
        shouldLoadTeamSeasonStatSummaries();
  }

  private boolean shouldLoadPlayerStats() {
    return shouldLoadPlayerGameStats() || shouldLoadPlayerGameStatSummaries() ||
        shouldLoadPlayerSeasonStatSummaries();
  }

  private boolean shouldLoadGameStats() {
    return shouldLoadStatByKey(StatKeys.GAME_STATS);
  }

  //region Get Data Sets
  private Map<TeamDirection, String> getTeamIds() {
    // These getters read typed maps back from the store; the stats and summary getters pass the
    // overridable classes so that they match the types used when the data was loaded.
    return getDataMapByKey(StatKeys.TEAM_IDS, TeamDirection.class, String.class);
  }

  private Map<String, TeamFull> getTeamFulls() {
    return getDataMapByKey(StatKeys.TEAM_FULLS, String.class, TeamFull.class);
  }

  private Map<String, Team> getTeams() {
    return getDataMapByKey(StatKeys.TEAMS, String.class, Team.class);
  }

  private Map<String, ? extends ParticipantStatsSummary> getTeamGameStatSummaries() {
    return getDataMapByKey(StatKeys.TEAM_GAME_STAT_SUMMARIES, String.class, getTeamStatSummaryClass());
  }

  private Map<String, ? extends ParticipantStats> getTeamGameStats() {
    return getDataMapByKey(StatKeys.TEAM_GAME_STATS, String.class, getTeamStatClass());
  }

  private Map<String, ? extends ParticipantStatsSummary> getTeamSeasonStatSummaries() {
    return getDataMapByKey(StatKeys.TEAM_SEASON_STAT_SUMMARIES, String.class, getTeamStatSummaryClass());
  }

  private Map<String, ? extends ParticipantStats> getPlayerGameStats() {
    return getDataMapByKey(StatKeys.PLAYER_GAME_STATS, String.class, getPlayerStatClass());
  }

  private Map<String, ? extends ParticipantStatsSummary> getPlayerSeasonStatSummaries() {
    return getDataMapByKey(StatKeys.PLAYER_SEASON_STAT_SUMMARIES, String.class, getPlayerStatSummaryClass());
  }

  private Map<String, ? extends ParticipantStatsSummary> getPlayerGameStatSummaries() {
    return getDataMapByKey(StatKeys.PLAYER_GAME_STAT_SUMMARIES, String.class, getPlayerStatSummaryClass());
  }
  //endregion

  @Override
  public boolean hasErrors() {
    // loadData resets this flag to false at the start of each load.
    return mHasErrors;
  }
}
