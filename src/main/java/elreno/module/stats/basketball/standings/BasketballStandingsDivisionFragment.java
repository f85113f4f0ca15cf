/*
 * Shows the standings by division for one conference at a time, chosen by two radio buttons.
 * onCreateView binds the views and calls afterViews, which needs mTeamsStat and mLeague to be set
 * already. afterViews finds the organization's team among the team stats to learn its division,
 * then builds one adapter per conference, with that division moved to the front of both its
 * division list and its team lists. Each button click swaps in that conference's adapter together
 * with its footer and the shared clinchValues map, and the western conference is selected on
 * start.
 */
package elreno.module.stats.basketball.standings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.melrera.fan360.ConferenceFull;
import com.melrera.fan360.Division;
import com.melrera.fan360.LeagueFull;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elreno.ElrenoProxy;
import elreno.module.BaseModuleFragment;
import elreno.module.stats.basketball.domain.BasketballTeamStatsSummaryTemp;

/**
 * Fragment for the division Standings screen, listing the divisions of each conference with their teams.
 * <p/>
 * The client team's division is shown first within its conference.
 *
 */
public class BasketballStandingsDivisionFragment extends BaseModuleFragment {

    public static final String TAG = "Division";

    private ExpandableListView mList;
    private RadioButton mEasternButton;
    private RadioButton mWesternButton;

    List<BasketballTeamStatsSummaryTemp> mTeamsStat;
    LeagueFull mLeague;
    /**
     * One adapter per conference, in mLeague.conferences order; index 0 is shown by the eastern
     * button and index 1 by the western one.
     */
    private ArrayList<BasketballStandingsDivisionAdapter> mAdapters;

    private BasketballStandingsDivisionAdapter segmentAdapter;
    private View footerView;

    public static List<BasketballTeamStatsSummaryTemp> easternTeamsStat = new ArrayList<BasketballTeamStatsSummaryTemp>();
    public static List<BasketballTeamStatsSummaryTemp> westernTeamsStat = new ArrayList<BasketballTeamStatsSummaryTemp>();

    int i = 0;
   /**
    * Maps team id to clinch text and is handed by reference to whichever adapter a button shows.
    */
   Map<String,String> clinchValues = new  HashMap<String,String>();

    private List<Division> parentItems = new ArrayList<Division>();
    private List<Object> childItems = new ArrayList<Object>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basketball_standings_division_fragment,
                container, false);
        mList = (ExpandableListView) view.findViewById(R.id.list);
        mEasternButton = (RadioButton) view.findViewById(R.id.easternButton);
        mWesternButton = (RadioButton) view.findViewById(R.id.westernButton);

        afterViews();
        return view;
    }

    private void afterViews() {

        mAdapters = new ArrayList<BasketballStandingsDivisionAdapter>();
        // The chain assumes the configuration manager and the organization both exist; a null at
        // either step throws here.
        String clientTeamId = ElrenoProxy.getInstance().getConfigurationManager().getOrganization().getTeamId();
        String clientDivisionId = null;
        // Scans every stat with a case-insensitive id match; if several match, the last one's
        // divisionId wins, and with no match clientDivisionId stays null, so no division is moved.
        for (BasketballTeamStatsSummaryTemp teamStat : mTeamsStat){
            if(teamStat.team != null && teamStat.team.id != null && teamStat.team.id.equalsIgnoreCase(clientTeamId)){
               clientDivisionId = teamStat.team.divisionId;
            }
        }
        BasketballStandingsDivisionAdapter tempAdapter = null;
        List<BasketballTeamStatsSummaryTemp> list = null;
        Boolean foundClientDivision = false;
        Division client = null;
        for (ConferenceFull conf : mLeague.conferences) {
             // conf.divisions is used directly rather than copied, so the reorder below changes
             // the order stored in the league's conference.
             parentItems = conf.divisions;
             List<Object> childs = new ArrayList<Object>();
             // the client division belongs to one conference only
             foundClientDivision = false;
             client = null;
             list = null;
            // Divisions keep their order; only the client division's team list is held back
            // instead of being appended to childs.
            for (Division div : parentItems) {
                if (div.id.equalsIgnoreCase(clientDivisionId)){
                    foundClientDivision = true;
                    client = div;
                    list = getTeams(div);

                }
                else{
                    childs.add(getTeams(div));
                }
            }
            // Moves the client division and its team list to index 0 of both lists so that group i
            // still matches child list i, e.g. divisions A, B, C with the client in B become B, A,
            // C.
            if(foundClientDivision && client != null && list != null){

                parentItems.remove(client);
                parentItems.add(0,client);

                childs.remove(list);
                childs.add(0,list);
            }
            tempAdapter = new BasketballStandingsDivisionAdapter(parentItems,childs);
            tempAdapter.setInflater(getLayoutInflater(getArguments()));
            mAdapters.add(tempAdapter);
        }

        mWesternButton.setOnClickListener(westernButtonClicked);
        mEasternButton.setOnClickListener(easternButtonClicked);
        // setChecked alone does not fire the OnClickListener, so performClick runs the western
        // listener to attach the second adapter and its footer.
        mWesternButton.setChecked(true);
        mWesternButton.performClick();
    }

    private View.OnClickListener easternButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // Removes the previous conference's footer so that only one footer is attached at a
            // time.
            if (mList.getFooterViewsCount() > 0) {
                mList.removeFooterView(footerView);
            }
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.basketball_standings_eastern_list_footer, null, false);
            // The footer is added before setAdapter, which ListView on older Android versions
            // requires.
            mList.addFooterView(footerView);

            segmentAdapter = mAdapters.get(0);
            // The map is shared before the adapter is attached, so the rows drawn after setAdapter
            // find their clinch text.
            segmentAdapter.clinchMap = clinchValues;
            mList.setAdapter(segmentAdapter);
            segmentAdapter.notifyDataSetChanged();

        }
    };

    private View.OnClickListener westernButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            if (mList.getFooterViewsCount() > 0) {
                mList.removeFooterView(footerView);
            }
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Same steps as the eastern listener, using the western footer and the second adapter.
            footerView = inflater.inflate(R.layout.basketball_standings_western_list_footer,
                    null, false);
            mList.addFooterView(footerView);

            segmentAdapter = mAdapters.get(1);
            segmentAdapter.clinchMap = clinchValues;
            mList.setAdapter(segmentAdapter);
            segmentAdapter.notifyDataSetChanged();

        }
    };

    /**
     * Collects, in mTeamsStat order, the stats whose team's divisionId equals div.id, skipping
     * stats with no team or an empty divisionId. Each call scans the whole list, and a division
     * with no teams gets an empty list.
     */
    protected List<BasketballTeamStatsSummaryTemp> getTeams(Division div) {
        List<BasketballTeamStatsSummaryTemp> divTeams = new ArrayList<BasketballTeamStatsSummaryTemp>();
        for (BasketballTeamStatsSummaryTemp team : mTeamsStat) {
            if (team.team != null && !TextUtils.isEmpty(team.team.divisionId)) {
                if(team.team.divisionId.equals(div.id)){
                    divTeams.add(team);
                }
            }
        }
        return divTeams;

    }


}
