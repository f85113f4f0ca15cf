/*
 * Fills a list with team stat summaries, building a new row view for each position and giving it
 * that team's clinch label, looked up by team id in clinchMap.
 */
package elreno.module.stats.basketball.standings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elreno.module.stats.basketball.domain.BasketballTeamStatsSummaryTemp;

/**
 * Array adapter
 *
 */
public class BasketballStandingsConferenceAdapter extends ArrayAdapter<BasketballTeamStatsSummaryTemp> {

    /**
     * Replaced by the fragment with the activity's shared map. A team id with no entry yields a
     * null label.
     */
    Map<String,String> clinchMap = new HashMap<>();

    public BasketballStandingsConferenceAdapter(Context context, int teamStandingRowId, List<BasketballTeamStatsSummaryTemp> arrayList) {
        super(context, teamStandingRowId, arrayList);
    }

    /**
     * @return standing view
     */
    @Override
    public View getView(int standingRowId, View convertView, ViewGroup parent) {
        BasketballTeamStatsSummaryTemp s = getItem(standingRowId);
        // convertView is not reused: every call inflates a fresh row, then clears it and fills it
        // with the summary and its position.
        BasketballStandingsConferenceListRow listRow = new BasketballStandingsConferenceListRow(getContext());
        listRow.clinchText = clinchMap.get(s.teamId);
        listRow.clear();
        listRow.update(s, standingRowId);
        return listRow;
    }

}
