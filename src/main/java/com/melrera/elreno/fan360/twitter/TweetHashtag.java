/*
 * Hashtag entity holding its text and index positions, both defaulting to empty values.
 */
package com.melrera.elreno.fan360.twitter;

import java.util.Collections;
import java.util.List;

public class TweetHashtag {
	
	public List<Integer> indices = Collections.emptyList();
	public String text ="";
	
}
