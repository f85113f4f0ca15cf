/*
 * Shared base for basketball stats screens that offer a context choice through an action-bar list
 * spinner. Choosing a spinner entry stores its position and calls forcePregameState, which records
 * the flag and calls update, and update hands off to the subclass's dataLoaded. onPause saves the
 * selected index, and initializeContextNavigation reuses it to reselect that entry instead of
 * building the spinner again. showNoStatsIcon hides the progress indicator and the content area
 * and reveals the no-stats text.
 */
package elreno.module.stats.basketball.stats.core;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrera.elreno.module.stats.basketball.R;

import elreno.module.stats.core.BaseStatsActivity;
import elreno.module.stats.core.StatsContextSwitcher;

public abstract class BasketballStatsActivity extends BaseStatsActivity implements StatsContextSwitcher {

    // Keeps track of which stats context (Pregame or Final) user is viewing
    private int mCurrentItemPosition;
    /**
     * Written only by forcePregameState and read back through getPregameForced.
     */
    private boolean mPregameForced;
    /**
     * -1 means no spinner entry has been recorded yet; hasNavigationSelected treats any value of 0
     * or more as chosen.
     */
    private int mNavigationSelected = -1;
    protected FrameLayout fragmentContainer;
    protected TextView noStats;

    @Override
    public boolean hasContextSwitcher() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Either view may be absent from a subclass's layout, which is why showNoStatsIcon
        // null-checks both.
        fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
        noStats = (TextView) findViewById(R.id.noStats);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Progress stays visible until showNoStatsIcon or other code hides it.
        showProgress();
    }

    @Override
    public void forcePregameState(boolean forced) {
        mPregameForced = forced;
        // Every call redraws immediately through update, even when the flag value is unchanged.
        update();
    }

    @Override
    public boolean getPregameForced() {
        return mPregameForced;
    }

    @Override
    protected Fragment getMainContentFragment() {
        // Because this returns null, the fallback branch in showNoStatsIcon does nothing unless a
        // subclass overrides it.
        return null;
    }

    @Override
    protected int getNavigationSelected() { return mNavigationSelected; }

    @Override
    protected boolean hasNavigationSelected() { return mNavigationSelected >= 0; }

    @Override
    protected void showNoStatsIcon() {
        hideProgress();

        // Without a container, the fragment's own root view is hidden instead, but only when both
        // the fragment and its view exist.
        if(fragmentContainer == null) {
            // some fragments don't have a fragment container so this workaround is needed
            if(getMainContentFragment() != null) {
                View fragmentView = getMainContentFragment().getView();
                if(fragmentView != null) {
                    fragmentView.setVisibility(View.GONE);
                }
            }
        } else {
            fragmentContainer.setVisibility(View.GONE);
        }
        if(noStats != null) {
            noStats.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initializeContextNavigation() {
        // When an index was saved earlier, for example 1 from onPause, only the selection is
        // restored; the action bar is expected to still hold the adapter and listener set on the
        // first pass.
        if(hasNavigationSelected()) {
            getActionBar().setSelectedNavigationItem(getNavigationSelected());
        } else {

            final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.stats_core_context_list, R.layout.brand_action_bar_spinner_item);
            adapter.setDropDownViewResource(R.layout.brand_action_bar_spinner_dropdown_item);

            ActionBar actionBar = getActionBar();

            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

            actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
                @Override
                public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                    // mCurrentItemPosition starts at 0, so a callback for entry 0 before any
                    // change is ignored and triggers no update; picking entry 1 then updates once.
                    if(itemPosition != mCurrentItemPosition) {

                        mCurrentItemPosition = itemPosition;

                        // make sure we remember that we've selected a navigation item
                        mNavigationSelected = mCurrentItemPosition;

                        // pregame
                        if(itemPosition == 0) {
                            forcePregameState(false);
                        }  else { // final
                            forcePregameState(true);
                        }
                    }
                    // Returning true marks the selection as handled, including repeats that were
                    // ignored.
                    return true;
                }
            });
        }
    }

    @Override
    public void onPause() {
        // A selected index exists only in list mode; the saved value lets
        // initializeContextNavigation restore the same entry.
        if(getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            // make sure we keep track of the tab that is selected
            mNavigationSelected = getActionBar().getSelectedNavigationIndex();
        }

        super.onPause();
    }

    protected abstract void dataLoaded();

    @Override
    public void update(){
        // Every update, including those triggered by forcePregameState, ends in the subclass's
        // dataLoaded.
        dataLoaded();
    }
}
