package elreno.module.dimension.ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import java.util.List;

import elreno.util.LocalizedStringUtil;
import elreno.util.NewEventUtil;

/**
 * Spinner adapter for the events a ticket request can be made for. Each row shows the event's
 * name and date. The resource id passed to the constructor goes unused; rows are always
 * ticket_request_event.
 */
public class TicketRequestAdapter extends ArrayAdapter<Event> {

    public TicketRequestAdapter(Context context, int resource, List<Event> events) {
        super(context, R.layout.ticket_request_event, events);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    private View bindRow(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ticket_request_event, parent, false);
        }

        Event event = getItem(position);
        TextView eventName = (TextView) convertView.findViewById(R.id.eventName);
        TextView eventDateTime = (TextView) convertView.findViewById(R.id.eventDateTime);
        eventName.setText(LocalizedStringUtil.getString(event.primaryName));
        eventDateTime.setText(NewEventUtil.getEventMediumDateTimeString(getContext(), event));

        return convertView;
    }
}
