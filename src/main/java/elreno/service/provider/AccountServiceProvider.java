/*
 * Sends each account operation to the Fan360 server as a single HTTP request and runs it
 * asynchronously, handing the result to the caller's ServiceCallback. Every method follows the
 * same steps. Any validation throws before a delegate exists. Then a POST, PUT, GET or DELETE
 * delegate comes from the inherited factory methods, and a path is appended to getBaseUri() with
 * Uri.Builder and turned into a java.net.URL. POST and PUT requests get a JSON body from
 * JacksonUtil, and a response translator is attached. Finally an HttpServiceTask built on the
 * delegate is wrapped in a SimpleAsyncCallbackTask, which is executed with the callback and
 * returned. Some paths carry the organization id read from ElrenoProxy's configuration manager and
 * others do not, and asset paths start at customers rather than organizations. No state is kept
 * between calls: each call builds its own delegate, URL and task.
 */
package elreno.service.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.AccountChangePasswordRequest;
import com.melrera.elreno.fan360.account.AccountResponse;
import com.melrera.elreno.fan360.account.AuthenticationConnectionRequest;
import com.melrera.elreno.fan360.account.AuthenticationRequest;
import com.melrera.elreno.fan360.account.PasswordResetRequest;
import com.melrera.elreno.fan360.account.Preference;
import com.melrera.elreno.fan360.account.Username;
import com.melrera.elreno.fan360.common.Address;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.common.Email;
import com.melrera.elreno.fan360.common.Phone;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.domain.EmptyResponse;
import elreno.service.AccountService;
import elreno.service.ServiceCallback;
import elreno.service.task.HttpServiceTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;
import elreno.util.JacksonUtil;

/**
 * An {@code AccountServiceProvider} is used to provide access to account specific services.
 */
public class AccountServiceProvider extends NewFan360ServiceProvider implements AccountService {

    /**
     * Creates an account on the Fan360 server.
     *
     * @param account  created account
     * @param callback callback with service response
     * @return task that will create the account
     */
    @Override
    public SimpleAsyncCallbackTask<AccountResponse> createMember(final Account account,
                                                       final ServiceCallback<AccountResponse> callback) {
        // Validate params
        if (account == null) {
            // Thrown synchronously, before any delegate, URL or task exists, so no request is
            // issued for a null account and the callback is never handed to a task in this case.
            throw new IllegalArgumentException("Account is null.");
        }

        // The delegate gathers everything that describes this one request: the URL, the body and
        // the translator. All three are assigned below before the task is constructed, so nothing
        // is left unset when execute is called.
        final HttpServiceTaskDelegate.Post<AccountResponse> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);

        // buildUpon returns a new builder seeded from the base URI, and Uri itself is immutable,
        // so appending segments here never changes what getBaseUri returns for later calls.
        Uri.Builder builder = getBaseUri().buildUpon();
        // appendPath percent-encodes each segment, so an organization id holding a slash stays one
        // segment, e.g. a/b becomes a%2Fb. The result is <base>/organizations/<orgId>/accounts.
        // The organization id is read from the configuration on every call, not cached here.
        builder.appendPath("organizations")
                .appendPath(ElrenoProxy.getInstance().getAppConfigurationManager().getOrganizationId());
        builder.appendPath("accounts");

        // new URL throws MalformedURLException when the built string has no protocol that
        // java.net.URL recognises. The checked exception is rethrown as an unchecked
        // IllegalArgumentException with the cause attached, so the method declares no checked
        // exceptions and the failure surfaces to the caller before any task is created.
        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // The whole account is serialized to JSON and becomes the POST body. getBytes() with no
        // charset argument encodes the string with the platform default charset.
        delegate.content = JacksonUtil.toJson(account).getBytes();
        // The translator is given the target class, so the server's reply is read as an
        // AccountResponse, which matches the type parameter of the callback and the returned task.
        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<AccountResponse>(AccountResponse.class);

