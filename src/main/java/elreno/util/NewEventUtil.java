/*
 * Sorts events into current, past or future against the system clock, formats their dates through
 * DateFormatUtil, sorts event lists and attaches stat events. An event comes in one of two shapes:
 * a startDateTime with a time, or only a startDate, which is shown with a TBA time; most methods
 * test startDateTime first. isCurrentOrPastEvent decides whether an event has started, isCurrent
 * also drops events that ended more than two hours ago, and isCurrentOrFutureEvent adds events not
 * yet started; the list filters build on these three checks.
 */
package elreno.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.melrera.fan360.StatEvent;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.EventTypeCode;
import com.melrera.elreno.fan360.events.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import elreno.ElrenoProxy;

public class NewEventUtil {

	/**
	 * Both offsets are in milliseconds: 7,200,000 and 3,600,000.
	 */
	private static final int EVENT_END_TIME_OFFSET = 2 * 60 * 60 * 1000; // 2 hours
	private static final int EVENT_START_TIME_OFFSET = 60 * 60 * 1000; // 1 hour
	
	/**
	 * Returns false whenever startDateTime is null, even if startDate is set, so a date-only event
	 * never counts as started here. For a non-sporting event starting at 19:00, the check is true
	 * from just after 18:00:00.000, because the comparison is strict.
	 */
	public static boolean isCurrentOrPastEvent(Event event) {
		boolean isCurrent = false;
		if (event.startDateTime != null) {
			long now = System.currentTimeMillis();
			if (event.type.key == EventTypeCode.SPORTING) {
				// Sporting event counts as current once it has started, to the millisecond.
				if (now > event.startDateTime.getTime()) {
					isCurrent = true;
				}
			} else {
				// Non-sporting events are considered current from 1 hour before their start time.
				if (now > event.startDateTime.getTime() - EVENT_START_TIME_OFFSET) {
					isCurrent = true;
				}
			}
		}
		return isCurrent;
	}

	/**
	 * An event stays current from its start until endDateTime plus two hours; an event ending at
	 * 21:00 stops being current at exactly 23:00 because the test is >=. With no endDateTime, an
	 * event stays current for good once it has started.
	 */
	public static boolean isCurrent(Event event) {
		boolean isCurrent = isCurrentOrPastEvent(event);
		if (isCurrent) {
			long now = System.currentTimeMillis();
			if (event.endDateTime != null) {
				if (now >= event.endDateTime.getTime()+EVENT_END_TIME_OFFSET) {
					isCurrent = false; // Event ended more than 2 hours ago, discount
				}
			}
		}
		return isCurrent;
	}

	/**
	 * Counts as future when now is strictly before startDateTime, or before startDate when there
	 * is no time. An event with neither date returns false, so getPastEvents places it in the past
	 * list.
	 */
	public static boolean isCurrentOrFutureEvent(Event event) {
		if (isCurrent(event)) {
			return true;
		}
		boolean isFuture = false;
		long now = System.currentTimeMillis();
		if (event.startDateTime != null) {
			if (new Date(now).before(event.startDateTime)) {
				isFuture = true;
			}
		} else if (event.startDate != null) {
			if (new Date(now).before(event.startDate)) {
				isFuture = true;
			}
		}

		return isFuture;
	}

	/**
	 * Both calendars use the default time zone, so "today" means the device's local day, matched
	 * on day-of-year and year. Date-only events return false.
	 */
	public static boolean isEventDay(Event event) {
		boolean isDay = false;
		if (event.startDateTime!=null) {
			GregorianCalendar eventCal = new GregorianCalendar();
			eventCal.setTime(event.startDateTime);
			int eventDay = eventCal.get(Calendar.DAY_OF_YEAR);
			int eventYear = eventCal.get(Calendar.YEAR);
			GregorianCalendar todayCal = new GregorianCalendar();
			int todayDay = todayCal.get(Calendar.DAY_OF_YEAR);
			if (todayDay == eventDay && todayCal.get(Calendar.YEAR) == eventYear) {
				isDay =  true;
			}
		}
		return isDay;
	}

	/**
	 * Timed events get the full date and time. Date-only events get the long date, an en dash and
	 * the TBA string. The result is null when neither date is set.
	 */
	public static String getEventLongDateTimeStringNoEndTime(Context con, Event event) {
		String dateTimeText = null;
		if (event.startDateTime != null) {
			dateTimeText = DateFormatUtil.getLongDateTimeNormal(con, event.startDateTime);
		} else if (event.startDate != null) {
			StringBuilder sb = new StringBuilder(DateFormatUtil.getLongDate(con, event.startDate, true));
			sb.append(' ').append('\u2013').append(' ');
			sb.append(LocalizedStringUtil.getStringResource(R.string.event_tba));
			dateTimeText = sb.toString();
		}
		return dateTimeText;
	}

