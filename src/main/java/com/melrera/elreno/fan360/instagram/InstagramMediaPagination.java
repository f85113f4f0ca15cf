/*
 * Holds next-page url and max id text, both defaulting to empty strings.
 */
package com.melrera.elreno.fan360.instagram;

public class InstagramMediaPagination {
	public String next_url = "";
	public String next_max_id = "";
}
