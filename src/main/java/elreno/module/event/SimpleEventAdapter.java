/*
 * Lists events as one EventListRow per item, reusing rows that the list view recycles.
 */
package elreno.module.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melrera.elreno.fan360.events.Event;

import java.util.List;

import elreno.module.event.view.EventListRow;

public class SimpleEventAdapter extends ArrayAdapter<Event> {

    /**
     * The owner sets this while the list scrolls and it is handed to every row update; a change
     * takes effect on the next getView call.
     */
    public boolean isScrolling = false;

    public SimpleEventAdapter(Context context, int resource, List<Event> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Event event = getItem(position);

        EventListRow row;

        if (convertView == null) {
            row = new EventListRow(getContext());
        } else {
            // The cast holds because getView only ever returns EventListRow instances.
            row = (EventListRow) convertView;
        }

        row.update(event, isScrolling);

        return row;
    }
}
