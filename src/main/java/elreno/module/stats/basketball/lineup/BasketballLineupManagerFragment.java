/*
 * Shows two tabs, one for the left team and one for the right, each holding a
 * BasketballLineupChildFragment in a ViewPager with a tab strip. The SEASON argument decides
 * whether the tabs show game stats or season stats. The fragment needs a GameStatsManager from
 * setGameManager: its teams fill the tabs, and its stat event seeds a PlayerStatsManager that
 * fetches stats on a recurring basis. Every stats load hides progress and calls update() on each
 * child tab, which refetches that team's summaries and passes on the click listener. The
 * mInitialized flag is reset on each resume, and the fetch runs until onDestroy.
 */
package elreno.module.stats.basketball.lineup;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melrera.fan360.BasketballPlayerStats;
import com.melrera.fan360.BasketballPlayerStatsSummary;
import com.melrera.fan360.TeamFull;
import com.melrera.elreno.module.stats.basketball.R;

import elreno.domain.TeamDirection;
import elreno.manager.BaseNotificationManager;
import elreno.module.BaseModuleFragment;
import elreno.module.stats.core.domain.StatContext;
import elreno.module.stats.core.manager.GameStatsManager;
import elreno.module.stats.core.manager.PlayerStatsManager;
import elreno.util.LocalizedStringUtil;
import elreno.view.PagerSlidingTabStrip;
import elreno.view.TabsAdapter;

/**
 * Manager responsible for displaying and managing the lineups for each team.
 * This fragment is contained within BasketballLineupManagerActivity. It obtains
 * the teams from the GameManager instance it is given from BasketballLineupManagerActivity.
 */
public class BasketballLineupManagerFragment extends BaseModuleFragment {
    /**
     * This key's value differs from the child fragment's SEASON key, so a bundle built for one
     * fragment does not set the flag in the other.
     */
    public static final String SEASON = "mSeason";
    private PlayerStatsManager mPlayerManager;
    private GameStatsManager mGameManager;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabStrip;
    private TabsAdapter mAdapter;
    private boolean mSeason;
    private AdapterView.OnItemClickListener mListener;
    private boolean mInitialized;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basketball_tab_view_pager, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabStrip);
        // The adapter outlives view recreation, so existing pages are kept and a new view only
        // rebinds it to the pager and tab strip.
        if (mAdapter == null) {
            mAdapter = new TabsAdapter(this, mTabStrip);
        }
        mViewPager.setAdapter(mAdapter);
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setIndicatorColor(getResources().getColor(R.color.call_to_action_highlight));

        return view;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);

        if (arguments != null && arguments.containsKey(SEASON)) {
            mSeason = arguments.getBoolean(SEASON);
        }
    }

    public void setGameManager(GameStatsManager manager) {
        mGameManager = manager;

        // A fragment restored with its activity resumes before the manager arrives, so its player
        // stats start here instead.
        if (mPlayerManager == null && isResumed()) {
            startPlayerStats();
        }

        // We need to check for mAdapter because setGameManager() can be called before the view has been laid out
        // and thus before mAdapter has been initialized.
        if (mAdapter != null && !mInitialized) {
            initTabs();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the flag on every resume lets initTabs run again below. Since initTabs only
        // adds pages while the adapter is empty, repeated resumes do not duplicate tabs.
        setReinitializing();
        // Created once per fragment instance, from the stat event of mGameManager; without a
        // manager yet, setGameManager creates it.
        if (mPlayerManager == null && mGameManager != null) {
            startPlayerStats();
        }

        if (mGameManager != null && !mInitialized) {
            initTabs();
        }
    }

    private void startPlayerStats() {
        mPlayerManager = new PlayerStatsManager(BasketballPlayerStats.class, BasketballPlayerStatsSummary.class);
        // Season lists request SEASON_SUMMARY and game lists request GAME_SUMMARY, both for the
        // game manager's stat event.
        mPlayerManager.init(mGameManager.getStatEvent(), mSeason ? StatContext.SEASON_SUMMARY : StatContext.GAME_SUMMARY);
        mPlayerManager.addOnLoadedListener(mPlayersLoadedListener);
        // The recurring fetch runs from its start until onDestroy. It is not stopped on pause.
        mPlayerManager.startRecurringFetch();
    }

    private void setReinitializing() {
        mInitialized = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopping the fetch, cancelling and removing the listener ensure no later load calls back
        // into this destroyed fragment.
        if (mPlayerManager != null) {
            mPlayerManager.stopRecurringFetch();
            mPlayerManager.cancel();
            mPlayerManager.removeOnLoadedListener(mPlayersLoadedListener);
        }
    }

    private BaseNotificationManager.OnLoadedListener<PlayerStatsManager> mPlayersLoadedListener =
            new BaseNotificationManager.OnLoadedListener<PlayerStatsManager>() {
                @Override
                public void onLoaded(PlayerStatsManager manager) {
                    onPlayerStatsLoaded();
                }
            };

    private void initTabs() {
        // The flag is set first, so later setGameManager calls skip tab setup until the next
        // onResume resets it.
        mInitialized = true;

        // Progress is shown only when there are no pages yet and the player manager is missing or
        // still loading. The next stats load hides it.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            if (mPlayerManager == null || !mPlayerManager.hasAllData()) {
                showProgress();
            }

            // Left is added before right, so page 0 is always the left team. The two branches
            // differ only in the season value they pass, which equals mSeason.
            if (mSeason) {
                addTab(TeamDirection.LEFT, true);
                addTab(TeamDirection.RIGHT, true);
            } else {
                addTab(TeamDirection.LEFT, false);
                addTab(TeamDirection.RIGHT, false);
            }
        }
    }

    public void update() {
        // mAdapter must exist, which means onCreateView has run. getFragmentByIndex may return
        // null for pages not yet created, and those pages are skipped.
        if (mAdapter.getCount() > 0) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                final BasketballLineupChildFragment fragment = (BasketballLineupChildFragment) mAdapter.getFragmentByIndex(i);

                if (fragment != null) {
                    fragment.update();
                    if (mListener != null) {
                        // The listener is reapplied on every update because a child may be created
                        // after setOnItemClickListener was called.
                        fragment.setOnItemClickListener(mListener);
                    }
                }
            }
        }
    }

    /**
     * Runs on every load of the recurring fetch, so each load refreshes all tabs.
     */
    private void onPlayerStatsLoaded() {
        hideProgress();
        update();
    }

    /**
     * When the game manager has no team for the direction, an error is shown and no tab is added.
     * The pager can therefore end up with one tab or none.
     */
    private void addTab(TeamDirection team, boolean isSeason) {
        TeamFull teamObject = null;
        String tabName = "";
        if (team != null) {
            teamObject = (TeamFull) mGameManager.getTeamForDirection(team);
            if (teamObject != null) {
                // The tab title is the team's localized short name.
                tabName = LocalizedStringUtil.getString(teamObject.shortName);
            } else {
                showStatusError(R.string.status_msg_generic_error);
                return;
            }
        }

        final BasketballLineupChildFragment fragment = new BasketballLineupChildFragment();
        final Bundle args = new Bundle();
        args.putBoolean(BasketballLineupChildFragment.SEASON, isSeason);
        args.putParcelable(BasketballLineupChildFragment.TEAM_FULL, teamObject);
        // The team's id doubles as the child fragment's id.
        args.putString(BasketballLineupChildFragment.FRAGMENT_ID, teamObject.id);
        fragment.setArguments(args);
        mAdapter.addPage(tabName, fragment);
    }

    /**
     * The listener is only stored here. Children receive it on the next update().
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }
}
