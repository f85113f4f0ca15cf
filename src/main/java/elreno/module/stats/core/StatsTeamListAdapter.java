/*
 * Builds rows for a list of team stats summaries. Each row is created by reflection from a
 * configured ListRow class and filled with its summary plus full team details. Team details are
 * fetched on demand by team id and cached in a map. Because rows are recycled, each row is tagged
 * with its team id, so a late reply only updates a row that still shows that team. Both
 * setListRowClass and setTeamStatsSummaryClass must be called before the first getView.
 */
package elreno.module.stats.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melrera.fan360.ParticipantStatsSummary;
import com.melrera.fan360.TeamFull;
import com.melrera.elreno.module.stats.core.R;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elreno.OS;
import elreno.manager.ServiceManager;
import elreno.module.stats.core.views.ListRow;
import elreno.service.ServiceCallback;
import elreno.service.TeamService;

public class StatsTeamListAdapter<TeamStatsSummaryClass extends ParticipantStatsSummary> extends ArrayAdapter<TeamStatsSummaryClass> {
    private Class<? extends ListRow<TeamStatsSummaryClass>> mListRowClass;
    private Class<TeamStatsSummaryClass> mTeamStatsSummaryClass;
    private boolean mIsScrolling = false;
    /**
     * Caches full team details keyed by team id; entries are only ever added, never removed.
     */
    private Map<String, TeamFull> mTeams = new HashMap<String, TeamFull>();
    private TeamService mTeamService;

    public StatsTeamListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mTeamService = ServiceManager.getDefault().getTeamService();
    }

    public StatsTeamListAdapter(Context context, int resource, List<TeamStatsSummaryClass> objects) {
        super(context, resource, objects);
        mTeamService = ServiceManager.getDefault().getTeamService();
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get the team stats for this position
        final TeamStatsSummaryClass teamStats = getItem(position);

        // create the view
        ListRow<TeamStatsSummaryClass> listRow;
        // A recycled row must be an instance of the row class, otherwise the cast throws
        // ClassCastException.
        if (convertView != null) {
            listRow = mListRowClass.cast(convertView);
        } else {
            try {
                // The row class needs a public constructor taking only a Context; if construction
                // fails, a plain empty View is returned instead of a row.
                Constructor<? extends ListRow<TeamStatsSummaryClass>> c = mListRowClass.getConstructor(Context.class);
                listRow = c.newInstance(getContext());
            } catch (Exception e) {
                return new View(getContext());
            }
        }

        if (teamStats == null) {
            return listRow;
        }

        // If this list row has a tag and it's different than the team id of this row then clear it
        String teamId = null;
        try {
            // getDeclaredField sees only fields declared on the summary class itself, not
            // inherited ones. If the field is missing or unreadable, teamId stays null and no team
            // details are fetched.
            teamId = (String) mTeamStatsSummaryClass.getDeclaredField("teamId").get(teamStats);
        } catch (Exception e) {
            // the summary class has no readable teamId; continue without it
        }
        // A recycled row still tagged with another team is cleared before reuse, so stale values
        // don't show while the new details load.
        if (listRow.getTag() != null && teamStats != null && !TextUtils.isEmpty(teamId) && !teamId.equals(listRow.getTag())) {
            listRow.clear();
        }
        listRow.setTag(teamId);

        // Next, get the team details if we have them
        final ListRow<TeamStatsSummaryClass> finalListRow = listRow;
        TeamFull fullTeam = mTeams.get(teamId);
        // A HashMap lookup with a null id returns null, so a summary with no team id goes straight
        // to update with null details. While a fetch is pending, the row is not yet updated with
        // these stats.
        if (fullTeam == null && teamId != null) {
            final String requestedTeamId = teamId;
            mTeamService.getTeam(teamId, new ServiceCallback<TeamFull>() {
                @Override
                public void onSuccess(TeamFull result) {
                    mTeams.put(result.id, result);
                    // By the time the reply arrives the row may have been recycled for another
                    // team; the tag check drops the update in that case.
                    if (requestedTeamId.equals(finalListRow.getTag())) {
                        finalListRow.update(teamStats, result);
                    }
                }
            });
        } else {
            finalListRow.update(teamStats, fullTeam);
        }

        // update the view
        final int lastAttrIndex = 0;
        final int[] attrs = new int[]{android.R.attr.listChoiceBackgroundIndicator};
        final TypedArray layoutTA = getContext().getTheme().obtainStyledAttributes(attrs);
        // mutate keeps the added states off the drawable the theme shares. The theme's list choice
        // background must be a StateListDrawable, or the cast fails.
        final StateListDrawable selected = (StateListDrawable) layoutTA.getDrawable(lastAttrIndex).mutate();
        // Odd positions get the zebra tint and even ones stay transparent; for example, position 3
        // gives 3 % 2 = 1 and is tinted.
        if (position % 2 == 1) { // add some zebra striping
            selected.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(getContext().getResources().getColor(R.color.semi_transparent_zebra)));
        } else {
            selected.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(Color.TRANSPARENT));
        }
        if (OS.hasJellyBeanLevel16()) {
            finalListRow.setBackground(selected);
        } else {
            // noinspection deprecation
            finalListRow.setBackgroundDrawable(selected);
        }
        // Returns the TypedArray to the system once the drawable has been read.
        layoutTA.recycle();

        return listRow;
    }

    public void setListRowClass(Class<? extends ListRow<TeamStatsSummaryClass>> listRow) {
        mListRowClass = listRow;
    }

    /**
     * Set by the list fragment from its scroll listener and read back through isScrolling.
     */
    public void setScrolling(boolean isScrolling) {
        mIsScrolling = isScrolling;
    }

    public void setTeamStatsSummaryClass(Class<TeamStatsSummaryClass> teamStatsSummaryClass) {
        mTeamStatsSummaryClass = teamStatsSummaryClass;
    }

    public boolean isScrolling() {
        return mIsScrolling;
    }
}
