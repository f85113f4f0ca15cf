/*
 * Loads the organization's configured league and turns it into tabs: one per division, one per
 * conference that has no divisions, or a single league tab when the league has no conferences.
 * Subclasses supply every view and each tab's page fragment. afterViews must run first, because it
 * creates the TabsAdapter that buildTab adds pages to and wires it to the pager and tab strip. The
 * league request is asynchronous. On success it sorts conferences and divisions by localized name
 * and builds tabs in that order; on failure it swaps the pager for the no-data view.
 */
package elreno.module.stats.core;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melrera.fan360.Conference;
import com.melrera.fan360.ConferenceFull;
import com.melrera.fan360.Division;
import com.melrera.fan360.League;
import com.melrera.fan360.LeagueFull;
import com.melrera.elreno.module.stats.core.R;

import java.util.Collections;
import java.util.Comparator;

import elreno.ElrenoProxy;
import elreno.manager.ServiceManager;
import elreno.module.BaseModuleFragment;
import elreno.service.LeagueService;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.LocalizedStringUtil;
import elreno.view.PagerSlidingTabStrip;
import elreno.view.SimpleAssetImageView;
import elreno.view.TabsAdapter;

public abstract class BaseStatsTeamHomeFragment extends BaseModuleFragment {

    private LeagueService mLeagueService = ServiceManager.getDefault().getLeagueService();

    private TabsAdapter mAdapter;
    /**
     * Orders conferences with String.compareTo on their localized names, which is case-sensitive
     * and goes by UTF-16 code unit; for example "East" sorts before "West", and "Zeta" sorts
     * before "alpha".
     */
    private Comparator<ConferenceFull> mConferenceOrder = new Comparator<ConferenceFull>() {
        @Override
        public int compare(ConferenceFull lhs, ConferenceFull rhs) {
            String lhsName = LocalizedStringUtil.getString(lhs.conference.name);
            String rhsName = LocalizedStringUtil.getString(rhs.conference.name);

            return lhsName.compareTo(rhsName);
        }
    };
    /**
     * Applies the same name ordering to the divisions within one conference.
     */
    private Comparator<Division> mDivisionOrder = new Comparator<Division>() {
        @Override
        public int compare(Division lhs, Division rhs) {
            String lhsName = LocalizedStringUtil.getString(lhs.name);
            String rhsName = LocalizedStringUtil.getString(rhs.name);

            return lhsName.compareTo(rhsName);
        }
    };

    /**
     * Subclasses may override this and getDivisionOrder to change tab order, since the success
     * callback always goes through these getters rather than the fields.
     */
    protected Comparator<ConferenceFull> getConferenceOrder() {
        return mConferenceOrder;
    }

    protected Comparator<Division> getDivisionOrder() {
        return mDivisionOrder;
    }

    /**
     * If the configured league id is null or empty, no request is made, no progress is shown and
     * the pager stays empty. The no-data view is prepared here but stays hidden until a load
     * fails.
     */
    protected void afterViews() {
        mAdapter = new TabsAdapter(this, getTabStrip());
        getViewPager().setAdapter(mAdapter);
        getTabStrip().setViewPager(getViewPager());

        getNoDataView().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.stats_core_no_livestats_icon, 0, 0);
        getNoDataView().setText(R.string.stats_core_team_no_data);

        // get the league
        String leagueId = ElrenoProxy.getInstance().getConfigurationManager().getOrganization().getLeagueId();
        if (!TextUtils.isEmpty(leagueId)) {
            showProgress();
            mLeagueService.getLeague(leagueId, new ServiceCallback<LeagueFull>() {
                @Override
                public void onSuccess(LeagueFull result) {
                    // The response arrives later, so every view change here waits on isValid().
                    if (isValid()) {
                        // first, hide the progress
                        hideProgress();

                        // second, make the tabs not expanded if there's more than 3 tabs
                        if (calculateTabs(result) > 3) {
                            getTabStrip().setShouldExpand(false);
                        }

                        // build up the tabs for this league
                        boolean conferencesExist = (result.conferences != null) && !result.conferences.isEmpty();

                        // if the league contains conferences, sort them then build the tabs
                        if (conferencesExist) {
                            // Sorting reorders the lists inside the LeagueFull result in place.
                            Collections.sort(result.conferences, getConferenceOrder());
                            for (ConferenceFull conference : result.conferences) {
                                // if the conference has divisions, sort them then build a tab for them
                                if ((conference.divisions != null) && !conference.divisions.isEmpty()) {
                                    Collections.sort(conference.divisions, getDivisionOrder());
                                    for (Division division : conference.divisions) {
                                        buildDivisionTab(division);
                                    }
                                    continue;
                                }

                                // if the conference doesn't have divisions, build a tab for it
                                buildConferenceTab(conference.conference);
                            }
                            // if there are no conferences defined, it's a single league so build a tab for the league
                        } else {
                            // Also reached when conferences is a non-null but empty list.
                            buildLeagueTab(result.league);
                        }
                    }
                }

                @Override
                public boolean handleAnyError(TaskError error) {
                    if (isValid()) {
                        hideProgress();
                        showNoData();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void showProgress() {
        getLoadingIcon().showProgress();
    }

    @Override
    public void hideProgress() {
        getLoadingIcon().hideProgress();
    }

    /**
     * Example: two conferences, one with 3 divisions and one with none, give 3 + 1 = 4. With
     * no conferences the result is 1. The count only decides whether tabs expand.
     */
    private static int calculateTabs(LeagueFull league) {
        int tabs = 0;
        if (league.conferences != null) {
            for (ConferenceFull conference : league.conferences) {
                if (conference.divisions != null && !conference.divisions.isEmpty()) {
                    tabs += conference.divisions.size();
                } else {
                    tabs += 1;
                }
            }
        }
        return tabs == 0 ? 1 : tabs;
    }

    /**
     * Each build method uses the localized name as the tab title and asks the subclass for that
     * tab's page fragment.
     */
    protected void buildLeagueTab(League league) {
        String leagueName = LocalizedStringUtil.getString(league.name);
        Fragment fragment = getLeagueFragment(league);
        buildTab(leagueName, fragment);
    }

    protected void buildConferenceTab(Conference conference) {
        String conferenceName = LocalizedStringUtil.getString(conference.name);
        Fragment fragment = getConferenceFragment(conference);
        buildTab(conferenceName, fragment);
    }

    protected void buildDivisionTab(Division division) {
        String divisionName = LocalizedStringUtil.getString(division.name);
        Fragment fragment = getDivisionFragment(division);
        buildTab(divisionName, fragment);
    }

    /**
     * Needs mAdapter from afterViews; calling this earlier throws a NullPointerException.
     */
    protected void buildTab(String tabName, Fragment fragment) {
        mAdapter.addPage(tabName, fragment);
    }

    /**
     * A single place to handle no data to display
     */
    protected void showNoData() {
        // Hides the whole pager container, so any tabs already added stay out of view.
        getPagerContainer().setVisibility(View.GONE);
        getNoDataView().setVisibility(View.VISIBLE);
    }

    protected abstract Fragment getConferenceFragment(Conference conference);

    protected abstract Fragment getDivisionFragment(Division division);

    protected abstract View getLayoutContainer();

    protected abstract Fragment getLeagueFragment(League league);

    protected abstract SimpleAssetImageView getLoadingIcon();

    protected abstract TextView getNoDataView();

    protected abstract View getPagerContainer();

    protected abstract PagerSlidingTabStrip getTabStrip();

    protected abstract ViewPager getViewPager();
}
