package elreno.manager;

import android.os.Handler;
import android.text.TextUtils;

import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.AccountChangePasswordRequest;
import com.melrera.elreno.fan360.account.AccountResponse;
import com.melrera.elreno.fan360.account.AuthenticationConnectionRequest;
import com.melrera.elreno.fan360.account.AuthenticationRequest;
import com.melrera.elreno.fan360.account.PasswordResetRequest;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;

import elreno.domain.EmptyResponse;
import elreno.service.AccountService;
import elreno.service.ServiceCallback;
import elreno.setting.ElrenoSettings;
import elreno.task.TaskError;

/**
 * Manager to handle authentication with the Elreno Insight API.
 */
public class AuthenticationManager {

    /**
     * The listener interface for receiving authentication events.
     * The class that is interested in processing a authentication
     * event implements this interface, and the object created
     * with that class is registered with a component using the
     * component's AuthenticationListener method. When
     * the authentication event occurs, that object's appropriate
     * method is invoked.
     */
    public interface AuthenticationListener {
        /**
         * Fired when a user has been authenticated.
         */
        void authenticated();

        /**
         * Fired when a user has been unauthenticated.
         */
        void unauthenticated();
    }

    /**
     * Callback interface for authenticating.
     */
    public interface AuthenticationCallback {
        /**
         * When authentication is successful.
         */
        void onAuthenticated();

        /**
         * When an error occurs during authentication.
         *
         * @param taskError The errors that occurred.
         */
        void onAuthenticationError(TaskError taskError);

        /**
         * When there is an unauthorized error during authentication.
         *
         * @param taskError The errors that occurred.
         */
        void onUnauthorizedError(TaskError taskError);
    }

    /**
     * Callback interface for verifying passwords.
     */
    public interface VerifyPasswordCallback {
        /**
         * When the verification of the password is successful or fails.
         *
         * @param verified true if the password was verified, false if the password is incorrect.
         */
        void verified(boolean verified);
    }

    /**
     * Callback interface for resetting passwords.
     */
    public interface ResetPasswordCallback {
        /**
         * When the reset password request is successful.
         *
         * @param success True if successful.
         */
        void onPasswordReset(boolean success);

        /**
         * When there is an error with the reset password request.
         */
        void onPasswordResetError();
    }

    /**
     * Callback interface for changing passwords.
     */
    public interface ChangePasswordCallback {
        /**
         * When changing the password is successful.
         *
         * @param success True if successful.
         */
        void onPasswordChanged(boolean success);

        /**
         * When the old password is rejected by the server.
         */
        void onPasswordInvalid();

        /**
         * When there is an error with changing the password request.
         */
        void onPasswordChangedError();
    }

    /**
     * A HashSet, so adding the same listener twice keeps one entry, and the order in which
     * listeners are notified is unspecified.
     */
    private Set<AuthenticationListener> mListeners = new HashSet<AuthenticationListener>();
    private ElrenoSettings mSettings;
    private AuthenticationFlowManager mFlowManager;

    /**
     * Creates an AuthenticationManager instance.
     *
     * @param settings Elreno settings used to store authorization data when
     *                 logged in.
     */
    public AuthenticationManager(ElrenoSettings settings) {
        // Every successful sign-in path writes the fan id and session token into these settings,
        // so an instance cannot work without them.
        if (settings == null) {
            throw new IllegalArgumentException("Settings is null.");
        }
        mSettings = settings;
    }

