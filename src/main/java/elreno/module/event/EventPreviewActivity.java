/*
 * Loads the current organization's events for the current season, sorts them and hands them to the
 * pager fragment declared in the layout. It can also focus one event whose id arrives in the
 * extras. The work runs in onPostCreate as one asynchronous season request. Only when the
 * requested id is missing from that list does a second request fetch that single event, and its
 * result becomes a one-item list. Progress is shown before each request and hidden once results
 * are applied, when the outer request fails, or when the nested request completes.
 * setSelectedEventId is called only when the event was found in the season list.
 */
package elreno.module.event;

import android.os.Bundle;
import android.text.TextUtils;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import java.util.ArrayList;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.manager.ServiceManager;
import elreno.module.ModuleActivity;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.NewEventUtil;

/**
 * Shows the events of the current organization and season in a preview pager.
 * If a selected event id is passed and it isn't part of the season's events,
 * that single event is fetched and shown on its own.
 */
public class EventPreviewActivity extends ModuleActivity {
    /**
     * Extras key for the event to focus; its value is read as a string and compared against each
     * Event.id.
     */
    public static final String EVENT_ID = "mEventId";
    private EventPreviewHomeFragment mEventPreviewHomeFragment;
    /**
     * Stays null when the extra is missing; null or empty means no event is focused and the whole
     * season is shown without a selection.
     */
    private String mEventId;

    @Override
    public int getContentResourceID() {
        return R.layout.event_preview_activity;
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        if (extras != null) {
            if (extras.containsKey(EVENT_ID)) {
                mEventId = extras.getString(EVENT_ID);
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The fragment is declared in event_preview_activity, so it is looked up rather than
        // created; it must exist before the callbacks below call into it.
        mEventPreviewHomeFragment = (EventPreviewHomeFragment) getSupportFragmentManager().findFragmentById(R.id.eventPreviewHomeFragment);

        showProgress();

        // Organization and season ids are read at call time from the shared proxy managers, and
        // results arrive in the anonymous callback.
        ServiceManager.getDefault().getEventService().getEvents(ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId(), ElrenoProxy.getInstance().getEventManager().getCurrentSeasonId(), true,  new ServiceCallback<List<Event>>() {
            @Override
            public void onSuccess(List<Event> events) {
                // Drops the result once the activity is finishing, so no fragment is updated after
                // the user has left.
                if (!isFinishing()) {
                    if (events != null) {
                        // A null list is passed through unsorted and can reach setEvents as null,
                        // which the pager adapter counts as zero pages.
                        events = NewEventUtil.sortEvents(events);
                    }

                    if (!TextUtils.isEmpty(mEventId)) {
                        // check locally
                        boolean wasFound = false;
                        if (events != null) {
                            // Linear scan where the flag only records whether any id matches; the
                            // page index is worked out later by the fragment.
                            for (Event event : events) {
                                if (event.id.equals(mEventId)) {
                                    wasFound = true;
                                }
                            }
                        }

                        if (!wasFound) {
                            // nested service request because event wasn't found in the season
                            showProgress();
                            // The lone event is fetched by id within the same organization, and
                            // the season list that lacked it is discarded.
                            ServiceManager.getDefault().getEventService().getEvent(mEventId, ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId(), new ServiceCallback<Event>() {
                                @Override
                                public void onSuccess(Event event) {
                                    // Wrapping the single event in a list makes it the pager's
                                    // only page, so no selection call is needed.
                                    List<Event> temp = new ArrayList<>();
                                    temp.add(event);

                                    mEventPreviewHomeFragment.setEvents(temp);
                                }

                                @Override
                                public boolean handleAnyError(TaskError error) {
                                    showStatusError(R.string.status_msg_generic_error);
                                    return true;
                                }

                                @Override
                                public void onComplete() {
                                    hideProgress();
                                }
                            });
                        } else {
                            // found the event locally
                            hideProgress();
                            // setEvents builds the adapter first, so setSelectedEventId can move
                            // the pager straight to the matching page instead of storing the id.
                            mEventPreviewHomeFragment.setEvents(events);
                            mEventPreviewHomeFragment.setSelectedEventId(mEventId);
                        }
                    } else {
                        // no selected event
                        hideProgress();
                        mEventPreviewHomeFragment.setEvents(events);
                    }
                }
            }

            @Override
            public boolean handleAnyError(TaskError error) {
                // setEvents is never reached on this path, so the fragment keeps the progress it
                // showed in onCreateView.
                hideProgress();
                showStatusError(R.string.status_msg_generic_error);

                return true;
            }
        }, false);
    }
}
