/*
 * Keeps one Account in memory and sends every profile edit to the account service, which is looked
 * up from ServiceManager on each call. Most edits pass the service a callback from
 * refreshCallback. On success that callback runs refreshAccount, which reloads the profile,
 * replaces mAccount and carries the old session token over. The edit methods dereference mAccount,
 * so init must already have stored a non-null account. updatePreferences and
 * addConnectionToAccount build their own callbacks, but they end in the same reload.
 */
package elreno.manager;

import android.text.TextUtils;

import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.AuthenticationConnectionRequest;
import com.melrera.elreno.fan360.account.Preference;
import com.melrera.elreno.fan360.account.Username;
import com.melrera.elreno.fan360.common.Address;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.common.Email;
import com.melrera.elreno.fan360.common.Phone;
import com.melrera.elreno.fan360.enums.EmailStatusTypeCode;

import java.util.List;
import java.util.concurrent.Callable;

import elreno.domain.EmptyResponse;
import elreno.service.AccountService;
import elreno.service.ServiceCallback;
import elreno.task.RemoteCountdownTaskCallback;
import elreno.task.Task;
import elreno.task.TaskError;
import elreno.util.CallableInvoker;

/**
 * Holds the signed-in account. Changes are sent through AccountService; after a change succeeds
 * the account is loaded again, and only then is the success callable called, so it sees the
 * stored state. Any failure calls the failure callable.
 */
public class AccountManager {

    /**
     * Null while no account is loaded.
     */
    private Account mAccount;

    public AccountManager() {
    }

    public Account getAccount() {
        return mAccount;
    }

    public boolean isVerified() {
        // Each link is null-checked because the account or its status term may be absent. The key
        // of the status term is compared, so an account whose status is PENDING or UNVERIFIED
        // reads as false.
        return mAccount != null && mAccount.status != null && mAccount.status.key == EmailStatusTypeCode.VERIFIED;
    }

