/*
 * Decides where a StatEvent sits in time relative to the device clock, and formats durations and
 * start-time text. isCurrentOrPastEvent checks the display start, moved one hour earlier for
 * non-sporting events. isCurrent adds a cutoff two hours past the end time, and
 * isCurrentOrFutureEvent extends isCurrent to events whose display start is still ahead. The two
 * duration formatters split a count of seconds into hours, minutes and seconds. The text helpers
 * resolve Android string resources, getStartEventString through the ElrenoProxy application
 * context.
 */
package elreno.util;

import android.content.Context;

import com.melrera.fan360.StatEvent;
import com.melrera.fan360.StatEventType;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import elreno.ElrenoProxy;

public final class EventUtil
{
	// two hours after the end time the event is no longer marked as current
	private static final int EVENT_END_TIME_OFFSET = (1000 * 60 * 60 * 2);

	// 1 hr offset before the display start time for non sporting events
	private static final int EVENT_START_TIME_OFFSET = (1000 * 60 * 60 * 1);

	private EventUtil()
	{

	}

	public static boolean isCurrent(StatEvent event)
	{
		boolean isCurrent = false;

		isCurrent = isCurrentOrPastEvent(event);

		if (isCurrent)
		{
			// we now know this is a present or past event.
			long currentTime = System.currentTimeMillis();

			if (event.endTime != null)
			{
				// With no end time, a started event stays current indefinitely. Example: an end
				// time of 20:00 keeps the event current until just before 22:00.
				isCurrent = (currentTime < event.endTime.getTime() + EVENT_END_TIME_OFFSET);
			}
		}

		return (isCurrent);
	}

	public static boolean isCurrentOrPastEvent(StatEvent event)
	{
		// Starts true so that only the null checks and the not-yet-started tests below can clear
		// it.
		boolean isCurrent = true;

		if ((event == null) || (event.displayStartTime == null))
		{
			isCurrent = false;
		}
		else
		{
			long currentTime = System.currentTimeMillis();

			// sporting vs non sporting
			if (event.eventType == StatEventType.SPORTING)
			{
				if (currentTime <= event.displayStartTime.getTime())
				{
					isCurrent = false;
				}
			}
			else
			{
				// Example: a concert displayed at 19:00 counts from just after 18:00, while a
				// sporting event displayed at 19:00 waits until just after 19:00.
				if (currentTime <= event.displayStartTime.getTime() - EVENT_START_TIME_OFFSET)
				{
					isCurrent = false;
				}
			}
		}

		return (isCurrent);
	}

	/**
	 * Compares the year and day-of-year fields of the display start and of now, both in the default
	 * time zone. The event must not be null.
	 */
	public static boolean isEventDay(StatEvent event)
	{
		boolean isToday = false;

		if (event.displayStartTime != null)
		{
			Calendar eventDate = new GregorianCalendar();
			eventDate.setTime(event.displayStartTime);
			int dayOfYear = eventDate.get(Calendar.DAY_OF_YEAR);

			Calendar today = new GregorianCalendar();
			int day = today.get(Calendar.DAY_OF_YEAR);

			isToday = (day == dayOfYear) && (today.get(Calendar.YEAR) == eventDate.get(Calendar.YEAR));
		}

		return (isToday);
	}

	public static boolean isPregame(StatEvent event)
	{
		long currentTime = System.currentTimeMillis();
		// Requires a non-null display start; the start instant itself still counts as pregame.
		long start = event.displayStartTime.getTime();
		return currentTime <= start;
	}

