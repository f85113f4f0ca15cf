/*
 * Pairs a comment count with comment data, which defaults to an immutable empty list.
 */
package com.melrera.elreno.fan360.instagram;

import java.util.Collections;
import java.util.List;

public class InstagramMediaComments {
	public Integer count;
	public List<InstagramComment> data = Collections.emptyList();
}
