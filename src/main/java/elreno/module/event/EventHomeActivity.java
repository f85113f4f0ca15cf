/*
 * Shows an organization's events for the current season in three swipeable tabs: a calendar page,
 * an upcoming list and a completed list. onPostCreate sets up the pager and tab strip, takes the
 * tab order from the intent, and requests the events. A non-empty result is sorted and passed to
 * setEvents, which builds the pages once and hands the same full list to every fragment. An empty
 * result or a failed request shows the no-events message instead. The options menu can add future
 * events to the device calendar: each event is first checked for a duplicate and inserted only if
 * none exists, and a shared counter shows one toast after every event has been handled.
 */
package elreno.module.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.ConfigValueTypeCode;
import com.melrera.elreno.fan360.enums.EventDefaultViewType;
import com.melrera.elreno.fan360.events.Event;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import elreno.ElrenoProxy;
import elreno.manager.ServiceManager;
import elreno.module.ModuleActivity;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.NewEventUtil;
import elreno.view.PagerSlidingTabStrip;
import elreno.view.StatusToast;
import elreno.view.TabsAdapter;

public class EventHomeActivity extends ModuleActivity {

	private Menu mMenu;
    private TabsAdapter mAdapter;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private View pagerContainer;
	private TextView noData;

	private EventCalendarFragment mEventCalendarFragment;
	private EventListFragment mUpcomingEventListFragment;
	private EventListFragment mCompletedEventListFragment;
	/**
	 * Sets the tab order: CALENDAR puts the calendar page first, and LIST puts the two list pages
	 * first. onPostCreate replaces it with the intent's DEFAULT_VIEW extra when one is present.
	 */
	private EventDefaultViewType mType = EventDefaultViewType.CALENDAR;
	/**
	 * Holds the sorted list from the last successful load. The add-to-calendar action reads future
	 * events from it.
	 */
	private List<Event> mEvents;
	/**
	 * Makes sure initPages adds pages to the adapter only once, even if setEvents runs again.
	 */
	private boolean mInitialized;

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		this.tabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.tabStrip);
		this.pagerContainer = this.findViewById(R.id.pagerContainer);
		this.noData = (TextView) this.findViewById(R.id.noData);
		// Asks the framework to rebuild the options menu, which runs onCreateOptionsMenu.
		invalidateOptionsMenu();
	}

	/**
	 * Overrides the default view for this activity.
	 */
	@Override
	public int getContentResourceID() {
		return R.layout.event_home;
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		this.mInitialized = false;
		showProgress();
		this.mAdapter = new TabsAdapter(this, tabStrip);
		this.viewPager.setAdapter(mAdapter);
		// With three pages, a limit of 2 keeps every page within reach of the current one. All
		// three fragments therefore stay attached while another tab is shown.
		this.viewPager.setOffscreenPageLimit(2);
		this.tabStrip.setShouldExpand(false);
		this.tabStrip.setViewPager(viewPager);

		this.tabStrip.setIndicatorColor(getResources().getColor(R.color.call_to_action_highlight));
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey(ConfigValueTypeCode.DEFAULT_VIEW.toString())) {
			// The extra must be the exact name of an EventDefaultViewType constant; any other
			// string makes valueOf throw.
			this.mType = EventDefaultViewType.valueOf(getIntent().getExtras().getString(ConfigValueTypeCode.DEFAULT_VIEW.toString()));
		}

		String orgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();
		// No request is made with an empty organization id, so the screen keeps showing progress.
		if (!TextUtils.isEmpty(orgId)) {
			ServiceManager.getDefault().getEventService().getEvents(orgId, ElrenoProxy.getInstance().getEventManager().getCurrentSeasonId(), false, new ServiceCallback<List<Event>>() {

				@Override
				public void onSuccess(List<Event> result) {
					// Ignores results that arrive after the activity has started finishing.
					if (!isFinishing()) {
						if (result == null || result.isEmpty()) {
							// A null or empty result goes down the same no-events path as a failed
							// request.
							handleAnyError(null);
						} else {
							List<Event> list = NewEventUtil.sortEvents(result);
							setEvents(list);
						}
					}
				}

				@Override
				public boolean handleAnyError(TaskError error) {
					showNoEventsView();
					return true;
				}
			}, false);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		// Reuses the event_share menu and removes its share item, so the add-to-calendar action
		// handled below is what remains.
		inflater.inflate(R.menu.event_share, menu);
		// remove share action
		menu.removeItem(R.id.action_share);

		MenuItem calendarItem = menu.findItem(R.id.action_add_calendar);
		calendarItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				onMenuInsertEventsToCalendar();
				return true;
			}
		});

		this.mMenu = menu;

		return true;
	}

	private void onMenuInsertEventsToCalendar() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.event_add_to_calendar_title)
				.setMessage(R.string.event_add_upcoming_to_calendar_message)
				.setNegativeButton(R.string.dialog_negative_no, null)
				.setPositiveButton(R.string.dialog_positive_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addUpcomingEventsToCalendar(NewEventUtil.getFutureEvents(mEvents));
					}
				});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * List of upcoming (future) events to be added to device's calendar.
	 *
	 * @param events
	 */
	private void addUpcomingEventsToCalendar(List<Event> events) {
		// The counter starts at the number of events, and each event lowers it exactly once,
		// either as a duplicate or after its insert. Example: with three events and one already in
		// the calendar, the counter goes 3 to 2 for the duplicate, then 2 to 1 and 1 to 0 as the
		// inserts finish, and the toast appears at 0. An empty list starts the counter at 0 and
		// starts no calls, so no toast is shown.
		final AtomicInteger insertCounter = new AtomicInteger(events.size());
		for (final Event event : events) {
			addUpcomingEventToCalendarWithDuplicateCheck(event, insertCounter);
		}
	}

	/**
	 * Asynchronously inserts the event into the device's calendar. Each 'onInsertComplete' callback
	 * decreases the insert counter; the toast is shown once all insertions have been accounted for.
	 *
	 * @param event the event to be added to the calendar.
	 * @param insertCounter keeps track of the number of pending asynch calls.
	 */
	private void addUpcomingEventToCalendar(Event event, final AtomicInteger insertCounter) {

		CalendarAsyncQueryHandler query = new CalendarAsyncQueryHandler(this, new CalendarAsyncQueryHandler.CalendarAsyncQueryListener() {
			@Override
			public void onInsertComplete(int token, Object cookie, Uri uri) {
				decreaseInsertUpcomingEventCounterAndShowToast(insertCounter);
			}

			@Override
			public void onUpdateComplete(int token, Object cookie, int result) {}

			@Override
			public void onQueryComplete(int token, Object cookie, Cursor cursor) {}

			@Override
			public void onDeleteComplete(int token, Object cookie, int result) {}
		});

		query.startInsert(0, null, event, 1);
	}

	/**
	 * Asynchronously queries the device's calendar for a duplicate of the event. The 'onQueryComplete'
	 * callback inserts the event only if no duplicate was found.
	 *
	 * @param event the event to be added to the calendar.
	 * @param insertCounter keeps track of the number of pending asynch calls.
	 */
	private void addUpcomingEventToCalendarWithDuplicateCheck(final Event event, final AtomicInteger insertCounter) {

		CalendarAsyncQueryHandler query = new CalendarAsyncQueryHandler(this, new CalendarAsyncQueryHandler.CalendarAsyncQueryListener() {
			@Override
			public void onInsertComplete(int token, Object cookie, Uri uri) {}

			@Override
			public void onUpdateComplete(int token, Object cookie, int result) {}

			@Override
			public void onQueryComplete(int token, Object cookie, Cursor cursor) {

				if (cursor != null) {

					// An empty cursor means no matching calendar entry. The event is inserted, and
					// that insert's callback lowers the counter instead of this branch.
					if (!cursor.moveToFirst()) {
						addUpcomingEventToCalendar(event, insertCounter);
					} else {
						// Do not add duplicate entry to calendar because it already exists on it!
                        decreaseInsertUpcomingEventCounterAndShowToast(insertCounter);
                    }
	            }
			}

			@Override
			public void onDeleteComplete(int token, Object cookie, int result) {}
		});

		query.startQueryForDuplicate(0, null, event, 1);
	}

	/**
	 * For consistency, we will decrease the insertCounter and show a notification even if the event already exists in the device's calendar.
	 *
	 * @param insertCounter counts the number of asynch operations
	 */
	private void decreaseInsertUpcomingEventCounterAndShowToast(final AtomicInteger insertCounter) {
		// Only the call that brings the counter to exactly zero shows the toast, so it appears
		// once for the whole batch.
		int counter = insertCounter.decrementAndGet();
		if (counter == 0) {
			StatusToast.showInfo(this, R.string.event_added_to_calendar_plural);

		}
	}

	private void showNoEventsView() {
		this.hideProgress();
		// Hides the whole pager and shows the no-events text with its icon drawn below it.
		this.pagerContainer.setVisibility(View.GONE);
		this.noData.setVisibility(View.VISIBLE);
		this.noData.setText(R.string.no_events_text);
		this.noData.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.no_events_icon);
	}

	/**
	 * Hides progress and stores the list. On the first call it shows the tab strip and builds the
	 * pages, then passes the full list to each fragment. Each list fragment filters the list for
	 * its own type.
	 */
	public void setEvents(List<Event> events) {
		this.hideProgress();
		this.mEvents = events;
		if (!this.mInitialized) {
			this.tabStrip.setVisibility(View.VISIBLE);
			this.initPages();
		}
		this.setUpcomingListEvents();
		this.setCalendarEvents();
		this.setCompletedListEvents();
	}

	private void initPages() {
		this.mEventCalendarFragment = getEventCalendarFragment();
		this.mUpcomingEventListFragment = getUpcomingEventListFragment();
		this.mCompletedEventListFragment = getCompletedEventListFragment();

		// Both cases add the same three fragments; only the order of the tabs differs.
		switch (mType) {
			case CALENDAR:
				this.mAdapter.addPage(getString(R.string.calendar_tab_calendar), mEventCalendarFragment);
				this.mAdapter.addPage(getString(R.string.calendar_tab_upcoming), mUpcomingEventListFragment);
				this.mAdapter.addPage(getString(R.string.calendar_tab_completed), mCompletedEventListFragment);
				break;
			case LIST:
				this.mAdapter.addPage(getString(R.string.calendar_tab_upcoming), mUpcomingEventListFragment);
				this.mAdapter.addPage(getString(R.string.calendar_tab_completed), mCompletedEventListFragment);
				this.mAdapter.addPage(getString(R.string.calendar_tab_calendar), mEventCalendarFragment);
				break;
		}
		this.mInitialized = true;
	}

	private void setCompletedListEvents() {
		if (this.mCompletedEventListFragment != null) {
			this.mCompletedEventListFragment.setEvents(mEvents);
			// The click listener is set again on every call, which matters because the fragment
			// may store it until its views exist.
			this.mCompletedEventListFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onCompletedItemClicked(parent, view, position, id);
				}
			});
		}
	}

	public void onCompletedItemClicked(AdapterView<?> parent, View view, int position, long id) {
		Event event = (Event) parent.getAdapter().getItem(position);
		// The preview screen receives the event id under the "mEventId" extra.
		startActivity(new Intent(this, EventPreviewActivity.class).putExtra("mEventId", event.id));
	}

	private void setCalendarEvents() {
		if (this.mEventCalendarFragment != null) {
			this.mEventCalendarFragment.setEvents(mEvents);
		}
	}

	private void setUpcomingListEvents() {
		if (this.mUpcomingEventListFragment != null) {
			this.mUpcomingEventListFragment.setEvents(mEvents);
			this.mUpcomingEventListFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Event event = (Event) parent.getAdapter().getItem(position);
					// Opens the same preview screen as completed items do, with the id under the
					// same "mEventId" key.
					startActivity(new Intent(EventHomeActivity.this, EventPreviewActivity.class).putExtra("mEventId", event.id));
				}
			});
		}
	}

	/**
	 * An overridable factory for the calendar page.
	 */
	protected EventCalendarFragment getEventCalendarFragment() {
		return new EventCalendarFragment();
	}

	/**
	 * An overridable factory shared by the upcoming and completed pages; each caller then adds its
	 * own type argument.
	 */
	protected EventListFragment getEventListFragment() {
		return new EventListFragment();
	}

	private EventListFragment getUpcomingEventListFragment() {
		EventListFragment frag = this.getEventListFragment();
		Bundle args = new Bundle();
		// EventListFragment.parseArguments reads this value to decide whether the page keeps
		// upcoming or past events.
		args.putSerializable(EventListFragment.TYPE_KEY, EventListFragment.Type.UPCOMING);
		frag.setArguments(args);
		return frag;
	}

	private EventListFragment getCompletedEventListFragment() {
		EventListFragment frag = this.getEventListFragment();
		Bundle args = new Bundle();
		args.putSerializable(EventListFragment.TYPE_KEY, EventListFragment.Type.COMPLETED);
		frag.setArguments(args);
		return frag;
	}
}
