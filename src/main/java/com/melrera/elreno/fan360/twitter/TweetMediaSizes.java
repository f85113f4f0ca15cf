/*
 * Holds the four named size variants of a media item, each null until set.
 */
package com.melrera.elreno.fan360.twitter;

public class TweetMediaSizes {

	public TweetMediaSize large;
	public TweetMediaSize medium;
	public TweetMediaSize small;
	public TweetMediaSize thumb;

}
