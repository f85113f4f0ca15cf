/*
 * Builds and starts GET requests for event data: single events, game stats, gamecast,
 * play-by-play, pregame stats, and a batch of events. Each full method follows the same order:
 * check the id, create a JSON GET delegate, append path segments to the base content URI, set the
 * URL, attach a JSON translator, and build cache criteria keyed on that same URL string. It then
 * wraps everything in a cache task, executes it with the callback and returns it. The short
 * overloads only supply a fixed cache age and forward to the full versions. Bad input is thrown as
 * IllegalArgumentException right away, before any task exists.
 */
package elreno.service.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.melrera.fan360.GameCast;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.PlayByPlay;
import com.melrera.fan360.PregameStats;
import com.melrera.fan360.StatEvent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import elreno.cache.TimeCachePolicy;
import elreno.service.ServiceCallback;
import elreno.service.StatEventService;
import elreno.service.task.HttpServiceCacheTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;

/**
 * Gets newGetDelegate and getBaseContentUri from Fan360ServiceProvider and declares no fields, so
 * every call builds its own delegate, criteria and task, and calls share no state through this
 * class.
 */
public class StatEventServiceProvider extends Fan360ServiceProvider implements StatEventService {

    @Override
    public SimpleAsyncCallbackTask<StatEvent> getStatEvent(String eventId, ServiceCallback<StatEvent> callback) {
        // TextUtils.isEmpty treats null and "" the same, so both are rejected before any request
        // object is built.
        if (TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("StatEvent id is null or empty.");
        }

        // build up our delegate to send out the request
        final HttpServiceTaskDelegate.Get<StatEvent> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        // build dynamic url
        Uri.Builder b = getBaseContentUri().buildUpon();
        // Uri.Builder.appendPath encodes each segment, so an id containing "/" stays one segment;
        // eventId 42 gives <base>/event/42.
        b.appendPath("event").appendPath(eventId);
        try {
            // The builder string is turned into a java.net.URL only here; a MalformedURLException
            // is rethrown as IllegalArgumentException, so callers see one exception type for bad
            // ids and bad addresses alike.
            getDelegate.httpRequestUrl = new URL(b.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // parse the response of JSON into a StatEvent
        getDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<>(StatEvent.class);

        // create caching criteria
        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(b.toString(), HttpServiceCacheTask.CacheType.JSON);
        // The cache key is the exact URL string, so each event id gets its own entry; the fixed
        // age of 3600000 is 120 times the 30000 default that the stats overloads below pass.
        cacheCriteria.cachePolicy = new TimeCachePolicy(3600000L);

        // return our task to be executed
        final SimpleAsyncCallbackTask<StatEvent> task = new SimpleAsyncCallbackTask<>(new HttpServiceCacheTask<>(getDelegate, cacheCriteria));
        // The task is executed with the callback before it is returned, so the callback receives
        // the result and the caller only keeps the handle.
        task.execute(callback);
        return task;
    }

    /**
     * Generic so callers can choose a GameStats subtype; klazz is what the JSON translator parses
     * into, so it must match T.
     */
    @Override
    public <T extends GameStats> SimpleAsyncCallbackTask<T> getGameStats(String eventId,
                                                                         ServiceCallback<T> callback, int timeout, Class<T> klazz) {

        if (TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("StatEvent id is null or empty.");
        }

        // build up our delegate to send out the request
        final HttpServiceTaskDelegate.Get<T> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        // build dynamic url
        Uri.Builder b = getBaseContentUri().buildUpon();
        // The "gamestats" segment follows the id, e.g. <base>/event/42/gamestats.
        b.appendPath("event").appendPath(eventId).appendPath("gamestats");
        try {
            getDelegate.httpRequestUrl = new URL(b.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // parse the response of JSON into a GameStats object
        getDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<>(klazz);

        // create caching criteria
        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(b.toString(), HttpServiceCacheTask.CacheType.JSON);
        // Despite its name, timeout becomes the cache policy age; for 0 or a negative value no
        // TimeCachePolicy is set, and the criteria keep whatever the CacheCriteria constructor
        // gave them.
        if (timeout > 0)
            cacheCriteria.cachePolicy = new TimeCachePolicy(timeout);

        // return our task to be executed
        final SimpleAsyncCallbackTask<T> task = new SimpleAsyncCallbackTask<>(new HttpServiceCacheTask<>(getDelegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    @Override
    public <T extends GameStats> SimpleAsyncCallbackTask<T> getGameStats(String eventId,
                                                                         ServiceCallback<T> callback, Class<T> klazz) {
        // Supplies 30000 as the cache age for the full overload.
        return getGameStats(eventId, callback, 30000, klazz);
    }

    @Override
    public SimpleAsyncCallbackTask<GameCast> getGameCast(String eventId, ServiceCallback<GameCast> callback,
                                                         int timeout) {
        if (TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("StatEvent id is null or empty.");
        }

        // build up our delegate to send out the request
        final HttpServiceTaskDelegate.Get<GameCast> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        // build dynamic url
        Uri.Builder b = getBaseContentUri().buildUpon();
        // Same shape as getGameStats, but the segment is "gamecast" and the parse type is fixed to
        // GameCast.
        b.appendPath("event").appendPath(eventId).appendPath("gamecast");
        try {
            getDelegate.httpRequestUrl = new URL(b.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // parse the response of JSON into a GameCast object
        getDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<>(GameCast.class);

        // create caching criteria
        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(b.toString(), HttpServiceCacheTask.CacheType.JSON);
        if (timeout > 0)
            cacheCriteria.cachePolicy = new TimeCachePolicy(timeout);

        // return our task to be executed
        final SimpleAsyncCallbackTask<GameCast> task = new SimpleAsyncCallbackTask<>(new HttpServiceCacheTask<>(getDelegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    @Override
    public SimpleAsyncCallbackTask<GameCast> getGameCast(String eventId, ServiceCallback<GameCast> callback) {
        // Uses the same 30000 default as game stats.
        return getGameCast(eventId, callback, 30000);
    }

    /**
     * Parameter order differs from getGameStats: klazz comes before timeout here, so a call that
     * swaps them will not compile against this overload.
     */
    @Override
    public <T extends PlayByPlay> SimpleAsyncCallbackTask<T> getPlayByPlay(String eventId, ServiceCallback<T> callback,
                                                                           Class<T> klazz, int timeout) {
        if (TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("StatEvent id is null or empty.");
        }

        // build up our delegate to send out the request
        final HttpServiceTaskDelegate.Get<T> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        // build dynamic url
        Uri.Builder b = getBaseContentUri().buildUpon();
        // The "playbyplay" segment follows the id; the timeout rule below is the same as in
        // getGameStats.
        b.appendPath("event").appendPath(eventId).appendPath("playbyplay");
        try {
            getDelegate.httpRequestUrl = new URL(b.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // parse the response of JSON into a PlayByPlay object
        getDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<>(klazz);

        // create caching criteria
        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(b.toString(), HttpServiceCacheTask.CacheType.JSON);
        if (timeout > 0)
            cacheCriteria.cachePolicy = new TimeCachePolicy(timeout);

        // return our task to be executed
        final SimpleAsyncCallbackTask<T> task = new SimpleAsyncCallbackTask<>(new HttpServiceCacheTask<>(getDelegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    @Override
    public <T extends PlayByPlay> SimpleAsyncCallbackTask<T> getPlayByPlay(String eventId, ServiceCallback<T> callback, Class<T> klazz) {
        // Default age 30000, passed after klazz to match this overload's parameter order.
        return getPlayByPlay(eventId, callback, klazz, 30000);
    }

    @Override
    public SimpleAsyncCallbackTask<PregameStats> getPregameStats(String eventId, ServiceCallback<PregameStats> callback,
                                                                 int timeout) {
        if (TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("StatEvent id is null or empty.");
        }

        // build up our delegate to send out the request
        final HttpServiceTaskDelegate.Get<PregameStats> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        // build dynamic url
        Uri.Builder b = getBaseContentUri().buildUpon();
        // The "pregamestats" segment follows the id, and the response is parsed into PregameStats.
        b.appendPath("event").appendPath(eventId).appendPath("pregamestats");
        try {
            getDelegate.httpRequestUrl = new URL(b.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // parse the response of JSON into a PregameStats object
        getDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<>(PregameStats.class);

        // create caching criteria
        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(b.toString(), HttpServiceCacheTask.CacheType.JSON);
        if (timeout > 0)
            cacheCriteria.cachePolicy = new TimeCachePolicy(timeout);

        // return our task to be executed
        final SimpleAsyncCallbackTask<PregameStats> task = new SimpleAsyncCallbackTask<>(new HttpServiceCacheTask<>(getDelegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    @Override
    public SimpleAsyncCallbackTask<PregameStats> getPregameStats(String eventId, ServiceCallback<PregameStats> callback) {
        // The pregame default of 300000 is ten times the 30000 used for game stats, gamecast and
        // play-by-play.
        return getPregameStats(eventId, callback, 300000);
    }

    @Override
    public SimpleAsyncCallbackTask<List<StatEvent>> getStatEventsByIds(List<String> eventIds,
                                                                       ServiceCallback<List<StatEvent>> callback) {
        // Only a null or empty list is rejected; the ids inside are not checked, so an empty
        // string is still sent as an eventId value.
        if (eventIds == null || eventIds.isEmpty()) {
            throw new IllegalArgumentException("Must provide at least one event id.");
        }

        // build up our delegate to send out the request
        final HttpServiceTaskDelegate.Get<List<StatEvent>> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        // build dynamic url
        Uri.Builder b = getBaseContentUri().buildUpon();
        b.appendPath("events");
        // Each id becomes a repeated eventId query parameter in list order, e.g. [1, 2] gives
        // <base>/events?eventId=1&eventId=2. Because that URL is also the cache key, [2, 1] or a
        // list with duplicates gets a separate cache entry.
        for (String eventId : eventIds) {
            b.appendQueryParameter("eventId", eventId);
        }

        try {
            getDelegate.httpRequestUrl = new URL(b.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // parse the response of JSON into a list of StatEvents
        getDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<>(StatEvent.class);

        // create caching criteria
        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(b.toString(), HttpServiceCacheTask.CacheType.JSON);
        // Same fixed 3600000 age as getStatEvent, independent of how many ids are requested.
        cacheCriteria.cachePolicy = new TimeCachePolicy(3600000L);

        // return our task to be executed
        final SimpleAsyncCallbackTask<List<StatEvent>> task =
                new SimpleAsyncCallbackTask<>(new HttpServiceCacheTask<>(getDelegate, cacheCriteria));
        task.execute(callback);
        return task;
    }
}