	/**
	 * A range format is used only when displayEndTime is set: timed events choose the multiday or
	 * same-day form by multiDay, while date-only events use a range only when multiDay is also
	 * true. Every other case falls back to the no-end-time form, which can return null.
	 */
	public static String getEventLongDateTimeString(Context con, Event event) {
		String dateTimeText;
		if(event.startDateTime != null) {
			dateTimeText = event.displayEndTime != null
					? event.multiDay
					? DateFormatUtil.getLongDateTimeMultiday(con, event.startDateTime, event.displayEndTime)
					: DateFormatUtil.getLongDateTimeSameDay(con, event.startDateTime, event.displayEndTime)
					: getEventLongDateTimeStringNoEndTime(con, event);
		} else if (event.startDate != null) {
			dateTimeText = event.displayEndTime != null && event.multiDay
					? DateFormatUtil.getLongDateTimeMultiday(con, event.startDate, event.displayEndTime, true)
					: getEventLongDateTimeStringNoEndTime(con, event);
		} else {
			dateTimeText = getEventLongDateTimeStringNoEndTime(con, event);
		}
		return dateTimeText;
	}
	
	/**
	 * Same shape as the long form, but date-only events use the short date before " – TBA", and
	 * the result is null when no date is set.
	 */
	public static String getEventMediumDateTimeString(Context con, Event event) {
		String dateTimeText = null;
		if(event.startDateTime != null) {
			dateTimeText = DateFormatUtil.getMediumDateTime(con, event.startDateTime);
		} else if (event.startDate != null) {
			StringBuilder sb = new StringBuilder(DateFormatUtil.getShortDate(con, event.startDate));
			sb.append(' ').append('\u2013').append(' ');
			sb.append(LocalizedStringUtil.getStringResource(R.string.event_tba));
			dateTimeText = sb.toString();
		}
		return dateTimeText;
	}

	// Get full time string i.e. 11:30 AM
	public static String getFullTime(Context con, Event event) {
		String time = null;
		if(event.startDateTime != null) {
			time = DateFormatUtil.getTime(con, event.startDateTime);
		} else if (event.startDate != null) {
			// TBA is returned only when a date exists; with no date at all the result stays null.
			time = LocalizedStringUtil.getStringResource(R.string.event_tba);
		}
		return time;
	}
	
	// Get full day, i.e. Monday
	public static String getDayFull(Event event) {
		String dayfull = null;
		if(event.startDateTime != null) {
			dayfull = DateFormatUtil.getDayFull(event.startDateTime);
		} else if (event.startDate != null) {
			dayfull = DateFormatUtil.getDayFull(event.startDate, false);
		}
		return dayfull;
	}
	
	// Get normal formatted date, i.e. 5/11/2012
	public static String getNormalDate(Context con, Event event) {
		String date = null;
		if(event.startDateTime != null) {
			date = DateFormatUtil.getNumericDate(con, event.startDateTime);
		} else if (event.startDate != null) {
			date = DateFormatUtil.getNumericDate(con, event.startDate, true);
		}
		return date;
	}

