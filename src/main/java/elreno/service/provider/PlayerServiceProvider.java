/*
 * Builds and starts cached HTTP GET requests for participant statistics, either for one player or
 * as a list for a team's players. Each method checks its id, appends path segments to the base
 * content URI, optionally adds an eventId query, and sets the resulting URL on a JSON GET
 * delegate. The delegate gets a translator that maps the JSON body to the caller's stat class. The
 * same URL string keys a JSON cache entry with a 30-second time policy, and the delegate and
 * criteria are wrapped in a task that is started with the callback and returned.
 */
package elreno.service.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.melrera.fan360.BaseParticipantStat;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import elreno.cache.TimeCachePolicy;
import elreno.service.PlayerService;
import elreno.service.ServiceCallback;
import elreno.service.task.HttpServiceCacheTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;

public class PlayerServiceProvider extends Fan360ServiceProvider implements PlayerService {
    /**
     * Generic over the stat type so one request path can produce any BaseParticipantStat subclass;
     * athleteStatClass is what the translator binds the JSON to at runtime, since T itself is
     * erased.
     */
    @Override
    public <T extends BaseParticipantStat> SimpleAsyncCallbackTask<T> getPlayerStats(final String playerId,
                                                                                     final String eventId,
                                                                                     final boolean summary,
                                                                                     final ServiceCallback<T> callback,
                                                                                     boolean forceFresh,
                                                                                     final Class<T> athleteStatClass) {
        // TextUtils.isEmpty treats null and "" alike, so both fail fast on the calling thread
        // before any delegate or task exists.
        if (TextUtils.isEmpty(playerId)) {
            throw new IllegalArgumentException("Player Id is null or empty.");
        }
        HttpServiceTaskDelegate.Get<T> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);
        Uri.Builder builder = getBaseContentUri().buildUpon();
        // The summary flag only changes the last segment: with playerId "p1", true gives
        // /player/p1/statssummary and false gives /player/p1/stats.
        builder.appendPath("player").appendPath(playerId).appendPath(summary ? "statssummary" : "stats");

        // eventId is optional; with "e9" the URL becomes .../player/p1/statssummary?eventId=e9,
        // and with null or "" no query is added.
        if (!TextUtils.isEmpty(eventId)) {
            builder.appendQueryParameter("eventId", eventId);
        }

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            // A malformed URL is reported as an unchecked IllegalArgumentException, so callers
            // need no checked-exception handling.
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<>(athleteStatClass);

        // The cache key is the full URL including the query, so each player, summary flag and
        // eventId combination gets its own entry, reusable for 30000 ms.
        HttpServiceCacheTask.CacheCriteria cacheCriteria =
                new HttpServiceCacheTask.CacheCriteria(builder.toString(), HttpServiceCacheTask.CacheType.JSON);
        // 30 seconds
        cacheCriteria.cachePolicy = new TimeCachePolicy(30000L);
        // forceFresh is handed to the cache criteria unchanged; this method never reads or clears
        // the cache itself.
        cacheCriteria.cacheRefresh = forceFresh;

        SimpleAsyncCallbackTask<T> inst = new SimpleAsyncCallbackTask<>(
                new HttpServiceCacheTask<>(delegate, cacheCriteria));
        // The callback goes straight to execute, so the returned task has already been started
        // when the caller receives it.
        inst.execute(callback);
        return inst;
    }

    /**
     * Same steps as getPlayerStats, but for all players of a team and always in summary form:
     * teamId "t4" gives /team/t4/players/statssummary.
     */
    @Override
    public <T extends BaseParticipantStat> SimpleAsyncCallbackTask<List<T>> getPlayerStatsSummaryList(final String teamId,
                                                                                                     final String eventId,
                                                                                                     final ServiceCallback<List<T>> callback,
                                                                                                     boolean forceFresh,
                                                                                                     final Class<T> athleteStatClass) {
        if (TextUtils.isEmpty(teamId)) {
            throw new IllegalArgumentException("Team Id is null or empty.");
        }
        HttpServiceTaskDelegate.Get<List<T>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);
        Uri.Builder builder = getBaseContentUri().buildUpon();
        builder.appendPath("team").appendPath(teamId).appendPath("players").appendPath("statssummary");

        if (!TextUtils.isEmpty(eventId)) {
            builder.appendQueryParameter("eventId", eventId);
        }

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // The list translator is needed because this response is a JSON array, one element per
        // player, each bound to athleteStatClass.
        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<>(athleteStatClass);

        HttpServiceCacheTask.CacheCriteria cacheCriteria =
                new HttpServiceCacheTask.CacheCriteria(builder.toString(), HttpServiceCacheTask.CacheType.JSON);
        // 30 seconds
        cacheCriteria.cachePolicy = new TimeCachePolicy(30000L);
        cacheCriteria.cacheRefresh = forceFresh;

        SimpleAsyncCallbackTask<List<T>> inst = new SimpleAsyncCallbackTask<>(
                new HttpServiceCacheTask<>(delegate, cacheCriteria));
        inst.execute(callback);
        return inst;
    }

}
