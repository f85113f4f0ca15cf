/*
 * Describes one connection from an account to an external token provider; only id is initialised,
 * to "", so the other fields start null.
 */
package com.melrera.elreno.fan360.account;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.domain.CloneableObject;
import com.melrera.elreno.fan360.enums.AccountConnectionTokenProviderTypeCode;

public class AccountConnection extends CloneableObject<AccountConnection> {
	public String id;

	/**
	 * Account.getTwitter and getFacebook compare this term's key, so it must be set on every
	 * connection stored in an account.
	 */
	@ReferenceTypeCode
	public ReferenceTerm<AccountConnectionTokenProviderTypeCode> tokenProvider;
	
	@ReferenceTypeCode
	public ReferenceTerm<String> status;
	
	public String sourceUserName;

	public AccountConnection() {
		id = "";
	}
}
