/*
 * Holds one comment: its id, creation time text, author and body text.
 */
package com.melrera.elreno.fan360.instagram;

public class InstagramComment {
	public String id = "";
	public String created_time = "";
	public InstagramUser from;
	public String text = "";
}
