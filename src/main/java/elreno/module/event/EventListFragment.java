/*
 * Shows a swipe-to-refresh list of either upcoming or completed events, chosen by the TYPE_KEY
 * argument. setEvents receives the full list and filters it for that type. Events and click
 * listeners that arrive before the views and adapter exist are stored and applied in
 * onActivityCreated. Pulling to refresh fetches the season's events again and sends them back
 * through setEvents. Scroll state is passed on to the adapter's isScrolling flag.
 */
package elreno.module.event;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.manager.ServiceManager;
import elreno.module.BaseModuleFragment;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.NewEventUtil;
import elreno.view.OnLoadingScrollListener;

public class EventListFragment extends BaseModuleFragment  implements OnLoadingScrollListener.ScrollingStateDelegate, SwipeRefreshLayout.OnRefreshListener {
	
	private SwipeRefreshLayout pullToRefreshList;
	private ListView eventList;
	private TextView noData;
	
	private SimpleEventAdapter mAdapter;
	private List<Event> mEvents;
	/**
	 * Holds a list that arrived before the adapter existed. onActivityCreated applies it and then
	 * clears it.
	 */
	private List<Event> mPendingEvents;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private Type mType = Type.UPCOMING;
	
	public static final String TYPE_KEY = "type";

    public static enum Type {
        COMPLETED,
        UPCOMING
    }

	@Override
	public void parseArguments(Bundle arguments) {
		super.parseArguments(arguments);
		if (arguments != null && arguments.containsKey(TYPE_KEY)) {
			this.mType = (Type) this.getArguments().getSerializable(TYPE_KEY);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh_container, container, false);
		this.noData = (TextView) view.findViewById(R.id.noData);
		this.pullToRefreshList = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefreshContainer);
		this.pullToRefreshList.setColorSchemeResources(R.color.call_to_action_color);
		this.eventList = (ListView) view.findViewById(R.id.pullToRefreshList);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Resources res = this.getResources();
		this.mAdapter = this.getNewAdapter();
		this.noData.setText(res.getString(R.string.no_events_text));
		this.pullToRefreshList.setOnRefreshListener(this);
		this.noData.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_events_icon, 0, 0);
		showProgress();
		this.eventList.setAdapter(this.mAdapter);
		this.eventList.setDivider(res.getDrawable(R.drawable.transperent_drawable));
		this.eventList.setDividerHeight(res.getDimensionPixelSize(R.dimen.event_list_divider_height));
		this.eventList.setSelector(new ColorDrawable(0));
		this.eventList.setOnScrollListener(new OnLoadingScrollListener(this, false));
		// Shows the no-events text whenever the adapter has no rows, including after filtering
		// leaves nothing.
		this.eventList.setEmptyView(this.noData);
		// The pager may add this page after the events and the listener were set.
		this.eventList.setOnItemClickListener(this.mOnItemClickListener);
		if (this.mPendingEvents != null) {
			setEvents(this.mPendingEvents);
			this.mPendingEvents = null;
		}
	}

	public Type getType() {
		return mType;
	}

	protected SimpleEventAdapter getNewAdapter() {
		return new SimpleEventAdapter(this.getActivity(), 0, new ArrayList<Event>());
	}

	public void setEvents(List<Event> events) {
		// A null list is treated as empty, so any existing rows are cleared.
		if (events == null) {
			events = new ArrayList<Event>();
		}
		// A null adapter means onActivityCreated has not run yet. Only the latest list is kept,
		// and it is filtered later when setEvents runs again.
		if (this.mAdapter == null) {
			this.mPendingEvents = events;
			return;
		}
		if (this.mType == Type.COMPLETED) {
			events = NewEventUtil.getPastEvents(events);
			// Past events are shown in the reverse of their given order. Example: past events A,
			// B, C become C, B, A.
			Collections.reverse(events);
		} else {
			events = NewEventUtil.getCurrentOrFutureEvents(events);
		}
		this.hideProgress();
		this.mEvents = events;
		this.mAdapter.clear();
		this.mAdapter.addAll(events);
		this.mAdapter.notifyDataSetChanged();
		if (this.pullToRefreshList != null) {
			this.pullToRefreshList.setRefreshing(false);
		}
	}

	@Override
	public void onScrolling(boolean isScrolling) {
		if (this.mAdapter != null) {
			this.mAdapter.isScrolling = isScrolling;
			// Once scrolling stops, the rows are redrawn so the adapter can update them with
			// isScrolling now false.
			if (!isScrolling) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	// called by SwipeRefreshLayout
	@Override
	public void onRefresh() {
		String orgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();
		if (!TextUtils.isEmpty(orgId)) {
			ServiceManager.getDefault().getEventService()
					.getEvents(orgId, ElrenoProxy.getInstance().getEventManager().getCurrentSeasonId(), false, new ServiceCallback<List<Event>>() {

						@Override
						public void onSuccess(List<Event> result) {
							// Ignores a result that arrives after the fragment is no longer valid.
							if (isValid()) {
								if (result != null) {
									result = NewEventUtil.sortEvents(result);
								}
								onRefreshComplete();
								// A null or empty refresh result leaves the current list as it is;
								// only the spinner stops.
								if (result != null && !result.isEmpty()) {
									setEvents(result);
								}
							}
						}

						@Override
						public boolean handleAnyError(TaskError error) {
							showStatusError(R.string.status_msg_generic_error);
							onRefreshComplete();
							return true;
						}
					}, true);
		} else {
			// Without an organization id there is nothing to fetch, so the spinner is stopped
			// right away.
			onRefreshComplete();
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// Before onCreateView the views do not exist; onActivityCreated sets the stored listener.
		this.mOnItemClickListener = listener;
		// The views exist only after onCreateView. Until then the stored listener is applied in
		// onActivityCreated.
		if (this.pullToRefreshList != null && this.eventList != null) {
			this.eventList.setOnItemClickListener(listener);
		}
	}

	protected void onRefreshComplete() {
		if (this.pullToRefreshList != null && this.pullToRefreshList.isRefreshing()) {
			this.pullToRefreshList.setRefreshing(false);
		}
	}
}
