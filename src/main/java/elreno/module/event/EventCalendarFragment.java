package elreno.module.event;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import elreno.module.BaseModuleFragment;
import elreno.view.OnLoadingScrollListener;

/**
 * Calendar page of the events screen: a month grid whose days with events are marked, and below
 * it the events of the picked day. The arrows change the month, and the today button goes back to
 * today. The views are built in code.
 */
public class EventCalendarFragment extends BaseModuleFragment implements OnLoadingScrollListener.ScrollingStateDelegate {

	private static final int DAYS_PER_WEEK = 7;
	private static final int MAX_WEEKS = 6;

	private TextView mMonthName;
	private TextView[][] mDayCells = new TextView[MAX_WEEKS][DAYS_PER_WEEK];
	private LinearLayout[] mWeekRows = new LinearLayout[MAX_WEEKS];
	private ListView mEventList;

	private SimpleEventAdapter mAdapter;

	private List<Event> mEvents = new ArrayList<Event>();
	/**
	 * Events by the day they fall on, keyed by getDayKey. A multi-day event is under each of its
	 * days.
	 */
	private Map<Integer, List<Event>> mEventsByDay = new HashMap<Integer, List<Event>>();

	/**
	 * First day of the month shown, in local time.
	 */
	private Calendar mMonth;
	/**
	 * The picked day, in local time.
	 */
	private Calendar mSelectedDay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Resources res = getResources();
		int dayTextSize = res.getDimensionPixelSize(R.dimen.calendar_day_text_size);
		int labelTextSize = res.getDimensionPixelSize(R.dimen.calendar_day_label_text_size);
		int weekHeight = res.getDimensionPixelSize(R.dimen.calendar_week_min_height);

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Header: previous month, month name, today, next month.
		LinearLayout header = new LinearLayout(getActivity());
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);

		ImageButton previous = new ImageButton(getActivity());
		previous.setImageResource(R.drawable.arrow_left_icon);
		previous.setBackgroundColor(0);
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(addMonths(mMonth, -1));
			}
		});
		header.addView(previous, new LinearLayout.LayoutParams(weekHeight, weekHeight));

		mMonthName = new TextView(getActivity());
		mMonthName.setGravity(Gravity.CENTER);
		mMonthName.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize);
		mMonthName.setTypeface(Typeface.DEFAULT_BOLD);
		header.addView(mMonthName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		// The today button shows today's day number in the calendar frame.
		TextView today = new TextView(getActivity());
		today.setGravity(Gravity.CENTER);
		today.setBackgroundResource(R.drawable.calendar_today_btn_frame);
		today.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
		today.setText(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
		today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToday();
			}
		});
		header.addView(today, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The next arrow is the previous one turned around.
		ImageButton next = new ImageButton(getActivity());
		next.setImageResource(R.drawable.arrow_left_icon);
		next.setRotation(180f);
		next.setBackgroundColor(0);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(addMonths(mMonth, 1));
			}
		});
		header.addView(next, new LinearLayout.LayoutParams(weekHeight, weekHeight));

		root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Day names, starting on the locale's first day of the week.
		LinearLayout dayNames = new LinearLayout(getActivity());
		dayNames.setOrientation(LinearLayout.HORIZONTAL);
		String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
		int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
		for (int i = 0; i < DAYS_PER_WEEK; i++) {
			TextView dayName = new TextView(getActivity());
			dayName.setGravity(Gravity.CENTER);
			dayName.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
			dayName.setTextColor(res.getColor(R.color.month_day_names_color));
			// Calendar's days run from SUNDAY (1) to SATURDAY (7).
			dayName.setText(shortWeekdays[(firstDayOfWeek - 1 + i) % DAYS_PER_WEEK + 1]);
			dayNames.addView(dayName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		root.addView(dayNames, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Six weeks of day cells; showMonth hides the weeks a month does not reach.
		for (int week = 0; week < MAX_WEEKS; week++) {
			LinearLayout row = new LinearLayout(getActivity());
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int day = 0; day < DAYS_PER_WEEK; day++) {
				TextView cell = new TextView(getActivity());
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectDay((Calendar) v.getTag());
					}
				});
				row.addView(cell, new LinearLayout.LayoutParams(0, weekHeight, 1f));
				mDayCells[week][day] = cell;
			}
			root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mWeekRows[week] = row;
		}

		// The picked day's events fill the rest, with a message when it has none.
		FrameLayout listContainer = new FrameLayout(getActivity());
		mEventList = new ListView(getActivity());
		listContainer.addView(mEventList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView noData = new TextView(getActivity());
		noData.setGravity(Gravity.CENTER);
		noData.setText(R.string.no_events_text);
		listContainer.addView(noData, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mEventList.setEmptyView(noData);
		root.addView(listContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Resources res = getResources();
		mAdapter = new SimpleEventAdapter(getActivity(), 0, new ArrayList<Event>());
		mEventList.setAdapter(mAdapter);
		mEventList.setDivider(res.getDrawable(R.drawable.transperent_drawable));
		mEventList.setDividerHeight(res.getDimensionPixelSize(R.dimen.event_list_divider_height));
		mEventList.setSelector(new ColorDrawable(0));
		mEventList.setOnScrollListener(new OnLoadingScrollListener(this, false));
		mEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Event event = (Event) parent.getAdapter().getItem(position);
				// The key "mEventId" must match the key EventPreviewActivity reads.
				startActivity(new Intent(getActivity(), EventPreviewActivity.class).putExtra("mEventId", event.id));
			}
		});

		// Events set before the views existed are shown now.
		showToday();
	}

	/**
	 * Called on every reload. The events may arrive before the views exist; they are kept and
	 * shown once the views are built. Null counts as no events.
	 */
	public void setEvents(List<Event> events) {
		mEvents = events != null ? events : new ArrayList<Event>();
		mEventsByDay = groupByDay(mEvents);

		if (mAdapter != null) {
			showMonth(mMonth);
			selectDay(mSelectedDay);
		}
	}

	@Override
	public void onScrolling(boolean isScrolling) {
		if (mAdapter != null) {
			// When scrolling stops, the rows are redrawn so they load their images.
			mAdapter.isScrolling = isScrolling;
			if (!isScrolling) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void showToday() {
		Calendar today = getDay(Calendar.getInstance());
		showMonth(today);
		selectDay(today);
	}

	/**
	 * Shows the month of the given day. When it is not the month already shown, the pick moves to
	 * today if the month holds it, else to the month's first day with events, else to the 1st.
	 */
	private void showMonth(Calendar dayInMonth) {
		Calendar month = getDay(dayInMonth);
		month.set(Calendar.DAY_OF_MONTH, 1);
		boolean monthChanged = mMonth == null || getDayKey(mMonth) != getDayKey(month);
		mMonth = month;

		mMonthName.setText(DateUtils.formatDateTime(getActivity(), mMonth.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR));

		// Cells before the 1st, back to the first day of the week, stay empty.
		int leadingCells = (mMonth.get(Calendar.DAY_OF_WEEK) - mMonth.getFirstDayOfWeek() + DAYS_PER_WEEK) % DAYS_PER_WEEK;
		int daysInMonth = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		int todayKey = getDayKey(Calendar.getInstance());
		Calendar day = (Calendar) mMonth.clone();

		for (int week = 0; week < MAX_WEEKS; week++) {
			mWeekRows[week].setVisibility(week * DAYS_PER_WEEK < leadingCells + daysInMonth ? View.VISIBLE : View.GONE);
			for (int weekDay = 0; weekDay < DAYS_PER_WEEK; weekDay++) {
				TextView cell = mDayCells[week][weekDay];
				int dayOfMonth = week * DAYS_PER_WEEK + weekDay - leadingCells + 1;
				if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
					cell.setText(null);
					cell.setTag(null);
					cell.setEnabled(false);
					cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					continue;
				}

				day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				int key = getDayKey(day);
				cell.setText(String.valueOf(dayOfMonth));
				cell.setTag(day.clone());
				cell.setEnabled(true);
				cell.setTextColor(getResources().getColor(key == todayKey
						? R.color.mini_month_today_outline_color : R.color.month_mini_day_number));
				cell.setTypeface(key == todayKey ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
				// Days with events get a dot under the number.
				cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, mEventsByDay.containsKey(key) ? R.drawable.green_dot : 0);
			}
		}

		if (monthChanged) {
			selectDay(getFirstDayToSelect());
		} else {
			markSelectedDay();
		}
	}

	private Calendar getFirstDayToSelect() {
		Calendar today = getDay(Calendar.getInstance());
		if (today.get(Calendar.YEAR) == mMonth.get(Calendar.YEAR) && today.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH)) {
			return today;
		}

		Calendar day = (Calendar) mMonth.clone();
		int daysInMonth = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int dayOfMonth = 1; dayOfMonth <= daysInMonth; dayOfMonth++) {
			day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			if (mEventsByDay.containsKey(getDayKey(day))) {
				return day;
			}
		}
		return (Calendar) mMonth.clone();
	}

	/**
	 * Picks the day and lists its events. Empty cells pass null, which is ignored.
	 */
	private void selectDay(Calendar day) {
		if (day == null) {
			return;
		}
		mSelectedDay = getDay(day);
		markSelectedDay();

		List<Event> dayEvents = mEventsByDay.get(getDayKey(mSelectedDay));
		mAdapter.clear();
		if (dayEvents != null) {
			mAdapter.addAll(dayEvents);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void markSelectedDay() {
		int selectedKey = mSelectedDay != null ? getDayKey(mSelectedDay) : -1;
		for (TextView[] week : mDayCells) {
			for (TextView cell : week) {
				Calendar day = (Calendar) cell.getTag();
				if (day != null && getDayKey(day) == selectedKey) {
					cell.setBackgroundColor(getResources().getColor(R.color.month_selected_week_bgcolor));
				} else {
					cell.setBackgroundColor(0);
				}
			}
		}
	}

	/**
	 * Files each event under its day: the local day of its start time, or the day of its start
	 * date, which is given in UTC. A multi-day event with an end is filed under every day up to
	 * its end's day. Events with neither start are left out.
	 */
	private static Map<Integer, List<Event>> groupByDay(List<Event> events) {
		Map<Integer, List<Event>> byDay = new HashMap<Integer, List<Event>>();
		for (Event event : events) {
			Calendar day;
			if (event.startDateTime != null) {
				day = Calendar.getInstance();
				day.setTime(event.startDateTime);
			} else if (event.startDate != null) {
				day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				day.setTime(event.startDate);
			} else {
				continue;
			}

			int lastKey = getDayKey(day);
			if (event.multiDay && event.displayEndTime != null) {
				Calendar end = (Calendar) day.clone();
				end.setTime(event.displayEndTime);
				lastKey = Math.max(lastKey, getDayKey(end));
			}

			while (getDayKey(day) <= lastKey) {
				int key = getDayKey(day);
				List<Event> dayEvents = byDay.get(key);
				if (dayEvents == null) {
					dayEvents = new ArrayList<Event>();
					byDay.put(key, dayEvents);
				}
				dayEvents.add(event);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return byDay;
	}

	/**
	 * The calendar date of the given calendar as yyyymmdd with a zero-based month, so keys sort
	 * by date and compare across time zones.
	 */
	private static int getDayKey(Calendar day) {
		return day.get(Calendar.YEAR) * 10000 + day.get(Calendar.MONTH) * 100 + day.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * A local calendar at the start of the given calendar's date.
	 */
	private static Calendar getDay(Calendar calendar) {
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		return day;
	}

	private static Calendar addMonths(Calendar month, int months) {
		Calendar result = (Calendar) month.clone();
		result.add(Calendar.MONTH, months);
		return result;
	}
}
