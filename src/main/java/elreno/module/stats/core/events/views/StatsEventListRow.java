/*
 * Fills a list row for an event with stats: a home icon when the event is at the client venue,
 * vs/at text from the ordered participants, and the opponent's name when the first participant is
 * the organization's team. That first participant is stored for subclasses through getClient, and
 * clear resets it along with the texts and icon.
 */
package elreno.module.stats.core.events.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.melrera.fan360.Participant;
import com.melrera.fan360.ParticipantMetadata;
import com.melrera.fan360.ParticipantMetadataType;
import com.melrera.elreno.fan360.events.Event;
import com.melrera.elreno.module.stats.core.R;

import java.util.List;

import elreno.ElrenoProxy;
import elreno.module.event.view.BaseEventListRow;
import elreno.util.LocalizedStringUtil;
import elreno.util.StatsUtil;

/**
 * Represents an Event that contains Stats - Like a Game or a Match
 */
public class StatsEventListRow extends BaseEventListRow {
    private TextView      eventName;
    private TextView      eventSecondaryName;
    private TextView      eventVsAt;
    /**
     * Assigned only when the first ordered participant is the organization's team, and reset to
     * null by clear.
     */
    private Participant   mClient;

    public StatsEventListRow(final Context context) {
        super(context);

        eventName = (TextView) findViewById(R.id.eventName);
        eventSecondaryName = (TextView) findViewById(R.id.eventSecondaryName);
        eventVsAt = (TextView) findViewById(R.id.eventVsAt);
    }

    @Override
    public int getContentLayout() {
        return R.layout.stats_core_event_row;
    }

    @Override
    public void update(final Event event, final boolean isScrolling) {
        super.update(event, isScrolling);

        final String clientVenueId = ElrenoProxy.getInstance().getVenueManager().getVenueId();
        if (!TextUtils.isEmpty(clientVenueId) && clientVenueId.equals(event.venueId)) {
            // The drawable is looked up by name at runtime; a result of 0 means no such resource,
            // so no icon is set.
            final int icon = getResources().getIdentifier("brand_list_home_icon", "drawable", getContext().getPackageName());
            if (icon != 0)
                eventVsAt.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }

        if (event.statEvent != null) {
            final List<Participant> ordered = StatsUtil.orderParticipants(event.statEvent.participants);

            // Set before the client check so events without the client in first place still show
            // vs/at text.
            eventVsAt.setText(StatsUtil.getVsAtText(ordered));

            final Participant potentialClient = ordered.get(0);
            final String clientTeamId = ElrenoProxy.getInstance().getConfigurationManager().getOrganization()
                    .getTeamId();
            if (potentialClient.detailId != null && potentialClient.detailId.equals(clientTeamId)) {
                // Client is in the first position
                mClient = potentialClient;
                final Participant opponent = ordered.get(1);
                eventVsAt.setText(StatsUtil.getVsAtText(ordered));

                // If the opponent has several NAME entries the loop keeps the last; with none, the
                // name is set to null and cleared.
                String eventNameText = null;
                if (opponent.metadata != null) {
                    for (ParticipantMetadata metadata : opponent.metadata) {
                        if (metadata.dataType == ParticipantMetadataType.NAME) {
                            eventNameText = metadata.dataValue;
                        }
                    }
                }
                eventName.setText(eventNameText);
            }
        }
        // Runs for every event, with or without stat data.
        eventSecondaryName.setText(LocalizedStringUtil.getString(event.secondaryName));
    }

    protected Participant getClient() {
        return mClient;
    }

    @Override
    public void clear() {
        super.clear();

        eventName.setText(null);
        eventSecondaryName.setText(null);
        // Passing all nulls removes the home icon, so a recycled row for an event at another venue
        // does not keep it.
        eventVsAt.setCompoundDrawables(null, null, null, null);
        mClient = null;
    }
}
