/*
 * Feeds an ExpandableListView whose groups are divisions and whose children are the teams of each
 * division, drawn as standings rows. Group i of parentItems pairs with element i of
 * divisionSummaries, which must be a List of team summaries; both lists come from the caller and
 * are read on every call. setInflater must be called before the list asks for views, and the
 * caller sets clinchMap (team id to clinch text) before rows are drawn. Each child view is built
 * fresh, bound to the adapter's view fields, cleared, filled, and then set in bold by update when
 * it is the organization's team.
 */
package elreno.module.stats.basketball.standings;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melrera.fan360.Division;
import com.melrera.fan360.Team;
import com.melrera.elreno.fan360.organization.Organization;
import com.melrera.elreno.module.stats.basketball.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elreno.ElrenoProxy;
import elreno.manager.ConfigurationManager;
import elreno.module.stats.basketball.domain.BasketballTeamStatsSummaryTemp;
import elreno.util.LocalizedStringUtil;
import elreno.view.SimpleAssetImageView;

/**
 * Implementation of the view for each row of the list on the Standings screen.
 *
 */
public class BasketballStandingsDivisionAdapter extends BaseExpandableListAdapter{

    /**
     * These fields point at the views of the row most recently built by getChildView; update and
     * clear act on whichever row that is.
     */
    private SimpleAssetImageView teamLogo;

    private TextView teamAbbreviation;
    private TextView teamWins;
    private TextView teamLoss;
    private TextView teamLastTen;
    private TextView clinchIndicator;
    private TextView teamPoints;

    /**
     * Formats the win percentage with three decimals, e.g. 45 wins in 82 games gives 0.549.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.000");
    private String point;

    /**
     * Clinch text of the row being built, looked up per child from clinchMap.
     */
    private String clinchText;
    /**
     * Keyed by teamId; the fragment replaces this map before it attaches the adapter.
     */
    Map<String,String> clinchMap = new  HashMap<String,String>();

    private LayoutInflater inflater;

    /**
     * Parallel lists: index i of divisionSummaries holds the team list of division i, so
     * reordering one needs the same reorder in the other.
     */
    private List<Division> parentItems;
    private List<Object> divisionSummaries;

