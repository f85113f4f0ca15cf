/*
 * Shows the teams of one league, conference or division, each row backed by a separately fetched
 * stats summary. The arguments pick the scope, and onActivityCreated fetches the team list.
 * addTeams then requests stats for every team at once and uses a shared countdown to detect when
 * the last reply, success or failure, has come in. Only then are the summaries sorted with the
 * subclass comparator and handed to the adapter, the rows made clickable, and the progress
 * indicator hidden.
 */
package elreno.module.stats.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melrera.fan360.ParticipantStatsSummary;
import com.melrera.fan360.Team;
import com.melrera.elreno.module.stats.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import elreno.manager.ServiceManager;
import elreno.module.BaseModuleFragment;
import elreno.module.stats.core.views.ListRow;
import elreno.service.ServiceCallback;
import elreno.service.TeamService;
import elreno.task.TaskError;
import elreno.view.OnLoadingScrollListener;

/**
 * Provide a read only list of teams with their summary stats
 */
public abstract class BaseStatsTeamListFragment<TeamStatsSummaryClass extends ParticipantStatsSummary> extends BaseModuleFragment implements OnLoadingScrollListener.ScrollingStateDelegate {
    public static final String CONFERENCE_ID = "conferenceId";
    public static final String DIVISION_ID = "divisionId";
    public static final String LEAGUE_ID = "leagueId";

    /**
     * Holds the scope ids filled by parseArguments; onActivityCreated uses the first non-empty one
     * in the order league, conference, division.
     */
    private String mLeagueId, mConferenceId, mDivisionId;
    /**
     * Counts the teams whose stats reply is still pending; it is recreated for each team list.
     */
    private AtomicInteger mCounter;
    private List<TeamStatsSummaryClass> mTeamStats = new ArrayList<>();
    private StatsTeamListAdapter<TeamStatsSummaryClass> mAdapter;
    private TeamService mTeamService;

    /**
     * Returns the live list that the stats callbacks append to, not a copy.
     */
    public List<TeamStatsSummaryClass> getTeamStats() {
        return mTeamStats;
    }

    public BaseStatsTeamListFragment() {
        mTeamService = ServiceManager.getDefault().getTeamService();
    }

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);

        // The ids are replaced only when at least one key is present; in that case any absent key
        // yields null from getString.
        if (arguments != null && (arguments.containsKey(CONFERENCE_ID) || arguments.containsKey(DIVISION_ID) || arguments.containsKey(LEAGUE_ID))) {
            mConferenceId = arguments.getString(CONFERENCE_ID);
            mDivisionId = arguments.getString(DIVISION_ID);
            mLeagueId = arguments.getString(LEAGUE_ID);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgress();

        // The header goes in at index 0 of the container, above the list.
        getStatsTeamListContainer().addView(getHeaderView(), 0);

        // Resource id 0 is passed because getView builds rows from the list-row class instead of
        // inflating a layout resource.
        mAdapter = new StatsTeamListAdapter<TeamStatsSummaryClass>(getActivity(), 0);
        mAdapter.setTeamStatsSummaryClass(getTeamStatsSummaryClass());
        mAdapter.setListRowClass(getListRowClass());

        getTeamList().setAdapter(mAdapter);
        // Scroll state changes come back through onScrolling.
        getTeamList().setOnScrollListener(new OnLoadingScrollListener(this, false));

        ServiceCallback<List<Team>> callback = new ServiceCallback<List<Team>>() {
            @Override
            public void onSuccess(List<Team> teamList) {
                if (isValid()) {
                    addTeams(teamList);
                }
            }

            @Override
            public boolean handleAnyError(TaskError error) {
                if (isValid()) {
                    hideProgress();
                    showStatusError(R.string.status_msg_generic_error);
                }
                return true;
            }
        };

        // If no scope id is set, no request is sent and the progress indicator stays shown. For
        // example, with both a league id "L1" and a division id "D1" set, only league L1's teams
        // are loaded.
        if (!TextUtils.isEmpty(mLeagueId)) {
            mTeamService.getTeamsForLeague(mLeagueId, callback);
        } else if (!TextUtils.isEmpty(mConferenceId)) {
            mTeamService.getTeamsForConference(mConferenceId, callback);
        } else if (!TextUtils.isEmpty(mDivisionId)) {
            mTeamService.getTeamsForDivision(mDivisionId, callback);
        }
    }

    private void addTeams(List<Team> teams) {
        // Example: three teams, one with an empty id. The counter starts at 3, and the loop drops
        // it to 2 for the id-less team. The two stats replies, in whatever order they arrive, take
        // it to 1 and then 0, and only the reply that reaches 0 calls updateTeamStats. A failed
        // reply counts down without adding a summary, so the list then shows fewer teams.
        mCounter = new AtomicInteger(teams.size());
        // nothing to load, so finish right away
        if (teams.isEmpty()) {
            updateTeamStats();
            return;
        }
        for (Team team : teams) {
            if (!TextUtils.isEmpty(team.id)) {
                mTeamService.getTeamStats(team.id, null, true, new ServiceCallback<TeamStatsSummaryClass>() {
                    @Override
                    public void onSuccess(TeamStatsSummaryClass result) {
                        if (isValid()) {
                            mTeamStats.add(result);
                            if (mCounter.decrementAndGet() == 0)
                                updateTeamStats();
                        }
                    }

                    @Override
                    public boolean handleAnyError(TaskError error) {
                        if (isValid()) {
                            if (mCounter.decrementAndGet() == 0)
                                updateTeamStats();
                        }
                        return true;
                    }
                }, true, getTeamStatsSummaryClass());
            } else if (mCounter.decrementAndGet() == 0) {
                // a team without an id is skipped but still counted as done
                updateTeamStats();
            }
        }

    }

    /**
     * Runs once per load. Summaries are stored in reply order, so the sort here is what fixes the
     * display order.
     */
    private void updateTeamStats() {
        //First sort the team stats
        sortTeams(mTeamStats);

        // Now set them on the data model
        mAdapter.addAll(mTeamStats);
        mAdapter.notifyDataSetChanged();

        // set the click listener
        getTeamList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                teamClicked(parent, view, position, id);
            }
        });

        // update the view
        hideProgress();
    }

    private void sortTeams(List<TeamStatsSummaryClass> teamStats) {
        Collections.sort(teamStats, getDefaultTeamComparator());
    }

    /**
     * Return the comparator used to sort the team stats.
     *
     * @return the comparator for the team stats.
     */
    protected abstract Comparator<TeamStatsSummaryClass> getDefaultTeamComparator();

    protected abstract View getHeaderView();

    protected abstract LinearLayout getStatsTeamListContainer();

    protected abstract ListView getTeamList();

    protected abstract Class<? extends ListRow<TeamStatsSummaryClass>> getListRowClass();

    protected abstract Class<TeamStatsSummaryClass> getTeamStatsSummaryClass();

    protected abstract void teamClicked(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onScrolling(boolean isScrolling) {
        // mAdapter is null until onActivityCreated runs, hence the check. When scrolling stops,
        // the list is refreshed so the rows redraw with the flag cleared.
        if (mAdapter != null) {
            mAdapter.setScrolling(isScrolling);
            if (!isScrolling) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
