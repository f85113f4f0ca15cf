/*
 * Decides per event whether a list row shows stats and builds the matching row view.
 * getItemViewType inspects the event's participants, and getView switches on that result, reusing
 * convertView only when it already is the right row class. Two view types are reported so the list
 * keeps separate recycle pools for plain and stats rows.
 */
package elreno.module.stats.core.events;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.fan360.Participant;
import com.melrera.fan360.ParticipantMetadata;
import com.melrera.fan360.ParticipantMetadataType;
import com.melrera.elreno.fan360.events.Event;

import java.util.List;

import elreno.ElrenoProxy;
import elreno.module.event.SimpleEventAdapter;
import elreno.module.event.view.EventListRow;
import elreno.module.stats.core.events.views.StatsEventListRow;
import elreno.util.StatsUtil;

/**
 * Shared down implementation of SimpleEventAdapter
 *
 */
public class BaseStatsEventAdapter extends SimpleEventAdapter {
    protected static final int NON_STATS_VIEW_ID  = 0;
    protected static final int STATS_VIEW_ID      = 1;

    public BaseStatsEventAdapter(final Context context, final int textViewResId, final List<Event> objects) {
        super(context, textViewResId, objects);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A row counts as a stats row only when the event has stat data, at least two ordered
     * participants, the first being the organization's team, and the second carrying a non-empty
     * NAME metadata entry. Example: ordered [own team, opponent with NAME "X"] gives
     * STATS_VIEW_ID; an opponent whose name is empty gives NON_STATS_VIEW_ID.
     */
    @Override
    public int getItemViewType(int position) {
        int type = NON_STATS_VIEW_ID;
        final Event event = getItem(position);
        if (event.statEvent != null) {
            final List<Participant> ordered = StatsUtil.orderParticipants(event.statEvent.participants);
            // Requiring two participants keeps the get(1) below within range.
            if (ordered.size() > 1) {
                final Participant potentialClient = ordered.get(0);
                final String clientTeamId = ElrenoProxy.getInstance().getConfigurationManager().getOrganization()
                        .getTeamId();
                // Checking detailId for null first avoids a null dereference; a null team id never
                // equals a non-null detailId.
                if (potentialClient.detailId != null && potentialClient.detailId.equals(clientTeamId)) {
                    final Participant opponent = ordered.get(1);
                    if (opponent.metadata != null) {
                        for (ParticipantMetadata metadata : opponent.metadata) {
                            if (metadata.dataType == ParticipantMetadataType.NAME
                                    && !TextUtils.isEmpty(metadata.dataValue)) {
                                type = STATS_VIEW_ID;
                                // The first usable name is enough, so the remaining metadata is
                                // skipped.
                                break;
                            }
                        }
                    }
                }
            }
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final Event event = getItem(position);
        // The type is recomputed here, repeating the participant check on each call.
        final int type = getItemViewType(position);
        switch (type) {
        case NON_STATS_VIEW_ID:
            EventListRow listRow;
            // A convertView of another row class is replaced rather than cast, avoiding a
            // ClassCastException.
            if (convertView == null || !(convertView instanceof EventListRow)) {
                listRow = new EventListRow(getContext());
            } else {
                listRow = (EventListRow) convertView;
            }

            listRow.update(event, isScrolling);
            view = listRow;
            break;
        case STATS_VIEW_ID:
            StatsEventListRow statsEventListRow;
            if (convertView == null || !(convertView instanceof StatsEventListRow)) {
                statsEventListRow = new StatsEventListRow(getContext());
            } else {
                statsEventListRow = (StatsEventListRow) convertView;
            }

            statsEventListRow.update(event, isScrolling);
            view = statsEventListRow;
            break;
        default:
            view = new View(getContext());
            break;
        }

        return view;
    }
}
