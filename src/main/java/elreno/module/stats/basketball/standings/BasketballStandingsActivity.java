/*
 * Fetches the league structure and the team stats for the configured organization's league, then
 * builds a conference page and a division page in a tabbed pager. onPostCreate starts both
 * requests at once, and a shared counter starting at 2 makes whichever success arrives second call
 * showStandings. showStandings sorts conferences, divisions and teams, fills mClinchValues (team
 * id to clinch label) through clinchSort and a conference-leader pass, then hands the league, the
 * sorted list and that same map to both fragments. A missing organization, an empty league id or
 * an error from either request shows the no-stats view instead.
 */
package elreno.module.stats.basketball.standings;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.fan360.Conference;
import com.melrera.fan360.ConferenceFull;
import com.melrera.fan360.Division;
import com.melrera.fan360.LeagueFull;
import com.melrera.elreno.fan360.organization.Organization;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import elreno.ElrenoProxy;
import elreno.manager.ServiceManager;
import elreno.module.ModuleActivity;
import elreno.module.stats.basketball.domain.BasketballTeamStatsSummaryTemp;
import elreno.service.LeagueService;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.LocalizedStringUtil;
import elreno.view.PagerSlidingTabStrip;
import elreno.view.TabsAdapter;

public class BasketballStandingsActivity extends ModuleActivity {
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabStrip;
    private ViewGroup mTabContent;
    private TextView mNoStats;
    private TabsAdapter mAdapter;
    private LeagueFull mLeague;

    /**
     * Sorted in place by showStandings and handed by reference to both fragments, so its final
     * order is the seed order the pages display.
     */
    private List<BasketballTeamStatsSummaryTemp> mTeamsStat;

    /**
     * Team id to clinch label, shared by reference with both fragments. An empty string is stored
     * when a team has no clinch data, and null when it has data but has not clinched.
     */
    private Map<String,String> mClinchValues = new HashMap<>();

    @Override
    public int getContentResourceID() {
        return R.layout.basketball_standings_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the view pager.
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        // Get tab strip
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);

        // Get content and no stats view
        mTabContent = (ViewGroup) findViewById(R.id.tabContent);
        mNoStats = (TextView) findViewById(R.id.noStats);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Stays visible until showStandings or showNoStatsView hides it.
        showProgress();

        mAdapter = new TabsAdapter(this, mTabStrip);
        mViewPager.setAdapter(mAdapter);

        // Attach the tab strip to the view pager.
        mTabStrip.setViewPager(mViewPager);
        // set indicator color
        mTabStrip.setIndicatorColor(BasketballStandingsActivity.this.getResources().getColor(R.color.call_to_action_highlight));

