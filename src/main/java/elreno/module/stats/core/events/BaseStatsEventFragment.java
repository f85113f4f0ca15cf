/*
 * Supplies the event list for stats-enabled screens: it picks the adapter by list type and reloads
 * events for the organization's current season on refresh. onRefresh asks the event service, sorts
 * the result, and hands non-empty lists either to the hosting EventHomeActivity or to this
 * fragment's own setEvents.
 */
package elreno.module.stats.core.events;

import android.text.TextUtils;

import com.melrera.elreno.fan360.events.Event;
import com.melrera.elreno.module.stats.core.R;

import java.util.ArrayList;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.manager.ServiceManager;
import elreno.module.event.EventHomeActivity;
import elreno.module.event.EventListFragment;
import elreno.module.event.SimpleEventAdapter;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.NewEventUtil;

/**
 * Provides a base events fragment for showing all events including those with stats.
 */
public class BaseStatsEventFragment extends EventListFragment {
    private List<Event> mEvents;

    @Override
    protected SimpleEventAdapter getNewAdapter() {
        Type type = getType();
        BaseStatsEventAdapter adapter;
        // Only COMPLETED lists get the historical adapter with result and score; a null type is
        // handled like any non-completed type.
        if (type == null || type != Type.COMPLETED) {
            adapter = new BaseStatsEventAdapter(getActivity(), 0, new ArrayList<Event>());
        } else {
            adapter = new BaseHistoricalEventAdapter(getActivity(), 0, new ArrayList<Event>());
        }

        return adapter;
    }

    @Override
    public void onRefresh() {
        final String orgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();

        // With no organization id there is nothing to request, so the refresh does nothing.
        if (!TextUtils.isEmpty(orgId)) {
            ServiceManager.getDefault().getEventService()
                    .getEvents(orgId, ElrenoProxy.getInstance().getEventManager().getCurrentSeasonId(), false,
                            new ServiceCallback<List<Event>>() {
                                @Override
                                public void onSuccess(List<Event> result) {
                                    // The callback may arrive later, so results are dropped unless
                                    // isValid() returns true at that time.
                                    if (isValid()) {
                                        if (result != null) {
                                            result = NewEventUtil.sortEvents(result);
                                        }
                                        // A null or empty result leaves the current list unchanged
                                        // instead of clearing it.
                                        if (result != null && !result.isEmpty()) {
                                            // When hosted by EventHomeActivity the events go to
                                            // the activity rather than directly to this fragment.
                                            if (getActivity() != null
                                                    && getActivity() instanceof EventHomeActivity) {
                                                ((EventHomeActivity) getActivity()).setEvents(result);
                                            } else {
                                                setEvents(result);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public boolean handleAnyError(TaskError error) {
                                    showStatusError(R.string.status_msg_generic_error);
                                    return true;
                                }
                            }, true);
        }
    }
}