    /**
     * Loads the account and reports to the callback once, with onSuccess or handleError.
     */
    public void init(String accountId, final String sessionToken, final RemoteCountdownTaskCallback callback) {
        getService().getAccountProfile(accountId, new ServiceCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                // The caller's token is set on the loaded account before it is stored, so later
                // reloads can copy it forward. A null body still replaces mAccount and is passed
                // on to the callback.
                if (account != null) {
                    account.sessionToken = sessionToken;
                }
                mAccount = account;
                callback.onSuccess(account);
            }

            @Override
            public boolean handleAnyError(TaskError error) {
                callback.handleError(error);
                return true;
            }
        });
    }

    public void updateAccount(Account account, Callable<Boolean> ok, Callable<Boolean> fail) {
        getService().updateAccount(account, refreshCallback(ok, fail));
    }

    /**
     * The email is added to the account; there is no call that changes an existing one.
     */
    public void updateEmail(Email email, Callable<Boolean> ok, Callable<Boolean> fail) {
        getService().addEmailToAccount(email, mAccount.id, refreshCallback(ok, fail));
    }

    /**
     * A phone without an id is added, one with an id is updated.
     */
    public void updatePhone(Phone phone, Callable<Boolean> ok, Callable<Boolean> fail) {
        // TextUtils.isEmpty treats both null and "" as no id, so a phone with id "" is added, not
        // updated.
        if (TextUtils.isEmpty(phone.id)) {
            getService().addPhoneToAccount(phone, mAccount.id, refreshCallback(ok, fail));
        } else {
            getService().updateAccountPhone(phone, mAccount.id, refreshCallback(ok, fail));
        }
    }

    public void removePhone(Phone phone, Callable<Boolean> ok, Callable<Boolean> fail) {
        // Only the phone's id is sent, so the phone must already carry one.
        getService().removeAccountPhone(phone.id, mAccount.id, refreshCallback(ok, fail));
    }

    /**
     * An address without an id is added, one with an id is updated.
     */
    public void updateAddress(Address address, Callable<Boolean> ok, Callable<Boolean> fail) {
        if (TextUtils.isEmpty(address.id)) {
            getService().addAddressToAccount(address, mAccount.id, refreshCallback(ok, fail));
        } else {
            getService().updateAccountAddress(address, mAccount.id, refreshCallback(ok, fail));
        }
    }

    /**
     * An asset without an id is added, one with an id is updated.
     */
    public void updateAsset(Asset asset, Callable<Boolean> ok, Callable<Boolean> fail) {
        if (TextUtils.isEmpty(asset.id)) {
            getService().addAssetToAccount(asset, mAccount.id, refreshCallback(ok, fail));
        } else {
            getService().updateAccountAsset(asset, mAccount.id, refreshCallback(ok, fail));
        }
    }

    /**
     * Removes the profile image asset.
     */
    public void removeAsset(Callable<Boolean> ok, Callable<Boolean> fail) {
        // getProfileAsset must return an asset, or this throws before any request is made. Unlike
        // the other calls, no account id is passed here.
        getService().removeAccountAsset(mAccount.getProfileAsset().id, refreshCallback(ok, fail));
    }

    public void updatePreference(Preference preference, Callable<Boolean> ok, Callable<Boolean> fail) {
        getService().updatePreference(preference, mAccount.id, refreshCallback(ok, fail));
    }

    /**
     * Sends one update per preference; the account is reloaded once all have succeeded.
     */
    public void updatePreferences(List<Preference> preferences, final Callable<Boolean> ok, final Callable<Boolean> fail) {
        // The countdown is sized to the number of updates sent below. The reload runs only from
        // its completion, not once per preference.
        final RemoteCountdownTaskCallback countdown = new RemoteCountdownTaskCallback(preferences.size()) {
            @Override
            protected void onCountdownComplete() {
                refreshAccount(ok, fail);
            }

            @Override
            protected void onError(TaskError error) {
                // A failed update calls fail instead of reloading the account.
                CallableInvoker.invoke(fail);
            }
        };

        for (Preference preference : preferences) {
            // Each request reports to the shared countdown rather than to refreshCallback. As a
            // result, three preferences produce three updates but only one profile reload.
            getService().updatePreference(preference, mAccount.id, new ServiceCallback<EmptyResponse>() {
                @Override
                public void onSuccess(EmptyResponse response) {
                    countdown.onSuccess(response);
                }

                @Override
                public boolean handleAnyError(TaskError error) {
                    countdown.handleError(error);
                    return true;
                }
            });
        }
    }

    public void addPreferences(List<Preference> preferences, Callable<Boolean> ok, Callable<Boolean> fail) {
        getService().addPreferences(preferences, mAccount.id, refreshCallback(ok, fail));
    }

    public void addUsernameToAccount(Username username, Callable<Boolean> ok, Callable<Boolean> fail) {
        getService().addUsernameToAccount(username, mAccount.id, refreshCallback(ok, fail));
    }

    public void removeFacebook(Callable<Boolean> ok, Callable<Boolean> fail) {
        // getFacebook must return the connection, because its id names the connection to remove.
        getService().removeAccountConnection(mAccount.id, mAccount.getFacebook().id, refreshCallback(ok, fail));
    }

    public void removeTwitter(Callable<Boolean> ok, Callable<Boolean> fail) {
        getService().removeAccountConnection(mAccount.id, mAccount.getTwitter().id, refreshCallback(ok, fail));
    }

    /**
     * The callback receives the finished task; on success only after the account has been
     * reloaded.
     */
    public void addConnectionToAccount(AuthenticationConnectionRequest request, final ServiceCallback<EmptyResponse> callback) {
        // This edit reports through onFinish with the task itself, so the caller can inspect the
        // result or its errors.
        getService().addConnectionToAccount(request, mAccount.id, new ServiceCallback<EmptyResponse>() {
            @Override
            public void onFinish(final Task<EmptyResponse> task) {
                if (task.hasErrors()) {
                    callback.onFinish(task);
                } else {
                    // The same callable serves as both ok and fail, so the caller gets the
                    // successful task even if the reload fails. In that case mAccount keeps the
                    // account from before the connection was added.
                    Callable<Boolean> finish = new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            callback.onFinish(task);
                            return true;
                        }
                    };
                    refreshAccount(finish, finish);
                }
            }
        });
    }

    private ServiceCallback<EmptyResponse> refreshCallback(final Callable<Boolean> ok, final Callable<Boolean> fail) {
        return new ServiceCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                // EmptyResponse carries nothing to merge, so the new state comes only from
                // reloading the profile.
                refreshAccount(ok, fail);
            }

            @Override
            public boolean handleAnyError(TaskError error) {
                // A failed edit skips the reload, so mAccount keeps its previous contents.
                CallableInvoker.invoke(fail);
                return true;
            }
        };
    }

    /**
     * Loads the account again, keeping the session token of the one it replaces.
     */
    private void refreshAccount(final Callable<Boolean> ok, final Callable<Boolean> fail) {
        // The token is captured now because onSuccess overwrites mAccount with the newly loaded
        // account.
        final String sessionToken = mAccount.sessionToken;
        getService().getAccountProfile(mAccount.id, new ServiceCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                if (account != null) {
                    account.sessionToken = sessionToken;
                }
                // A null account is stored as it is, and ok is still invoked.
                mAccount = account;
                CallableInvoker.invoke(ok);
            }

            @Override
            public boolean handleAnyError(TaskError error) {
                CallableInvoker.invoke(fail);
                return true;
            }
        });
    }

    private AccountService getService() {
        // The service is not cached, so each call uses whatever ServiceManager's default holds at
        // that moment.
        return ServiceManager.getDefault().getAccountService();
    }
}
