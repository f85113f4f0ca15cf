/*
 * One size variant of a media item: resize mode, width and height, defaulting to empty and zero.
 */
package com.melrera.elreno.fan360.twitter;

public class TweetMediaSize {

	public String resize= "";
	public Integer w= 0;
	public Integer h = 0;
}