    /**
     * Adds a listener.
     *
     * @param listener The listener.
     */
    public void addListener(AuthenticationListener listener) {
        // Null listeners are ignored here and in removeListener, so the notify loops never meet a
        // null entry.
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes a listener.
     *
     * @param listener The listener.
     */
    public void removeListener(AuthenticationListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * Gets the authentication flow manager for controlling create user and login workflow.
     *
     * @return The authentication flow manager.
     */
    public AuthenticationFlowManager getAuthFlowManager() {
        // Created on the first call and reused after that, so every caller shares one flow
        // manager.
        if (mFlowManager == null) {
            mFlowManager = new AuthenticationFlowManager();
        }
        return mFlowManager;
    }

    /**
     * Creates an account based on what is in the Account object.  Upon completion, it notifies
     * the authentication listeners.
     *
     * @param account  The Account object, needed for the request.
     * @param callback Callback for success/error handling
     */
    public void createAccount(Account account, AuthenticationCallback callback) {
        createAccount(account, callback, true);
    }

    /**
     * The fan id and token are stored before the callback runs, so isAuthenticated() is already
     * true inside onAuthenticated(). Passing false for notifyAuth skips the listener broadcast;
     * the callback is still called.
     */
    public void createAccount(Account account, final AuthenticationCallback callback, final boolean notifyAuth) {
        if (account == null) {
            throw new IllegalArgumentException("Account object is null");
        }

        AccountService service = ServiceManager.getDefault().getAccountService();

        service.createMember(account, new ServiceCallback<AccountResponse>() {
            @Override
            public void onSuccess(AccountResponse response) {
                //set settings to the current accountId
                mSettings.setActiveFanId(response.id);
                mSettings.setActiveFanAuthToken(response.sessionToken);

                if (callback != null) {
                    callback.onAuthenticated();
                }

                // Listeners are notified after the callback, and only through a posted Runnable,
                // so they run after this onSuccess has returned.
                if (notifyAuth) {
                    notifyAuthenticated();
                }
            }

            @Override
            public boolean handleUnauthorizedError(TaskError error) {
                if (callback != null) {
                    callback.onUnauthorizedError(error);
                }
                return true;
            }

            @Override
            public boolean handleAnyError(TaskError error) {
                if (callback != null) {
                    callback.onAuthenticationError(error);
                }
                return true;
            }
        });
    }

    /**
     * Same as the three-argument form, with listeners notified on success.
     */
    public void authenticateConnection(AuthenticationConnectionRequest request, AuthenticationCallback callback) {
        authenticateConnection(request, callback, true);
    }

    /**
     * Follows the same store, callback, notify order as createAccount, using a connection request
     * instead of a new account.
     */
    public void authenticateConnection(AuthenticationConnectionRequest request, final AuthenticationCallback callback,
                                       final boolean notifyAuth) {
        if (request == null) {
            throw new IllegalArgumentException("Request is null");
        }

        AccountService service = ServiceManager.getDefault().getAccountService();

        service.authenticateConnection(request, new ServiceCallback<Account>() {
            @Override
            public void onSuccess(Account response) {
                //set settings to the current accountId
                mSettings.setActiveFanId(response.id);
                mSettings.setActiveFanAuthToken(response.sessionToken);

                if (callback != null) {
                    callback.onAuthenticated();
                }

                if (notifyAuth) {
                    notifyAuthenticated();
                }
            }

            @Override
            public boolean handleUnauthorizedError(TaskError error) {
                if (callback != null) {
                    callback.onUnauthorizedError(error);
                }
                return true;
            }

            @Override
            public boolean handleAnyError(TaskError error) {
                if (callback != null) {
                    callback.onAuthenticationError(error);
                }
                return true;
            }
        });
    }

    /**
     * Authenticates the account via username and password.  Upon completion, it notifies
     * the authentication listeners.
     *
     * @param request  The login request object, contains both the username and password.
     * @param callback Callback for success/error handling
     */
    public void authenticateAccount(AuthenticationRequest request, AuthenticationCallback callback) {
        // Same as the three-argument form, with listeners notified on success.
        authenticateAccount(request, callback, true);
    }

    /**
     * The username and password travel in the request; success stores the returned id and token
     * the same way as the other sign-in paths.
     */
    public void authenticateAccount(AuthenticationRequest request, final AuthenticationCallback callback,
                                    final boolean notifyAuth) {
        if (request == null) {
            throw new IllegalArgumentException("Request is null");
        }

        AccountService service = ServiceManager.getDefault().getAccountService();

        service.authenticateMember(request, new ServiceCallback<Account>() {
            @Override
            public void onSuccess(Account response) {
                //set settings to the current accountId
                mSettings.setActiveFanId(response.id);
                mSettings.setActiveFanAuthToken(response.sessionToken);

                if (callback != null) {
                    callback.onAuthenticated();
                }

                if (notifyAuth) {
                    notifyAuthenticated();
                }
            }

            @Override
            public boolean handleUnauthorizedError(TaskError error) {
                if (callback != null) {
                    callback.onUnauthorizedError(error);
                }
                return true;
            }

            @Override
            public boolean handleAnyError(TaskError error) {
                if (callback != null) {
                    callback.onAuthenticationError(error);
                }
                return true;
            }
        });
    }

    /**
     * The callback is called without a null check, so it must be non-null. The email is sent as
     * the request's username.
     */
    public void createPasswordResetRequest(String email, final ResetPasswordCallback callback) {
        if (TextUtils.isEmpty(email)) {
            throw new IllegalArgumentException("Email string is null or empty");
        }

        AccountService service = ServiceManager.getDefault().getAccountService();

        PasswordResetRequest request = new PasswordResetRequest();
        request.username = email;

        service.createPasswordResetRequest(request, new ServiceCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                callback.onPasswordReset(true);
            }

            @Override
            public boolean handleAnyError(TaskError error) {
                //handle empty response being a 404
                if(error.getCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    // A 404 is reported through onSuccess(null), so the caller gets
                    // onPasswordReset(true). The response argument is never read, so null is
                    // harmless.
                    onSuccess(null);
                } else {
                    callback.onPasswordResetError();
                }
                return true;
            }
        });
    }

