/*
 * A ContentProvider registered under CalendarContract.AUTHORITY that acts as the device calendar,
 * backed by an in-memory SQLite events table. Inserts and queries go to that table whatever URI is
 * given, and delete and update change nothing and return 0. install registers a new instance, and
 * titles lets a test read back what the app wrote, in insert order.
 */
package elreno.module.event;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's calendar app: an events table behind CalendarContract's authority, for the tests that
 * add events to the device calendar.
 */
public class DeviceCalendar extends ContentProvider
{
    /**
     * Created in onCreate; it lives as long as the provider instance and is never written to disk.
     */
    private SQLiteDatabase db;

    /** Registers a fresh, empty calendar. */
    public static DeviceCalendar install()
    {
        // Robolectric builds the provider, calls onCreate and registers it for the calendar
        // authority.
        return Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate()
    {
        // A null path makes an in-memory database, so each install starts with no events.
        db = SQLiteDatabase.create(null);
        // Columns named after CalendarContract.Events fields; _id as INTEGER PRIMARY KEY is the
        // rowid.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER,"
                + " dtend INTEGER, eventTimezone TEXT, allDay INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // The URI is ignored; projection, selection and sort order go straight to the events
        // table, with no grouping.
        return db.query("events", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // insertOrThrow throws on a failed insert instead of returning -1, so the returned URI
        // always ends in a real row id.
        return ContentUris.withAppendedId(uri, db.insertOrThrow("events", null, values));
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    /** The titles of the calendar's events, in the order they were added. */
    public List<String> titles()
    {
        List<String> out = new ArrayList<String>();
        // Sorting by _id gives insertion order, since new rowids are numbered above the existing
        // ones.
        Cursor cursor = db.query("events", new String[] { "title" }, null, null, null, null, "_id");
        while (cursor.moveToNext())
        {
            out.add(cursor.getString(0));
        }
        // The cursor is closed before returning the copied titles.
        cursor.close();
        return out;
    }
}
