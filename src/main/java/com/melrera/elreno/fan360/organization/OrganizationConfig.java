package com.melrera.elreno.fan360.organization;

/**
 * Both fields default to an empty string.
 */
public class OrganizationConfig {
	public String mnemonic = "";
	public String iconResourceId = "";
}
