/*
 * Shows a tab pager with two child leader lists, one for the left team and one for the right,
 * holding game or season leaders as the SEASON argument says. It reads the teams and the stats
 * event from the GameStatsManager given by the activity. It creates its own
 * BasketballLeadersStatsManager in onResume, starts a recurring fetch there and stops it in
 * onDestroy. Each completed fetch hides the progress indicator and refreshes every child tab. Tabs
 * are built through initTabs from setGameManager or onResume, whichever finds its prerequisites
 * first.
 */
package elreno.module.stats.basketball.stats.leaders;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.fan360.Team;
import com.melrera.elreno.fan360.enums.AliasTypeCode;
import com.melrera.elreno.fan360.events.Event;
import com.melrera.elreno.module.stats.basketball.R;

import elreno.ElrenoProxy;
import elreno.domain.TeamDirection;
import elreno.manager.BaseNotificationManager;
import elreno.module.BaseModuleFragment;
import elreno.module.stats.basketball.domain.BasketballLeadersStatsManager;
import elreno.module.stats.core.manager.GameStatsManager;
import elreno.util.LocalizedStringUtil;
import elreno.view.PagerSlidingTabStrip;
import elreno.view.TabsAdapter;

public class BasketballLeadersManagerFragment extends BaseModuleFragment {

    public static final String SEASON = "season";

    private TabsAdapter mAdapter;

    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;

    private BasketballLeadersStatsManager mLeadersManager;
    private GameStatsManager mGameManager;

    private String mLeagueId;
    private boolean mSeason;

    private boolean mInitialized;

    private BaseNotificationManager.OnLoadedListener<BasketballLeadersStatsManager> mLeadersLoadedListener = new BaseNotificationManager.OnLoadedListener<BasketballLeadersStatsManager>() {
        @Override
        public void onLoaded(BasketballLeadersStatsManager baseBasketballLeadersStatsManager) {
            onLeadersLoaded();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basketball_tab_view_pager, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabStrip);

        return view;
    }


    @Override
    public void parseArguments(Bundle args) {
        super.parseArguments(args);
        if (args != null && args.containsKey(SEASON)) {
            mSeason = args.getBoolean(SEASON);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        if (mAdapter == null) {
            // The adapter is created once per fragment instance and attached again to each new
            // pager.
            mAdapter = new TabsAdapter(this, mTabStrip);
        }
        mViewPager.setAdapter(mAdapter);

        mTabStrip.setViewPager(mViewPager);
        // With only two tabs, a limit of 2 keeps both child fragments alive, so update() can reach
        // each of them.
        mViewPager.setOffscreenPageLimit(2);
        mTabStrip.setIndicatorColor(getResources().getColor(R.color.call_to_action_highlight));
        Event event = ElrenoProxy.getInstance().getEventManager().getStatsEvent();
        // The league id stays null when the event has no league alias. It is passed to the leaders
        // manager and used as the fallback tab id in addLeaderTab.
        if (event.getAliasByType(AliasTypeCode.LEAGUE_ID) != null) {
            this.mLeagueId = event.getAliasByType(AliasTypeCode.LEAGUE_ID).value;
        }
    }

    /**
     * This may be called before or after onActivityCreated. Tabs are built here only once the
     * adapter and the leaders manager exist; otherwise onResume builds them.
     */
    public void setGameManager(GameStatsManager manager) {
        mGameManager = manager;

        if (mAdapter != null && mLeadersManager != null && !mInitialized) {
            initTabs();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets initTabs run on every resume; initTabs adds pages only when the
        // adapter is empty, so tabs are not duplicated.
        setReinitializing();
        if (mLeadersManager == null) {
            // Reads mGameManager, so setGameManager must be called before this fragment's first
            // resume.
            mLeadersManager = new BasketballLeadersStatsManager(mLeagueId, BasketballLeadersManagerActivity.STAT_TYPES);
            mLeadersManager.init(mGameManager.getStatEvent(), mSeason);
            mLeadersManager.addOnLoadedListener(mLeadersLoadedListener);
        }
        // Restarted on each resume but stopped only in onDestroy, so fetching continues while the
        // fragment is paused.
        mLeadersManager.startRecurringFetch();
        if (mGameManager != null && !mInitialized) {
            initTabs();
        }
    }

    private void setReinitializing() {
        mInitialized = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLeadersManager != null) {
            mLeadersManager.stopRecurringFetch();
            mLeadersManager.cancel();
            mLeadersManager.removeOnLoadedListener(mLeadersLoadedListener);
        }
    }

    private void initTabs() {
        mInitialized = true;

        // Pages are added only once, while the adapter is empty. The progress indicator is shown
        // until onLeadersLoaded hides it when data is still missing.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            if (mLeadersManager == null || !mLeadersManager.hasAllData()) {
                showProgress();
            }
            if (mSeason) {
                addLeaderTab(TeamDirection.LEFT, true);
                addLeaderTab(TeamDirection.RIGHT, true);
            } else {
                addLeaderTab(TeamDirection.LEFT, false);
                addLeaderTab(TeamDirection.RIGHT, false);
            }
        }
    }

    public void update() {
        // A page's fragment may not be created yet and then comes back null, so it is skipped.
        if (mAdapter.getCount() > 0) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                BasketballLeadersChildFragment fragment = (BasketballLeadersChildFragment) mAdapter.getFragmentByIndex(i);
                if (fragment != null) {
                    fragment.update();
                }
            }

        }
    }

    private void onLeadersLoaded() {
        hideProgress();
        update();
    }

    /**
     * The tab title defaults to "NBA" and the id to the league id. A team found for the direction
     * replaces them with its localized short name and team id. For example, if no right team is
     * found, that tab is titled "NBA" and the child shows league leaders.
     */
    private void addLeaderTab(TeamDirection teamDirection, boolean season) {
        Team teamObject = null;
        String assetId = "NBA";

        if (teamDirection != null) {
            teamObject = mGameManager.getTeamForDirection(teamDirection);
            if (teamObject != null) {
                assetId = LocalizedStringUtil.getString(teamObject.shortName);

            }
        }

        String fragmentId;

        if (teamObject != null) {
            fragmentId = teamObject.id;
        } else {
            fragmentId = mLeagueId;
        }

        BasketballLeadersChildFragment fragment = new BasketballLeadersChildFragment();
        Bundle args = new Bundle();
        args.putBoolean(SEASON, season);
        args.putString(BasketballLeadersChildFragment.TEAM_ID, fragmentId);
        fragment.setArguments(args);
        // The manager is set directly on the child instance, not through its arguments, because
        // the child's afterViews and update read it.
        fragment.setLeaderManager(mLeadersManager);
        mAdapter.addPage(assetId, fragment);
    }
}
