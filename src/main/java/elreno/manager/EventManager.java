/*
 * Loads four pieces of data for an organization at the same time: the featured event, the stats
 * event, the next sporting event and the current season id, where the events may also need a
 * StatEvent lookup. A shared counter starting at 4 calls notifyLoaded when it reaches zero. The
 * featured and next-event requests cooperate so the next event is never the featured one:
 * whichever response arrives second makes the choice, and the first leaves state behind in
 * mPossibleNextEvents or featuredFailed. init registers a one-shot listener that forwards the
 * first load to the countdown callback.
 */
package elreno.manager;

import android.text.TextUtils;

import com.melrera.fan360.StatEvent;
import com.melrera.elreno.fan360.enums.EventGroupTypeCode;
import com.melrera.elreno.fan360.events.Event;
import com.melrera.elreno.fan360.events.EventGroup;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import elreno.ElrenoProxy;
import elreno.service.EventService;
import elreno.service.ServiceCallback;
import elreno.service.StatEventService;
import elreno.task.RemoteCountdownTaskCallback;
import elreno.task.TaskError;
import elreno.util.CallableInvoker;

/**
 * Loads the featured, stats, next and current season events of an organization.
 */
public class EventManager extends BaseNotificationManager<EventManager> {

    /** The organization id that this event manager should be pulling events for */
    private String mOrgId;

    /** The featured event the app should be associated with */
    private Event mFeaturedEvent;

    /** The StatEvent associated with the featured Event reference **/
    private StatEvent mFeaturedStatEvent;

    /** The event the app should pull stats for */
    private Event mStatsEvent;

    /** The StatEvent associated with the stats Event reference **/
    private StatEvent mStatsStatEvent;

    /** The next new event that is scheduled */
    private Event mNextSportingEvent;

    /** The StatEvent associated with the next new Event reference **/
    private StatEvent mNextSportingStatEvent;

    /** The service used to load stat events **/
    private StatEventService mStatEventService;

    /** The season id of the current season **/
    private String mSeasonId;

    /** A reference to the current list of possible events being processed */
    private List<Event> mPossibleNextEvents;

    /**
     * Initialize the event manager
     *
     * @param callback object to be notified on initialization completed
     */
    public void init(final RemoteCountdownTaskCallback callback) {
        addOnLoadedListener(new OnLoadedListener<EventManager>() {
            @Override
            public void onLoaded(EventManager eventMgr) {
                callback.onSuccess(eventMgr);
                // The listener removes itself after the first load, so later update() calls do not
                // notify the init callback again.
                eventMgr.removeOnLoadedListener(this);
            }
        });

        // This must be assigned before update(), because the event callbacks use it to fetch
        // StatEvents.
        mStatEventService = ServiceManager.getDefault().getStatEventService();

        update();
    }

    /**
     * Initialize the event manager
     *
     * @param callback object to be notified on initialization completed
     */
    public void init(final String orgId, final RemoteCountdownTaskCallback callback) {
        // An empty id is ignored, keeping any earlier id or leaving update() to fall back to the
        // configuration manager.
        if (!TextUtils.isEmpty(orgId)) {
            mOrgId = orgId;
        }

        init(callback);
    }

    /**
     * Update the current events listed
     */
    @Override
    public void update() {
        if (TextUtils.isEmpty(mOrgId)) {
            // The fallback depends on ConfigurationManager having loaded its organization first;
            // otherwise it returns null.
            mOrgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();
        }

        // When no id is available, no request is made and notifyLoaded is never called, so the
        // init callback never fires.
        if (!TextUtils.isEmpty(mOrgId)) {
            final EventService eventService = ServiceManager.getDefault().getEventService();

            // One slot each for featured, stats, next and season; notifyLoaded fires once every
            // slot has been released.
            final AtomicInteger count = new AtomicInteger(4);
            final AtomicBoolean featuredFailed = new AtomicBoolean(false);
            final Callable<Boolean> successWrapper = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Only the call that brings the count to exactly zero notifies; any extra
                    // release takes it below zero without notifying again.
                    if (count.decrementAndGet() == 0) {
                        notifyLoaded();
                    }
                    return true;
                }
            };

            // Get the featured event
            eventService.getFeaturedEvent(mOrgId, new ServiceCallback<List<Event>>() {
                @Override
                public void onSuccess(List<Event> featuredEvents) {
                    if (null == featuredEvents || featuredEvents.isEmpty()) {
                        handleAnyError(null);
                        return;
                    }
                    mFeaturedEvent = featuredEvents.get(0);
                    // The next-event response arrived first and deferred its choice here. The
                    // first possible event is skipped if it is the featured one: [A, B] with
                    // featured A gives B, featured C gives A, and [A] with featured A gives null.
                    if (null != mPossibleNextEvents) {
                        Event e = mPossibleNextEvents.get(0);
                        if (mFeaturedEvent.id.equals(e.id)) {
                            if (mPossibleNextEvents.size() > 1) {
                                setNextSportingEvent(mPossibleNextEvents.get(1), successWrapper);
                            } else {
                                setNextSportingEvent(null, successWrapper);
                            }
                        } else {
                            setNextSportingEvent(e, successWrapper);
                        }

                        // Cleared so the next-event callback and this handler do not use the
                        // deferred list twice.
                        mPossibleNextEvents = null;
                    }

                    // The featured slot is released from onComplete after the StatEvent lookup, or
                    // right away when there is no stat alias.
                    if (null != mFeaturedEvent && mFeaturedEvent.hasStatEventAlias()) {
                        mStatEventService.getStatEvent(mFeaturedEvent.getStatEventId(), new ServiceCallback<StatEvent>() {
                            @Override
                            public void onSuccess(StatEvent result) {
                                mFeaturedStatEvent = result;
                            }

                            @Override
                            public void onComplete() {
                                CallableInvoker.invoke(successWrapper);
                            }
                        });
                    } else {
                        CallableInvoker.invoke(successWrapper);
                    }
                }

                @Override
                public boolean handleAnyError(TaskError error) {
                    // A featured failure also releases the next-event slot when the next-event
                    // callback has deferred to this one, or marks it so a later deferral releases it.
                    CallableInvoker.invoke(successWrapper);
                    if (null != mPossibleNextEvents) {
                        mPossibleNextEvents = null;
                        CallableInvoker.invoke(successWrapper); // Release the deferred next-event slot
                    } else {
                        featuredFailed.set(true);
                    }
                    return true; // handled
                }
            });

