/*
 * Collects the new-account form from SignUpFragment and submits it as an Account to
 * AuthenticationManager.createAccount. The Sign Up menu item's enabled state follows the fragment
 * through onActionBarActionEnabled. Because the fragment can report before the menu exists, an
 * enable is parked in mPendingEnable and applied in onCreateOptionsMenu. Failures return through
 * onAuthenticationError, which prefers the server's first field message over the generic one.
 */
package elreno.module.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.melrera.fan360.error.Fan360Error;
import com.melrera.fan360.error.Fan360ErrorField;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.User;
import com.melrera.elreno.fan360.account.Username;
import com.melrera.elreno.fan360.common.Address;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AddressTypeCode;
import com.melrera.elreno.fan360.enums.UsernameTypeCode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.manager.AuthenticationManager;
import elreno.module.ElrenoActivity;
import elreno.task.TaskError;
import elreno.view.OnActionBarActionEnabledListener;

public class SignUpActivity extends ElrenoActivity
        implements OnActionBarActionEnabledListener, AuthenticationManager.AuthenticationCallback
{
    private SignUpFragment mNewSignUpFragment;
    private MenuItem mSignUp;
    /**
     * Holds an enable request that arrived while mSignUp was still null.
     */
    private boolean mPendingEnable;

    @Override
    public int getContentResourceID()
    {
        return R.layout.new_sign_up_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mNewSignUpFragment = (SignUpFragment)getSupportFragmentManager().findFragmentById(R.id.newSignUpFragment);
        mNewSignUpFragment.addOnActionBarActionEnabledListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.sign_up_menu, menu);
        mSignUp = menu.findItem(R.id.signUp);

        // Only a pending true is applied here. A pending false leaves the item in whatever state
        // the menu resource gives it.
        if(mPendingEnable)
        {
            mSignUp.setEnabled(true);
            mPendingEnable = false;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        if (item.getItemId() == R.id.signUp)
        {
            register();
            handled = true;
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * The fragment reports whether the form allows submitting. Before the menu is built the value
     * is stored; afterwards it is applied at once and any pending value is dropped.
     */
    @Override
    public void onActionBarActionEnabled(boolean enabled)
    {
        if(mSignUp == null)
        {
            mPendingEnable = enabled;
        }
        else
        {
            mSignUp.setEnabled(enabled);
            mPendingEnable = false;
        }
    }

    /**
     * Builds one Account holding the name, a single EMAIL-typed username whose secret is the
     * password, and the opt-in choice. A HOME address is added only when the trimmed postal code
     * is non-empty, so "  " sends no addresses at all.
     */
    protected void register()
    {
        hideKeyboard();
        showProgress();

        Account newAccount = new Account();
        newAccount.givenName = mNewSignUpFragment.getFirstName();
        newAccount.surname = mNewSignUpFragment.getLastName();

        User newUser = new User();
        newUser.usernames = new ArrayList<>();
        Username newUserName = new Username();
        newUserName.userName = mNewSignUpFragment.getEmailAddress();

        ReferenceTerm<UsernameTypeCode> newUsernameType = new ReferenceTerm<>();
        newUsernameType.key = UsernameTypeCode.EMAIL;

        newUserName.type = newUsernameType;
        newUser.usernames.add(newUserName);
        newUser.secret = mNewSignUpFragment.getPassword();

        newAccount.user = newUser;

        newAccount.optedIn = mNewSignUpFragment.getOptedIn();

        String postal = mNewSignUpFragment.getPostalCode().trim();
        if(!TextUtils.isEmpty(postal))
        {
            List<Address> addresses = new ArrayList<>();
            Address address = new Address(postal);
            address.type = new ReferenceTerm<>(AddressTypeCode.HOME);
            addresses.add(address);

            newAccount.addresses = addresses;
        }

        AuthenticationManager authManager = ElrenoProxy.getInstance().getAuthenticationManager();
        // This activity is the callback, so failures arrive in onAuthenticationError below.
        authManager.createAccount(newAccount, this);
    }

    @Override
    public void onAuthenticationError(TaskError error)
    {
        // Progress is hidden first because every path below ends by showing an error.
        hideProgress();

        //check for specific field error. If found, display this error message instead of the generic error message
        if(error.getCode() == HttpURLConnection.HTTP_CONFLICT && error.getFan360Error() != null)
        {
            Fan360Error fan360Error = error.getFan360Error();
            if(fan360Error.fields != null && !fan360Error.fields.isEmpty())
            {
                Fan360ErrorField field = fan360Error.fields.get(0);
                if(field != null && !TextUtils.isEmpty(field.message))
                {
                    showStatusError(field.message);
                    return;
                }
            }
        }

        showStatusError(R.string.status_msg_generic_error);
    }

    @Override
    public void onAuthenticated()
    {

    }

    @Override
    public void onUnauthorizedError(TaskError error)
    {

    }
}
