/*
 * Declares asynchronous team lookups: a single team in typed or TeamFull form, a team's stats for
 * a season, and team lists by conference, division, league or current venue. Each call returns a
 * SimpleAsyncCallbackTask and reports through a ServiceCallback.
 */
package elreno.service;

import com.melrera.fan360.BaseParticipantStat;
import com.melrera.fan360.Team;
import com.melrera.fan360.TeamFull;

import java.util.List;

import elreno.task.SimpleAsyncCallbackTask;

public interface TeamService {

	/**
	 * clazz picks the Team subtype T, while the overloads below fix the result type to TeamFull
	 * and take fewer options.
	 */
	public <T extends Team> SimpleAsyncCallbackTask<T> getTeam(
			String teamId,
			boolean includeSeasonStats,
			ServiceCallback<T> callback,
			boolean includeAssets,
			Class<T> clazz
	);

	public SimpleAsyncCallbackTask<TeamFull> getTeam(
			String teamId,
			ServiceCallback<TeamFull> callback
	);

	public SimpleAsyncCallbackTask<TeamFull> getTeam(
			String teamId,
			ServiceCallback<TeamFull> callback,
			boolean includeSeasonStats
	);

	/**
	 * clazz picks the BaseParticipantStat subtype delivered for the given team and season.
	 */
	public <T extends BaseParticipantStat> SimpleAsyncCallbackTask<T> getTeamStats(
			String teamId,
			String seasonId,
			boolean isOfficial,
			ServiceCallback<T> callback,
			boolean firePolicyFirst,
			Class<T> clazz
	);

	public SimpleAsyncCallbackTask<List<Team>> getTeamsForConference(String conferenceId,
	                                                                 ServiceCallback<List<Team>> callback);

	public SimpleAsyncCallbackTask<List<Team>> getTeamsForCurrentVenue(ServiceCallback<List<Team>> callback);

	public SimpleAsyncCallbackTask<List<Team>> getTeamsForDivision(String divisionId,
	                                                               ServiceCallback<List<Team>> callback);

	public SimpleAsyncCallbackTask<List<Team>> getTeamsForLeague(String leagueId,
	                                                             ServiceCallback<List<Team>> callback);
}
