package elreno.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

import elreno.ElrenoProxy;

/**
 * The pattern-based methods share two SimpleDateFormat instances and rewrite their pattern on
 * every call, so they must not be used from several threads at once.
 */
public final class DateFormatUtil {
	
	private static SimpleDateFormat localFormatter;
	private static SimpleDateFormat utcFormater;
	
	static{
		// The locale is read once, when the class loads, so later locale changes do not reach
		// localFormatter. Loading the class needs ElrenoProxy to return a non-null application
		// context.
		Locale locale = ElrenoProxy.getInstance().getApplicationContext().getResources().getConfiguration().locale;
		localFormatter = new SimpleDateFormat("", locale);
		utcFormater = new SimpleDateFormat("", Locale.US);
		// The empty patterns are replaced by applyPattern before every format call.
		utcFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	private DateFormatUtil(){}
	
	public static String getLongDateTimeNormal(Context ctx, Date date){
		return DateUtils.formatDateTime(ctx, date.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_TIME | DateUtils.FORMAT_ABBREV_MONTH);
	}
	
	public static String getLongDateTimeMultiday(Context ctx, Date started, Date ended) {
		return getLongDateTimeMultiday(ctx, started, ended, false);
	}

	/**
	 * Returns the weekdays for a particular date range.
	 * @param ctx
	 * @param started
	 * @param ended
	 * @return
	 */
	public static String getLongDateTimeMultiday(Context ctx, Date started, Date ended, boolean utc) {
		
		int flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_WEEKDAY;
		if(!utc){
			return DateUtils.formatDateRange(ctx, started.getTime(), ended.getTime(), flags);
		} else {
			 // formatDateRange appends to the Formatter it is given, so each call gets a fresh one
			 // to keep output from piling up.
			 Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
			 return DateUtils.formatDateRange(ctx, f, started.getTime(), ended.getTime(), flags, "UTC").toString();
		}
	}
	
	/**
	 * Returns the date and time for a particular day. (e.g. 'Mon, Sep 29 7:30pm - 9:30 pm').
	 * @param ctx
	 * @param started
	 * @param ended
	 * @return
	 */
	public static String getLongDateTimeSameDay(Context ctx, Date started, Date ended) {
		final int flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME;
		return DateUtils.formatDateRange(ctx, started.getTime(), ended.getTime(), flags);
	}
	
	/**
	 * Returns a long-version of the date. (e.g. 'Monday, Sep 29').
	 * @param ctx The context.
	 * @param forDate The date of which we seek.
	 * @return The long-version of the date.
	 */
	public static String getLongDate(Context ctx, Date forDate) {		
		return getLongDate(ctx, forDate, false);
	}
	
	/**
	 * Returns a long-version of the date. (e.g. 'Monday, Sep 29').
	 * @param ctx
	 * @param forDate
	 * @param utc
	 * @return The long-version of the date.
	 */
	public static String getLongDate(Context ctx, Date forDate, boolean utc) {
		int flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
		if(!utc){
			return DateUtils.formatDateTime(ctx, forDate.getTime(), flags);
		} else {
			 Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
			 // Start and end are the same instant, so the range prints as a single date in UTC.
			 return DateUtils.formatDateRange(ctx, f, forDate.getTime(), forDate.getTime(), flags, "UTC").toString();
		}
	}
	
	/**
	 * Returns a short-version of the day. (e.g. 'Feb. 11').
	 * @param ctx
	 * @param date
	 * @return short date in the format of 'MMM. D'
	 */
	public static String getShortDate(Context ctx, Date date) {
		return DateUtils.formatDateTime(ctx, date.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
	}	
	
	/**
	 * Returns a medium-version of the date and time. (e.g. 'Sep 29, 7:30 pm').
	 * @param ctx The context.
	 * @param forDate The date of which we seek.
	 * @return The medium-version of the date.
	 */
	public static String getMediumDateTime(Context ctx, Date forDate) {
		return DateUtils.formatDateTime(ctx, forDate.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
	}
	
	/**
	 * Returns the date with year, formatted in UTC. (e.g. 'Feb 11, 1982').
	 * @param ctx
	 * @param date
	 * @return date with abbreviated month and year
	 */
	public static String getBirthDate(Context ctx, Date date) {		
		Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
		// Formatting in UTC keeps a date stored at UTC midnight from shifting to the previous day
		// in zones west of UTC.
		return DateUtils.formatDateRange(ctx, f, date.getTime(), date.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR, "UTC").toString();
	}
	
	/**
	 * Returns the locale-specific short formatted time. (e.g. 2:30 pm / 14:30).
	 * @param ctx The context.
	 * @param forDate The date of which we seek.
	 * @return The formatted time.
	 */
	public static String getTime(Context ctx, Date forDate){
		// Uses the default locale and time zone rather than ctx, and ignores the device's 24-hour
		// setting.
		DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT);
		return formatter.format(forDate);
	}
	
	/**
	 * Formats a Date object to string using the given context to determine formats.
	 * ex: 6/11/2013 06:10:30 AM for an english device.
	 * 
	 * @param c
	 * @param date
	 * @return
	 */
	public static String getNumericFullTimeWithSeconds(Context c, Date date) {
		
		StringBuilder sb = new StringBuilder();
		DateFormat full = android.text.format.DateFormat.getDateFormat(c);
		String dateStr = full.format(date);
		
		sb.append(dateStr);
		
		boolean is24Hours = android.text.format.DateFormat.is24HourFormat(c);
		
		// "hh" gives hours 01 to 12, so "a" adds the AM/PM marker to tell 06:10:30 from 18:10:30.
		String timeFormat = is24Hours ? "HH:mm:ss" : "hh:mm:ss a";
		// This goes through localFormatter, which uses the time zone and locale captured when the
		// class loaded.
		sb.append(' ').append(formatDateTime(timeFormat, date));
		return sb.toString();
	}
	
	/**
	 * Returns a numerical date-form only. (e.g. 2/10/2012).
	 * @param ctx The context.
	 * @param forDate The date of which we seek.
	 * @return The date string.
	 */
	public static String getNumericDate(Context ctx, Date forDate)  {
		return getNumericDate(ctx, forDate, false);
	}
	
	public static String getNumericDate(Context ctx, Date forDate, boolean utc) {
		
		int flags = DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
		if(!utc){
			return DateUtils.formatDateTime(ctx,forDate.getTime(), flags);
		} else {
			 Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
			 return DateUtils.formatDateRange(ctx, f, forDate.getTime(), forDate.getTime(), flags, "UTC").toString();
		}
	}
	
	
	/**
	 * Returns a numerical date followed by the time of the day. (e.g. 2/10/2012 11:45AM).
	 * @param ctx
	 * @param date
	 * @return string representation of the date
	 */
	public static String getNumericDateTime(Context ctx, Date date) {
		StringBuilder db = new StringBuilder(DateFormatUtil.getNumericDate(ctx, date));
		db.append(' ');
		db.append(DateFormatUtil.getTime(ctx, date));
		return db.toString();
	}
	
	public static String getScoresDate(Date dateQueued){
		return formatDateTime("EEE. MMM d", dateQueued);
	}

	/**
	 * "z" gives the short zone name in localFormatter's time zone.
	 */
	public static String getTimeZone(Date date) {
		return formatDateTime("z", date);
	}
	
	private static String formatDateTime(String pattern, Date dateToFormat, boolean local){
		// Returns "" on an empty pattern or a null date, so these methods never return null.
		if(TextUtils.isEmpty(pattern) || dateToFormat == null){
			return "";
		}
		
		SimpleDateFormat format = localFormatter;
		// local=false selects the UTC formatter, which always uses the US locale.
		if(!local){
			format = utcFormater;
		}
		// This changes the shared instance, and the pattern stays in place until the next call.
		format.applyPattern(pattern);
		return format.format(dateToFormat);
	}
	
	private static String formatDateTime(String pattern, Date dateToFormat){
		return formatDateTime(pattern, dateToFormat, true);
	}
	
	public static String getDayFull(Date dateToFormat, boolean local){
		return formatDateTime("EEEE", dateToFormat, local);
	}
	
	public static String getDayFull(Date dateToFormat){
		return getDayFull(dateToFormat, true);
	}
}
