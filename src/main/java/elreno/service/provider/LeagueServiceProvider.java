/*
 * Implements LeagueService with cached JSON GET requests against the Fan360 content host for
 * leagues, conferences, leaders, team stat summaries, weeks, events and game stats. Each
 * request-building method follows one sequence: check required ids where it does so, get a JSON
 * GET delegate from the base class, and append path segments and optional query parameters to the
 * content base URI. It then sets the URL and a JSON translator for the result type, and wraps the
 * delegate in an HttpServiceCacheTask with a cache key built from the URL and a TimeCachePolicy.
 * That cache task runs inside a SimpleAsyncCallbackTask, which is started with the caller's
 * callback and then returned.
 */
package elreno.service.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.melrera.fan360.BaseParticipantStat;
import com.melrera.fan360.ConferenceFull;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.Leader;
import com.melrera.fan360.League;
import com.melrera.fan360.LeagueFull;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.StatType;
import com.melrera.fan360.stats.Week;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import elreno.cache.TimeCachePolicy;
import elreno.service.LeagueService;
import elreno.service.ServiceCallback;
import elreno.service.task.HttpServiceCacheTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;

public class LeagueServiceProvider extends Fan360ServiceProvider implements LeagueService
{
    @SuppressWarnings("unchecked")
    @Override
    public SimpleAsyncCallbackTask<LeagueFull> getLeague(String leagueId, ServiceCallback<LeagueFull> callback)
    {
        // A null or empty id fails fast with IllegalArgumentException on the calling thread,
        // before any delegate or task is created.
        if (TextUtils.isEmpty(leagueId))
        {
            throw new IllegalArgumentException("League Id is null or empty.");
        }

        HttpServiceTaskDelegate.Get<LeagueFull> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseContentUri().buildUpon();

        // Yields <content base>/league/<leagueId>/full, and appendPath encodes the id as a single
        // path segment.
        builder.appendPath("league").appendPath(leagueId).appendPath("full");

        try
        {
            delegate.httpRequestUrl = new URL(builder.toString());
        }
        catch (MalformedURLException e)
        {
            // A malformed built URL surfaces as an unchecked IllegalArgumentException, so the
            // checked exception stays out of the method signature.
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<LeagueFull>(LeagueFull.class);

        // The full request URL string is the cache key, so any change in path or query gets its
        // own cache entry.
        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(builder.toString(), HttpServiceCacheTask.CacheType.JSON);
        // 1000 * 60 * 60 * 24 = 86,400,000, which is a one-day lifetime counted in milliseconds.
        cacheCriteria.cachePolicy = new TimeCachePolicy(1000 * 60 * 60 * 24);

        SimpleAsyncCallbackTask<LeagueFull> task = new SimpleAsyncCallbackTask<LeagueFull>(new HttpServiceCacheTask<LeagueFull>(delegate, cacheCriteria));
        // The task is started before it is returned, and results reach the caller through the
        // callback.
        task.execute(callback);
        return task;
    }

    @SuppressWarnings("unchecked")
    @Override
    public SimpleAsyncCallbackTask<List<League>> getLeagues(ServiceCallback<List<League>> callback, boolean fetchFresh)
    {
        HttpServiceTaskDelegate.Get<List<League>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseContentUri().buildUpon();

        // There are no query parameters, so every call shares the single cache key <content
        // base>/leagues.
        builder.appendPath("leagues");

        try
        {
            delegate.httpRequestUrl = new URL(builder.toString());
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<League>(League.class);

        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(builder.toString(), HttpServiceCacheTask.CacheType.JSON);
        // fetchFresh only ever sets cacheRefresh to true; when it is false the criteria keeps
        // whatever value it was constructed with.
        if (fetchFresh)
        {
            cacheCriteria.cacheRefresh = true;
        }
        cacheCriteria.cachePolicy = new TimeCachePolicy(1000 * 60 * 60 * 24);

        SimpleAsyncCallbackTask<List<League>> task = new SimpleAsyncCallbackTask<List<League>>(new HttpServiceCacheTask<List<League>>(delegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Leader> SimpleAsyncCallbackTask<List<T>> getLeagueLeaders(String leagueId, StatType type, int limit, ServiceCallback<List<T>> callback, Class<T> clazz, String teamId, String eventId)
    {
        // Uses a default cacheTime of 30000, which is thirty seconds in milliseconds, and hands
        // off to the full overload.
        return getLeagueLeaders(leagueId, type, limit, callback, clazz, teamId, eventId, 30000);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Leader> SimpleAsyncCallbackTask<List<T>> getLeagueLeaders(String leagueId, StatType type, int limit, ServiceCallback<List<T>> callback, Class<T> clazz, String teamId, String eventId, int cacheTime)
    {
        HttpServiceTaskDelegate.Get<List<T>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseContentUri().buildUpon();

        builder.appendPath("league").appendPath(leagueId).appendPath("leaders");

        // Optional filters are added only when present. For example, teamId "t1", a null type, an
        // empty eventId and limit 10 give .../league/<leagueId>/leaders?teamId=t1&limit=10.
        if (!TextUtils.isEmpty(teamId))
        {
            builder.appendQueryParameter("teamId", teamId);
        }

        if (type != null)
        {
            // The enum constant's name() is sent, not its toString value.
            builder.appendQueryParameter("statType", type.name());
        }

        if (!TextUtils.isEmpty(eventId))
        {
            builder.appendQueryParameter("eventId", eventId);
        }

        // limit is always sent as its decimal string, including zero or negative values.
        builder.appendQueryParameter("limit", String.valueOf(limit));

        try
        {
            delegate.httpRequestUrl = new URL(builder.toString());
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // clazz tells the translator which Leader subtype to build for each element, because T is
        // erased at runtime.
        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<T>(clazz);

        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(builder.toString(), HttpServiceCacheTask.CacheType.JSON);
        // With a cacheTime of zero or less, no TimeCachePolicy is attached and cachePolicy keeps
        // the value the criteria was constructed with.
        if (cacheTime > 0)
        {
            cacheCriteria.cachePolicy = new TimeCachePolicy(cacheTime);
        }
        SimpleAsyncCallbackTask<List<T>> task = new SimpleAsyncCallbackTask<List<T>>(new HttpServiceCacheTask<List<T>>(delegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BaseParticipantStat> SimpleAsyncCallbackTask<List<T>> getTeamStatsByLeague(String leagueId, String conferenceId, boolean includeTeam, ServiceCallback<List<T>> callback, Class<T> clazz)
    {
        if (TextUtils.isEmpty(leagueId))
        {
            throw new IllegalArgumentException("League Id is null or empty.");
        }

        HttpServiceTaskDelegate.Get<List<T>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseContentUri().buildUpon();

        // The path is <content base>/league/<leagueId>/teams/statssummary.
        builder.appendPath("league").appendPath(leagueId).appendPath("teams").appendPath("statssummary");

        if (!TextUtils.isEmpty(conferenceId))
        {
            builder.appendQueryParameter("conferenceId", conferenceId);
        }

        // includeTeam=true is appended only when the flag is true, so a false flag builds the same
        // URL and cache key as omitting it.
        if (includeTeam)
        {
            builder.appendQueryParameter("includeTeam", String.valueOf(includeTeam));
        }

        try
        {
            delegate.httpRequestUrl = new URL(builder.toString());
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<T>(clazz);

        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(builder.toString(), HttpServiceCacheTask.CacheType.JSON);
        // 1000 * 60 * 60 = 3,600,000, which is one hour.
        cacheCriteria.cachePolicy = new TimeCachePolicy(1000 * 60 * 60);

        SimpleAsyncCallbackTask<List<T>> task = new SimpleAsyncCallbackTask<List<T>>(new HttpServiceCacheTask<List<T>>(delegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    @SuppressWarnings("unchecked")
    @Override
    public SimpleAsyncCallbackTask<ConferenceFull> getConference(String conferenceId, ServiceCallback<ConferenceFull> callback)
    {
        if (TextUtils.isEmpty(conferenceId))
        {
            throw new IllegalArgumentException("Conference Id is null or empty.");
        }

        HttpServiceTaskDelegate.Get<ConferenceFull> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseContentUri().buildUpon();

        // The path is <content base>/conference/<conferenceId>/full, cached for one day like
        // getLeague.
        builder.appendPath("conference").appendPath(conferenceId).appendPath("full");

        try
        {
            delegate.httpRequestUrl = new URL(builder.toString());
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<ConferenceFull>(ConferenceFull.class);

        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(builder.toString(), HttpServiceCacheTask.CacheType.JSON);
        cacheCriteria.cachePolicy = new TimeCachePolicy(1000 * 60 * 60 * 24);

        SimpleAsyncCallbackTask<ConferenceFull> task = new SimpleAsyncCallbackTask<ConferenceFull>(new HttpServiceCacheTask<ConferenceFull>(delegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    @SuppressWarnings("unchecked")
    @Override
    public SimpleAsyncCallbackTask<List<Week>> getWeeksForLeague(String leagueId, boolean current, boolean fetchFresh, ServiceCallback<List<Week>> callback)
    {
        if (TextUtils.isEmpty(leagueId))
        {
            throw new IllegalArgumentException("League Id is null or empty.");
        }

        HttpServiceTaskDelegate.Get<List<Week>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseContentUri().buildUpon();

        builder.appendPath("league").appendPath(leagueId).appendPath("weeks");

        // The key is captured before the date parameter is added, so the changing current-time
        // query does not create a new cache entry on every call.
        String cacheKey = builder.toString();

        if (current)
        {
            // The timestamp is taken at call time and formatted by formatDateForFan360.
            builder.appendQueryParameter("date", formatDateForFan360(new Date()));
        }

        try
        {
            delegate.httpRequestUrl = new URL(builder.toString());
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<Week>(Week.class);

        // Appends "true" or "false" to the path-only key, so .../league/L1/weeks becomes
        // .../league/L1/weekstrue. This keeps current and non-current results in separate entries.
        cacheKey += String.valueOf(current);

        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(cacheKey, HttpServiceCacheTask.CacheType.JSON);

        if (fetchFresh)
        {
            cacheCriteria.cacheRefresh = true;
        }

        cacheCriteria.cachePolicy = new TimeCachePolicy(1000 * 60 * 60);

        SimpleAsyncCallbackTask<List<Week>> task = new SimpleAsyncCallbackTask<List<Week>>(new HttpServiceCacheTask<List<Week>>(delegate, cacheCriteria));

        task.execute(callback);

        return task;
    }

    @SuppressWarnings("unchecked")
    @Override
    public SimpleAsyncCallbackTask<List<StatEvent>> getLeagueEvents(String leagueId, String conferenceId, String season, Integer week, boolean fetchFresh, ServiceCallback<List<StatEvent>> callback)
    {
        if (TextUtils.isEmpty(leagueId))
        {
            throw new IllegalArgumentException("League Id is null or empty.");
        }

        HttpServiceTaskDelegate.Get<List<StatEvent>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseContentUri().buildUpon();

        builder.appendPath("league").appendPath(leagueId).appendPath("events");

        if (!TextUtils.isEmpty(conferenceId))
        {
            builder.appendQueryParameter("conferenceId", conferenceId);
        }

        if (!TextUtils.isEmpty(season))
        {
            builder.appendQueryParameter("season", season);
        }

        // week is an Integer, so null means no week filter, while 0 is still sent as week=0.
        if (week != null)
        {
            builder.appendQueryParameter("week", String.valueOf(week));
        }

        try
        {
            delegate.httpRequestUrl = new URL(builder.toString());
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<StatEvent>(StatEvent.class);

        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(builder.toString(), HttpServiceCacheTask.CacheType.JSON);

        if (fetchFresh)
        {
            cacheCriteria.cacheRefresh = true;
        }

        cacheCriteria.cachePolicy = new TimeCachePolicy(1000 * 60 * 60);

        SimpleAsyncCallbackTask<List<StatEvent>> task = new SimpleAsyncCallbackTask<List<StatEvent>>(new HttpServiceCacheTask<List<StatEvent>>(delegate, cacheCriteria));

        task.execute(callback);

        return task;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends GameStats> SimpleAsyncCallbackTask<List<T>> getGameStatsForLeague(String leagueId, List<String> eventIds, ServiceCallback<List<T>> callback, Class<T> clazz)
    {
        if (TextUtils.isEmpty(leagueId))
        {
            throw new IllegalArgumentException("League Id is null or empty.");
        }

        HttpServiceTaskDelegate.Get<List<T>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseContentUri().buildUpon();

        builder.appendPath("league").appendPath(leagueId).appendPath("gamestats");

        // Each id becomes its own eventId parameter in list order, so ["e1","e2"] gives
        // ?eventId=e1&eventId=e2. A null list sends none, and reordering the ids produces a
        // different cache key.
        if (eventIds != null)
        {
            for (String eventId : eventIds)
            {
                builder.appendQueryParameter("eventId", eventId);
            }
        }

        try
        {
            delegate.httpRequestUrl = new URL(builder.toString());
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<T>(clazz);

        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(builder.toString(), HttpServiceCacheTask.CacheType.JSON);
        // 1000 * 30 = 30,000, thirty seconds, the same as the leaders default.
        cacheCriteria.cachePolicy = new TimeCachePolicy(1000 * 30);

        SimpleAsyncCallbackTask<List<T>> task = new SimpleAsyncCallbackTask<List<T>>(new HttpServiceCacheTask<List<T>>(delegate, cacheCriteria));
        task.execute(callback);
        return task;
    }
}
