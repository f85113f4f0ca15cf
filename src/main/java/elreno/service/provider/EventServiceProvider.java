/*
 * Builds cached JSON GET requests for an organization's events and event groups. Each method
 * checks its required ids, appends path segments and query parameters to getBaseUri, sets a JSON
 * translator for a single Event or a list, and wraps the delegate in an HttpServiceCacheTask whose
 * key is the complete request URL, so any change in parameters gives a separate cache entry. The
 * methods differ mainly in cache settings: single events, event lists and event groups get a
 * TimeCachePolicy, while the featured, stats and next-sporting queries are marked not persistable.
 * Every returned task has already been started with the caller's callback.
 */
package elreno.service.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.melrera.elreno.fan360.enums.EventGroupTypeCode;
import com.melrera.elreno.fan360.enums.EventTypeCode;
import com.melrera.elreno.fan360.events.Event;
import com.melrera.elreno.fan360.events.EventGroup;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import elreno.cache.TimeCachePolicy;
import elreno.service.EventService;
import elreno.service.ServiceCallback;
import elreno.service.task.HttpServiceCacheTask;
import elreno.service.task.HttpServiceCacheTask.CacheCriteria;
import elreno.service.task.HttpServiceCacheTask.CacheType;
import elreno.service.task.HttpServiceTaskDelegate.Get;
import elreno.service.task.HttpServiceTaskDelegate.JsonListResponseTranslator;
import elreno.service.task.HttpServiceTaskDelegate.JsonResponseTranslator;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;

/**
 * The provider that handles Fan360 events.
 */
public class EventServiceProvider extends NewFan360ServiceProvider implements EventService {
    /**
     * Fetches one event at organizations/{orgId}/events/{id}; both ids must be non-empty, or
     * IllegalArgumentException is thrown before any request.
     */
    @Override
    public SimpleAsyncCallbackTask<Event> getEvent(String id, String orgId, ServiceCallback<Event> callback) {
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("Event id is null or empty.");
        }
        if (TextUtils.isEmpty(orgId)) {
            throw new IllegalArgumentException("Organization id is null or empty");
        }

