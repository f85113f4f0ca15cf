/*
 * Shows the basketball shot chart in portrait as a two-tab pager with one page per team. The pages
 * are built only after a shared manager fragment, found under the tag "BasketballShotChartManager"
 * in the parent fragment manager, reports loaded stats. onResume either builds the tabs at once or
 * registers a one-shot loaded listener that builds them later, and onPause calls cancel on the
 * manager and drops that listener. initChildren creates HOME and VISITOR child pages the first
 * time; when child fragments outlive a view rebuild, it wraps them in a fresh adapter instead. The
 * selected tab and the manager's current team direction stay in step: a page change writes LEFT or
 * RIGHT to the manager, and a rebuild reads it back to choose the page.
 */
package elreno.module.stats.basketball.stats.shotchart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.elreno.module.stats.basketball.R;

import elreno.domain.TeamDirection;
import elreno.domain.TeamType;
import elreno.manager.BaseNotificationManager;
import elreno.module.stats.basketball.views.BasketballModuleFragment;
import elreno.module.stats.core.manager.GameStatsManager;
import elreno.util.LocalizedStringUtil;
import elreno.view.PagerSlidingTabStrip;
import elreno.view.TabsAdapter;

public class BasketballShotChartPortraitManagerFragment extends BasketballModuleFragment implements ViewPager.OnPageChangeListener {
    public static final String TAG = "BasketballPortraitManagerFragment";

    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabStrip;
    private TabsAdapter mAdapter;
    /**
     * Looked up again on every resume. When no fragment has that tag it is null, nothing is built,
     * and the tab strip stays hidden.
     */
    private BasketballShotChartManagerFragment mShotChartManagerFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_page_view_pager, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabStrip);
        // Cleared with each new view so initChildren cannot reuse an adapter tied to a discarded
        // pager. If child fragments survived, initChildren then takes the branch that rebuilds the
        // adapter from them.
        mAdapter = null;
        // tabStrip stays hidden until the tabs are initialized
        mTabStrip.setVisibility(View.GONE);

        mTabStrip.setShouldExpand(true);
        mTabStrip.setIndicatorColor(getResources().getColor(R.color.call_to_action_highlight));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBar(LocalizedStringUtil.getStringResource(R.string.basketball_actionbar_shotchart));

        mShotChartManagerFragment = (BasketballShotChartManagerFragment) getFragmentManager().findFragmentByTag(
                "BasketballShotChartManager");

        // Any one of game, team or player stats being loaded is enough to build the tabs now.
        // Otherwise building waits for the game-loaded callback.
        if (mShotChartManagerFragment != null) {
            if (mShotChartManagerFragment.hasGameStatsLoaded() || mShotChartManagerFragment.hasTeamStatsLoaded()
                    || mShotChartManagerFragment.hasPlayerStatsLoaded()) {
                initChildren();
            } else {
                mShotChartManagerFragment.addGameLoadedListener(mGameStatsLoadedListener);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener here means a load that finishes while paused does not build tabs.
        // The next onResume checks the loaded state again.
        if (mShotChartManagerFragment != null) {
            mShotChartManagerFragment.cancel();
            mShotChartManagerFragment.removeGameLoadedListener(mGameStatsLoadedListener);
        }
    }

    /**
     * One-shot: it builds the tabs on the first game-stats load, then unregisters itself so later
     * loads do not run initChildren again.
     */
    private BaseNotificationManager.OnLoadedListener<GameStatsManager> mGameStatsLoadedListener = new BaseNotificationManager.OnLoadedListener<GameStatsManager>() {
        @Override
        public void onLoaded(GameStatsManager gameStatsManager) {
            initChildren();
            mShotChartManagerFragment.removeGameLoadedListener(this);
        }
    };

    /**
     * Expects mShotChartManagerFragment to be non-null. Both call paths reach it only after a
     * non-null lookup in onResume.
     */
    private void initChildren() {
        if (mTabStrip != null) {
            mTabStrip.setVisibility(View.VISIBLE);
        }

        // if we need to (re)create the tabs
        if (getChildFragmentManager().getFragments() == null || getChildFragmentManager().getFragments().isEmpty()) {
            // There are no child fragments yet (a null list counts as none), so both pages are
            // created fresh and the tab strip is bound to the new adapter.
            mAdapter = new TabsAdapter(this, mTabStrip);
            mViewPager.setAdapter(mAdapter);
            mTabStrip.setViewPager(mViewPager);
            mTabStrip.setOnPageChangeListener(this);

            // If either team is missing, the adapter stays empty and the pager shows no pages.
            if (mShotChartManagerFragment.getLeftTeam() != null && mShotChartManagerFragment.getRightTeam() != null) {
                String shortName = LocalizedStringUtil.getString(mShotChartManagerFragment.getLeftTeam().shortName);
                BasketballShotChartPortraitChildFragment leftHome = new BasketballShotChartPortraitChildFragment();
                Bundle leftHomeArgs = new Bundle();
                // The page's team travels in the "teamType" argument, so it is still there when
                // the fragment is re-created. HOME always goes on the left tab and VISITOR on the
                // right.
                leftHomeArgs.putSerializable("teamType", TeamType.HOME);
                leftHome.setArguments(leftHomeArgs);
                mAdapter.addPage(shortName, leftHome);

                shortName = LocalizedStringUtil.getString(mShotChartManagerFragment.getRightTeam().shortName);
                BasketballShotChartPortraitChildFragment rightAway = new BasketballShotChartPortraitChildFragment();
                Bundle rightAwayArgs = new Bundle();
                rightAwayArgs.putSerializable("teamType", TeamType.VISITOR);
                rightAway.setArguments(rightAwayArgs);
                mAdapter.addPage(shortName, rightAway);

                // The pager starts on page 0 (LEFT), so only a RIGHT direction needs an explicit
                // move to page 1.
                if (mShotChartManagerFragment.getCurrentTeamDirection() == TeamDirection.RIGHT) {
                    mViewPager.setCurrentItem(1);
                }
            }

        } else {
            // An adapter kept from the same view is just reattached to the pager.
            if (mAdapter != null) {
                // if tabs are created, adapter should have been created
                mViewPager.setAdapter(mAdapter);
            } else {
                // if tabs have been created but there is no adapter, rebuild the adapter from the existing children
                mAdapter = new TabsAdapter(this, mTabStrip);
                mViewPager.setAdapter(mAdapter);
                mTabStrip.setViewPager(mViewPager);
                mTabStrip.setOnPageChangeListener(this);

                // Pages are re-added in the order the child fragment manager lists them. A HOME
                // child gets the left team's name and any other type gets the right team's.
                for (Fragment frag : getChildFragmentManager().getFragments()) {
                    if (frag instanceof BasketballShotChartPortraitChildFragment) {
                        BasketballShotChartPortraitChildFragment child = (BasketballShotChartPortraitChildFragment) frag;
                        TeamType type = child.getTeamType();
                        String shortName;
                        if (type == TeamType.HOME) {
                            shortName = LocalizedStringUtil.getString(mShotChartManagerFragment.getLeftTeam().shortName);
                        } else {
                            shortName = LocalizedStringUtil.getString(mShotChartManagerFragment.getRightTeam().shortName);
                        }
                        mAdapter.addPage(shortName, child);
                    }
                }

                if (mShotChartManagerFragment.getCurrentTeamDirection() == TeamDirection.RIGHT) {
                    mViewPager.setCurrentItem(1);
                }
            }
        }

    }


    /**
     * Only page selection matters here; the scroll callbacks are required by the interface and
     * left empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 is the left (HOME) tab, so selecting it records LEFT and any other page records
        // RIGHT. initChildren reads this value back to choose the page after a rebuild.
        if (position == 0) {
            mShotChartManagerFragment.setCurrentTeamDirection(TeamDirection.LEFT);
        } else {
            mShotChartManagerFragment.setCurrentTeamDirection(TeamDirection.RIGHT);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
