/*
 * Shows one conference's standings at a time, with two radio buttons switching between an eastern
 * and a western list. afterViews runs when the view is created, and again from setTeams once an
 * adapter exists: it splits mTeamsStat by conference id and selects the western list. Each
 * button's listener swaps in its own list footer, then refills the adapter from its list using the
 * shared clinch map. mLeague and mTeamsStat must be set before the view is created, because
 * afterViews reads both.
 */
package elreno.module.stats.basketball.standings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.melrera.fan360.ConferenceFull;
import com.melrera.fan360.LeagueFull;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elreno.module.stats.basketball.domain.BasketballTeamStatsSummaryTemp;
import elreno.module.stats.basketball.views.BasketballModuleFragment;
import elreno.util.LocalizedStringUtil;

public class BasketballStandingsConferenceFragment extends BasketballModuleFragment {
    public static final String TAG = "Conference";

    /**
     * Assigned by the activity before the page is added. The activity keeps the same references.
     */
    LeagueFull mLeague;
    List<BasketballTeamStatsSummaryTemp> mTeamsStat;

    /**
     * Write index into conferenceIDs. It is reset each time afterViews runs.
     */
    int i = 0;
    private String[] conferenceIDs;

    /**
     * Cleared and refilled on every afterViews run, so repeated calls do not duplicate teams.
     */
    List<BasketballTeamStatsSummaryTemp> easternTeamsStat = new ArrayList<BasketballTeamStatsSummaryTemp>();
    List<BasketballTeamStatsSummaryTemp> westernTeamsStat = new ArrayList<BasketballTeamStatsSummaryTemp>();

    Map<String,String> clinchValues = new HashMap<String,String>();

    private ListView list;
    private BasketballStandingsConferenceAdapter mAdapter;
    private RadioButton easternButton;
    private RadioButton westernButton;
    private View footerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basketball_standings_conference_fragment, container, false);
        list = (ListView) view.findViewById(R.id.list);
        easternButton = (RadioButton) view.findViewById(R.id.easternButton);
        westernButton = (RadioButton) view.findViewById(R.id.westernButton);

        afterViews();

        return view;
    }

    private void afterViews() {

        mAdapter = new BasketballStandingsConferenceAdapter(getContext(), 0, new ArrayList<BasketballTeamStatsSummaryTemp>());

        // One slot per conference. A conference whose inner conference object is null would fail
        // in the loop below.
        conferenceIDs = new String[mLeague.conferences.size()];
        i = 0;

        for(ConferenceFull conf: mLeague.conferences){
            conferenceIDs[i] = conf.conference.id;
            i++;
        }

        // The first conference id in sorted order is treated as the eastern conference
        Arrays.sort(conferenceIDs);

        easternTeamsStat.clear();
        westernTeamsStat.clear();

        for(BasketballTeamStatsSummaryTemp basketballTeamStats : mTeamsStat){
            // Every team not in the first conference goes to the western list. This includes teams
            // with no team object or no conference id, and teams from any third conference.
            if(basketballTeamStats.team != null && basketballTeamStats.team.conferenceId != null && basketballTeamStats.team.conferenceId.equals(conferenceIDs[0])){
                easternTeamsStat.add(basketballTeamStats);
            }else{
                westernTeamsStat.add(basketballTeamStats);
            }
        }

        easternButton.setOnClickListener(easternButtonClicked);
        westernButton.setOnClickListener(westernButtonClicked);

        // The western list is the default. performClick runs its listener, which fills the list.
        westernButton.setChecked(true);
        westernButton.performClick();

    }


    /**
     * Before the views exist, this only replaces the source list that afterViews splits.
     * Afterwards afterViews splits the new teams into the eastern and western lists again and
     * shows the western one.
     */
    public void setTeams(List<BasketballTeamStatsSummaryTemp> teams) {
        mTeamsStat = teams;
        if(mAdapter != null){
            afterViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBar(LocalizedStringUtil.getStringResource(R.string.basketball_actionbar_standings));
    }

    private View.OnClickListener easternButtonClicked = new  View.OnClickListener() {
        @Override
        public void onClick(View v) {
            easternButton.setChecked(true);
            // Removing the previous footer first keeps just one footer, matching the selected
            // conference.
            if(list.getFooterViewsCount() > 0){
                list.removeFooterView(footerView);
            }

            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.basketball_standings_eastern_list_footer, null, false);
            list.addFooterView(footerView);
            mAdapter.clear();

            // The adapter is set again after the footer is added, and the contents follow through
            // notifyDataSetChanged.
            list.setAdapter(mAdapter);

            // The map is assigned before the items are added, so each row can look up its label by
            // team id.
            mAdapter.clinchMap = clinchValues;
            mAdapter.addAll(easternTeamsStat);
            mAdapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener westernButtonClicked = new  View.OnClickListener() {
        @Override
        public void onClick(View v) {
            westernButton.setChecked(true);
            // Same sequence as the eastern listener, using the western footer and list.
            if(list.getFooterViewsCount() > 0){
                list.removeFooterView(footerView);
            }

            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.basketball_standings_western_list_footer, null, false);
            list.addFooterView(footerView);
            mAdapter.clear();

            list.setAdapter(mAdapter);

            mAdapter.clinchMap = clinchValues;
            mAdapter.addAll(westernTeamsStat);
            mAdapter.notifyDataSetChanged();
        }
    };

}