            // Get the stats event
            eventService.getStatsEvent(mOrgId, new ServiceCallback<Event>() {
                @Override
                public void onSuccess(Event result) {
                    mStatsEvent = result;
                    // This path requires a non-empty stat event id rather than checking
                    // hasStatEventAlias as the other events do.
                    if (null != mStatsEvent && !TextUtils.isEmpty(mStatsEvent.getStatEventId())) {
                        mStatEventService.getStatEvent(mStatsEvent.getStatEventId(), new ServiceCallback<StatEvent>() {
                            @Override
                            public void onSuccess(StatEvent result) {
                                mStatsStatEvent = result;
                            }

                            @Override
                            public void onComplete() {
                                CallableInvoker.invoke(successWrapper);
                            }
                        });
                    } else {
                        CallableInvoker.invoke(successWrapper);
                    }
                }

                @Override
                public boolean handleAnyError(TaskError error) {
                    // A failure still releases the stats slot so that loading can finish.
                    CallableInvoker.invoke(successWrapper);
                    return true; // handled
                }
            });


            // Get the next sporting event
            eventService.getNextSportingEvent(mOrgId, new ServiceCallback<List<Event>>() {
                @Override
                public void onSuccess(List<Event> result) {
                    if (null != result && !result.isEmpty()) {
                        // The featured event is already known, so the next event is chosen right
                        // away, using the same skip rule as the featured callback.
                        if (null != mFeaturedEvent) {
                            mPossibleNextEvents = null;
                            Event event = result.get(0);
                            if (mFeaturedEvent.id.equals(event.id)) {
                                if (result.size() > 1) {
                                    setNextSportingEvent(result.get(1), successWrapper);
                                } else {
                                    setNextSportingEvent(null, successWrapper);
                                }
                            } else {
                                setNextSportingEvent(event, successWrapper);
                            }
                        } else if (featuredFailed.get()) {
                            // There is no featured event to compare against, so the slot is
                            // released and mNextSportingEvent is left as it was.
                            CallableInvoker.invoke(successWrapper);
                        } else {
                            // Defers the choice; the featured callback will release this slot
                            // whether it succeeds or fails.
                            mPossibleNextEvents = result;
                        }
                    } else {
                        // An empty list releases the slot through the error path.
                        handleAnyError(null);
                    }
                }

                @Override
                public boolean handleAnyError(TaskError error) {
                    CallableInvoker.invoke(successWrapper);
                    return true; // handled
                }
            });

            eventService.getCurrentEventGroupsByType(mOrgId, EventGroupTypeCode.SEASON, new ServiceCallback<List<EventGroup>>() {
                @Override
                public void onSuccess(List<EventGroup> result) {
                    // An empty result takes the error path, and the season slot is released only
                    // in onComplete.
                    if (result == null || result.isEmpty()) {
                        handleAnyError(null);
                        return;
                    }
                    // Uses the first group whose type key is SEASON; if there is none, mSeasonId
                    // keeps its previous value.
                    for (EventGroup eventGroup : result) {
                        if (null != eventGroup.type
                                && null != eventGroup.type.key
                                && eventGroup.type.key.equals(EventGroupTypeCode.SEASON)) {
                            mSeasonId = eventGroup.id;
                            break;
                        }
                    }
                }

                @Override
                public void onComplete() {
                    CallableInvoker.invoke(successWrapper);
                }
            });
        }
    }

    /**
     * Stores the next event, which may be null, and releases the next-event slot, first fetching
     * its StatEvent when it has a stat alias.
     */
    protected void setNextSportingEvent(Event event, final Callable<Boolean> successWrapper) {
        mNextSportingEvent = event;

        if (null != mNextSportingEvent && mNextSportingEvent.hasStatEventAlias()) {
            mStatEventService.getStatEvent(mNextSportingEvent.getStatEventId(), new ServiceCallback<StatEvent>() {
                @Override
                public void onSuccess(StatEvent result) {
                    mNextSportingStatEvent = result;
                }

                @Override
                public void onComplete() {
                    CallableInvoker.invoke(successWrapper);
                }
            });
        } else {
            CallableInvoker.invoke(successWrapper);
        }
    }

    /**
     * @return featured {@link Event} of the organization
     */
    public Event getFeaturedEvent() {
        return mFeaturedEvent;
    }

    public StatEvent getFeaturedStatEvent() {
        return mFeaturedStatEvent;
    }

    public Event getStatsEvent() {
        return mStatsEvent;
    }

    public StatEvent getStatsStatEvent() {
        return mStatsStatEvent;
    }

    /**
     * @return next scheduled {@link Event}
     */
    public Event getNextSportingEvent() {
        return mNextSportingEvent;
    }

    public StatEvent getNextSportingStatEvent() {
        return mNextSportingStatEvent;
    }

    /**
     * @return id of the current season that's in progress
     */
    public String getCurrentSeasonId() {
        return mSeasonId;
    }
}
