/*
 * Pairs an account id with a session token, both starting as empty strings.
 */
package com.melrera.elreno.fan360.account;

public class AccountResponse {
	public String id;
	public String sessionToken;

	public AccountResponse() {
		id = "";
		sessionToken = "";
	}
}
