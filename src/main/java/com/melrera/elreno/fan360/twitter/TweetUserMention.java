/*
 * Mentioned-user entity with id, name, screen name and index positions, all defaulting to empty
 * values.
 */
package com.melrera.elreno.fan360.twitter;

import java.util.Collections;
import java.util.List;

public class TweetUserMention {
	
	public String id_str ="";
	public List<Integer> indices = Collections.emptyList();
	public String name ="";
	public String screen_name ="";

}
