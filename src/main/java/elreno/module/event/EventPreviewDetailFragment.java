/*
 * Shows one event, received as JSON in the arguments, as a stack of card fragments and adds share
 * and add-to-calendar actions to the options menu. The JSON is parsed in onActivityCreated, and
 * the resulting Event feeds both updateCards and the menu. A menu built before parsing, or after a
 * failed parse, therefore has no share intent and no calendar item. Adding to the calendar is a
 * chain: a confirmation dialog, then an asynchronous duplicate query, then an asynchronous insert
 * that runs only when that query returns no rows and shows a toast on success.
 */
package elreno.module.event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ShareActionProvider;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import elreno.module.event.view.card.EventDescriptionCardFragment;
import elreno.module.event.view.card.EventExternalUrlCardFragment;
import elreno.module.event.view.card.EventImageFragment;
import elreno.module.event.view.card.EventTicketCardFragment;
import elreno.module.event.view.card.EventTimeCardFragment;
import elreno.module.event.view.card.EventTitleCardFragment;
import elreno.util.JacksonUtil;
import elreno.util.LocalizedStringUtil;
import elreno.util.NewEventUtil;
import elreno.view.StatusToast;
import elreno.view.card.TypedCardDeckFragment;

/**
 * Wrapper around the event card fragments for the activity view.
 */
