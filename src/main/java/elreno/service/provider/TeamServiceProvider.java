/*
 * Builds and starts GET requests for team data: one team, a team's stats, and team lists filtered
 * by the current venue, a league, a conference or a division. Each method validates its id, builds
 * a URL on the base content URI, attaches a JSON translator for one object or for a list, keys the
 * cache on the URL string, and executes the resulting cache task with the callback before
 * returning it. The short getTeam overloads chain down to the generic one, filling in
 * fetchFromServer false and the full TeamFull form. Cache ages vary by request kind, and
 * fetchFromServer becomes cacheRefresh where it is accepted.
 */
package elreno.service.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.melrera.fan360.BaseParticipantStat;
import com.melrera.fan360.Team;
import com.melrera.fan360.TeamFull;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.cache.TimeCachePolicy;
import elreno.service.ServiceCallback;
import elreno.service.TeamService;
import elreno.service.task.HttpServiceCacheTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;

/**
 * Declares no fields; every call builds fresh request, criteria and task objects from the
 * inherited newGetDelegate and getBaseContentUri.
 */
public class TeamServiceProvider extends Fan360ServiceProvider implements TeamService {

    @Override
    public SimpleAsyncCallbackTask<TeamFull> getTeam(String teamId, ServiceCallback<TeamFull> callback) {
        // Forwards with fetchFromServer false, so no cache refresh is requested.
        return getTeam(teamId, callback, false);
    }

    @Override
    public SimpleAsyncCallbackTask<TeamFull> getTeam(String teamId, ServiceCallback<TeamFull> callback, boolean fetchFromServer) {
        // Passes isFullTeam true and TeamFull.class, so this path always requests and parses the
        // full form.
        return getTeam(teamId, true, callback, fetchFromServer, TeamFull.class);
    }