        // The HttpServiceTask is built from the fully populated delegate and wrapped in the
        // callback task. The callback is not given at construction; it is supplied to execute on
        // the next line.
        final SimpleAsyncCallbackTask<AccountResponse> task = new SimpleAsyncCallbackTask<AccountResponse>(new HttpServiceTask<AccountResponse>(delegate));
        // execute is called before the return, so the caller receives a task that has already been
        // executed with its callback rather than one it still has to start.
        task.execute(callback);
        return task;
    }

    /**
     * Authenticates the given credentials with the server, and returns a {@code Account} object
     * containing account information on success.
     *
     * @param authenticationRequest {@code AuthenticationRequest} object containing authentication credentials
     * @param callback              callback with {@code Account}
     * @return task that will authenticate the credentials
     */
    @Override
    public SimpleAsyncCallbackTask<Account> authenticateMember(final AuthenticationRequest authenticationRequest, final ServiceCallback<Account> callback) {
        // Validate params
        if (authenticationRequest == null) {
            // Only a null request is rejected here. The credentials inside it are serialized and
            // sent as they are, with no check on their fields.
            throw new IllegalArgumentException("AuthenticationRequest is null");
        }

        final HttpServiceTaskDelegate.Post<Account> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // Username credentials are posted to <base>/organizations/<orgId>/accounts/users/sessions.
        // Like createMember, this reads the organization id from the app configuration at call
        // time.
        builder.appendPath("organizations")
                .appendPath(ElrenoProxy.getInstance().getAppConfigurationManager().getOrganizationId())
                .appendPath("accounts")
                .appendPath("users")
                .appendPath("sessions");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // The authentication request object, credentials included, is the JSON body of the POST.
        delegate.content = JacksonUtil.toJson(authenticationRequest).getBytes();
        // A successful reply is parsed as an Account, not the AccountResponse that createMember
        // expects, so callers of the two methods receive different types.
        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<Account>(Account.class);

        final SimpleAsyncCallbackTask<Account> task = new SimpleAsyncCallbackTask<Account>(new HttpServiceTask<Account>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Authenticates the given connection credentials with the server, and returns a {@code Account} object
     * containing account information on success.
     *
     * @param authenticationConnectionRequest {@code AuthenticationConnectionRequest} object containing authentication credentials
     * @param callback                        callback with {@code Account}
     * @return task that will authenticate the credentials
     */
    @Override
    public SimpleAsyncCallbackTask<Account> authenticateConnection(final AuthenticationConnectionRequest authenticationConnectionRequest,
                                                         final ServiceCallback<Account> callback) {
        // Validate params
        if (authenticationConnectionRequest == null) {
            // As in authenticateMember, only a null request is refused; its contents are not
            // inspected.
            throw new IllegalArgumentException("AuthenticationConnectionRequest is null");
        }

        final HttpServiceTaskDelegate.Post<Account> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // The path differs from authenticateMember only in the connections segment, giving
        // <base>/organizations/<orgId>/accounts/connections/sessions. addConnectionToAccount posts
        // the same request type to a different, account-specific path.
        builder.appendPath("organizations")
                .appendPath(ElrenoProxy.getInstance().getAppConfigurationManager().getOrganizationId())
                .appendPath("accounts")
                .appendPath("connections")
                .appendPath("sessions");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // The same AuthenticationConnectionRequest type that addConnectionToAccount sends is
        // serialized here as the session request body.
        delegate.content = JacksonUtil.toJson(authenticationConnectionRequest).getBytes();
        // Like authenticateMember, the reply is mapped to an Account.
        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<Account>(Account.class);

        final SimpleAsyncCallbackTask<Account> task = new SimpleAsyncCallbackTask<Account>(new HttpServiceTask<Account>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Obtains the profile of the given account.
     *
     * @param accountId of account to pull profile for
     * @param callback  callback with {@code Account}
     * @return task that will fetch the profile
     */
    @Override
    public SimpleAsyncCallbackTask<Account> getAccountProfile(final String accountId,
                                                    final ServiceCallback<Account> callback) {
        // Validate params
        if (TextUtils.isEmpty(accountId)) {
            // TextUtils.isEmpty is true for both null and a zero-length string, so either is
            // rejected before any request object is built.
            throw new IllegalArgumentException("accountId is null or empty");
        }

        // A GET delegate; content is never assigned for this request, so it goes out without a
        // body.
        final HttpServiceTaskDelegate.Get<Account> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // No organization id segment is added here. For accountId 42 the path is
        // <base>/organizations/accounts/42/profile, and the id is encoded as a single segment.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(accountId)
                .appendPath("profile");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // The profile reply is parsed into the same Account type that the authentication methods
        // return.
        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<Account>(Account.class);

        final SimpleAsyncCallbackTask<Account> task = new SimpleAsyncCallbackTask<Account>(new HttpServiceTask<Account>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Update a given account.
     *
     * @param account  - account to update
     * @param callback - returns either response or error
     * @return simple async task containing this request
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> updateAccount(final Account account, final ServiceCallback<EmptyResponse> callback) {
        // Validate params
        if (account == null) {
            // Only a null account is rejected. account.id is then used unchecked as the last path
            // segment, so it has to identify the account being updated.
            throw new IllegalArgumentException("Account object is null");
        }

        // PUT replaces the account resource addressed by the URL built below.
        final HttpServiceTaskDelegate.Put<EmptyResponse> delegate = newPutDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // For an account whose id is 42 the path is <base>/organizations/accounts/42. The id comes
        // from the object itself rather than from a separate argument.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(account.id);

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // The whole account object is serialized as the PUT body, not only the fields that
        // changed.
        delegate.content = JacksonUtil.toJson(account).getBytes();
        // The reply is not mapped to an account. The callback is typed with EmptyResponse, so it
        // reports completion or failure but returns no updated data.
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Update a given account's secret (password)
     *
     * @param customerId - id of the account to update
     * @param newSecret  - password change request
     * @param callback   - returns either response or error
     * @return simple async task containing this request
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> updateAccountPassword(final String customerId, final
    AccountChangePasswordRequest newSecret, final ServiceCallback<EmptyResponse> callback) {
        // Validate params
        if (newSecret == null) {
            // newSecret is checked before customerId, so when both are invalid the exception
            // message names the password change request.
            throw new IllegalArgumentException("Password change request object is null");
        }
        // An id that is null or zero-length is refused, because it would otherwise become an empty
        // path segment.
        if (TextUtils.isEmpty(customerId)) {
            throw new IllegalArgumentException("Customer id is null or empty");
        }

        final HttpServiceTaskDelegate.Put<EmptyResponse> delegate = newPutDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // For customer 42 the path is <base>/organizations/accounts/42/user/secret, which sits
        // next to user/username used by addUsernameToAccount.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(customerId)
                .appendPath("user")
                .appendPath("secret");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // The password change request is sent as the JSON body of the PUT.
        delegate.content = JacksonUtil.toJson(newSecret).getBytes();
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Add given connection to account
     *
     * @param authenticationConnectionRequest - connection to link
     * @param accountId                       - id of account to link
     * @param callback                        - Success or failure
     * @return - async task for tracking
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> addConnectionToAccount(final AuthenticationConnectionRequest authenticationConnectionRequest,
                                                               final String accountId,
                                                               final ServiceCallback<EmptyResponse> callback) {
        // Invalid arguments in this method, as in most of the methods below, raise
        // IllegalStateException instead of the IllegalArgumentException used above. A caller
        // catching only one of the two types will not catch the other.
        if (authenticationConnectionRequest == null) {
            // Thrown synchronously, before any delegate or task exists, so no request is issued.
            throw new IllegalStateException("Connection request object is null");
        }
        // A null or zero-length account id is refused in the same way.
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalStateException("Account Id is null or empty");
        }

        final HttpServiceTaskDelegate.Post<EmptyResponse> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // Links a connection by POST to <base>/organizations/accounts/<accountId>/connections.
        // removeAccountConnection deletes from the same collection by appending the connection id.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(accountId)
                .appendPath("connections");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // The connection credentials are the JSON body, the same payload authenticateConnection
        // sends.
        delegate.content = JacksonUtil.toJson(authenticationConnectionRequest).getBytes();
        // Success yields only an EmptyResponse; the linked connection is not returned.
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Add given email to account
     *
     * @param email     - email object represent an email address
     * @param accountId - account to tie the email address to
     * @param callback  - response
     * @return - async handle
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> addEmailToAccount(final Email email, final String accountId,
                                                          final ServiceCallback<EmptyResponse> callback) {
        // The email object is checked first and the account id second, so the first failing check
        // determines the message.
        if (email == null) {
            throw new IllegalStateException("Email object is null");
        }
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalStateException("Account Id is null or empty");
        }

        final HttpServiceTaskDelegate.Post<EmptyResponse> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // Email addresses are posted to <base>/organizations/accounts/<accountId>/email-addresses.
        // removeAccountEmail targets a single entry of the same collection by its id.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(accountId)
                .appendPath("email-addresses");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // The Email object is serialized as the JSON body of the POST.
        delegate.content = JacksonUtil.toJson(email).getBytes();
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Add asset to account
     *
     * @param asset     - asset object
     * @param accountId - acccount to link the asset to
     * @param callback  - response from server
     * @return - async handle
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> addAssetToAccount(final Asset asset, final String accountId,
                                                          final ServiceCallback<EmptyResponse> callback) {
        // A null asset is refused before the account id is looked at.
        if (asset == null) {
            throw new IllegalStateException("Asset object is null");
        }
        // A null or zero-length account id is refused next.
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalStateException("Account Id is null or empty");
        }

        final HttpServiceTaskDelegate.Post<EmptyResponse> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // Asset paths start at customers rather than organizations. For accountId 42 this gives
        // <base>/customers/42/assets. updateAccountAsset uses the same root, and so does
        // removeAccountAsset, but without an account segment.
        builder.appendPath("customers")
                .appendPath(accountId)
                .appendPath("assets");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // The asset is serialized as the JSON body of the POST.
        delegate.content = JacksonUtil.toJson(asset).getBytes();
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Adds a Phone to an account
     *
     * @param accountId -  to tie the phone too
     * @param phone     -phone to tie to account
     * @param callback  - response indicating the success or failure to link phone to account
     * @return - async handle
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> addPhoneToAccount(final Phone phone, final String accountId,
                                                          final ServiceCallback<EmptyResponse> callback) {
        // phone is checked before accountId, although the javadoc lists accountId first.
        if (phone == null) {
            throw new IllegalStateException("Phone object is null");
        }
        // A null or zero-length account id is refused in the same way.
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalStateException("Account Id is null or empty");
        }

        final HttpServiceTaskDelegate.Post<EmptyResponse> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // Phones are posted to the collection <base>/organizations/accounts/<accountId>/phones.
        // updateAccountPhone and removeAccountPhone address a single entry by appending its id.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(accountId)
                .appendPath("phones");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // The Phone object is serialized as the JSON body of the POST.
        delegate.content = JacksonUtil.toJson(phone).getBytes();
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Adds an address to an account
     *
     * @param accountId - account to tie the address to
     * @param address   - address to be added to account
     * @param callback  - response
     * @return - async handle for tracking
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> addAddressToAccount(final Address address, final String accountId,
                                                            final ServiceCallback<EmptyResponse> callback) {
        // address is checked before accountId, which matches the parameter order.
        if (address == null) {
            throw new IllegalStateException("Address object is null");
        }
        if (TextUtils.isEmpty(accountId)) {
            // A null or zero-length account id is refused in the same way.
            throw new IllegalStateException("Account Id is null or empty");
        }

        final HttpServiceTaskDelegate.Post<EmptyResponse> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // Addresses are posted to <base>/organizations/accounts/<accountId>/addresses.
        // updateAccountAddress addresses one entry by appending address.id.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(accountId)
                .appendPath("addresses");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // The Address object is serialized as the JSON body of the POST.
        delegate.content = JacksonUtil.toJson(address).getBytes();
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Update an asset belonging to an account
     *
     * @param asset     - asset
     * @param accountId - account to tie the asset to
     * @param callback  - response
     * @return - async handle
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> updateAccountAsset(final Asset asset, final String accountId,
                                                           final ServiceCallback<EmptyResponse> callback) {
        // Only the asset object and the account id are checked. asset.id, used in the path below,
        // is not.
        if (asset == null) {
            throw new IllegalStateException("Asset object is null");
        }
        // A null or zero-length account id is refused in the same way.
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalStateException("Account Id is null or empty");
        }

        final HttpServiceTaskDelegate.Put<EmptyResponse> delegate = newPutDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // asset.id is appended without a check. For account 42 and asset 7 the path is
        // <base>/customers/42/assets/7, under the customers root that addAssetToAccount uses.
        builder.appendPath("customers")
                .appendPath(accountId)
                .appendPath("assets")
                .appendPath(asset.id);

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // The full asset is sent again as the PUT body, not only the fields that changed.
        delegate.content = JacksonUtil.toJson(asset).getBytes();
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        // The task is built and executed exactly as in the other methods.
        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse >(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Update a phone for a given account
     *
     * @param phone     - phone to update
     * @param accountId - account to tie the phone too
     * @param callback  - response indicating the success or failure to update the phone
     * @return - async handle
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> updateAccountPhone(final Phone phone, final String accountId,
                                                           final ServiceCallback<EmptyResponse> callback) {
        // Only the phone object and the account id are validated. phone.id is appended below
        // without a check.
        if (phone == null) {
            throw new IllegalStateException("Phone object is null");
        }
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalStateException("Account Id is null or empty");
        }

        // A PUT delegate, because this replaces an existing phone entry.
        final HttpServiceTaskDelegate.Put<EmptyResponse> delegate = newPutDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // For account 42 and phone p1 the path is <base>/organizations/accounts/42/phones/p1. This
        // is the same URL that removeAccountPhone sends a DELETE to.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(accountId)
                .appendPath("phones")
                .appendPath(phone.id);
        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // The whole Phone object is the PUT body.
        delegate.content = JacksonUtil.toJson(phone).getBytes();
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Update an address for a given account
     *
     * @param address   - address to update
     * @param accountId - account to tie the address to a given account
     * @param callback  - return response indicating success or failure to update and link address to given account
     * @return - async handle
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> updateAccountAddress(final Address address, final String accountId,
                                                             final ServiceCallback<EmptyResponse> callback) {
        // Only the address object and the account id are validated. address.id is appended below
        // without a check.
        if (address == null) {
            throw new IllegalStateException("Address object is null");
        }
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalStateException("Account Id is null or empty");
        }

        // A PUT delegate, because this replaces an existing address entry.
        final HttpServiceTaskDelegate.Put<EmptyResponse> delegate = newPutDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // For account 42 and address a1 the path is <base>/organizations/accounts/42/addresses/a1.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(accountId)
                .appendPath("addresses")
                .appendPath(address.id);

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // The whole Address object is the PUT body.
        delegate.content = JacksonUtil.toJson(address).getBytes();
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Remove an asset from an account
     *
     * @param assetId   - asset to remove
     * @param callback  - response indicating the success or failure of the request
     * @return - async handle
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> removeAccountAsset(final String assetId,
                                                           final ServiceCallback<EmptyResponse> callback) {
        // Only the asset id is required. No account id takes part in this request, unlike
        // addAssetToAccount and updateAccountAsset.
        if (TextUtils.isEmpty(assetId)) {
            throw new IllegalStateException("Asset id is null or empty");
        }


        // newDeleteDelegate takes no MIME type, and content is never set, so the DELETE carries no
        // body.
        final HttpServiceTaskDelegate.Delete<EmptyResponse> delegate = newDeleteDelegate();

        Uri.Builder builder = getBaseUri().buildUpon();
        // For asset 7 the path is <base>/customers/assets/7, with no account segment between
        // customers and assets.
        builder.appendPath("customers")
                .appendPath("assets")
                .appendPath(assetId);

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // A successful delete reports only an EmptyResponse.
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Remove a connection to an account,
     *
     * @param accountId   - account who does have the connection
     * @param connectionId - connection to unlink from account
     * @param callback    - response indicating the success or failure of the request
     * @return - async handle for tracking
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> removeAccountConnection(final String accountId, final String connectionId,
                                                                final ServiceCallback<EmptyResponse> callback) {
        // The account id is checked before the connection id.
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalStateException("Account id is null or empty");
        }
        // A null or zero-length connection id is refused in the same way.
        if (TextUtils.isEmpty(connectionId)) {
            throw new IllegalStateException("Connection id is null or empty");
        }

        final HttpServiceTaskDelegate.Delete<EmptyResponse> delegate = newDeleteDelegate();

        Uri.Builder builder = getBaseUri().buildUpon();
        // For account 42 and connection c9 the path is
        // <base>/organizations/accounts/42/connections/c9. This is the single-entry form of the
        // collection that addConnectionToAccount posts to.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(accountId)
                .appendPath("connections")
                .appendPath(connectionId);

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // No body is sent, and the reply carries no data.
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Adds a username to a given account
     *
     * @param accountId - account to tie the username too
     * @param username  - username to tie to as account
     * @param callback  - response indicating the success or failure of the request
     * @return - simple async task containing this
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> addUsernameToAccount(final Username username, final String accountId,
                                                             final ServiceCallback<EmptyResponse> callback) {
        // The username object is checked before the account id.
        if (username == null) {
            throw new IllegalStateException("Username object is null");
        }
        // A null or zero-length account id is refused in the same way.
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalStateException("Account Id is null or empty");
        }

        final HttpServiceTaskDelegate.Post<EmptyResponse> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // The username is posted to <base>/organizations/accounts/<accountId>/user/username, a
        // sibling of the user/secret path that updateAccountPassword uses.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(accountId)
                .appendPath("user")
                .appendPath("username");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // The Username object is serialized as the JSON body.
        delegate.content = JacksonUtil.toJson(username).getBytes();
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Create a password reset request for the configured organization.
     *
     * @param passwordResetRequest - the password reset request
     * @param callback             - a response indicating the success or failure of the request
     * @return - async handle for tracking this particular request
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> createPasswordResetRequest(final PasswordResetRequest
                                                                       passwordResetRequest, final ServiceCallback<EmptyResponse> callback) {
        // A null request is refused before the configuration is read.
        if (passwordResetRequest == null) {
            throw new IllegalStateException("PasswordResetRequest object is null");
        }

        // The organization id is read once into a local variable, so the value that is checked is
        // the same value appended to the path below.
        String orgId = ElrenoProxy.getInstance().getAppConfigurationManager().getOrganizationId();

        // This is the only method here that checks the configured organization id. An empty value
        // stops the call with IllegalStateException before any delegate is built.
        if (TextUtils.isEmpty(orgId)) {
            throw new IllegalStateException("Organization id is null or empty");
        }

        final HttpServiceTaskDelegate.Post<EmptyResponse> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // Needs no account id: the path is
        // <base>/organizations/<orgId>/accounts/users/secret-reset-info, and the identifying
        // details travel in the body.
        builder.appendPath("organizations")
                .appendPath(orgId)
                .appendPath("accounts")
                .appendPath("users")
                .appendPath("secret-reset-info");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // The reset request is serialized as the JSON body of the POST.
        delegate.content = JacksonUtil.toJson(passwordResetRequest).getBytes();
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Resends the verification email for the currently signed in account.
     *
     * @param callback - response containing success or failure
     * @return - async handle for tracking this
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> resendVerificationEmail(final ServiceCallback<EmptyResponse> callback) {

        // The account id is taken from the account manager's current account, not from a
        // parameter. getAccount() is dereferenced directly, so this method needs an account to be
        // held there.
        final String accountId = ElrenoProxy.getInstance().getAccountManager().getAccount().id;

        // A current account whose id is null or zero-length is refused. The exception is
        // IllegalArgumentException even though no argument supplied the id.
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalArgumentException("Account id is null or empty");
        }

        // A GET with no body. Only the URL identifies what is requested.
        final HttpServiceTaskDelegate.Get<EmptyResponse> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // For account 42 the path is <base>/organizations/accounts/42/verification-email.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(accountId)
                .appendPath("verification-email");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }


    /**
     * Delete the current session
     *
     * @param callback - check for success or failure
     * @return - async handle for tracking
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> deleteSession(final ServiceCallback<EmptyResponse> callback) {
        // There are no arguments to validate, so the delegate is created straight away.
        final HttpServiceTaskDelegate.Delete<EmptyResponse> delegate = newDeleteDelegate();

        Uri.Builder builder = getBaseUri().buildUpon();
        // The path <base>/organizations/accounts/users/session names no account or session id;
        // nothing built in this method says which session is meant. The last segment is session,
        // singular, unlike the sessions segment that the authentication methods post to.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath("users")
                .appendPath("session");

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // The reply carries no data; the callback reports only success or failure.
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse >(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Remove a phone from a given account
     *
     * @param phoneId   - phone to remove
     * @param accountId - account to unlink the phone from
     * @param callback  - response indicating success or failure
     * @return - async handle for tracking this action
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> removeAccountPhone(final String phoneId, final String accountId,
                                                           final ServiceCallback<EmptyResponse> callback) {
        // phoneId is checked before accountId, which matches the parameter order.
        if (TextUtils.isEmpty(phoneId)) {
            throw new IllegalStateException("Phone id is null or empty");
        }
        // A null or zero-length account id is refused in the same way.
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalStateException("Account id is null or empty");
        }

        final HttpServiceTaskDelegate.Delete<EmptyResponse> delegate = newDeleteDelegate();

        Uri.Builder builder = getBaseUri().buildUpon();
        // For account 42 and phone p1 the path is <base>/organizations/accounts/42/phones/p1, the
        // same URL that updateAccountPhone uses with PUT.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(accountId)
                .appendPath("phones")
                .appendPath(phoneId);

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // No body is sent, and no data comes back.
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Remove an email from a given account
     *
     * @param emailId   - email to remove
     * @param accountId - account to unlink the email from
     * @param callback  - response indicating success or failure
     * @return - async handle for tracking this action
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> removeAccountEmail(final String emailId,
                                                           final String accountId,
                                                           final ServiceCallback<EmptyResponse> callback) {
        // emailId is checked before accountId, which matches the parameter order.
        if (TextUtils.isEmpty(emailId)) {
            throw new IllegalStateException("Email id is null or empty");
        }
        // A null or zero-length account id is refused in the same way.
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalStateException("Account id is null or empty");
        }

        final HttpServiceTaskDelegate.Delete<EmptyResponse> delegate = newDeleteDelegate();

        Uri.Builder builder = getBaseUri().buildUpon();
        // For account 42 and email e3 the path is
        // <base>/organizations/accounts/42/email-addresses/e3, an entry of the collection that
        // addEmailToAccount posts to.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(accountId)
                .appendPath("email-addresses")
                .appendPath(emailId);

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // No body is sent, and no data comes back.
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Posts a whole list of preferences in one request to
     * <base>/organizations/accounts/<accountId>/preference. Only accountId is validated; prefs is
     * handed to JacksonUtil.toJson without a check.
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> addPreferences(final List<Preference> prefs, final String accountId,
                                                       final ServiceCallback<EmptyResponse> callback) {
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalStateException("Account id is null or empty");
        }

        final HttpServiceTaskDelegate.Post<EmptyResponse> delegate = newPostDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // The segment is preference, singular, shared with updatePreference and
        // deletePrefencesById.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(accountId)
                .appendPath("preference");


        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // Jackson serializes the List as a JSON array, so the body is one array holding every
        // preference, in list order.
        delegate.content = JacksonUtil.toJson(prefs).getBytes();
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Replaces one preference with a PUT to
     * <base>/organizations/accounts/<accountId>/preference/<updatePref.id>. updatePref is
     * dereferenced for its id without a check, so it must be non-null and carry an id; accountId
     * is the only argument validated.
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> updatePreference(final Preference updatePref,
                                                                   final String accountId,
                                                                   final ServiceCallback<EmptyResponse> callback) {
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalStateException("Account id is null or empty");
        }

        final HttpServiceTaskDelegate.Put<EmptyResponse> delegate = newPutDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        // For account 42 and preference id p5 the path is
        // <base>/organizations/accounts/42/preference/p5.
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(accountId)
                .appendPath("preference")
                .appendPath(updatePref.id);

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // The preference object is sent in full as the PUT body.
        delegate.content = JacksonUtil.toJson(updatePref).getBytes();
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }

    /**
     * Deletes several preferences in one DELETE request. Their ids go in the query string rather
     * than the path, and accountId and a non-empty id list are both required.
     */
    @Override
    public SimpleAsyncCallbackTask<EmptyResponse> deletePrefencesById(final List<String> preferenceIds, final String accountId, final ServiceCallback<EmptyResponse> callback) {

        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalStateException("Account id is null or empty");
        }
        // A null or empty list is refused, so the DELETE never goes out without an id. Duplicate
        // ids are not removed; each one becomes its own repeated parameter.
        if (preferenceIds == null || preferenceIds.isEmpty()) {
            throw new IllegalStateException("Must give preferences to delete");
        }

        final HttpServiceTaskDelegate.Delete<EmptyResponse> delegate = newDeleteDelegate();

        Uri.Builder builder = getBaseUri().buildUpon();
        builder.appendPath("organizations")
                .appendPath("accounts")
                .appendPath(accountId)
                .appendPath("preference");

        // Each preference to delete is passed as a repeated "id" query parameter
        for (String id : preferenceIds) {
            // For ids a and b the URL ends in /preference?id=a&id=b. appendQueryParameter
            // percent-encodes each value, so an id holding an ampersand cannot split into a second
            // parameter.
            builder.appendQueryParameter("id", id);
        }

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        // Whether one id or many are sent, the callback receives a single EmptyResponse for the
        // whole request.
        delegate.responseTranslator = new HttpServiceTaskDelegate.EmptyResponseTranslator();

        final SimpleAsyncCallbackTask<EmptyResponse> task = new SimpleAsyncCallbackTask<EmptyResponse>(new HttpServiceTask<EmptyResponse>(delegate));
        task.execute(callback);
        return task;
    }
}
