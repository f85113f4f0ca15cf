package elreno.module.event.view;

import android.content.Context;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import elreno.util.LocalizedStringUtil;

/**
 * Row for an event without stats, such as a concert: the base row plus the event's name.
 */
public class EventListRow extends BaseEventListRow {
	private TextView eventName;

	public EventListRow(Context context) {
		super(context);

		eventName = (TextView) findViewById(R.id.eventName);
	}

	@Override
	protected int getContentLayout() {
		return R.layout.other_event_row;
	}

	@Override
	public void update(final Event event, boolean isScrolling) {
		super.update(event, isScrolling);

		// A null event leaves the name as clear() left it.
		if (event != null) {
			eventName.setText(LocalizedStringUtil.getString(event.primaryName));
		}
	}

	@Override
	public void clear() {
		super.clear();

		eventName.setText(null);
	}
}
