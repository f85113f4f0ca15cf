/*
 * Hosts the profile screen, whose layout supplies a ProfileFragment, and adds a sign-out menu
 * entry that asks for confirmation before calling the authentication manager's unauthenticate.
 * Activity results go through the base class first; the fragment gets the result directly only if
 * nothing set the received flag during that dispatch.
 */
package elreno.module.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.melrera.elreno.core.R;

import elreno.ElrenoProxy;
import elreno.module.ModuleActivity;

public class ProfileActivity extends ModuleActivity {

    /**
     * Looked up in onPostCreate, so onActivityResult relies on that having run first.
     */
    private ProfileFragment mNewProfileFragment;
    /**
     * Reset before each result dispatch; setProfileFragmentResultReceived(true) stops the second
     * delivery to the fragment.
     */
    private boolean mProfileFragmentResultReceived;

    @Override
    public int getContentResourceID() {
        return R.layout.new_profile_activity;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mNewProfileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.newProfileFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.profileLogout) {
            profileLogoutSelected();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void profileLogoutSelected() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_title_confirm)
                    .setMessage(R.string.profile_confirm_sign_out)
                    .setNegativeButton(R.string.dialog_negative_no, null)
                    .setPositiveButton(R.string.dialog_positive_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checked again because the activity may start finishing while the
                            // dialog is open.
                            if (!isFinishing()) {
                                ElrenoProxy.getInstance().getAuthenticationManager().unauthenticate();
                            }
                        }
                    });
            builder.create().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: if something calls setProfileFragmentResultReceived(true) while super routes
        // the result, the fragment call below is skipped; otherwise the fragment gets the same
        // request code, result code and data.
        mProfileFragmentResultReceived = false;
        super.onActivityResult(requestCode, resultCode, data);
        if (!mProfileFragmentResultReceived) {
            mNewProfileFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setProfileFragmentResultReceived(boolean received) {
        mProfileFragmentResultReceived = received;
    }
}
