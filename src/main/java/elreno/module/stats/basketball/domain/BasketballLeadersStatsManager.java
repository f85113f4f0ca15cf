package elreno.module.stats.basketball.domain;

import com.melrera.fan360.BasketballLeader;
import com.melrera.fan360.Participant;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.StatType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import elreno.domain.TeamType;
import elreno.manager.ServiceManager;
import elreno.module.stats.core.manager.BaseStatManager;
import elreno.service.LeagueService;
import elreno.service.ServiceCallback;
import elreno.task.Task;
import elreno.util.StatsUtil;

/**
 * Loads the basketball leaders of each team of one StatEvent, one request per stat type, through
 * LeagueService. Game leaders are filtered by the event id, season leaders are not. The data of
 * each side is stored under its TeamType as a map from stat type to leaders.
 */
public class BasketballLeadersStatsManager extends BaseStatManager<BasketballLeadersStatsManager, TeamType> {

    /**
     * Number of leaders requested per team and stat type.
     */
    private static final int LEADERS_LIMIT = 5;

    private String mLeagueId;
    private List<StatType> mStatTypes;
    private boolean mSeason;

    /**
     * @param leagueId  the league the leaders are requested from; with a null id nothing is
     *                  requested and each load reports errors
     * @param statTypes the stat types to request leaders for
     */
    public BasketballLeadersStatsManager(String leagueId, List<StatType> statTypes) {
        mLeagueId = leagueId;
        mStatTypes = statTypes;
    }

    /**
     * Starts loading the game (season false) or season leaders of both teams of the event.
     */
    public void init(StatEvent event, boolean season) {
        mSeason = season;
        super.init(event, Arrays.asList(TeamType.values()));
    }

    @Override
    protected void loadData() {
        mHasErrors = false;
        resetLoaded();
        if (mLeagueId == null) {
            setErrors(Arrays.asList(TeamType.values()));
            return;
        }

        for (TeamType teamType : TeamType.values()) {
            loadLeaders(teamType);
        }
    }

    /**
     * One request per stat type. The results collect in one map that is stored under the team type
     * once every request has completed; a failed request leaves its stat type out. A side without
     * a team in the event is requested without a team filter, which gives the league leaders.
     */
    private void loadLeaders(final TeamType teamType) {
        final String teamId = getTeamIdForType(teamType);
        final String eventId = mSeason ? null : mStatEvent.id;
        final AtomicInteger leadersLoadedCounter = new AtomicInteger(mStatTypes.size());
        final Map<StatType, List<BasketballLeader>> leadersMap = new HashMap<>();
        LeagueService service = ServiceManager.getDefault().getLeagueService();

        for (final StatType statType : mStatTypes) {
            ServiceCallback<List<BasketballLeader>> callback = new ServiceCallback<List<BasketballLeader>>() {
                @Override
                public void onComplete() {
                    if (leadersLoadedCounter.decrementAndGet() == 0) {
                        setData(teamType, leadersMap);
                    }
                }

                @Override
                public void onSuccess(List<BasketballLeader> leaders) {
                    leadersMap.put(statType, leaders);
                }

                @Override
                public void onFinish(Task<List<BasketballLeader>> task) {
                    taskComplete(task);
                    super.onFinish(task);
                }
            };
            registerTask(service.getLeagueLeaders(mLeagueId, statType, LEADERS_LIMIT, callback,
                    BasketballLeader.class, teamId, eventId));
        }
    }

    /**
     * Null when the manager loads season leaders or nothing is stored for the stat type yet.
     */
    public List<BasketballLeader> getLeadersForGameStat(StatType statType, TeamType teamType) {
        return mSeason ? null : getLeaders(statType, teamType);
    }

    /**
     * Null when the manager loads game leaders or nothing is stored for the stat type yet.
     */
    public List<BasketballLeader> getLeadersForSeasonStat(StatType statType, TeamType teamType) {
        return mSeason ? getLeaders(statType, teamType) : null;
    }

    /**
     * A new list is returned each time, since the leader views sort and pad the list they get.
     */
    @SuppressWarnings("unchecked")
    private List<BasketballLeader> getLeaders(StatType statType, TeamType teamType) {
        Map<StatType, List<BasketballLeader>> leadersMap = (Map<StatType, List<BasketballLeader>>) mStatsObjectMap.get(teamType);
        if (leadersMap != null) {
            List<BasketballLeader> leaders = leadersMap.get(statType);
            if (leaders != null) {
                return new ArrayList<>(leaders);
            }
        }
        return null;
    }

    /**
     * HOME or VISITOR for a team of the event. The league id gives the side that has no team in
     * the event, whose leaders are the league leaders. Anything else gives null.
     */
    public TeamType getTeamTypeForId(String teamId) {
        if (teamId != null && mStatEvent != null) {
            for (TeamType teamType : TeamType.values()) {
                String typeTeamId = getTeamIdForType(teamType);
                if (teamId.equals(typeTeamId) || (typeTeamId == null && teamId.equals(mLeagueId))) {
                    return teamType;
                }
            }
        }
        return null;
    }

    private String getTeamIdForType(TeamType teamType) {
        Participant participant = StatsUtil.getParticipantForType(mStatEvent.participants, teamType);
        return participant != null ? participant.detailId : null;
    }
}