	/**
	 * Two timed events compare by instant. If either one is date-only, both are compared by their
	 * year, month and day fields, and on the same date the timed event comes first. Date-only
	 * Times are set in UTC so the stored calendar date is not shifted by the local zone. Ties go
	 * to the lowercased primary names. A null event sorts before a non-null one.
	 */
	private static final Comparator<Event> mSortEvents = new Comparator<Event>() {
		
		@Override
		public int compare(Event lhs, Event rhs) {
			int result = 0;
		    if (lhs != null && rhs != null) {
		       Time et1 = null;
		       Time et2 = null;
		       
		       // Events without a start time are treated as all-day, in UTC
		       if (lhs.startDateTime != null) {
		    	   et1 = new Time();
		    	   et1.set(lhs.startDateTime.getTime());
		       } else {
		    	   et1 = new Time(Time.TIMEZONE_UTC);
		    	   et1.set(lhs.startDate.getTime());
		    	   et1.allDay = true;
		       }
		       if (rhs != null && rhs.startDateTime != null) {
		    	   et2 = new Time();
		    	   et2.set(rhs.startDateTime.getTime());
		       } else {
		    	   et2 = new Time(Time.TIMEZONE_UTC);
		    	   et2.set(rhs.startDate.getTime());
		    	   et2.allDay = true;
		       }
		       
		       // check to see if either are all-day, in which case we just care about month/day/year
		       if (!et1.allDay && !et2.allDay) {
		    	   result = Time.compare(et1, et2);
		       } else {
		    	   result = Integer.valueOf(et1.year).compareTo(et2.year);
		    	   if (result == 0) {
		    		   result = Integer.valueOf(et1.month).compareTo(et2.month);
		    		   if (result == 0) {
		    			   result = Integer.valueOf(et1.monthDay).compareTo(et2.monthDay);
		    			   if (result == 0) {
		    				   // date is equal, an all-day event sorts after a timed one
		    				   if (et1.allDay && !et2.allDay) {
		    					   result = 1;
		    				   } else if (et2.allDay && !et1.allDay) {
		    					   result = -1;
		    				   }
		    			   }
		    		   }
		    	   }
		       }

		       // If times are equal, sort alpha by event names
		       if (result == 0) {
		    	   String s1 = LocalizedStringUtil.getString(lhs.primaryName).toLowerCase(Locale.US);
		    	   String s2 = LocalizedStringUtil.getString(rhs.primaryName).toLowerCase(Locale.US);
		    	   result = s1.compareTo(s2);
		       }
		    }
		    else if (lhs != null) {
		      result = 1;
		    }
		    else if (rhs != null) {
		      result = -1;
		    }
		    return result;
		}
	};

	/**
	 * Sorts the caller's list in place and returns that same list.
	 */
	public static List<Event> sortEvents(List<Event> events) {
		Collections.sort(events, mSortEvents);
		return events;
	}
	
	public static String getCalendarDialogDay(Context con, Event event) {
		String date = null;
		if(event.startDateTime != null) {
			date = DateFormatUtil.getLongDate(con, event.startDateTime);
		} else if (event.startDate != null) {
			date = DateFormatUtil.getLongDate(con, event.startDate, false);
		}
		return date;
	}
	
	/**
	 * Keeps each event for which isCurrentOrFutureEvent holds; getPastEvents keeps the remaining
	 * ones. A null list yields an empty one.
	 */
	public static List<Event> getCurrentOrFutureEvents(List<Event> events) {
		List<Event> curFuture = new ArrayList<>();
		if (events != null) {
			for (Event e: events) {
				if (NewEventUtil.isCurrentOrFutureEvent(e)) {
					curFuture.add(e);
				}
			}
		}
		return curFuture;
	}
	
	public static List<Event> getPastEvents(List<Event> events) {
		List<Event> past = new ArrayList<>();
		if (events != null) {
			for (Event e: events) {
				if (!NewEventUtil.isCurrentOrFutureEvent(e)) {
					past.add(e);
				}
			}
		}
		return past;
	}

	/**
	 * Leaves out in-progress events and, for non-sporting ones, events within an hour of their
	 * start. Events without a startDateTime are always included, because isCurrentOrPastEvent is
	 * false for them.
	 */
	public static List<Event> getFutureEvents(List<Event> events) {
		List<Event> future = new ArrayList<>();
		if (events != null) {
			for (Event e : events) {
				if (!NewEventUtil.isCurrentOrPastEvent(e)) {
					future.add(e);
				}
			}
		}
		return future;
	}
	
	/**
	 * For each stat event, the loop stops at the first event whose stat event id matches. If
	 * several events share an id, only the first one is linked; events without an alias are
	 * skipped.
	 */
	public static void combineEventList(List<Event> events, List<StatEvent> statEvents) {
		// Link each event to its matching stat event, using the stat event alias of the event.
		if (events != null && statEvents != null) {
			for (StatEvent statEvent : statEvents) {
				for (Event e : events) {
					if (e.hasStatEventAlias() && e.getStatEventId().equals(statEvent.id)) {
						e.statEvent = statEvent;
						break;
					}
				}
			}
		}
	}

	/**
	 * True only when the event has a non-empty venueId equal to the app's venue id; a null venue
	 * id from the manager gives false.
	 */
	public static boolean inAppVenue(Event event) {
		String clientVenue = ElrenoProxy.getInstance().getVenueManager().getVenueId();
		return !TextUtils.isEmpty( event.venueId ) && clientVenue != null && event.venueId.equals( clientVenue );
	}

}