    /**
     * isFullTeam drives both the URL and the cache age; klazz is the type the JSON body is parsed
     * into and must match T.
     */
    @Override
    public <T extends Team> SimpleAsyncCallbackTask<T> getTeam(String teamId, boolean isFullTeam, ServiceCallback<T> callback, boolean fetchFromServer, Class<T> klazz) {
        if (TextUtils.isEmpty(teamId)) {
            throw new IllegalArgumentException("Team Id is null or empty.");
        }

        // build up our delegate to send out the request
        final HttpServiceTaskDelegate.Get<T> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        // build dynamic url
        Uri.Builder b = getBaseContentUri().buildUpon();
        b.appendPath("team").appendPath(teamId);
        if (isFullTeam) {
            // Adds full=full, e.g. <base>/team/7?full=full; since the query is part of the cache
            // key, the full and plain forms of one team are cached separately.
            b.appendQueryParameter("full", "full");
        }
        try {
            getDelegate.httpRequestUrl = new URL(b.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // parse the response of JSON into the requested Team type
        getDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<>(klazz);

        // create caching criteria
        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(b.toString(), HttpServiceCacheTask.CacheType.JSON);
        // fetchFromServer is copied straight into cacheRefresh; how it is honoured is up to
        // HttpServiceCacheTask.
        cacheCriteria.cacheRefresh = fetchFromServer;
        // The full team uses an age of 3600000 and the plain team 86400000, which is 24 times
        // longer.
        if (isFullTeam) {
            cacheCriteria.cachePolicy = new TimeCachePolicy(3600000L);
        } else {
            cacheCriteria.cachePolicy = new TimeCachePolicy(86400000L);
        }

        // return our task to be executed
        final SimpleAsyncCallbackTask<T> task = new SimpleAsyncCallbackTask<>(new HttpServiceCacheTask<>(getDelegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    /**
     * eventId is optional here, unlike teamId; isTeamStatsSummary picks the last path segment.
     */
    @Override
    public <T extends BaseParticipantStat> SimpleAsyncCallbackTask<T> getTeamStats(String teamId, String eventId, boolean isTeamStatsSummary,
                                                                                   ServiceCallback<T> callback, boolean fetchFromServer, Class<T> klazz) {

        if (TextUtils.isEmpty(teamId)) {
            throw new IllegalArgumentException("Team Id is null or empty.");
        }

        // build up our delegate to send out the request
        final HttpServiceTaskDelegate.Get<T> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        // build dynamic url
        Uri.Builder b = getBaseContentUri().buildUpon();
        b.appendPath("team").appendPath(teamId).appendPath(isTeamStatsSummary ? "statssummary" : "stats");
        // eventId is appended only when it is non-empty, e.g. team 7 with event 42 and the summary
        // flag gives <base>/team/7/statssummary?eventId=42; without an event the query is left
        // off, which gives a different cache key.
        if (!TextUtils.isEmpty(eventId)) {
            b.appendQueryParameter("eventId", eventId);
        }
        try {
            getDelegate.httpRequestUrl = new URL(b.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // parse the response of JSON into the requested stats type
        getDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<>(klazz);

        // create caching criteria
        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(b.toString(), HttpServiceCacheTask.CacheType.JSON);
        // Stats get the shortest age in this class, 30000, and still respect fetchFromServer
        // through cacheRefresh.
        cacheCriteria.cachePolicy = new TimeCachePolicy(30000L);
        cacheCriteria.cacheRefresh = fetchFromServer;

        // return our task to be executed
        final SimpleAsyncCallbackTask<T> task = new SimpleAsyncCallbackTask<>(new HttpServiceCacheTask<>(getDelegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    @Override
    public SimpleAsyncCallbackTask<List<Team>> getTeamsForCurrentVenue(ServiceCallback<List<Team>> callback) {
        // The venue id comes from the ElrenoProxy singleton's venue manager rather than from a
        // parameter, so the IllegalArgumentException below is thrown when that stored id is null
        // or empty, even though the caller passed no id.
        String venueId = ElrenoProxy.getInstance().getVenueManager().getVenueId();
        if (TextUtils.isEmpty(venueId)) {
            throw new IllegalArgumentException("Venue id is null or empty.");
        }

        // build up our delegate to send out the request
        final HttpServiceTaskDelegate.Get<List<Team>> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        // build dynamic url
        Uri.Builder b = getBaseContentUri().buildUpon();
        // The venue filter is a query parameter on /teams, e.g. <base>/teams?venueId=5.
        b.appendPath("teams").appendQueryParameter("venueId", venueId);
        try {
            getDelegate.httpRequestUrl = new URL(b.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // parse the response of JSON into a list of teams
        getDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<>(Team.class);

        // create caching criteria
        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(b.toString(), HttpServiceCacheTask.CacheType.JSON);

        // return our task to be executed
        final SimpleAsyncCallbackTask<List<Team>> task = new SimpleAsyncCallbackTask<>(new HttpServiceCacheTask<>(getDelegate, cacheCriteria));
        // Unlike the other team lists, neither cachePolicy nor cacheRefresh is assigned, so these
        // criteria keep their constructor defaults.
        task.execute(callback);
        return task;
    }


    @Override
    public SimpleAsyncCallbackTask<List<Team>> getTeamsForLeague(String leagueId, ServiceCallback<List<Team>> callback) {
        if (TextUtils.isEmpty(leagueId)) {
            throw new IllegalArgumentException("League Id is null or empty.");
        }

        // build up our delegate to send out the request
        final HttpServiceTaskDelegate.Get<List<Team>> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        // build dynamic url
        Uri.Builder b = getBaseContentUri().buildUpon();
        // The league, conference and division lists share the /teams path and differ only in the
        // query key, e.g. <base>/teams?leagueId=3.
        b.appendPath("teams").appendQueryParameter("leagueId", leagueId);
        try {
            getDelegate.httpRequestUrl = new URL(b.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // parse the response of JSON into a list of teams
        getDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<>(Team.class);

        // create caching criteria
        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(b.toString(), HttpServiceCacheTask.CacheType.JSON);
        // League lists use the 86400000 age, the same as the plain team.
        cacheCriteria.cachePolicy = new TimeCachePolicy(86400000L);

        // return our task to be executed
        final SimpleAsyncCallbackTask<List<Team>> task = new SimpleAsyncCallbackTask<>(new HttpServiceCacheTask<>(getDelegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    @Override
    public SimpleAsyncCallbackTask<List<Team>> getTeamsForConference(String conferenceId, ServiceCallback<List<Team>> callback) {
        if (TextUtils.isEmpty(conferenceId)) {
            throw new IllegalArgumentException("Conference Id is null or empty.");
        }

        // build up our delegate to send out the request
        final HttpServiceTaskDelegate.Get<List<Team>> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        // build dynamic url
        Uri.Builder b = getBaseContentUri().buildUpon();
        // The conference filter uses the conferenceId key on the same /teams path.
        b.appendPath("teams").appendQueryParameter("conferenceId", conferenceId);
        try {
            getDelegate.httpRequestUrl = new URL(b.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // parse the response of JSON into a list of teams
        getDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<>(Team.class);

        // create caching criteria
        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(b.toString(), HttpServiceCacheTask.CacheType.JSON);
        // The same 86400000 age as the league and division lists.
        cacheCriteria.cachePolicy = new TimeCachePolicy(86400000L);

        // return our task to be executed
        final SimpleAsyncCallbackTask<List<Team>> task = new SimpleAsyncCallbackTask<>(new HttpServiceCacheTask<>(getDelegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    @Override
    public SimpleAsyncCallbackTask<List<Team>> getTeamsForDivision(String divisionId, ServiceCallback<List<Team>> callback) {
        if (TextUtils.isEmpty(divisionId)) {
            throw new IllegalArgumentException("Division Id is null or empty.");
        }

        // build up our delegate to send out the request
        final HttpServiceTaskDelegate.Get<List<Team>> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        // build dynamic url
        Uri.Builder b = getBaseContentUri().buildUpon();
        // The division filter uses the divisionId key on the same /teams path.
        b.appendPath("teams").appendQueryParameter("divisionId", divisionId);
        try {
            getDelegate.httpRequestUrl = new URL(b.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // parse the response of JSON into a list of teams
        getDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<>(Team.class);

        // create caching criteria
        HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(b.toString(), HttpServiceCacheTask.CacheType.JSON);
        // The same 86400000 age; the URL-based cache key keeps each division's list separate.
        cacheCriteria.cachePolicy = new TimeCachePolicy(86400000L);

        // return our task to be executed
        final SimpleAsyncCallbackTask<List<Team>> task = new SimpleAsyncCallbackTask<>(new HttpServiceCacheTask<>(getDelegate, cacheCriteria));
        task.execute(callback);
        return task;
    }
}
