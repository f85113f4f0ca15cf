/*
 * Declares event lookups scoped by organization id. Results come back through a ServiceCallback
 * typed like the returned task.
 */
package elreno.service;

import com.melrera.elreno.fan360.enums.EventGroupTypeCode;
import com.melrera.elreno.fan360.events.Event;
import com.melrera.elreno.fan360.events.EventGroup;

import java.util.List;

import elreno.task.SimpleAsyncCallbackTask;

public interface EventService {

    SimpleAsyncCallbackTask<List<EventGroup>> getCurrentEventGroupsByType(String orgId, EventGroupTypeCode typeCode, ServiceCallback<List<EventGroup>> callback);

    SimpleAsyncCallbackTask<Event> getEvent(String orgId, String eventId, ServiceCallback<Event> callback);

    /**
     * Unlike getEvent, this takes no event id, only the organization.
     */
    SimpleAsyncCallbackTask<Event> getStatsEvent(String orgId, ServiceCallback<Event> callback);

    /**
     * Get the featured events
     */
    SimpleAsyncCallbackTask<List<Event>> getFeaturedEvent(String orgId, ServiceCallback<List<Event>> callback);

    SimpleAsyncCallbackTask<List<Event>> getNextSportingEvent(String orgId, ServiceCallback<List<Event>> callback);

    /**
     * The callback is not the last argument: withTournaments follows it, and startDate is passed
     * as a string.
     */
    SimpleAsyncCallbackTask<List<Event>> getEvents(String orgId, String startDate, boolean forceRefresh,
                                                   ServiceCallback<List<Event>> callback,
                                                   boolean withTournaments);
}
