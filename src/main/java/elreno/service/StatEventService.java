/*
 * Declares asynchronous fetches of game data: game cast, game stats, play-by-play, pregame stats
 * and stat events. Each returns a SimpleAsyncCallbackTask and reports through a ServiceCallback.
 * Four of the fetches come in pairs, one of which adds an int maxage argument.
 */
package elreno.service;

import com.melrera.fan360.GameCast;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.PlayByPlay;
import com.melrera.fan360.PregameStats;
import com.melrera.fan360.StatEvent;

import java.util.List;

import elreno.task.SimpleAsyncCallbackTask;

public interface StatEventService {

	public SimpleAsyncCallbackTask<GameCast> getGameCast(
			String gameId,
			ServiceCallback<GameCast> callback
	);

	public SimpleAsyncCallbackTask<GameCast> getGameCast(
			String gameId,
			ServiceCallback<GameCast> callback,
			int maxage
	);

	/**
	 * The Class argument fixes which GameStats subtype T the task and the callback carry.
	 */
	public <T extends GameStats> SimpleAsyncCallbackTask<T> getGameStats(
			String gameId,
			ServiceCallback<T> callback,
			Class<T> clazz
	);

	public <T extends GameStats> SimpleAsyncCallbackTask<T> getGameStats(
			String gameId,
			ServiceCallback<T> callback,
			int maxage,
			Class<T> clazz
	);

	public <T extends PlayByPlay> SimpleAsyncCallbackTask<T> getPlayByPlay(
			String gameId,
			ServiceCallback<T> callback,
			Class<T> clazz
	);

	/**
	 * Unlike getGameStats, this overload takes clazz before maxage.
	 */
	public <T extends PlayByPlay> SimpleAsyncCallbackTask<T> getPlayByPlay(
			String gameId,
			ServiceCallback<T> callback,
			Class<T> clazz,
			int maxage
	);

	public SimpleAsyncCallbackTask<PregameStats> getPregameStats(
			String gameId,
			ServiceCallback<PregameStats> callback
	);

	public SimpleAsyncCallbackTask<PregameStats> getPregameStats(
			String gameId,
			ServiceCallback<PregameStats> callback,
			int maxage
	);

	public SimpleAsyncCallbackTask<StatEvent> getStatEvent(
			String statEventId,
			ServiceCallback<StatEvent> callback
	);

	/**
	 * Takes a list of ids and reports a single list of stat events to the callback.
	 */
	public SimpleAsyncCallbackTask<List<StatEvent>> getStatEventsByIds(
			List<String> statEventIds,
			ServiceCallback<List<StatEvent>> callback
	);
}
