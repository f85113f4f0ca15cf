/*
 * Wraps a single user in its data field.
 */
package com.melrera.elreno.fan360.instagram;

public class InstagramUserInfo {
	public InstagramUser data;
}
