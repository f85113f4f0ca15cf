/*
 * Authentication-flow screen where the user picks a default sport from a list of favorite sports.
 * Favorites arrive as an intent extra. If that extra is missing or empty, they are rebuilt from
 * the account's favorite-team preferences matched against the configured sub-organizations.
 * onPostCreate then hands them to a MultisportDefaultListFragment and listens for selection
 * changes. Choosing a sport enables Done, which saves the preferences, loads global data for the
 * chosen sport and finishes the authentication flow.
 */
package elreno.module.multisport.core;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.Preference;
import com.melrera.elreno.fan360.enums.PreferenceTypeCode;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import elreno.ElrenoProxy;
import elreno.module.ModuleActivity;
import elreno.task.RemoteCountdownTaskCallback;
import elreno.task.TaskError;
import elreno.util.MultisportUtil;

public class MultisportDefaultListActivity extends ModuleActivity implements OnSportSelectionChangedListener {

    /**
     * Extra key for the parcelable favorites list; MultisportFavoritesListActivity sends it.
     */
    public static final String FAVORITES = "mFavorites";

    private List<OrganizationRelationship> mFavorites;
    private OrganizationRelationship mSelectedItem;

    private MenuItem mMenuDone;

    private MultisportDefaultListFragment multisportDefaultFragment;

    @Override
    public int getContentResourceID() {
        return R.layout.multisport_auth_default_activity;
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        if (extras != null && extras.containsKey(FAVORITES)) {
            mFavorites = extras.getParcelableArrayList(FAVORITES);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Favorites are rebuilt only when the extra was absent or empty, and their order follows
        // the sub-org list, not the account's preference order.
        if (mFavorites == null || mFavorites.isEmpty()) {
            // Didn't get the list of favorites, grab configured favorites
            mFavorites = new ArrayList<>();
            // get primary account
            final Account account = ElrenoProxy.getInstance().getAccountManager().getAccount();
            // get list of preference ids from account favorite teams
            List<String> favoriteIds = account.getPreferenceValuesForKey(PreferenceTypeCode.FAVORITE_TEAM);

            List<OrganizationRelationship> subOrgs = ElrenoProxy.getInstance().getAppConfigurationManager().getSubOrgs();

            for (OrganizationRelationship org : subOrgs) {
                // Check if current sub-org is in team ids for account
                for (String favoriteId : favoriteIds) {
                    // The break stops at the first match, so each sub-org is added at most once
                    // even if its id repeats in the preferences.
                    if (org.organizationId.equals(favoriteId)) {
                        mFavorites.add(org);
                        break;
                    }
                }
            }
        }
        // Looking up the tagged fragment first avoids adding a second copy when the activity is
        // recreated.
        multisportDefaultFragment = (MultisportDefaultListFragment) getSupportFragmentManager().findFragmentByTag("default");
        if (multisportDefaultFragment == null) {
            multisportDefaultFragment = MultisportDefaultListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, multisportDefaultFragment, "default").commit();
        }
        // Favorites and listener are set on every pass, including on a fragment that already
        // existed.
        multisportDefaultFragment.setFavorites(mFavorites);
        multisportDefaultFragment.setOnSportSelectionChangedListener(this);
    }

    @Override
    public void onSportSelectionChanged() {
        mMenuDone.setEnabled(true);
        // Caches the selection so actionDoneSelected can use it when Done is pressed.
        mSelectedItem = multisportDefaultFragment.getSelected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_done, menu);
        mMenuDone  = menu.findItem(R.id.actionDone);
        // Done starts disabled until a sport is selected, and stays enabled if one was already
        // selected when the menu is rebuilt.
        mMenuDone.setEnabled(mSelectedItem != null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        if (item.getItemId() == R.id.actionDone) {
            actionDoneSelected();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    void actionDoneSelected() {
        showDialogProgress();
        // Preferences combine all favorites with the chosen default sport.
        List<Preference> preferences = MultisportUtil.createMultisportPreferences(mFavorites, mSelectedItem);
        
        // Runs after the global data load: an error shows a generic message, and completion
        // finishes the authentication flow from this activity.
        final RemoteCountdownTaskCallback callback = new RemoteCountdownTaskCallback(){
            @Override
            protected void onError(TaskError theError) {
                hideProgress();
                showStatusError(R.string.status_msg_generic_error);
            }

            @Override
            protected void onCountdownComplete() {
                hideProgress();
                ElrenoProxy.getInstance().getAuthenticationManager().getAuthFlowManager().finishAuthenticationFlow(MultisportDefaultListActivity.this);
            }
        };
        
        // The first Callable starts the global data load for the chosen sport's mnemonic with the
        // callback above; the second hides progress and reports that the sport preferences could
        // not be updated.
        ElrenoProxy.getInstance().getAccountManager().addPreferences(preferences,
            new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    ElrenoProxy.getInstance().initGlobalElrenoData(mSelectedItem.mnemonic, callback);
                    return Boolean.TRUE;
                }
            },
            new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    hideProgress();
                    showStatusError("Unable to update user preferences for sports");
                    return Boolean.TRUE;
                }
            }
        );
    }
}
