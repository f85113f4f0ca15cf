/*
 * Groups a tweet's hashtags, media, URLs and user mentions. Each list defaults to an immutable
 * empty list, so absent entity arrays can be iterated without null checks.
 */
package com.melrera.elreno.fan360.twitter;

import java.util.Collections;
import java.util.List;

public class TweetEntities {

	public List<TweetHashtag> hashtags = Collections.emptyList();
	public List<TweetMedia> media = Collections.emptyList();
	public List<TweetUrl> urls = Collections.emptyList();
	public List<TweetUserMention> user_mentions = Collections.emptyList();
	
}
