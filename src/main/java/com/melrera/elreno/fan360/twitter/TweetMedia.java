/*
 * Media entity with display, expanded, short and media URLs, id, type, size variants and index
 * positions. Strings default to empty and the list to an immutable empty list.
 */
package com.melrera.elreno.fan360.twitter;

import java.util.Collections;
import java.util.List;

public class TweetMedia {
	
	public String display_url ="";
	public String expanded_url ="";
	public String id_str ="";
	public List<Integer> indices = Collections.emptyList();
	public String media_url ="";
	public String media_url_https ="";
	/**
	 * Unlike the other fields, sizes has no default and may be null.
	 */
	public TweetMediaSizes sizes;
	public String type ="";
	public String url ="";

}
