/*
 * Extends the stats adapter for completed events: rows that getItemViewType marks as stats rows
 * get a HistoricalStatsEventListRow, which adds result and score, while other rows fall back to
 * the parent's handling.
 */
package elreno.module.stats.core.events;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.elreno.fan360.events.Event;

import java.util.List;

import elreno.module.stats.core.events.views.HistoricalStatsEventListRow;

/**
 * Shared down implementation of SimpleEventAdapter
 *
 */
public class BaseHistoricalEventAdapter extends BaseStatsEventAdapter {

    public BaseHistoricalEventAdapter(final Context context, final int textViewResId, final List<Event> objects) {
        super(context, textViewResId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final Event event = getItem(position);
        final int type = getItemViewType(position);
        switch (type) {
        // Delegating to super reuses the parent's EventListRow creation and recycling for
        // non-stats rows.
        case NON_STATS_VIEW_ID:
            view = super.getView(position, convertView, parent);
            break;
        case STATS_VIEW_ID:
            HistoricalStatsEventListRow listRow;
            // A recycled view of another row class is replaced with a new row instead of being
            // cast.
            if (convertView == null || !(convertView instanceof HistoricalStatsEventListRow)) {
                listRow = new HistoricalStatsEventListRow(getContext());
            } else {
                listRow = (HistoricalStatsEventListRow) convertView;
            }
            listRow.update(event, isScrolling);
            view = listRow;
            break;
        // getItemViewType only yields the two ids above, so this branch is not reached, but it
        // returns an empty view rather than null.
        default:
            view = new View(getContext());
            break;
        }

        return view;
    }
}
