/*
 * Holds one media item: caption, like and comment summaries, image and video renditions, tags,
 * filter, times, link, type and creator. String fields default to empty strings, and tags defaults
 * to an immutable empty list.
 */
package com.melrera.elreno.fan360.instagram;

import java.util.Collections;
import java.util.List;

public class InstagramMedia {
	public String id = "";
	public InstagramMediaCaption caption;
	public InstagramMediaLikes likes;
	public InstagramMediaComments comments;
	public InstagramImages images;
	public InstagramVideos videos;
	public List<String> tags = Collections.emptyList();
	public String filter = "";
	public String created_time = "";
	public String link = "";
	public String type = "";
	public InstagramUser user;
}
