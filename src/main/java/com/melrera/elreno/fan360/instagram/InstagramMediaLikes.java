/*
 * Pairs a like count with the liking users, defaulting to an immutable empty list.
 */
package com.melrera.elreno.fan360.instagram;

import java.util.Collections;
import java.util.List;

public class InstagramMediaLikes {
	public Integer count;
	public List<InstagramUser> data = Collections.emptyList();
}
