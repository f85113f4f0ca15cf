/*
 * Bundles orgId, username and secret, each starting as an empty string.
 */
package com.melrera.elreno.fan360.account;

public class AuthenticationRequest {
	public String orgId;
	public String username;
	public String secret;

	public AuthenticationRequest() {
		orgId = "";
		username = "";
		secret = "";
	}
}
