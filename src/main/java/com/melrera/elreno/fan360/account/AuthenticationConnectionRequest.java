/*
 * Carries a token and secret for a provider typed by the same codes Account matches connections
 * by; token and secret start empty, and tokenProvider starts null.
 */
package com.melrera.elreno.fan360.account;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AccountConnectionTokenProviderTypeCode;

public class AuthenticationConnectionRequest {
	@ReferenceTypeCode
	public ReferenceTerm<AccountConnectionTokenProviderTypeCode> tokenProvider;

	public String token;
	public String secret;
	
	public AuthenticationConnectionRequest() {
		token = "";
		secret = "";
	}
}
