/*
 * Holds a media caption: id, creation time text, body text and author.
 */
package com.melrera.elreno.fan360.instagram;

public class InstagramMediaCaption {
	public String id = "";
	public String created_time = "";
	public String text = "";
	public InstagramUser from;
}
