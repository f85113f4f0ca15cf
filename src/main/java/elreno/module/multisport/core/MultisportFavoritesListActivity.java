/*
 * First authentication-flow step, where the user picks favorite sports. The Next action stays
 * disabled while nothing is selected and is re-enabled as the fragment reports changes. On Next, a
 * single favorite is saved as both favorite and default, and the flow finishes after global data
 * loads for it. Any other count opens MultisportDefaultListActivity with the favorites so that a
 * default can be chosen.
 */
package elreno.module.multisport.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Preference;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import elreno.ElrenoProxy;
import elreno.module.ModuleActivity;
import elreno.task.RemoteCountdownTaskCallback;
import elreno.task.TaskError;
import elreno.util.MultisportUtil;

public class MultisportFavoritesListActivity extends ModuleActivity implements OnSportSelectionChangedListener {

    private MenuItem mMenuNext;

    private MultisportFavoritesListFragment mMultisportFavoritesFragment;

    @Override
    public int getContentResourceID() {
        return R.layout.multisport_auth_favorites_activity;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Reusing the tagged fragment avoids adding a duplicate on recreation.
        mMultisportFavoritesFragment = (MultisportFavoritesListFragment) getSupportFragmentManager().findFragmentByTag("favorites");
        if (mMultisportFavoritesFragment == null) {
            mMultisportFavoritesFragment = MultisportFavoritesListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, mMultisportFavoritesFragment, "favorites").commit();
        }
        // Registering this activity lets the fragment drive the Next button's enabled state.
        mMultisportFavoritesFragment.setOnSportSelectionChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_next, menu);
        mMenuNext  = menu.findItem(R.id.actionNext);
        mMenuNext.setEnabled(!mMultisportFavoritesFragment.getSelectedItems().isEmpty());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        if (item.getItemId() == R.id.actionNext) {
            actionNextSelected();
            consumed = true;
        }  else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    private void actionNextSelected() {
        Collection<OrganizationRelationship> favorites = mMultisportFavoritesFragment.getSelectedItems();
        // Exactly one favorite skips the default screen, because that sport must be the default;
        // for example, one selected sport becomes both favorite and default here.
        if (mMultisportFavoritesFragment.getSelectedItems() != null && mMultisportFavoritesFragment.getSelectedItems().size() == 1) {
            showDialogProgress();
            // With a single element, the iterator's first item is the only selection.
            final OrganizationRelationship defaultSport = favorites.iterator().next();
            List<Preference> preferences = MultisportUtil.createMultisportPreferences(favorites, defaultSport);
            
            // An error shows a generic message; completion finishes the authentication flow from
            // this activity.
            final RemoteCountdownTaskCallback callback = new RemoteCountdownTaskCallback(){
                @Override
                protected void onError(TaskError theError) {
                    hideProgress();
                    showStatusError(R.string.status_msg_generic_error);
                }

                @Override
                protected void onCountdownComplete() {
                    hideProgress();
                    ElrenoProxy.getInstance().getAuthenticationManager().getAuthFlowManager().finishAuthenticationFlow(MultisportFavoritesListActivity.this);
                };
            };
            
            // The first Callable loads global data for the default sport's mnemonic with the
            // callback above; the second hides progress and shows a status error.
            ElrenoProxy.getInstance().getAccountManager().addPreferences(preferences,
                    new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            ElrenoProxy.getInstance().initGlobalElrenoData(defaultSport.mnemonic, callback);
                            return Boolean.TRUE;
                        }
                    },
                    new  Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            hideProgress();
                            showStatusError("Unable to update user preferences for sports");
                            return Boolean.TRUE;
                        }
                    }
            );
        } else {
            // The extra needs an ArrayList, so the collection is copied. With zero selections the
            // list is empty, and MultisportDefaultListActivity then rebuilds favorites from the
            // account.
            ArrayList<OrganizationRelationship> orgs = new ArrayList<>(Arrays.asList(favorites.toArray(new OrganizationRelationship[favorites.size()])));
            startActivity(new Intent(this, MultisportDefaultListActivity.class).putParcelableArrayListExtra(MultisportDefaultListActivity.FAVORITES, orgs));
        }
    }

    @Override
    public void onSportSelectionChanged() {
        // Called on each selection change, and relies on mMenuNext already having been set by
        // onCreateOptionsMenu.
        mMenuNext.setEnabled(!mMultisportFavoritesFragment.getSelectedItems().isEmpty());
    }
}
