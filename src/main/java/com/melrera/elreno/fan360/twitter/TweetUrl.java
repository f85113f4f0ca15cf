/*
 * URL entity holding the short, display and expanded forms plus index positions, all defaulting to
 * empty values.
 */
package com.melrera.elreno.fan360.twitter;

import java.util.Collections;
import java.util.List;

public class TweetUrl {
	
	public String display_url ="";
	public String expanded_url ="";
	public List<Integer> indices = Collections.emptyList();
	public String url ="";

}
