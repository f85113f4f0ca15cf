package com.melrera.fan360;

import java.util.List;

/**
 * Represents featured content for a brand: galleries, stories and videos.
 * 
 */
public class FeaturedContent {

	public String id;
	
	public String brandId;
	
	/**
	 * These lists have no default and are null when not set.
	 */
	public List<GalleryContent> galleries;
	
	public List<StoryContent> stories;
	
	public List<VideoContent> videos;
}