        Get<Event> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);
        Uri.Builder uriBuilder = getBaseUri().buildUpon();
        uriBuilder.appendPath("organizations").appendPath(orgId)
                .appendPath("events").appendPath(id);
        try {
            // MalformedURLException is checked, so it is rethrown as the unchecked
            // IllegalArgumentException, as in every method here.
            delegate.httpRequestUrl = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        delegate.responseTranslator = new JsonResponseTranslator<Event>(Event.class);
        CacheCriteria cacheCriteria = new CacheCriteria(uriBuilder.toString(), CacheType.JSON);
        // Uses a TimeCachePolicy of 3600000, the same value getEvents uses and a 24th of the value
        // given to event groups.
        cacheCriteria.cachePolicy = new TimeCachePolicy(3600000L);

        SimpleAsyncCallbackTask<Event> task =
            new SimpleAsyncCallbackTask<Event>(new HttpServiceCacheTask<Event>(delegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    /**
     * Asks for the featured event, including running events and broadcasts, with limit=1, and
     * parses the response with the list translator, so the caller receives a List.
     */
    @Override
    public SimpleAsyncCallbackTask<List<Event>> getFeaturedEvent(String orgId, ServiceCallback<List<Event>> callback) {
        if (TextUtils.isEmpty(orgId)) {
            throw new IllegalArgumentException("Organization id is null or empty.");
        }

        Get<List<Event>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);
        Uri.Builder uriBuilder = getBaseUri().buildUpon();
        uriBuilder.appendPath("organizations").appendPath(orgId)
                .appendPath("events").appendQueryParameter("featured", "true")
                .appendQueryParameter("limit", "1")
                .appendQueryParameter("includeRunning", "true")
                .appendQueryParameter("includeBroadcasts", Boolean.TRUE.toString());
        try {
            delegate.httpRequestUrl = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        delegate.responseTranslator = new JsonListResponseTranslator<Event>(Event.class);
        CacheCriteria cacheCriteria = new CacheCriteria(uriBuilder.toString(), CacheType.JSON);
        // Marked not persistable and given no time policy, so these cache settings differ from
        // getEvent's.
        cacheCriteria.cachePersistable = false;

        SimpleAsyncCallbackTask<List<Event>> task =
            new SimpleAsyncCallbackTask<List<Event>>(new HttpServiceCacheTask<List<Event>>(delegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    /**
     * Fetches the organization's stat event from organizations/{orgId}/statEvent, using the same
     * non-persistable cache settings as the featured query.
     */
    @Override
    public SimpleAsyncCallbackTask<Event> getStatsEvent(String orgId, ServiceCallback<Event> callback) {
        if (TextUtils.isEmpty(orgId)) {
            throw new IllegalArgumentException("Organization id is null or empty.");
        }

        Get<Event> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);
        Uri.Builder uriBuilder = getBaseUri().buildUpon();
        uriBuilder.appendPath("organizations").appendPath(orgId)
                .appendPath("statEvent");
        try {
            delegate.httpRequestUrl = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        delegate.responseTranslator = new JsonResponseTranslator<Event>(Event.class);
        CacheCriteria cacheCriteria = new CacheCriteria(uriBuilder.toString(), CacheType.JSON);
        cacheCriteria.cachePersistable = false;

        SimpleAsyncCallbackTask<Event> task =
            new SimpleAsyncCallbackTask<Event>(new HttpServiceCacheTask<Event>(delegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    /**
     * Lists an organization's events. The list is narrowed to one group only when eventGroupId is
     * non-empty, and to events starting after now only when futureOnly is set.
     */
    @Override
    public SimpleAsyncCallbackTask<List<Event>> getEvents(String orgId, String eventGroupId, boolean futureOnly,
                                                          ServiceCallback<List<Event>> callback, boolean fetchFresh) {
        if (TextUtils.isEmpty(orgId)) {
            throw new IllegalArgumentException("Organization id is null or empty");
        }

        Get<List<Event>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);
        Uri.Builder uriBuilder = getBaseUri().buildUpon();
        uriBuilder.appendPath("organizations").appendPath(orgId)
                .appendPath("events");
        if (!TextUtils.isEmpty(eventGroupId)) {
            uriBuilder.appendQueryParameter("groupId", eventGroupId);
        }
        if (futureOnly) {
            // startsAfter holds the current time as rendered by formatDateForFan360, and the cache
            // key is the full URL, so futureOnly requests made at different moments can map to
            // different cache entries.
            uriBuilder.appendQueryParameter("includeRunning", Boolean.TRUE.toString())
                    .appendQueryParameter("startsAfter", formatDateForFan360(new Date()));
        }
        try {
            delegate.httpRequestUrl = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        delegate.responseTranslator = new JsonListResponseTranslator<Event>(Event.class);
        CacheCriteria cacheCriteria = new CacheCriteria(uriBuilder.toString(), CacheType.JSON);
        cacheCriteria.cachePolicy = new TimeCachePolicy(3600000L);
        // fetchFresh is passed through as cacheRefresh; the request timeout is set to 0 only in
        // this method.
        cacheCriteria.cacheRefresh = fetchFresh;
        delegate.requestTimeoutIntervalInMs = 0;

        SimpleAsyncCallbackTask<List<Event>> task =
                new SimpleAsyncCallbackTask<List<Event>>(new HttpServiceCacheTask<List<Event>>(delegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

    /**
     * Asks for up to two featured sporting events (limit=2, typeKey=SPORTING) and caches them
     * without persistence, like the featured query.
     */
    @Override
    public SimpleAsyncCallbackTask<List<Event>> getNextSportingEvent(String orgId,
                                                                     ServiceCallback<List<Event>> callback) {
        if (TextUtils.isEmpty(orgId)) {
            throw new IllegalArgumentException("Organization id is null or empty");
        }

        Get<List<Event>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);
        Uri.Builder uriBuilder = getBaseUri().buildUpon();
        uriBuilder.appendPath("organizations").appendPath(orgId)
                .appendPath("events")
                .appendQueryParameter("limit", "2")
                .appendQueryParameter("typeKey", EventTypeCode.SPORTING.toString())
                .appendQueryParameter("featured", String.valueOf(Boolean.TRUE));
        try {
            delegate.httpRequestUrl = new URL(uriBuilder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        delegate.responseTranslator = new JsonListResponseTranslator<Event>(Event.class);
        CacheCriteria cacheCriteria = new CacheCriteria(uriBuilder.toString(), CacheType.JSON);
        cacheCriteria.cachePersistable = false;

        SimpleAsyncCallbackTask<List<Event>> task =
									new SimpleAsyncCallbackTask<List<Event>>(new HttpServiceCacheTask<List<Event>>(delegate, cacheCriteria));
        task.execute(callback);
        return task;
    }

	/**
	 * Lists current event groups and, unlike the other methods, requires nothing. orgId and
	 * typeKey are added only when given, so with both null the request carries only current=true,
	 * which is always sent.
	 */
	@Override
	public SimpleAsyncCallbackTask<List<EventGroup>> getCurrentEventGroupsByType(String orgId, EventGroupTypeCode type,
                                                                             ServiceCallback<List<EventGroup>> callback) {
		Get<List<EventGroup>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);
		Uri.Builder uriBuilder = getBaseUri().buildUpon();
		uriBuilder.appendPath("eventgroups");
		if (!TextUtils.isEmpty(orgId)) {
			uriBuilder.appendQueryParameter("orgId", orgId);
		}
        if (type != null) {
            uriBuilder.appendQueryParameter("typeKey", type.toString());
        }
        uriBuilder.appendQueryParameter("current", Boolean.TRUE.toString());

        try {
			delegate.httpRequestUrl = new URL(uriBuilder.toString());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid request URL.", e);
		}

		delegate.responseTranslator = new JsonListResponseTranslator<EventGroup>(EventGroup.class);
		CacheCriteria cacheCriteria = new CacheCriteria(uriBuilder.toString(), CacheType.JSON);
		// 86400000 is 24 times the 3600000 given to events in getEvent and getEvents.
		cacheCriteria.cachePolicy = new TimeCachePolicy(86400000L);

		SimpleAsyncCallbackTask<List<EventGroup>> task =
				new SimpleAsyncCallbackTask<List<EventGroup>>(new HttpServiceCacheTask<List<EventGroup>>(delegate,
						cacheCriteria));
		task.execute(callback);

		return task;
	}
}