    /**
     * Unauthenticates the user, notifying the authentication listeners.
     */
    public void unauthenticate() {
        // Only broadcasts to listeners. The stored fan id and token are not touched here, so
        // isAuthenticated() returns what it did before the call.
        notifyUnauthenticated();
    }

    /**
     * True only when both the fan id and the session token are non-empty. One without the other
     * counts as signed out.
     */
    public boolean isAuthenticated() {
        String customerId = getAuthenticatedCustomerId();
        String token = getSessionToken();
        // token or account should come all or nothing
        return !TextUtils.isEmpty(customerId) && !TextUtils.isEmpty(token);
    }

    public String getAuthenticatedCustomerId() {
        return mSettings.getActiveFanId();
    }

    public String getSessionToken() {
        return mSettings.getActiveFanAuthToken();
    }

    private void notifyAuthenticated() {
        // The Handler binds to the Looper of the calling thread, so this must be called on a
        // thread that has one. The listeners then run on that thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The set is copied before iterating, so a listener can add or remove listeners
                // from inside authenticated() without breaking the loop.
                Set<AuthenticationListener> listeners = new HashSet<AuthenticationListener>(mListeners);
                for (AuthenticationListener listener : listeners) {
                    listener.authenticated();
                }
            }
        });
    }

    private void notifyUnauthenticated() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The set is copied for the same reason as in notifyAuthenticated.
                Set<AuthenticationListener> listeners = new HashSet<AuthenticationListener>(mListeners);
                for (AuthenticationListener listener : listeners) {
                    listener.unauthenticated();
                }
            }
        });
    }

    /**
     * Nothing is checked for null here, and the callback must be non-null. A 401 is reported as a
     * rejected old password, and every other error goes to onPasswordChangedError().
     */
    public void changePassword(String accountId, String oldPassword, String newPassword, final ChangePasswordCallback callback) {
        AccountChangePasswordRequest request = new AccountChangePasswordRequest(oldPassword, newPassword);
        ServiceManager.getDefault().getAccountService().updateAccountPassword(accountId, request, new ServiceCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                callback.onPasswordChanged(true);
            }

            @Override
            public boolean handleAnyError(TaskError error) {
                //if 401 then old password was incorrect, invalid request
                if(error.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    callback.onPasswordInvalid();
                } else {
                    callback.onPasswordChangedError();
                }
                return true;
            }
        });
    }
}
