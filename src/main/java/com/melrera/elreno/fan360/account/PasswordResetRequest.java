/*
 * Carries only a username, which starts null because there is no constructor.
 */
package com.melrera.elreno.fan360.account;

public class PasswordResetRequest {

	public String username;
	
}
