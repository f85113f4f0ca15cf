/*
 * An ArrayAdapter that draws each event as a ListRow with a thumbnail, a time and a name, and
 * reuses recycled rows. Each row tags itself with the id of the event it shows. When the same
 * event is bound again, the row skips the reset and only retries the image if none has loaded. A
 * different event clears the row first. Events held at the client's own venue also get a home icon
 * next to the name, if the app defines that drawable.
 */
package elreno.module.event;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import java.util.List;

import elreno.ElrenoProxy;
import elreno.util.LocalizedStringUtil;
import elreno.util.NewEventUtil;
import elreno.view.SimpleAssetImageView;

public class EventListDialogAdapter extends ArrayAdapter<Event> {

	public EventListDialogAdapter(Context context, int resource, List<Event> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListRow row = null;
		// A recycled view is reused only if it is a ListRow; anything else is replaced with a new
		// row.
		if (convertView != null && convertView instanceof ListRow) {
			row = (ListRow) convertView;
		} else {
			row = new ListRow(this.getContext());
		}
		Event event = getItem(position);
		row.update(event);
		return row;
	}


	public class ListRow extends RelativeLayout {

		private TextView eventTime;
		private TextView eventName;
		private SimpleAssetImageView eventThumbnail;

		public ListRow(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.dialog_event_row, this);
			this.eventTime = (TextView) this.findViewById(R.id.eventTime);
			this.eventName = (TextView) this.findViewById(R.id.eventName);
			this.eventThumbnail = (SimpleAssetImageView) this.findViewById(R.id.eventThumbnail);
	        this.eventThumbnail.setDefaultImage(R.drawable.brand_placeholder_image);
		}

		public void clear() {
			eventThumbnail.clearImageDrawable();
			eventTime.setText(null);
			eventName.setText(null);
			eventName.setCompoundDrawables(null, null, null, null);
		}

		public void update(Event event) {
			if (event == null) {
				clear();
			} else {
				// The tag holds the id of the event last bound to this row. A missing or different
				// tag means the row shows something else and must be cleared.
				if (getTag() == null || !getTag().equals(event.id)) {
					clear();
				// same, check if image is missing...
				} else if (!this.eventThumbnail.hasResult())  {
					// The text for the same event is already in place, so only the thumbnail is
					// reloaded, and the return skips rebinding the rest.
					loadImage(event);
					return;
				}
				// check if the event's venue is the home venue
				String clientVenueId = ElrenoProxy.getInstance().getVenueManager().getVenueId();
				// An empty client venue id never matches, so no row gets the home icon in that
				// case.
				if (!TextUtils.isEmpty(clientVenueId) && clientVenueId.equals(event.venueId)) {
					// add home venue icon
					int id = getResources().getIdentifier("brand_list_home_icon", "drawable", getContext().getPackageName());
					if (id != 0) {
						eventName.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
					}
				}
				this.eventThumbnail.showGradientLayer(true);
				loadImage(event);
				this.eventTime.setText(NewEventUtil.getFullTime(getContext(), event));
				this.eventName.setText(LocalizedStringUtil.getString(event.primaryName));
				// The tag is set last, after every field is filled, so the same-event shortcut
				// only applies to rows that were fully bound.
				this.setTag(event.id);
			}
		}

		private void loadImage(Event event) {
			this.eventThumbnail.loadAsset(event.getPrimaryAssetId(), false);
		}
	}
}
