/*
 * Declares the account operations as a contract with no behaviour of its own. Each of the
 * twenty-five methods takes its inputs plus a ServiceCallback whose type matches the
 * SimpleAsyncCallbackTask it returns. All but four deliver an EmptyResponse, which signals
 * completion without data. Those four are createMember, the two authentication calls and
 * getAccountProfile.
 */
package elreno.service;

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

import java.util.List;

import elreno.domain.EmptyResponse;
import elreno.task.SimpleAsyncCallbackTask;

public interface AccountService {

    /**
     * Both add methods here take the target account's id as a separate argument after the item to
     * attach.
     */
    SimpleAsyncCallbackTask<EmptyResponse> addUsernameToAccount(Username username, String accountId, ServiceCallback<EmptyResponse> callback);

    SimpleAsyncCallbackTask<EmptyResponse> addConnectionToAccount(AuthenticationConnectionRequest connectionRequest, String accountId, ServiceCallback<EmptyResponse> callback);

    /**
     * Creation returns an AccountResponse rather than the Account type that the other lookups
     * deliver.
     */
    SimpleAsyncCallbackTask<AccountResponse> createMember(Account account, ServiceCallback<AccountResponse> callback);

    /**
     * The parameter named account is an AuthenticationRequest, not an Account; the result is an
     * Account.
     */
    SimpleAsyncCallbackTask<Account> authenticateMember(AuthenticationRequest account, ServiceCallback<Account> callback);

    /**
     * This takes the same AuthenticationConnectionRequest type as addConnectionToAccount, but
     * yields an Account instead of an EmptyResponse.
     */
    SimpleAsyncCallbackTask<Account> authenticateConnection(AuthenticationConnectionRequest connectionRequest, ServiceCallback<Account> callback);
    SimpleAsyncCallbackTask<Account> getAccountProfile(String id, ServiceCallback<Account> callback);

    /**
     * This and resendVerificationEmail take only a callback, with no account id.
     */
    SimpleAsyncCallbackTask<EmptyResponse> deleteSession(ServiceCallback<EmptyResponse> callback);

    SimpleAsyncCallbackTask<EmptyResponse> resendVerificationEmail(ServiceCallback<EmptyResponse> callback);

    /**
     * A full Account goes in but only an EmptyResponse comes back, so the updated profile cannot
     * be read from this result.
     */
    SimpleAsyncCallbackTask<EmptyResponse> updateAccount(Account account, ServiceCallback<EmptyResponse> callback);

    /**
     * Several of these signatures name the account argument id rather than accountId; it still
     * follows the item being added.
     */
    SimpleAsyncCallbackTask<EmptyResponse> addAssetToAccount(Asset asset, String id, ServiceCallback<EmptyResponse> callback);
    SimpleAsyncCallbackTask<EmptyResponse> addEmailToAccount(Email email, String accountId, ServiceCallback<EmptyResponse> callback);
    SimpleAsyncCallbackTask<EmptyResponse> addPhoneToAccount(Phone phone, String accountId, ServiceCallback<EmptyResponse> callback);
    SimpleAsyncCallbackTask<EmptyResponse> addAddressToAccount(Address address, String id, ServiceCallback<EmptyResponse> callback);
    SimpleAsyncCallbackTask<EmptyResponse> updateAccountAddress(Address address, String id, ServiceCallback<EmptyResponse> callback);
    /**
     * Unlike removeAccountEmail and removeAccountPhone, this takes a single id string.
     */
    SimpleAsyncCallbackTask<EmptyResponse> removeAccountAsset(String id, ServiceCallback<EmptyResponse> callback);
    SimpleAsyncCallbackTask<EmptyResponse> updateAccountAsset(Asset asset, String accountId, ServiceCallback<EmptyResponse> callback);
    SimpleAsyncCallbackTask<EmptyResponse> updateAccountPhone(Phone phone, String accountId, ServiceCallback<EmptyResponse> callback);
    /**
     * These two removals take the account id first and the item's own id second.
     */
    SimpleAsyncCallbackTask<EmptyResponse> removeAccountEmail(String id, String emailId, ServiceCallback<EmptyResponse> callback);
    SimpleAsyncCallbackTask<EmptyResponse> removeAccountPhone(String id, String phoneId, ServiceCallback<EmptyResponse> callback);

    /**
     * The order here is id then accountId, the reverse of the two removals above, so arguments are
     * easy to swap by mistake.
     */
    SimpleAsyncCallbackTask<EmptyResponse> removeAccountConnection(String id, String accountId, ServiceCallback<EmptyResponse> callback);
    SimpleAsyncCallbackTask<EmptyResponse> updatePreference(Preference preference, String accountId, ServiceCallback<EmptyResponse> callback);
    /**
     * addPreferences and deletePrefencesById work on lists, while updatePreference handles one
     * Preference.
     */
    SimpleAsyncCallbackTask<EmptyResponse> addPreferences(List<Preference> preferenceList, String accountId, ServiceCallback<EmptyResponse> callback);
    SimpleAsyncCallbackTask<EmptyResponse> deletePrefencesById(List<String> ids, String accountId, ServiceCallback<EmptyResponse> callback);
    /**
     * No account id is taken here, unlike updateAccountPassword below, which takes one first.
     */
    SimpleAsyncCallbackTask<EmptyResponse> createPasswordResetRequest(PasswordResetRequest passwordResetRequest, ServiceCallback<EmptyResponse> callback);
    SimpleAsyncCallbackTask<EmptyResponse> updateAccountPassword(String id, AccountChangePasswordRequest accountChangePasswordRequest, ServiceCallback<EmptyResponse> callback);
}