        // first get the organization
        Organization org = ElrenoProxy.getInstance().getConfigurationManager().getOrganization();
        if(org != null) {
            String leagueId = org.getLeagueId();
            if (!TextUtils.isEmpty(leagueId)) {
                // Both requests must finish before the pages are built
                final AtomicInteger count = new AtomicInteger(2);
                // then request league stats
                LeagueService service = ServiceManager.getDefault().getLeagueService();
                service.getLeague(leagueId, new ServiceCallback<LeagueFull>() {
                    @Override
                    public void onSuccess(LeagueFull result) {
                        // Once the activity is finishing, the result is dropped and the counter is
                        // not decremented, so showStandings never touches the closing views.
                        if (!BasketballStandingsActivity.this.isFinishing()) {
                            BasketballStandingsActivity.this.mLeague = result;
                            // decrementAndGet reaches 0 only on the second of the two successes.
                            // For example, stats arrive first (2 to 1), then the league arrives (1
                            // to 0) and the pages are built exactly once.
                            if (count.decrementAndGet() == 0) {
                                showStandings();
                            }
                        }
                    }

                    @Override
                    public boolean handleAnyError(TaskError error) {
                        // The counter is left above zero, so even if the other request succeeds
                        // later, showStandings does not run for this load.
                        if (!BasketballStandingsActivity.this.isFinishing()) showNoStatsView();
                        return true;
                    }
                });


                // The last argument is the summary class from getTeamStatsSummaryClass.
                service.getTeamStatsByLeague(leagueId,null, true, new ServiceCallback<List<BasketballTeamStatsSummaryTemp>>() {
                    @Override
                    public void onSuccess(List<BasketballTeamStatsSummaryTemp> result) {
                        if (!BasketballStandingsActivity.this.isFinishing()) {
                            BasketballStandingsActivity.this.mTeamsStat = result;
                            if (count.decrementAndGet() == 0) {
                                showStandings();
                            }
                        }
                    }

                    @Override
                    public boolean handleAnyError(TaskError error) {
                        if (!BasketballStandingsActivity.this.isFinishing()) showNoStatsView();
                        return true;
                    }
                }, getTeamStatsSummaryClass());
            } else {
                showNoStatsView();
            }
        } else {
            showNoStatsView();
        }
    }

    /**
     * Sorts the teams, works out the clinch labels and builds the conference and division pages.
     * Runs once both the league and the team stats have arrived, whichever comes last.
     */
    private void showStandings() {
        BasketballStandingsActivity.this.mTabStrip.setVisibility(View.VISIBLE);

        Collections.sort(mLeague.conferences, alphabetizeConferences);
        // This alphabetical pass comes first because Collections.sort is stable: teams that tie in
        // the seed sort below, including two with no seed, keep their abbreviation order.
        Collections.sort(mTeamsStat, alphabetizeTeams);
        for(ConferenceFull conference : mLeague.conferences) {
            // A conference without divisions is skipped here and again in the clinch pass.
            if (conference.divisions == null) {
                continue;
            }
            Collections.sort(conference.divisions, alphabetizeDivisions);
        }

        // After this, seeded teams come first in ascending seed order and unseeded ones last.
        // getTeams keeps this order, so clinchSort sees each division's teams best seed first.
        Collections.sort(mTeamsStat, sortTeamBySeeds);

        for(ConferenceFull conf: mLeague.conferences) {
            if (conf.divisions == null) {
                continue;
            }
            for(Division division : conf.divisions) {
                // Writes a label for each team in the division, possibly overwritten by the
                // conference pass below.
                clinchSort(division,getTeams(division));
            }
        }

        // For each conference, the first team in seed order with clinches == 1 gets the eastern or
        // western conference label, replacing its division label. foundTheLeader is set even when
        // the name matches neither, so no later team in that conference is labeled here.
        for(ConferenceFull conf: mLeague.conferences) {
            boolean foundTheLeader = false;
            for(BasketballTeamStatsSummaryTemp teamStatSummary : mTeamsStat) {
                if(teamStatSummary.clinches != null && teamStatSummary.team != null && teamStatSummary.team.conferenceId != null && conf.conference.id != null){
                    if(teamStatSummary.team.conferenceId.equalsIgnoreCase(conf.conference.id)){
                        if(!foundTheLeader && teamStatSummary.clinches == 1 ){
                            if(LocalizedStringUtil.getString(conf.conference.name).equalsIgnoreCase(LocalizedStringUtil.getStringResource(R.string.standings_conference_eastern))){
                                mClinchValues.put(teamStatSummary.teamId,LocalizedStringUtil.getStringResource(R.string.standings_clinchvalue_conference_eastern));
                            } else if(LocalizedStringUtil.getString(conf.conference.name).equalsIgnoreCase(LocalizedStringUtil.getStringResource(R.string.standings_conference_western))){
                                mClinchValues.put(teamStatSummary.teamId,LocalizedStringUtil.getStringResource(R.string.standings_clinchvalue_conference_western));
                            }
                            foundTheLeader = true;
                        }
                    }
                }
            }
        }

        // Both fragments get the same league, list and map objects. These fields must be set
        // before the page is created, because the fragment reads them when its view is built.
        BasketballStandingsConferenceFragment frag = new BasketballStandingsConferenceFragment();
        frag.mLeague = mLeague;
        frag.mTeamsStat = mTeamsStat;
        frag.clinchValues = mClinchValues;
        BasketballStandingsActivity.this.mAdapter.addPage(BasketballStandingsConferenceFragment.TAG,frag);

        BasketballStandingsDivisionFragment df = new BasketballStandingsDivisionFragment();
        df.mLeague = mLeague;
        df.mTeamsStat = mTeamsStat;
        df.clinchValues = mClinchValues;
        BasketballStandingsActivity.this.mAdapter.addPage("Division",df);
        BasketballStandingsActivity.this.hideProgress();
    }

    /**
     * Walks the teams in the order given (seed order from showStandings). For example, Atlantic
     * teams with clinches 1, 1, 0 get the Atlantic label, the playoff label and null. A team with
     * null clinches gets an empty label before eliminated is even checked, and eliminated == 1
     * wins over any clinch value.
     */
    void clinchSort(Division division, List<BasketballTeamStatsSummaryTemp> basketballTeamStatsSummaryTempList)
    {
        boolean isTopTeam = true;

        for(BasketballTeamStatsSummaryTemp basketballTeamStats:basketballTeamStatsSummaryTempList){
            if (basketballTeamStats.clinches == null) {
                mClinchValues.put(basketballTeamStats.teamId, "");
                continue;
            }
            if (basketballTeamStats.eliminated != null) {
                if (basketballTeamStats.eliminated == 1) {
                    mClinchValues.put(basketballTeamStats.teamId, getResources().getString(R.string.standings_clinchvalue_eliminated));
                    continue;
                }
            }
            if (basketballTeamStats.clinches == 1) {
                // Only the first clinched team gets the division label. isTopTeam is cleared even
                // if the division name matches none of the six, leaving that team without an entry
                // from this branch.
                if (isTopTeam) {
                    if (LocalizedStringUtil.getString(division.name).equalsIgnoreCase(getResources().getString(R.string.standings_division_northwest))) {
                        mClinchValues.put(basketballTeamStats.teamId, getResources().getString(R.string.standings_clinchvalue_northwest));
                    } else if (LocalizedStringUtil.getString(division.name).equalsIgnoreCase(getResources().getString(R.string.standings_division_atlantic))) {
                        mClinchValues.put(basketballTeamStats.teamId, getResources().getString(R.string.standings_clinchvalue_atlantic));
                    } else if (LocalizedStringUtil.getString(division.name).equalsIgnoreCase(getResources().getString(R.string.standings_division_central))) {
                        mClinchValues.put(basketballTeamStats.teamId, getResources().getString(R.string.standings_clinchvalue_central));
                    } else if (LocalizedStringUtil.getString(division.name).equalsIgnoreCase(getResources().getString(R.string.standings_division_southeast))) {
                        mClinchValues.put(basketballTeamStats.teamId, getResources().getString(R.string.standings_clinchvalue_southeast));
                    } else if (LocalizedStringUtil.getString(division.name).equalsIgnoreCase(getResources().getString(R.string.standings_division_southwest))) {
                        mClinchValues.put(basketballTeamStats.teamId, getResources().getString(R.string.standings_clinchvalue_southwest));
                    } else if (LocalizedStringUtil.getString(division.name).equalsIgnoreCase(getResources().getString(R.string.standings_division_pacific))) {
                        mClinchValues.put(basketballTeamStats.teamId, getResources().getString(R.string.standings_clinchvalue_pacific));
                    }
                    isTopTeam = false;
                } else {
                    mClinchValues.put(basketballTeamStats.teamId, getResources().getString(R.string.standings_clinchvalue_playoff));
                }

            } else {
                mClinchValues.put(basketballTeamStats.teamId,null);
            }
        }

    }

    /**
     * Gets the teams for a division
     * @param division Division
     * @return List of teams
     */
    protected List<BasketballTeamStatsSummaryTemp> getTeams(Division division) {
        // Keeps mTeamsStat's order. Teams with no team object or an empty division id are left out
        // of every division.
        List<BasketballTeamStatsSummaryTemp> divisionTeams = new ArrayList<>();
        for (BasketballTeamStatsSummaryTemp team : mTeamsStat) {
            if(team.team != null) {
                if (!TextUtils.isEmpty(team.team.divisionId) && team.team.divisionId.equals(division.id)) {
                    divisionTeams.add(team);
                }
            }
        }

        return divisionTeams;
    }

    /**
     * Used for every failure path. Both views are switched, so the tab content is gone even if
     * tabs were already attached.
     */
    private void showNoStatsView() {
        hideProgress();

        // Hide the tabs and show the no stats view
        mTabContent.setVisibility(View.GONE);
        mNoStats.setVisibility(View.VISIBLE);
    }


    /**
     * Null entries sort before non-null ones. A missing conference or a missing localized name
     * compares as equal. Names compare case-sensitively by String.compareTo.
     */
    private Comparator<ConferenceFull> alphabetizeConferences = new Comparator<ConferenceFull>() {
        @Override
        public int compare(ConferenceFull lhs, ConferenceFull rhs) {
            if(lhs == null || rhs == null){
                if(lhs != null) return 1;
                else if (rhs != null) return -1;
                else return 0;
            }
            Conference left = lhs.conference;
            Conference right = rhs.conference;
            if(left == null || right == null) {
                return 0;
            }
            String lString = LocalizedStringUtil.getString(left.name);
            String rString = LocalizedStringUtil.getString(right.name);
            if(lString == null || rString == null) {
                return 0;
            }
            return lString.compareTo(rString);
        }
    };

    /**
     * Same rules as alphabetizeConferences, applied directly to the division name.
     */
    private Comparator<Division> alphabetizeDivisions = new Comparator<Division>() {
        @Override
        public int compare(Division lhs, Division rhs) {
            if(lhs == null || rhs == null ){
                if(lhs != null) return 1;
                else if (rhs != null) return -1;
                else return 0;
            }
            String lString = LocalizedStringUtil.getString(lhs.name);
            String rString = LocalizedStringUtil.getString(rhs.name);
            if(lString == null || rString == null) {
                return 0;
            }
            return lString.compareTo(rString);
        }
    };

    /**
     * Orders by the localized abbreviation. A team whose team object or abbreviation is missing
     * compares equal to any other team.
     */
    private Comparator<BasketballTeamStatsSummaryTemp> alphabetizeTeams = new Comparator<BasketballTeamStatsSummaryTemp>(){
        @Override
        public int compare(BasketballTeamStatsSummaryTemp lhs, BasketballTeamStatsSummaryTemp rhs) {
            if(lhs == null || rhs == null){
                if(lhs != null) return 1;
                else if (rhs != null) return -1;
                else return 0;
            }
            if(lhs.team == null || rhs.team == null) {
                return 0;
            }
            String lString = LocalizedStringUtil.getString(lhs.team.abbreviation);
            String rString = LocalizedStringUtil.getString(rhs.team.abbreviation);
            if(lString == null || rString == null) {
                return 0;
            }
            return lString.compareTo(rString);

        }
    };

    /**
     * Unlike the alphabetical comparators, non-null entries and non-null seeds go first. For
     * example, seeds 3, null, 1 sort to 1, 3, null. Equal seeds return 0 and so keep their earlier
     * order.
     */
    private Comparator<BasketballTeamStatsSummaryTemp> sortTeamBySeeds = new Comparator<BasketballTeamStatsSummaryTemp>(){
        @Override
        public int compare(BasketballTeamStatsSummaryTemp lhs, BasketballTeamStatsSummaryTemp rhs) {
            if(lhs == null || rhs == null) {
                if(lhs != null) return -1;
                else if (rhs != null) return 1;
                else return 0;
            }

            Integer lSeed = lhs.conferenceSeed;
            Integer rSeed = rhs.conferenceSeed;

            if(lSeed !=null && rSeed != null){
                if(lSeed < rSeed) return -1;
                else if (lSeed > rSeed) return 1;
                else return 0;
            }else {
                if (lSeed != null) return -1;
                else if (rSeed != null) return 1;
                return 0;
            }
        }
    };


    /**
     * Supplies the element class passed to the team stats request.
     */
    public Class<BasketballTeamStatsSummaryTemp> getTeamStatsSummaryClass () {
        return BasketballTeamStatsSummaryTemp.class;
    }

}
