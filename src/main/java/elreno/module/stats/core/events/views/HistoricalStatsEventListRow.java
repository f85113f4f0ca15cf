/*
 * Extends the stats row for completed games with a result label and a formatted score. update runs
 * the parent first, because the parent sets the client participant that getClient returns; the
 * result is shown only when game stats and a client are both present.
 */
package elreno.module.stats.core.events.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melrera.elreno.fan360.events.Event;
import com.melrera.elreno.module.stats.core.R;

import elreno.util.StatsUtil;

/**
 * Historical Events row, specialized for Team (Client).
 */
public class HistoricalStatsEventListRow extends StatsEventListRow {
    private TextView  eventResult;
    private TextView  eventSecondaryName;

    public HistoricalStatsEventListRow(final Context context) {
        super(context);

        eventResult = (TextView) findViewById(R.id.eventResult);
        eventSecondaryName = (TextView) findViewById(R.id.eventSecondaryName);
    }

    @Override
    public int getContentLayout() {
        return R.layout.stats_core_historical_event_row;
    }

    @Override
    public void update(final Event event, final boolean isScrolling) {
        super.update(event, isScrolling);

        // Without a client or game stats the result is hidden, while eventSecondaryName keeps the
        // text the parent set.
        if (event.statEvent != null && event.statEvent.gameStats != null && getClient() != null) {
            eventResult.setVisibility(View.VISIBLE);
            eventResult.setText(StatsUtil.getClientResultString(getClient(), event.statEvent.gameStats));
            eventSecondaryName.setText(StatsUtil.getFormattedClientScore(getClient(), event.statEvent.gameStats));
        } else {
            eventResult.setVisibility(View.GONE);
        }
    }

    @Override
    public void clear() {
        super.clear();

        // Only text is reset here; eventResult's visibility is set again on every update.
        eventResult.setText(null);
        eventSecondaryName.setText(null);
    }
}
