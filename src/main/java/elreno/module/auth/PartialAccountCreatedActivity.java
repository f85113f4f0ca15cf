/*
 * Collects an email address and an opt-in choice for a partially created account. Sign-up starts
 * two requests, an email update and an account update, which share one success and one failure
 * callback. An AtomicInteger counts the successes down, and only when both have arrived does the
 * auth flow complete. A failure hides the progress, shows an error and sets the counter back to 2.
 * Pressing back, or the fragment's skip text, completes the flow without saving.
 */
package elreno.module.auth;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.common.Email;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.EmailTypeCode;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import elreno.ElrenoProxy;
import elreno.manager.AccountManager;
import elreno.module.ModuleActivity;
import elreno.view.OnActionBarActionEnabledListener;

public class PartialAccountCreatedActivity extends ModuleActivity implements OnActionBarActionEnabledListener {

	private PartialAccountCreatedFragment mPartialAccountCreatedFragment;
	private MenuItem mSignUp;
	private Account mMutableAccount;
	/**
	 * Number of update requests still to succeed; it is set to 2 on each sign-up tap.
	 */
	private AtomicInteger count;
	
	private Callable<Boolean> success = new Callable<Boolean>() {

		@Override
		public Boolean call() throws Exception {
			// Starts at 2: the first success brings it to 1, and the second brings it to 0 and
			// completes the flow. The atomic decrement keeps the count correct if the callbacks
			// run on different threads.
			if (count.decrementAndGet() == 0) {
				ElrenoProxy.getInstance().getAuthenticationManager().getAuthFlowManager().authenticationComplete(PartialAccountCreatedActivity.this, false);
			}
			return true;
		}
	};
	
	private Callable<Boolean> fail = new Callable<Boolean>() {

		@Override
		public Boolean call() throws Exception {
			hideProgress();
			showStatusError(R.string.status_msg_generic_error);
			// Set back to 2 so the count starts over for the next attempt.
			count = new AtomicInteger(2);
			return true;
		}

	};
	@Override
	public int getContentResourceID() {
		return R.layout.partial_account_created_activity;
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mPartialAccountCreatedFragment = (PartialAccountCreatedFragment) getSupportFragmentManager().findFragmentById(R.id.partialAccountCreatedFragment);
		// Works on the account returned by clone(); only optedIn is changed before it is passed to
		// updateAccount.
		mMutableAccount = ElrenoProxy.getInstance().getAccountManager().getAccount().clone();
		mPartialAccountCreatedFragment.setOnActionBarActionEnabledListener(this);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sign_up_menu, menu);
		mSignUp = menu.findItem(R.id.signUp);
		return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public void onActionBarActionEnabled(boolean enable) {
		mSignUp.setEnabled(enable);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled;

		if (menuItem.getItemId() == R.id.signUp) {
			signUpSelected();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(menuItem);
		}

		return handled;
	}

	private void signUpSelected() {
		showProgress();
		// Reset before either request starts, so both callbacks count against a fresh total of 2.
		count = new AtomicInteger(2);
		AccountManager am = ElrenoProxy.getInstance().getAccountManager();
		Email newEmail = new Email();
		newEmail.email = mPartialAccountCreatedFragment.getEmail();
		newEmail.type = new ReferenceTerm<EmailTypeCode>(EmailTypeCode.PERSONAL);
		am.updateEmail(newEmail, success, fail);
		mMutableAccount.optedIn = mPartialAccountCreatedFragment.getOptedIn();
		am.updateAccount(mMutableAccount, success, fail);
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so back does not simply close this screen; it ends the auth flow
		// with false instead.
		ElrenoProxy.getInstance().getAuthenticationManager().getAuthFlowManager().authenticationComplete(PartialAccountCreatedActivity.this, false);	
	}
	

}
