/*
 * Describes one rendition: url text plus nullable Integer width and height.
 */
package com.melrera.elreno.fan360.instagram;

public class InstagramMediaMetadata {
	public String url = "";
	public Integer width;
	public Integer height;
}
