/*
 * Hosts the retained stats manager fragment and the portrait shot chart fragment for one event.
 * onPostCreate finds or adds the manager by tag, registers this activity for game loads, and then
 * recovers or adds the portrait fragment. onResume passes the event to the manager, which starts
 * or resumes the fetches. When a game load reports errors, the activity locks itself to portrait
 * and shows the no-stats icon.
 */
package elreno.module.stats.basketball.stats.shotchart;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melrera.elreno.module.stats.basketball.R;

import elreno.manager.BaseNotificationManager;
import elreno.module.stats.core.BaseStatsActivity;
import elreno.module.stats.core.manager.GameStatsManager;

/**
 * Activity controller that manages the shot chart manager fragment and the fragment displaying
 * the shot chart.
 */
public class BasketballShotChartManagerActivity extends BaseStatsActivity implements BaseNotificationManager.OnLoadedListener<GameStatsManager>{

    //////////////////
    // Fields
    
    private BasketballShotChartManagerFragment mShotChartManager;
    /**
     * Recovered by tag after the activity is recreated, so the same fragment instance is reused
     * instead of a duplicate being added.
     */
    private BasketballShotChartPortraitManagerFragment mShotChartPortrait;

    ///////////////////////
    // Lifecycle methods

    @Override
    public int getContentResourceID() {
        return R.layout.basketball_shot_chart_manager_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().show();
        // Keeps the action bar and the system UI visible on this screen.
        getWindow().getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        //first get the manager fragment we should need
        mShotChartManager = (BasketballShotChartManagerFragment)getSupportFragmentManager()
                .findFragmentByTag("BasketballShotChartManager");

        // The manager fragment is retained, so after rotation it is found by tag and is created
        // only the first time.
        if (mShotChartManager == null) {
            mShotChartManager = new BasketballShotChartManagerFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(mShotChartManager, "BasketballShotChartManager").commit();
        }
        
        // If the manager has not created its game manager yet, this listener is queued until
        // setEvent runs.
        mShotChartManager.addGameLoadedListener(this);
        
        renewFragmentReferences();
        showCorrectFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // With no event, nothing is fetched and the managers stay uncreated.
        if (this.getEvent() != null) {
            mShotChartManager.setEvent(getEvent());
        }
    }

    ///////////////////////////
    // UI Methods
    
    @Override
    protected Fragment getMainContentFragment() {
        return mShotChartPortrait;
    }

    @Override
    protected void showNoStatsIcon() {
        // Locks the screen to portrait before the base class shows the icon.
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.showNoStatsIcon();
    }

    ///////////////////
    // Callbacks
    
    @Override
    public void onLoaded(GameStatsManager t) {
        // Only the error case is handled here, and a successful load needs no action from the
        // activity.
        if (t.hasErrors()) {
            showNoStatsIcon();
        }
    }

    ////////////////
    // Private Methods

    /**
     * Hide and then show the sub-fragment that is supposed to be showing.
     */
    private void showCorrectFragment() {

        FragmentTransaction transaction = beginTransactionDetachingPortrait();
        addCorrectFragment(transaction).commit();
        // Runs the commit right away instead of on a later pass of the main loop, so the portrait
        // fragment is in place when this method returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    private FragmentTransaction addCorrectFragment(FragmentTransaction transaction) {

        if (transaction == null) {
            transaction = getSupportFragmentManager().beginTransaction();
        }

        return addShotChartPotrait(transaction);
    }

    private FragmentTransaction addShotChartPotrait(FragmentTransaction transaction) {

        if (transaction == null) {
            transaction = getSupportFragmentManager().beginTransaction();
        }

        // A portrait fragment recovered by renewFragmentReferences is reattached; otherwise a new
        // one is added under the tag that renewFragmentReferences looks up.
        if (mShotChartPortrait != null) {
            return transaction.attach(mShotChartPortrait);
        }
        mShotChartPortrait = new BasketballShotChartPortraitManagerFragment();

        return transaction.add(R.id.fragmentContainer, mShotChartPortrait,
                "BasketballPortraitManagerFragment");
    }

    /**
     * Detaches the portrait fragment when in landscape.
     */
    private FragmentTransaction beginTransactionDetachingPortrait() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The portrait fragment is detached only when the device is in landscape and a reference
        // to it is already held.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && mShotChartPortrait != null) {
            transaction.detach(mShotChartPortrait);
        }

        return transaction;
    }

    private void renewFragmentReferences() {

        // Looks up the tag only when no reference is held, so a fragment the activity already
        // knows is kept.
        if (mShotChartPortrait == null) {

            if (getSupportFragmentManager().findFragmentByTag("BasketballPortraitManagerFragment") != null) {
                mShotChartPortrait = (BasketballShotChartPortraitManagerFragment)getSupportFragmentManager()
                        .findFragmentByTag("BasketballPortraitManagerFragment");
            }
        }
    }

}
