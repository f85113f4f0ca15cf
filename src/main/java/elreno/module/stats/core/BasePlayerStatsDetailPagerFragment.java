/*
 * Shows one page per player in a ViewPager. onCreateView must run first so the pager exists.
 * setPlayers builds a fresh StatsContextSwitchingTabsAdapter, attaches it, and hands each player
 * to the subclass's addFragment, which is expected to call addPage. forcePregame forwards the
 * pregame switch to that adapter.
 */
package elreno.module.stats.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.fan360.Player;
import com.melrera.elreno.module.stats.core.R;

import java.util.List;

import elreno.module.BaseModuleFragment;
import elreno.module.stats.core.views.StatsContextSwitchingTabsAdapter;

public abstract class BasePlayerStatsDetailPagerFragment<T extends BaseModuleFragment & StatsContextSwitcher> extends BaseModuleFragment {
    private ViewPager mViewPager;
    protected int currentIndex;
    private String mEventId;

    private StatsContextSwitchingTabsAdapter<T> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_pager, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        return view;
    }

    protected abstract void addFragment(Player player);

    protected void addPage(Fragment fragment) {
        mAdapter.addPage(fragment);
    }

    /**
     * Each call replaces the adapter, dropping earlier pages, and then adds pages in list order.
     */
    public void setPlayers(List<Player> players) {
        mAdapter = new StatsContextSwitchingTabsAdapter<T>(this);
        mViewPager.setAdapter(mAdapter);

        for (Player player : players) {
            addFragment(player);
        }
    }

    /**
     * Call this after setPlayers, so the pages already exist for the pager to move to.
     */
    public void setCurrentIndex(int index) {
        mViewPager.setCurrentItem(index);
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    protected String getEventId() {
        return mEventId;
    }
    
    /**
     * Needs setPlayers to have run first; until then mAdapter is null.
     */
    public void forcePregame(boolean set) {
        mAdapter.forcePregameState(set);
    }
    
}
