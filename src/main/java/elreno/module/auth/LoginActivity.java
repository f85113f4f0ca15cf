/*
 * Sign-in screen that hosts LoginFragment and a sign-in action-bar item. The fragment reports
 * whether both fields are filled through onActionBarActionEnabled. The menu item may not exist yet
 * when that happens, so the state is held and applied once the menu is inflated. Tapping sign in
 * checks the email format and sends an AuthenticationRequest to the authentication manager, with
 * this activity as the callback. The error callbacks hide the progress and show a message: a
 * generic one, or an invalid-credentials one for an unauthorized response.
 */
package elreno.module.auth;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.AuthenticationRequest;

import elreno.ElrenoProxy;
import elreno.manager.AuthenticationManager;
import elreno.module.ElrenoActivity;
import elreno.task.TaskError;
import elreno.util.ProfileValidater;
import elreno.view.OnActionBarActionEnabledListener;
import elreno.view.StatusToast;

public class LoginActivity extends ElrenoActivity implements OnActionBarActionEnabledListener, AuthenticationManager.AuthenticationCallback {

    private MenuItem mSignIn;
    /**
     * Boxed so that null means no state is waiting; a value here was reported before mSignIn
     * existed.
     */
    private Boolean mPendingActionEnabled;
    private LoginFragment mLoginFragment;

    @Override
    public int getContentResourceID() {
        return R.layout.new_login_activity;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Looked up in onPostCreate, after the layout holding the fragment has been inflated.
        mLoginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.newLoginFragment);
        mLoginFragment.setOnActionBarActionEnabledListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sign_in_menu, menu);
        mSignIn = menu.findItem(R.id.signIn);

        // Replays a state reported before the menu existed; the call clears the pending value now
        // that mSignIn is set.
        if (mPendingActionEnabled != null) {
            onActionBarActionEnabled(mPendingActionEnabled);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;

        if (menuItem.getItemId() == R.id.signIn) {
            login();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }

        return handled;
    }

    private void login() {
        String userName = mLoginFragment.getUserName();
        // An invalid email stops here with no request sent. The password is not checked here; the
        // fragment enables the item only when it is non-empty.
        if (!ProfileValidater.isValidEmail(userName)) {
            showStatusError(R.string.sign_in_email_invalid_email_format);
        } else {
            String password = mLoginFragment.getPassword();
            authenticate(userName, password);
        }
    }

    @Override
    public void onActionBarActionEnabled(boolean enable) {
        if (mSignIn != null) {
            mPendingActionEnabled = null;
            mSignIn.setEnabled(enable);
        } else {
            mPendingActionEnabled = enable;
        }
    }

    private void authenticate(String username, String password) {
        // The keyboard is hidden and progress shown before the request starts, and the error
        // callbacks below hide the progress again.
        hideKeyboard();
        showProgress();
        AuthenticationRequest authenticationRequest = new AuthenticationRequest();
        authenticationRequest.username = username;
        authenticationRequest.secret = password;
        ElrenoProxy.getInstance().getAuthenticationManager().authenticateAccount(authenticationRequest, this);
    }

    @Override
    public void onAuthenticated() {

    }

    @Override
    public void onAuthenticationError(TaskError error) {
        hideProgress();
        StatusToast.showError(this, R.string.status_msg_generic_error);
    }

    @Override
    public void onUnauthorizedError(TaskError error) {
        hideProgress();
        StatusToast.showError(this, R.string.sign_in_email_invalid_credentials);
    }
}
