/*
 * Adds an action-bar list for choosing between normal and forced-pregame stats to a tab adapter of
 * stats fragments. A choice goes to forcePregameState, which keeps the flag and has update pass it
 * to each existing page and refresh it. getItem applies the same flag to each page it creates, so
 * new and existing pages agree.
 */
package elreno.module.stats.core.views;

import android.app.ActionBar;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;

import com.melrera.elreno.module.stats.core.R;

import elreno.module.BaseModuleFragment;
import elreno.module.stats.core.StatsContextSwitchable;
import elreno.module.stats.core.StatsContextSwitcher;
import elreno.view.PagerSlidingTabStrip;
import elreno.view.TabsAdapter;

public class StatsContextSwitchingTabsAdapter<T extends BaseModuleFragment & StatsContextSwitcher> extends TabsAdapter implements StatsContextSwitcher {
    protected int mCurrentItemPosition;
    protected boolean mForcePregameStats;

    public StatsContextSwitchingTabsAdapter(Fragment listener) {
        super(listener);
    }

    public StatsContextSwitchingTabsAdapter(Fragment listener, PagerSlidingTabStrip pagerStrip) {
        super(listener, pagerStrip);
    }

    @Override
    public void initializeContextNavigation() {
        ArrayAdapter<CharSequence> list =
                ArrayAdapter.createFromResource(getContext(), R.array.stats_core_context_list, R.layout.brand_action_bar_spinner_item);
        list.setDropDownViewResource(R.layout.brand_action_bar_spinner_dropdown_item);

        // Switching the action bar to list navigation makes the spinner appear in place of a
        // title.
        getContext().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getContext().getActionBar().setListNavigationCallbacks(list, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                // Repeating the current choice is ignored. mCurrentItemPosition starts at 0, so
                // choosing entry 0 first triggers nothing.
                if (itemPosition != mCurrentItemPosition) {
                    mCurrentItemPosition = itemPosition;
                    // Position 0 clears the forced pregame state and every other position sets it.
                    if (itemPosition == 0) {
                        forcePregameState(false);
                    } else {
                        forcePregameState(true);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = super.getItem(position);
        // Only fragments that are both StatsContextSwitcher and BaseModuleFragment are accepted;
        // any other page throws.
        if (!(fragment instanceof StatsContextSwitcher) || !(fragment instanceof BaseModuleFragment)) {
            throw new IllegalStateException("Fragment must implement StatsContextSwitcher and extend BaseModuleFragment");
        }
        StatsContextSwitchable statsFragment = (StatsContextSwitchable) fragment;
        // The page takes the adapter's pregame flag before it is handed out.
        statsFragment.forcePregameState(mForcePregameStats);
        return (Fragment) statsFragment;
    }

    @Override
    public void update() {
        for (int i = 0; i < getCount(); i++) {
            Fragment fragment = getFragmentByIndex(i);
            // A null entry is a page not yet created, which receives the flag later through
            // getItem.
            if (fragment != null) {
                StatsContextSwitchable fragmentSwitchable = (StatsContextSwitchable) fragment;
                fragmentSwitchable.forcePregameState(mForcePregameStats);
                ((StatsContextSwitcher) fragmentSwitchable).update();
            }
        }
    }

    @Override
    public void forcePregameState(boolean pregame) {
        // The new value must be stored first, since update passes mForcePregameStats to each page.
        mForcePregameStats = pregame;
        update();
    }

    @Override
    public boolean getPregameForced() {
        return mForcePregameStats;
    }
}
