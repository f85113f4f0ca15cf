package elreno.service;

import com.melrera.fan360.BaseParticipantStat;
import com.melrera.fan360.ConferenceFull;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.Leader;
import com.melrera.fan360.League;
import com.melrera.fan360.LeagueFull;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.StatType;
import com.melrera.fan360.stats.Week;

import java.util.List;

import elreno.task.SimpleAsyncCallbackTask;

/**
 * Stats lookups by league. The generic methods take a Class so the JSON is parsed into a
 * sport-specific type, for example FootballLeader or BasketballStats. The Class must match the
 * league's sport, or the fields will not map. A forceRefresh of true always makes the HTTP
 * request, while false leaves the result open to cached data. getLeagueEvents ignores endDate and
 * accepts only the full parameter list. getLeagueLeaders has two overloads, and only the longer
 * one takes a page number. seasonId may be null in the events, leaders and team stats lookups.
 * statGuid is required for leaders.
 */
public interface LeagueService {

    /**
     * Unlike the other methods, the callback comes before forceRefresh.
     */
    SimpleAsyncCallbackTask<List<League>> getLeagues(ServiceCallback<List<League>> callback, boolean forceRefresh);
    /**
     * Has no forceRefresh flag.
     */
    SimpleAsyncCallbackTask<LeagueFull> getLeague(String leagueId, ServiceCallback<LeagueFull> callback);
    SimpleAsyncCallbackTask<ConferenceFull> getConference(String conferenceId, ServiceCallback<ConferenceFull> callback);
    /**
     * Takes both preload and forceRefresh ahead of the callback; keep the two booleans in this
     * order.
     */
    SimpleAsyncCallbackTask<List<Week>> getWeeksForLeague(String leagueId, boolean preload, boolean forceRefresh,
                                                          ServiceCallback<List<Week>> callback);

    /**
     * Gets the events by league. Only the full parameter list is supported.
     *
     * @param leagueId     - supply the leagueId to filter
     * @param seasonId     - supply the seasonId id to filter by (can be null)
     * @param participant  - supply the participantId, teamId, or playerId to filter with
     * @param endDate      - unsupported parameter
     * @param forceRefresh - force the http request if true
     * @param callback     - the task to receive the events
     * @return Return new SimpleAsyncTask
     */
    SimpleAsyncCallbackTask<List<StatEvent>> getLeagueEvents(String leagueId, String seasonId,
                                                             String participant, Integer endDate,
                                                             boolean forceRefresh,
                                                             ServiceCallback<List<StatEvent>>
                                                                    callback);

    /**
     * Gets a list of game stats for the given gameIds and given leagueId
     *
     * @param leagueId       the id of the league which the source belongs
     * @param gameIds        the event ids to get stats for
     * @param callback       the task to receive the game's stats
     * @param resultJsonType the concrete class type that implements GameStats (SoccerStats,
     *                       FootballStats, BaseballStats, BasketballStats)
     * @param <T>            the response type which must extend GameStats
     * @return Return new SimpleAsyncTask
     */
    <T extends GameStats> SimpleAsyncCallbackTask<List<T>> getGameStatsForLeague(String leagueId,
                                                                     List<String> gameIds,
                                                                     ServiceCallback<List<T>>
                                                                            callback,
                                                                     Class<T> resultJsonType);

    /**
     * Get the league leaders for each team
     *
     * @param leagueId         the league to fetch leaders for
     * @param seasonId         the seasonId id to filter by (can be null)
     * @param statGuid         the stat type to fetch the leaders for (required)
     * @param size             the size of each page
     * @param callback         the task to receive the league leaders
     * @param concreteListType the concrete class that implements the Leader interface
     *                         (FootballLeader, BasketballLeader etc.)
     * @param <T>              the response type which must extend Leader
     * @param participant      same functionality as participant filter above
     * @return Return new SimpleAsyncTask
     */
    <T extends Leader> SimpleAsyncCallbackTask<List<T>> getLeagueLeaders(String leagueId,
                                                                         StatType statGuid,
                                                                         int size,
                                                                         ServiceCallback<List<T>>
                                                                                 callback,
                                                                         Class<T> concreteListType,
                                                                         String participant,
                                                                         String seasonId);

    <T extends Leader> SimpleAsyncCallbackTask<List<T>> getLeagueLeaders(String leagueId,
                                                                         StatType statGuid,
                                                                         int size,
                                                                         ServiceCallback<List<T>>
                                                                                 callback,
                                                                         Class<T> concreteListType,
                                                                         String participant,
                                                                         String seasonId,
                                                                         int page);

    /**
     * Gets a list of team stats for the given leagueId
     *
     * @param leagueId     id of the league to filter for stats
     * @param seasonId     season id to filter stats on (can be null)
     * @param forceRefresh force the http request if true
     * @param callback     task to receive the team stats
     * @param concreteType the specific implementation of BaseParticipantStat to receive the
     *                     response data
     * @param <T>          the object type that must extend BaseParticipantStat
     * @return Return new SimpleAsyncTask
     */
    <T extends BaseParticipantStat> SimpleAsyncCallbackTask<List<T>> getTeamStatsByLeague(
            String leagueId, String seasonId, boolean forceRefresh, ServiceCallback<List<T>>
            callback, Class<T> concreteType);
}
