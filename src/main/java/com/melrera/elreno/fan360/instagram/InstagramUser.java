/*
 * Holds a user's id, username, bio, website, picture and full name, each defaulting to an empty
 * string.
 */
package com.melrera.elreno.fan360.instagram;

@SuppressWarnings ("unused")
public class InstagramUser {
	public String id = "";
	public String username = "";
	public String bio = "";
	public String website = "";
	public String profile_picture = "";
	public String full_name = "";
}
