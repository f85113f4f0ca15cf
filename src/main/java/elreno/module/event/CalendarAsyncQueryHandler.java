package elreno.module.event;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.melrera.elreno.fan360.events.Event;

import java.util.TimeZone;

import elreno.util.LocalizedStringUtil;

/**
 * Adds events to the device calendar, and looks for ones already there, off the main thread.
 * Every result is passed on to the listener on the thread that created the handler.
 */
public class CalendarAsyncQueryHandler extends AsyncQueryHandler {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final String UTC = "UTC";

    /**
     * Receives the results of the operations started on the handler.
     */
    public interface CalendarAsyncQueryListener {
        void onQueryComplete(int token, Object cookie, Cursor cursor);

        void onInsertComplete(int token, Object cookie, Uri uri);

        void onUpdateComplete(int token, Object cookie, int result);

        void onDeleteComplete(int token, Object cookie, int result);
    }

    /**
     * Held strongly: callers pass anonymous listeners that nothing else keeps alive until the
     * result arrives.
     */
    private final CalendarAsyncQueryListener mListener;

    public CalendarAsyncQueryHandler(Context context, CalendarAsyncQueryListener listener) {
        super(context.getContentResolver());
        mListener = listener;
    }

    /**
     * Inserts the event into the calendar with the given id. An event with a start time runs to
     * its end time, or is an instant when it has none. An event with only a start date becomes an
     * all-day event on that date.
     */
    public void startInsert(int token, Object cookie, Event event, long calendarId) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, LocalizedStringUtil.getString(event.primaryName));

        long start = getStartMillis(event);
        values.put(CalendarContract.Events.DTSTART, start);
        if (event.startDateTime != null) {
            long end = event.endDateTime != null ? event.endDateTime.getTime() : start;
            values.put(CalendarContract.Events.DTEND, end);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        } else {
            // The calendar wants all-day events at UTC midnight, which is how start dates arrive.
            values.put(CalendarContract.Events.DTEND, start + DAY_MILLIS);
            values.put(CalendarContract.Events.ALL_DAY, 1);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, UTC);
        }

        startInsert(token, cookie, CalendarContract.Events.CONTENT_URI, values);
    }

    /**
     * Queries the calendar with the given id for entries with the event's title and start. An
     * empty cursor means the event is not in the calendar yet.
     */
    public void startQueryForDuplicate(int token, Object cookie, Event event, long calendarId) {
        String[] projection = new String[] { CalendarContract.Events._ID };
        String selection = CalendarContract.Events.CALENDAR_ID + " = ? AND "
                + CalendarContract.Events.TITLE + " = ? AND "
                + CalendarContract.Events.DTSTART + " = ?";
        String[] selectionArgs = new String[] {
                String.valueOf(calendarId),
                LocalizedStringUtil.getString(event.primaryName),
                String.valueOf(getStartMillis(event))
        };

        startQuery(token, cookie, CalendarContract.Events.CONTENT_URI, projection, selection, selectionArgs, null);
    }

    /**
     * The start that both the insert and the duplicate query use: the start time, or else the
     * start date.
     */
    private static long getStartMillis(Event event) {
        return event.getStart().getTime();
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        mListener.onQueryComplete(token, cookie, cursor);
        // Listeners read the cursor only inside the callback, so it is closed here.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        mListener.onInsertComplete(token, cookie, uri);
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        mListener.onUpdateComplete(token, cookie, result);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        mListener.onDeleteComplete(token, cookie, result);
    }
}
