/*
 * Groups three image renditions by quality, each with url, width and height.
 */
package com.melrera.elreno.fan360.instagram;

public class InstagramImages {
	public InstagramMediaMetadata low_bandwidth;
	public InstagramMediaMetadata low_resolution;
	public InstagramMediaMetadata standard_resolution;
}