    public BasketballStandingsDivisionAdapter(List<Division> parents, List<Object> divisionSummaries) {
        this.parentItems = parents;
        this.divisionSummaries = divisionSummaries;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
         // Reuses a recycled header when one is given; the layout's root must be a TextView,
         // because the view itself is cast and given the division name.
         if (convertView == null) {
            convertView = inflater.inflate(R.layout.basketball_standings_division_header, null);
         }

        ((TextView) convertView).setText(LocalizedStringUtil.getString(parentItems.get(groupPosition).name));
        // Expands the group whenever its header is drawn, so each division is shown with its teams
        // open.
        ExpandableListView listView = (ExpandableListView) parent;
        listView.expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View rowView = null;
        // A new row is inflated for every child and convertView is ignored, so no recycled row
        // carries over text, background or bold typeface from another team.
        rowView = inflater.inflate(R.layout.basketball_standings_list_row, null);

        // Alternates the background by position within the division: odd children take the header
        // color, even ones the list color, and the count restarts at each group.
        if (childPosition%2 == 1){
            rowView.setBackgroundResource(R.color.standings_header_background_color);
        }
        else {
            rowView.setBackgroundResource(R.color.standings_list_background_color);
        }



        // Rebinds the shared fields to this row's views; clear and update below depend on this
        // happening first.
        teamLogo = (SimpleAssetImageView) rowView.findViewById(R.id.teamLogo);

        teamAbbreviation = (TextView) rowView.findViewById(R.id.teamAbbreviation);
        teamWins = (TextView)rowView.findViewById(R.id.teamWins);
        teamLastTen = (TextView) rowView.findViewById(R.id.teamLastTen);
        teamLoss = (TextView) rowView.findViewById(R.id.teamLoss);
        teamPoints = (TextView) rowView.findViewById(R.id.teamPoints);
        clinchIndicator = (TextView) rowView.findViewById(R.id.clinchIndicator);
        clear();


        // Unchecked cast: each element of divisionSummaries is expected to be a List of summaries.
        List<BasketballTeamStatsSummaryTemp> team = (List<BasketballTeamStatsSummaryTemp>) divisionSummaries.get(groupPosition);

        BasketballTeamStatsSummaryTemp summary = team.get(childPosition);

        // Null when the team has no clinch entry, in which case the indicator stays empty after
        // clear.
        clinchText =  clinchMap.get(summary.teamId);

        Team summaryTeam = summary.team;
        if (summaryTeam != null) {
            teamLogo.loadAsset(summaryTeam.primaryAssetId, false);
            teamAbbreviation.setText(LocalizedStringUtil.getString(summaryTeam.abbreviation)+" ");

            teamWins.setText(summary.wins == null ? "0" : summary.wins.toString());
            teamLoss.setText(summary.losses == null ? "0" : summary.losses.toString());
            // An "o" status shows alone; any other status is appended to the conference seed, and
            // without a seed the indicator stays blank.
            if (clinchText != null){
                if(clinchText.contains("o")) {
                    clinchIndicator.setText("o");
                }
                else if(summary.conferenceSeed != null)
                    clinchIndicator.setText(summary.conferenceSeed.toString()+clinchText);
            }

            // Percentage = wins / (wins + losses) as a double, e.g. 10 wins and 30 losses give
            // 0.250; no games or a missing count shows 0.000.
            if (summary.wins !=null && summary.losses != null){
                if (summary.wins + summary.losses != 0){
                    point = decimalFormat.format((double) summary.wins
                            / (summary.wins + summary.losses));
                    teamPoints.setText(point.toString());
                }
                else{
                    teamPoints.setText("0.000");
                }
            }
            else{
                teamPoints.setText("0.000");
            }

            // A null lastTen shows "0"; any other value, even an empty string, is shown as it is.
            if (summary.lastTen == null || summary.lastTen.equals(null)){
                teamLastTen.setText("0");
            }else{
                teamLastTen.setText(summary.lastTen);
            }

            // Runs after the fields point at this row, so the bold highlight lands on the row
            // being returned.
            update(summaryTeam);
        }

        return rowView;
    }

    /**
     * Bolds the current row's texts when team.id matches the organization's configured team id;
     * team must be non-null, and nothing is reset for other teams.
     */
    public void update(Team team){


        final ConfigurationManager configurationManager = ElrenoProxy.getInstance()
                .getConfigurationManager();
        if (configurationManager != null) {
            final Organization organization = configurationManager.getOrganization();
            if (organization != null && team.id != null && TextUtils.equals(organization.getTeamId(), team.id)) {
                teamAbbreviation.setTypeface(null, Typeface.BOLD);
                teamWins.setTypeface(null, Typeface.BOLD);
                teamLoss.setTypeface(null, Typeface.BOLD);
                clinchIndicator.setTypeface(null, Typeface.BOLD);
                teamPoints.setTypeface(null, Typeface.BOLD);
                teamLastTen.setTypeface(null, Typeface.BOLD);
            }
        }
    }

    /**
     * Blanks the current row's logo and texts; getChildView calls it on each freshly inflated row
     * before filling it.
     */
    public void clear() {
        teamLogo.clearImageDrawable();
        teamAbbreviation.setText(null);
        teamLastTen.setText(null);
        teamWins.setText(null);
        teamLoss.setText(null);
        clinchIndicator.setText(null);
        teamPoints.setText(null);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
         // Returns no data object; getChildView reads row content from divisionSummaries directly.
         return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
       // The child count is the size of the group's team list, so a division with no teams shows
       // only its header.
       return ((List<BasketballTeamStatsSummaryTemp>) divisionSummaries.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
               return null;
    }

    @Override
    public int getGroupCount() {
        // There is one group per division in parentItems.
        return parentItems.size();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Returns false because every group and child id is 0 and so cannot identify an item.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