public class EventPreviewDetailFragment extends TypedCardDeckFragment<Event> {
    /**
     * Argument key under which the pager adapter stores the event serialized with JacksonUtil.
     */
    public static final String EVENT_JSON = "mEventJson";
    /**
     * Null until parsing succeeds; the share and calendar branches of the menu check it before
     * use.
     */
    private Event mEvent;
    /**
     * Container from the inflated layout that receives the cards; getDefaultCardContainer returns
     * it, so cards can only be placed after onCreateView has run.
     */
    private ViewGroup mFragmentContainer;
    private ShareActionProvider mShareActionProvider;
    private String mEventJson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_preview_detail_fragment, container, false);
        mFragmentContainer = (ViewGroup) view.findViewById(R.id.fragmentContainer);

        // Without this flag onCreateOptionsMenu is not called for this fragment, so neither the
        // share nor the calendar action would appear.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void parseArguments(Bundle args) {
        super.parseArguments(args);

        if (args != null && args.containsKey(EVENT_JSON)) {
            mEventJson = args.getString(EVENT_JSON);
        }
    }

    @Override
    protected ViewGroup getDefaultCardContainer() {
        return mFragmentContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty or missing argument skips parsing and leaves mEvent null.
        if (!TextUtils.isEmpty(mEventJson)) {
            try {
                // A parse exception is swallowed, so mEvent stays null and the cards and menu are
                // built with no event.
                mEvent = JacksonUtil.fromJson(mEventJson, Event.class);
            } catch (Exception e) {
            }
        }

        // Runs with a null event too, both when parsing was skipped and when it failed.
        updateCards(mEvent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Both action_share and action_add_calendar are looked up by id in this inflated menu.
        inflater.inflate(R.menu.event_share, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem shareItem = menu.findItem(R.id.action_share);

        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

        // set share intent
        if (mShareActionProvider != null && mEvent != null) {
            // The share intent is set only when the menu is created; EventPreviewHomeFragment
            // invalidates the options menu on page changes so that it is rebuilt.
            mShareActionProvider.setShareIntent(getShareIntentForEvent(getActivity(), mEvent));
        }

        // add calendar menu item
        if (mEvent != null && !NewEventUtil.isCurrentOrPastEvent(mEvent)) {
            // Only events that are neither current nor past get a click listener; for all others
            // the item is removed so it never appears.
            MenuItem addCalendarMenuItem = menu.findItem(R.id.action_add_calendar);
            addCalendarMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Returning true marks the click as consumed.
                    onMenuInsertEventToCalendar();

                    return true;
                }
            });

        } else {
            menu.removeItem(R.id.action_add_calendar);
        }
    }

    @Override
    protected void addCards() {
        // Six card types are registered in sequence before finalizeCards closes the set; a new
        // card has to be registered here, ahead of that call.
        createAndRegisterCard(EventTitleCardFragment.class);
        createAndRegisterCard(EventImageFragment.class);
        createAndRegisterCard(EventTimeCardFragment.class);
        createAndRegisterCard(EventDescriptionCardFragment.class);
        createAndRegisterCard(EventTicketCardFragment.class);
        createAndRegisterCard(EventExternalUrlCardFragment.class);

        finalizeCards();
    }

    private void onMenuInsertEventToCalendar() {
        // Confirmation dialog; the no button passes a null listener, which just dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.event_add_to_calendar_title)
                .setMessage(R.string.event_add_to_calendar_message)
                .setNegativeButton(R.string.dialog_negative_no, null)
                .setPositiveButton(R.string.dialog_positive_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads mEvent when the button is pressed, not when the dialog was built.
                        addEventToDefaultCalendarWithDuplicateCheck(mEvent);
                    }
                });

        AlertDialog dialog = builder.create();
        // Touching outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Insert step of the calendar chain, reached only from a duplicate query that found no rows;
     * of the four callbacks only onInsertComplete acts.
     */
    private void addEventToDefaultCalendar(Event eventToInsert) {
        CalendarAsyncQueryHandler mHandler = new CalendarAsyncQueryHandler(getContext(), new CalendarAsyncQueryHandler.CalendarAsyncQueryListener() {
            @Override
            public void onUpdateComplete(int token, Object cookie, int result) {

            }

            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            }

            @Override
            public void onInsertComplete(int token, Object cookie, Uri uri) {
                if (uri != null) {
                    // A null uri means nothing was inserted, so no toast is shown.
                    StatusToast.showInfo(getContext(), R.string.event_added_to_calendar);
                }
            }

            @Override
            public void onDeleteComplete(int token, Object cookie, int result) {

            }
        });

        // Uses the same token, cookie and trailing argument as the duplicate query in
        // addEventToDefaultCalendarWithDuplicateCheck.
        mHandler.startInsert(0, null, eventToInsert, 1L);
    }

    /**
     * Step run after the user confirms: queries for a matching calendar entry and decides whether
     * to insert.
     */
    private void addEventToDefaultCalendarWithDuplicateCheck(Event eventToInsert) {
        CalendarAsyncQueryHandler mHandler = new CalendarAsyncQueryHandler(getContext(), new CalendarAsyncQueryHandler.CalendarAsyncQueryListener() {
            @Override
            public void onUpdateComplete(int token, Object cookie, int result) {

            }

            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // With a null cursor neither the insert nor a toast happens.
                if (cursor != null) {
                    // No rows means there is no duplicate, so the insert step runs; a row shows
                    // the same success toast because the event is already in the calendar.
                    if (!cursor.moveToFirst()) {
                        addEventToDefaultCalendar(eventToInsert);
                    } else {
                        StatusToast.showInfo(getContext(), R.string.event_added_to_calendar);
                    }
                }
            }

            @Override
            public void onInsertComplete(int token, Object cookie, Uri uri) {

            }

            @Override
            public void onDeleteComplete(int token, Object cookie, int result) {

            }
        });

        mHandler.startQueryForDuplicate(0, null, eventToInsert, 1L);
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose body is the long date and time without end
     * time, a platform line separator, then the localized description; the subject is the
     * localized primary name.
     */
    private static Intent getShareIntentForEvent(Context context, Event event) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_TEXT, NewEventUtil.getEventLongDateTimeStringNoEndTime(context, event) + System.getProperty("line.separator") + LocalizedStringUtil.getString(event.description));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, LocalizedStringUtil.getString(event.primaryName));

        return shareIntent;
    }
}
