/*
 * A page of media items, defaulting to an immutable empty list, plus pagination that points to the
 * next page.
 */
package com.melrera.elreno.fan360.instagram;

import java.util.Collections;
import java.util.List;

@SuppressWarnings ("unused")
public class InstagramMediaTimeline {
	public List<InstagramMedia> data = Collections.emptyList();
	public InstagramMediaPagination pagination;
}
