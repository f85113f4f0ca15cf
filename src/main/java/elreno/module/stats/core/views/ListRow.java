package elreno.module.stats.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melrera.fan360.TeamFull;

/**
 * Row of a team stats list, built by StatsTeamListAdapter through the public (Context) constructor.
 * Subclasses tag the row with the team id they show; the adapter clears a recycled row whose tag
 * differs before updating it.
 */
public abstract class ListRow<T> extends LinearLayout {

    public ListRow(Context context) {
        this(context, null);
    }

    public ListRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empties the row before it is reused for another team.
     */
    public abstract void clear();

    /**
     * Shows the stats of one team. The team details may be null while they are still loading.
     */
    public abstract void update(T stats, TeamFull team);
}
