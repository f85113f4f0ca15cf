/*
 * Builds a pager with one team detail page per team, from a JSON array of team stats passed in the
 * arguments. Each team goes to the subclass's addTeamDetailFragment, which is expected to call
 * addPage. onActivityCreated must create the tabs adapter before any page is added, after which
 * addTeam can append more teams and pages.
 */
package elreno.module.stats.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.melrera.fan360.ParticipantStatsSummary;

import java.util.ArrayList;
import java.util.List;

import elreno.module.BaseModuleFragment;
import elreno.util.JacksonUtil;
import elreno.view.TabsAdapter;

public abstract class BaseStatsTeamDetailPagerFragment<T extends ParticipantStatsSummary> extends BaseModuleFragment {

    public static final String TEAMS_JSON = "teamsJson";
    public static final String CURRENT_INDEX = "currentIndex";
    /**
     * Holds the teams in the same order as their pages.
     */
    private List<T> mTeamStats;
    private String mTeamsJson;
    private TabsAdapter mAdapter;
    private int mCurrentIndex;

    protected abstract Class<T> getTeamStatsSummaryClass();
    protected abstract ViewPager getViewPager();
    protected abstract void addTeamDetailFragment(T team);
    
    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);

        // Nothing is read unless at least one key is present; a missing index reads as 0.
        if (arguments == null || (!arguments.containsKey(TEAMS_JSON) && !arguments.containsKey(CURRENT_INDEX))) {
            return;
        }
        mTeamsJson = arguments.getString(TEAMS_JSON);
        mCurrentIndex = arguments.getInt(CURRENT_INDEX);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<T> teams;
        // Any exception while parsing leaves an empty team list, so the pager shows no pages.
        try {
            teams = JacksonUtil.fromJsonArray(mTeamsJson, getTeamStatsSummaryClass());
        } catch (Exception e) {
            teams = new ArrayList<T>();
        }

        // Set up the view pager
        mAdapter = new TabsAdapter(this);
        getViewPager().setAdapter(mAdapter);

        // add all team detail fragments to the pager
        setTeamStats(teams);
        
        // Index 0 is already the first page, so it is not set. The pages exist by now, so the
        // pager can move to it.
        if (mCurrentIndex > 0) {
            getViewPager().setCurrentItem(mCurrentIndex);
        }
    }

    protected void addPage(Fragment fragment) {
        mAdapter.addPage(fragment);
    }

    /**
     * Pages are appended, not cleared, so calling this twice adds a second set of pages while the
     * list is replaced.
     */
    public void setTeamStats(List<T> teamStats) {
        mTeamStats = teamStats;
        for (T teamStat : mTeamStats) {
            addTeamDetailFragment(teamStat);
        }
    }

    public void addTeam(T team) {
        // The list is created on first use, so a team can be added before setTeamStats has run;
        // the adapter must still exist.
        if (mTeamStats == null) {
            mTeamStats = new ArrayList<T>();
        }
        
        mTeamStats.add(team);
        addTeamDetailFragment(team);
    }
    
}
