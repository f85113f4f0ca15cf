/*
 * Shows one day's events as a list in an untitled dialog with a transparent background, with the
 * day in the header. Callers set the events and the click listener before the dialog is shown.
 * onCreate reads both values once, so changes made after the dialog is first created are not
 * applied. The header date comes from the first event that has a start time, or from the first
 * event if none has one.
 */
package elreno.module.event;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import java.lang.ref.WeakReference;
import java.util.List;

import elreno.util.NewEventUtil;

public class EventListDialog extends Dialog {

	private List<Event> mEvents;
	/**
	 * Weak view of the listener; mListener keeps it alive until onCreate reads it.
	 */
	private WeakReference<AdapterView.OnItemClickListener> mListenerRef;
	private AdapterView.OnItemClickListener mListener;

	public EventListDialog(Context context) {
		super(context);
	}

	public void setEvents(List<Event> eventsToShow) {
		this.mEvents = eventsToShow;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.mListener = listener;
		this.mListenerRef = new WeakReference<>(listener);
	}

	@SuppressLint("InflateParams") // first nullable param is null for dialogs
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// transparent window background
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Window features must be requested before content is set, so this runs before the
		// setContentView call below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = getLayoutInflater().inflate(R.layout.dialog_event_list, null, false);
		this.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ListView listView = (ListView) view.findViewById(R.id.eventList);
		listView.setSelector(new ColorDrawable(0));
		// The listener is attached only if one was set before the dialog was created.
		if (this.mListenerRef != null && this.mListenerRef.get() != null) {
			listView.setOnItemClickListener(this.mListenerRef.get());
		}
		// With a null or empty list, the list has no adapter and the title is left as inflated.
		if (mEvents != null && mEvents.size() > 0) {
			listView.setAdapter(getNewAdapter(mEvents));
			TextView title = (TextView) view.findViewById(R.id.title);
			Event timeEvent = null;
            // Events without a start time cannot give a day for the header, so the first timed
            // event is used.
            for (Event event : this.mEvents) {
                if (event.startDateTime != null) {
                    timeEvent = event;
                    break;
                }
            }
            if (timeEvent == null) {
            	timeEvent = mEvents.get(0);
            }
			title.setText(NewEventUtil.getCalendarDialogDay(this.getContext(), timeEvent));
		}
	}

	protected ListAdapter getNewAdapter(List<Event> events) {
		return new EventListDialogAdapter(this.getContext(), 0, events);
	}

	// consume every touch so the dialog itself does not react to it
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
