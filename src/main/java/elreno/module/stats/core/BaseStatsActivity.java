/*
 * Base activity for stats screens. It resolves a StatEvent from the launch extras or, failing
 * that, from the event manager, and on resume shows either the no-stats view or progress. When a
 * subclass enables it, init either installs an action-bar list that switches between the event
 * context and a forced pregame context, or shows a fixed season title. The selected list index is
 * saved in onPause and reapplied by the next initializeContextNavigation.
 */
package elreno.module.stats.core;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melrera.fan360.StatEvent;
import com.melrera.elreno.module.stats.core.R;

import elreno.ElrenoProxy;
import elreno.manager.EventManager;
import elreno.module.ModuleActivity;
import elreno.util.EventUtil;

public abstract class BaseStatsActivity extends ModuleActivity implements StatsContextSwitcher {
    public static final String STAT_EVENT_KEY = "StatEvent";

    private StatEvent mEvent;
    private boolean mPregameForced;
    protected TextView noStats;
    protected View fragmentContainer;
    /**
     * The list position last acted on; it starts at 0, the first entry.
     */
    private int mCurrentItemPosition;
    /**
     * Holds -1 until a list entry is chosen or saved in onPause; hasNavigationSelected tests for
     * that.
     */
    private int mNavigationSelected = -1;

    /**
     * Subclasses return true to let init set up the context switcher or the season title.
     */
    public boolean hasContextSwitcher() {
        return false;
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        if (extras != null && extras.containsKey(STAT_EVENT_KEY)) {
            mEvent = extras.getParcelable(STAT_EVENT_KEY);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        noStats = (TextView) findViewById(R.id.noStats);
        fragmentContainer = findViewById(R.id.fragmentContainer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The event manager is consulted only when the extras carried no event, and again on each
        // resume while the event is still null.
        if (mEvent == null) {
            EventManager eventManager = ElrenoProxy.getInstance().getEventManager();
            if (eventManager != null) {
                mEvent = eventManager.getStatsStatEvent();
            }
        }

        if (mEvent == null) {
            showNoStatsIcon();
        } else {
            // Progress is shown here but never hidden in this class except by showNoStatsIcon;
            // subclasses handle that once data arrives.
            showProgress();
        }
    }

    @Override
    public void forcePregameState(boolean set) {
        mPregameForced = set;
        // Unlike the fragments, the activity redraws right away when the context changes.
        update();
    }

    @Override
    public boolean getPregameForced() {
        return mPregameForced;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void initializeContextNavigation() {
        // With a saved index, only the selection is reapplied and no new list adapter or listener
        // is installed.
        if (hasNavigationSelected()) {
            getActionBar().setSelectedNavigationItem(getNavigationSelected());
        } else {
            ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(this, R.array.stats_core_context_list, R.layout.brand_action_bar_spinner_item);
            list.setDropDownViewResource(R.layout.brand_action_bar_spinner_dropdown_item);

            getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            getActionBar().setListNavigationCallbacks(list, new ActionBar.OnNavigationListener() {
                @Override
                public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                    // Repeats of the current position are ignored. Because mCurrentItemPosition
                    // starts at 0, a first callback for entry 0 does nothing. Choosing entry 2
                    // stores 2, then forces pregame and redraws. Choosing entry 0 later clears the
                    // forced pregame.
                    if (itemPosition != mCurrentItemPosition) {
                        mCurrentItemPosition = itemPosition;
                        mNavigationSelected = mCurrentItemPosition;
                        if (mCurrentItemPosition == 0) {
                            forcePregameState(false);
                        } else {
                            forcePregameState(true);
                        }
                    }
                    return true;
                }
            });
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onPause() {
        // The index is captured only in list mode, so screens that show the season title never
        // record one.
        if (getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            mNavigationSelected = getActionBar().getSelectedNavigationIndex();
        }
        super.onPause();
    }

    protected Fragment getMainContentFragment() {
        return null;
    }

    protected int getNavigationSelected() {
        return mNavigationSelected;
    }

    protected boolean hasNavigationSelected() {
        return mNavigationSelected >= 0;
    }

    /**
     * Passing true means pregame or all-time stats, which get a fixed season title instead of the
     * switcher.
     */
    public final void init(boolean isPregameOrAll) {
        if (hasContextSwitcher()) {
            if (!isPregameOrAll) {
                initializeContextNavigation();
            } else {
                getActionBar().setDisplayShowTitleEnabled(true);
                getActionBar().setTitle(R.string.stats_core_context_season);
            }

        }
    }

    protected void showNoStatsIcon() {
        hideProgress();
        // Without a fragment container, the main content fragment's view is hidden instead, if
        // that fragment and its view exist.
        if (fragmentContainer == null) {
            if (getMainContentFragment() != null) {
                View fragmentContent = getMainContentFragment().getView();
                if (fragmentContent != null) {
                    fragmentContent.setVisibility(View.GONE);
                }
            }
        } else {
            fragmentContainer.setVisibility(View.GONE);
        }

        if (noStats != null) {
            noStats.setVisibility(View.VISIBLE);
        }
    }

    public boolean isPregame() {
        // Pregame means the resolved event is neither current nor past.
        return !EventUtil.isCurrentOrPastEvent(mEvent);
    }

    public StatEvent getEvent() {
        return mEvent;
    }
}
