/*
 * Holds an account's profile as public fields and derives lookups from them. Each getX scans one
 * list and returns the first entry that matches a flag or a type key, or null when there is none.
 * Each hasX just tests whether that lookup found something. Lists start empty rather than null,
 * but every lookup still checks for null because the fields are public and can be reassigned.
 * Getters carry @JsonIgnore so Jackson does not write these derived values as extra properties,
 * and the email shown to callers depends on whether a user record is attached.
 */
package com.melrera.elreno.fan360.account;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.Address;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.common.Email;
import com.melrera.elreno.fan360.common.Phone;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.domain.CloneableObject;
import com.melrera.elreno.fan360.enums.AccountConnectionTokenProviderTypeCode;
import com.melrera.elreno.fan360.enums.AssetTypeCode;
import com.melrera.elreno.fan360.enums.EmailStatusTypeCode;
import com.melrera.elreno.fan360.enums.PreferenceTypeCode;
import com.melrera.elreno.fan360.enums.UsernameTypeCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Account extends CloneableObject<Account> {
	public String id;
	public String sessionToken;
	public boolean optedIn;
	public String givenName;
	public String middleName;
	public String surname;
	/**
	 * Kept as a plain string; hasDateOfBirth treats both null and "" as absent.
	 */
	public String dateOfBirth;
	public Date registrationDateTime;
	public ReferenceTerm<String> gender;
	public List<Address> addresses;
	public List<Phone> phones;
	public List<Email> emails;
	public List<AccountConnection> connections;
    public List<Asset> assets;
    public List<OptIn> optIn;

    /**
     * The constructor does not set this, gender, registrationDateTime or user, so all four start
     * null.
     */
    @ReferenceTypeCode
	public ReferenceTerm<EmailStatusTypeCode> status;
    public List<Preference> preferences;
    /**
     * When this is non-null, hasFan360 and hasUser both return true, and getVisibleEmail reads the
     * user's usernames instead of the emails list.
     */
    public User user;

	/**
	 * String fields start as "" and list fields as empty lists, so a fresh Account can be scanned
	 * without null checks.
	 */
	public Account() {
		id = "";
		sessionToken = "";
		givenName = "";
		middleName = "";
		surname = "";
		dateOfBirth = "";
		// Collections.emptyList() is immutable, so adding to a default list throws
		// UnsupportedOperationException; assign a new list to the field instead.
		addresses = Collections.emptyList();
		phones = Collections.emptyList();
		emails = Collections.emptyList();
		connections = Collections.emptyList();
        assets = Collections.emptyList();
        optIn = Collections.emptyList();
        preferences = Collections.emptyList();
	}

    public boolean hasPreferredEmail() {
        return (getPreferredEmail() != null);
    }

    @JsonIgnore
    public Email getPreferredEmail() {
        Email preferredEmail = null;

        if(this.emails != null && !this.emails.isEmpty()) {
            for(Email email : this.emails) {
                // Stops at the first preferred entry, so if several are flagged, list order
                // decides which one is returned.
                if(email.preferred) {
                    preferredEmail = email;
                    break;
                }
            }
        }

        return preferredEmail;
    }

    /**
     * Each connection must have a non-null tokenProvider, or the loop throws NullPointerException
     * when it reads key.
     */
    private AccountConnection getConnectionByType(AccountConnectionTokenProviderTypeCode connectionType) {
        AccountConnection connection = null;

        if(this.connections != null && !this.connections.isEmpty()) {

            for(AccountConnection accountConnection : this.connections) {
                // Uses == because the key is an enum constant, so identity is the same as
                // equality.
                if(accountConnection.tokenProvider.key == connectionType) {
                    connection = accountConnection;
                    break;
                }
            }
        }

        return connection;
    }

    @JsonIgnore
    public AccountConnection getTwitter() {
        return getConnectionByType(AccountConnectionTokenProviderTypeCode.TWITTER);
    }

    @JsonIgnore
    public AccountConnection getFacebook() {
        return getConnectionByType(AccountConnectionTokenProviderTypeCode.FACEBOOK);
    }

    public boolean hasFacebook() {
        return getFacebook() != null;
    }

    public boolean hasTwitter() {
        return getTwitter() != null;
    }

    /**
     * Gives the same result as hasUser: both only test that user is non-null.
     */
    public boolean hasFan360() {
        return user != null;
    }

    public boolean hasDateOfBirth() {
        return !TextUtils.isEmpty(dateOfBirth);
    }

    public boolean hasMobilePhone() {
        return getMobilePhone() != null;
    }

    public boolean hasGender() {
        return gender != null;
    }

    public boolean hasPreferredAddress() {
        return getPreferredAddress() != null;
    }

    public boolean hasProfileAsset() {
        return getProfileAsset() != null;
    }

    @JsonIgnore
    public Address getPreferredAddress() {
        Address preferredAddress = null;

        if(addresses != null && !addresses.isEmpty()) {
            for(Address address : addresses) {
                if(address.preferred) {
                    preferredAddress = address;
                    break;
                }
            }
        }

        return preferredAddress;
    }

    @JsonIgnore
    public Phone getMobilePhone() {
        Phone mobilePhone = null;

        if(phones != null && !phones.isEmpty()) {
            for(Phone phone : phones) {
                if(phone.preferred) {
                    mobilePhone = phone;
                    break;
                }
            }
        }

        return mobilePhone;
    }

    @JsonIgnore
    public Asset getProfileAsset() {
        Asset profileAsset = null;

        if(assets != null && !assets.isEmpty()) {
            for(Asset asset : assets) {
                // Each asset needs a non-null type; the first one whose key is PRIMARY_IMAGE
                // counts as the profile image.
                if(asset.type.key == AssetTypeCode.PRIMARY_IMAGE) {
                    profileAsset = asset;
                    break;
                }
            }
        }

        return profileAsset;
    }

    @JsonIgnore
    public String getProfileAssetId() {
        // Returns "" instead of null when there is no profile asset, so callers can use the result
        // without a null check.
        String profileAssetId = "";
        Asset profileAsset = getProfileAsset();

        if(profileAsset != null) {
            profileAssetId = profileAsset.externalId;
        }

        return profileAssetId;
    }

    @JsonIgnore
    public String getFullName() {
        // Skips null or empty parts and joins the rest with single spaces; for example, givenName
        // "Ann", middleName "", surname "Lee" gives "Ann Lee".
        StringBuilder fullName = new StringBuilder();

        if(!TextUtils.isEmpty(this.givenName)) {
            fullName.append(this.givenName);
        }

        if(!TextUtils.isEmpty(this.middleName)) {
            fullName.append(' ' + this.middleName);
        }

        if(!TextUtils.isEmpty(this.surname)) {
            fullName.append(' ' + this.surname);
        }

        return fullName.toString();
    }

    @JsonIgnore
    public boolean hasPreferredPhone() {
        return getPreferredPhone() != null;
    }

    @JsonIgnore
    public Phone getPreferredPhone() {
        Phone preferredPhone = null;

        if(this.phones != null && !this.phones.isEmpty()) {

            for(Phone phone : this.phones) {
                if(phone.preferred) {
                    preferredPhone = phone;
                    break;
                }
            }
        }

        return preferredPhone;
    }

    @JsonIgnore
    public String getVisibleEmail() {
        String visibleEmail = null;

        // Without a user, the email comes from the preferred Email entry. With a user, only the
        // EMAIL-type username is used and there is no fallback to emails, so the result can be
        // null in either branch.
        if(user == null) {
            Email email = getPreferredEmail();

            if(email != null) {
                visibleEmail = email.email;
            }
        } else {
            final Username username = getUsernameByType(UsernameTypeCode.EMAIL);

            if(username != null) {
                visibleEmail = username.userName;
            }
        }

        return visibleEmail;
    }

    @JsonIgnore
    private Username getUsernameByType(UsernameTypeCode usernameType) {
        Username requestedUsername = null;

        if(user != null && user.usernames != null && !user.usernames.isEmpty()) {
            for(Username username : user.usernames) {
                if(username.type.key == usernameType) {
                    requestedUsername = username;
                    break;
                }
            }
        }

        return requestedUsername;
    }

    @JsonIgnore
    public boolean hasUser() {
        return (user != null);
    }

    @JsonIgnore
    public List<String> getPreferenceValuesForKey(final PreferenceTypeCode preferenceKey) {
        // Always returns a new ArrayList, empty when nothing matches, and it collects every
        // matching value instead of stopping at the first.
        List<String> preferencesValuesForKey = new ArrayList<String>();

        if(preferences != null) {
            for (Preference preference : preferences) {
                // The name and key are checked for null before equals is called; a null
                // preferenceKey matches nothing and yields an empty list.
                if (preference.name != null && preference.name.key != null && preference.name.key.equals(preferenceKey)) {
                    preferencesValuesForKey.add(preference.value);
                }
            }
        }

        return preferencesValuesForKey;
    }

    @JsonIgnore
    public List<Preference> getPreferencesForKey(final PreferenceTypeCode preferenceKey) {
        // Uses the same filter as getPreferenceValuesForKey but returns the Preference objects
        // themselves, which keeps their ids.
        List<Preference> preferencesForKey = new ArrayList<Preference>();

        if (preferences != null) {
            for (Preference preference : preferences) {
                if (preference.name != null && preference.name.key != null && preference.name.key.equals(preferenceKey)) {
                    preferencesForKey.add(preference);
                }
            }
        }

        return preferencesForKey;
    }

}
