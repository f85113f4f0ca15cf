/*
 * Declares player statistics lookups returning subtypes of BaseParticipantStat.
 */
package elreno.service;

import com.melrera.fan360.BaseParticipantStat;

import java.util.List;

import elreno.task.SimpleAsyncCallbackTask;

/**
 * Callers pass the concrete class to choose the result type, either a single stat or a summary
 * list.
 */
public interface PlayerService {

    <T extends BaseParticipantStat> SimpleAsyncCallbackTask<T> getPlayerStats(
            String playerId, String orgId, boolean forceRefresh,
            ServiceCallback<T> callback, boolean recycleSharedExisting, Class<T> concreteType);

    <T extends BaseParticipantStat> SimpleAsyncCallbackTask<List<T>> getPlayerStatsSummaryList(
            String playerId, String seasonId, ServiceCallback<List<T>> callback, boolean forceRefresh, Class<T> type);
}