	// Returns a string time of the time passed in
	// in the following format:
	// h:mm:ss
	public static String getTimeString(int time)
	{
		// Integer division already truncates, so floor changes nothing. Example: 3725 gives 1
		// hour, leaving 125, which gives 2 minutes and 5 seconds, shown as 1:02:05; 65 gives 1:05
		// and 5 gives 5.
		int hours = (int) Math.floor(time / (60 * 60));
		time = time - (hours * (60 * 60));
		int min = (int) Math.floor(time / 60);
		time = time - (min * 60);
		int sec = time;
		StringBuilder stringTime = new StringBuilder();
		if (hours > 0)
		{
			stringTime.append(hours).append(':');
		}
		if (min > 0 || hours > 0)
		{
			// Minutes are zero-padded only after an hour field, and seconds whenever a minute
			// field comes before them.
			if (hours > 0)
			{
				if (min < 10)
				{
					stringTime.append('0');
				}
			}
			stringTime.append(min).append(':');
			if (sec < 10)
			{
				stringTime.append('0');
			}
		}
		stringTime.append(sec);
		return stringTime.toString();
	}

	public static String getLongTimeString(int time)
	{
		return getLongTimeString(time, false);
	}

	public static String getLongTimeString(int time, boolean displaySeconds)
	{
		int hours = (int) Math.floor(time / (60 * 60));
		time = time - (hours * (60 * 60));
		int min = (int) Math.floor(time / 60);
		time = time - (min * 60);
		int sec = time;

		// Example: 3725 without seconds becomes 1 h and 3 min; 3599 rounds 59 min 59 s up to 60
		// min, which carries into 1 h and 0 min. A time of 0 without seconds gives an empty
		// string.
		if (!displaySeconds && sec > 0)
		{
			// if we aren't displaying seconds then round up
			min++;
			if (min == 60)
			{
				min = 0;
				hours++;
			}
		}

		StringBuilder stringTime = new StringBuilder();
		if (hours > 0)
		{
			stringTime.append(hours).append(' ').append('h');
			if (displaySeconds)
			{
				stringTime.append(' ').append(',').append(' ');
			}
			else
			{
				stringTime.append(" and ");
			}
		}
		if (min > 0 || hours > 0)
		{
			stringTime.append(min);
			if (!displaySeconds)
			{
				stringTime.append(" min");
			}
			else
			{
				stringTime.append(" min").append(" , and ");
			}
		}
		// With seconds shown, 3725 becomes "1 h , 2 min , and 5 sec " including the trailing
		// space.
		if (displaySeconds)
		{
			stringTime.append(sec).append(" sec ");
		}

		return stringTime.toString();
	}

	public static String getStartEventString(Event thisEvent)
	{
		String time = "";
		if (thisEvent != null && thisEvent.type != null && thisEvent.type.key != null)
		{
			// Any type other than concert, and any sporting subtype other than the three listed,
			// keeps this fallback; a null event, type or key returns an empty string without
			// reading resources.
			int mId = R.string.event_time_other;

			switch (thisEvent.type.key)
			{
				case CONCERT:
					mId = R.string.event_time_concert;
					break;
				case SPORTING:
					if (thisEvent.subType != null && thisEvent.subType.key != null)
						switch (thisEvent.subType.key)
						{
							case BASKETBALL:
							case MENS_COLLEGE_BASKETBALL:
								mId = R.string.event_time_basketball;
								break;
							case SOCCER:
								mId = R.string.event_time_soccer;
								break;
						}
					break;
			}

			time = ElrenoProxy.getInstance().getApplicationContext().getString(mId);
		}
		return time;
	}

	public static boolean isCurrentOrFutureEvent(StatEvent event)
	{
		boolean currentOrFuture = isCurrent(event);

		if (currentOrFuture == false)
		{
			Date checkDate = new Date();

			if (event.displayStartTime != null)
			{
				// An event that is not current but whose display start is after now still counts;
				// one with no display start does not.
				currentOrFuture = event.displayStartTime.after(checkDate);
			}
		}

		return (currentOrFuture);
	}

	public static String getFullTime(Context context, StatEvent elrenoEvent)
	{
		// A missing start time shows the event_tba resource instead of a formatted time.
		if (elrenoEvent.displayStartTime != null)
		{
			return (DateFormatUtil.getTime(context, elrenoEvent.displayStartTime));
		}
		else
		{
			return (context.getResources().getString(R.string.event_tba));
		}
	}
}
